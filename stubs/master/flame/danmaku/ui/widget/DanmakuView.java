package master.flame.danmaku.ui.widget;
public class DanmakuView {}
