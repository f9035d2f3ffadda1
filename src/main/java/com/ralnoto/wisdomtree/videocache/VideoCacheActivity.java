/*
 * Lists the current user's downloaded videos in two groups, unfinished and finished, shows how
 * much storage is used, and lets the user play a cached video or select and delete cached videos.
 * onCreate builds the data and views, then passes the handler and code3 to CheckOldCacheUtil;
 * code3 leads to code1, which rebuilds both lists from the JSON labels of the DownloadManager
 * tasks and redraws them. Deleting runs on a thread pool and rewrites or removes task labels, then
 * posts code2, which leaves edit mode and posts code1 again. The selection list, isAllChose and
 * the edit flags in viewUtil are shared by the click handler, the back key and these messages.
 */
package com.ralnoto.wisdomtree.videocache;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.download.DownLoadManger;
import com.ralnoto.wisdomtree.utils.DisplayUtil;
import com.ralnoto.wisdomtree.utils.FileUtil;
import com.ralnoto.wisdomtree.utils.GsonUtil;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.widget.MyAlertDialog;
import com.ralnoto.wisdomtree.widget.PageTop;
import com.ralnoto.wisdomtree.xdownload.DownloadInfo;
import com.ralnoto.wisdomtree.xdownload.DownloadManager;
import com.ralnoto.wisdomtree.xdownload.DownloadState;
import com.ralnoto.wisdomtree.xdownload.DownloadTask;
import com.baidu.mobstat.StatService;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xutils.ex.DbException;

public class VideoCacheActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Kept as fields so onStop can close any dialog still on screen.
	 */
	private MyAlertDialog delVideoDialog, scanVideoDialog;

	private PageTop title;
	private View sdcardLayout, line;
	private TextView freeSpace, deleteChose;
	private LinearLayout itemLayoutNo, itemLayoutYes;
	private RelativeLayout noCacheLayout, downNoLayout, downYesLayout;
	private ProgressBar sdcardSizeBar;
	private TextView downNo, downYes;
	private VideoCacheViewUtil viewUtil;

	private DownloadManager mDownloadManager; // 下载
	private DownLoadManger downManger;
	/**
	 * selVideoCaches holds the items chosen for deletion; videoCacheNos holds unfinished items and
	 * videoCacheYess holds finished items, and both are cleared and refilled on every code1
	 * message.
	 */
	private ArrayList<VideoCacheResult> selVideoCaches, videoCacheNos,
			videoCacheYess;
	private String downPath;
	/**
	 * code1 reloads the list, code2 follows a finished deletion and code3 leads to a reload;
	 * code1, code2 and code3 are also reused as the dialog and playback "type" arguments.
	 */
	private final int code1 = 1;
	private final int code2 = 2;
	private final int code3 = 3;
	/**
	 * After the first tap on the right title text this is true, and the next tap selects every
	 * item.
	 */
	private boolean isAllChose = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_videocache);
		initData();
		initView();
		// Without a card the lists are never loaded and the page keeps its initial layout.
		if (FileUtil.isSDCard()) {
			new CheckOldCacheUtil(handler, downManger, downPath, code3);
		} else {
			showToast("存储卡不存在");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onStop() {
		// Dialogs are closed before super.onStop() so none is left attached to a stopped window.
		closeDialog(delVideoDialog);
		closeDialog(scanVideoDialog);
		super.onStop();
	}

	private void initData() {
		viewUtil = new VideoCacheViewUtil();
		Intent it = getIntent();
		if (it != null) {
			// Both extras default to -1 when the starting intent lacks them.
			viewUtil.setVideoId(it.getIntExtra("videoId", -1));
			viewUtil.setTimeProgress(it.getIntExtra("timeProgress", -1));
		}
		selVideoCaches = new ArrayList<VideoCacheResult>();
		mDownloadManager = DownloadManager.getInstance();
		downManger = new DownLoadManger(VideoCacheActivity.this);
		videoCacheNos = new ArrayList<VideoCacheResult>();
		videoCacheYess = new ArrayList<VideoCacheResult>();
		downPath = FileUtil.getPath4DownVideo(this);
	}

	@SuppressLint("NewApi")
	private void initView() {
		title = (PageTop) findViewById(R.id.title);
		title.setText("下载");
		title.setRightText("编辑", this);
		title.getLeftBtn().setOnClickListener(this);
		title.getLeftTv().setText("取消");
		title.getLeftTv().setOnClickListener(this);
		RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) title.getLeftTv().getLayoutParams();
		// 10 dp is converted to pixels so the left text keeps the same margin on any screen
		// density.
		param.leftMargin = DisplayUtil.dip2px(VideoCacheActivity.this, 10);
		title.getLeftTv().setLayoutParams(param);
		View noCache = findViewById(R.id.noCache);
		SoftReference<Bitmap> bm = new SoftReference<Bitmap>(BitmapFactory
				.decodeResource(getResources(), R.drawable.pic_down_none));
		// setBackground exists only from API 16; older devices use the deprecated
		// setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			noCache.setBackground(new BitmapDrawable(bm.get()));
		} else {
			noCache.setBackgroundDrawable(new BitmapDrawable(bm.get()));
		}
		downNoLayout = (RelativeLayout) findViewById(R.id.downNoLayout);
		downNo = (TextView) findViewById(R.id.downNo);
		itemLayoutNo = (LinearLayout) findViewById(R.id.itemLayoutNo);
		downYesLayout = (RelativeLayout) findViewById(R.id.downYesLayout);
		downYes = (TextView) findViewById(R.id.downYes);
		itemLayoutYes = (LinearLayout) findViewById(R.id.itemLayoutYes);
		noCacheLayout = (RelativeLayout) findViewById(R.id.noCacheLayout);
		line = findViewById(R.id.line);
		sdcardLayout = findViewById(R.id.sdcardLayout);
		sdcardSizeBar = (ProgressBar) findViewById(R.id.size);
		freeSpace = (TextView) findViewById(R.id.freeSpace);
		deleteChose = (TextView) findViewById(R.id.deleteChose);
		deleteChose.setOnClickListener(this);
	}

	/**
	 * 初始化下载缓存数据
	 */
	private void initVideoCacheDir() {
		// Both lists are emptied first so each reload starts from the task list alone and never
		// doubles entries.
		videoCacheNos.clear();
		videoCacheYess.clear();
		if (mDownloadManager == null) {
			mDownloadManager = DownloadManager.getInstance();
		}
		List<DownloadTask> taskList = mDownloadManager.getTaskList();
		for (DownloadTask task : taskList) {
			String label = task.getDownloadInfo().getLabel();
			HashMap<String, Object> map = GsonUtil.parseJsonToMap(label);
			// Tasks whose label does not parse, or whose label belongs to another userID, are left
			// out of the lists.
			if (map == null) {
				continue;
			}
			String userID = (String) map.get("userID");
			if (!TextUtils.equals(AbleApplication.userId, userID)) {
				continue;
			}
			String fileName = ((String) map.get("fileName")).replaceAll("\"",
					"").trim();
			// When "x" is above 1 the task carries several videos and is expanded into one result
			// per video, each taking the task's download state; for example, a task with x "3" in
			// state SUCCESS adds three entries to videoCacheYess.
			if (Integer.parseInt((String) map.get("x")) > 1) {
				ArrayList<VideoCacheResult> list = getNewCacheDataList(
						fileName, map);
				if (task.getDownloadInfo().getState() == DownloadState.SUCCESS) {
					for (VideoCacheResult vrc : list) {
						vrc.isDown = "1";
						videoCacheYess.add(vrc);
					}
				} else {
					for (VideoCacheResult vrc : list) {
						vrc.isDown = "0";
						videoCacheNos.add(vrc);
					}

				}
			} else {
				VideoCacheResult vrc = getNewCacheData(fileName, map);
				if (task.getDownloadInfo().getState() == DownloadState.SUCCESS) {
					vrc.isDown = "1";
				} else {
					vrc.isDown = "0";
				}
				// isDown "0" always goes to the unfinished list and "1" to the finished one.
				if ("0".equals(vrc.isDown)) {
					videoCacheNos.add(vrc);
				} else {
					videoCacheYess.add(vrc);
				}
			}
		}
	}

	/**
	 * Builds x results from one label in which each per-video field is a "-"-joined list. Index i
	 * picks the i-th part, and a shorter list falls back to its first part as a shared value; for
	 * example, with x 2, CN "Math" gives "Math" to both results, while VI "11-12" gives "12" to
	 * the second.
	 */
	private ArrayList<VideoCacheResult> getNewCacheDataList(String name,
			HashMap<String, Object> map) {
		ArrayList<VideoCacheResult> list = new ArrayList<VideoCacheResult>();
		for (int i = 0; i < Integer.parseInt((String) map.get("x")); i++) {
			VideoCacheResult vc = new VideoCacheResult();
			vc.fileName = name;
			vc.dir = name + AbleApplication.userId;
			String[] arr = ((String) map.get(name + DownloadInfo.CN))
					.split("-");
			if (arr.length > i) {
				vc.courseName = arr[i];
			} else {
				vc.courseName = arr.length == 0 ? "" : arr[0];
			}
			arr = ((String) map.get(name + DownloadInfo.CPN))
					.split("-");
			if (arr.length > i) {
				vc.chapterName = arr[i];
			} else {
				vc.chapterName = arr.length == 0 ? "" : arr[0];
			}
			arr = ((String) map.get(name + DownloadInfo.LN))
					.split("-");
			if (arr.length > i) {
				vc.lessonName = arr[i];
			} else {
				vc.lessonName = arr.length == 0 ? "" : arr[0];
			}
			arr = ((String) map.get(name + DownloadInfo.COURSE_STATE)).split("-");
			if (arr.length > i) {
				vc.courseState = arr[i];
			} else {
				vc.courseState = arr.length == 0 ? "" : arr[0];
			}
			arr = ((String) map.get(name + DownloadInfo.VI))
					.split("-");
			if (arr.length > i) {
				vc.videoId = arr[i];
			} else {
				vc.videoId = arr.length == 0 ? "" : arr[0];
			}
			arr = ((String) map.get(name + DownloadInfo.VS))
					.split("-");
			if (arr.length > i) {
				vc.videoSize = arr[i];
			} else {
				vc.videoSize = arr.length == 0 ? "" : arr[0];
			}
			arr = ((String) map.get(name + DownloadInfo.RI))
					.split("-");
			if (arr.length > i) {
				vc.recruitId = arr[i];
			} else {
				vc.recruitId = arr.length == 0 ? "" : arr[0];
			}
			arr = ((String) map.get(name + DownloadInfo.CI))
					.split("-");
			if (arr.length > i) {
				vc.courseId = arr[i];
			} else {
				vc.courseId = arr.length == 0 ? "" : arr[0];
			}
			arr = ((String) map.get(name + DownloadInfo.PID)).split("-");
			if (arr.length > i) {
				vc.pcourseId = arr[i];
			} else {
				vc.pcourseId = arr.length == 0 ? "" : arr[0];
			}
			arr = ((String) map.get(name + DownloadInfo.PO))
					.split("-");
			if (arr.length > i) {
				vc.position = arr[i];
			} else {
				vc.position = arr.length == 0 ? "" : arr[0];
			}
			arr = ((String) map.get(name + DownloadInfo.CID))
					.split("-");
			if (arr.length > i) {
				vc.chapterId = arr[i];
			} else {
				vc.chapterId = arr.length == 0 ? "" : arr[0];
			}
			arr = ((String) map.get(name + DownloadInfo.LI))
					.split("-");
			if (arr.length > i) {
				vc.lessonId = arr[i];
			} else {
				vc.lessonId = arr.length == 0 ? "" : arr[0];
			}
			arr = ((String) map.get(name
					+ DownloadInfo.LVI)).split("-");
			if (arr.length > i) {
				vc.lessonVideoId = arr[i];
			} else {
				vc.lessonVideoId = arr.length == 0 ? "" : arr[0];
			}
			// "unique" is read without the file-name prefix, unlike the other keys.
			arr = ((String) map.get("unique")).split("-");
			if (arr.length > i) {
				vc.uniqueID = arr[i];
			} else {
				vc.uniqueID = arr.length == 0 ? "" : arr[0];
			}
			// The URL is not split, so every video of the task gets the same videoUrl.
			vc.videoUrl = (String) map.get(name + DownloadInfo.VU);
			list.add(vc);
		}
		return list;
	}

	/**
	 * A task holding a single video uses each label value whole; uniqueID is not set here.
	 */
	private VideoCacheResult getNewCacheData(String name,
			HashMap<String, Object> map) {
		VideoCacheResult vc = new VideoCacheResult();
		vc.fileName = name;
		vc.dir = name + AbleApplication.userId;
		vc.courseName = (String) map.get(name + DownloadInfo.CN);
		vc.chapterName = (String) map.get(name
				+ DownloadInfo.CPN);
		vc.lessonName = (String) map.get(name + DownloadInfo.LN);
		vc.videoSize = (String) map.get(name + DownloadInfo.VS);
		vc.videoId = (String) map.get(name + DownloadInfo.VI);
		vc.recruitId = (String) map.get(name + DownloadInfo.RI);
		vc.lessonId = (String) map.get(name + DownloadInfo.LI);
		vc.lessonVideoId = (String) map.get(name
				+ DownloadInfo.LVI);
		vc.courseId = (String) map.get(name + DownloadInfo.CI);
		vc.position = (String) map.get(name + DownloadInfo.PO);
		vc.pcourseId = (String) map.get(name + DownloadInfo.PID);
		vc.chapterId = (String) map.get(name + DownloadInfo.CID);
		vc.videoUrl = (String) map.get(name + DownloadInfo.VU);
		vc.courseState = (String) map.get(name + DownloadInfo.COURSE_STATE);
		return vc;
	}

	/**
	 * 获取sd卡大小和使用情况
	 */
	private void getSdcardSize() {
		String path4DownVideo = AbleApplication.config.getPath4DownVideo("");
		// When downPath is empty, the path from config is replaced by a freshly initialised
		// download path.
		if (TextUtils.isEmpty(downPath)) {
			path4DownVideo = FileUtil.initPath4DownVideo(VideoCacheActivity.this);
		}
		try {
			long total = FileUtil.getSpaceSize(path4DownVideo);
			long available = FileUtil.getFreeSpace(path4DownVideo);
			// Once more than 1 MiB is used, max and progress are given in KiB so the int casts
			// stay in range; for example, a 64 GiB volume is 68719476736 bytes, which exceeds an
			// int, but 67108864 KiB fits.
			if ((total - available) > 1048576) {
				sdcardSizeBar.setMax((int) (total / 1024));
				sdcardSizeBar
						.setProgress((int) ((total - available) / 1024));
			} else {
				sdcardSizeBar.setMax((int) total);
				sdcardSizeBar.setProgress((int) (total - available));
			}
			freeSpace.setText("剩余"
					+ FileUtil.getFormatSize(available, 2, ""));
		} catch (Exception e) {
			cancelToast(-1);
			showToast("无法获取当前存储位置剩余空间");
			freeSpace.setText("剩余" + FileUtil.getFormatSize(0L, 0, ""));
		}
	}

	/**
	 * Deletes each direct child of downPath whose listFiles() is null or empty; this removes empty
	 * folders, and because listFiles() returns null for a non-directory, it also removes plain
	 * files at that level.
	 */
	private void deleteNullFile() {
		File[] fs = new File(downPath).listFiles();
		if (fs != null && fs.length > 0) {
			for (File f : fs) {
				File[] files = f.listFiles();
				if (files == null || files.length == 0) {
					f.delete();
				}
			}
		}
	}

	/**
	 * Work runs off the main thread and reports back only through code2; an exception stops the
	 * remaining items and skips code2.
	 */
	private void deleteCacheVideo() {
		ThreadPoolUtils.execute(new Runnable() {

			@Override
			public void run() {
				try {
					for (int i = 0; i < selVideoCaches.size(); i++) {
						VideoCacheResult videoCacheResult = selVideoCaches
								.get(i);
						DownloadTask task = mDownloadManager
								.getDownloadTask(videoCacheResult.videoUrl);
						HashMap<String, Object> map = GsonUtil
								.parseJsonToMap(task.getDownloadInfo()
										.getLabel());
						// A label with x other than 1 loses only this video's entries, while a
						// one-video task has its folder deleted and the task removed.
						int length = Integer.valueOf(((String) map.get("x")));
						if (length != 1) {
							StringBuffer sb = new StringBuffer("");
							String oldUnique = (String) map.get("unique");
							String[] arr = oldUnique.split("-");
							// index stays 0 when no part of "unique" matches; for example,
							// "u1-u2-u3" with uniqueID "u2" gives index 1 and newUnique "u1-u3".
							int index = 0;
							for (int j = 0; j < arr.length; j++) {
								if (TextUtils.equals(arr[j],
										videoCacheResult.uniqueID)) {
									index = j;
								} else {
									if (TextUtils.equals(sb, "")) {
										sb.append(arr[j]);
									} else {
										sb.append("-" + arr[j]);
									}
								}
							}
							String newUnique = sb.toString();
							// The same index is dropped from CN, CPN, LN, name and the other
							// per-video lists, so with index
							// 1, "A-B-C" becomes "A-C" and the lists stay aligned with "unique".
							String newCN = getNewStr(
									(String) map
											.get(videoCacheResult.fileName
													+ DownloadInfo.CN),
									index);
							String newCPN = getNewStr(
									(String) map
											.get(videoCacheResult.fileName
													+ DownloadInfo.CPN),
									index);
							String newLN = getNewStr(
									(String) map
											.get(videoCacheResult.fileName
													+ DownloadInfo.LN),
									index);
							String newName = getNewStr((String) map.get("name"),
									index);
							int x = Integer.valueOf((String) map.get("x"));
							// The video count drops by one, so "3" becomes "2".
							map.put("x", "" + (x - 1));
							map.put("unique", newUnique);
							map.put(videoCacheResult.fileName
									+ DownloadInfo.CN, newCN);
							map.put(videoCacheResult.fileName
									+ DownloadInfo.CPN, newCPN);
							map.put(videoCacheResult.fileName
									+ DownloadInfo.LN, newLN);
							map.put("name", newName);
							String f = videoCacheResult.fileName;
							dropEntry(map, f + DownloadInfo.COURSE_STATE, index);
							dropEntry(map, f + DownloadInfo.VI, index);
							dropEntry(map, f + DownloadInfo.VS, index);
							dropEntry(map, f + DownloadInfo.RI, index);
							dropEntry(map, f + DownloadInfo.CI, index);
							dropEntry(map, f + DownloadInfo.PID, index);
							dropEntry(map, f + DownloadInfo.PO, index);
							dropEntry(map, f + DownloadInfo.CID, index);
							dropEntry(map, f + DownloadInfo.LI, index);
							dropEntry(map, f + DownloadInfo.LVI, index);
							try {
								// The rewritten label is stored back through the manager; a
								// database error is only printed and the loop carries on.
								mDownloadManager.updateDbLabel(
										GsonUtil.parseMapToJson(map), task);
							} catch (DbException e) {
								e.printStackTrace();
							}
						} else {
							// The folder path is downPath plus dir, which is the file name
							// followed by the user id.
							FileUtil.deleteFile(downPath
									+ selVideoCaches.get(i).dir);
							try {
								mDownloadManager
										.removeDownload(task);
							} catch (DbException e) {
								e.printStackTrace();
							}
						}
					}
					handler.sendEmptyMessage(code2);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Rewrites the value under key without the part at index, using getNewStr.
	 */
	private void dropEntry(HashMap<String, Object> map, String key, int index) {
		String oldStr = (String) map.get(key);
		// A value without "-" is one entry shared by every video of the task, so it stays.
		if (oldStr.contains("-")) {
			map.put(key, getNewStr(oldStr, index));
		}
	}

	/**
	 * Joins every part except the one at index back with "-"; the emptiness check keeps a leading
	 * dash off the first kept part. For example, "A-B-C" with index 2 gives "A-B", and an index
	 * past the end leaves every part in place.
	 */
	private String getNewStr(String oldStr, int index) {
		StringBuffer sb = new StringBuffer("");
		String[] arr = oldStr.split("-");
		for (int j = 0; j < arr.length; j++) {
			if (j != index) {
				if (TextUtils.equals(sb, "")) {
					sb.append(arr[j]);
				} else {
					sb.append("-" + arr[j]);
				}
			}
		}
		return sb.toString();
	}

	/**
	 * 判断当前的Video是否选中
	 * 
	 * @param videoCache
	 * @return true 是 false 否
	 */
	public boolean isSeleted(boolean isOneDel, VideoCacheResult videoCache) {
		// The return value tells the caller whether the item was selected before this call.
		boolean wasSelected = false;
		// A single-item delete replaces the whole selection with this item and leaves the delete
		// button colour unchanged.
		if (isOneDel) {
			selVideoCaches.clear();
			selVideoCaches.add(videoCache);
			wasSelected = false;
		} else {
			if (selVideoCaches.contains(videoCache)) {
				selVideoCaches.remove(videoCache);
				// The delete button turns grey only when the last selected item is removed, and
				// any addition highlights it.
				if (selVideoCaches.size() == 0) {
					updateDeleteBut(false);
				}
				wasSelected = true;
			} else {
				selVideoCaches.add(videoCache);
				updateDeleteBut(true);
			}
		}
		return wasSelected;
	}

	/**
	 * Shows the delete button as active (white on green) or disabled (grey) to match whether
	 * anything is selected.
	 */
	private void updateDeleteBut(boolean isSelete) {
		if (isSelete) {
			deleteChose.setTextColor(Color.parseColor("#FFFFFF"));
			deleteChose.setBackgroundColor(Color.parseColor("#00c795"));
		} else {
			deleteChose.setTextColor(Color.parseColor("#dddddd"));
			deleteChose.setBackgroundColor(Color.parseColor("#c8cdd0"));
		}
	}

	/**
	 * 开始播放
	 */
	public void go2Play(VideoCacheResult videoCacheResult, int type) {
		Intent it = new Intent();
		it.setClass(VideoCacheActivity.this, CacheVideoPlayActivityNew.class);
		// Only code2, "continue", passes the saved position; code3 starts without it after the
		// caller has reset the progress to -1.
		if (type == code2) {
			it.putExtra("timeProgress", viewUtil.getTimeProgress());
		}
		it.putExtra("videoPath", viewUtil.getVideoPath());
		it.putExtra("videoName", videoCacheResult.lessonName);
		it.putExtra("data", videoCacheResult);
		it.putExtra("type", "1");
		// Request code 0 is the one onActivityResult checks for.
		startActivityForResult(it, 0);
	}

	public void showDeleteVideoDialog(int type) {
		// The dialog is built once and reused; only its message changes between calls.
		if (delVideoDialog == null) {
			delVideoDialog = new MyAlertDialog.Builder(this)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// pd is shown here and dismissed by the code2 message after
									// deletion.
									pd.show();
									deleteCacheVideo();
								}
							}).setNegativeButton("取消", null).create();
		}
		// code1 asks a general question, while any other type shows the selection count in red
		// through the HTML markup.
		if (type == code1) {
			delVideoDialog.setMessage("是否删除缓存？");
		} else {
			delVideoDialog.setMessage("是否删除已选中的 <font color='#df5d5d'>"
					+ selVideoCaches.size() + "</font> 个缓存？");
		}
		delVideoDialog.show();
	}

	public void showScanVideoDialog(final VideoCacheResult videoCacheResult) {
		// Clearing the field forces a new dialog on every call, so the button listeners capture
		// this call's videoCacheResult and not the one from an earlier dialog.
		scanVideoDialog = null;
		if (scanVideoDialog == null) {
			scanVideoDialog = new MyAlertDialog.Builder(this)
					.setPositiveButton("继续",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									go2Play(videoCacheResult, code2);
								}
							})
					.setNeutralButton("重播", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							viewUtil.setTimeProgress(-1);
							go2Play(videoCacheResult, code3);
						}
					}).setNegativeButton("取消", null).create();
		}
		// The saved position is formatted into the question, wrapped in coloured markup.
		scanVideoDialog.setMessage("是否从&nbsp;<font color=#17B592>"
				+ FileUtil.formatTime(viewUtil.getTimeProgress(), true)
				+ "</font>&nbsp;继续播放？");
		scanVideoDialog.show();
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == code1) {
			deleteNullFile();
			getSdcardSize();
			initVideoCacheDir();
			// With at least one item the list views are shown, and with none the empty-state
			// layout is shown instead.
			if (videoCacheNos.size() > 0 || videoCacheYess.size() > 0) {
				viewUtil.initData(videoCacheNos.size() + videoCacheYess.size());
				noCacheLayout.setVisibility(View.GONE);
				sdcardLayout.setVisibility(View.VISIBLE);
				line.setVisibility(View.VISIBLE);
				if (videoCacheNos.size() > 0) {
					downNo.setText("" + videoCacheNos.size());
					viewUtil.initCacheItemView(VideoCacheActivity.this,
							itemLayoutNo, videoCacheNos, mDownloadManager,
							downPath, 0);
					downNoLayout.setVisibility(View.VISIBLE);
					itemLayoutNo.setVisibility(View.VISIBLE);
				} else {
					downNoLayout.setVisibility(View.GONE);
					itemLayoutNo.setVisibility(View.GONE);
				}
				if (videoCacheYess.size() > 0) {
					downYes.setText("" + videoCacheYess.size());
					// The finished list receives the unfinished count as its last argument where
					// the unfinished list receives 0; for example, with 2 unfinished items it gets
					// 2.
					viewUtil.initCacheItemView(VideoCacheActivity.this,
							itemLayoutYes, videoCacheYess, mDownloadManager,
							downPath, videoCacheNos.size());
					downYesLayout.setVisibility(View.VISIBLE);
					itemLayoutYes.setVisibility(View.VISIBLE);
				} else {
					downYesLayout.setVisibility(View.GONE);
					itemLayoutYes.setVisibility(View.GONE);
				}
			} else {
				itemLayoutNo.removeAllViews();
				itemLayoutYes.removeAllViews();
				noCacheLayout.setVisibility(View.VISIBLE);
				// INVISIBLE hides the storage bar and divider but keeps the space they take in the
				// layout.
				sdcardLayout.setVisibility(View.INVISIBLE);
				line.setVisibility(View.INVISIBLE);
			}
		} else if (msg.what == code2) {
			// Leaves edit mode fully before reloading, so the title, buttons and selection match
			// the new list.
			pd.dismiss();
			selVideoCaches.clear();
			viewUtil.setIsEdit(false);
			isAllChose = false;
			viewUtil.setIsItemDel(false);
			title.setRightText("编辑", this);
			title.getLeftBtn().setVisibility(View.VISIBLE);
			title.getLeftTv().setVisibility(View.GONE);
			updateDeleteBut(false);
			showToast("缓存删除成功");
			handler.sendEmptyMessage(code1);
			// Result 100 tells the calling screen that the cache has changed.
			setResult(100);
		} else if (msg.what == code3) {
			handler.sendEmptyMessage(code1);
			setResult(100);
		}
		// Every message still goes on to BaseActivity's handler.
		return super.handleMessage(msg);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.leftBtn || v.getId() == R.id.leftTv) {
			// In edit mode the left control leaves edit mode; outside it, the page closes only
			// when checkItemDel() returns false.
			if (viewUtil.getIsEdit()) {
				if (isAllChose) {
					isAllChose = false;
					viewUtil.checkAllEdit(false);
					selVideoCaches.clear();
				}
				title.setRightText("编辑", this);
				title.getLeftBtn().setVisibility(View.VISIBLE);
				title.getLeftTv().setVisibility(View.GONE);
				updateDeleteBut(false);
				viewUtil.setIsEdit(false);
			} else {
				if (!viewUtil.checkItemDel()) {
					finish();
				}
			}
		} else if (v.getId() == R.id.rightText) {
			if (videoCacheNos.size() == 0 && videoCacheYess.size() == 0) {
				cancelToast(-1);
				showToast("没有缓存文件");
			} else {
				viewUtil.setIsEdit(true);
				viewUtil.checkItemDel();
				// The first tap enters edit mode and changes the title to "全选"; the second tap
				// fills the selection with every item from both lists.
				if (isAllChose) {
					selVideoCaches.clear();
					viewUtil.setCheckViewBackground();
					selVideoCaches.addAll(videoCacheNos);
					selVideoCaches.addAll(videoCacheYess);
					updateDeleteBut(true);
				} else {
					isAllChose = true;
					title.setRightText("全选", this);
					title.getLeftBtn().setVisibility(View.GONE);
					title.getLeftTv().setVisibility(View.VISIBLE);
					viewUtil.checkAllEdit(true);
				}
			}
		} else if (v.getId() == R.id.deleteChose) {
			// The dialog opens only when something is selected, and it uses the count message.
			if (selVideoCaches.size() > 0) {
				showDeleteVideoDialog(code2);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// The back key mirrors the left title control and returns true to consume the event
			// while leaving edit mode or when checkItemDel() handles it.
			if (viewUtil.getIsEdit()) {
				if (isAllChose) {
					isAllChose = false;
					viewUtil.checkAllEdit(false);
					selVideoCaches.clear();
				}
				title.setRightText("编辑", this);
				title.getLeftBtn().setVisibility(View.VISIBLE);
				title.getLeftTv().setVisibility(View.GONE);
				updateDeleteBut(false);
				viewUtil.setIsEdit(false);
				return true;
			} else {
				if (viewUtil.checkItemDel()) {
					return true;
				} else {
					finish();
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode -1 is Activity.RESULT_OK; the task for viewUtil's URL is passed to encrypt
		// only when the played file still exists.
		if (requestCode == 0 && resultCode == -1) {
			if (viewUtil.getVideoPath() != null
					&& new File(viewUtil.getVideoPath()).exists()) {
				DownloadTask task = mDownloadManager
						.getDownloadTask(viewUtil.getVideoUrl());
				mDownloadManager.encrypt(task);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
