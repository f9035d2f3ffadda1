// Small working replacement for the old IBM MQTT v3 client (com.ibm.micro.client.mqttv3): hands on to the served Eclipse Paho client.
package com.ibm.micro.client.mqttv3;

public class MqttException extends Exception {
    private final int reasonCode;

    public MqttException(int reasonCode, Throwable cause) {
        super(cause == null ? "MQTT error " + reasonCode : cause.getMessage(), cause);
        this.reasonCode = reasonCode;
    }

    public int getReasonCode() {
        return reasonCode;
    }

    /** The same failure in the old client's types. */
    static MqttException of(org.eclipse.paho.client.mqttv3.MqttException e) {
        if (e instanceof org.eclipse.paho.client.mqttv3.MqttSecurityException) {
            return new MqttSecurityException(e.getReasonCode(), e);
        }
        if (e instanceof org.eclipse.paho.client.mqttv3.MqttPersistenceException) {
            return new MqttPersistenceException(e.getReasonCode(), e);
        }
        return new MqttException(e.getReasonCode(), e);
    }
}
