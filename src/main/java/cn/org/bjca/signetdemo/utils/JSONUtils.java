/*
 * Wraps Gson and swallows every exception: Object2JSON2 falls back to "{}" and JSON2Object to
 * null, so callers check the result instead of catching.
 */
package cn.org.bjca.signetdemo.utils;

import com.google.gson.Gson;

public class JSONUtils {

	/**
	 * 将Object转换成JSON字符串，失败时返回"{}"
	 * @param value
	 * @return
	 */
	public static String Object2JSON2(Object value) {
		String jsonJS = "{}";
		try {
			Gson gson = new Gson(); 
			jsonJS = gson.toJson(value);
		} catch (Exception e) {

		}
		return jsonJS;
	}

	public static <T> T JSON2Object(String content, Class<T> valueType) {
		T javaBean = null;
		try {
			Gson gson = new Gson(); 
			javaBean = gson.fromJson(content, valueType);
		} catch (Exception e) {
		} 
		return javaBean;
	}
}
