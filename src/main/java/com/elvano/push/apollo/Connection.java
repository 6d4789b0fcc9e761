/*
 * Base class of a push connection. It keeps the gateway configurations, the socket, the time of
 * the last packet read and the registered listeners, while subclasses implement connect and
 * disconnect. Received packets reach listeners through ListenerWrapper, which applies each
 * listener's filter first. The listener collections are concurrent, so they can be changed while
 * another thread goes through them.
 */
package com.elvano.push.apollo;

import com.elvano.push.apollo.io.AbstractApolloIOPacket;

import java.net.Socket;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Base of a long connection: the gateways to try in order, the socket, and the listeners the
 * reader notifies.
 */
public abstract class Connection {

	/**
	 * Shared by every connection, so each instance takes a distinct number, starting from 0.
	 */
	private static final AtomicInteger connectionCounter = new AtomicInteger(0);

	protected final ArrayList<ConnectionConfiguration> configArray;

	protected Socket socket;

	/**
	 * SystemClock.elapsedRealtime() of the last packet read.
	 */
	protected volatile long lastAliveTime;

	/**
	 * Numbers this connection in the reader's and writer's thread names.
	 */
	protected final int connectionCounterValue = connectionCounter.getAndIncrement();

	protected final Map<PacketListener, ListenerWrapper> recvListeners = new ConcurrentHashMap<PacketListener, ListenerWrapper>();

	protected final Collection<Object> collectors = new ConcurrentLinkedQueue<Object>();

	private final Collection<ConnectionListener> connectionListeners = new CopyOnWriteArrayList<ConnectionListener>();

	protected Connection(ArrayList<ConnectionConfiguration> configs) {
		// Keeps the caller's list itself, not a copy.
		this.configArray = configs;
	}

	public abstract void connect() throws ApolloException;

	public abstract void disconnectWithoutPresence();

	public void addConnectionListener(ConnectionListener connectionListener) {
		connectionListeners.add(connectionListener);
	}

	protected Collection<ConnectionListener> getConnectionListeners() {
		return connectionListeners;
	}

	/**
	 * A null filter passes every packet to the listener.
	 */
	public void addPacketListener(PacketListener packetListener, PacketFilter packetFilter) {
		// Keyed by listener, so adding the same listener again replaces its filter instead of
		// notifying it twice.
		recvListeners.put(packetListener, new ListenerWrapper(packetListener, packetFilter));
	}

	public interface PacketFilter {
		boolean accept(AbstractApolloIOPacket packet);
	}

	protected static class ListenerWrapper {

		private PacketListener packetListener;
		private PacketFilter packetFilter;

		public ListenerWrapper(PacketListener packetListener, PacketFilter packetFilter) {
			this.packetListener = packetListener;
			this.packetFilter = packetFilter;
		}

		public void notifyListener(AbstractApolloIOPacket packet) {
			// Checked for each packet separately; a rejected packet is skipped for this listener
			// only.
			if (packetFilter == null || packetFilter.accept(packet)) {
				packetListener.processPacket(packet);
			}
		}
	}
}
