/*
 * Robolectric tests of Tools helpers and the upload signature: the store of seen message ids, the
 * stored gate list, launcher lookup for an absent package, and the HMAC-SHA1 sign from
 * PhotoUploaderUtil.
 */
package com.elvano.push.common.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Base64;

import com.elvano.sun1.qcloud.PhotoUploaderUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void receivedMessageIdsKeepTheLatestTen() {
        // Eleven ids go into a store that keeps ten: id 1 falls out, 2 to 11 stay, and 12 was
        // never set.
        for (int id = 1; id <= 11; id++) {
            Tools.setMsgId(context, id);
        }
        assertFalse(Tools.isMsgIdExist(context, 1));
        assertTrue(Tools.isMsgIdExist(context, 2));
        assertTrue(Tools.isMsgIdExist(context, 11));
        assertFalse(Tools.isMsgIdExist(context, 12));
    }

    @Test
    public void everyStoredGateIsReadBack() {
        // Gates are stored as host_port strings, and reading them back must split each one at the
        // underscore into host and int port.
        Tools.setIP2Pre(context, new ArrayList<>(Arrays.asList("hostA_80", "hostB_81")));
        Tools.setConnectIPPortFromPre(context);
        ArrayList<IpPort> gates = Tools.getConnectIPPort();
        assertEquals(2, gates.size());
        assertEquals("hostA", gates.get(0).getIp());
        assertEquals(80, gates.get(0).getPort());
        assertEquals("hostB", gates.get(1).getIp());
        assertEquals(81, gates.get(1).getPort());
    }

    @Test
    public void aPackageWithoutALauncherActivityHasNoLauncherClass() {
        assertNull(Tools.getLauncherActivityNameByPackageName(context, "com.example.none"));
    }

    @Test
    public void cosSignIsHmacSha1OfItsOwnPlainText() throws Exception {
        // The decoded sign is a 20-byte HMAC-SHA1 digest followed by the plain text it signs.
        byte[] sign = Base64.decode(PhotoUploaderUtil.getSign("1250000", "photos", "id", "key"), Base64.DEFAULT);
        byte[] plain = Arrays.copyOfRange(sign, 20, sign.length);
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec("key".getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        assertArrayEquals(mac.doFinal(plain), Arrays.copyOf(sign, 20));
        // The plain text carries the given app id, bucket and secret id as a, b and k, then expiry
        // e, time t, a random r and an empty f.
        Matcher m = Pattern.compile("a=1250000&b=photos&k=id&e=(\\d+)&t=(\\d+)&r=\\d+&f=")
                .matcher(new String(plain, StandardCharsets.UTF_8));
        assertTrue(m.matches());
        // Expiry is 7776000 s, 90 days, after t.
        assertEquals(7776000L, Long.parseLong(m.group(1)) - Long.parseLong(m.group(2)));
    }
}
