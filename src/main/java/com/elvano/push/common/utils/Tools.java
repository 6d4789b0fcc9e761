/*
 * Static helpers for the push client: a small state store kept in static fields and in one per-app
 * SharedPreferences file named "upush_" plus the package name, plus device, network, package and
 * asset queries. The server address list, the last HTTP address fetch time, push on/off state,
 * user ids and recently seen message ids are held in static fields, preference keys or both.
 * Setters update the static copy, the preference or both, and getters fall back to the preference
 * to refill the cache. The device token is kept in a plain file named config under
 * Constants.CACHE_PATH. Most methods log through LogUtils, swallow exceptions and return a default
 * value.
 */
package com.elvano.push.common.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Xml;

import com.elvano.push.PushService;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public final class Tools {

	/**
	 * Current server list; setConnectIPPort replaces it wholesale, and the getter hands out this
	 * live list rather than a copy.
	 */
	private static ArrayList<IpPort> connectIPPort = new ArrayList<IpPort>();
	/**
	 * Set to true whenever a new list is installed, so a reader can tell the list changed; it
	 * stays true until setConnectIPPortReset(false) is called.
	 */
	private static boolean connectIPPortReset = true;
	/**
	 * -1 means not yet known, 1 means on and 0 means off. Because it starts at -1, the first
	 * setPushState call always writes to preferences.
	 */
	private static int pushState = -1;
	/**
	 * 0 means not loaded; getLastHttpIPTime reads the preference only while this is 0.
	 */
	private static long lastHttpIPTime = 0;
	/**
	 * In-memory appId to userId map; only a single "userId" preference is persisted, not one per
	 * appId.
	 */
	private static Map<String, String> appId2User = new HashMap<String, String>();


	public static ArrayList<IpPort> getConnectIPPort() {
		return connectIPPort;
	}
	public static void setConnectIPPort(ArrayList<IpPort> connectIPPort) {
		connectIPPortReset = true;
		Tools.connectIPPort = connectIPPort;
	}

	public static boolean isConnectIPPortReset() {
		return connectIPPortReset;
	}
	public static void setConnectIPPortReset(boolean connectIPPortReset) {
		Tools.connectIPPortReset = connectIPPortReset;
	}
	
	/**
	 * Rebuilds the server list from the "ip" preference written by setIP2Pre, e.g.
	 * "hostA_80|hostB_443" becomes two IpPort entries. Empty segments are skipped. An entry with
	 * no "_" or a non-numeric port throws and is caught, and the current list is left untouched,
	 * because setConnectIPPort is reached only after every entry parses.
	 */
	public static void setConnectIPPortFromPre(Context context){
	
		String PREFERENCES_NAME = "upush_" + context.getPackageName();
		LogUtils.print("setConnectIPPortFromPre:PREFERENCES_NAME = " + PREFERENCES_NAME);

		SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		if(!sharedPreferences.getAll().isEmpty()){
			try {
				String ip = "";
				Map<String, ?> map = sharedPreferences.getAll();
				if(map.containsKey("ip")){
					ip = (String) map.get("ip");
					String[] ips = ip.split("\\|");

					ArrayList<IpPort> connectIPPort_tmp = new ArrayList<IpPort>();
					for(int i = 0; i < ips.length; i++){
						String ipp = ips[i];
						if(!ipp.equals("")){
							connectIPPort_tmp.add(new IpPort(ipp.split("_")[0], Integer.parseInt(ipp.split("_")[1])));
						}
					}
					Tools.setConnectIPPort(connectIPPort_tmp);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Joins the entries with "|" and stores the result under "ip"; each entry must already be in
	 * host_port form for setConnectIPPortFromPre to read it back. An empty list writes nothing, so
	 * the old stored value stays.
	 */
	public static void setIP2Pre(Context context, ArrayList<String> authIp){
		String data = "";
		for (int i = 0; i < authIp.size(); i++) {
			if(!data.equals(""))
				data += "|";
			data +=authIp.get(i);
		}

		if(!data.equals("")){
			String PREFERENCES_NAME = "upush_" + context.getPackageName();
			LogUtils.print("setIP2Pre:PREFERENCES_NAME = " + PREFERENCES_NAME);

			SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("ip", data);
			editor.commit();
		}
	}

	/**
	 * Returns the cached time, loading it from the "lastHttpIPTime" preference only while the
	 * cache is 0. If the key is absent the result stays 0, and the next call tries the preference
	 * again.
	 */
	public static long getLastHttpIPTime(Context context) {
		LogUtils.print("getLastHttpIPTime:lastHttpIPTime = " + lastHttpIPTime);

		if(lastHttpIPTime == 0){
			String PREFERENCES_NAME = "upush_" + context.getPackageName();
			LogUtils.print("getLastHttpIPTime:PREFERENCES_NAME = " + PREFERENCES_NAME);

			SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);

			if(!sharedPreferences.getAll().isEmpty()){
				try {
					Map<String, ?> map = sharedPreferences.getAll();
					if(map.containsKey("lastHttpIPTime")){
						lastHttpIPTime = (Long) map.get("lastHttpIPTime");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		LogUtils.print("getLastHttpIPTime:lastHttpIPTime1 = " + lastHttpIPTime);
		return lastHttpIPTime;
	}

	/**
	 * Always updates the cache, but only nonzero values are persisted. Setting 0 therefore clears
	 * the cache only, and the next getLastHttpIPTime reloads the stored value.
	 */
	public static void setLastHttpIPTime(Context context, long lastHttpIPTime) {
		Tools.lastHttpIPTime = lastHttpIPTime;
		if(lastHttpIPTime != 0){
			String PREFERENCES_NAME = "upush_" + context.getPackageName();
			LogUtils.print("setLastHttpIPTime:PREFERENCES_NAME = " + PREFERENCES_NAME);

			SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();

			editor.putLong("lastHttpIPTime", lastHttpIPTime);

			boolean b = editor.commit();
			LogUtils.print("setLastHttpIPTime:commit = " + b);
		}
	}

	/**
	 * Reads the single "userId" preference, which all appIds share, and also caches it under the
	 * given appId. Returns "" when the key is absent or the stored value is not a String.
	 */
	public static String getUser(Context context, String appId) {
		String targerId = "";
		String PREFERENCES_NAME = "upush_" + context.getPackageName();
		LogUtils.print("getUser:PREFERENCES_NAME = " + PREFERENCES_NAME);

		SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		if(!sharedPreferences.getAll().isEmpty()){
			try {
				Map<String, ?> map = sharedPreferences.getAll();
				if(map.containsKey("userId")){
					targerId = (String) map.get("userId");
					Tools.setUser(appId, targerId);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return targerId;
	}

	/**
	 * Memory-only lookup; returns "" until setUser or getUser(Context, String) has filled the
	 * entry.
	 */
	public static String getUser(String appId) {
		if (appId2User.containsKey(appId)) {
			return appId2User.get(appId);
		} else {
			return "";
		}
	}
	public static void setUser(String appId, String userId) {
		appId2User.put(appId, userId);
	}
	/**
	 * Caches the id for appId and persists a non-empty id under "userId", overwriting whatever was
	 * stored for any appId before. An empty id is cached but not saved, and a null id throws
	 * NullPointerException.
	 */
	public static void setUser(Context context, String appId, String userId) {
		appId2User.put(appId, userId);

		if (!userId.equals("")) {
			String PREFERENCES_NAME = "upush_" + context.getPackageName();
			LogUtils.print("setUser:PREFERENCES_NAME = " + PREFERENCES_NAME);

			SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("userId", userId);
			editor.commit();
		}
	}

	/**
	 * Skips the write when the new state equals the cached value: once pushState is 1,
	 * setPushState(true) does nothing. The comparison is against the cache, not the stored
	 * preference.
	 */
	public static void setPushState(Context context, boolean result){
		LogUtils.print("result = " + (result ? 1 : 0));
		LogUtils.print("pushState = " + pushState);

		if((result ? 1 : 0) == pushState)
			return;

		pushState = result ? 1 : 0;

		String PREFERENCES_NAME = "upush_" + context.getPackageName();
		LogUtils.print("setPushState:PREFERENCES_NAME = " + PREFERENCES_NAME);

		SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt("state", pushState);

		boolean b = editor.commit();
		LogUtils.print("setPushState:commit = " + b);
	}

	/**
	 * Re-reads the "state" preference on every call and overwrites the cache with it. With no
	 * stored state the cache is kept, so a state that was never set (-1) yields false.
	 */
	public static boolean getPushState(Context context) {
		LogUtils.print("getPushState");
		LogUtils.print("getPushState:getPushState:pushState11111111 = " + pushState);

		String PREFERENCES_NAME = "upush_" + context.getPackageName();
		LogUtils.print("getPushState:PREFERENCES_NAME = " + PREFERENCES_NAME);


		SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);

		if(!sharedPreferences.getAll().isEmpty()){
			try {
				Map<String, ?> map = sharedPreferences.getAll();
				if(map.containsKey("state")){
					pushState = (Integer) map.get("state");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		boolean result = (pushState == 1);
		LogUtils.print("getPushState:result = " + result);
		return result;
	}

	/**
	 * Loads the "_"-separated "msgIdList" preference, e.g. "3_7_9" becomes ["3","7","9"]. A stored
	 * value of 300 characters or more is ignored and yields an empty list.
	 */
	public static ArrayList<String> getMsgIdExist(Context context) {
		LogUtils.print("getMsgIdExist");

		String msgIdList = "";
		String PREFERENCES_NAME = "upush_" + context.getPackageName();
		LogUtils.print("getMsgIdExist:PREFERENCES_NAME = " + PREFERENCES_NAME);


		SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		if(!sharedPreferences.getAll().isEmpty()){
			try {
				Map<String, ?> map = sharedPreferences.getAll();
				if(map.containsKey("msgIdList")){
					msgIdList = (String) map.get("msgIdList");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		LogUtils.print("getMsgIdExist:msgIdList = " + msgIdList);
		ArrayList<String> msgIdListExist = new ArrayList<String>();

		if(msgIdList != null && !msgIdList.equals("") && msgIdList.length() < 300){
			String list[] = msgIdList.split("_");

			for (String msgIdTmp : list) {
				msgIdListExist.add(msgIdTmp);
			}
		}

		return msgIdListExist;
	}

	public static boolean isMsgIdExist(Context context, int msgId){
		LogUtils.print("isMsgIdExist");
		LogUtils.print("isMsgIdExist:msgId = " + msgId);

		// Compares as strings, so msgId 7 matches the stored entry "7".
		boolean result = getMsgIdExist(context).contains(msgId +"");

		LogUtils.print("isMsgIdExist:result = " + result);
		return result;
	}

	/**
	 * Appends the id, drops the oldest entry once more than ten remain, and rewrites the whole
	 * list; e.g. stored "3_7" plus 9 becomes "3_7_9". Duplicates are not filtered here.
	 */
	public static void setMsgId(Context context, int msgId){
		ArrayList<String> msgIdListExist = getMsgIdExist(context);

		msgIdListExist.add(msgId + "");

		// keep only the most recent ten ids
		if(msgIdListExist.size() > 10)
			msgIdListExist.remove(0);

		String result = "";
		for (String tmp : msgIdListExist) {
			// Empty entries are dropped while joining, so the stored string never contains "__".
			if(!tmp.equals("")){
				if(result.equals(""))
					result += tmp;
				else
					result += "_" + tmp;
			}
		}

		LogUtils.print("result = " + result);

		if(!result.equals("")){
			String PREFERENCES_NAME = "upush_" + context.getPackageName();
			LogUtils.print("setMsgId:PREFERENCES_NAME = " + PREFERENCES_NAME);

			SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("msgIdList", result);
			boolean b = editor.commit();
			LogUtils.print("setMsgId:commit = " + b);
		}
	}

	/**
	 * 获取当前应用程序的版本名
	 */
	public static String getVersionName(Context context)
	{
		// Returns "" if this package cannot be found; versionName itself can be null when the
		// manifest sets none.
		PackageManager pm = context.getPackageManager();
		String version = "";
		try {
			PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
			if (packageInfo != null)
				version = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}
	
	
	/**
	 * Gives the day of month and the time down to milliseconds, with no month or year; LogUtils
	 * uses it as the prefix of each line.
	 */
	public static String getTime() {
		return new SimpleDateFormat("dd-HH:mm:ss.SSS").format(new Date());
	}
	
	public static String getBrand() {
		return android.os.Build.MODEL;
	}
	
	/**
	 * Builds "deviceId_androidId_0", substituting "0" for any empty part, and returns "0_0_0" when
	 * there is no TelephonyManager.
	 */
	public static String getDeviceId(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm == null) {
			return "0_0_0";
		}
		StringBuffer sb = new StringBuffer();
		String imei = tm.getDeviceId();
		sb.append(TextUtils.isEmpty(imei) ? "0" : imei);
		sb.append("_");
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		sb.append(TextUtils.isEmpty(androidId) ? "0" : androidId);
		sb.append("_").append("0");
		return sb.toString();
	}
	
	/**
	 * Returns "network unknown" when there is no manager or no active network, and "network
	 * unavailable" when the network is not connected. When connected it returns the type name for
	 * Wi-Fi and otherwise the network's extra info, which can be null.
	 */
	public static String getNetworkType(Context context) {
		String messge = "";
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			messge = "network unknown";
			return messge;
		}
		NetworkInfo networkInfo = manager.getActiveNetworkInfo();
		if (networkInfo == null) {
			messge = "network unknown";
			return messge;
		}
		if (networkInfo != null && networkInfo.isConnected()) {
			if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				messge = networkInfo.getTypeName();
			}else{
				messge = networkInfo.getExtraInfo();
			}
		} else {
			messge = "network unavailable";
		}
		return messge;
	}
	
	/**
	 * Returns false only when an active network exists and is not connected. A missing service, no
	 * active network or any exception all count as connected.
	 */
	public static boolean isNetworkConnected(Context context){
		boolean isConnected = true;
		try {
			ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if(manager == null){
				return true;
			}
			NetworkInfo networkInfo = manager.getActiveNetworkInfo();
			if (networkInfo == null) {
				isConnected = true;
			} else if (networkInfo.isConnected()) {
				isConnected = true;
			} else {
				isConnected = false;
			}
			
		} catch (Exception e) {
		}
		return isConnected;
	}
	
	/**
	 * Prefixes "Android" with no space, e.g. release 9 gives "Android9", and an empty release
	 * gives "Android1.0".
	 */
	public static String getAndroidVerion() {
		String version = android.os.Build.VERSION.RELEASE;
		version = "Android" + (TextUtils.isEmpty(version)?"1.0":version);
		return version;
	}
	
	public static String getPackageName(Context context) {
		return context.getPackageName();
	}
	
	public static String getDeviceUser(Context context){
		return android.os.Build.USER;
	}
	
	/**
	 * Maps the leading digits of the subscriber id to one of four operator labels. Returns "other"
	 * when there is no telephony service, the permission is missing, the id is empty or the prefix
	 * is unknown.
	 */
	public static String getNetOperator(Context context){
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String netOperator = "other";
		if(telephonyManager == null){
			return netOperator;
		}
		String imsi = null;
		try{
			imsi = telephonyManager.getSubscriberId();
		}catch(SecurityException e){
			LogUtils.print(" getNetOperatortelephonyManager.getSubscriberId 权限不够");
		}catch(Exception e){
			e.printStackTrace();
		}
		if(TextUtils.isEmpty(imsi))
			return netOperator;
		if(imsi.startsWith("46000") || imsi.startsWith("46002") || imsi.startsWith("46007")){
			netOperator = "chinaMobile";
		}
		else if(imsi.startsWith("46001") || imsi.startsWith("46006")){
			netOperator = "chinaUnicom";
		}
		else if(imsi.startsWith("46003") || imsi.startsWith("46005")){
			netOperator = "chinaTelecom";
		}else if(imsi.startsWith("46020")){
			netOperator = "chinaTietong";
		}
		return netOperator;
	}
	
	/**
	 * Reads an asset line by line and parses each line as its own small XML document, collecting
	 * every element's name and text into the map; a later element with the same name overwrites an
	 * earlier one.
	 */
	public static Map<String, String> readXML(Context context, String fileName) {
		Map<String, String> map = new HashMap<String, String>();
		InputStream inputStream = null;
		try {
			inputStream = context.getAssets().open(fileName);
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
			String line = bufferedReader.readLine();
			// Reading stops at the first empty line or at end of file; any parse error also ends
			// the read, but the entries collected so far are still returned.
			while (!TextUtils.isEmpty(line)) {
				InputStream stream = new ByteArrayInputStream(line.getBytes("UTF-8"));
				
				XmlPullParser parser = Xml.newPullParser();
				parser.setInput(stream, "UTF-8");
                int event = parser.getEventType();          
                while (event != XmlPullParser.END_DOCUMENT) {                   
                	
                	String key = "";
                	String value = "";
                    switch (event) {                 
                    	case XmlPullParser.START_DOCUMENT:                          
                    		break;                  
                    	case XmlPullParser.START_TAG:                   
                    		key = parser.getName();
                    		// nextText moves the parser to the element's end tag; an element that
                    		// has child elements makes it throw, which ends the whole read.
                    		value = parser.nextText();
                    		map.put(key, value);
                    		break;
	                }                  
	                event = parser.next(); 
                } 
                
				line = bufferedReader.readLine();
			}
			bufferedReader.close();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}
	
	/**
	 * get receiver service package name in other apk
	 */
	public static String getFirstPushServiceInSystem(Context context){
		// Returns the package of the first installed service that handles
		// PushService.ACTION_SEND_PACKET; returns null when none is found or the query fails.
		try{
			PackageManager packageManager = context.getPackageManager();
			Intent intent =new Intent();  
			intent.setAction(PushService.ACTION_SEND_PACKET); 
			List<ResolveInfo> resolveInfoList = packageManager.queryIntentServices(intent, 0);
			if(resolveInfoList==null || resolveInfoList.size()<1){
				return null;
			}
			return resolveInfoList.get(0).serviceInfo.packageName;
		}catch(Exception e){
		}
		return null;
	}
	
	public static String getLanguage(){
		return Locale.getDefault().getLanguage();
	}

	/**
	 * Reads the integer UPUSH_APPID manifest meta-data. Returns 0 when the key is absent, when the
	 * app has no meta-data at all (the resulting exception is caught) or on any other failure.
	 */
	public static int getAppId(Context context) {
		int appId = 0;
		try {
			PackageManager pm = context.getPackageManager();
			ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			appId = appInfo.metaData.getInt("UPUSH_APPID");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return appId;
	}
	
	/**
	 * Overwrites, rather than appends to, the file config under Constants.CACHE_PATH, writing the
	 * token in the platform default charset; failures are only printed.
	 */
	public static void saveDeviceToken(String token) {
		File parent = new File(Constants.CACHE_PATH);
		if (!parent.exists()) {
			parent.mkdirs();
		}
		File file = new File(parent, "config");
		FileOutputStream fout = null;
		try {
			fout = new FileOutputStream(file);
			fout.write(token.getBytes());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fout != null) {
				try {
					fout.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Reads the whole config file back and trims surrounding whitespace; returns "" when the file
	 * is missing or cannot be read.
	 */
	public static String getDeviceToken() {
		File parent = new File(Constants.CACHE_PATH);
		File file = new File(parent, "config");
		if (!file.exists()) {
			return "";
		}
		
		FileInputStream fis = null;
		try {
			fis= new FileInputStream(file);
			StringBuffer sb = new StringBuffer();
			int read = 0;
			byte[] buffer = new byte[1024];
			while ((read = fis.read(buffer)) != -1) {
				sb.append(new String(buffer, 0, read));
			}
			return sb.toString().trim();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return "";
	}
	
	
	/**
	 * Takes the first launcher activity declared by packageName and loads its class with
	 * Class.forName. Returns null when the package has no launcher activity or the class cannot be
	 * loaded by this app's class loader.
	 */
	public static Class<?> getLauncherActivityNameByPackageName(Context context, String packageName) {
		Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
		resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		resolveIntent.setPackage(packageName);
		List<ResolveInfo> resolveinfoList = context.getPackageManager().queryIntentActivities(resolveIntent, 0);
		Iterator<ResolveInfo> iterator = resolveinfoList.iterator();
		Class<?> cls = null;
		ResolveInfo resolveinfo = iterator.hasNext() ? iterator.next() : null;
		if (resolveinfo != null) {
			String clsName = resolveinfo.activityInfo.name;
			try {
				cls = Class.forName(clsName);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return cls;
	}
	
	/**
	 * Always returns the fixed value "-1"; no telephony lookup is made.
	 */
	public static String getPhoneNumber(Context context) {
		return "-1";
	}
}
