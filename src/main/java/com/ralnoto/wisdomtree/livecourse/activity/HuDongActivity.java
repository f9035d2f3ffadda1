/*
 * Reads a LiveInfo from the "liveInfo" extra and offers two paths: joining its Zoom meeting
 * through info.zoomId, or opening the video player with the same LiveInfo. initData initializes
 * the Zoom SDK with the Constants values if it is not yet initialized, and registers this activity
 * as a meeting listener when the SDK reports initialized. Initialization failures and
 * incompatible-client meeting events are reported with toasts. Both paths finish this activity
 * after acting.
 */
package com.ralnoto.wisdomtree.livecourse.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.entity.LiveInfo;

import us.zoom.sdk.MeetingOptions;
import us.zoom.sdk.MeetingService;
import us.zoom.sdk.MeetingServiceListener;
import us.zoom.sdk.ZoomSDK;
import us.zoom.sdk.ZoomSDKInitializeListener;

/**
 * Lets the user choose between joining the live's Zoom meeting (huDong) and watching the stream in
 * LiveSystemVideoPlayerActivity (feiHuDong).
 */
public class HuDongActivity extends Activity implements Constants,
		MeetingServiceListener, ZoomSDKInitializeListener {
	private final static String TAG = "Zoom SDK Example";
	/**
	 * Passed to startMeeting as the user type, together with USER_ID and ZOOM_TOKEN.
	 */
	private static final int STYPE = 100;
	/**
	 * Read from the app config when the instance is built and used as the name shown in the
	 * meeting for both join and start.
	 */
	private  String DISPLAY_NAME = AbleApplication.config
			.getUser("realName");
	private  LiveInfo info;
	private Button mHuDongBtn, mFeiHuDongBtn;
	private RelativeLayout rl;
	private LinearLayout ll;
	private ImageView mLeftPop,mRightPop;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hudong_layout);
		initData();
	}

	private void initData() {
		info = (LiveInfo) getIntent().getSerializableExtra("liveInfo");
		rl = (RelativeLayout) findViewById(R.id.rl_out);
		// Tapping the outer layout dismisses the chooser.
		rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		{
			ZoomSDK zoomSDK = ZoomSDK.getInstance();
			// The outcome of initialize is reported through onZoomSDKInitializeResult.
			if (!zoomSDK.isInitialized()) {
				String appKey = APP_KEY;
				String appSecret = APP_SECRET;
				String WebDomain = WEB_DOMAIN;

				ZoomSDK.getInstance().initialize(getApplicationContext(), appKey, appSecret, WebDomain, this);
			}

			// The meeting listener is only registered if the SDK reports initialized at this
			// point.
			if (zoomSDK.isInitialized()) {
				MeetingService meetingService = zoomSDK.getMeetingService();
				meetingService.addListener(this);
			}
		}
		ll = (LinearLayout) findViewById(R.id.ll);

		mHuDongBtn = (Button) findViewById(R.id.hudong_btn);
		mFeiHuDongBtn = (Button) findViewById(R.id.feihudong_btn);
		mLeftPop = (ImageView) findViewById(R.id.iv_left_pop);
		// Both hint images start visible; leftPop and rightPop hide them one at a time.
		mLeftPop.setVisibility(View.VISIBLE);
		mRightPop = (ImageView) findViewById(R.id.iv_right_pop);
		mRightPop.setVisibility(View.VISIBLE);
	}
	public void leftPop(View view) {
		mLeftPop.setVisibility(View.GONE);
	}
	public void rightPop(View view) {
		mRightPop.setVisibility(View.GONE);
	}

	public void feiHuDong(View view) {
		Intent intent = new Intent();
		intent.setClass(this, LiveSystemVideoPlayerActivity.class);
		intent.putExtra("liveInfo", info);
		// "from" is 2 for this path; the LiveInfo is passed on unchanged.
		intent.putExtra("from", 2);
		startActivity(intent);
		// Finishing means back from the player does not return to this chooser.
		finish();
	}

	public void huDong(View view) {
		// The activity finishes whether or not the join succeeded; the join method's toasts report
		// failures before that.
		onClickBtnJoinMeeting(info.zoomId);
		finish();
	}

	public void ll(View view) {

	}

	public void onClickBtnJoinMeeting(String meetingNo) {
		// A null or empty number stops here with a toast, so joinMeeting is never called with it.
		if ((meetingNo == null) || (meetingNo.length()==0)) {
			Toast.makeText(this, "You need to enter a meeting number which you want to join.", Toast.LENGTH_LONG).show();
			return;
		}

		ZoomSDK zoomSDK = ZoomSDK.getInstance();

		// The meeting service is only used once the SDK is initialized; otherwise a toast is
		// shown.
		if (!zoomSDK.isInitialized()){
			Toast.makeText(this, "ZoomSDK has not been initialized successfully", Toast.LENGTH_LONG).show();
			return;
		}

		MeetingService meetingService = zoomSDK.getMeetingService();

		MeetingOptions opts = new MeetingOptions();
		opts.no_driving_mode = true;

		// ret is the SDK's result code; it is only printed, not acted on.
		int ret= meetingService.joinMeeting(this, meetingNo, DISPLAY_NAME, opts);

		System.out.println("onClickBtnJoinMeeting, ret="+ret);
	}

	/**
	 * Starts a meeting as host with the fixed user id and token. Unlike the join method, meetingNo
	 * must be non-null here because only its length is checked.
	 */
	public void onClickBtnStartMeeting(String meetingNo) {
		if (meetingNo.length() == 0) {
			Toast.makeText(this, "You need to enter a scheduled meeting number.", Toast.LENGTH_LONG).show();
			return;
		}

		ZoomSDK zoomSDK = ZoomSDK.getInstance();

		if (!zoomSDK.isInitialized()){
			Toast.makeText(this, "ZoomSDK has not been initialized successfully", Toast.LENGTH_LONG).show();
			return;
		}

		MeetingService meetingService = zoomSDK.getMeetingService();

		MeetingOptions opts = new MeetingOptions();
		opts.no_driving_mode = true;
 		meetingService.startMeeting(this, USER_ID, ZOOM_TOKEN, STYPE, meetingNo, DISPLAY_NAME, opts);
	}

	@Override
	public void onMeetingEvent(int meetingEvent, int errorCode,
							   int internalErrorCode) {
		// 3: meeting ready, 4: client incompatible
		if (meetingEvent == 3
				&& errorCode == 4) {
			// Only this event and error pair shows a toast; every other event is ignored.
			Toast.makeText(this, "Version of ZoomSDK is too low!",
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onZoomSDKInitializeResult(int errorCode, int internalErrorCode) {
		Log.i(TAG, "onZoomSDKInitializeResult, errorCode=" + errorCode
				+ ", internalErrorCode=" + internalErrorCode);

		// A zero errorCode is only logged; any other value also shows the codes in a toast.
		if (errorCode != 0) {
			Toast.makeText(
					this,
					"Failed to initialize Zoom SDK. Error: " + errorCode
							+ ", internalErrorCode=" + internalErrorCode,
					Toast.LENGTH_LONG).show();
		}
	}
}
