/*
 * Shows scrolling comments over a video with a DanmakuView and logs into the TIMManager messaging
 * service for the same session. The constructor sets the environment and initializes TIMManager
 * before logging in, then builds the view and prepares it with a parser fed an empty XML document;
 * once preparation finishes, the prepared() callback starts drawing. Comments arrive either one at
 * a time through addBarrage, which schedules each one second after the view's current time, or as
 * lists that are turned into XML and cached per video part in barrages for later lookup with
 * hasLocal. The lifecycle methods forward pause, resume, seek and release to the view.
 */
package com.ralnoto.wisdomtree.livecourse.utils;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;

import com.ralnoto.wisdomtree.course.course.activity.CourseDirectoryVideoActivityNew;
import com.tencent.TIMCallBack;
import com.tencent.TIMManager;
import com.tencent.TIMUser;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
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

public class LiveCourseBarrage implements DrawHandler.Callback {
	private Context con;
	private DanmakuView v;
	private int sdkAppId;
	private String userSig;
	private String identifier;
	private String accountType;
	private String groupId;
	private BaseDanmakuParser parser;
	private final String xmlHeard = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><i></i>";
	private Random r;
	/**
	 * Maps a video part number to its comment XML; storing a part again replaces its earlier XML.
	 */
	private SparseArray<String> barrages;

	public LiveCourseBarrage(Context context, int sdkAppId, String userSig, String identifier, String accountType, String groupId) {
		con=context;
		this.sdkAppId = sdkAppId;
		this.userSig = userSig;
		this.identifier = identifier;
		this.accountType = accountType;
		this.groupId = groupId;
		r = new Random();
		barrages = new SparseArray<>();
		// TIMManager must be initialized before initData logs in, so this order must stay fixed.
		TIMManager.getInstance().setEnv(0);
		TIMManager.getInstance().init(context, sdkAppId, accountType);
		initData();
		initView();
	}

	/**
	 * 初始化数据，登录弹幕云服务器
	 */
	private void initData() {
		TIMUser user = new TIMUser();
		user.setAccountType(accountType);
		user.setAppIdAt3rd(String.valueOf(sdkAppId));
		user.setIdentifier(identifier);
		// The success and failure callbacks are both empty, so nothing reacts to the login
		// outcome.
		TIMManager.getInstance().login(sdkAppId, user, userSig, new TIMCallBack() {
			@Override
			public void onSuccess() {
			}

			@Override
			public void onError(int i, String s) {

			}
		});
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		v=new DanmakuView(con);
		v.setCallback(this);
		v.showFPS(false);
		//用来将弹幕保存在内存中，以防重复计算
		v.enableDanmakuDrawingCache(false);
		InputStream myIn = new ByteArrayInputStream(xmlHeard.getBytes());
		parser = createParser(myIn);
		// The parser holds only the empty document, so the view starts with no comments and
		// receives them through addBarrage.
		v.prepare(parser);
	}

	/**
	 * 创建弹幕解析器
	 * @param stream
	 * @return
	 */
	private BaseDanmakuParser createParser(InputStream stream){
		BaseDanmakuParser parser=new BiliDanmukuParser();
		try {
			//用来通过各种来源的strerm创建DanmakuLoader，不同来源的steam创建的Loader不同，比如网络的就需要 DanmakuHttpLoader这样来创建
			ILoader loader=DanmakuLoaderFactory.create(DanmakuLoaderFactory.TAG_BILI);
			loader.load(stream);
			//用来将一个Loader中的数据提交给解析器；因为IXMLData接口是继承了IDataSource<T>接口的因此Loader中通过loader.getDataSource();获得的这个dataSource可以直接在load中使用
			IDataSource<?> dataSource=loader.getDataSource();
			parser.load(dataSource);
		} catch (IllegalDataException e) {
			e.printStackTrace();
		}

		return parser;
	}

	public View getView(){
		return v;
	}

	public void logout(){
		TIMManager.getInstance().logout(new TIMCallBack() {
			@Override
			public void onSuccess() {

			}

			@Override
			public void onError(int i, String s) {

			}
		});
	}

	public void onPause(){
		if (v != null && v.isPrepared()) {
			v.pause();
		}
	}

	public void onResume(){
		if (v != null && v.isPrepared() && v.isPaused()) {
			v.resume();
		}
	}

	public void onSeekTo(long currentTime){
		if (v != null && v.isPrepared()) {
			v.seekTo(currentTime);
		}
	}

	public void onDestroy(){
		if (v != null) {
			// Nulling v makes later lifecycle calls do nothing, but addBarrage and prepared use v
			// without a null check and must not run after this.
			v.release();
			v = null;
		}
	}

	@Override
	public void prepared() {
		v.start();
		// A caller may set the tag of the view returned by getView to a Long position. Any other
		// tag type makes this cast throw ClassCastException, and no tag at all means no seek.
		Long mPlayerCurrentPosition= (Long) v.getTag();
		if (mPlayerCurrentPosition != null) {
			onSeekTo(mPlayerCurrentPosition);
		}
	}

	@Override
	public void updateTimer(DanmakuTimer danmakuTimer) {

	}


	/**
	 * 实时添加弹幕
	 * @param text
     */
	public void addBarrage(String text) {
		BaseDanmaku danmu = DanmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL);
		if (danmu == null) {
			return;
		}
		danmu.text = text;
		danmu.padding = 5;
		danmu.priority = 1;
		danmu.isLive = true;
		// Scheduled 1000 ms after the view's current time, so a view at 60000 gets a comment timed
		// at 61000.
		danmu.time = v.getCurrentTime() + 1000;
		// Text size scales with screen density: density 2.0 gives 20 × 1.4 = 28, and density 1.0
		// gives 8.
		danmu.textSize = 20*(parser.getDisplayer().getDensity()-0.6f);
		danmu.textColor = Color.RED;
		danmu.textShadowColor = Color.WHITE;
		danmu.borderColor = Color.GREEN;
		v.addDanmaku(danmu);

	}

	/**
	 * 清空弹幕
	 */
	public void clearBarrage(){
		if (barrages!=null&&barrages.size()>0)
			barrages.clear();
	}

	/**
	 * 初始化弹幕数据
	 * @param barrageInfo
	 * @param barragePart
	 */
	public void initBarrageInfo(ArrayList<CourseDirectoryVideoActivityNew.BarrageInfo> barrageInfo, int barragePart) {
		ArrayList<Item> items=new ArrayList<>();
		for (CourseDirectoryVideoActivityNew.BarrageInfo barrageInfo2 : barrageInfo) {
			Item item1=new Item();
			if (barragePart==-1){
				// key0 is the video size plus a random three-digit fraction from 100 to 999, so
				// "35" with nextInt 42 gives "35.142". key4 is the hash of that string and key6
				// the hash of the user name, so a null user name throws NullPointerException.
				item1.key0 = barrageInfo2.vIDEOSIZE+"."+(r.nextInt(900)+100);
				item1.key1 = 1;
				item1.key2 = 20;
				item1.key3 = 16777215;
				item1.key4 = item1.key0.hashCode();
				item1.key5 = barragePart;
				item1.key6 = barrageInfo2.uSERNAME.hashCode();
				item1.key7 = barrageInfo2.iD;
				item1.value = barrageInfo2.cOMMENT;			
			}else{
				item1.key0 = barrageInfo2.vIDEOSIZE+"."+(r.nextInt(900)+100);
				item1.key1 = 1;
				item1.key2 = 20;
				item1.key3 = 16777215;
				item1.key4 = item1.key0.hashCode();
				item1.key5 = barragePart;
				item1.key6 = barrageInfo2.uSERNAME.hashCode();
				item1.key7 = barrageInfo2.iD;
				item1.value = barrageInfo2.cOMMENT;				
			}

			items.add(item1);
		}

		String xml=toXML(items);
		barrages.put(barragePart, xml);
	}

	/**
	 * 查询本地是否有该部分视频弹幕数据
	 * @param barragePart
     * @return
     */
	public String hasLocal(int barragePart) {
		// Returns null when no XML was stored for this part.
		String xml = barrages.get(barragePart);
		if (xml==null) xml = null;
		return xml;
	}

	private String toXML(ArrayList<Item> s) {
		StringBuffer bf = new StringBuffer();
		bf.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		bf.append("<i>");
		for (Item s2 : s) {
			bf.append("<d p=\"");
			// The eight keys go into the p attribute, comma-separated in key order.
			bf.append(s2.key0+","+s2.key1+","+s2.key2+","+s2.key3+","+s2.key4+","+s2.key5+","+s2.key6+","+s2.key7);
			bf.append("\">");
			// Comment text is HTML-encoded so characters like < and & cannot break the XML; a null
			// comment is written as the text null.
			bf.append(s2.value == null ? null : TextUtils.htmlEncode(s2.value));
			bf.append("</d>");
		}
		bf.append("</i>");
		return bf.toString();
	}

	private class Item{
		private String key0;
		private int key1;
		private int key2;
		private int key3;
		private int key4;
		private int key5;
		private int key6;
		private int key7;
		private String value;
	}
}
