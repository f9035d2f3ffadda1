// Small working replacement for the old IBM MQTT v3 client (com.ibm.micro.client.mqttv3): hands on to the served Eclipse Paho client.
package com.ibm.micro.client.mqttv3.internal;

import com.ibm.micro.client.mqttv3.MqttClientPersistence;

public class MemoryPersistence implements MqttClientPersistence {
    @Override
    public org.eclipse.paho.client.mqttv3.MqttClientPersistence toPaho() {
        return new org.eclipse.paho.client.mqttv3.persist.MemoryPersistence();
    }
}
