/*
 * Collects device facts from Android system services and Build constants through independent
 * static methods that share no state. The location read builds a GPSUtils and copies its fix into
 * a LocationInfo.
 */
package cn.org.bjca.signet.helper.utils;

import android.content.Context;
import android.location.Location;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import cn.org.bjca.signet.helper.bean.LocationInfo;

public class DeviceInfoUtils {

	 public static String getDeviceId(Context context)
	 {
		 TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		 String deviceId = tm.getDeviceId(); //获取智能设备唯一编号
		 return deviceId;
	 }
	 
	 public static String getMobile(Context context)
	 {
		 TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		 // Returns the SIM's subscriber ID, not a phone number.
		 String mobileId = tm.getSubscriberId();
		 return mobileId;
	 }
	 
	 public static String getName()
	 {
		 return Build.MODEL;
	 }
	 
	 public static String getOSVersion()
	 {
		 // For example, release "9" yields "Android 9".
		 return "Android " + Build.VERSION.RELEASE;		 
	 }
	 
	 public static LocationInfo getLocation(Context context)
	 {
		 LocationInfo locationInfo = new LocationInfo();
		 
		 locationInfo.setAltitude(0);
		 locationInfo.setLatitude(0);
		 locationInfo.setLongitude(0);
		 locationInfo.setTime(0);
		 
		 // Any failure is swallowed and the zero defaults are returned. This covers GPSUtils
		 // throwing or returning a null fix, which throws at getLongitude before any field is
		 // copied.
		 try
		 {
			 GPSUtils gps = new GPSUtils(context);
			 Location location = gps.getLocation();
			 
			 locationInfo.setLongitude(location.getLongitude());
			 locationInfo.setLatitude(location.getLatitude());
			 locationInfo.setAltitude(location.getAltitude());
			 locationInfo.setTime(location.getTime());			 
		 }
		 catch (Exception e)
		 {

		 }
		 return locationInfo;
	 }
	 
	 public static String getWifiSSID(Context context)
	 {

	 WifiManager wifimanager=(WifiManager)context.getSystemService(Context.WIFI_SERVICE);
	 WifiInfo wifiInfo=wifimanager.getConnectionInfo();
	 
	 // Android reports UTF-8 SSIDs wrapped in double quotes.
	 return wifiInfo.getSSID();
	 }
}
