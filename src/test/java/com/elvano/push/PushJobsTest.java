/*
 * Robolectric tests of the push client end to end against a local PushGateway. They cover login
 * with a tag, acking and posting pushed messages, opening notifications, the ping alarm, turning
 * push off, refused logins, network changes and quiet hours. setUp resets the stored gate list and
 * the last gate-fetch time, so neither carries over from an earlier test. The gateway records
 * logins as "appId tag" and acks as "pushId tag state", and it counts pings and connections. Tests
 * note a list's size first and use since to look only at later entries.
 */
package com.elvano.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.net.Uri;

import com.elvano.push.common.utils.Constants;
import com.elvano.push.common.utils.Tools;
import com.elvano.push.util.ShareDBUtil;
import com.elvano.sun1.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import host.AndroidHost;
import standin.PushGateway;

@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {

    private PushGateway gateway;
    private Application app;

    @Before
    public void setUp() throws Exception {
        gateway = PushGateway.start();
        app = RuntimeEnvironment.getApplication();
        Tools.setLastHttpIPTime(app, 0);
        Tools.setConnectIPPort(new ArrayList<>());
    }

    /** InitUPush in the started app; returns once the gateway saw the login. */
    private void initPush() {
        // Logins already recorded are skipped, so a login from an earlier init in the same test
        // cannot satisfy the wait.
        int from = gateway.logins.size();
        Robolectric.buildActivity(MainActivity.class).setup().get().InitUPush("tagA");
        await(() -> since(gateway.logins, from).contains("10001 tagA"));
    }

    /**
     * Builds a type 1 message whose id becomes the notification id. The action argument is
     * inserted as raw JSON, not as a string.
     */
    private static String message(int id, String action) {
        return "{\"type\":\"1\",\"msg\":{\"id\":" + id + ",\"title\":\"T\",\"content\":\"C\",\"action\":" + action
                + ",\"extra\":\"e1\",\"sound\":\"ding.ogg\"}}";
    }

    private ShadowNotificationManager notifications() {
        return shadowOf(app.getSystemService(NotificationManager.class));
    }

    private static List<String> since(List<String> list, int from) {
        return list.subList(from, list.size());
    }

    /**
     * Between checks AndroidHost.settle(50) is called, so queued work can run. The test fails
     * after 20 s.
     */
    private static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            AndroidHost.settle(50);
        }
    }

    @Test
    public void initUPushLogsInWithTheTag() {
        initPush();
        assertTrue(Tools.getPushState(app));
        assertTrue(AndroidHost.pushService() != null);
        // After login exactly one alarm, the ping alarm, is expected to be scheduled.
        assertEquals(1, shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms().size());
    }

    @Test
    public void pushedMessageIsAckedAndNotified() throws Exception {
        initPush();
        // Deletes any copy of the sound left by an earlier test, so the checks below see it
        // written again.
        new File(Constants.CACHE_PATH + "/" + app.getPackageName() + "/sound/ding.ogg").delete();
        int from = gateway.acks.size();
        // 42 is the gateway's push id, which the client acks. 7, inside the message, is the
        // notification id.
        gateway.push(42, 10001, message(7, "{\"type\":\"open_game\"}"));
        await(() -> notifications().getNotification(7) != null);
        // State 1 means received, sent for push 42 with the user tag.
        assertTrue(since(gateway.acks, from).contains("42 tagA 1"));
        Notification notification = notifications().getNotification(7);
        assertEquals("T", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("C", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The small icon is expected to be the app's own icon.
        assertEquals(app.getApplicationInfo().icon, notification.getSmallIcon().getResId());
        File sound = new File(Constants.CACHE_PATH + "/" + app.getPackageName() + "/sound/ding.ogg");
        // The sound named in the message is expected to be copied under CACHE_PATH/package/sound
        // and used from that file.
        assertEquals(Uri.fromFile(sound).getPath(), notification.sound.getPath());
        assertEquals("OggS test sound", new String(Files.readAllBytes(sound.toPath())));
    }

    @Test
    public void repeatedMessageIdPostsNothing() {
        initPush();
        gateway.push(42, 10001, message(7, "{\"type\":\"open_game\"}"));
        await(() -> notifications().getNotification(7) != null);
        // Message 8 reuses push id 42, so it is dropped as already seen even though its message id
        // is new. Push 43 is new.
        gateway.push(42, 10001, message(8, "{\"type\":\"open_game\"}"));
        gateway.push(43, 10001, message(9, "{\"type\":\"open_game\"}"));
        await(() -> notifications().getNotification(9) != null); // handled after the repeat
        assertNull(notifications().getNotification(8));
    }

    @Test
    public void openingTheNotificationAcksAndOpensTheGame() throws Exception {
        initPush();
        gateway.push(42, 10001, message(7, "{\"type\":\"open_game\"}"));
        // With two notifications posted, opening notification 7 is expected to ack its own push id
        // 42 with state 2, not the later 43.
        gateway.push(43, 10001, message(8, "{\"type\":\"open_game\"}"));
        await(() -> notifications().getNotification(8) != null);
        // Acks are counted from here, so the earlier state 1 ack of 42 cannot match.
        int from = gateway.acks.size();
        // Sending the content PendingIntent stands for tapping the notification.
        notifications().getNotification(7).contentIntent.send();
        await(() -> since(gateway.acks, from).contains("42 tagA 2"));
        assertEquals(MainActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The message's extra "e1" is expected to go out in a GAME_MESSAGE_RECEIVED broadcast.
        Intent broadcast = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> UPushReceiver.GAME_MESSAGE_RECEIVED.equals(i.getAction())).findFirst().get();
        assertEquals("e1", broadcast.getStringExtra(UPushReceiver.KEY_GAME_MESSAGE));
    }

    @Test
    public void webActionOpensTheUrl() throws Exception {
        initPush();
        gateway.push(42, 10001, message(7, "{\"type\":\"web\",\"url\":\"localhost/News?Id=A\"}"));
        await(() -> notifications().getNotification(7) != null);
        notifications().getNotification(7).contentIntent.send();
        // There is no condition to wait on, so the host runs for a fixed second before the started
        // activity is checked.
        AndroidHost.settle(1000);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("http://localhost/News?Id=A", started.getDataString());
    }

    @Test
    public void pingAlarmKeepsTheConnectionAlive() {
        initPush();
        int pings = gateway.pings.get();
        int from = gateway.logins.size();
        // The connection is fresh, so the alarm is expected to send a ping rather than reconnect.
        AndroidHost.fireAlarms();
        await(() -> gateway.pings.get() > pings);
        // The 1005 ended the wait for it, so the next command goes out at once.
        PushInterface.setTag(app, "tagP");
        await(() -> since(gateway.logins, from).contains("10001 tagP"));
    }

    @Test
    public void pingAfterThreeSilentMinutesReconnects() {
        initPush();
        int from = gateway.logins.size();
        int pings = gateway.pings.get();
        // Four minutes without reads exceed the three-period limit that Ping checks. The alarm
        // therefore reconnects and logs in again, and the ping count below must stay the same.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(4));
        AndroidHost.fireAlarms();
        await(() -> since(gateway.logins, from).contains("10001 tagA"));
        assertEquals(pings, gateway.pings.get());
    }

    @Test
    public void pushOffStopsEverything() {
        initPush();
        int from = gateway.logins.size();
        // Turning push off is expected to stop the service and cancel every alarm.
        PushInterface.setPushState(app, false);
        AndroidHost.settle(2000);
        assertNull(AndroidHost.pushService());
        assertTrue(shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms().isEmpty());
        // While push is off, neither setTag nor init may start the service. The later push must
        // post nothing, and the login count must stay at from.
        PushInterface.setTag(app, "tagZ");
        PushInterface.init(app);
        assertNull(shadowOf(app).peekNextStartedService());
        gateway.push(46, 10001, message(7, "{\"type\":\"open_game\"}"));
        AndroidHost.settle(1000);
        assertEquals(0, notifications().size());
        assertEquals(from, gateway.logins.size());
    }

    @Test
    public void refusedLoginDisconnectsAndLogsInAgain() {
        initPush();
        int from = gateway.logins.size();
        int connections = gateway.connections.get();
        // An empty tag is expected to be refused. The client then reconnects and logs in again
        // with tagA.
        PushInterface.setTag(app, "");
        await(() -> since(gateway.logins, from).contains("10001 tagA"));
        // The first login after from is the refused one with an empty tag.
        assertEquals("10001 ", gateway.logins.get(from));
        assertTrue(gateway.connections.get() > connections);
    }

    @Test
    public void networkChangeConnects() {
        // There is no init here: push state and user are stored directly, so only the connectivity
        // broadcast can start the connection.
        Tools.setPushState(app, true);
        Tools.setUser(app, "10001", "tagN");
        int from = gateway.logins.size();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await(() -> since(gateway.logins, from).contains("10001 tagN"));
    }

    @Test
    public void switchToAnotherWifiConnects() {
        Tools.setPushState(app, true);
        // The active network is connected Wi-Fi, so the receiver compares the access point's
        // BSSID.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        List<Boolean> connected = new ArrayList<>();
        // The same access point comes twice, then a new one. The repeat is expected to start no
        // service, giving true, false, true.
        for (String accessPoint : new String[] {"02:00:00:00:00:01", "02:00:00:00:00:01", "02:00:00:00:00:02"}) {
            shadowOf(wifi).setBSSID(accessPoint);
            shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(wifi);
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            shadowOf(Looper.getMainLooper()).idle();
            // getNextStartedService takes the start it returns, so each round sees only its own.
            connected.add(shadowOf(app).getNextStartedService() != null);
        }
        assertEquals(List.of(true, false, true), connected);
    }

    @Test
    public void quietHoursPostNothing() {
        initPush();
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // The quiet window runs from the hour before now to 59 minutes past the next hour, wrapped
        // with % 24. At 23:xx it runs from 22 to 0:59. The push is still recorded as seen, which
        // ends the wait, but nothing is posted.
        ShareDBUtil.setNoPushTime(app, "{\"startHour\":" + (hour + 23) % 24 + ",\"endHour\":" + (hour + 1) % 24
                + ",\"endMinute\":59}");
        gateway.push(44, 10001, message(7, "{\"type\":\"open_game\"}"));
        await(() -> Tools.isMsgIdExist(app, 44));
        assertEquals(0, notifications().size());
    }
}
