/*
 * Writes outgoing packets one by one on a single daemon writer thread. The constructor's init
 * makes a fresh queue and an unstarted thread, startup starts it, and sendPacket only queues. The
 * thread opens the session, wraps each write in the before and after hooks, and closes the session
 * once shutdown sets done. An IOException stops the thread and is passed to the connection's
 * reader.
 */
package com.elvano.push.apollo;

import com.elvano.push.apollo.io.AbstractApolloIOPacket;

import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Queues packets and writes them, one at a time, on a writer thread through the subclass's
 * hooks.
 */
abstract class IOPackageWriter {

	protected ApolloConnection connection;

	protected volatile boolean done;

	private Thread writerThread;

	private BlockingQueue<AbstractApolloIOPacket> queue;

	protected IOPackageWriter(ApolloConnection connection) {
		// Must be set before init, which names the thread from this connection's counter.
		this.connection = connection;
		init();
	}

	protected abstract void openSession() throws IOException;

	protected abstract void beforePacketWrite() throws IOException;

	protected abstract void writePacket(AbstractApolloIOPacket packet) throws IOException;

	protected abstract void afterPacketWrite() throws IOException;

	protected abstract void closeSession() throws IOException;

	public void init() {
		done = false;
		queue = new LinkedBlockingQueue<AbstractApolloIOPacket>();

		// A Thread can start only once, so init must run again before another startup.
		writerThread = new Thread() {
			@Override
			public void run() {
				writePackets();
			}
		};
		writerThread.setName("Apollo Packet Writer ("
				+ connection.connectionCounterValue + ")");
		writerThread.setDaemon(true);
	}

	public void sendPacket(AbstractApolloIOPacket packet) {
		// The queue is unbounded, so this never blocks, and packets sent before startup wait
		// there.
		queue.add(packet);
	}

	public void startup() {
		writerThread.start();
	}

	public void shutdown() {
		done = true;
		// Wakes the writer thread if it is waiting for a packet.
		writerThread.interrupt();
	}

	void cleanup() {
		queue.clear();
	}

	private void writePackets() {
		try {
			openSession();
			while (!done) {
				AbstractApolloIOPacket packet = nextPacket();
				if (packet != null) {
					beforePacketWrite();
					writePacket(packet);
					afterPacketWrite();
				}
			}
			closeSession();
		} catch (IOException e) {
			// Errors raised after shutdown set done are not reported, and closeSession is skipped
			// after any error.
			if (!done) {
				connection.packetReader.notifyConnectionError(e);
			}
		}
	}

	/**
	 * Null when shutdown interrupts the wait.
	 */
	private AbstractApolloIOPacket nextPacket() {
		try {
			return queue.take();
		} catch (InterruptedException e) {
			return null;
		}
	}
}
