package cn.org.bjca.signetdemo.utils;

import cn.org.bjca.signet.DeviceStore;

/**
 * Demo中的明文存储，即SDK的DeviceStore（缺失的键读出""）
 */
public class DeviceStoreUtils extends DeviceStore {
}
