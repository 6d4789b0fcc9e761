/*
 * Helpers for a game-server client SDK. They keep a last-update time in private preferences, and
 * finish an HTTP request with the app id, a timestamp in seconds and an MD5 signature. They also
 * pack role data into one Base64 JSON string and build a device id string. completeRequest relies
 * on the private getSign, which signs every body parameter present when it runs, so callers must
 * add their own parameters first.
 */
package com.elvano.gserver.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.elvano.android.framework.CryptUtils;
import com.elvano.android.framework.http.RequestParams;
import com.elvano.gserver.GSConfig;
import com.elvano.gserver.entity.GSData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class GSTools {

	public static long getUpdateTime(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"gsdkv2_t", Context.MODE_PRIVATE);
		// Falls back to 0 when no time has been saved yet.
		return sharedPreferences.getLong("up_time", 0L);
	}

	public static boolean saveUpdateTime(Context context, long loginTime) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"gsdkv2_t", Context.MODE_PRIVATE);
		// commit writes synchronously and returns whether the write succeeded.
		return sharedPreferences.edit().putLong("up_time", loginTime).commit();
	}

	public static void completeRequest(RequestParams req) {
		if (req == null) {
			return;
		}
		// appId and ts are added before sign because getSign reads the body parameters present at
		// that moment; anything added after this point is not covered by the signature.
		req.addBodyParameter("appId", GSConfig.getInstance().getAppId());
		req.addBodyParameter("ts", String.valueOf(System.currentTimeMillis()
				/ 1000));
		req.addBodyParameter("sign", getSign(req, GSConfig.getInstance()
				.getAppKey()));
		req.addHeader("Accept-Encoding", "gzip");
	}

	public static String completeRoles(List<GSData> datas) {
		if (datas == null || datas.size() <= 0) {
			return null;
		}
		JSONArray rolesJson = new JSONArray();
		for (int i = 0; i < datas.size(); i++) {
			GSData gsData = datas.get(i);
			JSONObject obj = GSConvert.data2Obj(gsData);
			rolesJson.put(obj);
		}

		// Example: two roles become a JSON array of two objects, and the text of that array is
		// Base64-encoded as a single line.
		return base64(rolesJson.toString());

	}

	public static String getDeviceId(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm == null) {
			// Without a telephony service the result is all zeros; otherwise the format is
			// imei_androidId_0, with 0 in place of any part that is empty or cannot be read, e.g.
			// a denied permission and an Android ID of abc give 0_abc_0.
			return "0_0_0";
		}
		StringBuffer sb = new StringBuffer();
		String device_id = null;
		try {
			device_id = tm.getDeviceId();
		} catch (SecurityException e) {
			Log.w("Tools", "获取imei失败，可能是权限问题");
			device_id = "0";
		} catch (Exception e) {
			e.printStackTrace();
			device_id = "0";
		}
		sb.append(TextUtils.isEmpty(device_id) ? "0" : device_id).append("_");

		String androidId = Settings.Secure.getString(
				context.getContentResolver(), Settings.Secure.ANDROID_ID);
		sb.append(TextUtils.isEmpty(androidId) ? "0" : androidId).append("_0");

		return sb.toString();
	}

	/*************** private method *******************/
	private static String getSign(RequestParams req, String appKey) {
		List<NameValuePair> sign = req.getBodyParams();
		if (sign == null || sign.size() <= 0) {
			return "";
		}
		ArrayList<String> arrayList = new ArrayList<String>();
		StringBuffer sign_sb = new StringBuffer();
		for (int i = 0; i < sign.size(); i++) {

			String key = sign.get(i).getName();
			String value = sign.get(i).getValue();
			if (TextUtils.isEmpty(key)) {
				continue;
			}
			// Each entry carries a leading & so the sorted entries can be joined directly;
			// parameters with an empty key are left out of the signature.
			arrayList.add("&" + key + "=" + value);
		}
		Collections.sort(arrayList);
		for (String str : arrayList) {
			sign_sb.append(str);
		}
		// Example: appId=5 and ts=100 sort to &appId=5&ts=100; dropping the first & and appending
		// the key gives appId=5&ts=100 followed by the key, and that text is MD5-hashed.
		String orgin = sign_sb.substring(1) + appKey;
		return CryptUtils.getMD5(orgin);
	}

	private static String base64(String text) {
		String base = Base64.encodeToString(text.getBytes(), Base64.DEFAULT);
		// Base64.DEFAULT wraps its output into lines, so the breaks are removed to keep the value
		// on one line.
		base = base.replace("\n", "").replace(" ", "");
		return base;
	}

}
