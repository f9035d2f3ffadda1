// Small working replacement for the old IBM MQTT v3 client (com.ibm.micro.client.mqttv3): hands on to the served Eclipse Paho client.
package com.ibm.micro.client.mqttv3;

public class MqttMessage {
    private final org.eclipse.paho.client.mqttv3.MqttMessage message;

    public MqttMessage(byte[] payload) {
        this(new org.eclipse.paho.client.mqttv3.MqttMessage(payload));
    }

    MqttMessage(org.eclipse.paho.client.mqttv3.MqttMessage message) {
        this.message = message;
    }

    public byte[] getPayload() {
        return message.getPayload();
    }

    /** The payload as text, as the old client gives it. */
    @Override
    public String toString() {
        return message.toString();
    }
}
