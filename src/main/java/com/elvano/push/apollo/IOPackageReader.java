/*
 * Reads packets for an ApolloConnection on a daemon thread and hands them to the connection's
 * receive listeners. init must run before startup, because it creates the reader thread that calls
 * the subclass's parsePackets and the single-thread executor that processPacket queues onto.
 * Listeners therefore run in arrival order, off the reader thread.
 */
package com.elvano.push.apollo;

import com.elvano.push.apollo.io.AbstractApolloIOPacket;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

abstract class IOPackageReader {

	protected ApolloConnection connection;

	/**
	 * Set by both notifyConnectionError and shutdown. Once it is true, shutdown no longer sends
	 * connectionClosed, so after an error close listeners see only connectionClosedOnError.
	 */
	protected boolean done;

	protected Thread readerThread;

	private ExecutorService listenerExecutor;

	protected IOPackageReader(ApolloConnection connection) {
		this.connection = connection;
	}

	/**
	 * Receives the reader thread itself.
	 */
	public abstract void parsePackets(final Thread thread);

	public void init() {
		done = false;

		readerThread = new Thread() {
			@Override
			public void run() {
				parsePackets(this);
			}
		};
		readerThread.setName("Apollo Packet Reader ("
				+ connection.connectionCounterValue + ")");
		readerThread.setDaemon(true);

		listenerExecutor = Executors
				.newSingleThreadExecutor(new ThreadFactory() {

					@Override
					public Thread newThread(Runnable runnable) {
						Thread thread = new Thread(
								runnable,
								"ApolloPacket Listener Processor ("
										+ connection.connectionCounterValue
										+ ")");
						thread.setDaemon(true);
						return thread;
					}
				});
	}

	void cleanup() {
		connection.recvListeners.clear();
		connection.collectors.clear();
	}

	void notifyConnectionError(Exception e) {
		done = true;

		connection.shutdownWithoutPresence();

		for (ConnectionListener listener : connection.getConnectionListeners()) {
			// Each listener is called in its own try block, so one that throws does not stop the
			// rest.
			try {
				listener.connectionClosedOnError(e);
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
	}

	protected void processPacket(AbstractApolloIOPacket packet) {

		if (packet == null) {
			return;
		}

		listenerExecutor.submit(new ListenerNotification(packet));
	}

	private class ListenerNotification implements Runnable {

		private AbstractApolloIOPacket packet;

		public ListenerNotification(AbstractApolloIOPacket packet) {
			this.packet = packet;
		}

		@Override
		public void run() {
			// Every registered wrapper is handed the packet in turn on the executor's single
			// thread.
			for (Connection.ListenerWrapper listenerWrapper : connection.recvListeners
					.values()) {
				listenerWrapper.notifyListener(packet);
			}
		}
	}

	public void startup() throws ApolloException {
		readerThread.start();
	}

	public void shutdown() {
		if (!this.done) {

			for (ConnectionListener listener : connection
					.getConnectionListeners()) {
				try {
					listener.connectionClosed();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		this.done = true;

		// The executor accepts no new work after this, but notifications already queued still run.
		listenerExecutor.shutdown();
	}

}
