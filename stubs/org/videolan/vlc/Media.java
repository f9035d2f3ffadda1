package org.videolan.vlc;
public class Media {}
