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
  public static final String KEY_PROTO_MESSAGE_ID="key_message_id";
  
  
  public PendingIntent getPendingIntent(Context paramContext, JSONObject paramJSONObject1, JSONObject paramJSONObject2, int messageId,String userId)
  {
    int i = paramJSONObject1.optInt("id", 0);
    String str1 = paramJSONObject1.optString("extra");
    String str2 = paramJSONObject2.optString("type");
    String str3 = paramJSONObject2.optString("url");
    Intent localIntent = new Intent("com.elvano.upush.action.ACTION_OPEN_NOTIFY_RECEIVED");
    Bundle localBundle = new Bundle();
    localIntent.setPackage(paramContext.getPackageName());
    localBundle.putInt("key_message_id", i);
    localBundle.putString("key_action_type", str2);
    localBundle.putString("key_web_url", str3);
    localBundle.putInt("key_appid", Tools.getAppId(paramContext));
    localBundle.putString("key_package_name", paramContext.getPackageName());
    localBundle.putString("key_user_id", userId);
    if (!TextUtils.isEmpty(str1))
      localBundle.putString("key_extra", str1);
    localBundle.putInt(KEY_PROTO_MESSAGE_ID, messageId);
    localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    localIntent.putExtras(localBundle);
    return PendingIntent.getBroadcast(paramContext, i, localIntent, PendingIntent.FLAG_UPDATE_CURRENT);
  }

  public void onReceive(Context paramContext, Intent paramIntent)
  {
    try
    {
      LogUtils.print("[UpushReceiver] onReceive - " + paramIntent.getAction());
      String str1=paramIntent.getAction();
      if ("com.elvano.upush.action.MESSAGE_RECEIVED".equals(str1))
      {
        // no handling for this action
      }
      else if ("com.elvano.upush.action.DEVICE_TOKEN_RECEIVED".equals(str1))
      {
        // no handling for this action
      }
      else if ("com.elvano.upush.action.ACTION_OPEN_NOTIFY_RECEIVED".equals(str1))
      {
        LogUtils.print("OPEN_NOTIFY_RECEVICED");
        Bundle localBundle2 = paramIntent.getExtras();
        int i = localBundle2.getInt("key_appid");
        String str2 = localBundle2.getString("key_package_name");
        if( (i != Tools.getAppId(paramContext)) || (!str2.equals(paramContext.getPackageName()))){
        	return;
        }
        int messageId = localBundle2.getInt("key_message_id");
        PushInterface.pushC2S(paramContext, localBundle2.getString(KEY_USER_ID), messageId, 2);
        startIntent(paramContext, localBundle2);
      }
      else{
    	  LogUtils.print("unknown action：" + str1);
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public void resolveContent(Context paramContext, JSONObject paramJSONObject ,int messageId,String userId)
  {
    String str1 = paramJSONObject.optString("type", "");
    if (TextUtils.isEmpty(str1))
    {
      LogUtils.print("type is empty");
    }
    else if (str1.equals("1"))
    {
      JSONObject msg = paramJSONObject.optJSONObject("msg");
      if (msg == null)
      {
        LogUtils.print("json msg is null ");
        return;
      }
      JSONObject jsonObject = msg.optJSONObject("action");
      if (jsonObject == null) {
    	  jsonObject = new JSONObject();
		try {
			    jsonObject.put("type", ACTION_TYPE_OPEN_GAME);
			    msg.put("action", jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
      }

      int j= msg.optInt("id");
      String str5 = msg.optString("content");
      // notify-icon  
      String icon = msg.optString("icon");
      String sound = msg.optString("sound");
      PendingIntent localPendingIntent = getPendingIntent(paramContext, msg, jsonObject, messageId, userId);
      NotifyUtil.showNotify(paramContext, j, msg.optString("title"), str5, icon,sound, localPendingIntent);
    }
    else
    {
      LogUtils.print("unknow type, type = " + str1);
    }
  }

  // open_game || web || null
  public final static String ACTION_TYPE_OPEN_GAME = "open_game";
  public final static String ACTION_TYPE_OPEN_WEB = "web";
  public final static int INTENT_REQUEST_CODE = 0x3F1;
  private void startIntent(Context paramContext, String paramString1, String paramString2, String paramString3)
  {
	  LogUtils.print("actionType:" + paramString3 + "; webUrl:" + paramString2 + "; extra:" + paramString1);
	  if(ACTION_TYPE_OPEN_GAME.equals(paramString3) || ACTION_TYPE_OPEN_WEB.equals(paramString3))
	  {
		
	  }
	  else{
		  LogUtils.print("unknown actionType:" + paramString3);
	  }
  }
  
  private void startIntent(Context paramContext, Bundle paramBundle)
  {
    String webUrl = paramBundle.getString("key_web_url");
    String type = paramBundle.getString("key_action_type");
    String extra = paramBundle.getString("key_extra");
    LogUtils.print("actionType:" + type + "; webUrl:" + webUrl + "; extra:" + extra);
    if (ACTION_TYPE_OPEN_GAME.equals(type)) {
      openGameAction(paramContext);
    }
    else if (ACTION_TYPE_OPEN_WEB.equals(type)) {
    	openWebAction(paramContext, webUrl);
    }
    else
    {
    	LogUtils.print("unknown actionType:" + type);
    }
    if (extra != null)
      extraAction(paramContext, extra);
  }

  public void openGameAction(Context paramContext)
  {
    Class localClass = Tools.getLauncherActivityNameByPackageName(paramContext, paramContext.getPackageName());
    Intent intent = new Intent("android.intent.action.MAIN");
    intent.addCategory("android.intent.category.LAUNCHER");
    intent.setClass(paramContext, localClass);
    intent.setFlags(270532608);
    paramContext.startActivity(intent);
  }

  public void openWebAction(Context paramContext, String paramString)
  {
    if (TextUtils.isEmpty(paramString))
      return;
    if (!paramString.startsWith("http://") && !paramString.startsWith("https://"))
      paramString = "http://" + paramString;
    Intent localIntent = new Intent("android.intent.action.VIEW");
    localIntent.setData(Uri.parse(paramString));
    localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    paramContext.startActivity(localIntent);
  }

  public void extraAction(Context paramContext, String paramString)
  {
    Intent localIntent = new Intent();
    localIntent.setAction("com.elvano.upush.action.GAME_MESSAGE_RECEIVED");
    localIntent.putExtra("key_game_message", paramString);
    localIntent.putExtra("key_appid", Tools.getAppId(paramContext));
    localIntent.putExtra("key_package_name", paramContext.getPackageName());
    paramContext.sendBroadcast(localIntent);
  }

  private Intent getActivityIntent(Context paramContext, String paramString)
  {
    Intent localIntent = paramContext.getPackageManager().getLaunchIntentForPackage(paramContext.getPackageName());
    localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    localIntent.putExtra("key_extra", paramString);
    return localIntent;
  }
}
