/*
 * Each call returns a new ShareStorage over the same "public" preferences file.
 */
package cn.org.bjca.signetdemo.yxadd;

import android.content.Context;

/**
 * 应用的公共设置：app_id、app_url、app_service_url
 */
public class SP {

	public static ShareStorage getPublic(Context context) {
		return new ShareStorage(context, "public");
	}
}
