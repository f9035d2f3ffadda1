package com.ibm.micro.client.mqttv3.internal;
public class MemoryPersistence {}
