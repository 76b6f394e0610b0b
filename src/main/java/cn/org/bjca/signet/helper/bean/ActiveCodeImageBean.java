package cn.org.bjca.signet.helper.bean;

/**
 * 激活码二维码内容（只用于校验JSON格式）
 *
 */
public class ActiveCodeImageBean {
}
