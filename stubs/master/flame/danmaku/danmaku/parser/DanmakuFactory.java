// Small working replacement for DanmakuFlameMaster: parses Bilibili-style comment XML and scrolls the comments over the view at their times.
package master.flame.danmaku.danmaku.parser;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

public class DanmakuFactory {

    /** A new comment of the type (scroll right-to-left or left-to-right, fixed top or bottom), or null for another type. */
    public static BaseDanmaku createDanmaku(int type) {
        switch (type) {
            case 1:
            case 2:
            case 3:
                return new BaseDanmaku(BaseDanmaku.TYPE_SCROLL_RL);
            case BaseDanmaku.TYPE_FIX_BOTTOM:
            case BaseDanmaku.TYPE_FIX_TOP:
            case BaseDanmaku.TYPE_SCROLL_LR:
                return new BaseDanmaku(type);
            default:
                return null;
        }
    }

    /** The view size only tunes the scroll speed in the library; here every comment takes the same time to cross. */
    public static BaseDanmaku createDanmaku(int type, int viewportWidth, int viewportHeight, float viewportScale) {
        return createDanmaku(type);
    }
}
