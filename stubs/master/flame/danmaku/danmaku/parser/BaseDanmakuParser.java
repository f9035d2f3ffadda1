package master.flame.danmaku.danmaku.parser;
public class BaseDanmakuParser {}
