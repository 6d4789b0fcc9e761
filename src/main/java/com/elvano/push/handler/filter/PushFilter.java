/*
 * Blocks push packets that are null or that arrive while no CommandHandler is set, and exposes
 * that handler through getCommandHandler.
 */
package com.elvano.push.handler.filter;

import com.elvano.push.apollo.packages.ApolloPushPacketS2C;
import com.elvano.push.command.CommandHandler;

/**
 * 推送消息过滤器
 */
public class PushFilter implements Filter<ApolloPushPacketS2C> {

	@Override
	public boolean onFilter(ApolloPushPacketS2C object) {
		return mCommandHandler == null || object == null;
	}

	private CommandHandler mCommandHandler;

	public PushFilter(CommandHandler commandHandler) {
		mCommandHandler = commandHandler;
	}

	public CommandHandler getCommandHandler() {
		return mCommandHandler;
	}

}
