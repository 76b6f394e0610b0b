/*
 * Wraps one private preferences file by name; put uses commit, which writes synchronously, so any
 * instance opened afterwards reads the new value.
 */
package cn.org.bjca.signetdemo.yxadd;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 以名称区分的SharedPreferences，缺失的键读出""
 */
public class ShareStorage {
	private SharedPreferences sp;

	public ShareStorage(Context context, String name) {
		sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public String getString(String key) {
		return sp.getString(key, "");
	}

	public void put(String key, String value) {
		sp.edit().putString(key, value).commit();
	}
}
