package com.elvano.push.command;

import java.io.Serializable;

/**
 * A request for the push server. It travels to PushService in an Intent extra, and CommandHandler
 * runs it on the service's HandlerThread after connecting.
 */
public abstract class Command implements Serializable {

	private static final long serialVersionUID = 1L;

	abstract void execute(CommandHandler handler) throws Exception;
}
