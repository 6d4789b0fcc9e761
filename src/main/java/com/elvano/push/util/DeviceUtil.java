/*
 * Static helpers that return device details as strings: an IMEI-based device id, the model, a
 * carrier name from the IMSI, a random GUID, the screen size, a fixed phone number and the network
 * class. The telephony reads catch SecurityException and fall back to placeholder values.
 * getNetWork refines a mobile connection through getMobileNetworkClass.
 */
package com.elvano.push.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import java.util.Random;
import java.util.UUID;

/**
 * 设备信息工具类
 * 
 */
public class DeviceUtil {
	
	private static String sLogTag = "DeviceUtil";

	/**
	 * Returns the IMEI with "_0_0" appended; for example, an id "123" gives "123_0_0". A null id
	 * or a failed read gives "0_0_0".
	 */
	public static String getDeviceID(Context context) {
		String imeiOrZero = "0";

		// Any failure here, including a missing phone permission, keeps the "0" default instead of
		// propagating.
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String imei = telephonyManager.getDeviceId();

			Log.d(sLogTag, "imei = " + imei);

			if (imei != null) {
				imeiOrZero = imei;
			}

		} catch (SecurityException e) {
			Log.e(sLogTag, "telephonyManager.getDeviceId 权限不够");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return imeiOrZero + "_0_0";
	}

	/**
	 * Delegates to the Context overload with the application context, so both overloads return the
	 * same format.
	 */
	public static String getDeviceID(Activity activity) {
		return getDeviceID(activity.getApplicationContext());
	}

	public static String getMODEL() {
		String MODEL = android.os.Build.MODEL;
		Log.d("StatisticsUtil", "MODEL:="+MODEL);
		return MODEL;
	}

	/**
	 * Returns an empty string when there is no telephony service, when the IMSI cannot be read, or
	 * when its prefix matches none of the listed carriers.
	 */
	public static String getProvidersName(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String IMSI = null;
		if (telephonyManager != null) {
			try {
				IMSI = telephonyManager.getSubscriberId();
			} catch (SecurityException e) {
				Log.e(sLogTag, "telephonyManager.getSubscriberId 权限不够");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		String ProvidersName = "";
		if (IMSI != null) {
			System.out.println(IMSI);
			// The carrier is chosen from the IMSI's first five digits; for example, an IMSI
			// starting with "46001" yields "chinaUnicom".
			if (IMSI.startsWith("46000") || IMSI.startsWith("46002") || IMSI.startsWith("46007")) {
				ProvidersName = "chinaMobile";
			} else if (IMSI.startsWith("46001") || IMSI.startsWith("46006")) {
				ProvidersName = "chinaUnicom";
			} else if (IMSI.startsWith("46003") || IMSI.startsWith("46005")) {
				ProvidersName = "chinaTelecom";
			} else if (IMSI.startsWith("46020")) {
				ProvidersName = "chinaTietong";
			}

		}

		return ProvidersName;
	}

	/**
	 * Builds a 128-bit value from two separately seeded Random longs and uppercases it. Nothing is
	 * stored and the context is unused, so each call produces a new value.
	 */
	public static String getUUID(Context context) {
		String GUID = new UUID(new Random().nextLong(), new Random().nextLong()).toString().toUpperCase();
		Log.d("StatisticsUtil", "guid:="+GUID);

		return GUID;
	}

	/**
	 * Formats the default display as width*height in pixels, for example "1080*1920". It returns
	 * "-1*-1" when no window service is available.
	 */
	public static String getDisplayMetrics(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		String sDisplayMetrics = "-1*-1";
		if (windowManager != null) {
			windowManager.getDefaultDisplay().getMetrics(dm);
			sDisplayMetrics = dm.widthPixels + "*" + dm.heightPixels;
		}
		return sDisplayMetrics;
	}

	/**
	 * Returns the fixed "-1"; the device is not queried.
	 */
	public static String getPhoneNumber(Context context) {
		String phoneNumber = "-1";
		Log.d("StatisticsUtil", "phoneNumber:="+phoneNumber);
		return phoneNumber;
	}

	/**
	 * Returns "WIFI", a mobile class from getMobileNetworkClass, an empty string for other connected
	 * types, and the text "null" when not connected.
	 */
	public static String getNetWork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = null;
		if (cm != null) {
			activeNetInfo = cm.getActiveNetworkInfo();
		}
		String NetWork = "null";
		if (activeNetInfo != null && activeNetInfo.isConnected()) {
			NetWork = activeNetInfo.getTypeName();
			// getTypeName is compared case-insensitively, so "wifi" and "WIFI" both become "WIFI".
			// A mobile type is refined into 2G, 3G or other.
			if (NetWork.equalsIgnoreCase("WIFI")) {
				NetWork = "WIFI";
			} else if (NetWork.equalsIgnoreCase("MOBILE")) {
				NetWork = getMobileNetworkClass(context);
			} else {
				NetWork = "";
			}
		}

		return NetWork;
	}

	/**
	 * Maps the current mobile network type to "2G", "3G" or "other". Any type not listed below,
	 * such as LTE, also gives "other", and a missing telephony service gives the text "null".
	 */
	private static String getMobileNetworkClass(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager == null) {
			return "null";
		}
		switch (telephonyManager.getNetworkType()) {
			case TelephonyManager.NETWORK_TYPE_1xRTT:
				return "2G"; // ~ 50-100 kbps
			case TelephonyManager.NETWORK_TYPE_CDMA:
				return "2G"; // ~ 14-64 kbps
			case TelephonyManager.NETWORK_TYPE_EDGE:
				return "2G"; // ~ 50-100 kbps
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
				return "3G"; // ~ 400-1000 kbps
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
				return "3G"; // ~ 600-1400 kbps
			case TelephonyManager.NETWORK_TYPE_GPRS:
				return "2G"; // ~ 100 kbps
			case TelephonyManager.NETWORK_TYPE_HSDPA:
				return "3G"; // ~ 2-14 Mbps
			case TelephonyManager.NETWORK_TYPE_HSPA:
				return "3G"; // ~ 700-1700 kbps
			case TelephonyManager.NETWORK_TYPE_HSUPA:
				return "3G"; // ~ 1-23 Mbps
			case TelephonyManager.NETWORK_TYPE_UMTS:
				return "3G"; // ~ 400-7000 kbps
			case TelephonyManager.NETWORK_TYPE_IDEN:
				return "2G"; // ~25 kbps
			case TelephonyManager.NETWORK_TYPE_UNKNOWN:
				return "other";
			default:
				return "other";
		}
	}
}
