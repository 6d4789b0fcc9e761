package com.elvano.push.command;

import android.content.Context;
import android.text.TextUtils;

import com.elvano.push.Cs;
import com.elvano.push.apollo.ApolloException;
import com.elvano.push.apollo.ConnectionManager;
import com.elvano.push.apollo.io.AbstractApolloIOPacket;
import com.elvano.push.apollo.packages.ApolloPushPacketS2C;
import com.elvano.push.apollo.packages.ApolloSetUserC2S;
import com.elvano.push.apollo.packages.ApolloSetUserS2C;
import com.elvano.push.common.utils.LogUtils;
import com.elvano.push.common.utils.Tools;
import com.elvano.push.handler.PushHandler;
import com.elvano.push.handler.SetUserHandler;
import com.elvano.push.handler.filter.PushFilter;
import com.elvano.push.handler.filter.SetUserFilter;

/**
 * Owns the connection and the command queue of PushService, and routes received packets to their
 * handlers.
 */
public class CommandHandler {

	Context mContext;

	private ConnectionManager mConnectionManager = new ConnectionManager();

	private PushQueue mPushQueue = new PushQueue();

	private SetUserHandler mSetUserHandler;

	private PushHandler mPushHandler;

	public CommandHandler(Context context) {
		mContext = context;
		mConnectionManager.init(context);
		mSetUserHandler = new SetUserHandler(context, new SetUserFilter(this));
		mPushHandler = new PushHandler(context, new PushFilter(this));
	}

	public void addRequest(Command command) {
		mPushQueue.add(command);
	}

	public void packetReceived(AbstractApolloIOPacket packet) {
		if (packet instanceof ApolloSetUserS2C) {
			mSetUserHandler.handle((ApolloSetUserS2C) packet);
		} else if (packet instanceof ApolloPushPacketS2C) {
			mPushHandler.handle((ApolloPushPacketS2C) packet);
		}
	}

	/**
	 * Runs on the service's HandlerThread: connects and logs in when needed, then sends the queued
	 * commands in order. A command that fails is dropped.
	 */
	public void handle() {
		if (mPushQueue.takeReconnect() || !mConnectionManager.isConnected()) {
			connect();
		}
		for (Command command = mPushQueue.poll(); command != null; command = mPushQueue.poll()) {
			try {
				command.execute(this);
			} catch (Exception e) {
				LogUtils.print("CommandHandler " + command.getClass().getSimpleName() + ": " + e);
			}
		}
	}

	/**
	 * Drops the current connection, connects again and logs in with the app's push user, if one is
	 * set.
	 */
	void connect() {
		mConnectionManager.disconnect();
		mConnectionManager.startConnect();
		int appId = Tools.getAppId(mContext);
		String user = Tools.getUser(mContext, appId + "");
		try {
			if (!TextUtils.isEmpty(user)) {
				login(appId, user);
			}
		} catch (Exception e) {
			LogUtils.print("CommandHandler login: " + e);
		}
	}

	/**
	 * Throws when the server refuses the login; SetUserHandler then drops the connection.
	 */
	void login(int appId, String user) throws ApolloException {
		mConnectionManager.sendPacket(new ApolloSetUserC2S(Cs.C2S_Login.newBuild(appId, user)));
	}

	public ConnectionManager getmConnectionManager() {
		return mConnectionManager;
	}

	public PushQueue getmPushQueue() {
		return mPushQueue;
	}
}
