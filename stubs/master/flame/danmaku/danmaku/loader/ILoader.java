package master.flame.danmaku.danmaku.loader;
public interface ILoader {}
