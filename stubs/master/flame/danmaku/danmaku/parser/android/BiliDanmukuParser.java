package master.flame.danmaku.danmaku.parser.android;
public class BiliDanmukuParser {}
