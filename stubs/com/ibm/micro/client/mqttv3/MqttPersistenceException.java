// Small working replacement for the old IBM MQTT v3 client (com.ibm.micro.client.mqttv3): hands on to the served Eclipse Paho client.
package com.ibm.micro.client.mqttv3;

public class MqttPersistenceException extends MqttException {
    public MqttPersistenceException(int reasonCode, Throwable cause) {
        super(reasonCode, cause);
    }
}
