package com.elvano.gserver;

/** The app id and key given to GServerSDK.init; GSTools signs every request with them. */
public class GSConfig {

	private static GSConfig instance;

	private String appId;
	private String appKey;

	public static synchronized GSConfig getInstance() {
		if (instance == null) {
			instance = new GSConfig();
		}
		return instance;
	}

	void init(String appId, String appKey) {
		this.appId = appId;
		this.appKey = appKey;
	}

	public String getAppId() {
		return appId;
	}

	public String getAppKey() {
		return appKey;
	}
}
