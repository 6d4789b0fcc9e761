/*
 * Robolectric tests that drive the game activity's role calls against a local RolesServer, then
 * read the roles the server stored or the Unity messages the activity sent back. Each test starts
 * a fresh server with KEY and builds the activity. await polls a probe while idling the main
 * looper, because replies are handled there. unity takes the first matching ServerList message out
 * of the shared list, so later waits see only new messages. Stored roles are looked up by keys of
 * the form gameId/opId/userId/serverId/roleId.
 */
package com.elvano.gserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elvano.android.framework.http.RequestParams;
import com.elvano.gserver.utils.GSTools;
import com.elvano.sun1.MainActivity;
import com.unity3d.player.UnityPlayer;

import org.apache.http.NameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import standin.RolesServer;

@RunWith(RobolectricTestRunner.class)
public class GServerTest {

    /**
     * The server checks request signs against this key, and the sign test below appends the same
     * value to the sorted pairs before hashing.
     */
    private static final String KEY = "YOUR_GSERVER_APP_KEY";
    private MainActivity activity;
    private RolesServer server;

    @Before
    public void setUp() throws Exception {
        // UnityPlayer.messages outlives a single test, so messages left by an earlier test are
        // cleared before the activity can add new ones.
        UnityPlayer.messages.clear();
        server = RolesServer.start(RolesServer.PORT, KEY);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Polls (10 s at most) until probe gives non-null. */
    private static <T> T await(Callable<T> probe) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        // Sleeps 10 ms between probes. The loop ends only when the probe returns a value or the
        // timeout assertion fails.
        for (T value; ; Thread.sleep(10)) {
            // Robolectric runs work posted to the main looper only when it is idled, so each round
            // drains it before probing.
            shadowOf(Looper.getMainLooper()).idle();
            if ((value = probe.call()) != null) {
                return value;
            }
            // The deadline is checked after the probe, so a value that is already present is still
            // returned past the deadline.
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
    }

    /** Waits for, takes and returns the next ServerList.method message. */
    private static String unity(String method) throws Exception {
        return await(() -> {
            // Removing inside the for-each works only because the method returns right after the
            // remove. Going on with the loop after remove would throw
            // ConcurrentModificationException.
            synchronized (UnityPlayer.messages) {
                for (String[] m : UnityPlayer.messages) {
                    // Each entry is object name, method name, payload.
                    if (m[0].equals("ServerList") && m[1].equals(method)) {
                        UnityPlayer.messages.remove(m);
                        return m[2];
                    }
                }
                return null;
            }
        });
    }

    /**
     * Puts a role's fields in a fixed order so a whole role is compared in one assertEquals.
     * Numbers come back as Integer or Long, so expected lists use 3 and 1700000000000L, not
     * strings.
     */
    private static List<Object> fields(JSONObject role) {
        return Arrays.asList(role.get("userId"), role.get("serverId"), role.get("roleName"), role.get("roleLevel"),
                role.get("roleVip"), role.get("opId"), role.get("extend"), role.get("createTime"));
    }

    @Test
    public void enterCreateAndUpdateReachTheServer() throws Exception {
        // The trailing argument of enterGame and updateRole becomes roleVip with createTime 0.
        // createRole's last two give createTime 1700000000000 and roleVip 0, as the expected lists
        // below show.
        activity.enterGame("g1", "u-report", "s1", "r1", "Ann", "3", "op1", "Guild", "2");
        activity.createRole("g1", "u-report", "s1", "r2", "Bob", "1", "op1", "Guild", "1700000000000", "0");
        activity.updateRole("g1", "u-report", "s2", "r3", "Cid", "40", "op1", "Guild", "7");
        // The key g1/op1/u-report/s1/r1 is built from game g1, op op1, user u-report, server s1
        // and role r1.
        assertEquals(Arrays.asList("u-report", "s1", "Ann", 3, 2, "op1", "Guild", 0),
                fields(await(() -> server.roles.get("g1/op1/u-report/s1/r1"))));
        assertEquals(Arrays.asList("u-report", "s1", "Bob", 1, 0, "op1", "Guild", 1700000000000L),
                fields(await(() -> server.roles.get("g1/op1/u-report/s1/r2"))));
        assertEquals(Arrays.asList("u-report", "s2", "Cid", 40, 7, "op1", "Guild", 0),
                fields(await(() -> server.roles.get("g1/op1/u-report/s2/r3"))));
    }

    @Test
    public void getAllRolesSendsTheUsersRolesOrAnEmptyArray() throws Exception {
        activity.createRole("g1", "u-query", "s1", "r1", "Dee", "12", "op1", "Guild", "1700000000000", "3");
        await(() -> server.roles.get("g1/op1/u-query/s1/r1"));
        // Unity's names: (roleId, serverId, guildId) carry gameId, userId and opId.
        activity.getAllRoles("g1", "u-query", "op1");
        // The success message carries the user's roles as a JSON array.
        JSONArray roles = JSON.parseArray(unity("OnRemoteRolesSuccess"));
        assertEquals(1, roles.size());
        assertEquals(Arrays.asList("u-query", "s1", "Dee", 12, 3, "op1", "Guild", 1700000000000L),
                fields(roles.getJSONObject(0)));
        // A user with no roles gets the literal empty array, not a failure message.
        activity.getAllRoles("g1", "u-none", "op1");
        assertEquals("[]", unity("OnRemoteRolesSuccess"));
    }

    @Test
    public void wrongAppKeyOrServerDownSendsFailure() throws Exception {
        try {
            // Restarting on the same port with another key makes the server reject the client's
            // sign. The failure payload is the error code and the message joined by a comma.
            RolesServer.start(RolesServer.PORT, "other-key");
            activity.getAllRoles("g1", "u-query", "op1");
            assertEquals(RolesServer.SIGN_ERROR + ",sign error", unity("OnRemoteRolesFailure"));
            // With the server stopped, the request fails before any response, so code 0 and the
            // exception's text are sent.
            RolesServer.stop();
            activity.getAllRoles("g1", "u-query", "op1");
            assertTrue(unity("OnRemoteRolesFailure").startsWith("0,java.net.ConnectException"));
        } finally {
            // Puts the server back with KEY even when an assertion above failed.
            RolesServer.start(RolesServer.PORT, KEY);
        }
    }

    @Test
    public void enterGameWithNonNumericLevelThrowsBeforeSending() {
        // A level of "abc" is expected to throw in the calling thread. The check below then looks
        // for any stored key that holds this user.
        assertThrows(NumberFormatException.class,
                () -> activity.enterGame("g1", "u-nfe", "s1", "r1", "Eve", "abc", "op1", "Guild", "1"));
        assertFalse(server.roles.keySet().toString().contains("/u-nfe/"));
    }

    @Test
    public void signIsMd5OfSortedPairsAndAppKey() throws Exception {
        RequestParams req = new RequestParams();
        req.addBodyParameter("userId", "u1");
        // A pair with an empty name is expected to be left out of the sign.
        req.addBodyParameter("", "skipped");
        req.addBodyParameter("b", "2");
        // completeRequest is expected to append appId, ts and sign after the three given pairs, at
        // indexes 3 to 5.
        GSTools.completeRequest(req);
        List<NameValuePair> p = req.getBodyParams();
        assertEquals(Arrays.asList("appId", "ts", "sign"),
                Arrays.asList(p.get(3).getName(), p.get(4).getName(), p.get(5).getName()));
        String ts = p.get(4).getValue();
        // ts is in seconds and must be within 5 s of now.
        assertTrue(Math.abs(Long.parseLong(ts) - System.currentTimeMillis() / 1000) <= 5);
        // Pairs are sorted by name as appId, b, ts, userId and the empty-named pair is skipped.
        // KEY follows the last value with no separator, and MD5 is taken over the UTF-8 bytes.
        byte[] md5 = MessageDigest.getInstance("MD5").digest(("appId=YOUR_GSERVER_APP_ID&b=2&ts=" + ts + "&userId=u1" + KEY)
                .getBytes(StandardCharsets.UTF_8));
        // The format %032x keeps leading zeros, giving 32 lowercase hex digits.
        assertEquals(String.format("%032x", new BigInteger(1, md5)), p.get(5).getValue());
    }
}
