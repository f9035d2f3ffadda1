package org.videolan.libvlc;
public class MediaPlayer {}
