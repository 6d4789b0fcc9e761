/*
 * A checked failure of the push connection that can carry an ApolloError; the message-only
 * constructor leaves it null.
 */
package com.elvano.push.apollo;

import com.elvano.push.apollo.packet.ApolloError;

public class ApolloException extends Exception {

	private static final long serialVersionUID = 1L;

	private ApolloError apolloError;

	public ApolloException(String message) {
		super(message);
	}

	public ApolloException(String message, ApolloError error, Throwable cause) {
		super(message, cause);
		this.apolloError = error;
	}
}
