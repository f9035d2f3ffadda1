/*
 * Shows a course's directory as one flat list and routes each tap on a row to video playback,
 * course materials, a chapter test or the final exam. The catalog request is sent when the view is
 * created. Its JSON reply comes back through handleMessage, which flattens chapters, lessons,
 * sub-lessons, chapter tests and a closing exam row into infos, giving each row a type code and a
 * running index. The adapter reports taps through onDirectoryClick. That method stores the tapped
 * row in the info field, which the later exam-id and video-address requests and their replies all
 * read. Video taps first look for a downloaded file, then apply a rule that the previous chapter
 * must be finished, resolve a play address from a per-user cache or the server, and start the
 * player.
 */
package com.ralnoto.wisdomtree.course.course.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.alipay.CoursePayUtil;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseFragment;
import com.ralnoto.wisdomtree.course.course.adapter.CourseDetailDirectoryAdapter;
import com.ralnoto.wisdomtree.course.enroll.CourseRecruitListActivity;
import com.ralnoto.wisdomtree.course.homework.activity.HomeworkGradeActivity;
import com.ralnoto.wisdomtree.course.homework.activity.HomeworkResult;
import com.ralnoto.wisdomtree.course.homework.activity.MakeIntelligentActivity1;
import com.ralnoto.wisdomtree.download.DownLoadManger;
import com.ralnoto.wisdomtree.entity.CourseInfo;
import com.ralnoto.wisdomtree.entity.MyCourse;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.utils.CommonWisdom;
import com.ralnoto.wisdomtree.utils.FileUtil;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.widget.PageTop;
import com.baidu.mobstat.StatService;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Serves as the directory adapter's row listener, the title bar's click listener and the host's
 * key listener; every network reply and worker-thread result arrives in handleMessage, keyed by
 * msg.what.
 */
@SuppressLint("InflateParams")
public class CourseDirectoryFragment extends BaseFragment implements
		CourseDetailDirectoryAdapter.OnDirectoryListener, View.OnClickListener,
		StudyGroupFragment.OnKeyDownListener {

	private PageTop title;
	private ListView listView;
	public DownLoadManger dlm;
	/**
	 * One list object for the fragment's whole life: init hands it to the adapter, and message 4
	 * clears and refills it in place, so the adapter and toPlay always see the same list.
	 */
	private ArrayList<MyCourseInfo> infos;
	private CourseDetailDirectoryAdapter adapter;
	private String courseId, recruitId, courseName;
	private boolean isTeacher;// 是否是老师
	/**
	 * Read from the host intent; the value "1" changes which activity a graded chapter test opens.
	 */
	private String recruitType;

	/** 单课程支付 */
	private CoursePayUtil cpu;
	/**
	 * Set only when the host activity is EnrollGroupFragment; otherwise it stays null, and it is
	 * still passed to the player and checked before the enrollment prompt.
	 */
	private CourseInfo ci;

	private MyCourse mc;
	/**
	 * Copied from each directory reply's courseType and passed to the player.
	 */
	private String cType;
	private String urlDirectory2 = IP.ONLINE
			+ "/CreateCourse/app/findPCourseCatalog2";
	/**
	 * Built once in onCreate and reused to parse video-address JSON, both from the local cache and
	 * from the server.
	 */
	private Type videoType;
	private String urlVideoAddress = IP.HXAPP
			+ "/app-web-service/appserver/base/findVideoById";
	private String urlFindExamId = IP.EXAM
			+ "/onlineExam/app/findExamIdByRidAndCourseIdOrChapterId1";
	/**
	 * Set when an exam started from the final exam row returns result 100; once true, further taps
	 * on the exam row only show a toast.
	 */
	private boolean isExamCommit = false;
	/**
	 * The row the user last selected. findExamID, findVideoAddress, toPlay and the replies to
	 * messages 2 and 5 all read it, so it must be set before those requests go out, and any later
	 * tap replaces it.
	 */
	private MyCourseInfo info;// 缓存

	private Dialog examDialog;
	private TextView sure;
	/**
	 * Seconds left on the exam-confirm countdown; -1 means no countdown, and ButThread stops
	 * looping at -1.
	 */
	private int second = -1;
	/**
	 * Only the thread stored here may count down; starting a new one retires any older one still
	 * sleeping.
	 */
	private volatile ButThread butThread;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dlm = new DownLoadManger(ctx);
		infos = new ArrayList<MyCourseInfo>();
		butThread = new ButThread();
		videoType = new TypeToken<CourseDirectoryActivity.VideoAddressResponse>() {
		}.getType();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent; init must run before the catalog request because it loads
		// courseId and recruitId from the host intent, and the loading dialog shown here is
		// dismissed by message 200.
		View view = inflater.inflate(R.layout.view_course_details_directory,
				null);
		init(view);
		dialog.show();
		getCourseDirectory();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	private void init(View view) {

		// The extras come from the host activity's intent, not from fragment arguments.
		Intent intent = getActivity().getIntent();
		courseId = intent.getStringExtra("courseId");
		recruitId = intent.getStringExtra("recruitId");
		courseName = intent.getStringExtra("courseName");
		isTeacher = intent.getBooleanExtra("isTeacher", false);
		recruitType = intent.getStringExtra("recruitType");
		// Only a StudyGroupFragment host forwards key events here; only an EnrollGroupFragment
		// host supplies course info and a pay helper, so cpu stays null with any other host.
		if (getActivity() instanceof StudyGroupFragment) {
			((StudyGroupFragment) getActivity()).setKeyDownListener(this);
		} else if (getActivity() instanceof EnrollGroupFragment) {
			ci = ((EnrollGroupFragment) getActivity()).info;
			cpu = new CoursePayUtil(this, ci);
		}
		title = (PageTop) view.findViewById(R.id.title);
		title.setLeftBtn(R.drawable.btn_back, this);
		title.isHtml(false);
		title.setText(courseName);

		listView = (ListView) view.findViewById(R.id.directoryList);
		// The adapter shares both infos and dlm with this fragment and calls back into
		// onDirectoryClick.
		adapter = new CourseDetailDirectoryAdapter(this, ctx, infos, dlm);
		adapter.setCourseItemListener(this);
		listView.setAdapter(adapter);

		mc = CommonWisdom.isMyCourse(courseId, recruitId);
	}

	/**
	 * Ticks the exam-confirm countdown by posting message 3 once a second so the button text
	 * changes on the handler's thread. From second 9 it posts ten ticks, 9 down to 0, and the tick
	 * at 0 enables the button.
	 */
	private class ButThread implements Runnable {

		@Override
		public void run() {
			// The loop ends when a dialog close path resets second to -1 or when showExamDialog
			// installs a newer thread.
			while (second > -1 && butThread == this) {
				try {
					handler.sendEmptyMessage(3);
					Thread.sleep(1000);
					// Checked again after the sleep so that a retired thread cannot decrement the
					// 9 a newer dialog has just set.
					if (butThread == this) {
						second--;
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Writes a readable label for a learned position under the key userId_recruitId_lastPoint.
	 * Type 1 labels a lesson and type 2 a sub-lesson; chapter -1 stands for the unnumbered opening
	 * chapter. Directory building calls it for every row with a nonzero learn status, so the last
	 * such row in directory order is what stays stored.
	 */
	private void getLastPoint(int type, int chapter, int lesson, int little) {

		AbleApplication.isLook = true;

		if (type == 1) {
			if (chapter == -1) {
				AbleApplication.config.setUser(AbleApplication.userId + "_"
						+ recruitId + "_lastPoint", "绪章"
						+ FileUtil.getTextNumber(ctx, 1, lesson));
			} else {
				AbleApplication.config.setUser(
						AbleApplication.userId + "_" + recruitId + "_lastPoint",
						FileUtil.getTextNumber(ctx, 0, chapter)
								+ FileUtil.getTextNumber(ctx, 1, lesson));
			}
		} else if (type == 2) {
			if (chapter == -1) {
				AbleApplication.config.setUser(AbleApplication.userId + "_"
						+ recruitId + "_lastPoint", "绪章"
						+ FileUtil.getTextNumber(ctx, 1, lesson)
						+ FileUtil.getTextNumber(ctx, 2, little));
			} else {
				AbleApplication.config.setUser(AbleApplication.userId + "_"
						+ recruitId + "_lastPoint", FileUtil.getTextNumber(ctx,
						0, chapter) + FileUtil.getTextNumber(ctx, 1, lesson)
						+ FileUtil.getTextNumber(ctx, 2, little));
			}
		}
	}

	/**
	 * Set by the mergeFile worker when dlm.encode succeeds; isDencode later passes it to
	 * dlm.dencode if the file still exists.
	 */
	private String path;

	private void isDencode() {
		if (!TextUtils.isEmpty(path) && new File(path).exists()) {
			dlm.dencode(path);
		}
	}

	/** 查找本地下载的加密视频文件，处理后发消息继续播放流程 */
	private void mergeFile(final int type, final MyCourseInfo mci,
			final int index, final String dir) {

		// Cleared first so a failed or skipped preparation reports a null path to message 100.
		path = null;
		new Thread() {
			public void run() {

				// The hash code of the row's remote URL names the file inside dir and is the key
				// for the length stored in dlm. Type 1 uses the lesson URL; any other type uses
				// the sub-lesson URL.
				int hc = 0;
				if (type == 1) {
					hc = mci.b_videoUrl.hashCode();
				} else {
					hc = mci.c_videoUrl.hashCode();
				}

				long l = dlm.getCache(hc + "", -1);
				File temp = new File(dir + "/" + hc);
				// The default -1 skips preparation; it runs only when a positive length is
				// recorded and the file on disk is at least that long.
				if (l > 0 && (temp.length() >= l)) {
					if (dlm.encode(hc + "", dir)) {
						path = dir + "/" + hc;
					}
				}

				// Sends message 100 even when no path was prepared, carrying the original tap
				// arguments so the handler can replay the tap.
				Message msg = handler.obtainMessage();
				msg.what = 100;
				Bundle b = msg.getData();
				b.putString("path", path);
				b.putInt("type", type);
				b.putSerializable("mci", mci);
				b.putInt("index", index);
				msg.setData(b);
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Set by message 100 so the replayed tap gets past the three-second repeat guard in
	 * onDirectoryClick.
	 */
	private boolean isLocalVideo = false;

	/** 请求视频播放成功后调转到播放页 */
	private void toPlay() {
		if (TextUtils.isEmpty(courseId) || infos == null || infos.size() <= 0) {
			showToast("视频不能播放");
			return;
		}
		Intent it = new Intent();
		it.setClass(ctx, CourseDirectoryVideoActivity.class);
		it.putExtra("courseId", courseId);
		it.putExtra("recruitId", recruitId);
		it.putExtra("infos", infos);
		it.putExtra("ci", ci);
		it.putExtra("mc", mc);
		it.putExtra("cType", cType);
		it.putExtra("isTeacher", isTeacher);
		// The player receives the whole list and starts at the selected row's mindex; its results
		// arrive in onActivityResult with request code 2.
		it.putExtra("position", info.mindex);
		startActivityForResult(it, 2);
	}

	/** 显示考试确认对话框 */
	private void showExamDialog(final Intent it, HomeworkResult.ExamInfo ei) {
		// Builds a confirm dialog whose button stays disabled until the countdown reaches 0.
		// Cancel, dismiss and back all reset second to -1, which stops ButThread. Confirm starts
		// the exam activity with request code 1.
		examDialog = new Dialog(getCtx(), R.style.dialogStyle);
		View v = View.inflate(getActivity(),
				R.layout.course_homework_dialog, null);
		TextView time1 = (TextView) v.findViewById(R.id.time1);
		TextView time2 = (TextView) v.findViewById(R.id.time2);
		TextView limit = (TextView) v.findViewById(R.id.limit);
		TextView mess = (TextView) v.findViewById(R.id.mess);
		TextView cancel = (TextView) v.findViewById(R.id.cancel);
		sure = (TextView) v.findViewById(R.id.sure);

		time1.setText(ei.beginTime);
		time2.setText(ei.endTime);
		limit.setText(Html.fromHtml("限时&nbsp;&nbsp;&nbsp;<font color=#fd5f5e>("
				+ ei.limitTime + "分钟)</font>"));
		mess.setText(Html.fromHtml("结束后系统将<font color=#fd5f5e>自动收卷</font>"));

		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				examDialog.dismiss();
				examDialog = null;
				second = -1;
			}
		});
		sure.setEnabled(false);
		sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				examDialog.dismiss();
				examDialog = null;
				startActivityForResult(it, 1);
			}
		});

		examDialog.setContentView(v, new ViewGroup.LayoutParams(AbleApplication.sWidth,
				AbleApplication.sHeight));
		examDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				second = -1;
			}
		});
		examDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				second = -1;
			}
		});
		examDialog.show();
		// second is set before the thread is created so the new thread's loop condition holds on
		// its first check; replacing butThread retires any earlier countdown.
		second = 9;
		butThread = new ButThread();
		ThreadPoolUtils.execute(butThread);
	}

	/** 获取课程目录 */
	private void getCourseDirectory() {
		// The inherited map is shared by every request, so it is cleared before it is refilled.
		hashMap.clear();
		hashMap.put("userId", AbleApplication.userId);
		hashMap.put("courseId", courseId);
		hashMap.put("recruitId", recruitId);
		// The reply comes back to handleMessage as message 4.
		ThreadPoolUtils.execute(handler, urlDirectory2, hashMap, 4);
	}

	/** 获取考试ID */
	private void findExamID() {
		hashMap.clear();
		// A chapter test is looked up by the row's chapter id, the final exam by course id; the
		// reply arrives as message 2.
		if (info.misChapterExam) {
			hashMap.put("chapterId", info.a_chapterId + "");
		} else {
			hashMap.put("courseId", courseId);
		}
		hashMap.put("userId", AbleApplication.userId);
		hashMap.put("recruitId", recruitId);
		ThreadPoolUtils.execute(handler, urlFindExamId, hashMap, 2);
	}

	/** 获取视频播放地址 */
	private void findVideoAddress() {
		// A row that already has a resolved address plays at once. Otherwise the cached JSON for
		// userId_recruitId_videoId is used when it holds at least one address. If the cache is
		// empty or holds neither address, the server is asked and message 5 finishes the job.
		if (TextUtils.isEmpty(info.videoUrl_)) {

			// 获取缓存中的视频原地址和转码地址
			String key = AbleApplication.userId + "_" + recruitId + "_"
					+ info.videoId;
			String value = AbleApplication.config.getVideoAddress(key, "");
			if (TextUtils.isEmpty(value)) {
				getDialog().show();
				hashMap.clear();
				hashMap.put("videoId", info.videoId + "");
				ThreadPoolUtils.execute(handler, urlVideoAddress, hashMap, 5,
						5);
			} else {
				CourseDirectoryActivity.VideoAddressResponse videoAddressR = gson.fromJson(value,
						videoType);
				if (TextUtils.isEmpty(videoAddressR.rt.videoUrl)
						&& TextUtils.isEmpty(videoAddressR.rt.convertUrl)) {
					getDialog().show();
					hashMap.clear();
					hashMap.put("videoId", info.videoId + "");
					ThreadPoolUtils.execute(handler, urlVideoAddress, hashMap,
							5, 5);
				} else {

					// 优先给转码地址，没有再给原地址
					if (TextUtils.isEmpty(videoAddressR.rt.convertUrl)) {
						info.videoUrl_ = videoAddressR.rt.videoUrl;
					} else {
						info.videoUrl_ = videoAddressR.rt.convertUrl;
					}
					// Writes the resolved address back into the list at the row's mindex so the
					// list handed to the player carries it.
					infos.set(info.mindex, info);
					toPlay();
				}
			}
		} else {
			toPlay();
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// When the pay helper exists, it sees every message first and can consume it.
		if (cpu != null && cpu.handleMessage(msg)) {
			return true;
		} else if (msg.what == 3 && second > -1) {
			sure.setText("确认(" + second + "s)");
			if (second == 0) {
				sure.setTextColor(getResources().getColor(R.color.course_text));
				sure.setEnabled(true);
				sure.setText("确认");
			}

		} else if (msg.what == 4) {// 课程目录

			// Rebuilds infos from the catalog reply. pindex starts at -1 and rises only for
			// chapters with a nonzero orderNumber. For chapters with orderNumber 0, 1 and 2,
			// pindex is -1, 0 and 1: the first is labelled as the opening chapter, and the second
			// lesson of the third is named "2.2 ...".
			infos.clear();
			final DirectoryResponse dr = gson.fromJson(msg.obj.toString(),
					new TypeToken<DirectoryResponse>() {
					}.getType());

			// A StudyGroupFragment host also keeps the raw catalog result.
			if (getActivity() instanceof StudyGroupFragment) {
				((StudyGroupFragment) getActivity()).cr = dr.rt;
			}

			cType = dr.courseType;
			int index = 0;
			int pindex = -1;
			MyCourseInfo info;
			// 第一部分为课程目录
			for (int i = 0; i < dr.rt.chapterWebApps.size(); i++) {

				CourseDirResult.ChapterInfo cwa = dr.rt.chapterWebApps.get(i);
				if (cwa.orderNumber != 0) {
					pindex++;
				}
				info = new MyCourseInfo();
				info.courseId = courseId + "";
				info.courseType = dr.courseType;
				info.a_chapterId = cwa.chapterId;
				if (pindex == -1) {
					info.a_chapterName = "绪章" + " " + cwa.chapterName;
				} else {
					info.a_chapterName = FileUtil.getTextNumber(ctx, 0, pindex)
							+ " " + cwa.chapterName;
				}
				info.a_chapterBadgeUrl = cwa.chapterBadgeUrl;
				info.a_limitStudyTime = cwa.limitStudyTime;
				info.a_remainStudyTime = cwa.remainStudyTime;
				info.a_startLearnDate = cwa.startLearnDate;
				info.a_limitStudyTimeUnit = cwa.limitStudyTimeUnit;
				info.a_orderNumber = cwa.orderNumber;
				// Row type codes used across this class: 1 chapter header, 2 lesson, 3 sub-lesson,
				// 4 chapter test, 5 final exam; leaf rows get mvideo 1 and container rows get 2.
				info.mtype = 1;
				info.mvideo = 2;
				// index counts every row as it is built, so mindex follows build order.
				info.mindex = index++;
				// Teachers may always jump between chapters; students follow the server's
				// isJumpChapter flag.
				if (isTeacher) {
					info.misJumpChapter = 1;
				} else {
					info.misJumpChapter = dr.rt.isJumpChapter;
				}
				info.pcourseId = dr.rt.pcourseId;
				info.courseId = courseId;
				infos.add(info);
				if (cwa.lessonListApps != null && cwa.lessonListApps.size() > 0) {
					for (int j = 0; j < cwa.lessonListApps.size(); j++) {

						CourseDirResult.LessonInfo lla = cwa.lessonListApps.get(j);

						if (lla.learnStatus != 0) {
							getLastPoint(1, pindex, j, 0);
						}
						info = new MyCourseInfo();
						info.b_lessonId = lla.lessonId;
						// Lessons of an unnumbered chapter get a plain "j+1" prefix; others get
						// "chapter.lesson", for example "1.3" for the third lesson when pindex is
						// 0.
						if (cwa.orderNumber == 0) {
							info.b_lessonName = (j + 1) + " " + lla.lessonName;
						} else {
							info.b_lessonName = (pindex + 1) + "." + (j + 1)
									+ " " + lla.lessonName;
						}
						info.a_chapterId = cwa.chapterId;
						info.a_chapterName = cwa.chapterName;
						info.b_lessonVideoSize = lla.lessonVideoSize;
						info.b_learnStatus = lla.learnStatus;
						info.b_learnTime = lla.learnTime;
						info.videoId = lla.videoId;
						info.b_videoUrl = lla.videoUrl;
						info.b_isData = lla.isData;
						info.mtype = 2;
						info.mindex = index++;
						if (isTeacher) {
							info.misJumpChapter = 1;
						} else {
							info.misJumpChapter = dr.rt.isJumpChapter;
						}
						info.pcourseId = dr.rt.pcourseId;

						// 课程类型为 1 且有子节时，节下再列出小节
						if ("1".equals(dr.courseType)
								&& lla.childrenLessonApps != null
								&& lla.childrenLessonApps.size() > 0) {
							info.mvideo = 2;
							info.courseId = courseId;
							infos.add(info);

							for (int k = 0; k < lla.childrenLessonApps.size(); k++) {

								info = new MyCourseInfo();
								CourseDirResult.LittleInfo cla = lla.childrenLessonApps.get(k);

								if (cla.learnStatus != 0) {
									getLastPoint(2, pindex, j, k);
								}
								if (cwa.orderNumber == 0) {
									info.c_name = (j + 1) + "." + (k + 1) + " "
											+ cla.name;
								} else {
									info.c_name = (pindex + 1) + "." + (j + 1)
											+ "." + (k + 1) + " " + cla.name;
								}
								info.a_chapterId = cwa.chapterId;
								info.a_chapterName = cwa.chapterName;
								info.b_lessonId = lla.lessonId;
								info.c_id = cla.id;
								info.c_videoUrl = cla.videoUrl;
								info.videoId = cla.videoId;
								info.c_learnStatus = cla.learnStatus;
								info.c_learnTime = cla.learnTime;
								info.c_lessonVideoSize = cla.lessonVideoSize;
								info.mtype = 3;
								info.mvideo = 1;
								info.mindex = index++;
								if (dr.lastLearnLessonType == 1) {
									if (cla.id == dr.lastLearnId) {
									}
								}
								if (isTeacher) {
									info.misJumpChapter = 1;
								} else {
									info.misJumpChapter = dr.rt.isJumpChapter;
								}
								info.pcourseId = dr.rt.pcourseId;
								info.courseId = courseId;
								infos.add(info);
							}
						} else {
							info.mvideo = 1;
							info.courseId = courseId;
							infos.add(info);

						}
					}
				}

				// A chapter test row is built for every chapter but added to the list only for
				// course type "1".
				info = new MyCourseInfo();
				info.a_chapterId = cwa.chapterId;
				info.a_examScore = cwa.examScore;
				info.a_examState = cwa.isTested;
				info.mtype = 4;
				info.mindex = index++;
				if (isTeacher) {
					info.misJumpChapter = 1;
				} else {
					info.misJumpChapter = dr.rt.isJumpChapter;
				}
				info.pcourseId = dr.rt.pcourseId;
				if ("1".equals(dr.courseType)) {
					info.courseId = courseId;
					infos.add(info);
				}
			}

			// Every directory ends with one final exam row carrying the course-wide exam state and
			// score.
			info = new MyCourseInfo();
			info.mtype = 5;
			info.mindex = index++;
			if (isTeacher) {
				info.misJumpChapter = 1;
			} else {
				info.misJumpChapter = dr.rt.isJumpChapter;
			}
			info.pcourseId = dr.rt.pcourseId;

			info.examState = dr.rt.examState;
			info.courseExamIsStart = dr.rt.courseExamIsStart;
			info.score = dr.rt.examScore;
			info.courseId = courseId;
			infos.add(info);

			// The adapter receives the data on a worker thread; message 200 then dismisses the
			// loading dialog and refreshes the list on the handler's thread.
			new Thread(new Runnable() {

				@Override
				public void run() {

					adapter.setData(infos, courseName, recruitId, dr);
					handler.sendEmptyMessage(200);
				}
			}).start();

			return true;
		} else if (msg.what == 200) {

			dialog.dismiss();
			adapter.notifyDataSetChanged();

		} else if (msg.what == 2) {// 考试ID
			// Reply to findExamID; late state "2" only shows a toast and stops here.
			dialog.dismiss();
			HomeworkResult.ExamInfo ei = gson.fromJson(msg.obj.toString(),
					new TypeToken<HomeworkResult.ExamInfo>() {
					}.getType());

			if ("3".equals(ei.lateState)) {

			} else if ("2".equals(ei.lateState)) {
				showToast("申请审核中");
				return false;
			}

			// For a chapter test, state 4 opens the grade view; state 3 opens it only when
			// recruitType is "1" and a score exists; otherwise the answer screen opens. For the
			// final exam, state 4 opens grades and states other than 3 and 4 open the answer
			// screen.
			Intent intent = new Intent();
			if (info.misChapterExam) {
				if (info.a_examState == 4) {
					intent.setClass(ctx, HomeworkGradeActivity.class);
				} else if (info.a_examState == 3) {
					if ("1".equals(recruitType)
							&& !TextUtils.isEmpty(info.a_examScore)) {
						intent.setClass(ctx, HomeworkGradeActivity.class);
					} else {
						intent.setClass(ctx, MakeIntelligentActivity1.class);
					}
				} else {
					intent.setClass(ctx, MakeIntelligentActivity1.class);
				}
			} else {

				if (info.examState == 4) {
					intent.setClass(ctx, HomeworkGradeActivity.class);
				} else if (info.examState == 3) {
				} else {
					intent.setClass(ctx, MakeIntelligentActivity1.class);
				}
			}
			intent.putExtra("data", ei);
			// nowTime is parsed as a long, so a non-numeric value throws here.
			intent.putExtra("sysTime", Long.parseLong(ei.nowTime));
			intent.putExtra("recruitType", recruitType);
			intent.putExtra("from", "3");

			// Chapter tests start directly; the final exam goes through the countdown dialog when
			// the exam info's state is "1".
			if (info.misChapterExam) {
				startActivityForResult(intent, 1);
			} else {
				if ("1".equals(ei.state)) {
					showExamDialog(intent, ei);
				} else {
					startActivityForResult(intent, 1);
				}
			}

		} else if (msg.what == 100) {
			// Result of mergeFile. islocal is set false so the replayed tap skips the local-file
			// check, and isLocalVideo lets it past the repeat guard.
			dialog.dismiss();
			Bundle b = msg.getData();
			String path = b.getString("path");
			int type = b.getInt("type");
			MyCourseInfo mci = (MyCourseInfo) b.getSerializable("mci");
			int index = b.getInt("index");
			if (!TextUtils.isEmpty(path)) {
				mci.local_videoUrl = path;
			}
			islocal = false;
			isLocalVideo = true;
			onDirectoryClick(type, mci, index);

		} else if (msg.what == 5) {
			getDialog().dismiss();
			msg.arg1 = -1;
			String sParams = msg.obj.toString();
			CourseDirectoryActivity.VideoAddressResponse videoAddressR = gson.fromJson(sParams,
					videoType);

			if (videoAddressR != null && videoAddressR.rt != null) {
				if (TextUtils.isEmpty(videoAddressR.rt.videoUrl)
						&& TextUtils.isEmpty(videoAddressR.rt.convertUrl)) {
					cancelToast(-1);
					showToast("视频播放地址异常");
				} else {

					// 缓存播放地址
					String key = AbleApplication.userId + "_" + recruitId + "_"
							+ info.videoId;
					AbleApplication.config.setVideoAddress(key,
							msg.obj.toString());

					// 优先给转码地址，没有再给原地址
					if (TextUtils.isEmpty(videoAddressR.rt.convertUrl)) {
						info.videoUrl_ = videoAddressR.rt.videoUrl;
					} else {
						info.videoUrl_ = videoAddressR.rt.convertUrl;
					}
					infos.set(info.mindex, info);
					toPlay();
				}
			} else {
				cancelToast(-1);
				showToast("视频播放地址异常");
			}

		}
		// Every branch except message 4 also passes the message to the base class.
		return super.handleMessage(msg);
	}

	/**
	 * true means the next video tap checks for a downloaded file first; it is false only for the
	 * tap replayed after mergeFile.
	 */
	private boolean islocal = true;
	/**
	 * Time of the last accepted tap, for a three-second repeat guard.
	 */
	private long lastTime = -1;

	/** 视频目录播放 */
	@Override
	public void onDirectoryClick(int type, final MyCourseInfo mci,
			final int index) {

		// The row is stored before the repeat guard, so even a dropped tap replaces info; a
		// teacher's tap also marks the row itself as free to jump.
		info = mci;
		if (isTeacher) {
			info.misJumpChapter = 1;
		}

		// Taps at 0s and 4s both proceed, while a tap at 2s returns without updating lastTime,
		// unless it is the replay after a local-file check.
		if (lastTime == -1) {
			lastTime = System.currentTimeMillis();
		} else {
			if (System.currentTimeMillis() - lastTime < 3 * 1000) {
				if (!isLocalVideo) {
					return;
				}
			}
			lastTime = System.currentTimeMillis();
		}
		isLocalVideo = false;

		if (type == 1) {// 视频播放

			// A downloaded copy lives in a folder named from the hash of userId plus the URL's
			// hash, under the URL's own hash; if it exists, preparation runs off the main thread
			// and the tap resumes in message 100.
			if (islocal && info.b_videoUrl != null && FileUtil.isSDCard()) {// 去读加密文件

				String dir = FileUtil.getPath4DownVideo()
						+ (AbleApplication.userId + info.b_videoUrl.hashCode())
								.hashCode();
				File f = new File(dir + "/" + info.b_videoUrl.hashCode());
				if (f.exists()) {
					dialog.show();
					mergeFile(type, mci, index, dir);
					islocal = false;
					return;
				}
			}
			islocal = true;

			if (info.b_videoUrl != null) {
				// Finds the first row of the tapped row's chapter. If that chapter is the one at
				// row 0, it plays at once. Otherwise id holds the chapter of the row just before
				// it, and any leaf lesson or sub-lesson of that chapter with learn status 0 or 2
				// blocks playback. With chapter A in rows 0 to 3 and B from row 4, a tap in B
				// checks rows 0 to 3.
				if (info.misJumpChapter != 1) { // 1 表示可以随意跳章播放
					boolean isJump = true;
					int id = 0;
					int ischange = infos.get(0).a_chapterId;
					int end = 0;
					for (int k = 0; k < infos.size(); k++) {
						if (info.a_chapterId != infos.get(k).a_chapterId) {
							id = infos.get(k).a_chapterId;
						} else {
							if (ischange == infos.get(k).a_chapterId) {// 都是一章里的
								findVideoAddress();
								return;
							} else {
								end = k;
								break;
							}
						}
					}
					for (int j = 0; j < end; j++) {
						if (id == infos.get(j).a_chapterId) {// 上一章的是否是学完状态
							if (infos.get(j).mtype == 2) {
								if (infos.get(j).mvideo == 1
										&& (infos.get(j).b_learnStatus == 0
												|| 2 == infos.get(j).b_learnStatus)) {
									isJump = false;
									break;
								}
							} else if (infos.get(j).mtype == 3) {
								if (infos.get(j).mvideo == 1
										&& (infos.get(j).c_learnStatus == 0 || 2 == infos
												.get(j).c_learnStatus)) {
									isJump = false;
									break;
								}
							}
						}
					}
					if (!isJump) {
						showToast("请先完成上一章的学习");
						// A blocked attempt also runs the decode step on any path prepared
						// earlier.
						isDencode();
						return;
					}

				}
				findVideoAddress();
			} else {
				showToast("视频不能播放");
			}
		} else if (type == 3) {// 课程资料

			// Opens the materials screen for the row's lesson.
			Intent intent = new Intent(ctx, CourseMaterialSearchActivity.class);
			intent.putExtra("courseName", courseName);
			intent.putExtra("lessonId", info.b_lessonId + "");
			intent.putExtra("title", "课程资料");
			intent.putExtra("flag", true);
			startActivity(intent);
		} else if (type == 4) {// 视频播放

			// Same flow as type 1, using the sub-lesson's URL.
			if (islocal && info.c_videoUrl != null && FileUtil.isSDCard()) {// 去读加密文件

				String dir = FileUtil.getPath4DownVideo()
						+ (AbleApplication.userId + info.c_videoUrl.hashCode())
								.hashCode();
				File f = new File(dir + "/" + info.c_videoUrl.hashCode());
				if (f.exists()) {
					dialog.show();
					mergeFile(type, mci, index, dir);
					islocal = false;
					return;
				}
			}
			islocal = true;

			if (info.c_videoUrl != null) {
				if (info.misJumpChapter != 1) {// 1 表示可以随意跳章播放
					boolean isJump = true;
					int id = 0;
					int ischange = infos.get(0).a_chapterId;
					int end = 0;
					for (int k = 0; k < infos.size(); k++) {
						if (info.a_chapterId != infos.get(k).a_chapterId) {
							id = infos.get(k).a_chapterId;
						} else {
							if (ischange == infos.get(k).a_chapterId) {// 都是一章里的
								findVideoAddress();
								return;
							} else {
								end = k;
								break;
							}
						}
					}
					for (int j = 0; j < end; j++) {
						if (id == infos.get(j).a_chapterId) {// 上一章的是否是学完状态
							if (infos.get(j).mtype == 2) {
								if (infos.get(j).mvideo == 1
										&& (infos.get(j).b_learnStatus == 0 || 2 == infos
												.get(j).b_learnStatus)) {
									isJump = false;
									break;
								}
							} else if (infos.get(j).mtype == 3) {
								if (infos.get(j).mvideo == 1
										&& (infos.get(j).c_learnStatus == 0 || 2 == infos
												.get(j).c_learnStatus)) {
									isJump = false;
									break;
								}
							}
						}
					}
					if (!isJump) {
						showToast("请先完成上一章的学习");
						isDencode();
						return;
					}

				}

				findVideoAddress();
			} else {
				showToast("视频不能播放");
			}
		} else if (type == 5) {// 章节测试

			// Marks the row as a chapter test so findExamID sends its chapter id.
			if (isTeacher) {
				showToast("不可进入测试");
			} else {
				info.misChapterExam = true;
				dialog.show();
				findExamID();
			}

		} else if (type == 6) {// 考试

			// The final exam is refused to teachers, before the exam starts, and after a
			// submission; otherwise its id is looked up by course.
			if (isTeacher) {
				showToast("不可进入考试");
			} else if (info.courseExamIsStart == 0) {
				showToast("请等待开考");
			} else if (info.examState == 3 || isExamCommit) {
				showToast("试卷已提交，请等待老师批阅");
			} else {
				info.misChapterExam = false;
				dialog.show();
				findExamID();
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.rightBtn1) {
			if (infos != null) {

				// 读取上次播放记录
				String cinfo = AbleApplication.config
						.getVideo(AbleApplication.userId + "-" + courseId
								+ "-file");

				if (TextUtils.isEmpty(cinfo)) {
					showToast("暂无本课程播放记录");
				} else {
					// The stored record is dash-separated with the row position first; a
					// non-numeric first part throws, and a position past the list end shows a
					// toast.
					String[] array = cinfo.split("-");
					int position = Integer.parseInt(array[0]);
					if (position >= infos.size()) {
						showToast("数据有误");
					} else {
						info = infos.get(position);
						findVideoAddress();
					}
				}
			}

		} else if (v.getId() == R.id.leftBtn) {
			// Releases the adapter before closing the host activity.
			adapter.destory();
			getActivity().finish();
		}
	}

	@Override
	public void onStop() {
		// Dismissing triggers the dismiss listener, which resets second and stops any running
		// countdown.
		if (examDialog != null) {
			examDialog.dismiss();
			examDialog = null;
		}
		super.onStop();
	}

	@Override
	public boolean onKeyListener(int keyCode, KeyEvent event) {
		// The adapter is released on back-key down; this always returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			adapter.destory();
		}
		return false;
	}

	@Override
	public boolean changeStateListener(boolean isShow) {
		return false;
	}

	@Override
	public void onDestroy() {
		// Runs the decode step on any path a local-file check left prepared.
		isDencode();
		super.onDestroy();
	}

	/**
	 * Gson target for the catalog reply; its fields are filled by matching JSON names.
	 */
	public class DirectoryResponse {
		public String courseType;
		public int lastLearnLessonType;
		public int lastLearnId;
		public CourseDirResult rt;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 1 is an exam and request 2 the player. Result 100 from an exam sets the
		// committed flag only when the selected row is the final exam row.
		if (requestCode == 1 && resultCode == 100) {// 考试答题返回
			if (info.mtype == 5) {
				isExamCommit = true;
			}
		} else if (requestCode == 2 && resultCode == 1) {// 退出播放页目录更新
			dialog.show();
			getCourseDirectory();
		} else if (requestCode == 2 && resultCode == 2) {// 章节测试
			info = (MyCourseInfo) data.getSerializableExtra("info");
			info.misChapterExam = true;
			dialog.show();
			findExamID();
		} else if (requestCode == 2 && resultCode == 3) {

		} else if (requestCode == 2 && resultCode == 4) {// 课程支付

			// Needs the pay helper, which exists only under an EnrollGroupFragment host.
			cpu.doCoursePay(null, 0);

		} else if (requestCode == 2 && resultCode == 5) {// 提示报名
			// Player result 5 shows the message from extra "mess". When the course info lists
			// recruits, the second button opens the recruit list through the host activity with
			// request code 101; otherwise the dialog only offers to close.
			String mess = data.getStringExtra("mess");
			if (ci != null && ci.recruits != null && ci.recruits.size() > 0) {
				new AlertDialog.Builder(ctx)
						.setTitle("提示信息")
						.setMessage(mess)
						.setCancelable(false)
						.setPositiveButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								})
						.setNegativeButton("报名",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										Intent it = new Intent(ctx,
												CourseRecruitListActivity.class);
										it.putExtra("CourseInfo", ci);
										((EnrollGroupFragment) getActivity())
												.startActivityForResult(it,
														101);
									}
								}).show();
			} else {
				new AlertDialog.Builder(ctx).setTitle("提示信息").setMessage(mess)
						.setPositiveButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).show();
			}

		}
	}
}
