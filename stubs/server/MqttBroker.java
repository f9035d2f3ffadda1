// Stand-in for the app's MQTT broker (IP.MQTT_HOST): a small MQTT 3.1/3.1.1 broker on 127.0.0.1, started beside the server stand-in.
package server;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Speaks only what the Paho client and the app's message service use: CONNECT (user name and password
 * checked against the settings), SUBSCRIBE/UNSUBSCRIBE (topic filters with + and #), PUBLISH at QoS 0
 * and 1 (QoS 2 is acknowledged and handed on at 1), PINGREQ and DISCONNECT. Messages are not kept for
 * clients that are away, nor retained. Settings: "wisdomtree.mqtt" (the broker's address, tcp://...),
 * "wisdomtree.mqtt.user" and "wisdomtree.mqtt.password" (made for the run unless given), read by
 * network.IP.initURL.
 */
public class MqttBroker {

    public static final String SETTING = "wisdomtree.mqtt";
    public static final String USER = "wisdomtree.mqtt.user";
    public static final String PASSWORD = "wisdomtree.mqtt.password";

    private static MqttBroker running;

    private final ServerSocket socket;
    private final List<Client> clients = new CopyOnWriteArrayList<>();

    static void register(StubServer s) throws Exception {
        start();
    }

    /** Starts the broker once per JVM on a free loopback port and sets the settings. */
    public static synchronized MqttBroker start() throws IOException {
        if (running == null) {
            running = new MqttBroker();
            if (System.getProperty(USER) == null)
                System.setProperty(USER, "run-" + UUID.randomUUID().toString().substring(0, 8));
            if (System.getProperty(PASSWORD) == null)
                System.setProperty(PASSWORD, UUID.randomUUID().toString());
        }
        System.setProperty(SETTING, "tcp://127.0.0.1:" + running.socket.getLocalPort());
        return running;
    }

    private MqttBroker() throws IOException {
        socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            while (true) {
                try {
                    Client c = new Client(socket.accept());
                    Thread t = new Thread(c, "mqtt-stand-in-client");
                    t.setDaemon(true);
                    t.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "mqtt-stand-in");
        accept.setDaemon(true);
        accept.start();
    }

    /** How many connected clients have subscribed a filter that matches this topic. */
    public int subscribers(String topic) {
        int n = 0;
        for (Client c : clients)
            if (c.qos(topic) >= 0)
                n++;
        return n;
    }

    /** Hands a message to every client subscribed to the topic, as a publishing client would. */
    public void publish(String topic, byte[] payload, int qos) {
        for (Client c : clients) {
            int granted = c.qos(topic);
            if (granted >= 0)
                c.send(topic, payload, Math.min(granted, qos));
        }
    }

    static boolean matches(String filter, String topic) {
        String[] f = filter.split("/", -1), t = topic.split("/", -1);
        for (int i = 0; i < f.length; i++) {
            if (f[i].equals("#"))
                return true;
            if (i >= t.length || !(f[i].equals("+") || f[i].equals(t[i])))
                return false;
        }
        return f.length == t.length;
    }

    private class Client implements Runnable {
        private final Socket s;
        private OutputStream out;
        private final Map<String, Integer> filters = new ConcurrentHashMap<>();
        private int nextId = 1;

        Client(Socket s) {
            this.s = s;
        }

        int qos(String topic) {
            int best = -1;
            for (Map.Entry<String, Integer> f : filters.entrySet())
                if (matches(f.getKey(), topic))
                    best = Math.max(best, f.getValue());
            return best;
        }

        synchronized void write(int header, byte[] body) {
            try {
                int len = body.length;
                java.io.ByteArrayOutputStream b = new java.io.ByteArrayOutputStream();
                b.write(header);
                do {
                    int digit = len % 128;
                    len /= 128;
                    b.write(len > 0 ? digit | 0x80 : digit);
                } while (len > 0);
                b.write(body);
                out.write(b.toByteArray());
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        synchronized void send(String topic, byte[] payload, int qos) {
            java.io.ByteArrayOutputStream b = new java.io.ByteArrayOutputStream();
            byte[] name = topic.getBytes(StandardCharsets.UTF_8);
            b.write(name.length >> 8);
            b.write(name.length & 0xff);
            b.write(name, 0, name.length);
            if (qos > 0) {
                int id = nextId;
                nextId = nextId % 65535 + 1;
                b.write(id >> 8);
                b.write(id & 0xff);
            }
            b.write(payload, 0, payload.length);
            write(0x30 | (qos << 1), b.toByteArray());
        }

        void close() {
            clients.remove(this);
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }

        @Override
        public void run() {
            try {
                out = s.getOutputStream();
                DataInputStream in = new DataInputStream(s.getInputStream());
                boolean connected = false;
                while (true) {
                    int header = in.read();
                    if (header < 0)
                        break;
                    int len = 0, mul = 1, digit;
                    do {
                        digit = in.readUnsignedByte();
                        len += (digit & 0x7f) * mul;
                        mul *= 128;
                    } while ((digit & 0x80) != 0);
                    byte[] body = new byte[len];
                    in.readFully(body);
                    Reader r = new Reader(body);
                    int type = header >> 4;
                    if (!connected && type != 1)
                        break;
                    switch (type) {
                        case 1: { // CONNECT
                            r.string(); // protocol name
                            int level = r.u8();
                            int flags = r.u8();
                            r.u16(); // keep alive
                            r.string(); // client id
                            if ((flags & 0x04) != 0) { // will
                                r.string();
                                r.bytes();
                            }
                            String user = (flags & 0x80) != 0 ? r.string() : null;
                            String password = (flags & 0x40) != 0 ? new String(r.bytes(), StandardCharsets.UTF_8) : null;
                            int code = level != 3 && level != 4 ? 1
                                    : System.getProperty(USER).equals(user) && System.getProperty(PASSWORD).equals(password) ? 0 : 4;
                            write(0x20, new byte[]{0, (byte) code});
                            if (code != 0)
                                return;
                            connected = true;
                            clients.add(this);
                            break;
                        }
                        case 3: { // PUBLISH
                            int qos = (header >> 1) & 3;
                            String topic = r.string();
                            int id = qos > 0 ? r.u16() : 0;
                            byte[] payload = r.rest();
                            if (qos == 1)
                                write(0x40, new byte[]{(byte) (id >> 8), (byte) id});
                            else if (qos == 2)
                                write(0x50, new byte[]{(byte) (id >> 8), (byte) id});
                            publish(topic, payload, Math.min(qos, 1));
                            break;
                        }
                        case 6: { // PUBREL
                            int id = r.u16();
                            write(0x70, new byte[]{(byte) (id >> 8), (byte) id});
                            break;
                        }
                        case 8: { // SUBSCRIBE
                            int id = r.u16();
                            List<Integer> granted = new ArrayList<>();
                            while (r.left() > 0) {
                                String filter = r.string();
                                int qos = Math.min(r.u8() & 3, 1);
                                filters.put(filter, qos);
                                granted.add(qos);
                            }
                            byte[] ack = new byte[2 + granted.size()];
                            ack[0] = (byte) (id >> 8);
                            ack[1] = (byte) id;
                            for (int i = 0; i < granted.size(); i++)
                                ack[2 + i] = (byte) (int) granted.get(i);
                            write(0x90, ack);
                            break;
                        }
                        case 10: { // UNSUBSCRIBE
                            int id = r.u16();
                            while (r.left() > 0)
                                filters.remove(r.string());
                            write(0xB0, new byte[]{(byte) (id >> 8), (byte) id});
                            break;
                        }
                        case 12: // PINGREQ
                            write(0xD0, new byte[0]);
                            break;
                        case 14: // DISCONNECT
                            return;
                        default: // PUBACK, PUBREC, PUBCOMP from the client: nothing is kept to resend
                            break;
                    }
                }
            } catch (EOFException ignored) {
            } catch (IOException ignored) {
            } finally {
                close();
            }
        }
    }

    private static class Reader {
        private final byte[] b;
        private int i;

        Reader(byte[] b) {
            this.b = b;
        }

        int left() {
            return b.length - i;
        }

        int u8() {
            return b[i++] & 0xff;
        }

        int u16() {
            return (u8() << 8) | u8();
        }

        byte[] bytes() {
            int n = u16();
            byte[] out = java.util.Arrays.copyOfRange(b, i, i + n);
            i += n;
            return out;
        }

        String string() {
            return new String(bytes(), StandardCharsets.UTF_8);
        }

        byte[] rest() {
            byte[] out = java.util.Arrays.copyOfRange(b, i, b.length);
            i = b.length;
            return out;
        }
    }
}
