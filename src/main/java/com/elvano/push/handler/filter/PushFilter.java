package com.elvano.push.handler.filter;

import com.elvano.push.apollo.packages.ApolloPushPacketS2C;
import com.elvano.push.command.CommandHandler;

/**
 * 推送消息过滤器
 */
public class PushFilter implements Filter<ApolloPushPacketS2C> {

	@Override
	public boolean onFilter(ApolloPushPacketS2C object) {
		// Returning true blocks the packet, so a missing CommandHandler or a null packet stops
		// handling.
		return mProtocal == null || object == null;
	}

	private CommandHandler mProtocal;

	public PushFilter(CommandHandler protocal) {
		mProtocal = protocal;
	}

	public CommandHandler getProtocal() {
		return mProtocal;
	}

}
