package cn.org.bjca.signetdemo.utils;

/**
 * Demo中的字符串工具，即SDK的StringUtils
 */
public class StringUtils extends cn.org.bjca.signet.helper.utils.StringUtils {
}
