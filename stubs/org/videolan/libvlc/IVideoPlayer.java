package org.videolan.libvlc;
public interface IVideoPlayer {}
