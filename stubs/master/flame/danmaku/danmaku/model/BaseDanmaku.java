package master.flame.danmaku.danmaku.model;
public class BaseDanmaku {}
