/*
 * Runs the push connection as a started service on its own HandlerThread. onStartCommand maps each
 * intent action onto the shared CommandHandler, either queuing an outgoing command or handing over
 * a received packet, and then posts a message. On the handler thread, the callback applies
 * push-state changes and, after every message, calls CommandHandler.handle to work the queue. A
 * repeating alarm sends a Ping through the same send action, and turning push off cancels that
 * alarm and stops the service. START_STICKY lets the system restart it with a null intent, which
 * only posts a connect message.
 */
package com.elvano.push;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.elvano.push.apollo.ConnectionManager;
import com.elvano.push.apollo.io.AbstractApolloIOPacket;
import com.elvano.push.apollo.packages.ApolloPushPacketS2C;
import com.elvano.push.apollo.packages.ApolloSetUserS2C;
import com.elvano.push.command.Command;
import com.elvano.push.command.CommandHandler;
import com.elvano.push.command.Ping;
import com.elvano.push.command.StateCommand;
import com.elvano.push.common.utils.LogUtils;
import com.elvano.push.common.utils.Tools;

import java.util.Random;

public class PushService extends Service {

	private Handler mHandler;

	private Looper mLooper;

	private CommandHandler mCommandHandler;

	public static final String KEY_SEND_PACKET = "sendPacket";
	public static final String KEY_RECEIVE_PACKET = "receivePacket";
	public static final String KEY_SET_PUSH_STATE = "setPushState";
	public static final String ACTION_SEND_PACKET = "com.elvano.push.action.send";
	public static final String ACTION_RECEIVE_PACKET = "com.elvano.push.action.receive";
	public static final String ACTION_PUSH_STATE = "com.elvano.push.action.push.state";
	public static final String KEY_SET_IP = "setIpPort";

	/**
	 * what codes for messages posted to mHandler; in mCallback each of them is followed by
	 * mCommandHandler.handle().
	 */
	private static final int MSG_WHAT_PUSH_STATE = 8;
	private static final int MSG_WHAT_SEND = 4;
	private static final int MSG_WHAT_RECEIVE = 6;
	private static final int MSG_WHAT_CONN = 2;

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is unsupported; the service is driven only through startService intents.
		throw new UnsupportedOperationException("Not yet implemented");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		try {
			LogUtils.print("service onCreate:" +getPackageName());
			
			// Created before the handler thread starts, so the first posted message finds it
			// ready.
			mCommandHandler = new CommandHandler(this);

			HandlerThread handlerThread = new HandlerThread("UPushService");
			handlerThread.start();
			Looper looper = handlerThread.getLooper();
			// mCallback runs on the handler thread, so handle works the queue off the main thread,
			// while addRequest and packetReceived run on the thread that calls onStartCommand.
			mHandler = new Handler(looper, mCallback);
			mLooper = looper;
			// The alarm is armed on every creation, including a sticky restart.
			registerAlarm();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Only pending send and receive messages are dropped. Quitting the looper then ends the
		// handler thread, and closing the connection stops pushes from arriving.
		mCommandHandler.getmConnectionManager().disconnect();
		mHandler.removeMessages(MSG_WHAT_SEND);
		mHandler.removeMessages(MSG_WHAT_RECEIVE);
		if (null != mLooper) {
			mLooper.quit();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogUtils.print("service onStartCommand");
		try {
			// Covers a sticky restart with a null intent and the intent from PushInterface.init,
			// which has no action; either way mCallback only runs handle.
			if (intent == null || intent.getAction() == null) {
				Message.obtain(mHandler, MSG_WHAT_CONN).sendToTarget();
				return START_STICKY;
			}
			String action = intent.getAction();
			if (ACTION_SEND_PACKET.equalsIgnoreCase(action)) {// 发送数据
				Command send = (Command) intent
						.getSerializableExtra(KEY_SEND_PACKET);
				// The command is queued here, before the message is posted, so handle on the
				// handler thread can find it.
				mCommandHandler.addRequest(send);
				Message.obtain(mHandler, MSG_WHAT_SEND, send).sendToTarget();
			} else if (ACTION_RECEIVE_PACKET.equalsIgnoreCase(action)) {

				AbstractApolloIOPacket receive = (AbstractApolloIOPacket) intent
						.getSerializableExtra(KEY_RECEIVE_PACKET);

				// The packet is handed to CommandHandler before the receive message is posted,
				// following the same order as for sends.
				mCommandHandler.packetReceived(receive);
				Message.obtain(mHandler, MSG_WHAT_RECEIVE, receive)
						.sendToTarget();
			} else if (ACTION_PUSH_STATE.equalsIgnoreCase(action)) {
				StateCommand stateCommand = (StateCommand) intent
						.getSerializableExtra(KEY_SET_PUSH_STATE);
				// The state change is not applied here; mCallback applies it on the handler
				// thread.
				Message.obtain(mHandler, MSG_WHAT_PUSH_STATE, stateCommand)
						.sendToTarget();
			}
		} catch (Exception e) {
			// A failed cast or a missing extra is only logged, and the service keeps running.
			LogUtils.print("service onStartCommand:"+e.getMessage());
		}

		return START_STICKY;
	}

	 private boolean isFirstService(){
		 try {
			String firstServiceName = Tools.getFirstPushServiceInSystem(this);
			// True only when the first push service reported by Tools belongs to this package; any
			// exception counts as false.
			if(!TextUtils.isEmpty(firstServiceName) && this.getPackageName().equals(firstServiceName)){
				return true;
			}
		}  catch (Exception e) {
		}
		 return false;
	 }
	
	private void registerAlarm() {
		Intent intent = new Intent();
		intent.setAction(ACTION_SEND_PACKET);
		intent.setClass(this, PushService.class);
		intent.putExtra(KEY_SEND_PACKET, new Ping());
		// unregisterAlarm builds the same action, class and request code 0 so that cancel matches
		// this PendingIntent; extras such as the Ping do not take part in that match.
		PendingIntent pendingIntent = PendingIntent.getService(
				getApplicationContext(), 0, intent, 0);
		AlarmManager alarmManager = (AlarmManager) getApplicationContext()
				.getSystemService(Context.ALARM_SERVICE);
		Random rand = new Random();
		long first = SystemClock.elapsedRealtime()
				+ (30 + rand.nextInt(30)) * 1000;
		// first ping after 30-59 s, then every minute
		alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP , first, ConnectionManager.AlarmTime, pendingIntent);
	}

	private void unregisterAlarm() {
		Intent intent = new Intent();
		intent.setAction(ACTION_SEND_PACKET);
		intent.setClass(this, PushService.class);
		intent.putExtra(KEY_SEND_PACKET, new Ping());
		PendingIntent pendingIntent = PendingIntent.getService(
				getApplicationContext(), 0, intent, 0);
		AlarmManager alarmManager = (AlarmManager) getApplicationContext()
				.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);
	}

	private Handler.Callback mCallback = new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Stays true except when push is turned off.
			boolean result = true;
			try {
				switch (msg.what) {
				case MSG_WHAT_CONN:
				case MSG_WHAT_SEND:
					break;
				case MSG_WHAT_RECEIVE:
					if (msg.obj instanceof ApolloSetUserS2C) {
						ApolloSetUserS2C set = (ApolloSetUserS2C) msg.obj;
					} else if (msg.obj instanceof ApolloPushPacketS2C) {
						ApolloPushPacketS2C push = (ApolloPushPacketS2C) msg.obj;
					}
					break;
				case MSG_WHAT_PUSH_STATE:
					StateCommand stateCommand = (StateCommand) msg.obj;
					LogUtils.print("service request.isPushState():"+stateCommand.isPushState());
					// Stores the state on the service side as well, so a state sent without
					// PushInterface.setPushState is still persisted.
					Tools.setPushState(PushService.this, stateCommand.isPushState());
					if (stateCommand.isPushState()) {
						registerAlarm();
					} else {
						unregisterAlarm();
						// Turning push off cancels the ping alarm and stops the service; stopping
						// leads to onDestroy, which disconnects.
						stopSelf();
						result = false;
					}
					break;
				default:
					break;
				}
				// every message, whatever its type, drives the command queue
				mCommandHandler.handle();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return result;
		}
	};
}
