/*
 * Writes each packet to the connection's socket output stream and flushes after every packet; the
 * session and pre-write hooks do nothing.
 */
package com.elvano.push.apollo;

import com.elvano.push.apollo.io.AbstractApolloIOPacket;
import com.elvano.push.common.utils.LogUtils;

import java.io.IOException;

class ApolloPackageWriter extends IOPackageWriter {
	private ApolloConnection connection;

	protected ApolloPackageWriter(ApolloConnection connection) {
		super(connection);
		this.connection = connection;
	}

	@Override
	protected void beforePacketWrite() throws IOException {
	}
	@Override
	protected void afterPacketWrite() throws IOException {
		connection.socket.getOutputStream().flush();
	}
	@Override
	protected void writePacket(AbstractApolloIOPacket packet) throws IOException {
		// The whole backing array of the packet's buffer is written, so its length is exactly what
		// reaches the socket.
		connection.socket.getOutputStream().write(packet.toByteBuffer().array());

		byte[] bs = packet.toByteBuffer().array();
		LogUtils.printByte("write", bs);
	}
	@Override
	protected void closeSession() throws IOException {
	}
	@Override
	protected void openSession() throws IOException {
	}
}
