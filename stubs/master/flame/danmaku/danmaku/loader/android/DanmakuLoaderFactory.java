package master.flame.danmaku.danmaku.loader.android;
public class DanmakuLoaderFactory {}
