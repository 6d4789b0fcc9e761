/*
 * Handles push notifications for this app. resolveContent turns a type "1" JSON message into a
 * system notification whose tap sends an OPEN_NOTIFY_RECEVICED broadcast back to this receiver.
 * onReceive checks that the broadcast carries this app's id and package, reports the open through
 * PushInterface.pushC2S, then opens the game or a web page by action type. Any extra string is
 * rebroadcast as GAME_MESSAGE_RECEIVED with the app id and package, so listeners can filter it.
 */
package com.elvano.push;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.elvano.push.common.utils.LogUtils;
import com.elvano.push.common.utils.Tools;
import com.elvano.push.util.NotifyUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class UPushReceiver extends BroadcastReceiver
{
  private static final String TAG="UPush";
  public static final String MESSAGE_RECEIVED="com.elvano.upush.action.MESSAGE_RECEIVED";
  public static final String DEVICE_TOKEN_RECEIVED="com.elvano.upush.action.DEVICE_TOKEN_RECEIVED";
  public static final String OPEN_NOTIFY_RECEVICED="com.elvano.upush.action.ACTION_OPEN_NOTIFY_RECEIVED";
  public static final String GAME_MESSAGE_RECEIVED="com.elvano.upush.action.GAME_MESSAGE_RECEIVED";
  public static final String KEY_DEVICE_TOKEN="key_device_token";
  public static final String KEY_MESSAGE="key_message";
  public static final String KEY_EXTRAS="key_extra";
  public static final String KEY_ACTION_TYPE="key_action_type";
  public static final String KEY_WEB_URL="key_web_url";
  public static final String KEY_APPID="key_appid";
  public static final String KEY_PACKAGE_NAME="key_package_name";
  public static final String KEY_USER_ID="key_user_id";
  public static final String KEY_MESSAGE_ID="key_message_id";
  public static final String KEY_GAME_MESSAGE="key_game_message";
  private static final String TYPE_NOTIFY="notify";
  private static final String TYPE_MESSAGE="message";
  private static int notifyId=101;
  /**
   * Holds the same string as KEY_MESSAGE_ID, so both names address one bundle entry.
   */
  public static final String KEY_PROTO_MESSAGE_ID="key_message_id";
  
  
  /**
   * Builds the broadcast fired when a notification is tapped. The request code is msg's id and
   * FLAG_UPDATE_CURRENT is set, so two notifications with id 5 share one PendingIntent carrying
   * the extras of the later call.
   */
  public PendingIntent getPendingIntent(Context context, JSONObject msg, JSONObject action, int messageId,String userId)
  {
    int id = msg.optInt("id", 0);
    String extra = msg.optString("extra");
    String actionType = action.optString("type");
    String webUrl = action.optString("url");
    Intent intent = new Intent(OPEN_NOTIFY_RECEVICED);
    Bundle bundle = new Bundle();
    intent.setPackage(context.getPackageName());
    bundle.putInt(KEY_MESSAGE_ID, id);
    bundle.putString(KEY_ACTION_TYPE, actionType);
    bundle.putString(KEY_WEB_URL, webUrl);
    bundle.putInt(KEY_APPID, Tools.getAppId(context));
    bundle.putString(KEY_PACKAGE_NAME, context.getPackageName());
    bundle.putString(KEY_USER_ID, userId);
    if (!TextUtils.isEmpty(extra))
      bundle.putString(KEY_EXTRAS, extra);
    // Since KEY_PROTO_MESSAGE_ID equals KEY_MESSAGE_ID, this replaces the msg id written above,
    // and onReceive reads back messageId.
    bundle.putInt(KEY_PROTO_MESSAGE_ID, messageId);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.putExtras(bundle);
    return PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
  }

  /**
   * Only OPEN_NOTIFY_RECEVICED is acted on; the other known actions do nothing, and any exception
   * is printed rather than thrown out of the receiver.
   */
  public void onReceive(Context context, Intent intent)
  {
    try
    {
      LogUtils.print("[UpushReceiver] onReceive - " + intent.getAction());
      String action=intent.getAction();
      if (MESSAGE_RECEIVED.equals(action))
      {
        // no handling for this action
      }
      else if (DEVICE_TOKEN_RECEIVED.equals(action))
      {
        // no handling for this action
      }
      else if (OPEN_NOTIFY_RECEVICED.equals(action))
      {
        LogUtils.print("OPEN_NOTIFY_RECEVICED");
        Bundle bundle = intent.getExtras();
        int appId = bundle.getInt(KEY_APPID);
        String packageName = bundle.getString(KEY_PACKAGE_NAME);
        // A broadcast whose app id or package differs from this app's is dropped, so the same
        // action sent for another app is not handled here.
        if( (appId != Tools.getAppId(context)) || (!packageName.equals(context.getPackageName()))){
        	return;
        }
        int messageId = bundle.getInt(KEY_MESSAGE_ID);
        // Reports the open with 2, where the reader's receipt acknowledgement uses 1; this happens
        // before any activity is started.
        PushInterface.pushC2S(context, bundle.getString(KEY_USER_ID), messageId, 2);
        startIntent(context, bundle);
      }
      else{
    	  LogUtils.print("unknown action：" + action);
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Only type "1" produces a notification. An empty or other type is logged and ignored, as is a
   * type "1" message without a msg object.
   */
  public void resolveContent(Context context, JSONObject message ,int messageId,String userId)
  {
    String type = message.optString("type", "");
    if (TextUtils.isEmpty(type))
    {
      LogUtils.print("type is empty");
    }
    else if (type.equals("1"))
    {
      JSONObject msg = message.optJSONObject("msg");
      if (msg == null)
      {
        LogUtils.print("json msg is null ");
        return;
      }
      JSONObject action = msg.optJSONObject("action");
      // A message without an action defaults to open_game, and the default is also stored back
      // into msg; if storing fails, no notification is shown.
      if (action == null) {
    	  action = new JSONObject();
		try {
			    action.put("type", ACTION_TYPE_OPEN_GAME);
			    msg.put("action", action);
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
      }

      int id= msg.optInt("id");
      String content = msg.optString("content");
      // notify-icon  
      String icon = msg.optString("icon");
      String sound = msg.optString("sound");
      PendingIntent pendingIntent = getPendingIntent(context, msg, action, messageId, userId);
      NotifyUtil.showNotify(context, id, msg.optString("title"), content, icon,sound, pendingIntent);
    }
    else
    {
      LogUtils.print("unknow type, type = " + type);
    }
  }

  // open_game || web || null
  public final static String ACTION_TYPE_OPEN_GAME = "open_game";
  public final static String ACTION_TYPE_OPEN_WEB = "web";
  public final static int INTENT_REQUEST_CODE = 0x3F1;
  private void startIntent(Context context, String extra, String webUrl, String actionType)
  {
	  LogUtils.print("actionType:" + actionType + "; webUrl:" + webUrl + "; extra:" + extra);
	  if(ACTION_TYPE_OPEN_GAME.equals(actionType) || ACTION_TYPE_OPEN_WEB.equals(actionType))
	  {
		
	  }
	  else{
		  LogUtils.print("unknown actionType:" + actionType);
	  }
  }
  
  /**
   * Starts the activity for the action type, then forwards extra whatever the type.
   * getPendingIntent stores only non-empty extras, so a non-null extra here is non-empty.
   */
  private void startIntent(Context context, Bundle bundle)
  {
    String webUrl = bundle.getString(KEY_WEB_URL);
    String type = bundle.getString(KEY_ACTION_TYPE);
    String extra = bundle.getString(KEY_EXTRAS);
    LogUtils.print("actionType:" + type + "; webUrl:" + webUrl + "; extra:" + extra);
    if (ACTION_TYPE_OPEN_GAME.equals(type)) {
      openGameAction(context);
    }
    else if (ACTION_TYPE_OPEN_WEB.equals(type)) {
    	openWebAction(context, webUrl);
    }
    else
    {
    	LogUtils.print("unknown actionType:" + type);
    }
    if (extra != null)
      extraAction(context, extra);
  }

  public void openGameAction(Context context)
  {
    // FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context is not an activity.
    Class<?> launcherClass = Tools.getLauncherActivityNameByPackageName(context, context.getPackageName());
    Intent intent = new Intent(Intent.ACTION_MAIN);
    intent.addCategory(Intent.CATEGORY_LAUNCHER);
    intent.setClass(context, launcherClass);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
    context.startActivity(intent);
  }

  public void openWebAction(Context context, String url)
  {
    if (TextUtils.isEmpty(url))
      return;
    if (!url.startsWith("http://") && !url.startsWith("https://"))
      url = "http://" + url;
    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.setData(Uri.parse(url));
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent);
  }

  /**
   * The broadcast names no target package, so it carries the app id and package for receivers to
   * compare, as onReceive does for taps.
   */
  public void extraAction(Context context, String extra)
  {
    Intent intent = new Intent();
    intent.setAction(GAME_MESSAGE_RECEIVED);
    intent.putExtra(KEY_GAME_MESSAGE, extra);
    intent.putExtra(KEY_APPID, Tools.getAppId(context));
    intent.putExtra(KEY_PACKAGE_NAME, context.getPackageName());
    context.sendBroadcast(intent);
  }

  private Intent getActivityIntent(Context context, String extra)
  {
    Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.putExtra(KEY_EXTRAS, extra);
    return intent;
  }
}
