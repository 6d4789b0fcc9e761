/*
 * Tests H5SDKForUnity, which connects the H5SDK page singleton to Unity. init names the game
 * object and method that receive every page event as JSON with eventname and data fields.
 * openH5SDK, getOrderIdSuccess and commonProtocol pass Unity's calls on to the page. sent() idles
 * the main looper first, so events posted there are counted.
 */
package com.elvano.unity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.elvano.h5sdklib.WebActivity.H5SDK;
import com.elvano.sun1.MainActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class H5SDKForUnityTest {

    @Before
    public void setUp() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // Cleared after setup, so only messages from the test itself are counted.
        UnityPlayer.messages.clear();
    }

    private static List<String> sent() {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> got = new ArrayList<>();
        for (String[] m : UnityPlayer.messages) {
            got.add(m[0] + "." + m[1] + " " + m[2]);
        }
        return got;
    }

    @Test
    public void initThenPageEventsReachUnity() throws Exception {
        // init itself sends an init event before any page event.
        H5SDKForUnity.init("H5Obj", "OnH5");
        H5SDK page = H5SDK.getInstance();
        page.protocol("agree");
        page.close();
        // An event raised off the UI thread reaches Unity only from the UI thread.
        Thread payer = new Thread(() -> page.payment("gem_60"));
        payer.start();
        payer.join(5000);
        // Before the looper is idled, only the three events raised on the UI thread have arrived;
        // the payment is still waiting on the looper.
        assertEquals(3, UnityPlayer.messages.size());
        assertEquals(List.of("H5Obj.OnH5 {\"eventname\":\"init\",\"data\":\"init success\"}",
                "H5Obj.OnH5 {\"eventname\":\"commonprotocol\",\"data\":\"agree\"}",
                "H5Obj.OnH5 {\"eventname\":\"close\",\"data\":\"\"}",
                "H5Obj.OnH5 {\"eventname\":\"payh5sdk\",\"data\":\"gem_60\"}"), sent());
    }

    @Test
    public void openFlattensUserInfoAndAnswersReachThePage() {
        H5SDK page = H5SDK.getInstance();
        // Nested objects and the objects inside arrays are flattened into one map with string
        // values: lv 5 becomes "5", zone comes from the array, and the empty object adds nothing.
        H5SDKForUnity.openH5SDK("https://h5.example/pay",
                "{\"uid\":\"7\",\"role\":{\"name\":\"Ann\",\"lv\":5},\"list\":[{\"zone\":\"s1\"}],\"empty\":{}}");
        // The result is ignored; the call only runs the work posted to the looper.
        sent();
        assertEquals("https://h5.example/pay", page.openedUrl);
        assertEquals(Map.of("uid", "7", "name", "Ann", "lv", "5", "zone", "s1"), page.openedUserInfo);

        // Text that isn't JSON still opens the URL, with an empty user-info map.
        H5SDKForUnity.openH5SDK("https://h5.example/other", "not json");
        sent();
        assertEquals("https://h5.example/other", page.openedUrl);
        assertEquals(Map.of(), page.openedUserInfo);

        H5SDKForUnity.getOrderIdSuccess("order-9");
        H5SDKForUnity.commonProtocol("accepted");
        assertEquals("order-9", page.orderId);
        assertEquals("accepted", page.protocolAnswer);
    }
}
