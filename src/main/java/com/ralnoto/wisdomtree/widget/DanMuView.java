/*
 * Overlays scrolling comments on a video with the DanmakuFlameMaster view, loading them per time
 * segment from a comment service and caching the XML built for each segment. init must run first:
 * it adds the danmaku view, prepares it with an empty document and stores the caller's Handler.
 * play either replays a cached segment as message 3 or requests it with code 2. handleMessage
 * turns either message into a new parser and re-prepares the view, and the prepared callback then
 * starts it and seeks to the timestamp kept in the view's tag. send posts a comment and also draws
 * it locally at once.
 */
package com.ralnoto.wisdomtree.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.widget.LinearLayout;

import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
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

public class DanMuView extends LinearLayout implements DrawHandler.Callback {
    private DanmakuView danmakuView;
    private BaseDanmakuParser parser;
    private Handler handler;
    private String videoId;
    /**
     * Cache of built XML documents keyed by time type; handleMessage fills it and play reads it.
     */
    private SparseArray<String> danmakus;
    private Random random;
    private Gson gson;
    private Type type;
    /**
     * Empty document used to prepare the view before any comments arrive.
     */
    private final String XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><i></i>";
    private final String getUrl = IP.BARRAGE + "/able-barrage/app/getAppVideoComments";
    private final String saveUrl = IP.BARRAGE + "/able-barrage/app/saveAppVideoComment";

    public DanMuView(Context context) {
        super(context);
    }

    public DanMuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(Context context, Handler handler) {
        danmakuView = new DanmakuView(context);
        addView(danmakuView);
        type = new TypeToken<Json>() {
        }.getType();
        gson = new Gson();
        random = new Random();
        this.handler = handler;
        danmakus = new SparseArray<>();
        danmakuView.setCallback(this);
        danmakuView.showFPS(true);
        danmakuView.enableDanmakuDrawingCache(true);
        InputStream myIn = new ByteArrayInputStream(XML.getBytes());
        parser = createParser(myIn);
        danmakuView.prepare(parser);
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    /**
     * Does nothing until a video id is set. A cached segment is replayed through the handler
     * rather than directly, so the view is rebuilt by handleMessage.
     */
    public void play(int timeType, int timestamp) {
        if (videoId == null) {
            return;
        }
        String xml = danmakus.get(timeType);
        if (xml != null) {
            Message message = handler.obtainMessage();
            message.what = 3;
            message.arg1 = timeType;
            message.arg2 = timestamp;
            message.obj = xml;
            handler.sendMessage(message);
        } else {
            getDanmu(timeType, timestamp);
        }
    }

    public void send(String setContent, int setTime) throws Exception {
        if (videoId == null) {
            return;
        }
        sendDanmu(setContent, setTime);
        addDanmu(setContent);
    }

    private BaseDanmakuParser createParser(InputStream stream) {
        // Parses the stream in the library's Bili XML format. On an IllegalDataException the error
        // is printed, and the parser is still built from whatever data source the loader holds.
        ILoader loader = DanmakuLoaderFactory.create(DanmakuLoaderFactory.TAG_BILI);
        try {
            loader.load(stream);
        } catch (IllegalDataException e) {
            e.printStackTrace();
        }
        BaseDanmakuParser parser = new BiliDanmukuParser();
        IDataSource<?> dataSource = loader.getDataSource();
        parser.load(dataSource);
        return parser;
    }

    public void sendDanmu(String setContent, int setTime) {
        HashMap<String, String> map = new HashMap<>();
        map.put("postType", "602");
        map.put("postId", videoId);
        map.put("userId", "22");
        map.put("userName", "测试员");
        map.put("comment", "测试员发的弹幕……");
        map.put("duration", String.valueOf(setTime));
        ThreadPoolUtils.execute(handler, saveUrl, map, 1);
    }

    /**
     * Requests up to 200 comments for this video and time segment, passing message code 2, the
     * code handleMessage decodes as a JSON reply.
     */
    public void getDanmu(int timeType, int timestamp) {
        HashMap<String, String> map = new HashMap<>();
        map.put("postId", videoId);
        map.put("timeType", String.valueOf(timeType));
        map.put("postType", "602");
        map.put("pageSize", "200");
        ThreadPoolUtils.execute(handler, getUrl, map, 2, timeType, timestamp);
    }

    /**
     * Both cases read arg1 as the time type and arg2 as the seek position. The method always
     * returns false.
     */
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 2:
                Json json = gson.fromJson(msg.obj.toString(), type);
                if (json.comments != null) {
                    ArrayList<Item> item = new ArrayList<Item>();
                    Item k;
                    for (Comment c : json.comments) {
                        k = new Item();
                        // Appends a random fraction of 100 to 999 to the comment's vIDEOSIZE
                        // value, so 42 with a draw of 5 gives "42.105", which spreads comments
                        // sharing one value apart.
                        k.time = c.vIDEOSIZE + "." + (random.nextInt(900) + 100);
                        k.mode = 1;
                        k.fontSize = 20;
                        k.color = 16777215;
                        // Hashes of the time string and the user name fill the numeric timestamp
                        // and user fields of the Bili format.
                        k.timestamp = k.time.hashCode();
                        k.userHash = c.uSERNAME.hashCode();
                        k.commentId = c.iD;
                        k.value = c.cOMMENT;
                        item.add(k);
                    }
                    String s = toXML(item);
                    // Caches the built XML so a later play of the same time type skips the
                    // request.
                    danmakus.put(msg.arg1, s);
                    InputStream myIn = new ByteArrayInputStream(s.getBytes());
                    danmakuView.release();
                    parser = createParser(myIn);
                    // Adding 0L boxes the timestamp as a Long, which prepared() casts it back to;
                    // an Integer tag would fail that cast.
                    danmakuView.setTag(msg.arg2 + 0L);
                    danmakuView.prepare(parser);
                }
                break;
            case 3:
                // Replays XML cached by play without rebuilding it.
                InputStream myIn = new ByteArrayInputStream(msg.obj.toString().getBytes());
                danmakuView.release();
                parser = createParser(myIn);
                danmakuView.setTag(msg.arg2 + 0L);
                danmakuView.prepare(parser);
                break;
            default:
                break;
        }
        return false;
    }

    public void onPause() {
        if (danmakuView != null && danmakuView.isPrepared()) {
            danmakuView.pause();
        }
    }

    public void onResume() {
        if (danmakuView != null && danmakuView.isPrepared() && danmakuView.isPaused()) {
            danmakuView.resume();
        }
    }

    public void onDestroy() {
        if (danmakuView != null) {
            danmakuView.release();
            danmakuView = null;
        }
    }

    /**
     * Releases the view in the same way as onDestroy; after either call, onPause and onResume skip
     * because the view is null.
     */
    public void onBackPressed() {
        if (danmakuView != null) {
            danmakuView.release();
            danmakuView = null;
        }
    }

    /**
     * Library callback once the view is prepared: it starts drawing and seeks to the position
     * handleMessage stored in the tag. The first prepare from init has no tag, so that one only
     * starts.
     */
    public void prepared() {
        danmakuView.start();
        Long seekTo = (Long) danmakuView.getTag();
        if (seekTo != null) {
            danmakuView.seekTo(seekTo);
        }
    }

    public void updateTimer(DanmakuTimer timer) {
    }

    /**
     * Draws a sent comment locally 1000 ahead of the view's current time, without waiting for the
     * server.
     */
    private void addDanmu(String setText) throws Exception {
        BaseDanmaku danmaku = DanmakuFactory.createDanmaku(1);
        if (danmaku == null) {
            throw new Exception("danmaku is null,did you creat it before view show?");
        }
        danmaku.text = setText;
        danmaku.padding = 5;
        danmaku.priority = 1;
        danmaku.isLive = true;
        danmaku.time = danmakuView.getCurrentTime() + 1000;
        // Scales by density minus 0.6: at density 2.0 this gives 25 × 1.4 = 35.
        danmaku.textSize = 25 * (parser.getDisplayer().getDensity() - (float) 0.6);
        danmaku.textColor = Color.RED;
        danmaku.textShadowColor = Color.WHITE;
        danmaku.borderColor = Color.GREEN;
        danmakuView.addDanmaku(danmaku);
    }

    /**
     * Each item becomes a d element whose p attribute lists time, mode, font size, colour,
     * timestamp, pool, user hash and comment id, comma-separated in that order. The text is
     * HTML-escaped so quotes and angle brackets cannot break the document.
     */
    private String toXML(ArrayList<Item> items) {
        StringBuffer s = new StringBuffer();
        s.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        s.append("<i>");
        for (Item item : items) {
            s.append("<d p=\"");
            s.append(item.time + "," + item.mode + "," + item.fontSize + "," + item.color + "," + item.timestamp + "," + item.pool + "," + item.userHash + "," + item.commentId);
            s.append("\">");
            s.append(TextUtils.htmlEncode(String.valueOf(item.value)));
            s.append("</d>");
        }
        s.append("</i>");
        return s.toString();
    }

    private class Json {
        private ArrayList<Comment> comments;
    }

    // Field names match the JSON keys read by Gson
    private class Comment {
        private String cOMMENT;
        private int iD;
        private String uSERNAME;
        private int vIDEOSIZE;
    }

    /**
     * One comment in Bili XML form; pool is never set, so it is written as 0.
     */
    private class Item {
        private String time;
        private int mode;
        private int fontSize;
        private int color;
        private String value;
        private int timestamp;
        private int pool;
        private int userHash;
        private int commentId;
    }
}
