/*
 * Thin Gson wrappers that turn request objects into JSON and replies back into typed objects.
 */
package cn.org.bjca.signet.helper.utils;

import com.google.gson.Gson;

/**
 * JSON工具
 */
public class JSONUtils {

    public static String Object2JSON(Object value) {
        // Builds a new Gson on each call; default settings leave null fields out of the output.
        return new Gson().toJson(value);
    }

    /** 解析失败时返回null */
    public static <T> T JSON2Object(String content, Class<T> valueType) {
        try {
            // Syntax errors and type mismatches return null, as do null or empty input, so callers
            // cannot tell these cases apart.
            return new Gson().fromJson(content, valueType);
        } catch (Exception e) {
            return null;
        }
    }
}
