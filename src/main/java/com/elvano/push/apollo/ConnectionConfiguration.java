/*
 * Holds the gateway host, port and application id for one connection, along with a network-type
 * value and the SocketFactory used to open the socket. The three-argument constructor installs a
 * DirectSocketFactory, which setSocketFactory can replace.
 */
package com.elvano.push.apollo;

import javax.net.SocketFactory;

public class ConnectionConfiguration implements Cloneable {

	private String host;

	private int port;

	private String serviceName;

	private int allowNetworkType = 7;
	private SocketFactory socketFactory;

	public void setAllowNetworkType(int allowNetworkType) {
		this.allowNetworkType = allowNetworkType;

	}

	/**
	 * The app id is kept in serviceName, and getAppId returns that same field.
	 */
	public void setAppId(String appId) {
		this.serviceName = appId;
	}

	public String getAppId() {
		return serviceName;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	public ConnectionConfiguration(String host) {

	}

	public ConnectionConfiguration(String host, int port, String appId) {
		this.host = host;
		this.port = port;
		this.serviceName = appId;
		this.socketFactory = new DirectSocketFactory();
	}

	public void setSocketFactory(SocketFactory socketFactory) {
		this.socketFactory = socketFactory;
	}

	public SocketFactory getSocketFactory() {
		return socketFactory;
	}

	public enum SecurityMode {

		required,

		enabled,

		disabled
	}

}
