// Stand-in for the app's MQTT broker (IP.MQTT_HOST): the served Moquette broker on 127.0.0.1, started beside the server stand-in.
package server;

import io.moquette.BrokerConstants;
import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.broker.security.PermitAllAuthorizatorPolicy;
import io.moquette.broker.subscriptions.Topic;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptConnectionLostMessage;
import io.moquette.interception.messages.InterceptDisconnectMessage;
import io.moquette.interception.messages.InterceptSubscribeMessage;
import io.moquette.interception.messages.InterceptUnsubscribeMessage;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Moquette, in memory, on a free loopback port, taking only the user name and password of the settings.
 * Settings: "wisdomtree.mqtt" (the broker's address, tcp://...), "wisdomtree.mqtt.user" and
 * "wisdomtree.mqtt.password" (made for the run unless given), read by network.IP.initURL.
 */
public class MqttBroker {

    public static final String SETTING = "wisdomtree.mqtt";
    public static final String USER = "wisdomtree.mqtt.user";
    public static final String PASSWORD = "wisdomtree.mqtt.password";

    private static MqttBroker running;

    private final Server server = new Server();
    private final int port;
    /** Each connected client's topic filters. */
    private final Map<String, Set<String>> filters = new ConcurrentHashMap<>();

    static void register(StubServer s) throws Exception {
        start();
    }

    /** Starts the broker once per JVM and sets the settings. */
    public static synchronized MqttBroker start() throws IOException {
        if (running == null) {
            if (System.getProperty(USER) == null)
                System.setProperty(USER, "run-" + UUID.randomUUID().toString().substring(0, 8));
            if (System.getProperty(PASSWORD) == null)
                System.setProperty(PASSWORD, UUID.randomUUID().toString());
            running = new MqttBroker();
        }
        System.setProperty(SETTING, "tcp://127.0.0.1:" + running.port);
        return running;
    }

    private MqttBroker() throws IOException {
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = free.getLocalPort();
        }
        Properties p = new Properties();
        p.setProperty(BrokerConstants.HOST_PROPERTY_NAME, "127.0.0.1");
        p.setProperty(BrokerConstants.PORT_PROPERTY_NAME, String.valueOf(port));
        p.setProperty(BrokerConstants.WEB_SOCKET_PORT_PROPERTY_NAME, BrokerConstants.DISABLED_PORT_BIND);
        p.setProperty(BrokerConstants.PERSISTENCE_ENABLED_PROPERTY_NAME, "false");
        p.setProperty(BrokerConstants.ALLOW_ANONYMOUS_PROPERTY_NAME, "false");
        String user = System.getProperty(USER), password = System.getProperty(PASSWORD);
        server.startServer(new MemoryConfig(p), Collections.singletonList(new Subscriptions()), null,
                (clientId, name, secret) -> user.equals(name) && secret != null
                        && password.equals(new String(secret, StandardCharsets.UTF_8)),
                new PermitAllAuthorizatorPolicy());
    }

    /** How many connected clients have subscribed a filter that matches this topic. */
    public int subscribers(String topic) {
        int n = 0;
        for (Set<String> set : filters.values())
            for (String filter : set)
                if (Topic.asTopic(topic).match(Topic.asTopic(filter))) {
                    n++;
                    break;
                }
        return n;
    }

    private class Subscriptions extends AbstractInterceptHandler {
        @Override
        public String getID() {
            return "subscriptions";
        }

        @Override
        public void onSubscribe(InterceptSubscribeMessage msg) {
            filters.computeIfAbsent(msg.getClientID(), k -> ConcurrentHashMap.newKeySet()).add(msg.getTopicFilter());
        }

        @Override
        public void onUnsubscribe(InterceptUnsubscribeMessage msg) {
            Set<String> set = filters.get(msg.getClientID());
            if (set != null)
                set.remove(msg.getTopicFilter());
        }

        @Override
        public void onDisconnect(InterceptDisconnectMessage msg) {
            filters.remove(msg.getClientID());
        }

        @Override
        public void onConnectionLost(InterceptConnectionLostMessage msg) {
            filters.remove(msg.getClientID());
        }

        @Override
        public void onSessionLoopError(Throwable error) {
        }
    }
}
