/*
 * Tests photo upload and delete requests that reach PhotoUploader through
 * MainActivity.unityCallAndroid. Answers arrive asynchronously, so call() sends one JSON request
 * and polls UnityPlayer.messages until the last message carries a status other than Progress, or
 * five seconds pass. Upload is checked by its final progress and success URL, delete by a success
 * followed by a failure on repeat. Two further cases cover a missing local file and an empty
 * cos_path.
 */
package com.elvano.sun1.qcloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.elvano.sun1.MainActivity;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PhotoUploaderTest {

    private MainActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Unity's messages for one call, waiting (bounded) for the one that ends it. */
    private List<JSONObject> call(String function, String cosPath, String localPath) throws Exception {
        // Cleared so that only this call's messages are collected.
        UnityPlayer.messages.clear();
        activity.unityCallAndroid(new JSONObject().put("function", function).put("cos_path", cosPath)
                .put("local_path", localPath).toString());
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            List<JSONObject> got = new ArrayList<>();
            synchronized (UnityPlayer.messages) {
                for (String[] m : UnityPlayer.messages) {
                    // Every message must go to UGameManager.DeviceCallUnity; any other target
                    // fails the test at once.
                    assertEquals("UGameManager.DeviceCallUnity", m[0] + "." + m[1]);
                    got.add(new JSONObject(m[2]));
                }
            }
            // && binds tighter than ||, so this stops either when a final status has arrived or
            // when the deadline passes, returning whatever was collected, possibly nothing.
            if (!got.isEmpty() && !got.get(got.size() - 1).getString("status").equals("Progress")
                    || System.currentTimeMillis() > end) {
                return got;
            }
            Thread.sleep(5);
        }
    }

    @Test
    public void uploadThenDeletePhoto() throws Exception {
        File photo = new File(activity.getCacheDir(), "me.jpg");
        Files.write(photo.toPath(), new byte[20000]);
        List<JSONObject> got = call("upload_photo", "/avatar/7.jpg", photo.getPath());
        // Any number of progress messages may come first; only the last progress and the final
        // answer are checked.
        JSONObject progress = got.get(got.size() - 2), done = got.get(got.size() - 1);
        // The last progress must report the whole file: 20000 of 20000 bytes.
        assertEquals("on_upload_photo Progress 20000/20000", progress.getString("function") + " "
                + progress.getString("status") + " " + progress.get("current_size") + "/" + progress.get("total_size"));
        assertEquals("on_upload_photo Success 0", done.getString("function") + " " + done.getString("status")
                + " " + done.get("err_code"));
        // The URL joins the bucket's host with the cos path.
        assertEquals("http://profilephoto-YOUR_COS_APP_ID.cos.ap-shanghai.myqcloud.com/avatar/7.jpg",
                done.getString("url"));

        done = call("delete_photo", "/avatar/7.jpg", photo.getPath()).get(0);
        assertEquals("on_delete_photo Success " + photo.getPath(), done.getString("function") + " "
                + done.getString("status") + " " + done.getString("url"));
        // Deleting the same cos path a second time must fail with a nonzero err_code.
        done = call("delete_photo", "/avatar/7.jpg", photo.getPath()).get(0);
        assertEquals("on_delete_photo Failure", done.getString("function") + " " + done.getString("status"));
        assertNotEquals(0, done.getInt("err_code"));
    }

    @Test
    public void missingFileFailsAndEmptyCosPathSendsNothing() throws Exception {
        List<JSONObject> got = call("upload_photo", "/avatar/8.jpg", new File(activity.getCacheDir(), "none.jpg").getPath());
        // A missing local file gives one Failure message and no progress.
        assertEquals(1, got.size());
        assertEquals("on_upload_photo Failure", got.get(0).getString("function") + " " + got.get(0).getString("status"));
        assertNotEquals(0, got.get(0).getInt("err_code"));

        UnityPlayer.messages.clear();
        activity.unityCallAndroid("{\"function\":\"upload_photo\",\"cos_path\":\"\",\"local_path\":\"/x.jpg\"}");
        // An empty cos_path must send nothing; this is checked right after the call returns.
        assertTrue(UnityPlayer.messages.isEmpty());
    }
}
