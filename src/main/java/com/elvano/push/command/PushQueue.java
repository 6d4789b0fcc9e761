package com.elvano.push.command;

import java.util.LinkedList;

/**
 * Commands waiting to be sent, in arrival order.
 */
public class PushQueue {

	private final LinkedList<Command> mCommands = new LinkedList<Command>();

	private boolean mReconnect = false;

	synchronized void add(Command command) {
		mCommands.add(command);
	}

	synchronized Command poll() {
		return mCommands.poll();
	}

	/**
	 * The next handle() connects and logs in again before sending the queued commands.
	 */
	public synchronized void useReconnectQueue() {
		mReconnect = true;
	}

	synchronized boolean takeReconnect() {
		boolean reconnect = mReconnect;
		mReconnect = false;
		return reconnect;
	}
}
