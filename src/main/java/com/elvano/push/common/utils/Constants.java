package com.elvano.push.common.utils;

public final class Constants {

	/**
	 * Folder of the log files, the device token and the copied notification sounds. On a device
	 * java.io.tmpdir is the app's cache folder.
	 */
	public static final String CACHE_PATH = System.getProperty("java.io.tmpdir") + "/upush";
}
