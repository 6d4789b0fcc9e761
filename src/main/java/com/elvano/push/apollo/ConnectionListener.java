/*
 * Callbacks for a connection closing, normally or on error, and for the progress of reconnecting.
 */
package com.elvano.push.apollo;

public interface ConnectionListener {

	void connectionClosed();

	void connectionClosedOnError(Exception e);

	void reconnectingIn(int seconds);

	void reconnectionFailed(Exception e);

	void reconnectionSuccessful();
}
