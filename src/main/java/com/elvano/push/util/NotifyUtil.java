/*
 * Builds and posts status-bar notifications with an optional bundled sound and a downloaded large
 * icon, honouring the stored no-push and silence time windows. showNotify drops the notification
 * inside the no-push window. Otherwise it starts the sound copy on a worker thread and the icon
 * download in parallel. The icon callback waits on a latch for the sound step before it sets the
 * icons and posts. The time windows are stored as JSON with start and end hours and minutes, and a
 * window may wrap past midnight.
 */
package com.elvano.push.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.elvano.android.framework.HttpUtils;
import com.elvano.android.framework.exception.HttpException;
import com.elvano.android.framework.http.callback.RequestCallBack;
import com.elvano.push.common.utils.Constants;
import com.elvano.push.common.utils.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通知栏工具类
 * 
 */
public class NotifyUtil {
	private static final String TAG = "NotifyUtil";

	public static void showNotify(final Context context,final int notifyId,String title,String content,String iconUrl,String soundName,PendingIntent pendingIntent)
	{
		// isShowNotify returns false only while the current time is inside the stored no-push
		// window, so nothing is posted during that window.
		if (!isShowNotify(context)) {
            return;
        }
        // An empty title falls back to the app name from the manifest, which then also serves as
        // the ticker.
        if (TextUtils.isEmpty(title))
        {
        	title=ReadManifestData.getAppName(context);
        }
        final NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        final NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context);
        mBuilder.setContentTitle(title);
        mBuilder.setContentText(content);
        mBuilder.setContentIntent(pendingIntent);
        mBuilder.setTicker(title);
        mBuilder.setWhen(System.currentTimeMillis());
        mBuilder.setAutoCancel(true);
        mBuilder.setOngoing(false);
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP)
        {
        	mBuilder.setUsesChronometer(true);
        }
        //声音
        // The notification is posted only once the sound, loaded on a worker thread, is set.
        final CountDownLatch soundSet = new CountDownLatch(1);
        // isSilenceNotify is true outside the stored silence window, and only then is a sound
        // chosen. Inside the window neither a sound nor defaults are set, and the latch is
        // released at once.
        if (isSilenceNotify(context)) {
			//注意要判断是否在免打扰时间段
        	loadSound(context,soundName,new LoadFinishCallback<String>() {
				@Override
				public void LoadFinish(String loadData) {
					setDefaultSound(context, loadData, mBuilder);
					soundSet.countDown();
				}
			});
		} else {
			soundSet.countDown();
		}
        //小图标与大图标
        loadLargeIcon(context,iconUrl, new LoadFinishCallback<Bitmap>() {
			@Override
			public void LoadFinish(Bitmap loadData) {
				  try {
					  soundSet.await();
				  } catch (InterruptedException e) {
					  e.printStackTrace();
				  }
				  // The small icon is the manifest's app icon. setDefaultLargeIcon then builds and
				  // posts under notifyId, which replaces any earlier notification with the same
				  // id.
				  mBuilder.setSmallIcon(ReadManifestData.getAppIconId(context));
				  setDefaultLargeIcon(context,loadData,notifyId,mNotificationManager,mBuilder);
			}
		});
	}

    /**
     * 将assets目录下的声音文件拷贝到缓存目录，已存在则直接使用
     * @param sound 声音文件名称
     * @param context
     * @param loadFinishCallback
     */
	private static void loadSound(final Context context, final String sound,
			final LoadFinishCallback<String> loadFinishCallback) {
        // An empty name means no custom sound: the callback receives "" and setDefaultSound falls
        // back to DEFAULT_ALL.
        if(TextUtils.isEmpty(sound)) {
            loadFinishCallback.LoadFinish("");
             return ;
        }
        LogUtils.print("后端接收到的声音文件名称:"+sound);

		ThreadManager.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				InputStream in= null;
				OutputStream out=null;
				try {
					// Sounds are cached per package under Constants.CACHE_PATH/<package>/sound, so
					// a later call with the same name reuses the existing copy.
					File dirFile = new File(Constants.CACHE_PATH + File.separator + context.getPackageName()+ File.separator+"sound");
					if (!dirFile.exists()) {
						dirFile.mkdirs();
					}
					File pathFile = new File(dirFile,sound);
					// Names that resolve outside the sound directory, such as "../x.mp3", are
					// rejected and reported as "", so the default sound is used.
					if (!isInsideDir(dirFile, pathFile))
					{
						LogUtils.print(String.format("声音文件名称无效：%s", sound));
						loadFinishCallback.LoadFinish("");
						return;
					}
					if (pathFile.exists())
					{
                        LogUtils.print("资源存在");
                        loadFinishCallback.LoadFinish(pathFile.getAbsolutePath());
						return;
					}
					in = context.getAssets().open(sound);
                    out= new FileOutputStream(pathFile);
					// The asset is copied in 1 KB chunks; a missing asset throws IOException and
					// leads to the "" fallback.
					byte[] bytes = new byte[1024];
					int len;
					while((len = in.read(bytes))!=-1){
						out.write(bytes, 0, len);
					}
					loadFinishCallback.LoadFinish(pathFile.getAbsolutePath());
				} catch (IOException e) {
					LogUtils.print(String.format("拷贝失败，可能是没有权限，或者是assets下没有%s资源，具体原因：%s",sound, e.getMessage()));
					loadFinishCallback.LoadFinish("");
				} finally {
					try {
						if (in != null) {
							in.close();
						}
						if (out != null) {
							out.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		});

	}

	/**
	 * Compares canonical paths, so ".." segments and symlinks are resolved before the prefix
	 * check. The trailing separator stops a sibling such as "sound2" from matching "sound".
	 */
	private static boolean isInsideDir(File dir, File file) throws IOException {
		String dirPath = dir.getCanonicalPath() + File.separator;
		return file.getCanonicalPath().startsWith(dirPath);
	}

	/**
	 * An empty path selects DEFAULT_ALL, meaning the default sound, vibration and lights;
	 * otherwise the cached file path is used as the sound URI.
	 */
	private static void setDefaultSound(Context context, String sound,NotificationCompat.Builder mBuilder) {
		LogUtils.print("sound:" + sound);
		if (TextUtils.isEmpty(sound)) 
		{
			mBuilder.setDefaults(Notification.DEFAULT_ALL);
		}
		else
		{
			mBuilder.setSound(Uri.parse(sound));
		}
	}
	
	private static void loadLargeIcon(final Context context, String iconUrl,
			final LoadFinishCallback<Bitmap> loadFinishCallback) {

		if (TextUtils.isEmpty(iconUrl)) {
			loadFinishCallback.LoadFinish(null);
			return;
		} else {
			if (!iconUrl.startsWith("http://") && !iconUrl.startsWith("https://")) {
				iconUrl = "http://" + iconUrl;
			}
			String file = iconUrl.replace("/", "");
			String[] split = file.split("/");
			String fileName = split[split.length - 1];
			String dir = context.getFilesDir().getPath() + "/upush/icon/";
			final String filePath = dir + fileName;
			HttpUtils httpUtils = new HttpUtils();
			httpUtils.download(iconUrl, filePath, new RequestCallBack<File>() {
				@Override
				public void onSuccess(File file) {
					super.onSuccess(file);
					FileInputStream fis = null;
					try {
						fis = new FileInputStream(file);
					} catch (Exception e) {
					}
					if (fis != null) {
						Bitmap bitmap = BitmapFactory.decodeStream(fis);
						try {
							fis.close();
						} catch (IOException e) {
						}
						loadFinishCallback.LoadFinish(bitmap);
					} else {
						loadFinishCallback.LoadFinish(null);
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					super.onFailure(error, msg);
					loadFinishCallback.LoadFinish(null);
				}

				@Override
				public void onCancelled() {
					super.onCancelled();
					loadFinishCallback.LoadFinish(null);
				}
			});
		}
		LogUtils.print("no impl");
	}

	/**
	 * A null bitmap is replaced by the decoded app icon. If that also yields null, no large icon
	 * is set, and the notification is posted either way.
	 */
	private static void setDefaultLargeIcon(Context context, Bitmap bitmap,int id,NotificationManager manager,NotificationCompat.Builder mBuilder) {
		if (bitmap==null)
		{
			bitmap=BitmapFactory.decodeResource(context.getResources(), ReadManifestData.getAppIconId(context));
		}
		if (bitmap!=null)
		{
			 mBuilder.setLargeIcon(bitmap);
		}
		manager.notify(id, mBuilder.build());
		LogUtils.print("notifyId="+id);
	}
	
	/**
	 * 是否需要根据定制时间显示通知栏
	 * 
	 * @param context
	 * @return
	 */
	private static boolean isShowNotify(Context context) {
		String jsonStr = ShareDBUtil.getNoPushTime(context);
		LogUtils.print("jsonStr=" + jsonStr);
		return isCurrentTimeInPeriod(jsonStr);
	}

	/**
	 * 是否需要根据定制时间播放声音
	 * 
	 * @param context
	 * @return true 需要，false反之，默认true
	 */
	private static boolean isSilenceNotify(Context context) {
		String jsonStr = ShareDBUtil.getSilenceTime(context);
		LogUtils.print("jsonStr=" + jsonStr);
		return isCurrentTimeInPeriod(jsonStr);
	}

	/**
	 * 判断当前时间，在设置好的时间段内
	 * 
	 * @param jsonStr样例：{"endHour":14,"endMinute":24,"startHour":14,
	 *            "startMinute":24}
	 * @return false在时间段内 true不在时间段内
	 */
	private static boolean isCurrentTimeInPeriod(String jsonStr) {
		// No stored window means no restriction, so true lets the notification show or the sound
		// play. Keys missing from the JSON read as 0 through optInt.
		if (TextUtils.isEmpty(jsonStr)) {
			return true;
		}
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			int startHour = jsonObject.optInt("startHour");
			int startMinute = jsonObject.optInt("startMinute");
			int endHour = jsonObject.optInt("endHour");
			int endMinute = jsonObject.optInt("endMinute");

			Calendar instance = Calendar.getInstance();
			int currentHour = instance.get(Calendar.HOUR_OF_DAY);
			int currentMinute = instance.get(Calendar.MINUTE);

			// For a wrapping window such as 22:00–09:00, 23:30 and 22:15 return false (inside),
			// while 10:00 and 09:30 return true (outside).
			if (startHour > endHour || (startHour == endHour && startMinute > endMinute)) {
				// 免推送或静音时间段，时间格式与正常逻辑不一样，例如：此时startHour=22,
				// endHour=9 这种情况下为22:00-09:00，中间显示跨了一天。判断也需要特殊处理

				if (currentHour <= startHour && currentHour >= endHour) {
					if (currentHour == startHour && currentMinute >= startMinute) {
						return false;
					}
					if (currentHour != endHour || currentMinute >= endMinute) {
						return true;
					}
				}
				return false;
			}

			// For a same-hour window such as 14:10–14:40, only minutes 10 to 39 of hour 14 count
			// as inside. Equal start and end times give an empty window, so the result is always
			// true.
			if (startHour == endHour) {// 当设置时间段开始小时和结束小时相等时
				if (currentHour == startHour && currentMinute >= startMinute
						&& currentMinute < endMinute) {
					return false;
				} else if (currentHour == endHour && currentMinute >= startMinute
						&& currentMinute < endMinute) {
					return false;
				}
				return true;
			}

			// For an ordinary window such as 09:30–17:00, 12:00 and 09:30 return false (inside),
			// while 09:15 and 17:00 return true (outside).
			if (currentHour > startHour && currentHour < endHour) {// 当前的小时在开始小时和结束小时之间，不包含开始和结束小时
				return false;
			} else if (currentHour == startHour && currentMinute >= startMinute) { // 当前的小时=开始小时时，切当前的分钟大于等于开始的分钟
				return false;
			} else if (currentHour == endHour && currentMinute < endMinute) {// 当前的小时=结束小时时，切当前的分钟小于结束的分钟
				return false;
			}

		} catch (JSONException e) {
			// Unparseable JSON is treated like no window, so neither the notification nor the
			// sound is suppressed.
			e.printStackTrace();
			return true;
		}

		return true;
	}

	/**
	 * Looks up a resource id by name in this package's "id" type; getIdentifier returns 0 when no
	 * such resource exists.
	 */
	public static int getId(Context context, String idNameStr) {

		return context.getResources().getIdentifier(idNameStr, "id", context.getPackageName());
	}

	public static int getId(Context context, String idNameStr, String type) {

		return context.getResources().getIdentifier(idNameStr, type, context.getPackageName());
	}

	/**
	 * A BitmapDrawable returns its own bitmap. A NinePatchDrawable is drawn at its intrinsic size
	 * into a new bitmap. Any other drawable gives null.
	 */
	public static Bitmap drawable2Bitmap(Drawable drawable) {
		Bitmap bitmap;
		if (drawable instanceof BitmapDrawable) {
			bitmap = ((BitmapDrawable) drawable).getBitmap();
		} else if (drawable instanceof NinePatchDrawable) {
			// Only fully opaque drawables use RGB_565, which has no alpha channel.
			bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888: Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight());
			drawable.draw(canvas);
		} else {
			bitmap = null;
		}
		return bitmap;
	}

	/**
	 * loadSound and loadLargeIcon use this callback to hand back their results, possibly from
	 * another thread.
	 */
	public interface LoadFinishCallback<T> {
		public void LoadFinish(T loadData);
	}
}
