package com.elvano.push.apollo;

/**
 * Asks ConnectionManager to connect (requestType 1) or to disconnect (requestType 2).
 */
public class ConnectionBehaviorRequest {
	public int requestType;
}
