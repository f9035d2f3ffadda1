// Small working replacement for the old IBM MQTT v3 client (com.ibm.micro.client.mqttv3): hands on to the served Eclipse Paho client.
package com.ibm.micro.client.mqttv3;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;

/**
 * Forwards each call to a wrapped Paho client and rethrows Paho's MqttException through
 * MqttException.of, so callers see this package's exception types. setCallback adapts Paho's
 * callback by wrapping each arriving topic string, message and delivery token in this package's
 * types, and a null callback clears Paho's callback.
 */
public class MqttClient {
    private final org.eclipse.paho.client.mqttv3.MqttClient client;

    public MqttClient(String serverURI, String clientId, MqttClientPersistence persistence) throws MqttException {
        try {
            client = new org.eclipse.paho.client.mqttv3.MqttClient(serverURI, clientId,
                    persistence == null ? null : persistence.toPaho());
        } catch (org.eclipse.paho.client.mqttv3.MqttException e) {
            throw MqttException.of(e);
        }
    }

    public void setCallback(final MqttCallback callback) {
        if (callback == null) {
            client.setCallback(null);
            return;
        }
        client.setCallback(new org.eclipse.paho.client.mqttv3.MqttCallback() {
            @Override
            public void connectionLost(Throwable cause) {
                callback.connectionLost(cause);
            }

            @Override
            public void messageArrived(String topic, org.eclipse.paho.client.mqttv3.MqttMessage message) throws Exception {
                callback.messageArrived(new MqttTopic(topic, client), new MqttMessage(message));
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {
                callback.deliveryComplete(new MqttDeliveryToken(token));
            }
        });
    }

    public void connect(MqttConnectOptions options) throws MqttSecurityException, MqttException {
        try {
            client.connect(options.options);
        } catch (org.eclipse.paho.client.mqttv3.MqttException e) {
            throw MqttException.of(e);
        }
    }

    public boolean isConnected() {
        return client.isConnected();
    }

    public String getClientId() {
        return client.getClientId();
    }

    public void subscribe(String topicFilter, int qos) throws MqttSecurityException, MqttException {
        try {
            client.subscribe(topicFilter, qos);
        } catch (org.eclipse.paho.client.mqttv3.MqttException e) {
            throw MqttException.of(e);
        }
    }

    /** At quality of service 1, as the old client subscribes a list of topics. */
    public void subscribe(String[] topicFilters) throws MqttSecurityException, MqttException {
        int[] qos = new int[topicFilters.length];
        java.util.Arrays.fill(qos, 1);
        try {
            client.subscribe(topicFilters, qos);
        } catch (org.eclipse.paho.client.mqttv3.MqttException e) {
            throw MqttException.of(e);
        }
    }

    public void unsubscribe(String[] topicFilters) throws MqttException {
        try {
            client.unsubscribe(topicFilters);
        } catch (org.eclipse.paho.client.mqttv3.MqttException e) {
            throw MqttException.of(e);
        }
    }

    public MqttTopic getTopic(String topic) {
        return new MqttTopic(topic, client);
    }

    public void disconnect() throws MqttException {
        try {
            client.disconnect();
        } catch (org.eclipse.paho.client.mqttv3.MqttException e) {
            throw MqttException.of(e);
        }
    }
}
