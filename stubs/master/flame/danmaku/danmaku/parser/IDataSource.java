// Small working replacement for DanmakuFlameMaster: parses Bilibili-style comment XML and scrolls the comments over the view at their times.
package master.flame.danmaku.danmaku.parser;

public interface IDataSource<T> {
    T data();

    void release();
}
