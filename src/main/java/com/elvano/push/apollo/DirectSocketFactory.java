/*
 * Opens plain TCP sockets and is the default factory for ConnectionConfiguration. The overloads
 * that take only a host and port use Proxy.NO_PROXY and connect explicitly, which bypasses any
 * system proxy. The overloads that also take a local address bind and connect through the ordinary
 * Socket constructors.
 */
package com.elvano.push.apollo;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.net.SocketFactory;

class DirectSocketFactory extends SocketFactory {

	public DirectSocketFactory() {
	}

	@Override
	public Socket createSocket(String host, int port) throws IOException,
			UnknownHostException {
		// connect is given no timeout, so it blocks for as long as the operating system allows.
		Socket s = new Socket(Proxy.NO_PROXY);
		s.connect(new InetSocketAddress(host, port));
		return s;
	}

	@Override
	public Socket createSocket(String host, int port, InetAddress localHost,
			int localPort) throws IOException, UnknownHostException {
		return new Socket(host, port, localHost, localPort);
	}

	@Override
	public Socket createSocket(InetAddress host, int port) throws IOException {
		Socket s = new Socket(Proxy.NO_PROXY);
		s.connect(new InetSocketAddress(host, port));
		return s;
	}

	@Override
	public Socket createSocket(InetAddress address, int port,
			InetAddress localAddress, int localPort) throws IOException {
		return new Socket(address, port, localAddress, localPort);
	}

}
