/*
 * Handles the server's login reply. When the return code is not RET_OK_VALUE, it switches the
 * command handler's push queue to its reconnect queue and then disconnects. A successful reply is
 * only logged.
 */
package com.elvano.push.handler;

import android.content.Context;

import com.elvano.push.Cs;
import com.elvano.push.apollo.packages.ApolloSetUserS2C;
import com.elvano.push.common.utils.LogUtils;
import com.elvano.push.handler.filter.SetUserFilter;

/**
 * 登录回执处理
 */
public class SetUserHandler extends BaseHandler<ApolloSetUserS2C> {

	/**
	 * 登录回执处理
	 * 
	 * @param context
	 * @param filters
	 */
	public SetUserHandler(Context context, SetUserFilter... filters) {
		super(filters);
		mContext = context;
		// At least one filter is required; its CommandHandler supplies the push queue and the
		// connection manager used after a failed login.
		mFilter = filters[0];
	}

	@Override
	public void onHandle(ApolloSetUserS2C packet) {
		if (packet == null)
			return;
		notifyPushReceived(packet);
	}

	private void notifyPushReceived(ApolloSetUserS2C packet) {
		try {
			LogUtils.print("SetUserHandler:" + packet.getS2CLogin().toString());
			if (packet.getS2CLogin().getRet() != Cs.RET.RET_OK_VALUE) {
				mFilter.getCommandHandler().getmPushQueue().useReconnectQueue();
				mFilter.getCommandHandler().getmConnectionManager().disconnect();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private Context mContext;

	private SetUserFilter mFilter;

}
