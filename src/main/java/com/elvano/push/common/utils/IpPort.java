package com.elvano.push.common.utils;

/**
 * One gateway address from the gate list.
 */
public class IpPort {

	private String ip;

	private int port;

	public IpPort(String ip, int port) {
		this.ip = ip;
		this.port = port;
	}

	public String getIp() {
		return ip;
	}

	public int getPort() {
		return port;
	}
}
