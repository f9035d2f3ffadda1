package com.ralnoto.wisdomtree.livecourse.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.livecourse.utils.AskView;
import com.ralnoto.wisdomtree.livecourse.utils.LiveReplayInfo;
import com.ralnoto.wisdomtree.livecourse.utils.ReportedData;
import com.ralnoto.wisdomtree.livecourse.utils.TalkUtils;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.receiver.WifiBroadCastReceiver;
import com.ralnoto.wisdomtree.utils.FileUtil;
import com.ralnoto.wisdomtree.utils.SharedPreferenceUtil;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.vlc.VlcMediaPlayerView;
import com.ralnoto.wisdomtree.widget.MyListView;
import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint({"SimpleDateFormat", "HandlerLeak"})
public class LiveSystemVideoPlayerActivityOld extends BaseActivity implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener, View.OnTouchListener, LiveCourseSystemTalkAdapter.OnLiveClickListener,
		SurfaceHolder.Callback, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
		DialogInterface.OnKeyListener, TextWatcher,
		VlcMediaPlayerView.MediaPlayStatusClickListener {

	private LinearLayout mLeftLine, mRightLine, mLeftAskLine;

	private RelativeLayout topiclayout;

	private RelativeLayout vote;

	private ArrayList<TalkUtils> talks;
	private ArrayList<TalkUtils> danmus;
	private ReportedData rd;
	private LiveReplayInfo liveinfo;
	private EditText et_ask;
	private LinearLayout btn_send;
	private Button btn_ask_send;
	private LiveCourseSystemTalkAdapter talkAdapter;
	private LiveCourseSystemTalkAdapter danmuAdapter;
	private RadioGroup radiogroup;
	private LinearLayout rl;
	private View line;
	private AskView askview;
	private ImageView no_danmu_list;// 没有弹幕
	private ImageView no_quest_list;// 没有提问

	private VlcMediaPlayerView mediaPlayerView;
	private boolean isflag;
	private ProgressBar progressBar;
	private String urlVideo;

	private Handler handlerWifi;

	private MyListView asklist;
	private MyListView danmulist;
	private Handler timeHandler;

	private int sendAskTime, sendDataTime, watchDataTime,mSurveyState;
	boolean isProgress;
	private TimeRecord tr;
	private WatchThread wt;
	private DivaideTime2 mDivaideTime2;

	private static final String logUrl = IP.HXAPP
			+ "/appstudent/appserver/base/addLog";

	private boolean isSurvey;

	private String surveyPath;

	private String danmuInfo;

	private ArrayList<Line> lines;

	private long mLiveStartTime;

	private boolean StackFromBottomDanmu;

	private LinearLayout normalStream,normalStreamInner,normalStreamTest,normalStreamTestInner;

	private TextView normalOne,normalTwo,innerOne,innerTwo,testNormalOne,testNormalTwo,testInnerOne,testInnerTwo;

	// Field names must match the JSON stored in preferences, because gson fills them by name.
	// Renaming one silently drops that value from cached danmu.
	private class Danmu {
		private String userId, content, fullHeadPicPath, realName;
	}

	private class SpfDanmu {
		private ArrayList<Danmu> danmus;
	}

	private WifiBroadCastReceiver wifiReceiver;

	// Maps lines by index onto eight labels: 0-1 normal row, 2-3 inner row, 4-5 test row, 6-7 test
	// inner row. A null list only wires the click listeners. An empty list or more than eight
	// leaves visibility untouched; beyond eight only the first eight names are shown.
	private void changeStreamUrl(){
		normalOne = (TextView) findViewById(R.id.normal_one);
		normalOne.setOnClickListener(this);
		normalTwo = (TextView) findViewById(R.id.normal_two);
		normalTwo.setOnClickListener(this);
		innerOne = (TextView) findViewById(R.id.inner_one);
		innerOne.setOnClickListener(this);
		innerTwo = (TextView) findViewById(R.id.inner_two);
		innerTwo.setOnClickListener(this);
		testNormalOne = (TextView) findViewById(R.id.test_normal_one);
		testNormalOne.setOnClickListener(this);
		testNormalTwo = (TextView) findViewById(R.id.test_normal_two);
		testNormalTwo.setOnClickListener(this);
		testInnerOne = (TextView) findViewById(R.id.test_inner_one);
		testInnerOne.setOnClickListener(this);
		testInnerTwo = (TextView) findViewById(R.id.test_inner_two);
		testInnerTwo.setOnClickListener(this);
		if(lines != null){
			if(lines.size() > 0){
				normalOne.setText(lines.get(0).lineName);
			}
			if(lines.size() > 1){
				normalTwo.setText(lines.get(1).lineName);
			}
			if(lines.size() > 2){
				innerOne.setText(lines.get(2).lineName);
			}
			if(lines.size() > 3){
				innerTwo.setText(lines.get(3).lineName);
			}
			if(lines.size() > 4){
				testNormalOne.setText(lines.get(4).lineName);
			}
			if(lines.size() > 5){
				testNormalTwo.setText(lines.get(5).lineName);
			}
			if(lines.size() > 6){
				testInnerOne.setText(lines.get(6).lineName);
			}
			if(lines.size() > 7){
				testInnerTwo.setText(lines.get(7).lineName);
			}
			// For an odd count the unused last slot of its row is INVISIBLE rather than GONE, so
			// the lone label keeps its half-width place. For example, 3 lines shows normalOne,
			// normalTwo and innerOne, with innerTwo INVISIBLE, and shows two row layouts.
			if(lines.size() == 1){
				setNormalVisible(View.VISIBLE,View.INVISIBLE,View.GONE,View.GONE);
				setLayoutVisible(View.VISIBLE,View.GONE,View.GONE,View.GONE);
			}else if(lines.size() == 2){
				setNormalVisible(View.VISIBLE,View.VISIBLE,View.GONE,View.GONE);
				setLayoutVisible(View.VISIBLE,View.GONE,View.GONE,View.GONE);
			}else if(lines.size() == 3){
				setNormalVisible(View.VISIBLE,View.VISIBLE,View.VISIBLE,View.INVISIBLE);
				setLayoutVisible(View.VISIBLE,View.VISIBLE,View.GONE,View.GONE);
			}else if(lines.size() == 4){
				setNormalVisible(View.VISIBLE,View.VISIBLE,View.VISIBLE,View.VISIBLE);
				setLayoutVisible(View.VISIBLE,View.VISIBLE,View.GONE,View.GONE);
			}else if(lines.size() == 5){
				setNormalVisible(View.VISIBLE,View.VISIBLE,View.VISIBLE,View.VISIBLE);
				// The test labels are only set from five lines up; below that their rows stay GONE
				// through setLayoutVisible.
				setTestVisible(View.VISIBLE,View.INVISIBLE,View.GONE,View.GONE);
				setLayoutVisible(View.VISIBLE,View.VISIBLE,View.VISIBLE,View.GONE);
			}else if(lines.size() == 6){
				setNormalVisible(View.VISIBLE,View.VISIBLE,View.VISIBLE,View.VISIBLE);
				setTestVisible(View.VISIBLE,View.VISIBLE,View.GONE,View.GONE);
				setLayoutVisible(View.VISIBLE,View.VISIBLE,View.VISIBLE,View.GONE);
			}else if(lines.size() == 7){
				setNormalVisible(View.VISIBLE,View.VISIBLE,View.VISIBLE,View.VISIBLE);
				setTestVisible(View.VISIBLE,View.VISIBLE,View.VISIBLE,View.INVISIBLE);
				// With seven lines the fourth row is shown because testInnerOne sits in it;
				// testInnerTwo only holds its place.
				setLayoutVisible(View.VISIBLE,View.VISIBLE,View.VISIBLE,View.VISIBLE);
			}else if(lines.size() == 8){
				setNormalVisible(View.VISIBLE,View.VISIBLE,View.VISIBLE,View.VISIBLE);
				setTestVisible(View.VISIBLE,View.VISIBLE,View.VISIBLE,View.VISIBLE);
				setLayoutVisible(View.VISIBLE,View.VISIBLE,View.VISIBLE,View.VISIBLE);
			}
		}
	}
	private void setNormalVisible(int visible1,int visible2,int visible3,int visible4){
		normalOne.setVisibility(visible1);
		normalTwo.setVisibility(visible2);
		innerOne.setVisibility(visible3);
		innerTwo.setVisibility(visible4);
	}

	private void setTestVisible(int visible1,int visible2,int visible3,int visible4){
		testNormalOne.setVisibility(visible1);
		testNormalTwo.setVisibility(visible2);
		testInnerOne.setVisibility(visible3);
		testInnerTwo.setVisibility(visible4);
	}

	private void setLayoutVisible(int visible1,int visible2,int visible3,int visible4){
		normalStream.setVisibility(visible1);
		normalStreamInner.setVisibility(visible2);
		normalStreamTest.setVisibility(visible3);
		normalStreamTestInner.setVisibility(visible4);
	}

	private void sendErroiMessagge() {
		HashMap<String, String> map = new HashMap<>();
		map.put("project", "android");
		// userId is only sent when present; the report still goes out without it.
		if (AbleApplication.userId != null) {
			map.put("userId", AbleApplication.userId);
		}
		map.put("module", "14");
		String errorStr = "扫描到直播";
		map.put("content", errorStr);
		map.put("errorInfo", errorStr);
		ThreadPoolUtils.execute(new Handler(), logUrl, map, 1);
	}
	/**
	 * 判断网络是否在运行
	 */
	private void isWifi() {
		// The report fields are set to hls/4 whatever the network result.
		rd.streamName = "hls";
		rd.streamType = "4";
		// Playback restarts only when getNetWork returns 1, a url and player exist, and isflag is
		// false. Any other result just shows the progress bar.
		if (1 == FileUtil.getNetWork(LiveSystemVideoPlayerActivityOld.this)) {
			if(urlVideo != null && mediaPlayerView != null && !isflag){
				mediaPlayerView.playByUrl(urlVideo, true);
			}
		} else {
			mediaPlayerPause();
		}
	}
	public void resgistWifiReceiver(){
		// handlerWifi must already be assigned, since the receiver keeps the reference it gets
		// now.
		wifiReceiver = new WifiBroadCastReceiver(handlerWifi);
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(wifiReceiver,filter);
	}

	// Only shows the progress bar; the player itself is not called here.
	private void mediaPlayerPause() {
		progressBar.setVisibility(View.VISIBLE);
	}
	/**
	 * 开始计算观看学生时间
	 */
	private void startWatchDataTime() {
		// The counter is reset to 60 before wt is queued, so a restart counts from the full value.
		watchDataTime = 60;
		ThreadPoolUtils.execute(wt);
	}

	// Runs on a pool thread and posts the elapsed milliseconds since mLiveStartTime once a second.
	// It stops only when isProgress turns false, up to one second later. An interrupt is caught
	// and the loop carries on.
	private void liveProgress(){
		ThreadPoolUtils.execute(new Runnable(){

			@Override
			public void run() {
				while(isProgress){
					try {
						setLiveProgress(System.currentTimeMillis()-mLiveStartTime);
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	/**
	 * 开始计算答题时间
	 */
	public void startTime() {
		// The counter is reset to 60 before tr is queued.
		sendDataTime = 60;
		ThreadPoolUtils.execute(tr);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
								  int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// In the danmu tab, send is enabled whenever the box has text. Enabling means attaching
		// this as the click listener and not calling setEnabled.
		if (radiogroup.getCheckedRadioButtonId() == R.id.left) {
			if (!TextUtils.isEmpty(et_ask.getText().toString())) {
				btn_ask_send.setOnClickListener(this);
				// setBackground exists from API 16 on; older devices need setBackgroundDrawable.
				if (Build.VERSION.SDK_INT >= 16) {
					btn_ask_send.setBackground(getResources().getDrawable(
							R.drawable.my_ask_shapr));
				} else {
					btn_ask_send.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.my_ask_shapr));
				}
			} else {
				btn_ask_send.setOnClickListener(null);
				if (Build.VERSION.SDK_INT >= 16) {
					btn_ask_send.setBackground(getResources().getDrawable(
							R.drawable.my_not_ask_shapr));
				} else {
					btn_ask_send.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.my_not_ask_shapr));
				}
			}
		} else if (radiogroup.getCheckedRadioButtonId() == R.id.left_ask) {
			// In the ask tab the button only changes while sendAskTime is negative. Otherwise it
			// keeps whatever state it had.
			if (sendAskTime < 0) {
				if (!TextUtils.isEmpty(et_ask.getText().toString())) {
					btn_ask_send.setOnClickListener(this);
					if (Build.VERSION.SDK_INT >= 16) {
						btn_ask_send.setBackground(getResources().getDrawable(
								R.drawable.my_ask_shapr));
					} else {
						btn_ask_send.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.my_ask_shapr));
					}
				} else {
					btn_ask_send.setOnClickListener(null);
					if (Build.VERSION.SDK_INT >= 16) {
						btn_ask_send.setBackground(getResources().getDrawable(
								R.drawable.my_not_ask_shapr));
					} else {
						btn_ask_send.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.my_not_ask_shapr));
					}
				}
			}
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	public DivaideTime2 getInstance2() {
		// Created once on first use; the second check stops two threads that both saw null from
		// each making an instance.
		if (mDivaideTime2 == null) {
			synchronized (DivaideTime2.class) {
				if (mDivaideTime2 == null) {
					mDivaideTime2 = new DivaideTime2();
				}
			}
		}
		return mDivaideTime2;
	}

	public void sendSurveyData(int mSurverState){
		// hashMap is shared, so it is cleared first to keep keys from an earlier request out of
		// this one. The reply arrives on handler as message 11.
		hashMap.clear();
		hashMap.put("quote",""+mSurverState);
		hashMap.put("liveId",""+ liveinfo.liveId);
		hashMap.put("userId", AbleApplication.userId);
		ThreadPoolUtils.execute(handler, surveyPath, hashMap, 11);
	}

	private void setSurveyState(int surveyState){
		mSurveyState = surveyState;
		isSurvey = true;
		// Drops every pending timeHandler message, including queued progress messages, before the
		// survey request goes out.
		timeHandler.removeCallbacksAndMessages(null);
		sendSurveyData(mSurveyState);
	}

	private void setLiveProgress(long mLiveProgress){
		// Message 4 carries a boxed long in obj, so the handler must read it as a Long. Going
		// through timeHandler keeps view updates off the pool thread.
		Message msg = timeHandler.obtainMessage(4);
		msg.obj = mLiveProgress;
		timeHandler.sendMessage(msg);
	}

	private void initTopic() {
		topiclayout = (RelativeLayout) findViewById(R.id.topiclayout);
		topiclayout.setVisibility(View.VISIBLE);
		danmulist = (MyListView) findViewById(R.id.danmulist);
		asklist = (MyListView) findViewById(R.id.asklist);
		no_danmu_list = (ImageView) findViewById(R.id.no_danmu_list);
		no_quest_list = (ImageView) findViewById(R.id.no_quest_list);
		no_danmu_list.setVisibility(View.VISIBLE);
		no_quest_list.setVisibility(View.INVISIBLE);
		asklist.setonRefreshListener(new MyListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				pd.show();
				askview.getHistoryAsk(String.valueOf(liveinfo.liveId), 1);
			}
		});
		rl = (LinearLayout) findViewById(R.id.rl);
		line = findViewById(R.id.line);
		danmuAdapter = new LiveCourseSystemTalkAdapter(LiveSystemVideoPlayerActivityOld.this,
				danmus, 3, liveinfo.isStudent);
		danmulist.setAdapter(danmuAdapter);
		talkAdapter = new LiveCourseSystemTalkAdapter(LiveSystemVideoPlayerActivityOld.this,
				talks, 1, liveinfo.isStudent);
		asklist.setAdapter(talkAdapter);
		talkAdapter.setOnLiveClickListener(this);
		radiogroup = (RadioGroup) findViewById(R.id.radiogroup);
		radiogroup.setOnCheckedChangeListener(this);
		mLeftLine = (LinearLayout) findViewById(R.id.left_line);
		mLeftAskLine = (LinearLayout) findViewById(R.id.left_ask_line);
		mRightLine = (LinearLayout) findViewById(R.id.right_line);
		mLeftLine.setVisibility(View.VISIBLE);
		mLeftAskLine.setVisibility(View.INVISIBLE);
		// Students keep the right tab's space with INVISIBLE; others have it removed with GONE.
		if (liveinfo.isStudent == 1) {// 是学生
			mRightLine.setVisibility(View.INVISIBLE);
		} else {// 不是学生
			mRightLine.setVisibility(View.GONE);
		}
		et_ask = (EditText) findViewById(R.id.et_ask);
		btn_send = (LinearLayout) findViewById(R.id.btn_send);
		btn_ask_send = (Button) findViewById(R.id.btn_ask_send);
		btn_ask_send.setOnClickListener(this);
		et_ask.addTextChangedListener(this);
		et_ask.setHint("输入想发射的弹幕");
		danmulist.setVisibility(View.VISIBLE);
		asklist.setVisibility(View.INVISIBLE);
		// vote is not looked up here, so it must be assigned before initTopic runs.
		vote.setVisibility(View.INVISIBLE);
		rl.setVisibility(View.VISIBLE);
		line.setVisibility(View.VISIBLE);
		// Cached danmu is kept per user and live under the key "userId-liveId". A missing entry
		// yields null from gson, and the list is left as it was.
		danmuInfo = SharedPreferenceUtil.getString(AbleApplication.userId + "-"
				+ liveinfo.liveId, null, LiveSystemVideoPlayerActivityOld.this);
		SpfDanmu spfDanmu = gson.fromJson(danmuInfo, SpfDanmu.class);
		if (spfDanmu != null) {
			if (spfDanmu.danmus != null && spfDanmu.danmus.size() > 0) {
				for (int i = 0; i < spfDanmu.danmus.size(); i++) {
					TalkUtils talkUtils = new TalkUtils();
					talkUtils.realName = spfDanmu.danmus.get(i).realName;
					talkUtils.content = spfDanmu.danmus.get(i).content;
					talkUtils.fullHeadPicPath = spfDanmu.danmus.get(i).fullHeadPicPath;
					talkUtils.userId = spfDanmu.danmus.get(i).userId;
					if (danmus != null) {
						// Caps the list at 50 by dropping the oldest before each add. For example,
						// 48 held plus 5 cached gives 50, with the three oldest gone.
						if (danmus.size() == 50) {
							danmus.remove(0);
						}
					}
					danmus.add(talkUtils);
				}
			}
		}
		if (danmus != null && danmus.size() > 0) {
			no_danmu_list.setVisibility(View.INVISIBLE);
			danmuAdapter.setData(danmus, 3);
			// Switches to bottom-anchored auto-scroll once there are at least three items, and
			// only once, guarded by the flag.
			if (!StackFromBottomDanmu) {
				if (!(danmus == null || danmus.size() < 3)) {
					StackFromBottomDanmu = true;
					danmulist.setStackFromBottom(true);
					danmulist
							.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
				}
			}
		} else {
			no_danmu_list.setVisibility(View.VISIBLE);
		}
		// Loads page 1 of the ask history; pull-to-refresh repeats the same request.
		pd.show();
		askview.getHistoryAsk(String.valueOf(liveinfo.liveId), 1);
	}
}
