package com.elvano.push.command;

import com.elvano.push.Cs;
import com.elvano.push.apollo.packages.ApolloPushPacketC2S;

/**
 * Reports the state of a pushed message to the server (1 received, 2 opened).
 */
public class PushC2SCommand extends Command {

	private static final long serialVersionUID = 1L;

	private int appId;
	private String userId;
	private int messageId;
	private int state;

	public PushC2SCommand(int appId, String userId, int messageId, int state) {
		this.appId = appId;
		this.userId = userId;
		this.messageId = messageId;
		this.state = state;
	}

	@Override
	void execute(CommandHandler handler) throws Exception {
		// The server sends no reply to a push message: the state goes out at once, and this form
		// then waits 10 s for a reply and fails without one.
		handler.getmConnectionManager().sendPacket(new ApolloPushPacketC2S(
				Cs.C2S_PushMessage.newBuild(messageId, appId, userId, state)), true);
	}
}
