/*
 * Shows a live course as two panes, a video stream and a whiteboard image, that trade the small
 * and large slots. onCreate reads live_course_id, subscribes to the course's message topic through
 * Action, and posts -2 to liveHandler, which requests the course info. handleMessage parses a
 * what-1 reply, builds the stream URL once, starts playVideo and loads the whiteboard image. Later
 * "changePaper" broadcasts replace the image, player events in liveHandler reveal the video's
 * pane, and changeBtn rebuilds the player on the other surface.
 */
package com.ralnoto.wisdomtree.livecourse.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.frame.Action;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.player.VideoPlayer;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.widget.PointViewPager;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * 直播教室：直播视频与白板图片
 * 
 */
public class VirtualClassRoom extends BaseActivity implements Handler.Callback,
		View.OnClickListener {
	private final String TAG = "VirtualClassRoom";
	private ImageView imageViewSmall;
	private ImageView imageViewLarger;
	private SurfaceView surfaceViewSmall;
	private SurfaceView surfaceViewLarger;
	/**
	 * True when the current player draws on the small surface; playVideo flips it before binding,
	 * and the 260 event uses it to pick which panes show.
	 */
	private boolean isSmall;
	private PointViewPager pointViewPager;
	private BroadcastReceiver receiver;
	/**
	 * -1 means the extra was absent; then nothing is subscribed to, fetched or unsubscribed.
	 */
	private int live_course_id;
	/**
	 * Set at most once, from a course info reply; playVideo does nothing but warn while it is
	 * null.
	 */
	private String rtmp_url;
	private final String LIVE_URL = IP.LIVE
			+ ("/liveteaching/getLiveCourseInfo");
	private Type type;
	/**
	 * Gson fills these fields by name from both the course info reply and the broadcast payload;
	 * each message uses only some of them.
	 */
	private class Json{
		private String whiteboard_page_now_pic;//图片地址url
		private String stream_subscribe_server;//视频地址
		private String stream_name;//直播间标识
		private String functionName;
		private String image_url;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_room);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		getWindow().addFlags(
				android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		pointViewPager = (PointViewPager) findViewById(R.id.pointViewPager);
		initPointPagerView();
		initLiveHandler();
		type = new TypeToken<Json>() {
		}.getType();
		live_course_id = getIntent().getIntExtra("live_course_id", -1);
		System.out.println("live_course_id---" + live_course_id);
		surfaceViewSmall = (SurfaceView) findViewById(R.id.surfaceViewSmall);
		imageViewSmall = (ImageView) findViewById(R.id.imageViewSmall);
		surfaceViewLarger = (SurfaceView) findViewById(R.id.surfaceViewLarger);
		imageViewLarger = (ImageView) findViewById(R.id.imageViewLarger);
		findViewById(R.id.changeBtn).setOnClickListener(this);
		findViewById(R.id.backBtn).setOnClickListener(this);

		// Only the large image is visible until the first 260 event, so no blank surface shows
		// while loading.
		surfaceViewSmall.setVisibility(View.INVISIBLE);
		imageViewSmall.setVisibility(View.INVISIBLE);
		surfaceViewLarger.setVisibility(View.INVISIBLE);
		imageViewLarger.setVisibility(View.VISIBLE);

		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String MSG_CONTENT = intent.getStringExtra("MSG_CONTENT");
				// Only functionName "changePaper" is acted on; its image_url goes through
				// showBitmap.
				Json json=gson.fromJson(MSG_CONTENT, type);
				Log.e("VirtualClassRoom", MSG_CONTENT);
				if("changePaper".equals(json.functionName)){
					showBitmap(json.image_url);
				}
			}
		};
		Action.setOnMqttMessageReceiver(this, receiver);

		if (live_course_id != -1) {
			// 订阅直播间消息
			Action.changeSubscribeBroadcast(this,
					new String[] { "livecourseid_" + live_course_id },
					1);
			// Posting -2 defers the course info request to the handler's -2 case.
			liveHandler.sendEmptyMessage(-2);
		} else {
			showToast("参数错误！");
		}
	}

	private Handler liveHandler;

	private void initLiveHandler() {
		liveHandler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				// what 1 pins the surface buffer to the video's reported size.
				if (msg.what == 1) {
					player.mSurfaceHolder.setFixedSize(player.mVideoWidth,
							player.mVideoHeight);
				} else if (msg.what == 2) {
					Bundle b = msg.getData();
					int event = b.getInt("event");
					// Only 266 and 260 do anything beyond logging; both dismiss pd.
					if (event == 259) {
						Log.e("EventHandler", "Buffering");
					} else if (event == 265) {
						Log.e("EventHandler", "EndReached");
					} else if (event == 272) {
						Log.e("EventHandler", "SnapshotTaken");
					} else if (event == 276) {
						Log.e("EventHandler", "RecordingFinished");
					} else if (event == 266) {
						Log.e("EventHandler", "EncounteredError");
						pd.dismiss();
					} else if (event == 260) {
						Log.e("EventHandler", "Playing");
						pd.dismiss();
						// When isSmall is true the video is on the small surface, so that surface
						// and the large image show and the other two hide; otherwise the reverse.
						if (isSmall) {
							surfaceViewLarger.setVisibility(View.INVISIBLE);
							imageViewLarger.setVisibility(View.VISIBLE);
							surfaceViewSmall.setVisibility(View.VISIBLE);
							imageViewSmall.setVisibility(View.INVISIBLE);
						} else {
							surfaceViewSmall.setVisibility(View.INVISIBLE);
							imageViewSmall.setVisibility(View.VISIBLE);
							surfaceViewLarger.setVisibility(View.VISIBLE);
							imageViewLarger.setVisibility(View.INVISIBLE);
						}
					}
				} else if (msg.what == -2) {
					getClassRoomInfo(live_course_id + "");
				}
				return false;
			}
		});
	}

	private void getClassRoomInfo(String live_courseId) {
		// pd is shown here and dismissed by the 260 or 266 player event.
		pd.show();
		hashMap.clear();
		hashMap.put("course_id", live_courseId);
		ThreadPoolUtils.execute(handler, LIVE_URL, hashMap, 1);
	}

	private VideoPlayer player;

	private void playVideo() {
		// Each call fully releases any existing player and builds a new one on the other surface,
		// so changeBtn swaps the video's slot. The first call uses the small surface and the next
		// uses the large one.
		if (rtmp_url != null) {
			if (!isFinishing()) {
				pd.show();
			}
			if (player != null) {
				player.stop();
				player.deinit();
				player.getLibVLC().detachSurface();
				player.getLibVLC().destroy();
				player = null;
			}
			player = new VideoPlayer();
			if (isSmall) {
				isSmall = false;
				player.setSurface(surfaceViewLarger);
			} else {
				isSmall = true;
				player.setSurface(surfaceViewSmall);
			}
			player.init(this, liveHandler);
			player.setUrl(rtmp_url);
			player.startPlay();
		} else {
			showToast("没有直播地址!");
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == 1) {
			Json json = gson.fromJson(msg.obj.toString(), type);
			// The URL is built only once, as server plus "/" plus stream name (server A and name B
			// give A/B); later replies only refresh the whiteboard image.
			if (rtmp_url == null && !TextUtils.isEmpty(json.stream_subscribe_server)
					&& !TextUtils.isEmpty(json.stream_name)) {
				rtmp_url = json.stream_subscribe_server + "/" + json.stream_name;
				Log.v(TAG, rtmp_url);
				if (!isFinishing()) {
					playVideo();
				}
			}
			showBitmap(json.whiteboard_page_now_pic);
		}
		// Every message is also passed on to the base class, what 1 included.
		return super.handleMessage(msg);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			finish();
			break;
		case R.id.changeBtn:
			playVideo();
			break;
		}
	}

	/**
	 * 初始化PointViewPager
	 */
	private void initPointPagerView() {
		// Builds two fixed slides from drawables, each wrapped in a LinearLayout whose content
		// description holds its caption.
		ArrayList<View> views = new ArrayList<View>();
		LinearLayout l1 = new LinearLayout(this);
		ImageView iv1 = new ImageView(this);
		iv1.setScaleType(ImageView.ScaleType.FIT_XY);
		iv1.setImageResource(R.drawable.live1);
		l1.addView(iv1);
		l1.setContentDescription("职场礼仪");

		LinearLayout l2 = new LinearLayout(this);
		ImageView iv2 = new ImageView(this);
		iv2.setScaleType(ImageView.ScaleType.FIT_XY);
		iv2.setImageResource(R.drawable.live2);
		l2.addView(iv2);
		l2.setContentDescription("野外求生");

		views.add(l1);
		views.add(l2);
		pointViewPager.setViews(views, null);
	}

	private void showBitmap(String url) {
		// Relative paths get IP.BASE_IMG in front, and http or https URLs pass unchanged, so
		// "p/1.png" becomes IP.BASE_IMG + "p/1.png". Both image views get the same resolved URL,
		// so either can be the visible whiteboard.
		if (TextUtils.isEmpty(url)) {
			Log.e(TAG, "图片地址为空");
		} else {
			Log.e("pdf_url", url);
			AbleApplication.iLoader.displayImage(
					(url.startsWith("http://") || url.startsWith("https://")) ? url : (IP.BASE_IMG + url),
					imageViewSmall);
			AbleApplication.iLoader.displayImage(
					(!url.startsWith("http://") && !url.startsWith("https://")) ? (IP.BASE_IMG + url) : url,
					imageViewLarger);
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		// Mode 2 here matches the mode 1 subscription in onCreate for the same topic.
		if (live_course_id != -1) {
			// 取消订阅直播间消息
			Action.changeSubscribeBroadcast(this,
					new String[] { "livecourseid_" + live_course_id },
					2);
		}
		if (player != null) {
			player.stop();
			player.deinit();
			player = null;
		}
		super.onDestroy();
	}

}
