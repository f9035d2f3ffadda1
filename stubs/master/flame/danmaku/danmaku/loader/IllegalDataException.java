package master.flame.danmaku.danmaku.loader;
public class IllegalDataException {}
