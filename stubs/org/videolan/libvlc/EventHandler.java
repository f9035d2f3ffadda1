package org.videolan.libvlc;
public class EventHandler {}
