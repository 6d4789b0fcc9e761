package com.elvano.push.command;

import com.elvano.push.common.utils.Tools;

/**
 * Makes the tag the push user of the app and logs in with it.
 */
public class TagCommand extends Command {

	private static final long serialVersionUID = 1L;

	private int appId;
	private String tag;
	private String packageName;

	public TagCommand(int appId, String tag, String packageName) {
		this.appId = appId;
		this.tag = tag;
		this.packageName = packageName;
	}

	@Override
	void execute(CommandHandler handler) throws Exception {
		Tools.setUser(handler.mContext, appId + "", tag);
		handler.login(appId, tag);
	}
}
