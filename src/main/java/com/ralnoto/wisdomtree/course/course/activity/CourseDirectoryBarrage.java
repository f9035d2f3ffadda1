/*
 * Wraps a `DanmakuView` that overlays scrolling comments on course video. `initBarrageInfo` turns
 * a list of comments into Bilibili-style XML and caches it per barrage id; `prepareBarrage` later
 * reloads the view from that cached XML, and the `prepared` callback starts drawing and seeks to
 * the progress saved at preparation. The lifecycle methods pause, resume, seek and release the
 * view, and the add methods push single live comments onto it. `onDestroy` releases the view and
 * clears the field, after which the null-guarded methods do nothing.
 */
package com.ralnoto.wisdomtree.course.course.activity;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.danmaku.loader.ILoader;
import master.flame.danmaku.danmaku.loader.IllegalDataException;
import master.flame.danmaku.danmaku.loader.android.DanmakuLoaderFactory;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.danmaku.parser.DanmakuFactory;
import master.flame.danmaku.danmaku.parser.IDataSource;
import master.flame.danmaku.danmaku.parser.android.BiliDanmukuParser;
import master.flame.danmaku.ui.widget.DanmakuView;

public class CourseDirectoryBarrage implements DrawHandler.Callback {

    private DanmakuView barrageView;// 弹幕VideoView
    private BaseDanmakuParser parser;// 弹幕解析器
    private Context con;
    /**
     * An XML declaration plus an empty `<i>` root, so the view can be prepared with no comments
     * before any cached XML exists.
     */
    private final String xmlHeard = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><i></i>";// xml头
    private Random random;
    /**
     * 所有的弹幕 key:弹幕部id ,value:属于key的所有的弹幕
     */
    private SparseArray<String> barrages;

    public CourseDirectoryBarrage(Context ctx) {
        con = ctx;
        random = new Random();
        barrages = new SparseArray<String>();
        initView();
    }

    public View getView() {
        return barrageView;
    }

    private void initView() {
        barrageView = new DanmakuView(con);
        barrageView.setCallback(this);
        barrageView.showFPS(false);// 是否显示FPS帧数
        barrageView.enableDanmakuDrawingCache(false);// 预先准备弹幕缓存

        ByteArrayInputStream myIn = new ByteArrayInputStream(xmlHeard.getBytes());
        // Preparing with the empty document lets the `prepared` callback start the view straight
        // away, showing nothing until `prepareBarrage` loads real comments.
        parser = createParser(myIn);
        barrageView.prepare(parser);
    }

    /**
     * Loads the stream with the Bili loader and feeds its data source to a `BiliDanmukuParser`. If
     * the data is rejected with `IllegalDataException`, the trace is printed and the parser is
     * still returned without data, so the view prepares empty instead of failing.
     */
    private BaseDanmakuParser createParser(InputStream stream) {

        BaseDanmakuParser parser = new BiliDanmukuParser();
        ILoader loader = null;
        try {
            loader = DanmakuLoaderFactory.create(DanmakuLoaderFactory.TAG_BILI);
            loader.load(stream);
            IDataSource<?> dataSource = loader.getDataSource();
            parser.load(dataSource);
        } catch (IllegalDataException e) {
            e.printStackTrace();
        }
        return parser;

    }

    /**
     * One comment row: `toXML` writes the eight fields before `text`, in declaration order, as the
     * comma-separated `p` attribute, and `text` as the element body.
     */
    private class Item {
        private String time;// 弹幕的显示时间
        private int mode;// 弹幕出现的方式,1滚动，4从底部飞入，5从顶部飞入
        private int fontSize;// 弹幕字体大小
        private int color;// 弹幕字体颜色

        private int pool;// 小于0为专属弹幕，只有发送者能看到。大于0为固定弹幕。等于0为普通弹幕。
        private int source;// 弹幕来源,弹幕用户id,(自定义)
        private int userHash;// 发送弹幕用户的哈希值 ,这里用发表评论的用户名
        private int rowId;// 弹幕数据库中的ID, 发送弹幕的id
        private String text;// 弹幕数据
    }

    /**
     * 
     * @param infos
     *            单个课程的弹幕列表
     * @param barragePort
     *            弹幕id（视频id）
     */
    public void initBarrageInfo(ArrayList<CourseDirectoryVideoActivityNew.BarrageInfo> infos, int barragePort) {
        List<Item> items = new ArrayList<Item>();
        for (CourseDirectoryVideoActivityNew.BarrageInfo info : infos) {
            // Comments with null or empty text are skipped, so a list of only blank comments still
            // caches a document with an empty `<i>` root.
            if (!TextUtils.isEmpty(info.cOMMENT)) {
                Item item = new Item();
                // The time is the info's `vIDEOSIZE` value followed by a random three-digit
                // fraction from 100 to 999; for example, "42" becomes something like "42.517".
                // Comments sharing the same whole value therefore get different fractional times.
                item.time = info.vIDEOSIZE + "." + (random.nextInt(900) + 100);
                item.mode = 1;
                item.fontSize = 20;
                item.color = 0x00FFFFFF;

                item.pool = 0;
                item.source = barragePort;
                // `uSERNAME` must be non-null here, or `hashCode` throws `NullPointerException`.
                item.userHash = info.uSERNAME.hashCode();
                item.rowId = info.iD;
                item.text = info.cOMMENT;
                items.add(item);
            }
        }
        String xml = toXML(items);
        // A later call with the same `barragePort` replaces the cached XML rather than appending
        // to it.
        barrages.put(barragePort, xml);
    }

    /**
     * 当前是否有本地配置
     * 
     * @param barragePart
     * @return
     */
    public String hasLocal(int barragePart) {
        // Returns the cached XML for the id, or null when `initBarrageInfo` has not stored one or
        // `clearBarrage` has removed it.
        String xmlStr = barrages.get(barragePart);
        if (xmlStr == null) {
            xmlStr = null;
        }
        return xmlStr;
    }

    /**
     * 准备弹幕
     * 
     * @param barragePart
     *            准备的弹幕id
     * @param progress
     *            准备弹幕当前播放的进度
     */
    public void prepareBarrage(int barragePart, long progress) {
        String barrage = barrages.get(barragePart);
        // Does nothing when no XML is cached for the id, leaving the current comments on screen.
        if (!TextUtils.isEmpty(barrage)) {
            InputStream myIn = new ByteArrayInputStream(barrage.getBytes());
            // The previous session is released before the new parser is prepared, so the old
            // comments do not carry over into the new list.
            barrageView.release();
            parser = createParser(myIn);
            // The progress is parked on the view's tag because the seek can only happen once
            // `prepared()` is called back, which reads the tag again.
            barrageView.setTag(progress);
            barrageView.prepare(parser);
        }
    }

    public void onPause() {
        if (barrageView != null && barrageView.isPrepared()) {
            barrageView.pause();
        }
    }

    public void onResume() {
        // Only a paused view is resumed, so calling this on a running view has no effect.
        if (barrageView != null && barrageView.isPrepared() && barrageView.isPaused()) {
            barrageView.resume();
        }
    }

    /**
     * 弹幕的跳转
     * 
     * @param progress
     */
    public void onSeekTo(long progress) {
        if (barrageView != null && barrageView.isPrepared()) {
            barrageView.seekTo(progress);
        }
    }

    public void onDestroy() {
        if (barrageView != null) {
            barrageView.release();
            // With the field null, `onPause`, `onResume`, `onSeekTo`, `addMyBarrage` and
            // `addOtherBarrage` return without acting.
            barrageView = null;
        }
    }

    /**
     * 弹幕开始播放
     */
    @Override
    public void prepared() {
        barrageView.start();

        // 跳转到准备弹幕时保存的播放进度
        Long seekTo = (Long) barrageView.getTag();
        // The tag is null after the initial empty prepare, so no seek happens then; after
        // `prepareBarrage` it holds the boxed progress.
        if (seekTo != null) {
            onSeekTo(seekTo);
        }
    }

    @Override
    public void updateTimer(DanmakuTimer timer) {
    }

    /**
     * 手动发送一条弹幕
     * 
     * @param text
     *            弹幕内容
     */
    public void addBarrage(String text) {

        // Builds a right-to-left scrolling comment sized to the current view, with the same
        // styling as `addMyBarrage`.
        BaseDanmaku danmaku = DanmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL, barrageView.getWidth(),
                barrageView.getHeight(), 1.0f);
        if (danmaku != null) {
            danmaku.text = text;
            danmaku.padding = 5;
            danmaku.priority = 1; // 一定会显示， 一般用于本机发送的弹幕
            danmaku.isLive = true;
            // The timer runs in milliseconds, so the comment appears about one second after it is
            // added.
            danmaku.time = barrageView.getCurrentTime() + 1000; // 设置未来的时间显示，表示未来时间用以实现定时显示功能
            // Text size is 20 times the display density minus 0.6; for example, density 2.0 gives
            // 28 and density 3.0 gives 48.
            danmaku.textSize = 20 * (parser.getDisplayer().getDensity() - 0.6f);
            danmaku.textColor = Color.RED;
            danmaku.textShadowColor = Color.WHITE;
            danmaku.borderColor = Color.GREEN;
            barrageView.addDanmaku(danmaku);

        }
    }

    /**
     * 发送自己的弹幕
     * 
     * @param text
     */
    public void addMyBarrage(String text) {

        if (barrageView == null)
            return;
        BaseDanmaku danmaku = DanmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL, barrageView.getWidth(),
                barrageView.getHeight(), 1.0f);
        if (danmaku != null) {
            danmaku.text = text;
            danmaku.padding = 5;
            danmaku.priority = 1; // 一定会显示， 一般用于本机发送的弹幕
            danmaku.isLive = true;
            danmaku.time = barrageView.getCurrentTime() + 1000; // 设置未来的时间显示，表示未来时间用以实现定时显示功能
            danmaku.textSize = 20 * (parser.getDisplayer().getDensity() - 0.6f);
            danmaku.textColor = Color.RED;
            danmaku.textShadowColor = Color.WHITE;
            danmaku.borderColor = Color.GREEN;
            barrageView.addDanmaku(danmaku);

        }
    }

    /**
     * 发送他人的弹幕
     * 
     * @param text
     */
    public void addOtherBarrage(String text) {
        if (barrageView == null)
            return;
        BaseDanmaku danmaku = DanmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL, barrageView.getWidth(),
                barrageView.getHeight(), 1.0f);
        if (danmaku != null) {
            danmaku.text = text;
            // Other users' comments differ from `addMyBarrage` only in zero padding, white text
            // and zero shadow and border colours, while the user's own comments are red with a
            // white shadow and a green border.
            danmaku.padding = 0;
            danmaku.priority = 1; // 一定会显示， 一般用于本机发送的弹幕
            danmaku.isLive = true;
            danmaku.time = barrageView.getCurrentTime() + 1000; // 设置未来的时间显示，表示未来时间用以实现定时显示功能
            danmaku.textSize = 20 * (parser.getDisplayer().getDensity() - 0.6f);
            danmaku.textColor = Color.WHITE;
            danmaku.textShadowColor = 0;
            danmaku.borderColor = 0;
            barrageView.addDanmaku(danmaku);

        }
    }

    /**
     * 将弹幕列表转为xml字符串
     * 
     * @param items
     * @return
     */
    private String toXML(List<Item> items) {

        StringBuffer buffer = new StringBuffer();
        buffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        buffer.append("<i>");
        // An empty list yields just the declaration and `<i></i>`.
        for (Item item : items) {
            buffer.append("<d ");
            buffer.append("p=\"");
            buffer.append(item.time + "," + item.mode + "," + item.fontSize + "," + item.color + "," + item.pool + ","
                    + item.source + "," + item.userHash + "," + item.rowId);
            buffer.append("\">");
            // `htmlEncode` escapes characters such as `<`, `&` and quotes in the comment text so
            // it cannot break the XML structure.
            buffer.append(TextUtils.htmlEncode(item.text));
            buffer.append("</d>");
        }
        buffer.append("</i>");
        return buffer.toString();
    }

    /**
     * 清空本地所有弹幕
     */
    public void clearBarrage() {
        // After clearing, `prepareBarrage` does nothing for any id and `hasLocal` returns null
        // until `initBarrageInfo` stores XML again.
        if (barrages != null && barrages.size() > 0) {
            barrages.clear();
        }
    }
}
