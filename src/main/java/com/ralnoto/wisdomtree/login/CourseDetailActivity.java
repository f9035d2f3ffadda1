/*
 * Shows one course's detail screen. It has a preview video player that switches between an inline
 * portrait view and landscape full screen, along with teacher and schedule text, a chapter
 * directory and paged comments. onCreate reads the course id, name and cover image from the
 * launching Intent, and init then sends the detail and first comment requests through
 * ThreadPoolUtils, using the shared hashMap, which is cleared before each request. Replies reach
 * handleMessage under what codes 1 to 4. The detail reply (1) fills inf and recruitId and only
 * then asks for the directory (3), because that request carries recruitId.
 */
package com.ralnoto.wisdomtree.login;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.course.course.activity.CourseDirResult;
import com.ralnoto.wisdomtree.course.course.activity.CourseDirectoryVideoActivity;
import com.ralnoto.wisdomtree.course.course.activity.CourseDirectoryVideoNewActivity;
import com.ralnoto.wisdomtree.course.course.activity.MyCourseInfo;
import com.ralnoto.wisdomtree.course.course.activity.SmallVideoPlayer;
import com.ralnoto.wisdomtree.course.enroll.CourseRecruitList1Activity;
import com.ralnoto.wisdomtree.entity.CourseInfo;
import com.ralnoto.wisdomtree.entity.Video;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.utils.CommonWisdom;
import com.ralnoto.wisdomtree.utils.FileUtil;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.widget.MyAlertDialog;
import com.baidu.mobstat.StatService;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;

/**
 * 课程详情
 */
@SuppressLint("HandlerLeak")
public class CourseDetailActivity extends BaseActivity implements View.OnClickListener,ImageLoadingListener{

	private String courseId;
	private String courseName;
	/**
	 * Reused for the navigation to the recruit list when the enroll button is tapped.
	 */
	private Intent intent;
	private TextView enroll;
	/**
	 * Id of the first recruit in the detail reply whose id is non-empty and not "0". It stays null
	 * until that reply arrives, or if no recruit qualifies, and is sent with the directory request
	 * and to the player screen.
	 */
	private String recruitId;
	private String img;
	private RelativeLayout pt,playerLayout;
	private LinearLayout touchView,bottom,comment,commentlayout // 评论
			, teainfo,courseinfo // 老师信息
			,directorylayout; // 课程目录
	private TextView tea_recom,more,curTime,totalTime; // 老师推荐语

	private TextView time // 开课时间
	,name_school, week,getmore;
	private ImageView videoIv;
	private Button startBtn;
	private SmallVideoPlayer svp;
	private ImageView head;
	private RelativeLayout videoLayout;
	private View scaleView,bottomline;//全屏和半屏
	private SeekBar seekBar;
	/**
	 * Course detail from reply 1, null until it arrives; the start button and toPlay read it.
	 */
	private CourseInfo inf;
	private ArrayList<CourseDirResult.ChapterInfo> infos;// 课程目录
	/**
	 * Flat directory in display order: mtype 1 is a chapter, 2 a lesson and 3 a child lesson. Rows
	 * are rendered from this list and passed by position to the player screen.
	 */
	private ArrayList<MyCourseInfo> couinfos;
	/**
	 * Lookup answered under what code 4.
	 */
	private String urlFindLEId = IP.BASE1 + "/able-commons/video/findLetvIdById";
	private String urlDirectory2 = IP.ONLINE + "/CreateCourse/app/findPCourseCatalog2";
	private String xqUrl = IP.ONLINE + "/CreateCourse/app/findPCourseDetail";
	private String comsUrl = IP.ONLINE + "/CreateCourse/app/findCourseComment";

	/**
	 * Next pageNo to send. It is incremented as it is sent, so after the first request it is 1 and
	 * after the second it is 2, and handleMessage reads it to tell which page replied.
	 */
	private int page = 0; // 查询课程评论参数
	private int pageSize = 20; // 查询课程评论参数
	/**
	 * Becomes true only in initEnroll when at least one recruit survives filtering; enroll taps
	 * are ignored while it is false.
	 */
	private boolean isEnroll = false;
	/**
	 * Holds only the rows of the most recent comment reply.
	 */
	private ArrayList<CommentDto> comments = new ArrayList<CommentDto>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course_detail2);
			
		intent = new Intent();
		Intent in = getIntent();
		img = in.getStringExtra("img");
		courseId = in.getStringExtra("courseId");
		courseName = in.getStringExtra("courseName");
		infos = new ArrayList<CourseDirResult.ChapterInfo>();
		couinfos = new ArrayList<MyCourseInfo>();
		// Both lists must exist before init, because the directory reply appends to couinfos.
		init();
	}

	private void init() {
		bottom = (LinearLayout) findViewById(R.id.bottom);
		bottomline = findViewById(R.id.bottomline);
		enroll = (TextView) findViewById(R.id.enroll);
		enroll.setOnClickListener(this);
		pt = (RelativeLayout) findViewById(R.id.pt);
		curTime = (TextView) findViewById(R.id.curTime);
		seekBar = (SeekBar) findViewById(R.id.seekBar);
		totalTime = (TextView) findViewById(R.id.totalTime);
		View leftBtn = findViewById(R.id.leftBtn);
		leftBtn.setBackgroundDrawable(new BitmapDrawable(FileUtil.getBitmapScale(this, R.drawable.fresh_down_btn, 1, -1, -90)));
		leftBtn.setOnClickListener(this);
		scaleView = findViewById(R.id.scaleView);
		scaleView.setOnClickListener(this);
		videoIv = (ImageView) findViewById(R.id.videoIv);
		// Shows the cover passed in by the caller until the detail reply swaps in the course
		// screenshot.
		AbleApplication.iLoader.displayImage(img, videoIv);
		touchView = (LinearLayout) findViewById(R.id.touchView);
		videoLayout = (RelativeLayout) findViewById(R.id.videoLayout);
		playerLayout = (RelativeLayout) findViewById(R.id.playerLayout);
		startBtn = (Button) findViewById(R.id.startBtn);
		startBtn.setOnClickListener(this);
		// Builds the player after seekBar, time labels, touchView and videoIv are found, since its
		// listeners use them.
		initVideo();

		teainfo = (LinearLayout) findViewById(R.id.teainfo);
		time = (TextView) findViewById(R.id.time);
		head = (ImageView) findViewById(R.id.head);
		head.setImageBitmap(FileUtil.getImageCircle(this, R.drawable.head_default, 5, "#ffffffff"));
		name_school = (TextView) findViewById(R.id.name_school);

		week = (TextView) findViewById(R.id.week);
		tea_recom = (TextView) findViewById(R.id.tea_recom);
		tea_recom.setOnClickListener(this);
		more = (TextView) findViewById(R.id.more);
		more.setOnClickListener(this);
		getmore = (TextView) findViewById(R.id.getmore);

		directorylayout = (LinearLayout) findViewById(R.id.directorylayout);
		findPCourseDetail();
		courseinfo = (LinearLayout) findViewById(R.id.courseinfo);
		comment = (LinearLayout) findViewById(R.id.comment);
		commentlayout = (LinearLayout) findViewById(R.id.commentlayout);
		// The first comment request runs alongside the detail request; neither waits for the
		// other.
		getCourseComment();
	}

	private void initVideo() {
		// Drops any earlier player so only one SmallVideoPlayer lives in the layout.
		playerLayout.removeAllViews();
		svp = new SmallVideoPlayer(CourseDetailActivity.this);
		// Id 100 is what onClick's first case matches to pause on a tap over the picture.
		svp.setId(100);
		svp.setOnClickListener(this);
		svp.setOnPreparedListener(new SmallVideoPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(VideoView vv) {
				// Durations arrive in milliseconds and the seek bar works in seconds, so 125000 ms
				// gives a max of 125, formatted by FileUtil.formatTime.
				int max = vv.getDuration() / 1000;
				seekBar.setMax(max);
				totalTime.setText(FileUtil.formatTime(max, false));
				// Once playable, the loading overlay and the cover image are hidden.
				touchView.setVisibility(View.GONE);
				videoIv.setVisibility(View.GONE);
			}
		});
		svp.setOnProgressListener(new SmallVideoPlayer.OnProgressListener() {

			@Override
			public void onProgress(VideoView vv) {
				// Updates only while playing, so a paused bar keeps its position.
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
				// Leaves full screen first so the portrait layout is restored before the player
				// resets.
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					onScale();
				}
				stopVideo();
			}
		});
		svp.setOnErrorListener(new SmallVideoPlayer.OnErrorListener() {
			@Override
			public void onError(VideoView vv) {
				// Brings back the cover and start button so the user can retry.
				showToast("视频播放失败");
				touchView.setVisibility(View.GONE);
				videoIv.setVisibility(View.VISIBLE);
				startBtn.setVisibility(View.VISIBLE);
			}
		});
		playerLayout.addView(svp, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Resets playState to -1 so the next start reloads the clip instead of resuming; it runs on
	 * completion and in onPause.
	 */
	private void stopVideo() {
		svp.playerStop();
		svp.setRun(false);
		playState = -1;
		seekBar.setProgress(0);
		curTime.setText(FileUtil.formatTime(0, false));
		videoIv.setVisibility(View.VISIBLE);
		startBtn.setVisibility(View.VISIBLE);
	}

	/**
	 * 全屏和半屏
	 */
	private void onScale() {
		// The direction is taken from the current orientation rather than a stored flag: in
		// landscape it goes back to portrait, otherwise it goes full screen.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			WindowManager.LayoutParams attrs = getWindow().getAttributes();
			// Assigning flags replaces every window flag, which also clears the FLAG_FULLSCREEN
			// set by the other branch.
			attrs.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
			getWindow().setAttributes(attrs);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			ViewGroup.LayoutParams param = videoLayout.getLayoutParams();
			// The inline player is 180 dp tall and as wide as the screen.
			param.height = AbleApplication.disUtil.dip2px(180);
			param.width = AbleApplication.sWidth;
			videoLayout.setLayoutParams(param);
			scaleView.setBackgroundResource(R.drawable.scale_2);
			teainfo.setVisibility(View.VISIBLE);
			courseinfo.setVisibility(View.VISIBLE);
			comment.setVisibility(View.VISIBLE);
			bottom.setVisibility(View.VISIBLE);
			bottomline.setVisibility(View.VISIBLE);
		} else {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			ViewGroup.LayoutParams param = videoLayout.getLayoutParams();
			// Height comes from sWidth and width from sHeight because the window is being turned
			// sideways; pt's height is subtracted to keep the top bar. With sWidth 1080, sHeight
			// 1920 and a 150 px bar, the player becomes 930 by 1920.
			param.height = AbleApplication.sWidth - pt.getHeight();
			param.width = AbleApplication.sHeight;
			videoLayout.setLayoutParams(param);
			scaleView.setBackgroundResource(R.drawable.scale_1);
			teainfo.setVisibility(View.GONE);
			courseinfo.setVisibility(View.GONE);
			comment.setVisibility(View.GONE);
			bottom.setVisibility(View.GONE);
			bottomline.setVisibility(View.GONE);
		}
	}

	/**
	 * 加载课程目录
	 */
	private void CourseChapter() {
		// Counts chapter changes seen so far; it is 0 while rows still belong to the first
		// chapter.
		int count = 0;
		// Starts at the first row's chapter so that row does not bump count. An empty list skips
		// the loop and adds nothing.
		int chapterId = couinfos.isEmpty() ? 0 : couinfos.get(0).a_chapterId;
		for (int i = 0; i < couinfos.size(); i++) {// 目录
			// Final copy so the click listeners open the player at this row's position.
			final int index = i;
			MyCourseInfo mci = couinfos.get(i);
			if (chapterId != mci.a_chapterId) {
				chapterId = mci.a_chapterId;
				count++;
			}
			// isChange is true when the next row is in another chapter, which makes this row the
			// last of its chapter.
			boolean isChange = false;
			if (i < couinfos.size() - 1) {
				if (chapterId != couinfos.get(i + 1).a_chapterId) {
					isChange = true;
				}
			}

			LinearLayout view = (LinearLayout) View.inflate(this, R.layout.course_details_dir_item2, null);
			LinearLayout item1 = (LinearLayout) view.findViewById(R.id.item1);
			TextView name = (TextView) view.findViewById(R.id.name);
			View line1 = view.findViewById(R.id.line1);
			LinearLayout videolayout = (LinearLayout) view.findViewById(R.id.videolayout); // 存放视频（视频数量不固定）
			LinearLayout item2 = (LinearLayout) view.findViewById(R.id.item2);
			TextView examView2 = (TextView) view.findViewById(R.id.examView2);
			View v,childVideoView;
			TextView name2,time,childName;
			LinearLayout timeLayout;
			View icon_flag;
			// Rows of the first chapter use the full item1 view, with clickable playable rows;
			// rows of later chapters show only an item2 title and get no click handlers.
			if (count == 0) {
				item1.setVisibility(View.VISIBLE);
				item2.setVisibility(View.GONE);
				if (mci.mtype == 1) {//章
					videolayout.setVisibility(View.GONE);
					name.setText(mci.a_chapterName);
				} else if (mci.mtype == 2) {
					name.setVisibility(View.GONE);
					line1.setVisibility(View.GONE);
					v = View.inflate(this, R.layout.layout_course_chapter_video, null);
					name2 = (TextView) v.findViewById(R.id.name2);
					time = (TextView) v.findViewById(R.id.time);
					name2.setText(mci.b_lessonName);
					// mvideo 1 marks a playable lesson: its size is shown and a tap opens the
					// player at this index.
					if (mci.mvideo == 1) {
						time.setText(mci.b_lessonVideoSize);
						v.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								toPlay(index);
							}
						});
					} else {
						// A lesson that is not playable hides its duration and flag icon.
						timeLayout = (LinearLayout) v.findViewById(R.id.timeLayout);
						icon_flag = v.findViewById(R.id.icon_flag);
						timeLayout.setVisibility(View.GONE);
						icon_flag.setVisibility(View.GONE);
					}
					videolayout.addView(v);
				} else if (mci.mtype == 3) {
					name.setVisibility(View.GONE);
					line1.setVisibility(View.GONE);
					childVideoView = View.inflate(this, R.layout.layout_course_chapter_video, null);
					childName = (TextView) childVideoView.findViewById(R.id.name2);
					time = (TextView) childVideoView.findViewById(R.id.time);
					childName.setText(mci.c_name);
					time.setText(mci.c_lessonVideoSize);
					videolayout.addView(childVideoView);

					childVideoView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							toPlay(index);
						}
					});
				}
				directorylayout.addView(view);
			} else {
				item1.setVisibility(View.GONE);
				item2.setVisibility(View.VISIBLE);
				TextView name1 = (TextView) view.findViewById(R.id.name1);
				TextView name3 = (TextView) view.findViewById(R.id.name3);
				if (mci.mtype == 1) {
					name3.setVisibility(View.GONE);
					name1.setVisibility(View.VISIBLE);
					name1.setText(mci.a_chapterName);
				} else if (mci.mtype == 2) {
					name3.setVisibility(View.VISIBLE);
					name1.setVisibility(View.GONE);
					name3.setText(mci.b_lessonName);
				} else if (mci.mtype == 3) {
					name3.setVisibility(View.VISIBLE);
					name1.setVisibility(View.GONE);
					name3.setText(mci.c_name);
				}
				directorylayout.addView(view);
				// Closes each chapter after the first. For chapter ids A, A, B, B, only the second
				// B row shows examView2 and gets a 1 px divider in color bebebe below it.
				if (isChange || i == couinfos.size() - 1) {// 章末或最后一个显示
					examView2.setVisibility(View.VISIBLE);
					View line = new View(this);
					line.setBackgroundColor(getResources().getColor(R.color.bebebe));
					directorylayout.addView(line, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
				}
			}
		}
	}

	private void getCourseComment() {
		hashMap.clear();
		hashMap.put("courseId", courseId);
		// The postfix increment sends the old value. The first call sends pageNo 0 with pageSize
		// 3, the second sends pageNo 1 with pageSize 20, and so on.
		hashMap.put("pageNo", page++ + "");
		if (page == 1) { // 第一页只显示3条
			pageSize = 3;
		} else {
			pageSize = 20;
		}
		hashMap.put("pageSize", pageSize + "");
		ThreadPoolUtils.execute(handler, comsUrl, hashMap, 2);
	}

	private void findleTVId() {
		hashMap.clear();
		hashMap.put("videoId", inf.videoId);
		// The reply comes back under what code 4.
		ThreadPoolUtils.execute(handler, urlFindLEId, hashMap, 4);
	}

	/**
	 * -1 means nothing is loaded and the next start plays from the clip URL; 1 means paused, and
	 * the next start resumes.
	 */
	private int playState = -1; // -1 未播放，1 暂停

	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Leaving the screen stops the player and resets it to the not-started state.
		stopVideo();
		StatService.onPause(this);
	}

	private void toPlay(int index) {
		// position is an index into couinfos, so there must be a course id and at least one row.
		if(TextUtils.isEmpty(courseId) || couinfos == null || couinfos.size() <= 0) {
			showToast("视频播放失败");
			return;
		}
		Intent it = new Intent();
		// Picks between the two player screens by what FileUtil.versionCode() returns.
		if(FileUtil.versionCode()) {
			it.setClass(CourseDetailActivity.this, CourseDirectoryVideoActivity.class);
		} else {
			it.setClass(CourseDetailActivity.this, CourseDirectoryVideoNewActivity.class);
		}
		it.putExtra("courseId", courseId);
		it.putExtra("recruitId", recruitId);
		it.putExtra("infos", couinfos);
		it.putExtra("ci", inf);
		it.putExtra("mc", CommonWisdom.isMyCourse(courseId, recruitId));
		// Reads inf, so this path expects the detail reply to have arrived.
		it.putExtra("cType", inf.type+"");
		it.putExtra("isTeacher", false);
		it.putExtra("position", index);
		startActivity(it);
	}

	public void findPCourseDetail() {
		// The progress dialog stays up until the end of case 1 in handleMessage.
		pd.show();
		hashMap.clear();
		hashMap.put("courseId", courseId);
		ThreadPoolUtils.execute(handler, xqUrl, hashMap, 1);
	}

	// 课程目录
	private void getCourseDirectory() {
		hashMap.clear();
		hashMap.put("userId", AbleApplication.userId);
		hashMap.put("courseId", courseId);
		// recruitId is set in case 1, which is why this request is chained from there.
		hashMap.put("recruitId", recruitId);
		ThreadPoolUtils.execute(handler, urlDirectory2, hashMap, 3);
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 1:// 课程详情
			Json1 json = gson.fromJson((String) msg.obj, new TypeToken<Json1>() {}.getType());
			inf = json.rt;
			// Picks the first recruit with a non-empty id other than "0"; recruitId stays null if
			// none qualifies.
			if(json.rt.recruits != null) for(CourseInfo.RecruitItem ri:json.rt.recruits) {
				if(!TextUtils.isEmpty(ri.recruitId) && !"0".equals(ri.recruitId)){
					recruitId = ri.recruitId;
					break;
				}
			}
			enroll.setOnClickListener(this);
			// initEnroll replaces inf.recruits with a filtered list, so the schedule text below
			// reads the filtered recruits. If none remain, the time text is left untouched.
			initEnroll(inf);
			AbleApplication.iLoader.displayImage(inf.movieclipsScreenshot, videoIv);
			if(inf.recruits == null || inf.recruits.size() == 0){}else{
				// teachingMethods "1" means the course can be joined at any time; any other value
				// shows the first recruit's start time.
				if("1".equals(inf.recruits.get(0).teachingMethods)) {
					// 随时开课
					time.setText("开课时间：\t随时加入");
				} else {
					// 开课时间设定
					time.setText("开课时间：\t" + inf.recruits.get(0).courseStartTime);
				}
			}
			
			String headPic = json.rt.teacherHeadPic;
			// Bare file names are prefixed with the image server's upload path; full http or https
			// URLs are used as given.
			if (!headPic.contains("http://") && !headPic.contains("https://")) {
				headPic = "http://image.courses.example/download/upload/" + headPic;
			}
			// Passing this routes the result to onLoadingComplete or onLoadingFailed, which crop
			// the head into a circle.
			AbleApplication.iLoader.displayImage(headPic, head, this);
			name_school.setText(inf.teacherName + "\n" + inf.schoolName);

			week.setText("学习周期：" + inf.limitDay + "天");

			// A null recommendation collapses the text view to zero lines.
			if (inf.recommend == null) {
				tea_recom.setLines(0);
			}
			tea_recom.setText(inf.recommend);
			// Text of up to five lines is shown whole; longer text is cut to five lines and the
			// "more" link appears.
			if (tea_recom.getLineCount() <= 5) {
				tea_recom.setLines(tea_recom.getLineCount());
				more.setVisibility(View.GONE);
			} else {
				tea_recom.setLines(5);
				more.setVisibility(View.VISIBLE);
			}
			getCourseDirectory();// 获取目录树
			pd.dismiss();
			break;
		case 2://课程评论
			JsonCom jsonCom = gson.fromJson((String) msg.obj, new TypeToken<JsonCom>() {}.getType());
			comments.clear();
			// page is 2 only for the reply to the second request, whose full page replaces the
			// three preview rows; later replies are appended.
			if (page == 2) {
				commentlayout.removeAllViews();
			}
			if (jsonCom.rt.commentDtos != null) {
				comments.addAll(jsonCom.rt.commentDtos);
			}
			for (int i = 0; i < comments.size(); i++) {
				LinearLayout v = (LinearLayout) View.inflate(this,R.layout.vote_create_adapter_opts_num, null);
				TextView tv = (TextView) v.findViewById(R.id.tv);
				tv.setGravity(Gravity.LEFT);
				tv.setText(comments.get(i).comment.comment);
				commentlayout.addView(v);
			}
			// First reply: nothing gives the no-comments label, fewer than 3 gives no-more, and 3
			// makes "···" load the next page. Later replies: fewer than 20 ends paging.
			if (page <= 1) {
				if (jsonCom.rt.commentDtos == null || jsonCom.rt.commentDtos.size() == 0) {
					getmore.setText("暂无评论");
					getmore.setClickable(false);
				} else if (comments.size() < 3) {
					getmore.setText("无更多评论");
					getmore.setClickable(false);
				} else {
					getmore.setText("···");
					getmore.setClickable(true);
					getmore.setOnClickListener(this);
				}
			} else {
				if (jsonCom.rt.commentDtos == null || jsonCom.rt.commentDtos.size() == 0
						|| jsonCom.rt.commentDtos.size() < 20) {
					getmore.setText("无更多评论");
					getmore.setClickable(false);
				} else {
					getmore.setText("···");
					getmore.setClickable(true);
					getmore.setOnClickListener(this);
				}
			}
			break;
			case 3:// 课程目录
				infos.clear();
				DirectoryResponse dr = gson.fromJson(msg.obj.toString(),
						new TypeToken<DirectoryResponse>() {}.getType());
				infos.addAll(dr.rt.chapterWebApps);
				// chapterIndex counts chapters with a non-zero orderNumber and starts at -1. Chapters met
				// before any numbered one get the "绪章" prefix. For orderNumbers 0, 1, 2, chapterIndex is
				// -1, 0, 1, and the lessons read "1 …", "1.1 …", "2.1 …".
				int chapterIndex = -1,mi = 0;
				MyCourseInfo info,lessonInfo,childInfo;
				CourseDirResult.LessonInfo lla;CourseDirResult.LittleInfo cla;
				for (int i = 0; i < dr.rt.chapterWebApps.size(); i++) {
					CourseDirResult.ChapterInfo cwa = dr.rt.chapterWebApps.get(i);
					// Chapters with orderNumber 0 do not advance chapterIndex.
					if (cwa.orderNumber != 0) chapterIndex++;
					info = new MyCourseInfo();
					info.courseId = courseId+"";
					info.courseType = dr.courseType+"";
					info.a_chapterId = cwa.chapterId;
					if(chapterIndex == -1) {
						info.a_chapterName = "绪章 " + cwa.chapterName;
					} else {
						info.a_chapterName = FileUtil.getTextNumber(this, 0, chapterIndex) + " " + cwa.chapterName;
					}
					info.a_chapterBadgeUrl = cwa.chapterBadgeUrl;
					info.a_limitStudyTime = cwa.limitStudyTime;
					info.a_remainStudyTime = cwa.remainStudyTime;
					info.a_startLearnDate = cwa.startLearnDate;
					info.a_orderNumber = cwa.orderNumber;
					info.mtype = 1;
					// Chapter rows are marked mvideo 2, so they are never playable.
					info.mvideo = 2;
					// mi runs across chapters, lessons and children, so on a first load each row's
					// mindex matches its position in couinfos.
					info.mindex = mi++;
					info.misJumpChapter = dr.rt.isJumpChapter;
					info.courseId = courseId;couinfos.add(info);
					if (cwa.lessonListApps != null && cwa.lessonListApps.size() > 0) {
						for (int j = 0; j < cwa.lessonListApps.size(); j++) {
							lla = cwa.lessonListApps.get(j);
							lessonInfo = new MyCourseInfo();
							lessonInfo.b_lessonId = lla.lessonId;
							// Lessons in a chapter with orderNumber 0 are numbered by lesson
							// alone; others get chapter.lesson, so chapterIndex 0 and j 1 give
							// "1.2".
							if(cwa.orderNumber == 0) {
								lessonInfo.b_lessonName = (j+1) + " " + lla.lessonName;
							} else {
								lessonInfo.b_lessonName = (chapterIndex+1) + "." + (j+1) + " " + lla.lessonName;
							}
							lessonInfo.a_chapterId = cwa.chapterId;
							lessonInfo.a_chapterName = cwa.chapterName;
							lessonInfo.b_lessonVideoSize = lla.lessonVideoSize;
							lessonInfo.b_learnStatus = lla.learnStatus;
							lessonInfo.b_videoUrl = lla.videoUrl;
							lessonInfo.b_isData = lla.isData;
							lessonInfo.mtype = 2;
							lessonInfo.mindex = mi++;
							lessonInfo.misJumpChapter = dr.rt.isJumpChapter;
							// Child lessons are expanded only when courseType is "1". The parent
							// lesson then becomes non-playable, and each child is playable and
							// numbered like "1.2.1".
							if("1".equals(dr.courseType) && lla.childrenLessonApps != null &&lla.childrenLessonApps.size() > 0){
								lessonInfo.mvideo = 2;
								lessonInfo.courseId = courseId;couinfos.add(lessonInfo);
								for(int n=0;n<lla.childrenLessonApps.size();n++) {
									childInfo = new MyCourseInfo();
									cla = lla.childrenLessonApps.get(n);
									if(cwa.orderNumber == 0) {
										childInfo.c_name = (j+1) + "." + (n+1)+ " " + cla.name;
									}else {
										childInfo.c_name = (chapterIndex+1) + "." + (j+1) + "." + (n+1)+ " " + cla.name;
									}
									childInfo.a_chapterId = cwa.chapterId;
									childInfo.a_chapterName = cwa.chapterName;
									childInfo.b_lessonId = lla.lessonId;
									childInfo.c_id = cla.id;
									childInfo.c_videoUrl = cla.videoUrl;
									childInfo.c_learnStatus = cla.learnStatus;
									childInfo.c_lessonVideoSize = cla.lessonVideoSize;
									childInfo.mtype = 3;
									childInfo.mvideo = 1;
									childInfo.mindex = mi++;
									childInfo.misJumpChapter = dr.rt.isJumpChapter;
									childInfo.courseId = courseId;couinfos.add(childInfo);
								}
								
							}else {
								// Without children, the lesson row itself is playable.
								lessonInfo.mvideo = 1;
								lessonInfo.courseId = courseId;couinfos.add(lessonInfo);
							}
						}
					}
				}
				// Renders the rows just appended to couinfos.
				CourseChapter();
				break;
		case 4:// leTV视频ID
			JSON obj = gson.fromJson((String) msg.obj, new TypeToken<JSON>() {}.getType());
			// Only reports a missing id; the reply is not stored.
			if (obj.letvUnique == null) {
				showToast("找不到视频ID");
			}
			break;
		default:
			break;
		}
		// Every message is also passed to BaseActivity's handler.
		return super.handleMessage(msg);
	}

	@Override
	@SuppressLint("NewApi")
	public void onClick(View v) {
		switch (v.getId()) {
		case 100:// 画面任意位置点击事件
			// A tap over the picture pauses and records playState 1, so the start button resumes.
			if (svp.isPlaying()) {
				svp.playerPause();
				playState = 1;
				startBtn.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.more:
			// Expands the recommendation to every line and hides the link.
			tea_recom.setLines(tea_recom.getLineCount());
			tea_recom.setEllipsize(TextUtils.TruncateAt.END);
			more.setVisibility(View.GONE);
			break;
		case R.id.leftBtn:
			// In full screen the back arrow returns to portrait instead of closing.
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				onScale();
			} else {
				finish();
			}
			break;
		case R.id.scaleView:
			onScale();
			break;

		case R.id.startBtn:
			// Nothing plays until the detail reply provides a clip URL.
			if(inf == null || TextUtils.isEmpty(inf.courseMovieClipsSrc)){
				break;
			}
			if (playState == -1) {
				videoIv.setVisibility(View.GONE);
				touchView.setVisibility(View.VISIBLE);
				Video video = new Video();
				video.videoName = courseName;
				video.videoPath = inf.courseMovieClipsSrc;
				svp.playVideo(video);
			} else if (playState == 1) {
				svp.playerStart();
			}
			startBtn.setVisibility(View.GONE);
			if (inf == null) {
				findleTVId();
			}
			break;
		case R.id.getmore://课程评论
			getCourseComment();
			break;
		case R.id.enroll:
			// Taps do nothing unless initEnroll found a usable recruit.
			if(isEnroll){
				// A null userId means nobody is logged in; confirming opens the login screen and
				// closes this one.
				if (AbleApplication.userId == null) {
					MyAlertDialog.Builder b=new MyAlertDialog.Builder(this);
					b.setMessage("你还未登陆，是否现在去登陆?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent it = new Intent();
							it.setClass(CourseDetailActivity.this, LoginActivity.class);
							startActivity(it);
							finish();
						}
					}).setNegativeButton("取消", null).create().show();
				} else {
					intent.setClass(this, CourseRecruitList1Activity.class);
					intent.putExtra("CourseInfo", inf);
					// Request code 101 is matched in onActivityResult.
					startActivityForResult(intent, 101);
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// Back in landscape is consumed and only leaves full screen.
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				onScale();
				return true;
			} else {
				// Clears the player's run flag, as stopVideo does, before the key goes on to the
				// default back handling.
				svp.setRun(false);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result 1 or 2 from the enroll flow is passed to this screen's caller as 1, and this
		// screen closes.
		if (requestCode == 101&&(resultCode==1||resultCode==2)) {
			setResult(1);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Shape of the what code 4 reply.
	 */
	private class JSON {
		public String letvUnique;
	}

	/**
	 * Shape of the what code 1 reply; rt becomes inf.
	 */
	private class Json1 {
		public CourseInfo rt;
	}
	
	//课程目录
	public class DirectoryResponse {
		public int lastLearnId;
		public int lastLearnLessonType;
		/**
		 * Compared with "1" to decide whether child lessons are expanded.
		 */
		public String courseType;
		/**
		 * Supplies chapterWebApps and isJumpChapter for building couinfos.
		 */
		public CourseDirResult rt;
	}

	/**
	 * Shape of the what code 2 reply.
	 */
	private class JsonCom {
		public Rt rt;
	}

	private class Rt {
		public ArrayList<CommentDto> commentDtos;
	}

	/**
	 * Only comment.comment is displayed; the other fields are parsed and left unused.
	 */
	public class CommentDto {
		public String photoUrl;
		public Comment comment;
		public String commentRealName;
	}

	public class Comment {
		public String comment;
		public String createTimeStr;
	}
	
	/**
	 * 报名
	 */
	private void initEnroll(CourseInfo info){
		if(enroll == null) return;
		// courseOpener 3 or an empty recruit list means the course is not enrolling.
		if(info == null || info.recruits == null || info.recruits.size() == 0 || info.courseOpener == 3){
			enroll.setBackgroundResource(R.drawable.unenroll);
			enroll.setText("暂无招生");
			return;
		}
		ArrayList<CourseInfo.RecruitItem> ris = new ArrayList<CourseInfo.RecruitItem>();
		CourseInfo.RecruitItem ri;
		for(int i=0;i<info.recruits.size();i++){
			ri = info.recruits.get(i);
			// courseOpener 1 keeps every recruit with a real id, 2 also needs recruitFor 1, and
			// any other value keeps none.
			if(info.courseOpener == 1){
				if(!TextUtils.isEmpty(ri.recruitId) && !"0".equals(ri.recruitId)){
					ris.add(ri);
				}
			} else if (info.courseOpener == 2) {
				if(!TextUtils.isEmpty(ri.recruitId) && !"0".equals(ri.recruitId) && ri.recruitFor == 1 ){
					ris.add(ri);
				}
			}
		}
		// Overwrites the list on the shared CourseInfo, and the enroll screen receives this
		// filtered copy.
		info.recruits = ris;
		if(info.recruits.size() == 0){
			enroll.setBackgroundResource(R.drawable.unenroll);
			enroll.setText("暂无招生");
			return;
		}
		isEnroll = true;
		// courseId must be decimal text here, since Integer.parseInt throws NumberFormatException
		// otherwise.
		info.courseId= Integer.parseInt(courseId);
		String price = info.recruits.get(0).courseCharge;
		if("免费".equals(price) || TextUtils.isEmpty(price)){
			enroll.setText("报名");
		} else {
			enroll.setText("报名");
		}
	}

	@Override
	public void onLoadingCancelled(String arg0, View arg1) {}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		if(TextUtils.isEmpty(imageUri) || loadedImage == null){
			((ImageView)view).setImageBitmap(FileUtil.getImageCircle(this, R.drawable.head_default, 5, "#ffffffff"));
		} else {
			((ImageView)view).setImageBitmap(FileUtil.getImageCircle(this, imageUri, 5, "#ffffffff",R.drawable.head_default));
		}
	}

	@Override
	public void onLoadingFailed(String arg0, View view, FailReason arg2) {
		((ImageView)view).setImageBitmap(FileUtil.getImageCircle(this, R.drawable.head_default, 5, "#ffffffff"));
	}

	@Override
	public void onLoadingStarted(String arg0, View arg1) {}
}
