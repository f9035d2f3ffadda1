// Small working replacement for the old IBM MQTT v3 client (com.ibm.micro.client.mqttv3): hands on to the served Eclipse Paho client.
package com.ibm.micro.client.mqttv3;

public class MqttConnectOptions {
    final org.eclipse.paho.client.mqttv3.MqttConnectOptions options = new org.eclipse.paho.client.mqttv3.MqttConnectOptions();

    public void setCleanSession(boolean cleanSession) {
        options.setCleanSession(cleanSession);
    }

    public void setUserName(String userName) {
        options.setUserName(userName);
    }

    public void setPassword(char[] password) {
        options.setPassword(password);
    }

    public void setConnectionTimeout(int seconds) {
        options.setConnectionTimeout(seconds);
    }

    public void setKeepAliveInterval(int seconds) {
        options.setKeepAliveInterval(seconds);
    }
}
