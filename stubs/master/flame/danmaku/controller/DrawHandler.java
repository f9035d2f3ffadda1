// Small working replacement for DanmakuFlameMaster: parses Bilibili-style comment XML and scrolls the comments over the view at their times.
package master.flame.danmaku.controller;

import master.flame.danmaku.danmaku.model.DanmakuTimer;

public class DrawHandler {

    public interface Callback {
        void prepared();

        void updateTimer(DanmakuTimer timer);
    }
}
