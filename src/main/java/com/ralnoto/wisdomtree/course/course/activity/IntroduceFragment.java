/*
 * Shows a course's introduction page: the courseId is posted to the course-detail URL on a worker
 * thread, and handleMessage parses the reply into a CourseInfo, fills one of two layouts chosen by
 * info.type, and sets up the host's enroll button from the filtered recruits. A SmallVideoPlayer,
 * rebuilt by initVideo on view creation and again on every resume, plays the preview clip.
 * playState is -1 when nothing is loaded and 1 when paused. onScale toggles between the portrait
 * page and a landscape full-screen player, and the host activity forwards back presses and
 * visibility changes to onKeyListener and changeStateListener.
 */
package com.ralnoto.wisdomtree.course.course.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseFragment;
import com.ralnoto.wisdomtree.course.enroll.CourseRecruitListActivity;
import com.ralnoto.wisdomtree.entity.CourseInfo;
import com.ralnoto.wisdomtree.entity.Video;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.utils.FileUtil;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.baidu.mobstat.StatService;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class IntroduceFragment extends BaseFragment implements View.OnClickListener, EnrollGroupFragment.OnKeyDownListener {
	/**
	 * One Intent is reused for every launch in onClick, so extras put by an earlier branch stay on
	 * it for later ones.
	 */
	private Intent intent;
	private String courseId, courseName;
	private View view;
	/**
	 * The host's bottom bar, hidden in landscape and shown again in portrait by onScale; it stays
	 * null when the host is not an EnrollGroupFragment.
	 */
	public View bottom;

	private ImageView videoIv;
	private Button startBtn;
	// 视频播放
	private SmallVideoPlayer svp;
	private RelativeLayout playerLayout, videoLayout;
	private LinearLayout touchView;
	private SeekBar seekBar;
	private TextView curTime, totalTime;
	private View scaleView, type1, type2;

	private RelativeLayout pt;

	/**
	 * Course-detail endpoint; findPCourseDetail posts the courseId here.
	 */
	private String xqUrl = IP.ONLINE + "/CreateCourse/app/findPCourseDetail";
	private EnrollGroupFragment parentActivity;
	private TextView enroll;
	/**
	 * -1 means no clip is loaded, so the start button calls playVideo. 1 means paused, so the
	 * start button resumes with playerStart. The value is not changed when playback begins.
	 */
	private int playState = -1;
	/**
	 * Set only when at least one recruit survives the filter in handleMessage; until then a tap on
	 * the enroll button does nothing.
	 */
	private boolean isEnroll = false;
	private CourseInfo info;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		intent = new Intent();
		// Both extras come from the host activity's intent, so courseId is null if the launcher
		// did not supply it; handleMessage later parses it with Integer.parseInt.
		Intent in = getActivity().getIntent();
		courseId = in.getStringExtra("courseId");
		courseName = in.getStringExtra("courseName");

		// Registering here lets the host pass key-down events to onKeyListener; the bottom bar
		// reference is kept for onScale.
		if (getActivity() instanceof EnrollGroupFragment) {
			EnrollGroupFragment parent = (EnrollGroupFragment) getActivity();
			bottom = parent.bottom;
			parent.setKeyDownListener(this);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_course_detail_introduce, null);

		type2 = view.findViewById(R.id.type2);
		type1 = view.findViewById(R.id.type1);
		// Both info layouts stay hidden until handleMessage learns info.type.
		type2.setVisibility(View.GONE);
		type1.setVisibility(View.GONE);
		pt = (RelativeLayout) view.findViewById(R.id.pt);
		curTime = (TextView) view.findViewById(R.id.curTime);
		seekBar = (SeekBar) view.findViewById(R.id.seekBar);
		totalTime = (TextView) view.findViewById(R.id.totalTime);
		View leftBtn = view.findViewById(R.id.leftBtn);
		leftBtn.setBackgroundDrawable(new BitmapDrawable(FileUtil.getBitmapScale(getCtx(), R.drawable.fresh_down_btn,
				1, -1, -90)));
		leftBtn.setOnClickListener(this);
		scaleView = view.findViewById(R.id.scaleView);
		scaleView.setOnClickListener(this);
		playerLayout = (RelativeLayout) view.findViewById(R.id.playerLayout);
		// Must run after playerLayout is found, since initVideo clears and fills it.
		initVideo();

		videoLayout = (RelativeLayout) view.findViewById(R.id.videoLayout);
		videoIv = (ImageView) view.findViewById(R.id.videoIv);
		startBtn = (Button) view.findViewById(R.id.startBtn);
		startBtn.setOnClickListener(this);

		touchView = (LinearLayout) view.findViewById(R.id.touchView);

		TextView name = (TextView) view.findViewById(R.id.name);
		name.setText(courseName);

		view.findViewById(R.id.click1).setOnClickListener(this);
		view.findViewById(R.id.click2).setOnClickListener(this);
		view.findViewById(R.id.click3).setOnClickListener(this);
		view.findViewById(R.id.click4).setOnClickListener(this);
		view.findViewById(R.id.click5).setOnClickListener(this);
		view.findViewById(R.id.click6).setOnClickListener(this);

		// The reply arrives later in handleMessage, which needs the views above already bound.
		findPCourseDetail();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Replaces the player built in onCreateView with a fresh one each time the page resumes,
		// so svp is set before onPause calls stopVideo.
		initVideo();
		videoIv.setVisibility(View.VISIBLE);
		startBtn.setVisibility(View.VISIBLE);
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		stopVideo();
		StatService.onPause(this);
	}

	private void stopVideo() {
		// Returns the player and every control to the not-loaded state (playState -1), so the next
		// start tap loads the clip again through playVideo.
		svp.playerStop();
		svp.setRun(false);
		playState = -1;
		seekBar.setProgress(0);
		curTime.setText(FileUtil.formatTime(0L, false));
		videoIv.setVisibility(View.VISIBLE);
		startBtn.setVisibility(View.VISIBLE);
	}

	private void initVideo() {
		// Dropping the old player first keeps only one SmallVideoPlayer in the layout.
		playerLayout.removeAllViews();
		svp = new SmallVideoPlayer(getCtx());
		// Id 100 is what onClick matches to pause on a tap on the video.
		svp.setId(100);
		svp.setOnClickListener(this);
		svp.setOnPreparedListener(new SmallVideoPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(VideoView vv) {
				// Duration comes in milliseconds and is shown in whole seconds, e.g. 95400 ms
				// gives a seek bar max of 95 and a total time formatted from 95.
				int max = vv.getDuration() / 1000;
				seekBar.setMax(max);
				totalTime.setText(FileUtil.formatTime(max, false));
				touchView.setVisibility(View.GONE);
				startBtn.setVisibility(View.GONE);
				videoIv.setVisibility(View.GONE);
			}
		});
		svp.setOnProgressListener(new SmallVideoPlayer.OnProgressListener() {

			@Override
			public void onProgress(VideoView vv) {
				// Progress uses the same seconds scale as the max set in onPrepared; updates are
				// skipped while paused.
				if (svp.isPlaying()) {
					int progress = vv.getCurrentPosition() / 1000;
					seekBar.setProgress(progress);
					curTime.setText(FileUtil.formatTime(progress, false));
				}
			}
		});
		svp.setOnCompletionListener(new SmallVideoPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(VideoView vv) {
				// Leaves full screen first so the portrait layout is back before the controls are
				// reset.
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					onScale();
				}
				stopVideo();
			}
		});
		svp.setOnErrorListener(new SmallVideoPlayer.OnErrorListener() {

			@Override
			public void onError(VideoView vv) {
				// On error the cover and start button come back, but playState is left as it was.
				touchView.setVisibility(View.GONE);
				videoIv.setVisibility(View.VISIBLE);
				startBtn.setVisibility(View.VISIBLE);
			}
		});
		playerLayout.addView(svp, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void findPCourseDetail() {
		dialog.show();
		hashMap.clear();
		hashMap.put("courseId", courseId);
		// The 1 is the message code that handleMessage matches to parse the reply as a JSON
		// string.
		ThreadPoolUtils.execute(handler, xqUrl, hashMap, 1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case 100:
			// Taps on the player only pause; resuming goes through the start button, which then
			// sees playState 1.
			if (svp.isPlaying()) {
				svp.playerPause();
				playState = 1;
				startBtn.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.leftBtn:
			// In landscape the back arrow leaves full screen instead of closing the page.
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				onScale();
			} else {
				getActivity().finish();
			}
			break;
		case R.id.scaleView:
			onScale();

			break;
		case R.id.startBtn:
			// Nothing happens until the detail has arrived with a clip URL.
			if (info != null && !TextUtils.isEmpty(info.courseMovieClipsSrc)) {
				if (playState == -1) {
					videoIv.setVisibility(View.GONE);
					touchView.setVisibility(View.VISIBLE);
					Video video = new Video();
					video.videoName = courseName;
					video.videoPath = info.courseMovieClipsSrc;
					svp.playVideo(video);
				} else if (playState == 1) {
					svp.playerStart();
				}
				startBtn.setVisibility(View.GONE);
			}
			break;
		case R.id.enroll:
			// The host starts the recruit list for result with request code 101, passing the whole
			// CourseInfo.
			if (isEnroll) {
				intent.setClass(ctx, CourseRecruitListActivity.class);
				intent.putExtra("CourseInfo", info);
				parentActivity.startActivityForResult(intent, 101);
			}
			break;
		case R.id.click1:// 推荐理由
			if (info != null) {
				intent.setClass(ctx, CourseIntroductionActivity.class);
				intent.putExtra("type", 5);
				// An empty or null recommend is sent as an empty string, so the receiver never
				// gets null under "data".
				if (TextUtils.isEmpty(info.recommend)) {
					intent.putExtra("data", "");
				} else {
					intent.putExtra("data", info.recommend);
				}
				startActivity(intent);
			}
			break;
		case R.id.click2:// 课程介绍
			intent.setClass(ctx, CourseIntroductionActivity.class);
			// Types 1, 2, 4 and 5 select what CourseIntroductionActivity shows; type 3 goes to
			// CourseTeachPlanActivity.
			intent.putExtra("type", 1);
			intent.putExtra("courseId", courseId);
			intent.putExtra("courseName", courseName);
			startActivity(intent);
			break;
		case R.id.click3:
			intent.setClass(ctx, CourseIntroductionActivity.class);
			intent.putExtra("type", 2);
			intent.putExtra("courseId", courseId);
			intent.putExtra("courseName", courseName);
			startActivity(intent);
			break;
		case R.id.click4:// 教程
			intent.setClass(ctx, CourseTeachPlanActivity.class);
			intent.putExtra("type", 3);
			intent.putExtra("courseId", courseId);
			intent.putExtra("courseName", courseName);
			startActivity(intent);
			break;
		case R.id.click5: // 老师介绍
			intent.setClass(ctx, CourseIntroductionActivity.class);
			intent.putExtra("type", 4);
			intent.putExtra("courseId", courseId);
			intent.putExtra("courseName", courseName);
			startActivity(intent);
			break;
		case R.id.click6:// 评论
			intent.setClass(ctx, CourseCommentActivity.class);
			intent.putExtra("courseId", courseId);
			intent.putExtra("courseName", courseName);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	/**
	 * Toggles by the current orientation rather than a stored flag, so two calls return to the
	 * starting mode.
	 */
	private void onScale() {
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {// 旋转回来
			WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
			// Assigning the flags field replaces every window flag, which also clears the
			// FLAG_FULLSCREEN set when entering landscape.
			attrs.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
			getActivity().getWindow().setAttributes(attrs);
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 竖屏

			ViewGroup.LayoutParams param = videoLayout.getLayoutParams();
			// The portrait player is 180 dp high and as wide as the stored screen width.
			param.height = AbleApplication.disUtil.dip2px(180.0F);// 竖
			param.width = AbleApplication.sWidth;
			videoLayout.setLayoutParams(param);

			scaleView.setBackgroundResource(R.drawable.scale_2);
			// Only the layout matching info.type is shown again; with no info both stay hidden.
			if (info != null && info.type == 1) {
				type1.setVisibility(View.VISIBLE);
			} else if (info != null) {
				type2.setVisibility(View.VISIBLE);
			}
			bottom.setVisibility(View.VISIBLE);
		} else {// 横屏
			getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);// 横版

			ViewGroup.LayoutParams param = videoLayout.getLayoutParams();
			// The rotation has not applied yet, so the stored width becomes the landscape height
			// minus the height of pt; e.g. a width of 1080 with pt at 120 px gives 960.
			param.height = AbleApplication.sWidth - pt.getHeight();
			param.width = AbleApplication.sHeight;
			videoLayout.setLayoutParams(param);

			scaleView.setBackgroundResource(R.drawable.scale_1);
			type1.setVisibility(View.GONE);
			type2.setVisibility(View.GONE);
			bottom.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onKeyListener(int keyCode, KeyEvent event) {
		boolean isBackKey = false;
		// Only ACTION_DOWN of the back key is handled; returning true tells the host the key was
		// consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				// In landscape, back only leaves full screen and the page stays open.
				onScale();
				isBackKey = true;
			} else {
				// In portrait the player's run flag is cleared, and returning false lets the host
				// handle back as usual.
				svp.setRun(false);
			}
		}
		return isBackKey;
	}

	@Override
	public boolean changeStateListener(boolean isShow) {
		// When the page is hidden during playback it pauses and sets playState 1 so the start
		// button resumes; it always returns false.
		if (!isShow && svp != null && svp.isPlaying()) {
			svp.playerPause();
			playState = 1;
			startBtn.setVisibility(View.VISIBLE);
		}
		return false;
	}

	@SuppressLint("NewApi")
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			// The reply is a JSON object whose rt field holds the course and whose courseLabelStr
			// holds the category label.
			Json json = gson.fromJson((String) msg.obj, new TypeToken<Json>() {
			}.getType());

			info = json.rt;
			// An empty rt leaves the page without details and the enroll button untouched.
			if (info == null) {
				dialog.dismiss();
				break;
			}
			// Integer.parseInt throws NumberFormatException unless courseId holds a decimal
			// integer.
			info.courseId = Integer.parseInt(courseId);// 在这里把课程id set进去
			// The cast expects the host to be an EnrollGroupFragment, which receives the info and
			// provides the enroll button.
			parentActivity = (EnrollGroupFragment) getActivity();
			parentActivity.info = info;
			enroll = parentActivity.enroll;// 报名
			enroll.setOnClickListener(this);
			AbleApplication.iLoader.displayImage(info.movieclipsScreenshot, videoIv);
			if (info.type == 1) {
				type1.setVisibility(View.VISIBLE);
			} else {
				type2.setVisibility(View.VISIBLE);
				TextView typeTv = (TextView) view.findViewById(R.id.type);
				if (TextUtils.isEmpty(json.courseLabelStr)) {
					typeTv.setText("分类：暂无");
				} else {
					typeTv.setText("分类：" + json.courseLabelStr);
				}
				TextView teacherName = (TextView) view.findViewById(R.id.teacherName);
				teacherName.setText("主讲：" + info.teacherName);
				TextView time = (TextView) view.findViewById(R.id.time);
				time.setText("周期：" + info.limitDay + "天");
				WebView wv = (WebView) view.findViewById(R.id.wcontent);
				wv.getSettings().setDefaultTextEncodingName("utf-8");
				// The introduction is inline HTML, drawn over a transparent background so the page
				// colour shows through.
				wv.loadData(info.introduce, "text/html; charset=UTF-8", "UTF-8");
				wv.setBackgroundColor(0); // 设置背景色
				// setBackground needs API 16, hence the version check and the NewApi suppression.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
					wv.setBackground(new BitmapDrawable());
					wv.getBackground().setAlpha(0); // 设置填充透明度 范围：0-255
				}
				wv.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
				wv.getSettings().setLoadWithOverviewMode(true);
			}

			// 判断是否跳到报名界面
			if (enroll != null) {
				// courseOpener 3, or an empty recruit list, means no enrolment.
				if (info == null || info.recruits == null || info.recruits.size() == 0
						|| info.courseOpener == 3) {// 暂无招生
					enroll.setBackgroundResource(R.drawable.unenroll);
					enroll.setText("暂无招生");
				} else {
					ArrayList<CourseInfo.RecruitItem> ris = new ArrayList<CourseInfo.RecruitItem>();
					// Opener 1 keeps recruits whose recruitId is neither empty nor "0", opener 2
					// keeps those with a nonzero linkId, and any other opener keeps none; e.g.
					// opener 1 with ids "0", "12" and "" keeps only "12".
					for (int i = 0; i < info.recruits.size(); i++) {
						CourseInfo.RecruitItem ri = info.recruits.get(i);
						// 1 自己招生 2 合作方招生
						if (info.courseOpener == 1) {
							if (!TextUtils.isEmpty(ri.recruitId) && !"0".equals(ri.recruitId)) {
								ris.add(ri);
							}
						} else if (info.courseOpener == 2) {// 合作方
							if (ri.linkId != 0) {
								ris.add(ri);
							}
						}
					}
					// The filtered list replaces info.recruits, so the host and the recruit list
					// see only the kept entries.
					info.recruits = ris;
					if (info.recruits.size() != 0) {
						isEnroll = true;
						info.courseId = Integer.parseInt(courseId);
						// The label shows the first kept recruit's charge; an empty charge or 免费
						// is shown as free.
						String price = info.recruits.get(0).courseCharge;// 取招生的第一个
						if ("免费".equals(price) || TextUtils.isEmpty(price)) {
							enroll.setText("报名（免费）");
						} else {
							enroll.setText("报名（￥" + price + "）");
						}
					} else {
						enroll.setBackgroundResource(R.drawable.unenroll);
						enroll.setText("暂无招生");
					}
				}
			}
			dialog.dismiss();
			break;
		}
		// The base class's handleMessage runs for every message and supplies the return value.
		return super.handleMessage(msg);
	}

	/**
	 * Gson target for the detail reply, read only in handleMessage.
	 */
	private class Json {
		public CourseInfo rt;

		public String courseLabelStr;
	}
}
