/*
 * Format checks for an OTP, a data type and a key algorithm name; each check returns false on null
 * input.
 */
package cn.org.bjca.signet.helper.utils;

import cn.org.bjca.signet.BJCASignetInfo.ParamConst;

import java.util.Locale;

/**
 * 参数格式校验
 */
public class FormatCheckUtils {

    public static boolean otpIsValid(String otp) {
        // matches requires the whole string to be ASCII digits of exactly OTP_LENGTH count, so
        // shorter, longer or non-digit input fails.
        return otp != null && otp.matches("[0-9]{" + ParamConst.OTP_LENGTH + "}");
    }

    public static boolean dataTypeIsValid(String dataType) {
        return "TEXT".equalsIgnoreCase(dataType) || "HASH".equalsIgnoreCase(dataType);
    }

    public static boolean keyTypeIsValid(String algo) {
        String lowerAlgo = algo == null ? "" : algo.toLowerCase(Locale.getDefault());
        // This is a substring test in any letter case, so names such as "SHA256withRSA" or "SM2"
        // pass.
        return lowerAlgo.contains("rsa") || lowerAlgo.contains("sm2");
    }
}
