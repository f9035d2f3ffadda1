package master.flame.danmaku.danmaku.parser;
public interface IDataSource {}
