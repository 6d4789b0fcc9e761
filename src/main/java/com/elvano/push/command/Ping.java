package com.elvano.push.command;

import com.elvano.push.apollo.ConnectionManager;

/**
 * Keep-alive, sent by the ping alarm.
 */
public class Ping extends Command {

	private static final long serialVersionUID = 1L;

	@Override
	void execute(CommandHandler handler) throws Exception {
		ConnectionManager manager = handler.getmConnectionManager();
		// A connection that has read nothing for three alarm periods is taken as dead.
		if (manager.isConnectionAlived()) {
			manager.ping();
		} else {
			handler.connect();
		}
	}
}
