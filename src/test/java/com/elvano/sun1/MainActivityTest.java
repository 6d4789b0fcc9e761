/*
 * Robolectric tests of MainActivity, each run on a fresh activity that setup() drives to the
 * resumed state. Whatever the activity sends to Unity is collected in the static
 * UnityPlayer.messages list, which sent() filters by game object and method. Work the activity
 * posts to the main looper is counted only after the looper is idled, so tests idle it before
 * reading messages. The unityCallAndroid tests pass JSON with a function name and check the
 * activities started for a result, then feed results back through the shadow.
 */
package com.elvano.sun1;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.elvano.gserver.GSConfig;
import com.elvano.sun1.qcloud.PhotoUploader;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        // The list is static and outlives each test, so it is cleared before the activity is
        // built; anything sent during startup stays in it, and the later isEmpty checks rely on
        // startup sending nothing.
        UnityPlayer.messages.clear();
        // setup() runs the create, start, post-create and resume steps, so every test begins on a
        // resumed activity.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /** What Unity got for gameObject.method, oldest first. */
    private static List<String> sent(String gameObject, String method) {
        List<String> found = new ArrayList<>();
        // The list's lock is held while iterating, because messages may be added from another
        // thread at the same time.
        synchronized (UnityPlayer.messages) {
            for (String[] m : UnityPlayer.messages) {
                // Each entry holds game object, method and message, in that order.
                if (m[0].equals(gameObject) && m[1].equals(method)) {
                    found.add(m[2]);
                }
            }
        }
        return found;
    }

    private byte[] asset(String name) throws Exception {
        try (InputStream in = activity.getAssets().open(name)) {
            return in.readAllBytes();
        }
    }

    @Test
    public void startReachesResumeWithTheSdksInitialised() {
        assertEquals(Stage.RESUMED, ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(activity));
        assertSame(activity, UnityPlayer.currentActivity);
        // Startup must have handed this activity to the PhotoUploader singleton and loaded the
        // configured GServer app id.
        assertSame(activity, PhotoUploader.getInstance().mActivity);
        assertEquals("YOUR_GSERVER_APP_ID", GSConfig.getInstance().getAppId());
        assertTrue(com.elvano.android.framework.util.LogUtils.allowE);
    }

    @Test
    public void checkPermissionsAsksOnlyWhileNotificationsAreOff() {
        NotificationManager manager = activity.getSystemService(NotificationManager.class);
        // With notifications enabled, checkPermissions must ask for nothing, so the last requested
        // permission stays null.
        shadowOf(manager).setNotificationsEnabled(true);
        activity.checkPermissions();
        assertNull(shadowOf(activity).getLastRequestedPermission());

        shadowOf(manager).setNotificationsEnabled(false);
        activity.checkPermissions();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Once notifications are off, all four permissions are requested together, in this exact
        // order.
        assertArrayEquals(new String[] { "android.permission.POST_NOTIFICATIONS",
                "android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_AUDIO",
                "android.permission.READ_MEDIA_VIDEO" }, request.requestedPermissions);
    }

    @Test
    public void storageSizesAreBlockSizeTimesBlocksPastTwoGigabytes() {
        // The arguments are the block count, the free blocks and the available blocks for each
        // path.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 3_000_000, 2_000_000, 1_000_000);
        ShadowStatFs.registerStats(Environment.getRootDirectory(), 900_000, 800_000, 700_000);
        // The block size is widened to long so the expected products don't overflow. With any
        // block size above 715, block times 3,000,000 passes Integer.MAX_VALUE (2,147,483,647), so
        // the activity must also multiply in long.
        long block = ShadowStatFs.BLOCK_SIZE;
        assertEquals(block * 3_000_000, activity.getSDTotalSize());
        // Available sizes use the third count (available blocks), not the second (free blocks);
        // the free counts 2,000,000 and 800,000 must not appear in any result.
        assertEquals(block * 1_000_000, activity.getSDAvailableSize());
        assertEquals(block * 900_000, activity.getSysTotalSize());
        assertEquals(block * 700_000, activity.getSysAvailableSize());
    }

    @Test
    public void assetsAreReadAndCopiedWhole() throws Exception {
        byte[] photo = asset("photo.png");
        assertArrayEquals(photo, activity.getFromAssets("photo.png"));
        // An asset that doesn't exist gives null rather than an exception.
        assertNull(activity.getFromAssets("missing.png"));

        File zero = new File(activity.getCacheDir(), "zero.png");
        File seven = new File(activity.getCacheDir(), "seven.png");
        // The count is passed as a string; both "0" and "7" must leave an exact copy of the asset.
        activity.CopyAssetsFile("photo.png", zero.getPath(), "0");
        activity.CopyAssetsFile("photo.png", seven.getPath(), "7");
        assertArrayEquals(photo, Files.readAllBytes(zero.toPath()));
        assertArrayEquals(photo, Files.readAllBytes(seven.toPath()));
        try {
            // A count that Integer parsing rejects must throw NumberFormatException to the caller
            // rather than being absorbed.
            activity.CopyAssetsFile("photo.png", seven.getPath(), "many");
            fail("a non-numeric count reaches the caller");
        } catch (NumberFormatException expected) {
        }
    }

    @Test
    public void brightnessAndVisibleFrame() throws Exception {
        // The brightness must be written into the window's layout attributes and read back from
        // there by GetBrightness.
        activity.SetBrightness(0.5f);
        assertEquals(0.5f, activity.getWindow().getAttributes().screenBrightness, 0f);
        assertEquals(0.5f, activity.GetBrightness(), 0f);

        Rect expected = new Rect();
        // The expected frame is taken from the decor view the same way; the JSON keys x and y
        // carry left and top.
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(expected);
        JSONObject frame = new JSONObject(activity.getWindowVisibleDisplayFrame());
        assertEquals(expected.left, frame.getInt("x"));
        assertEquals(expected.top, frame.getInt("y"));
        assertEquals(expected.width(), frame.getInt("width"));
        assertEquals(expected.height(), frame.getInt("height"));
    }

    @Test
    public void batteryEventsAndStickyState() {
        // The receiver must be registered before the broadcasts are sent, or no messages are
        // produced.
        activity.registerBatteryReceiver();
        activity.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        activity.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        // Idling the main looper delivers the two broadcasts.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> power = sent("UGameManager", "DevicePowerConnect");
        assertEquals(2, power.size());
        // Connect and disconnect map to these two strings, which are compared exactly as the
        // activity sends them.
        assertEquals("sucess", power.get(0));
        assertEquals("failure", power.get(1));

        // A sticky broadcast stays available after delivery, so the getters can read it
        // afterwards; status 2 is BatteryManager.BATTERY_STATUS_CHARGING.
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, 2)
                .putExtra(BatteryManager.EXTRA_LEVEL, 45)
                .putExtra(BatteryManager.EXTRA_SCALE, 100));
        assertEquals(2, activity.getBatteryState());
        assertEquals(45, activity.getBatteryLevel());
        assertEquals(100, activity.getBatteryTotalLevel());
    }

    @Test
    public void showImageInAlbumCopiesIntoSunFolder() throws Exception {
        File source = new File(activity.getCacheDir(), "shot.png");
        Files.write(source.toPath(), asset("photo.png"));
        activity.ShowImageInAlbum(source.getPath());
        // The copy and the Unity callback are posted work, so the looper is idled before checking.
        shadowOf(Looper.getMainLooper()).idle();
        File[] saved = new File(Environment.getExternalStorageDirectory(), "sun").listFiles();
        // Exactly one file in the sun folder, byte-identical to the source.
        assertEquals(1, saved.length);
        assertArrayEquals(asset("photo.png"), Files.readAllBytes(saved[0].toPath()));
        assertEquals(1, sent("PhotoProcess", "SaveImageToPhotosAlbumCallBackSucess").size());
        assertTrue(sent("PhotoProcess", "SaveImageToPhotosAlbumCallBackFailure").isEmpty());

        // Cleared so the failure case counts only its own messages.
        UnityPlayer.messages.clear();
        // A source file that doesn't exist must produce only the failure callback.
        activity.ShowImageInAlbum(new File(activity.getCacheDir(), "none.png").getPath());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, sent("PhotoProcess", "SaveImageToPhotosAlbumCallBackFailure").size());
        assertTrue(sent("PhotoProcess", "SaveImageToPhotosAlbumCallBackSucess").isEmpty());
    }

    @Test
    public void choosePhotoPicksCropsAndSavesTheImage() throws Exception {
        activity.unityCallAndroid("{\"function\":\"choose_photo\"}");
        // choose_photo starts an ACTION_PICK activity for a result.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

        Uri picked = Uri.parse("content://media/external/images/media/5");
        // A picked image must lead straight to a CROP activity for that same URI.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(picked, crop.intent.getData());

        // A crop with no inline bitmap, or one that can't be saved, tells Unity nothing.
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("other", 1));
        Bitmap cropped = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        // Creating a directory at the target path makes the save fail; the mkdirs check confirms
        // the path was not already taken.
        File image = new File(activity.getExternalFilesDir("/"), PhotoUploader.FILE_NAME);
        assertTrue(image.mkdirs());
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        // Neither the result without a data extra nor the failed save may send anything to Unity.
        assertTrue(UnityPlayer.messages.isEmpty());
        // Removing the empty directory lets the next save succeed with the same bitmap.
        assertTrue(image.delete());
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        assertTrue(image.length() > 0);
        JSONObject message = new JSONObject(sent("UGameManager", "DeviceCallUnity").get(0));
        assertEquals("on_choose_photo", message.getString("function"));
        // Canonical paths are compared, so differences in how the path is spelled, such as doubled
        // separators, don't matter.
        assertEquals(image.getCanonicalPath(), new File(message.getString("path")).getCanonicalPath());
    }

    @Test
    public void setPhotoSizeCropsALocalImageAndBadCallsDoNothing() throws Exception {
        // The media store names the file of a row it inserts; the call finds that row by its path.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "a.png");
        Uri row = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        String path;
        try (Cursor cursor = activity.getContentResolver().query(row, null, null, null, null)) {
            cursor.moveToFirst();
            // The DATA column holds the file path that the set_photo_size call is given as
            // local_path.
            path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
        }
        activity.unityCallAndroid(new JSONObject().put("function", "set_photo_size").put("local_path", path).toString());
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // Only the row id is compared, so the crop URI's base may differ from the insert URI.
        assertEquals(row.getLastPathSegment(), crop.intent.getData().getLastPathSegment());

        // An unknown function and malformed JSON must both be dropped quietly.
        activity.unityCallAndroid("{\"function\":\"fly\"}");
        activity.unityCallAndroid("{not json");
        // The crop intent was already taken at the earlier check, so null here means the two bad
        // calls started nothing.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertTrue(UnityPlayer.messages.isEmpty());
    }
}
