/*
 * isFastClick shares one static timestamp among all callers, so a click anywhere within 1000 ms of
 * the last accepted one is rejected.
 */
package cn.org.bjca.signetdemo.utils;

public class Utils {
	private static final int MIN_CLICK_DELAY_TIME = 1000;
	private static long lastClickTime;

	/**
	 * 距上次被接受的点击至少1秒时返回true（接受本次点击），否则返回false
	 */
	public static boolean isFastClick() {
		long curClickTime = System.currentTimeMillis();
		if (curClickTime - lastClickTime < MIN_CLICK_DELAY_TIME) {
			return false;
		}
		lastClickTime = curClickTime;
		return true;
	}
}
