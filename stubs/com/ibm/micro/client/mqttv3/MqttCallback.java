// Small working replacement for the old IBM MQTT v3 client (com.ibm.micro.client.mqttv3): hands on to the served Eclipse Paho client.
package com.ibm.micro.client.mqttv3;

public interface MqttCallback {
    void connectionLost(Throwable cause);

    void deliveryComplete(MqttDeliveryToken token);

    void messageArrived(MqttTopic topic, MqttMessage message) throws Exception;
}
