// Stand-in for the client algorithm library's string helper.
package cn.org.bjca.mssp.clientalg.util;

public class StringUtil {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
