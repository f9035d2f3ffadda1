/*
 * Shows a course's directory as a list of rows (chapter headers, video lessons, tasks, unit tests
 * and the final exam) and manages offline video downloads started from those rows. setData
 * inflates and caches one row view per entry, keyed by its position as a decimal string, and
 * getView returns and fills that cached view instead of reusing convertView. Each lesson or task
 * row owns the RoundProgressBar stored at its index in rpbs; a click on it creates a Downloader
 * tagged with the same position string. The download callbacks parse that tag back to an index to
 * update the bar and the loaders map. Row clicks go out through OnDirectoryListener with a numeric
 * flag.
 */
package com.ralnoto.wisdomtree.course.course.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseFragment;
import com.ralnoto.wisdomtree.course.course.activity.CourseDirectoryFragment;
import com.ralnoto.wisdomtree.course.course.activity.MyCourseInfo;
import com.ralnoto.wisdomtree.download.DownLoadManger;
import com.ralnoto.wisdomtree.download.Downloader;
import com.ralnoto.wisdomtree.utils.FileUtil;
import com.ralnoto.wisdomtree.widget.RoundProgressBar;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as its own Downloader listener for progress, completion and network failure, so every
 * running download reports back to this adapter.
 */
public class CourseDetailDirectoryAdapter extends BaseAdapter implements Downloader.ProSpeedListener,
		Downloader.OnCompeletedListener, Downloader.NetListener {
	private BaseFragment baseFragment;
	private Context context;
	private ArrayList<MyCourseInfo> infos;
	/**
	 * Prebuilt row views keyed by position string; its size is the list count, so the list stays
	 * empty until setData runs.
	 */
	private Map<String, View> itemViews;
	/**
	 * Running downloads keyed by row position string; its size caps concurrent downloads at three,
	 * so entries must be removed when a download stops.
	 */
	private Map<String, Downloader> loaders;
	private LayoutInflater inflater;
	/**
	 * Progress bars indexed by row position; only mtype 2 and 3 rows get one, other slots stay
	 * null.
	 */
	public RoundProgressBar[] rpbs;
	public DownLoadManger dlm;
	private OnDirectoryListener listener;
	/**
	 * Used both to parse a_startLearnDate and to format the computed end date, so both strings
	 * share this pattern.
	 */
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat sdf;
	/**
	 * Screen size in pixels: width sizes the popup, height decides whether it must open above the
	 * touched icon.
	 */
	private int width, height;
	private Resources resources;
	private String courseName;
	private String recruitId;
	private String courseType;

	/**
	 * The constructor does not build rows; setData must be called before the list shows anything.
	 */
	public CourseDetailDirectoryAdapter(BaseFragment baseFragment, Context context, ArrayList<MyCourseInfo> infos,
			DownLoadManger dlm) {
		this.baseFragment = baseFragment;
		this.context = context;
		this.infos = infos;
		this.dlm = dlm;
		resources = baseFragment.getResources();
		inflater = LayoutInflater.from(context);
		width = AbleApplication.sWidth;
		height = AbleApplication.sHeight;
		rpbs = new RoundProgressBar[infos.size()];
		loaders = new HashMap<String, Downloader>();
		itemViews = new HashMap<String, View>();
		sdf = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss");
	}

	private CourseDirectoryFragment.DirectoryResponse directoryResponse;

	/**
	 * Throws on an empty list, because courseType is read from the first entry, which sets the
	 * mode for the whole directory. Replaces rpbs and rebuilds every row view, so bars and click
	 * handlers from an earlier call are dropped.
	 */
	public void setData(ArrayList<MyCourseInfo> infos, String courseName, String recruitId,
			CourseDirectoryFragment.DirectoryResponse directoryResponse) {
		this.directoryResponse = directoryResponse;
		this.infos = infos;
		this.courseName = courseName;
		this.recruitId = recruitId;
		courseType = infos.get(0).courseType;
		rpbs = new RoundProgressBar[infos.size()];
		itemViews.clear();
		for (int i = 0; i < infos.size(); i++) {
			// Every row inflates the same layout holding all five item blocks; getView later shows
			// the one block matching the entry's mtype.
			View view = inflater.inflate(R.layout.course_details_dir_item, null);
			Holder h = new Holder();
			h.item1 = (LinearLayout) view.findViewById(R.id.item1);
			h.status1 = (ImageView) view.findViewById(R.id.status1);
			h.name1 = (TextView) view.findViewById(R.id.name1);
			h.timeLogo1 = view.findViewById(R.id.timeLogo);
			h.item2 = (LinearLayout) view.findViewById(R.id.item2);
			h.normal2 = (LinearLayout) view.findViewById(R.id.normal2);
			h.isCur2 = view.findViewById(R.id.isCur2);
			h.status2 = view.findViewById(R.id.status2);
			h.name2 = (TextView) view.findViewById(R.id.name2);
			h.timeLayout2 = (LinearLayout) view.findViewById(R.id.timeLayout);
			h.time2 = (TextView) view.findViewById(R.id.time);
			h.logonote2 = view.findViewById(R.id.logonote);
			h.item3 = (LinearLayout) view.findViewById(R.id.item3);
			h.normal3 = (LinearLayout) view.findViewById(R.id.normal3);
			h.isCur3 = view.findViewById(R.id.isCur3);
			h.status3 = view.findViewById(R.id.status3);
			h.name3 = (TextView) view.findViewById(R.id.name3);
			h.time3 = (TextView) view.findViewById(R.id.time3);
			h.item4 = (LinearLayout) view.findViewById(R.id.item4);
			h.status4 = view.findViewById(R.id.status4);
			h.text4 = (TextView) view.findViewById(R.id.text4);

			h.item5 = (LinearLayout) view.findViewById(R.id.item5);
			h.status5 = view.findViewById(R.id.status5);
			h.text5 = (TextView) view.findViewById(R.id.text5);

			// Lessons and tasks use different progress bar views from the layout, so the bar
			// stored in rpbs depends on mtype.
			if (infos.get(i).mtype == 2)
				rpbs[i] = (RoundProgressBar) view.findViewById(R.id.logodown2);
			else if (infos.get(i).mtype == 3)
				rpbs[i] = (RoundProgressBar) view.findViewById(R.id.logodown3);
			// This tag is the marker getView checks before setting the note icon's visibility from
			// b_isData.
			h.logonote2.setTag("1");

			view.setTag(h);
			itemViews.put(i + "", view);
		}
	}

	public void setCourseItemListener(OnDirectoryListener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return itemViews.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the cached row view for the position, not the MyCourseInfo entry.
		return itemViews.get(position + "");
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	@SuppressLint("SimpleDateFormat")
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The prebuilt view is returned even when convertView is supplied, so each position always
		// keeps the same view and its progress bar.
		final View view = itemViews.get(position + "");
		final Holder h = (Holder) view.getTag();

		final MyCourseInfo info = infos.get(position);
		if (info.mtype == 1) {// 一级列表
			h.item1.setVisibility(View.VISIBLE);
			h.item2.setVisibility(View.GONE);
			h.item3.setVisibility(View.GONE);
			h.item4.setVisibility(View.GONE);
			h.item5.setVisibility(View.GONE);
			if ("1".equals(courseType)) {
				AbleApplication.iLoader.displayImage(info.a_chapterBadgeUrl, h.status1);
				h.name1.setText(info.a_chapterName);
				String mess = "";

				// With no start date the message shows only the study limit; otherwise it also
				// shows the remaining time and the computed end date.
				if (TextUtils.isEmpty(info.a_startLearnDate)) {
					mess = context
							.getResources()
							.getString(R.string.course_detail_dir_limit_no,
									info.a_limitStudyTime + info.a_limitStudyTimeUnit);
				} else {
					try {
						Date date = sdf.parse(info.a_startLearnDate);
						// The 24L forces long arithmetic: a 30-day limit is 30*86,400,000 =
						// 2,592,000,000 ms, which overflows int. The end date is the start date
						// plus the limit in days.
						date.setTime(date.getTime() + info.a_limitStudyTime * 24L * 60 * 60 * 1000);
						mess = context.getResources().getString(R.string.course_detail_dir_limit,
								info.a_limitStudyTime,
								info.a_remainStudyTime > 0 ? info.a_remainStudyTime : "0", sdf.format(date));
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}

				final String messageText = mess;
				h.timeLogo1.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// rawY minus getY gives the icon's top on screen. If the popup would pass
						// the screen bottom, it opens 70 px (no start date) or 100 px (with start
						// date) above that top. Example: height 1920, top 1880, icon 60 px tall:
						// 1940 > 1850, so y = 1810; otherwise it opens right below the icon.
						if (event.getAction() == MotionEvent.ACTION_UP) {
							if (TextUtils.isEmpty(info.a_startLearnDate) && height - 70 < event.getRawY()
									- event.getY() + v.getMeasuredHeight()) {
								showTime(h.timeLogo1, messageText, 0, event.getRawY() - event.getY() - 70);
							} else if (!TextUtils.isEmpty(info.a_startLearnDate) && height - 100 < event.getRawY()
									- event.getY() + v.getMeasuredHeight()) {
								showTime(h.timeLogo1, messageText, 0, event.getRawY() - event.getY() - 100);
							} else {
								showTime(h.timeLogo1, messageText, 0, event.getRawY() - event.getY()
										+ v.getMeasuredHeight());
							}
						}
						// Returning true takes the whole gesture, so the icon gets no click
						// handling of its own.
						return true;
					}
				});
			} else {
				// For courses whose type is not "1" the header becomes a fixed title with no badge
				// or time icon, and its left margin makes up for the hidden badge.
				h.name1.setText("课程课时");
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) h.name1.getLayoutParams();
				params.leftMargin = context.getResources().getDimensionPixelSize(R.dimen.dp10);
				h.name1.setLayoutParams(params);
				h.status1.setVisibility(View.GONE);
				h.timeLogo1.setVisibility(View.INVISIBLE);
			}
		} else if (info.mtype == 2) {// 二级视频
			h.item1.setVisibility(View.GONE);
			h.item2.setVisibility(View.VISIBLE);
			h.item3.setVisibility(View.GONE);
			h.item4.setVisibility(View.GONE);
			h.item5.setVisibility(View.GONE);
			// learnStatus 0, 1 and 2 map to three icons; other values leave the background
			// unchanged. isJumpChapter treats only status 1 as finished.
			if (info.b_learnStatus == 0)
				h.status2.setBackgroundResource(R.drawable.icon_look1);
			else if (info.b_learnStatus == 1) {
				h.status2.setBackgroundResource(R.drawable.icon_look3);
			} else if (info.b_learnStatus == 2) {
				h.status2.setBackgroundResource(R.drawable.icon_look2);
			}
			// Marks the lesson the user studied last; lastLearnLessonType 0 refers to lessons, 1
			// to tasks.
			if (directoryResponse.lastLearnLessonType == 0 && directoryResponse.lastLearnId == info.b_lessonId)
				h.isCur2.setBackgroundResource(R.drawable.study_cur);

			h.name2.setText(info.b_lessonName);
			h.time2.setText(info.b_lessonVideoSize);
			if (info.mvideo == 1) {// 视频
				h.timeLayout2.setVisibility(View.VISIBLE);
				h.normal2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (TextUtils.isEmpty(info.b_videoUrl))
							baseFragment.showToast("视频不能播放");
						else
							listener.onDirectoryClick(1, info, position);
					}
				});
			} else {
				// Rows that are not videos hide the status icon and size and show the download bar
				// instead.
				h.status2.setVisibility(View.INVISIBLE);
				h.timeLayout2.setVisibility(View.GONE);
				h.normal2.setOnClickListener(null);
				rpbs[position].setVisibility(View.VISIBLE);
			}
			// The download folder is the video download root plus the hash of userId followed by
			// videoHash, so each user gets a separate folder per video. The file inside is named
			// after videoHash, and the bar starts from the bytes already on disk.
			final int videoHash = info.b_videoUrl.hashCode();
			final int urlHash = new StringBuilder().append(AbleApplication.userId).append(videoHash).toString()
					.hashCode();
			final String dir = new StringBuilder().append(FileUtil.getPath4DownVideo()).append(urlHash).toString();

			if (!TextUtils.isEmpty(info.b_videoUrl))
				rpbs[position].initView(dlm.getLocalLength(info.b_videoUrl, new StringBuilder().append(dir).append("/").append(videoHash).toString()));

			rpbs[position].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Unless misJumpChapter allows skipping, downloads are blocked until the
					// previous chapter's lessons and tasks are finished.
					if (info.misJumpChapter == 0 && !isJumpChapter(info)) {
						baseFragment.showToast("请先完成上一章的学习");
					} else {
						// State 2 means a download is running, so a click stops it and sets state
						// 3. States 1, 3 and 5 start one. Other states, such as 4 set on
						// completion, ignore the click.
						if (rpbs[position].downState == 2) {
							stopLoader(position + "", 3);
						} else if (rpbs[position].downState == 1 || rpbs[position].downState == 3
								|| rpbs[position].downState == 5) {// 下载
							if (AbleApplication.netWorkFlag && FileUtil.isSDCard()) {
								// Allows at most three downloads at once; the count drops only
								// when stopLoader removes an entry.
								if (loaders.size() < 3) {
									// Metadata is stored before the download starts, keyed by
									// videoHash.
									setVideoInfo(true, videoHash, info, urlHash, position);
									startLoader(info.b_videoUrl, dir, position + "");
								} else {
									baseFragment.showToast("任务进行中，请稍等");
								}
							} else {
								baseFragment.showToast("网络异常或内存卡不存在");
							}
						}
					}
				}
			});

			// 设置笔记
			if (h.logonote2.getTag().toString().equals("1")) {
				// b_isData decides whether the note icon shows; its click sends flag 3.
				if (info.b_isData != 0) {
					h.logonote2.setVisibility(View.VISIBLE);
				} else {
					h.logonote2.setVisibility(View.INVISIBLE);
				}
			}
			h.logonote2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onDirectoryClick(3, info, position);
				}
			});

		} else if (info.mtype == 3 && "1".equals(courseType)) {// 任务
			h.item1.setVisibility(View.GONE);
			h.item2.setVisibility(View.GONE);
			h.item3.setVisibility(View.VISIBLE);
			h.item4.setVisibility(View.GONE);
			h.item5.setVisibility(View.GONE);
			if (info.c_learnStatus == 0)
				h.status3.setBackgroundResource(R.drawable.icon_look1);
			else if (info.c_learnStatus == 1) {
				h.status3.setBackgroundResource(R.drawable.icon_look3);
			} else if (info.c_learnStatus == 2) {
				h.status3.setBackgroundResource(R.drawable.icon_look2);
			}
			if (directoryResponse.lastLearnLessonType == 1 && directoryResponse.lastLearnId == info.c_id)
				h.isCur3.setBackgroundResource(R.drawable.study_cur);

			h.name3.setText(info.c_name);
			h.time3.setText(info.c_lessonVideoSize);

			h.normal3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (TextUtils.isEmpty(info.c_videoUrl))
						baseFragment.showToast("视频不能播放");
					else
						listener.onDirectoryClick(4, info, position);
				}
			});
			// Same folder and file naming as for lessons, built from the task's c_videoUrl.
			final int videoHash = info.c_videoUrl.hashCode();
			final int urlHash = new StringBuilder().append(AbleApplication.userId).append(videoHash).toString()
					.hashCode();
			final String dir = new StringBuilder().append(FileUtil.getPath4DownVideo()).append(urlHash).toString();

			if (!TextUtils.isEmpty(info.c_videoUrl))
				rpbs[position].initView(dlm.getLocalLength(info.c_videoUrl, new StringBuilder().append(dir).append("/").append(videoHash).toString()));

			rpbs[position].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (info.misJumpChapter == 0 && !isJumpChapter(info)) {
						baseFragment.showToast("请先完成上一章的学习");
					} else {
						if (rpbs[position].downState == 2) {
							stopLoader(position + "", 3);
						} else if (rpbs[position].downState == 1 || rpbs[position].downState == 3
								|| rpbs[position].downState == 5) {// 下载
							if (AbleApplication.netWorkFlag && FileUtil.isSDCard()) {
								if (loaders.size() < 3) {
									// false records the task name and c_id instead of the lesson
									// fields.
									setVideoInfo(false, videoHash, info, urlHash, position);
									startLoader(info.c_videoUrl, dir, position + "");
								} else {
									baseFragment.showToast("任务进行中，请稍等");
								}
							} else {
								baseFragment.showToast("网络异常或内存卡不存在");
							}
						}
					}
				}
			});
		}
		else if (info.mtype == 4 && "1".equals(courseType)) {// 单元测试
			h.item1.setVisibility(View.GONE);
			h.item2.setVisibility(View.GONE);
			h.item3.setVisibility(View.GONE);
			h.item4.setVisibility(View.VISIBLE);
			h.item5.setVisibility(View.GONE);

			// examState 3 or 4 switches to the finished icon; only state 4 shows the score, and an
			// empty score shows as 0.
			if (info.a_examState == 3 || info.a_examState == 4) {
				h.status4.setBackgroundResource(R.drawable.icon_look3);
				if (info.a_examState == 4) {
					if (TextUtils.isEmpty(info.a_examScore)) {
						h.text4.setText("单元测试" + "\t\t" + "得分:" + "0");
					} else {
						h.text4.setText("单元测试" + "\t\t" + "得分:" + info.a_examScore);
					}
				} else {
					h.text4.setText("单元测试");
				}
			} else {
				h.status4.setBackgroundResource(R.drawable.icon_look1);
				h.text4.setText("单元测试");
			}

			h.item4.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Flag 5 opens the unit test.
					listener.onDirectoryClick(5, info, position);
				}
			});
		} else if (info.mtype == 5) {
			h.item1.setVisibility(View.GONE);
			h.item2.setVisibility(View.GONE);
			h.item3.setVisibility(View.GONE);
			h.item4.setVisibility(View.GONE);
			h.item5.setVisibility(View.VISIBLE);
			if (info.examState == 3 || info.examState == 4) {
				h.status5.setBackgroundResource(R.drawable.icon_look3);
				if (info.examState == 4) {
					if (TextUtils.isEmpty(info.score)) {
						h.text5.setText("结业考试" + "\t\t" + "得分:" + "0");
					} else {
						h.text5.setText("结业考试" + "\t\t" + "得分:" + info.score);
					}
				} else {
					h.text5.setText("结业考试");
				}
			} else {
				h.status5.setBackgroundResource(R.drawable.icon_look1);
				h.text5.setText("结业考试");
			}

			h.item5.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// State 3 with a score present only shows a wait message; every other case
					// sends flag 6.
					if (info.examState == 3 && !TextUtils.isEmpty(info.score)) {
						baseFragment.showToast("请等待成绩公布");
					} else {
						listener.onDirectoryClick(6, info, position);
					}
				}
			});
		}
		return view;
	}

	/**
	 * Finds the first row in the same chapter as info, and preId, the chapter id of the last row
	 * before it in another chapter. If info is in the first chapter the check passes at once.
	 * Otherwise any lesson or task in chapter preId with learnStatus 0 or 2 blocks it. Example:
	 * rows [ch1 header, ch1 lesson status 1, ch1 lesson status 2, ch2 header]; info in ch2 gives
	 * currentId 3 and preId ch1, and the status 2 lesson returns false.
	 */
	private boolean isJumpChapter(MyCourseInfo info) {
		boolean isJump = true;
		int preId = 0;
		int firstId = infos.get(0).a_chapterId;
		int currentId = 0;
		for (int i = 0; i < infos.size(); i++) {
			if (info.a_chapterId != infos.get(i).a_chapterId) {
				preId = infos.get(i).a_chapterId;
			} else {
				// If info's chapter is the first row's chapter, currentId stays 0, so the second
				// loop does not run and true is returned.
				if (firstId == infos.get(i).a_chapterId) {
					break;
				}
				currentId = i;
				break;
			}
		}
		for (int j = 0; j < currentId; j++) {
			if (preId == infos.get(j).a_chapterId) {
				if (infos.get(j).mtype == 2) {
					if (infos.get(j).b_learnStatus == 0 || 2 == infos.get(j).b_learnStatus) {
						isJump = false;
						break;
					}
				} else if (infos.get(j).mtype == 3) {
					if (infos.get(j).c_learnStatus == 0 || 2 == infos.get(j).c_learnStatus) {
						isJump = false;
						break;
					}
				}
			}
		}
		return isJump;
	}

	/**
	 * Each field is saved under videoHash plus a DownLoadManger key suffix. The lesson id is
	 * always b_lessonId; the name, task id and size come from the lesson or task fields depending
	 * on isLesson, and lessons store an empty task id.
	 */
	private void setVideoInfo(boolean isLesson, int videoHash, MyCourseInfo info, int urlHash, int position) {
		dlm.setVideoInfo(new StringBuilder().append(videoHash).append(DownLoadManger.CN).toString(), courseName);// 课程名称
		dlm.setVideoInfo(new StringBuilder().append(videoHash).append(DownLoadManger.CPN).toString(), info.a_chapterName);// 章节名称
		dlm.setVideoInfo(new StringBuilder().append(videoHash).append(DownLoadManger.LI).toString(), info.b_lessonId
				+ "");// 课时id
		if (isLesson) {// 视频
			dlm.setVideoInfo(new StringBuilder().append(videoHash).append(DownLoadManger.LN).toString(),
					info.b_lessonName);// 课时名称
			dlm.setVideoInfo(new StringBuilder().append(videoHash).append(DownLoadManger.LVI).toString(), "");// 任务id
		} else {// 任务
			dlm.setVideoInfo(new StringBuilder().append(videoHash).append(DownLoadManger.LN).toString(),
					info.c_name);// 任务名称
			dlm.setVideoInfo(new StringBuilder().append(videoHash).append(DownLoadManger.LVI).toString(), info.c_id
					+ "");// 任务id
		}
		dlm.setVideoInfo(new StringBuilder().append(videoHash).append(DownLoadManger.VS).toString(),
				isLesson ? info.b_lessonVideoSize : info.c_lessonVideoSize);// 视频大小
		dlm.setVideoInfo(new StringBuilder().append(videoHash).append(DownLoadManger.DIR).toString(), urlHash + "");// 目录
		dlm.setVideoInfo(new StringBuilder().append(videoHash).append(DownLoadManger.RI).toString(), recruitId);// 招生id
		dlm.setVideoInfo(new StringBuilder().append(videoHash).append(DownLoadManger.CI).toString(), info.courseId);// 课程id
		dlm.setVideoInfo(new StringBuilder().append(videoHash).append(DownLoadManger.PO).toString(), position + "");// 位置
		dlm.setVideoInfo(new StringBuilder().append(videoHash).append(DownLoadManger.PID).toString(), info.pcourseId
				+ "");// 父课程id
		dlm.setVideoInfo(new StringBuilder().append(videoHash).append(DownLoadManger.CID).toString(), info.a_chapterId
				+ "");// 章节id
		dlm.setVideoInfo(new StringBuilder().append(videoHash).append(DownLoadManger.VI).toString(), info.videoId
				+ "");// 视频id
	}

	private int getD(int resId) {
		return resources.getDimensionPixelSize(resId);
	}

	private TextView content;
	private PopupWindow popupWindow;

	/**
	 * The popup and its TextView are built once and reused; getLayoutView has to run first because
	 * it assigns content.
	 */
	private void showTime(View v, String mess, float x, float y) {
		if (popupWindow == null) {
			popupWindow = new PopupWindow(getLayoutView(), width, ViewGroup.LayoutParams.WRAP_CONTENT);
			popupWindow.setFocusable(true);
			popupWindow.setTouchable(true);
			popupWindow.setOutsideTouchable(true);
			// Setting a background drawable together with outside touchable lets a tap outside the
			// popup close it.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
		}
		content.setText(mess);
		popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, (int) x, (int) y);
	}

	private LinearLayout getLayoutView() {
		LinearLayout ln = new LinearLayout(context);
		ln.setOrientation(LinearLayout.HORIZONTAL);
		ln.setPadding(getD(R.dimen.dp10), getD(R.dimen.dp10), getD(R.dimen.dp10), getD(R.dimen.dp10));
		ln.setBackgroundColor(Color.BLACK);
		ln.setGravity(Gravity.CENTER_HORIZONTAL);
		content = new TextView(context);
		content.setTextColor(Color.WHITE);
		// Text size uses raw pixels, so it matches the dp10 dimension resource exactly.
		content.setTextSize(TypedValue.COMPLEX_UNIT_PX, getD(R.dimen.dp10));
		ln.addView(content);
		return ln;
	}

	/**
	 * Stops every running download and releases the progress bars' bitmaps. Keys are copied to an
	 * array first, and the map is cleared once after the loop.
	 */
	public void destory() {
		Object[] keys = loaders.keySet().toArray();
		for (Object key : keys) {
			if (loaders.get(key.toString()) != null)
				loaders.get(key.toString()).stopDownload();
		}
		loaders.clear();

		for (int i = 0; i < rpbs.length; i++) {
			if (rpbs[i] != null) {
				rpbs[i].destoryBitmap();
			}
		}
	}

	/**
	 * The bar is set to state 2 before the download starts. The loader is added to loaders only if
	 * creation does not throw an IOException, which sets state 3 instead, so a failed start takes
	 * no download slot.
	 */
	private void startLoader(String url, String dir, String tag) {
		try {
			rpbs[Integer.parseInt(tag)].setDownState(2);
			Downloader loader = new Downloader(context, url, dir, tag);
			loader.setProSpeedListener(this);
			loader.setOnCompeletedListener(this);
			loader.setNetListener(this);
			loader.startDownload();
			loaders.put(tag, loader);
		} catch (IOException e) {
			rpbs[Integer.parseInt(tag)].setDownState(3);
			e.printStackTrace();
		}
	}

	/**
	 * Does nothing for a tag with no running loader, so the bar state is left as it is; otherwise
	 * it stops the download, frees its slot and sets the given state.
	 */
	public void stopLoader(String tag, int state) {
		final Downloader loader = loaders.get(tag);
		if (loader != null) {
			int position = Integer.parseInt(tag);
			loader.stopDownload();
			loaders.remove(tag);
			rpbs[position].setDownState(state);
		}
	}

	@Override
	public void onCompeleted(Object tag) {
		int position = Integer.parseInt(tag.toString());
		rpbs[position].setProgressValue(100);
		stopLoader(tag.toString(), 4);
		if (infos.get(position).mtype == 2) {
			baseFragment.showToast(infos.get(position).b_lessonName + "已经下载完成");
		} else {
			baseFragment.showToast(infos.get(position).c_name + "已经下载完成");
		}
	}

	@Override
	public void onProSpeed(Object tag, int progress, String speed) {
		// Null or empty tags are ignored, as are rows that have no progress bar.
		if (tag != null && !TextUtils.isEmpty(tag.toString())) {
			int position = Integer.parseInt(tag.toString());
			if (rpbs[position] != null)
				rpbs[position].setProgressValue(progress);
		}
	}

	@Override
	public void onNet(Object tag) {
		// A network failure sets state 3, which a later click can restart.
		stopLoader(tag.toString(), 3);
		baseFragment.showToast("视频下载失败");
	}

	/**
	 * 目录监听接口
	 */
	public interface OnDirectoryListener {
		/**
		 * flag tells the receiver which action was chosen: 1 play lesson, 3 open note, 4 play
		 * task, 5 unit test, 6 final exam.
		 */
		public void onDirectoryClick(int flag, MyCourseInfo info, int position);
	}

	/**
	 * Holds the child views looked up once in setData, so getView never calls findViewById. The
	 * numbered groups match the five row kinds.
	 */
	public class Holder {
		public LinearLayout item1;
		public ImageView status1;
		public TextView name1;
		public View timeLogo1;

		public LinearLayout item2;
		public LinearLayout normal2;
		public View isCur2;
		public View status2;
		public TextView name2;
		public LinearLayout timeLayout2;
		public TextView time2;
		public View logonote2;
		public RoundProgressBar rpb2;

		public LinearLayout item3;
		public LinearLayout normal3;
		public View isCur3;
		public View status3;
		public TextView name3;
		public TextView time3;
		public RoundProgressBar rpb3;

		public LinearLayout item4;
		public View status4;
		TextView text4;

		public LinearLayout item5;
		public View status5;
		public TextView text5;
	}
}
