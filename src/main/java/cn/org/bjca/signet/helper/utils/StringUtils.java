/*
 * Empty-string test and Base64 conversion through android.util.Base64, with no line breaks.
 */
package cn.org.bjca.signet.helper.utils;

import android.util.Base64;

/**
 * 字符串与Base64工具
 */
public class StringUtils {

    public static boolean isEmpty(String str) {
        // Whitespace counts as content: " " is not empty.
        return str == null || str.length() == 0;
    }

    /** Base64编码，不换行；null编码为"" */
    public static String base64Encode(byte[] data) {
        return data == null ? "" : Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /** Base64解码；null或""解码为空数组 */
    public static byte[] base64Decode(String str) {
        // Invalid Base64 makes Base64.decode throw IllegalArgumentException.
        return isEmpty(str) ? new byte[0] : Base64.decode(str, Base64.NO_WRAP);
    }
}
