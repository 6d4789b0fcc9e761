// Stand-in for the push gateway, the server that commands devices: a plain server on this machine.
// GET /gates on HTTP_PORT answers with "<host>:<TCP_PORT>" of its own TCP side. The TCP side speaks
// the 16-byte framing (big-endian total size including the header, type, 8 zero bytes) with
// protobuf bodies, encoded and decoded here: 1000 login -> 1001 (ret 1 and the app id; ret 0 for
// an empty user), 1004 keep-alive -> 1005, 1002 message state (printed and kept), and a 1003 for
// each message given to push().
package standin;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public final class PushGateway {

    public static final int HTTP_PORT = 38422;
    public static final int TCP_PORT = 38423;

    /** "appId user" of every login, refused ones included. */
    public final List<String> logins = new CopyOnWriteArrayList<>();
    /** "messageId user state" of every 1002. */
    public final List<String> acks = new CopyOnWriteArrayList<>();
    public final AtomicInteger pings = new AtomicInteger();
    /** TCP connections accepted. */
    public final AtomicInteger connections = new AtomicInteger();

    /** Open connections that logged in, with their app id. */
    private final Map<Socket, Integer> devices = new ConcurrentHashMap<>();

    private static PushGateway running;

    /** Starts the gateway, or returns the one already running in this JVM. */
    public static synchronized PushGateway start() throws IOException {
        if (running == null) {
            PushGateway gateway = new PushGateway();
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), HTTP_PORT), 0);
            http.createContext("/gates", exchange -> {
                String host = exchange.getRequestHeaders().getFirst("Host");
                // Any port is stripped from the Host header, so the reply sends the device back to
                // the same host name on TCP_PORT. Without a Host header, a fixed name is used.
                host = host == null ? "g1.push.example" : host.replaceFirst(":\\d+$", "");
                byte[] body = (host + ":" + TCP_PORT).getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            });
            http.start();
            ServerSocket server = new ServerSocket(TCP_PORT, 50, InetAddress.getLoopbackAddress());
            daemon(() -> {
                while (true) {
                    Socket socket = server.accept();
                    gateway.connections.incrementAndGet();
                    daemon(() -> gateway.serve(socket));
                }
            });
            running = gateway;
        }
        return running;
    }

    /** Sends message {@code messageId} to every device logged in with {@code appId}. */
    public void push(int messageId, int appId, String info) {
        int sent = 0;
        for (Map.Entry<Socket, Integer> device : devices.entrySet()) {
            if (device.getValue() == appId) {
                try {
                    send(device.getKey(), 1003, body(messageId, appId, info));
                    sent++;
                } catch (IOException e) {
                    devices.remove(device.getKey());
                }
            }
        }
        System.out.println("gateway: message " + messageId + " sent to " + sent + " device(s)");
    }

    private void serve(Socket socket) throws IOException {
        try (DataInputStream in = new DataInputStream(socket.getInputStream())) {
            while (true) {
                // The size read counts its own 4 bytes, so size - 4 bytes remain. For example, a
                // 16-byte keep-alive leaves 12 header bytes and an empty body.
                byte[] packet = new byte[in.readInt() - 4];
                in.readFully(packet);
                ByteBuffer header = ByteBuffer.wrap(packet, 0, 12);
                int type = header.getInt();
                Map<Integer, Object> fields = fields(packet, 12);
                if (type == 1000) {
                    int appId = (Integer) fields.getOrDefault(1, 0);
                    String user = (String) fields.getOrDefault(2, "");
                    // Any non-empty user is accepted, and no password or token is checked.
                    int ret = user.isEmpty() ? 0 : 1;
                    if (ret == 1) {
                        devices.put(socket, appId);
                    } else {
                        devices.remove(socket);
                    }
                    logins.add(appId + " " + user);
                    System.out.println("gateway: login app " + appId + " user " + user + " ret " + ret);
                    send(socket, 1001, body(ret, appId));
                } else if (type == 1002) {
                    String ack = fields.getOrDefault(1, 0) + " " + fields.getOrDefault(3, "") + " " + fields.getOrDefault(4, 0);
                    acks.add(ack);
                    System.out.println("gateway: message state (id user state) " + ack);
                } else if (type == 1004) {
                    pings.incrementAndGet();
                    System.out.println("gateway: keep-alive");
                    send(socket, 1005, new byte[0]);
                }
            }
        } catch (IOException e) {
            // the device closed the connection
        } finally {
            devices.remove(socket);
            socket.close();
        }
    }

    private static Map<Integer, Object> fields(byte[] packet, int offset) throws IOException {
        Map<Integer, Object> fields = new HashMap<>();
        CodedInputStream in = CodedInputStream.newInstance(packet, offset, packet.length - offset);
        for (int tag = in.readTag(); tag != 0; tag = in.readTag()) {
            // Wire type 0 is read as int32 and wire type 2 as a string. Other wire types are
            // skipped, so their fields never reach the map.
            if ((tag & 7) == 0) {
                fields.put(tag >>> 3, in.readInt32());
            } else if ((tag & 7) == 2) {
                fields.put(tag >>> 3, in.readString());
            } else {
                in.skipField(tag);
            }
        }
        return fields;
    }

    /** Field i+1 holds values[i]. */
    private static byte[] body(Object... values) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        CodedOutputStream out = CodedOutputStream.newInstance(bytes);
        for (int i = 0; i < values.length; i++) {
            if (values[i] instanceof Integer) {
                out.writeInt32(i + 1, (Integer) values[i]);
            } else {
                out.writeString(i + 1, (String) values[i]);
            }
        }
        out.flush();
        return bytes.toByteArray();
    }

    private static void send(Socket socket, int type, byte[] body) throws IOException {
        ByteBuffer packet = ByteBuffer.allocate(16 + body.length);
        packet.putInt(16 + body.length).putInt(type).putLong(0).put(body);
        // Locking on the socket stops a push on another thread from mixing its bytes into a reply.
        synchronized (socket) {
            socket.getOutputStream().write(packet.array());
            socket.getOutputStream().flush();
        }
    }

    private interface Task {
        void run() throws IOException;
    }

    private static void daemon(Task task) {
        Thread thread = new Thread(() -> {
            try {
                task.run();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }, "push gateway");
        thread.setDaemon(true);
        thread.start();
    }
}
