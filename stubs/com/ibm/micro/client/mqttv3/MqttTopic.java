// Small working replacement for the old IBM MQTT v3 client (com.ibm.micro.client.mqttv3): hands on to the served Eclipse Paho client.
package com.ibm.micro.client.mqttv3;

/**
 * Publishes to its topic through the wrapped Paho client, turning Paho failures into this
 * package's exceptions.
 */
public class MqttTopic {
    private final String name;
    private final org.eclipse.paho.client.mqttv3.MqttClient client;

    MqttTopic(String name, org.eclipse.paho.client.mqttv3.MqttClient client) {
        this.name = name;
        this.client = client;
    }

    public String getName() {
        return name;
    }

    public MqttDeliveryToken publish(byte[] payload, int qos, boolean retained)
            throws MqttException, MqttPersistenceException {
        try {
            org.eclipse.paho.client.mqttv3.MqttMessage message = new org.eclipse.paho.client.mqttv3.MqttMessage(payload);
            message.setQos(qos);
            message.setRetained(retained);
            return new MqttDeliveryToken(client.getTopic(name).publish(message));
        } catch (org.eclipse.paho.client.mqttv3.MqttException e) {
            throw MqttException.of(e);
        }
    }
}
