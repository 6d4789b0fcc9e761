/*
 * Tests of the Apollo socket client: a full exchange with a scripted gateway over local sockets,
 * gate switching in ConnectionManager, and the wire format with its framing. A frame is a 16-byte
 * header followed by a protobuf body. The header holds the int total size (header included), the
 * int protocol type and an 8-byte field written as 0 and ignored here. frame builds frames and
 * serve parses them. The types used here are 1000 login with its answer 1001, 1004 ping with its
 * answer 1005, and 1003 a push with its ack 1002.
 */
package com.elvano.push.apollo;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import android.content.Context;

import com.elvano.push.Cs;
import com.elvano.push.apollo.io.AbstractApolloIOPacket;
import com.elvano.push.apollo.io.AbstractIOPacketMetaData;
import com.elvano.push.apollo.io.FramedInputStream;
import com.elvano.push.apollo.io.IllegalPacketException;
import com.elvano.push.apollo.packages.ApolloPingC2S;
import com.elvano.push.apollo.packages.ApolloPushPacketC2S;
import com.elvano.push.apollo.packages.ApolloPushPacketS2C;
import com.elvano.push.apollo.packages.ApolloSetUserC2S;
import com.elvano.push.apollo.packages.ApolloSetUserS2C;
import com.elvano.push.common.utils.IpPort;
import com.elvano.push.common.utils.Tools;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

@RunWith(RobolectricTestRunner.class)
public class ApolloConnectionTest {

    private static final int APP = 10001;
    private static final String USER = "player-1";
    private static final String INFO = "Say \\\"hi\\\" in C:\\new to Zo\u00eb\n\u4f60\u597d \ud83d\ude00";

    @Test
    public void logsInPingsAndAcksAPushAfterFailingOver() throws Exception {
        InetAddress local = InetAddress.getByName("localhost");
        // Binds a socket and closes it, so its port refuses connections. Listed first, it makes
        // connect fail and move on to the live server.
        ServerSocket closed = new ServerSocket(0, 1, local);
        closed.close();
        ServerSocket server = new ServerSocket(0, 1, local);
        BlockingQueue<Map<Integer, Object>> acks = new LinkedBlockingQueue<>();
        Thread peer = new Thread(() -> serve(server, acks));
        // A daemon thread, so a serve blocked on a socket cannot keep the test JVM alive.
        peer.setDaemon(true);
        peer.start();
        Tools.setUser("" + APP, USER);
        ApolloConnection conn = new ApolloConnection(RuntimeEnvironment.getApplication(),
                new ArrayList<>(Arrays.asList(new ConnectionConfiguration("localhost", closed.getLocalPort(), ""),
                        new ConnectionConfiguration("localhost", server.getLocalPort(), ""))));
        BlockingQueue<AbstractApolloIOPacket> received = new LinkedBlockingQueue<>();
        conn.addPacketListener(received::add, null);
        try {
            conn.connect();
            conn.sendPacket(new ApolloSetUserC2S(Cs.C2S_Login.newBuild(APP, USER)));
            // poll waits up to 5 s and returns null on timeout. A null then fails with a
            // NullPointerException, not an assertion message.
            assertEquals(APP, ((ApolloSetUserS2C) received.poll(5, SECONDS)).getS2CLogin().getAppId());
            conn.sendPacket(new ApolloPingC2S());
            // The 1005 answer is not expected in the queue: the next packet there must be the 1003
            // push.
            ApolloPushPacketS2C push = (ApolloPushPacketS2C) received.poll(5, SECONDS);
            assertEquals(INFO, push.getS2CPushMessage().getInfo());
            // Serializing checks that the push packet and its message can be written with
            // ObjectOutputStream. If not, NotSerializableException fails the test.
            new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(push); // as in Intent extras
            // The client is expected to ack the push without being asked: field 1 is push 42, 2
            // the app, 3 the user and 4 state 1, received.
            assertEquals(Map.of(1, 42, 2, APP, 3, USER, 4, 1), acks.poll(5, SECONDS));
            // serve answers the 1001 with result 0 for any user but USER. Both forms of sendPacket
            // are expected to throw ApolloException for it.
            assertThrows(ApolloException.class,
                    () -> conn.sendPacket(new ApolloSetUserC2S(Cs.C2S_Login.newBuild(APP, "stranger"))));
            assertThrows(ApolloException.class,
                    () -> conn.sendPacket(new ApolloSetUserC2S(Cs.C2S_Login.newBuild(APP, "stranger")), true));
        } finally {
            // Closing the socket makes serve's blocking read fail, which ends its thread.
            conn.disconnectWithoutPresence();
            server.close();
        }
    }

    @Test
    public void managerClosesTheOldConnectionAndTakesOnlyTheNewGates() throws Exception {
        InetAddress local = InetAddress.getByName("localhost");
        Context app = RuntimeEnvironment.getApplication();
        // A fresh manager has no connection, so it reports not alive, and ping must still not
        // throw.
        ConnectionManager manager = new ConnectionManager();
        manager.init(app);
        assertFalse(manager.isConnectionAlived());
        manager.ping();
        // With the fetch time set to now, the test relies on startConnect using the gate list
        // given through setConnectIPPort.
        Tools.setLastHttpIPTime(app, System.currentTimeMillis());
        try (ServerSocket first = new ServerSocket(0, 5, local); ServerSocket second = new ServerSocket(0, 5, local)) {
            // Accept times out after 5 s, so a connect that never comes fails the test instead of
            // hanging it.
            first.setSoTimeout(5000);
            second.setSoTimeout(5000);
            Tools.setConnectIPPort(new ArrayList<>(List.of(new IpPort("localhost", first.getLocalPort()))));
            manager.startConnect();
            Socket old = first.accept();
            old.setSoTimeout(5000);
            Tools.setConnectIPPort(new ArrayList<>(List.of(new IpPort("localhost", second.getLocalPort()))));
            // A second startConnect with a new list must reach the second gate and close the first
            // socket, which the peer reads as end of stream, -1.
            manager.startConnect();
            second.accept().close();
            assertEquals(-1, old.getInputStream().read());
        } finally {
            manager.disconnect();
            // Resets the fetch time so later tests start without a recent fetch.
            Tools.setLastHttpIPTime(app, 0);
        }
    }

    @Test
    public void packetsRoundTripAndFramesComeOutWholeHoweverTheyArrive() throws Exception {
        // The 2000 extra characters make the string's length need a multi-byte varint and give a
        // large frame, which the 5-byte reads below split many times.
        String user = INFO + "x".repeat(2000);
        byte[] push = new ApolloPushPacketC2S(Cs.C2S_PushMessage.newBuild(7, APP, user, 2)).toByteBuffer().array();
        // A frame's first int is its total length, header included.
        assertEquals(push.length, ByteBuffer.wrap(push).getInt());
        // 1002's fields 1-3 line up with 1003's, so the 1003 decoder reads them back and skips state.
        ApolloPushPacketS2C back = new ApolloPushPacketS2C();
        back.init(push);
        // protocolType comes from the frame's header, so it stays 1002 although the 1003 class
        // decoded it.
        assertEquals(1002, back.protocolType);
        assertEquals(7, back.getS2CPushMessage().getMessageId());
        assertEquals(user, back.getS2CPushMessage().getInfo());

        byte[] ping = new ApolloPingC2S().toByteBuffer().array();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // The stream holds two pings, the push, and then a 16-byte header that claims size 15,
        // below the header size, which readPacket must reject.
        for (byte[] b : new byte[][] {ping, ping, push, ByteBuffer.allocate(16).putInt(15).array()}) {
            stream.write(b);
        }
        byte[] all = stream.toByteArray();
        // The header size matches the 16 bytes that frame and the packet classes write.
        AbstractIOPacketMetaData meta = new AbstractIOPacketMetaData() {
            @Override
            public int getHeaderSize() {
                return 16;
            }
        };
        // 5-byte reads split frames; one unlimited read brings both pings at once.
        for (int chunk : new int[] {5, all.length}) {
            InputStream in = new ByteArrayInputStream(all) {
                @Override
                public synchronized int read(byte[] b, int off, int len) {
                    // Returns at most chunk bytes per read, whatever the caller asks for.
                    return super.read(b, off, Math.min(len, chunk));
                }
            };
            FramedInputStream fin = new FramedInputStream(meta, true);
            for (byte[] want : new byte[][] {ping, ping, push}) {
                // Each readPacket must yield one whole frame, header included, however the bytes
                // arrive. available then gives that frame's length.
                fin.readPacket(in);
                byte[] got = new byte[fin.available()];
                fin.read(got);
                assertArrayEquals(want, got);
            }
            assertThrows(IllegalPacketException.class, () -> fin.readPacket(in));
        }
    }

    /** The gateway's side: answers 1000 and 1004, pushes a 1003 after the 1005, keeps the 1002s. */
    private static void serve(ServerSocket server, BlockingQueue<Map<Integer, Object>> acks) {
        // Accepts one client and loops until readInt reaches end of stream, which throws
        // EOFException, an IOException.
        try (Socket s = server.accept()) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            while (true) {
                int size = in.readInt();
                int type = in.readInt();
                in.readLong();
                // The body length is the frame size minus the 16-byte header.
                byte[] body = new byte[size - 16];
                in.readFully(body);
                Map<Integer, Object> f = new HashMap<>();
                CodedInputStream c = CodedInputStream.newInstance(body);
                // readTag returns 0 at the end of the body. tag >>> 3 is the field number, and
                // wire type 0 (varint) is read as int32. Anything else is read as a string, which
                // covers the fields in these messages.
                for (int tag; (tag = c.readTag()) != 0; ) {
                    f.put(tag >>> 3, (tag & 7) == 0 ? (Object) c.readInt32() : c.readString());
                }
                if (type == 1000) {
                    // The login answer has field 1 as the result, which is 1 only for USER, and
                    // field 2 as the app id echoed from field 1 of the request.
                    out.write(frame(1001, USER.equals(f.get(2)) ? 1 : 0, f.get(1)));
                } else if (type == 1004) {
                    out.write(frame(1005));
                    // After the ping answer comes a push with id 42, the app and INFO as fields 1
                    // to 3.
                    out.write(frame(1003, 42, APP, INFO));
                } else if (type == 1002) {
                    acks.add(f);
                }
            }
        } catch (IOException e) {
            // the client hung up
        }
    }

    /**
     * Numbers fields from 1 in argument order. An Integer is written as an int32 varint, and
     * anything else is cast to String.
     */
    private static byte[] frame(int type, Object... fields) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        CodedOutputStream out = CodedOutputStream.newInstance(body);
        for (int i = 0; i < fields.length; i++) {
            if (fields[i] instanceof Integer) {
                out.writeInt32(i + 1, (Integer) fields[i]);
            } else {
                out.writeString(i + 1, (String) fields[i]);
            }
        }
        // CodedOutputStream buffers, so it must be flushed before body.size() is read.
        out.flush();
        int size = 16 + body.size();
        return ByteBuffer.allocate(size).putInt(size).putInt(type).putLong(0).put(body.toByteArray()).array();
    }
}
