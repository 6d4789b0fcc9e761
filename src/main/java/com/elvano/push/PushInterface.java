/*
 * Client-side entry points that forward push requests to PushService by starting a service with
 * intents addressed to this app's package. Every call except setPushState returns at once when the
 * stored push state is off. setTag and pushC2S wrap a serializable command under KEY_SEND_PACKET
 * with ACTION_SEND_PACKET, and the service queues it for sending. Exceptions from building or
 * starting these intents are printed and swallowed.
 */
package com.elvano.push;

import android.content.Context;
import android.content.Intent;

import com.elvano.push.command.PushC2SCommand;
import com.elvano.push.command.StateCommand;
import com.elvano.push.command.TagCommand;
import com.elvano.push.common.utils.LogUtils;
import com.elvano.push.common.utils.Tools;

public final class PushInterface {
	
	private static final String TAG = "PushInterface";
	
	public static void init(Context context){
		if(!Tools.getPushState(context)){
			LogUtils.print("init pushState = false");
			return;
		}
		try {
			Intent intent = new Intent();
			intent.setPackage(context.getPackageName());
			context.startService(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void setTag(Context context, String tag) {
		if (!Tools.getPushState(context)) {
			LogUtils.print("setTag pushState = false");
			return;
		}
		try {
			Intent intent = new Intent();
			TagCommand send = new TagCommand(Tools.getAppId(context), tag,
					context.getPackageName());
			intent.setAction(PushService.ACTION_SEND_PACKET);
			intent.putExtra(PushService.KEY_SEND_PACKET, send);
			intent.setPackage(context.getPackageName());
			context.startService(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	protected static void pushC2S(Context context,String user_id ,int message_id, int state){
		if (!Tools.getPushState(context)) {
			LogUtils.print("pushC2S pushState = false");
			return;
		}
		try {
			Intent intent = new Intent();
			PushC2SCommand send = new PushC2SCommand(Tools.getAppId(context), user_id, message_id, state);
			intent.setAction(PushService.ACTION_SEND_PACKET);
			intent.putExtra(PushService.KEY_SEND_PACKET, send);
			intent.setPackage(context.getPackageName());
			context.startService(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 设置推送服务开关<br/>
	 * <b>真</b>表示开启<br/>
	 * <b>假</b>表示关闭<br/>
	 * @param context
	 * @param pushState
	 */
	public static void setPushState(Context context, boolean pushState) {
		LogUtils.print("setPushState new pushState = "+pushState);
		boolean oldState = Tools.getPushState(context);
		// Nothing is sent when the state is unchanged, so repeated calls do not start the service
		// again.
		if(oldState == pushState)
			return;
		// The new state is stored before the service hears of it, so the guard checks in the other
		// methods see it at once. The service stores it again and, when push is off, cancels its
		// alarm and stops.
		Tools.setPushState(context, pushState);
		Intent intent = new Intent();
		StateCommand stateCommand = new StateCommand(pushState);
		intent.setAction(PushService.ACTION_PUSH_STATE);
		intent.putExtra(PushService.KEY_SET_PUSH_STATE, stateCommand);
		intent.setPackage(context.getPackageName());
		context.startService(intent);
	}
	
}
