package cn.org.bjca.signet.helper.bean;

/**
 * 证件类型信息
 *
 */
public class IdCardTypeInfo {
}
