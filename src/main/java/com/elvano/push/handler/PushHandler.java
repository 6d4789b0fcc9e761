/*
 * Delivers server push packets that PushFilter lets through. It reads the message's info as JSON
 * and resolves the user for the message's app id. A message whose id was already recorded is only
 * logged. Otherwise the id is recorded and the content goes to UPushReceiver.
 */
package com.elvano.push.handler;

import android.content.Context;

import com.elvano.push.UPushReceiver;
import com.elvano.push.apollo.packages.ApolloPushPacketS2C;
import com.elvano.push.common.utils.LogUtils;
import com.elvano.push.common.utils.Tools;
import com.elvano.push.handler.filter.PushFilter;

import org.json.JSONObject;

/**
 * 推送消息处理
 */
public class PushHandler extends BaseHandler<ApolloPushPacketS2C>{

	/**
	 * 推送处理
	 * 
	 * @param context
	 * @param filters
	 */
	public PushHandler(Context context, PushFilter... filters){
		super(filters);
		mContext = context;
		// At least one filter must be passed, because filters[0] is read here.
		mFilter = filters[0];

	}

	@Override
	public void onHandle(ApolloPushPacketS2C packet) {
		if (packet == null)
			return;
		notifyPushReceived(packet);
	}

	private void notifyPushReceived(ApolloPushPacketS2C packet) {
		try {
			String info = packet.getS2CPushMessage().getInfo();
			LogUtils.print("PushHandler: toString"+info);
			String user="";
			int appid = packet.getS2CPushMessage().getAppId();
			if (mContext !=null){
				user = Tools.getUser(mContext, appid + "");
			}else{
				user = Tools.getUser(appid+"");
			}
			// If the info string is not valid JSON, this throws and the catch below handles it, so
			// no id is recorded and nothing is delivered.
			JSONObject json = new JSONObject(info);
			int msgId = packet.getS2CPushMessage().getMessageId();
			// The id is checked before it is stored, so a repeated push with the same id reaches
			// UPushReceiver only once.
			if (Tools.isMsgIdExist(mContext, msgId)){
				//已收到此消息，则忽略。
				LogUtils.print("has recieved this msg before, do nothing, msgId = " + msgId );
			}
			else{
				Tools.setMsgId(mContext, msgId);
				UPushReceiver receiver = new UPushReceiver();
				receiver.resolveContent(mContext, json, msgId, user);
				LogUtils.print("PushHandler:" + info);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private Context		mContext;

	private PushFilter	mFilter;

}
