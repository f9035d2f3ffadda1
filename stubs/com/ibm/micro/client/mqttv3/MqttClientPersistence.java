// Small working replacement for the old IBM MQTT v3 client (com.ibm.micro.client.mqttv3): hands on to the served Eclipse Paho client.
package com.ibm.micro.client.mqttv3;

/** Where the client keeps messages in flight; each kind names its Paho counterpart. */
public interface MqttClientPersistence {
    org.eclipse.paho.client.mqttv3.MqttClientPersistence toPaho();
}
