/*
 * Debug logging that sends each message to logcat under the tag "upush" and also appends it to a
 * daily file under Constants.CACHE_PATH. Every path is gated by sAllowed. Each print variant drops
 * null or empty input, then hands the bytes to save, which prefixes a Tools.getTime timestamp and
 * ends the line with CR LF.
 */
package com.elvano.push.common.utils;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class LogUtils {
	
	private static boolean sAllowed = true;
	
	public static void print(String text) {
		if (sAllowed && !TextUtils.isEmpty(text)) {
			Log.d("upush", text);
			save(text.getBytes());
		}
	}
	
	public static void print(byte[] text) {
		if (sAllowed && text != null && text.length > 0) {
			Log.d("upush", new String(text));
			save(text);
		}
	}

	/**
	 * Bytes are written as signed decimals, each followed by a comma, e.g. msg "k" with {1,-2}
	 * gives "k:1,-2,".
	 */
	public static void printByte(String msg, byte[] arr) {
		if (sAllowed && arr != null && arr.length > 0) {
			StringBuffer sb = new StringBuffer(msg);
			sb.append(":");
			for (byte b : arr) { 
				sb.append(b).append(",");
			}
			Log.d("upush", sb.toString());
			save(sb.toString().getBytes());
		}
	}

	
	public static void printByte(byte[] arr) {
		printByte("", arr);
	}
	
	
	/**
	 * Opens and closes the file on every call in append mode, naming it by the current yyyy-MM-dd
	 * so each day gets one .log file; any failure is reported to logcat and that message is lost.
	 */
	public static void save(byte[] data) {
		FileOutputStream fos = null;
		try {
			File parent = new File(Constants.CACHE_PATH);
			if (!parent.exists()) {
				parent.mkdirs();
			}
			String prefix = Tools.getTime() + ":";
			String fileName = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
			fileName += ".log";
			File f = new File(parent, fileName);
			fos = new FileOutputStream(f, true);
			fos.write(prefix.getBytes());		
			fos.write(data, 0, data.length);
			fos.write(new byte[] {'\r', '\n'});
		} catch (Exception e) {
			Log.e("upush", "write log to file error");
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
}
