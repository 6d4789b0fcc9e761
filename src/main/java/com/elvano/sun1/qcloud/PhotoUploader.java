/*
 * Lets a user pick a gallery image, crop it to a square, save it as a JPEG and upload or delete
 * photos in COS storage, reporting each step as a JSON message to MainActivity.androidCallUnity.
 * init must be called first, because every other method uses the stored activity and the COS
 * client it creates. Picking a photo takes two activity round trips: choosePhoto starts the
 * gallery, onActivityResult hands the chosen URI to startPhotoZoom, and the crop result comes back
 * to onActivityResult, which saves the bitmap and sends "on_choose_photo". Uploads and deletes
 * each run on a new thread, and their SDK listeners send "on_upload_photo" or "on_delete_photo".
 */
package com.elvano.sun1.qcloud;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.cos.COSClient;
import com.tencent.cos.COSConfig;
import com.tencent.cos.model.COSRequest;
import com.tencent.cos.model.COSResult;
import com.tencent.cos.model.DeleteObjectRequest;
import com.tencent.cos.model.DeleteObjectResult;
import com.tencent.cos.model.PutObjectRequest;
import com.tencent.cos.model.PutObjectResult;
import com.tencent.cos.task.listener.ICmdTaskListener;
import com.tencent.cos.task.listener.IUploadTaskListener;
import com.elvano.sun1.MainActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoUploader {

    /**
     * Created on the first getInstance call and shared after that, so the activity and client set
     * by init are kept for every later caller.
     */
    private static PhotoUploader _instance;

	public static PhotoUploader getInstance() {
		if (_instance == null) {
            _instance = new PhotoUploader();
        }
		return _instance;
	}

	// 常量
	// 腾讯云相关
	public final String appid = "YOUR_COS_APP_ID";
	/**
	 * The bucket name and region are used both in request signing and as the client endpoint, so
	 * requests go to this bucket in this region.
	 */
	public final String bucket = "profilephoto";
	public final String region = "sh";
	public final String secretId = "YOUR_COS_SECRET_ID";
	public final String secretKey = "YOUR_COS_SECRET_KEY";

	// 照片获取相关
	public final static int PHOTORESOULT = 3;
	public final static String IMAGE_UNSPECIFIED = "image/*";

	/**
	 * Every saved crop gets this same name in the app's external files directory, so each new crop
	 * overwrites the last one.
	 */
	public final static String FILE_NAME = "image.jpg";
	/**
	 * This code and PHOTORESOULT let onActivityResult tell the gallery pick apart from the crop
	 * result.
	 */
	private final int REQUEST_LOAD_IMAGE = 1;

	private COSConfig config;
	private COSClient cosClient;

	public Activity mActivity;

	/**
	 * One of these values is put into the "status" field of each upload or delete message.
	 */
	private enum UploadStatus {
		Success,     //成功
		Failure,     //失败
		Progress,    //上传进度
	}

	// 初始化配置
	public void init(Activity activity) {
		// A later init call only replaces the activity. The client is built once and then reused.
		mActivity = activity;

		// 初始化上传相关配置
		if (cosClient == null) {
			config = new COSConfig();
			config.setEndPoint(region);
			cosClient = new COSClient(mActivity, appid, config, null);
		}
	}

	/**
	 * 点击选择图片
	 */
	public void choosePhoto() {

		// action为ACTION_PICK，即选取操作
		final Intent intent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// The result only arrives if the host activity forwards its onActivityResult to this
		// object.
		mActivity.startActivityForResult(intent, REQUEST_LOAD_IMAGE);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or empty results are ignored, so no message is sent to
		// MainActivity.androidCallUnity.
		if (resultCode == Activity.RESULT_OK && null != data) {
			if (requestCode == REQUEST_LOAD_IMAGE) {
				//如果是调用相册
				startPhotoZoom(data.getData(), REQUEST_LOAD_IMAGE);
			}
			if (requestCode == PHOTORESOULT) {
				Bundle extras = data.getExtras();
				// The crop intent asks for return-data, so the cropped image comes back as a
				// Bitmap in the "data" extra and not as a file.
				if (extras != null && extras.getParcelable("data") != null) {
					Bitmap src = extras.getParcelable("data");
					// retW和retH需要根据所选图片的大小改变，因为这个裁剪区域不能超过所选图片的大小
					int retW = 326;
					// The region is clamped to the bitmap, because createBitmap rejects a region
					// that goes past its edges. For example, a 200x300 result gives retW 200 and
					// retH 300, and a 400x400 result keeps 326x326 from the top-left corner.
					if (retW > src.getWidth()) {
						retW = src.getWidth();
						Log.d("tsjy", "retW > src.getWidth()");
					}
					int retH = 326;
					if (retH > src.getHeight()) {
						retH = src.getHeight();
						Log.d("tsjy", "retH > src.getHeight()");
					}
					Bitmap ret = Bitmap.createBitmap(src, 0, 0, retW, retH);
					String path = mActivity.getExternalFilesDir("/").getPath();
					try {
						// If the save fails, the method returns early and no on_choose_photo
						// message is sent.
						SaveBitmap(ret, path);
					} catch (IOException e) {
						e.printStackTrace();
						return;
					}

					JSONObject json = new JSONObject();
					// This must match the file that SaveBitmap writes: the same directory plus
					// FILE_NAME.
					String finalPath = path + "/" + FILE_NAME;
					try {
						json.put("function", "on_choose_photo");
						json.put("path", finalPath);
					} catch(JSONException e) {
						e.printStackTrace();
					}

					String message = json.toString();
					MainActivity.androidCallUnity(message);
				}

			}
		}
	}

	/**裁剪头像
	 *
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri, int type) {

		// Asks the system crop activity for a 1:1 crop scaled to 326x326, returned inline. Its
		// result comes back with request code PHOTORESOULT.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, IMAGE_UNSPECIFIED);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 326);
		intent.putExtra("outputY", 326);
		intent.putExtra("return-data", true);
		mActivity.startActivityForResult(intent, PHOTORESOULT);

	}

	//保存裁剪后的图片
	public void SaveBitmap(Bitmap bm, String path) throws IOException {
		FileOutputStream fos = null;
		File file = null;
		try {
			file = new File(path);
			if (!file.exists()) {
				file.mkdirs();
			}
			fos = new FileOutputStream(path + "/" + FILE_NAME);
		} catch (FileNotFoundException e) {

			e.printStackTrace();
			throw e;
		}
		bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);// 把位图输出到指定的文件中
		try {
			fos.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * An empty path returns without a message. Otherwise the blocking SDK call runs off the
	 * caller's thread, and every result reaches the caller only through the listener's JSON
	 * messages.
	 */
	public void upLoadPhoto(final String cosPath, final String localPath) {
		if (TextUtils.isEmpty(cosPath)) {
			Log.d("tsjy", "upLoadPhoto but cosPath is empty");
			return;
		}
		if (TextUtils.isEmpty(localPath)) {
			Log.d("tsjy", "upLoadPhoto but localPath is empty");
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				upLoadPhotoReal(cosPath, localPath);
			}
		}).start();

	}

	/**
	 * Checks paths and threads the same way as upLoadPhoto. localPath is never used to delete
	 * anything; it is only echoed back in the success message.
	 */
	public void deletePhoto(final String cosPath, final String localPath) {
		if (TextUtils.isEmpty(cosPath)) {
			Log.d("tsjy", "deletePhoto but cosPath is empty");
			return;
		}
		if (TextUtils.isEmpty(localPath)) {
			Log.d("tsjy", "upLoadPhoto but localPath is empty");
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				deletePhotoReal(cosPath, localPath);
			}
		}).start();

	}

	private void deletePhotoReal(final String cosPath, final String localPath) {
		DeleteObjectRequest request = new DeleteObjectRequest();
		request.setBucket(bucket);
		request.setCosPath(cosPath);
		// A fresh signature is computed for each request, so each one gets its own time window and
		// random value.
		request.setSign(PhotoUploaderUtil.getSign(appid, bucket, secretId, secretKey));
		request.setListener(new ICmdTaskListener() {
			@Override
			public void onSuccess(COSRequest cosRequest, COSResult cosResult) {
				DeleteObjectResult deleteResult = (DeleteObjectResult) cosResult;

				JSONObject json = new JSONObject();
				try {
					json.put("function", "on_delete_photo");
					json.put("status", UploadStatus.Success);
					json.put("err_code", deleteResult.code);
					json.put("err_msg", deleteResult.msg);
					// The "url" field carries the caller's localPath, so the receiver can match
					// the reply to the photo it asked to delete.
					json.put("url", localPath);
				} catch(JSONException e) {
					e.printStackTrace();
				}
				String message = json.toString();
				MainActivity.androidCallUnity(message);
			}

			@Override
			public void onFailed(COSRequest cosRequest, COSResult cosResult) {
				JSONObject json = new JSONObject();
				try {
					json.put("function", "on_delete_photo");
					json.put("status", UploadStatus.Failure);
					json.put("err_code", cosResult.code);
					json.put("err_msg", cosResult.msg);
				} catch(JSONException e) {
					e.printStackTrace();
				}

				String message = json.toString();
				MainActivity.androidCallUnity(message);
			}
		});
		// This submits the request. Success or failure comes back later through the listener
		// above.
		cosClient.deleteObject(request);
	}

	private void upLoadPhotoReal(final String cosPath, final String localPath) {

		PutObjectRequest request = new PutObjectRequest();
		request.setBucket(bucket);
		request.setCosPath(cosPath);
		request.setSrcPath(localPath);
		request.setInsertOnly("0");
		request.setSign(PhotoUploaderUtil.getSign(appid, bucket, secretId,secretKey));
		request.setListener(new IUploadTaskListener() {
			@Override
			public void onProgress(COSRequest cosRequest, long currentSize, long totalSize) {

				JSONObject json = new JSONObject();
				try {
					json.put("function", "on_upload_photo");
					// Progress messages carry byte counts, so the receiver can work out a
					// fraction, for example 512 of 2048 gives 25%.
					json.put("status", UploadStatus.Progress);
					json.put("total_size", totalSize);
					json.put("current_size", currentSize);
				} catch(JSONException e) {
					e.printStackTrace();
				}
				String message = json.toString();
				MainActivity.androidCallUnity(message);
			}

			@Override
			public void onCancel(COSRequest cosRequest, COSResult cosResult) {
				// A cancelled upload is reported as an ordinary Failure message with the result's
				// code and msg.
				this.onFailed(cosRequest, cosResult);
			}

			@Override
			public void onSuccess(COSRequest cosRequest, COSResult cosResult) {
				PutObjectResult putResult = (PutObjectResult)cosResult;

				JSONObject json = new JSONObject();
				try {
					json.put("function", "on_upload_photo");
					json.put("status", UploadStatus.Success);
					json.put("err_code", putResult.code);
					json.put("err_msg", putResult.msg);
					// The returned access URL has its ".file.myqcloud.com" host suffix replaced
					// with ".cos.ap-shanghai.myqcloud.com" before it is sent on.
					json.put("url", putResult.access_url.replace(".file.myqcloud.com",".cos.ap-shanghai.myqcloud.com"));
				} catch(JSONException e) {
					e.printStackTrace();
				}
				String message = json.toString();
				MainActivity.androidCallUnity(message);
			}

			@Override
			public void onFailed(COSRequest cosRequest, COSResult cosResult) {
				JSONObject json = new JSONObject();
				try {
					json.put("function", "on_upload_photo");
					json.put("status", UploadStatus.Failure);
					json.put("err_code", cosResult.code);
					json.put("err_msg", cosResult.msg);
				} catch(JSONException e) {
					e.printStackTrace();
				}
				String message = json.toString();
				MainActivity.androidCallUnity(message);
			}
		});
		cosClient.putObject(request);
	}

}
