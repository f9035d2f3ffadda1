package com.ibm.micro.client.mqttv3;
public class MqttTopic {}
