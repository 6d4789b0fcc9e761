package com.elvano.push.apollo.packet;

/**
 * Why a connection attempt failed, with its message.
 */
public class ApolloError {

	private Condition condition;
	private String message;

	public ApolloError(Condition condition, String message) {
		this.condition = condition;
		this.message = message;
	}

	public enum Condition {
		remote_server_timeout,
		remote_server_error,
		undefined_condition
	}
}
