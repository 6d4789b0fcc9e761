/*
 * Hosts a Unity player and passes Android lifecycle events and activity results on to YzForUnity,
 * H5SDK and PhotoUploader. Its public methods form a bridge for the game: they query or report
 * player roles through GServerSDK, set up push, read storage, brightness, window and battery
 * state, save screenshots to the gallery, copy asset files, and route photo commands. Results come
 * back either as return values or as UnityPlayer.UnitySendMessage calls to the ServerList,
 * UGameManager and PhotoProcess objects. Apart from what the SDKs keep, the only shared state is
 * the window's layout attributes and the registered broadcast receivers.
 */
package com.elvano.sun1;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.util.Log;
import android.view.WindowManager;

import com.supersdk.framework.SuperSdkPublicVariables;
import com.unity3d.player.UnityPlayer;
import com.elvano.android.framework.json.JSONException;
import com.elvano.android.framework.json.JSONObject;
import com.elvano.android.framework.util.LogUtils;
import com.elvano.gserver.GSRolesCallBack;
import com.elvano.gserver.GServerSDK;
import com.elvano.gserver.entity.GSGameRole;
import com.elvano.h5sdklib.WebActivity.H5SDK;
import com.elvano.push.PushInterface;
import com.elvano.sun1.qcloud.PhotoUploader;
import com.elvano.unity3d.YzForUnity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class MainActivity extends com.unity3d.player.UnityPlayerActivity {
    static Activity CurActivity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// super.onCreate runs before any SDK set-up, so the Unity player exists before anything
		// else starts. PhotoUploader receives this activity, which is the same instance whose
		// onActivityResult later forwards results to it.
		super.onCreate(savedInstanceState);

        Log.e("supersdk", "start to init");
        YzForUnity.init(this, SuperSdkPublicVariables.SP_URL_TYPE_CHINA);
        YzForUnity.initAd(this, SuperSdkPublicVariables.SP_URL_TYPE_CHINA);
        YzForUnity.isOpenLog(true);
        //g服
        GServerSDK.getInstance().init("YOUR_GSERVER_APP_ID", "YOUR_GSERVER_APP_KEY");
        LogUtils.allowE = true;
        PhotoUploader.getInstance().init(this);
	}

	/**
	 * Does nothing below API 33, and also does nothing when notifications are already enabled.
	 * Otherwise it asks for the notification permission and the three media-read permissions
	 * together in one request with request code 0.
	 */
	public void checkPermissions() {
        if(Build.VERSION.SDK_INT >= 33){
            if (!getSystemService(NotificationManager.class).areNotificationsEnabled()){
                requestPermissions(new String[] { "android.permission.POST_NOTIFICATIONS",
                        "android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_AUDIO",
                        "android.permission.READ_MEDIA_VIDEO" }, 0);
            }
        }
	}

	@Override
	protected void onStop() {
		// Each lifecycle override calls super first and only then forwards the event. The SDKs
		// therefore see an event after the Unity player has handled it.
		super.onStop();
		Log.e("supersdk", "unity onStop");
		YzForUnity.onStop();
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.e("supersdk", "unity onStart");
		YzForUnity.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		YzForUnity.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		YzForUnity.onResume();
		H5SDK.getInstance().onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		YzForUnity.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.e("supersdk", "unity onPause");
		YzForUnity.onPause();
		H5SDK.getInstance().onPause();

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		YzForUnity.onSaveInstanceState(outState);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		YzForUnity.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		YzForUnity.onNewIntent(intent);
	}

	//选择完相册，完成选择或者拍照
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Every result goes to all three handlers, whatever its requestCode or resultCode, because
		// nothing is filtered here.
		super.onActivityResult(requestCode, resultCode, intent);
		YzForUnity.onActivityResult(requestCode, resultCode, intent);
		PhotoUploader.getInstance().onActivityResult(requestCode, resultCode, intent);

		H5SDK.getInstance().onActivityResult(requestCode,resultCode,intent);
	}

	@Override
	public void onBackPressed() {
		Log.e("supersdk", "pressed exit");
		super.onBackPressed();
	}



	//G服---------------------------------------------------------------------------
	public void getAllRoles(String gameId,String userId,String opId){
		// The query answers asynchronously through the callback below. This method itself returns
		// nothing to the caller.
		Log.e("roleSDK", "getRemoteRoles begin gameId :"+gameId+"   userId: "+userId+"   opId: "+opId);
		// The SDK takes opId before userId, which is the reverse of this method's own parameter
		// order. Keep that order if the arguments are edited.
		GServerSDK.getInstance().queryGameRoles(this, gameId, opId, userId, true,new GSRolesCallBack() {

			@Override
			public void onSuccess(List<GSGameRole> list) {
				// A null list still triggers the success message, but with an empty string instead
				// of a JSON array.
				String callbackJby ="";
				if(list!=null){
					Log.e("roleSDK", "getRemoteRoles end"+list.size());
					callbackJby = JSONObject.toJSONString(list);
				}else{
					Log.e("roleSDK", "getRemoteRoles end"+"   list null ");
				}

				UnityPlayer.UnitySendMessage("ServerList", "OnRemoteRolesSuccess", callbackJby);
			}

			@Override
			public void onFailure(int code, String msg) {
				Log.e("roleSDK", "getRemoteRoles code:" + code +",msg:"+msg);
				// The failure payload is the code and the message joined by a comma. For example,
				// code 1001 with msg "timeout" is sent as "1001,timeout".
				UnityPlayer.UnitySendMessage("ServerList", "OnRemoteRolesFailure", code+","+msg);
			}
		});
	}

	/**
	 * Unity passes every value as a string. level and vip go through Integer.parseInt, so a
	 * non-numeric or empty value throws NumberFormatException back to the caller before GServerSDK
	 * is reached.
	 */
	public void enterGame(String gameId,String userId,String serverId,String roleId,String name,String level,String guildId,String guildName,String vip){
		Log.e("roleSDK", "enterGame begin");
		GSGameRole role = new GSGameRole();
		role.setGameId(gameId);
		// The guildId parameter fills the role's op id, and guildName is stored as the role's
		// extend field. createRole and updateRole map them the same way.
		role.setOpId(guildId);
		role.setUserId(userId);
		role.setServerId(serverId);
		role.setRoleId(roleId);
		role.setRoleName(name);
		role.setRoleLevel(Integer.parseInt(level));
		role.setRoleVip(Integer.parseInt(vip));
		role.setExtend(guildName);
		GServerSDK.getInstance().enterGame(this,role, true);
	}

	public void createRole(String gameId,String userId,String serverId,String roleId,String name,String level,String guildId,String guildName,String createTime,String vip){
		Log.e("roleSDK", "createRole begin");
		GSGameRole role = new GSGameRole();
		role.setGameId(gameId);
		role.setOpId(guildId);
		role.setUserId(userId);
		role.setServerId(serverId);
		role.setRoleId(roleId);
		role.setRoleName(name);
		role.setRoleLevel(Integer.parseInt(level));
		role.setRoleVip(Integer.parseInt(vip));
		role.setExtend(guildName);
		// createTime is parsed as a long and passed alongside the role. A value such as
		// "1700000000" parses, but a non-numeric one throws NumberFormatException.
		GServerSDK.getInstance().createRole(this,Long.parseLong(createTime), true, role);
	}

	public void updateRole(String gameId,String userId,String serverId,String roleId,String name,String level,String guildId,String guildName,String vip){
		Log.e("roleSDK", "updateRole begin");
		GSGameRole role = new GSGameRole();
		role.setGameId(gameId);
		role.setOpId(guildId);
		role.setUserId(userId);
		role.setServerId(serverId);
		role.setRoleId(roleId);
		role.setRoleName(name);
		role.setRoleLevel(Integer.parseInt(level));
		role.setRoleVip(Integer.parseInt(vip));
		role.setExtend(guildName);
		GServerSDK.getInstance().updateRole(this,role, true);
	}


	public boolean checkLocal(String userId){
		return true;
	}


	public void deleteRole(String gameId,String userId,String opId,String serverId) {
		Log.e("roleSDK", "deleteRole begin");
	}


	public String getLocalRoles(String userId) {
		return "";
	}


	public void getRemoteRoles(String userId,String addr){

	}

	//强制退出
    public void QuitGame()
    {
        Log.i("Unity", "QuitGame");

        // finish is requested first, then System.exit(0) ends the whole process at once, so later
        // lifecycle callbacks may never arrive.
        finish();
        System.exit(0);
    }

    //友盟UPush----------------------------------------------------------------------

    public	void InitUPush(String inTag){

        Log.v("sun_upush","MainActivity onCreate  " + inTag);

        // Push state is switched on before init, and the tag is set only after init.
        PushInterface.setPushState(getApplicationContext(),true);
        PushInterface.init(getApplicationContext());
        PushInterface.setTag(getApplicationContext(), inTag);
    }


    	/**
    	 * Both StatFs values are widened to long before multiplying, so the product cannot
    	 * overflow int. For example, 4096-byte blocks times 1,000,000 blocks gives 4,096,000,000
    	 * bytes.
    	 */
    	public long getSDTotalSize() {
    		File path = Environment.getExternalStorageDirectory();
    		StatFs stat = new StatFs(path.getPath());
    		long blockSize = stat.getBlockSize();
    		long totalBlocks = stat.getBlockCount();
    		return blockSize * totalBlocks;
    	}

    	public long getSDAvailableSize() {
    		File path = Environment.getExternalStorageDirectory();
    		StatFs stat = new StatFs(path.getPath());
    		long blockSize = stat.getBlockSize();
    		long availableBlocks = stat.getAvailableBlocks();
    		return blockSize * availableBlocks;
    	}

    	public long getSysTotalSize()
    	{
    		// The same block arithmetic as the external-storage methods, applied to the system
    		// partition returned by Environment.getRootDirectory.
    		File path = Environment.getRootDirectory();
    		StatFs stat = new StatFs(path.getPath());
    		long blockSize = stat.getBlockSize();
    		long totalBlocks = stat.getBlockCount();
    		return blockSize * totalBlocks;
    	}

    	public long getSysAvailableSize()
    	{
    		File path = Environment.getRootDirectory();
    		StatFs stat = new StatFs(path.getPath());
    		long blockSize = stat.getBlockSize();
    		long availableBlocks = stat.getAvailableBlocks();
    		return blockSize * availableBlocks;
    	}

		/**
		 * The buffer is sized from available() and filled with a single read call. Any exception
		 * while opening or reading, such as a missing asset name, makes the method return null.
		 */
		public byte[] getFromAssets(String fileName) {
			byte[] result = null;
			try {
				InputStream in = getAssets().open(fileName);
				// 获取文件的字节数
				int lenght = in.available();
				// 创建byte数组
				result = new byte[lenght];
				// 将文件中的数据读到byte数组中
				in.read(result);
				in.close();   
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			return result;
		}


	//设置亮度
	public void SetBrightness(float brightness)
	{
		// The attributes are read, changed and written back, because a change to the LayoutParams
		// takes effect only through setAttributes. Android uses values from 0 to 1, and a negative
		// value such as -1 drops the override and follows the system setting.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.screenBrightness = brightness;
		getWindow().setAttributes(lp);
	}

	public  float GetBrightness()
	{
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Returns -1, the platform's "no override" value, until SetBrightness stores a level.
		return lp.screenBrightness;
	}

	/**
	 * The visible frame excludes areas such as the status bar or an open keyboard. For example, a
	 * 1080x2400 screen with a 63-pixel status bar could return
	 * {"x":0,"y":63,"width":1080,"height":2337}.
	 */
	public String getWindowVisibleDisplayFrame()
	{
		Rect rc = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(rc);

		JSONObject rcJson = new JSONObject();
		try {
			rcJson.put("x", rc.left);
			rcJson.put("y", rc.top);
			rcJson.put("width", rc.width());
			rcJson.put("height", rc.height());
		} catch (JSONException e) {
			e.printStackTrace();
		}
        return rcJson.toString();
	}

	public void registerBatteryReceiver(){
		// One receiver serves both filters and tells them apart by the intent action. Connect
		// sends "sucess" and disconnect sends "failure" to the same Unity method.
		BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (Intent.ACTION_POWER_CONNECTED.equals(intent.getAction())) {
					UnityPlayer.UnitySendMessage("UGameManager", "DevicePowerConnect", "sucess" );
				} else if(Intent.ACTION_POWER_DISCONNECTED.equals(intent.getAction())) {
					UnityPlayer.UnitySendMessage("UGameManager", "DevicePowerConnect", "failure" );
				}
			}
		};
		// Registration is on the application context, so it is not tied to this activity's
		// lifecycle. Each call to this method adds another pair of registrations.
		getApplicationContext().registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_POWER_CONNECTED));
		getApplicationContext().registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_POWER_DISCONNECTED));
	}

	//获取电池充电情况
	public int getBatteryState()
	{
		IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		// Passing a null receiver registers nothing and only returns the sticky
		// ACTION_BATTERY_CHANGED intent. The two battery methods below use the same pattern.
		Intent batteryStatus = getApplicationContext().registerReceiver(null, ifilter);
		// The result is one of the BatteryManager.BATTERY_STATUS_* constants, or 0 if the extra is
		// absent.
		return batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
	}

	//返回当前电池电量
	public int getBatteryLevel()
	{
		IntentFilter intentfilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		Intent batteryDMIntent = getApplicationContext().registerReceiver(null, intentfilter);
		//获取当前电量
		// The level is relative to getBatteryTotalLevel: 45 with a scale of 100 is 45 percent.
		return batteryDMIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
	}

	//获取电池电量的总格数
	public int getBatteryTotalLevel()
	{
		IntentFilter intentfilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		Intent batteryDMIntent = getApplicationContext().registerReceiver(null, intentfilter);
		// The scale falls back to 100 when the extra is missing, so the level from getBatteryLevel
		// can still be read as a percentage.
		return batteryDMIntent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
	}

	//添加截图到相册
	public void ShowImageInAlbum(final String photoPath)
	{
        Log.i("ShowImageInAlbum  111 ","ShowImageInAlbum" );

        Log.i("ShowImageInAlbum  222",photoPath);
        // Millisecond timestamps keep file names unique between saves made at different moments.
        // An example name is 1700000000000.png.
        final String photoName = ""+System.currentTimeMillis()+".png";

        // The folder is named sun and sits directly under external storage. mkdir creates only
        // this one level of directories.
        final File saveDir = new File(Environment.getExternalStorageDirectory(),"sun");
        if(saveDir.exists()==false){
            saveDir.mkdir();
        }

        File dstMediaFile = new File(saveDir, photoName);
        File srcFilePath = new File(photoPath) ;
        // copyFile reports nothing back and simply returns when the source is missing, not a file,
        // or unreadable. Only the later existence check shows whether the copy happened.
        copyFile(srcFilePath,dstMediaFile);

        try {
            // insertImage puts its own copy of the image into MediaStore under the title
            // photoName. If it throws, Unity is told about the failure and the scan below is
            // skipped.
            MediaStore.Images.Media.insertImage(this.getApplicationContext().getContentResolver(), dstMediaFile.getAbsolutePath(), photoName, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            UnityPlayer.UnitySendMessage("PhotoProcess", "SaveImageToPhotosAlbumCallBackFailure", "failure" );
            return;
        }


        // Only a saved copy gets here: the gallery scans it, and PhotoProcess hears once.
        if(!dstMediaFile.exists()){
            UnityPlayer.UnitySendMessage("PhotoProcess", "SaveImageToPhotosAlbumCallBackFailure", "failure" );
            Log.w("MainActivity", "SaveImageToPhotosAlbumCallBackFailure");
        } else {
            // The scan broadcast and the success message are posted to the UI thread. The success
            // message is therefore sent after this method has already returned.
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

                @Override
                public void run () {
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    //更新图库
                    intent.setData(Uri.fromFile(dstMediaFile));
                    //发送广播
                    UnityPlayer.currentActivity.sendBroadcast(intent);

                    UnityPlayer.UnitySendMessage("PhotoProcess", "SaveImageToPhotosAlbumCallBackSucess", "sucess");
                    Log.w("MainActivity", "SaveImageToPhotosAlbumCallBackSucess");
                }
            });
        }
    }

	/**
	 * All three checks return silently, so callers cannot tell a skipped copy from a successful
	 * one.
	 */
	public static void copyFile(File srcFile, File dstFile) {
		if (!srcFile.exists())
			return;
		if (!srcFile.isFile())
			return;
		if (!srcFile.canRead())
			return;

		if (!dstFile.exists()) {
			dstFile.delete();
		}

		try (FileInputStream fis = new FileInputStream(srcFile);
			FileOutputStream fos = new FileOutputStream(dstFile)) {
            Log.i("ShowImageInAlbum  333 ","copyFile" );

			// 16<<2 is 64, and subtracting 1 gives a 63-byte buffer. The loop writes only the ins
			// bytes each read actually returned.
			int bufferSize = (16 << 2) - 1;
			byte[] buffer = new byte[bufferSize];
			int ins = 0;
			// The loop stops on -1 at end of file. Both streams are closed by try-with-resources,
			// even when an exception is caught.
			while ((ins = fis.read(buffer)) > 0) {
				fos.write(buffer, 0, ins);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	//android call unity
	public static void androidCallUnity(String json){
		Log.d("tsjy","java androidCallUnity msg = "+json);
		// This method is static, so it can post to UGameManager.DeviceCallUnity without holding an
		// activity instance.
		UnityPlayer.UnitySendMessage("UGameManager", "DeviceCallUnity", json );
	}

	/**
	 * Commands arrive as JSON with a "function" key. An example is
	 * {"function":"upload_photo","cos_path":"a/b.png","local_path":"/sdcard/b.png"}. Function
	 * names that match none of the branches are ignored.
	 */
	public String unityCallAndroid(String json) {
		Log.d("tsjy","java unityCallAndroid msg = "+json);

		try {
			org.json.JSONObject jsonObject = new org.json.JSONObject(json);
			// A missing "function" key, missing path keys, or malformed JSON throw
			// org.json.JSONException. That exception is caught below and only printed.
			String function = jsonObject.getString("function");

			if (function.equals("choose_photo")) {
				PhotoUploader.getInstance().choosePhoto();
			} else if (function.equals("upload_photo")) {
				PhotoUploader.getInstance().upLoadPhoto(jsonObject.getString("cos_path"), jsonObject.getString("local_path"));
			}
			else if (function.equals("delete_photo")) {
				PhotoUploader.getInstance().deletePhoto(jsonObject.getString("cos_path"), jsonObject.getString("local_path"));
			}
			else if (function.equals("set_photo_size")) {
				Log.d("tsjy","set_photo_size  local_path msg = "+jsonObject.getString("local_path"));
				// The local path is first turned into a MediaStore content Uri, creating a row if
				// none exists, before it is handed to startPhotoZoom.
				PhotoUploader.getInstance().startPhotoZoom(getImageContentUri(getApplicationContext(),jsonObject.getString("local_path")),2);
			}

		} catch (org.json.JSONException e) {
			e.printStackTrace();
		}

		// Returns null on every path that reaches the end, so any replies must come from the photo
		// code through other channels.
		return null;
	}

	public static Uri getImageContentUri(Context context, String filePath) {
		// Looks up the image row whose DATA column matches the file path exactly.
		Cursor cursor = context.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID },
				MediaStore.Images.Media.DATA + "=? ",
				new String[] { filePath }, null);
		if (cursor != null && cursor.moveToFirst()) {
			String id = cursor.getString(cursor
					.getColumnIndex(MediaStore.MediaColumns._ID));
			cursor.close();
			Uri baseUri = Uri.parse("content://media/external/images/media");
			return Uri.withAppendedPath(baseUri, id);
		} else {
			if (cursor != null) {
				cursor.close();
			}
			// When no row matches, a new row is inserted with only DATA set, and the Uri that
			// insert returns is passed back.
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.DATA, filePath);
			return context.getContentResolver().insert(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		}
	}


	//复制assets路径下的文件并存到某个路径下
	public void CopyAssetsFile(String fromFile, String toFile, String lengthEachTime) {
		try {
			// A non-numeric value throws NumberFormatException, which neither catch block handles,
			// so it reaches the caller before any stream is opened.
			int byteTemp = Integer.valueOf(lengthEachTime); //设置每次读取的字节数
			Log.e("tsjy","java CopyFile fromFile = "+fromFile);
			Log.e("tsjy","java CopyFile toFile = "+toFile);
			Log.e("tsjy","java CopyFile lengthEachTime = "+lengthEachTime);

			InputStream fis = this.getResources().getAssets().open(fromFile);
			// 创建一个输入字节流
			BufferedInputStream bin = new BufferedInputStream(fis);
			// 创建一个输出字节流
			BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(
					new File(toFile) ));
			// 写数据
			Log.e("tsjy","java CopyFile init stream ");

			byte[] array = null;
			// A value of 0 falls back to a 63-byte buffer, the same size copyFile uses. Any
			// positive value is used as the read size, so "4096" copies 4096 bytes per read.
			if(byteTemp == 0)
			{
				array = new byte[63];
			}else {
				//利用设置的字节进行读取
				array = new byte[byteTemp];
			}
			int len;
			// read returns -1 at end of stream, and each write uses only the len bytes that the
			// matching read filled.
			while ((len = bin.read(array)) != -1) {
				bos.write(array, 0, len);
			}
			Log.e("tsjy","java CopyFile copy stream ");
			// 关流释放
			bos.close();
			bin.close();
			Log.e("tsjy","java CopyFile end ");
		} catch (FileNotFoundException ee) {
			Log.e("tsjy","java CopyFile FileNotFoundException "+ee.getMessage());
			ee.printStackTrace();
		} catch (IOException oo) {
			Log.e("tsjy","java CopyFile IOException "+oo.getMessage());
			oo.printStackTrace();
		}
	}


}
