/*
 * Lists the offline video caches for the current user, shows storage usage, and lets the user play
 * an entry or delete caches one at a time or in bulk. Message 1, handled in handleMessage,
 * rebuilds everything in order: scan caches into vcrs, measure storage, inflate rows, prune the
 * download root. Deletions run on a pool thread and post 101, which resets the mode flags and
 * posts 1 again. The flags isEdit, isAll and isDel are shared by the row listeners, the title
 * button and the back key. Playback calls dlm.encode before launching a player and dlm.dencode
 * when it returns.
 */
package com.ralnoto.wisdomtree.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.os.StatFs;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.base.VideoPlayerActivity;
import com.ralnoto.wisdomtree.base.VideoPlayerNewActivity;
import com.ralnoto.wisdomtree.download.DownLoadManger;
import com.ralnoto.wisdomtree.utils.FileUtil;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.widget.MyAlertDialog;
import com.ralnoto.wisdomtree.widget.PageTop;
import com.baidu.mobstat.StatService;

import java.io.File;
import java.util.ArrayList;

public class VideoCacheActivity extends BaseActivity implements View.OnClickListener {

	private PageTop title;
	private LinearLayout itemLayout;
	private ProgressBar pb;
	private TextView number, delete;
	/**
	 * isEdit is checkbox mode, where row taps do not play; isAll becomes true on the first edit
	 * tap so later taps select every row; isDel means one row is shifted to reveal its own delete
	 * button.
	 */
	private boolean isAll = false, isDel = false, isEdit = false;
	private LayoutInflater li;
	/**
	 * Indexed in step with vcrs and reallocated by every addView call.
	 */
	private View[] checkImg;
	private DownLoadManger dlm;
	/**
	 * Holds the same objects stored in vcrs, so vcrs.remove during bulk delete matches by
	 * identity.
	 */
	private ArrayList<VideoCacheResult> seleted;
	private ArrayList<VideoCacheResult> vcrs;
	private RelativeLayout[] infoLayouts;
	/**
	 * itemInfo and itemDelete track the one row whose delete button is revealed; they are set and
	 * cleared together with isDel.
	 */
	private RelativeLayout itemInfo;
	private TextView itemDelete;
	/**
	 * With videoId > 0, tapping the cached video with the same id offers to resume at
	 * timeProgress. Both are reset to -1 after a launch, so the prompt appears at most once.
	 */
	private int videoId = -1, timeProgress = -1;
	private MyAlertDialog pcDialog;
	/**
	 * Path of the last file prepared for playback, read by the resume dialog and by
	 * onActivityResult.
	 */
	private String path;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_videocache);
		init();
		// Without a card nothing is scanned, so vcrs stays empty and the edit button only shows a
		// toast.
		if (FileUtil.isSDCard()) {
			handler.sendEmptyMessage(1);
		} else {
			showToast("存储卡不存在");
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(VideoCacheActivity.this, "视频缓存列表界面");
		StatService.onResume(VideoCacheActivity.this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(VideoCacheActivity.this, "视频缓存列表界面");
		StatService.onPause(VideoCacheActivity.this);
	}

	private void init() {
		Intent it = getIntent();
		// The -1 defaults disable the resume prompt, since it requires videoId > 0.
		videoId = it.getIntExtra("videoId", -1);
		timeProgress = it.getIntExtra("timeProgress", -1);
		seleted = new ArrayList<VideoCacheResult>();
		dlm = new DownLoadManger(this);
		vcrs = new ArrayList<VideoCacheResult>();
		li = LayoutInflater.from(this);
		title = (PageTop) findViewById(R.id.title);
		itemLayout = (LinearLayout) findViewById(R.id.itemLayout);
		pb = (ProgressBar) findViewById(R.id.size);
		number = (TextView) findViewById(R.id.number);
		delete = (TextView) findViewById(R.id.delete);
		title.setText("离线观看");
		title.setRightBtn1(R.drawable.btn_edit, this);
		delete.setOnClickListener(this);
	}

	/**
	 * Scans each subdirectory of the download root and takes the first entry without a dot as the
	 * cache key. The entry is kept only when the directory stored under that key equals the hash
	 * computed below, so mismatched caches are never listed.
	 */
	private void getVideoInfo() {
		vcrs.clear();
		File[] dirs = new File(FileUtil.getPath4DownVideo()).listFiles();
		for (int i = 0; dirs != null && i < dirs.length; i++) {
			if (!dirs[i].isFile()) {
				File[] f = dirs[i].listFiles();
				for (int j = 0; f != null && j < f.length; j++) {
					String hc = f[j].getName();
					if (!TextUtils.isEmpty(hc) && hc.indexOf(".") == -1) {
						String dir = dlm.getVideoInfo(hc + DownLoadManger.DIR);
						// the cache directory name is the hash of user id and file name
						String rdir = (AbleApplication.userId + hc).hashCode()
								+ "";
						if (!TextUtils.isEmpty(dir) && dir.equals(rdir)) {
							VideoCacheResult vcr = new VideoCacheResult();
							vcr.urlHC = hc;
							vcr.dir = dir;
							vcr.courseName = dlm.getVideoInfo(hc
									+ DownLoadManger.CN);
							vcr.chapterName = dlm.getVideoInfo(hc
									+ DownLoadManger.CPN);
							vcr.lessonName = dlm.getVideoInfo(hc
									+ DownLoadManger.LN);
							vcr.videoSize = dlm.getVideoInfo(hc
									+ DownLoadManger.VS);
							vcr.videoId = dlm.getVideoInfo(hc
									+ DownLoadManger.VI);
							vcr.recruitId = dlm.getVideoInfo(hc
									+ DownLoadManger.RI);
							vcr.lessonId = dlm.getVideoInfo(hc
									+ DownLoadManger.LI);
							vcr.lessonVideoId = dlm.getVideoInfo(hc
									+ DownLoadManger.LVI);
							vcr.courseId = dlm.getVideoInfo(hc
									+ DownLoadManger.CI);
							vcr.position = dlm.getVideoInfo(hc
									+ DownLoadManger.PO);
							vcr.pcourseId = dlm.getVideoInfo(hc
									+ DownLoadManger.PID);
							vcr.chapterId = dlm.getVideoInfo(hc
									+ DownLoadManger.CID);
							// Completion test, for example: recorded length 5,000,000 with a
							// 3,000,000-byte file gives "0"; a recorded length of zero or less
							// also gives "0"; only a file at least as long as the recorded length
							// gives "1".
							long l = dlm.getCacheVideoLength(hc);
							File temp = new File(FileUtil.getPath4DownVideo()
									+ dir + "/" + hc);
							if (l <= 0) {
								vcr.isDown = "0";
							} else if (temp.length() < l) {
								vcr.isDown = "0";
							} else {
								vcr.isDown = "1";
							}
							vcrs.add(vcr);
						}
						// Stops at the first dot-less entry, whether or not it matched, so each
						// directory yields at most one item.
						break;
					}
				}
			}
		}
	}

	/**
	 * Sizes come from block size times block counts of external storage, giving bytes.
	 */
	private void getSdcardSize() {
		StatFs sf = new StatFs(Environment.getExternalStorageDirectory()
				.getAbsolutePath());
		long size = sf.getBlockSize();
		long total = size * sf.getBlockCount();
		long available = size * sf.getAvailableBlocks();
		// Past 1 MiB used, the bar works in KiB so the values fit an int. For example, 32 GiB
		// total is 34,359,738,368 bytes, above Integer.MAX_VALUE, but 33,554,432 in KiB.
		if (total - available > 1024 * 1024) {
			pb.setMax((int) (total / 1024));
			pb.setProgress((int) ((total - available) / 1024));
		} else {
			pb.setMax((int) total);
			pb.setProgress((int) (total - available));
		}
		// Picks the largest unit that available reaches. For example, 1,610,612,736 bytes is at
		// least 1 GiB and prints as 1.50GB.
		if (available < 1024) {
			number.setText("剩余空间:" + available + "Byte");
		} else if (available < 1024 * 1024) {
			number.setText("剩余空间:"
					+ String.format("%.2f", (float) available / 1024) + "KB");
		} else if (available < 1024 * 1024 * 1024) {
			number.setText("剩余空间:"
					+ String.format("%.2f", (float) available / 1024 / 1024)
					+ "MB");
		} else {
			number.setText("剩余空间:"
					+ String.format("%.2f", (float) available / 1024 / 1024
							/ 1024) + "GB");
		}
	}

	/**
	 * Rebuilds every row plus a 1-pixel divider from vcrs, so getVideoInfo must have run first.
	 */
	private void addView() {
		itemLayout.removeAllViews();
		checkImg = new View[vcrs.size()];
		infoLayouts = new RelativeLayout[vcrs.size()];
		for (int i = 0; i < vcrs.size(); i++) {
			final int indexI = i;
			final VideoCacheResult vcr = vcrs.get(indexI);
			View v = li.inflate(R.layout.setting_videocache_item, null);
			checkImg[i] = v.findViewById(R.id.checkImg);
			infoLayouts[i] = (RelativeLayout) v.findViewById(R.id.infoLayout);
			TextView chapter = (TextView) v.findViewById(R.id.chapter);
			TextView state = (TextView) v.findViewById(R.id.state);
			TextView lesson = (TextView) v.findViewById(R.id.lesson);
			TextView time = (TextView) v.findViewById(R.id.time);
			final TextView delete = (TextView) v.findViewById(R.id.delete);
			// Toggles this entry's membership in seleted and its checkbox image.
			checkImg[i].setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (seleted.contains(vcr)) {
						checkImg[indexI]
								.setBackgroundResource(R.drawable.cb_unchecked);
						seleted.remove(vcr);
					} else {
						checkImg[indexI]
								.setBackgroundResource(R.drawable.cb_checked);
						seleted.add(vcr);
					}
				}
			});
			// Falls back to the chapter name when no course name was stored.
			if (TextUtils.isEmpty(vcr.courseName)) {
				chapter.setText(vcr.chapterName);
			} else {
				chapter.setText(vcr.courseName);
			}
			if ("0".equals(vcr.isDown)) {
				state.setText("未完成");
			} else {
				state.setText("");
			}
			lesson.setText(vcr.lessonName);
			time.setText(vcr.videoSize);
			// Confirms, then deletes this entry's whole cache directory off the UI thread and lets
			// message 101 refresh the list.
			delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					new AlertDialog.Builder(VideoCacheActivity.this)
							.setTitle("提示").setMessage("是否删除缓存？")
							.setNegativeButton("取消", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();

								}
							})
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									pd.setMessage("正在删除文件");
									pd.show();
									ThreadPoolUtils.execute(new Runnable() {
										@Override
										public void run() {
											FileUtil.deleteFile(FileUtil
													.getPath4DownVideo()
													+ vcr.dir);
											handler.sendEmptyMessage(101);
										}
									});
								}
							}).show();
				}
			});
			// Plays only outside edit and revealed-delete modes, and only for fully downloaded
			// entries.
			v.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!isDel && !isEdit) {
						if ("1".equals(vcr.isDown)) {
							// Playback needs encode on the key and cache directory to return true;
							// otherwise path is cleared and the toast below is shown.
							if (dlm.encode(
									vcr.urlHC,
									FileUtil.getPath4DownVideo() + vcr.dir)) {
								path = FileUtil.getPath4DownVideo() + vcr.dir
										+ "/" + vcr.urlHC;
							} else {
								path = null;
							}
							if (TextUtils.isEmpty(path)) {
								showToast("本地文件不可播放");
							} else if (videoId > 0
									&& !TextUtils.isEmpty(vcr.videoId)
									&& videoId == (Integer.parseInt(vcr.videoId))) {
								showPCDialog(vcr);
							} else {
								Intent it = new Intent();
								if (FileUtil.versionCode()) {
									it.setClass(VideoCacheActivity.this,
											VideoPlayerActivity.class);
								} else {
									it.setClass(VideoCacheActivity.this,
											VideoPlayerNewActivity.class);
								}
								it.putExtra("videoPath", path);
								it.putExtra("videoName", vcr.lessonName);
								it.putExtra("data", vcr);
								it.putExtra("type", "1");
								startActivityForResult(it, 0);
								// Later taps start from the beginning without the resume prompt.
								videoId = -1;
								timeProgress = -1;
							}
						} else {
							showToast("视频未下载完成");
						}
					}
				}
			});
			// Outside edit mode, slides any previously revealed row back by its delete width, then
			// shifts this row left to show its delete button.
			v.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					if (!isEdit) {
						if (itemDelete != null)
							itemDelete.setVisibility(View.INVISIBLE);
						if (itemInfo != null)
							itemInfo.layout(
									itemInfo.getLeft() + itemDelete.getWidth(),
									itemInfo.getTop(),
									itemInfo.getRight() + itemDelete.getWidth(),
									itemInfo.getBottom());
						delete.setVisibility(View.VISIBLE);
						infoLayouts[indexI].layout(
								infoLayouts[indexI].getLeft()
										- delete.getWidth(),
								infoLayouts[indexI].getTop(),
								infoLayouts[indexI].getRight()
										- delete.getWidth(),
								infoLayouts[indexI].getBottom());
						itemDelete = delete;
						itemInfo = infoLayouts[indexI];
						isDel = true;
					}
					// Returning false does not consume the press, so the release may still reach
					// the row click listener, which does nothing because isDel is already true.
					return false;
				}
			});
			itemLayout.addView(v);
			View line = new View(this);
			line.setBackgroundColor(getResources().getColor(R.color.bebebe));
			itemLayout.addView(line, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 1));
		}
	}

	/**
	 * listFiles returns null for plain files, so this removes every child of the download root
	 * that is an empty directory or not a directory at all.
	 */
	private void deleteFile() {
		File[] fs = new File(FileUtil.getPath4DownVideo()).listFiles();
		if (fs == null || fs.length <= 0) {
			return;
		}
		for (File f : fs) {
			File[] files = f.listFiles();
			if (files == null || files.length == 0) {
				f.delete();
			}
		}
	}

	/**
	 * The dialog is built on the first call and reused; only its message is refreshed, with the
	 * current timeProgress formatted into HTML.
	 */
	private void showPCDialog(final VideoCacheResult vcr) {
		if (pcDialog == null) {
			pcDialog = new MyAlertDialog.Builder(this)
					.setTitle("温馨提示")
					.setPositiveButton("继续", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent it = new Intent();
							if (FileUtil.versionCode()) {
								it.setClass(VideoCacheActivity.this,
										VideoPlayerActivity.class);
							} else {
								it.setClass(VideoCacheActivity.this,
										VideoPlayerNewActivity.class);
							}
							// Continue passes the saved position, while replay clears timeProgress
							// first and omits it.
							it.putExtra("timeProgress", timeProgress);
							it.putExtra("videoPath", path);
							it.putExtra("videoName", vcr.lessonName);
							it.putExtra("data", vcr);
							it.putExtra("type", "1");
							startActivityForResult(it, 0);
							videoId = -1;
							timeProgress = -1;
						}
					}).setNeutralButton("重播", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							timeProgress = -1;
							Intent it = new Intent();
							if (FileUtil.versionCode()) {
								it.setClass(VideoCacheActivity.this,
										VideoPlayerActivity.class);
							} else {
								it.setClass(VideoCacheActivity.this,
										VideoPlayerNewActivity.class);
							}
							it.putExtra("videoPath", path);
							it.putExtra("videoName", vcr.lessonName);
							it.putExtra("data", vcr);
							it.putExtra("type", "1");
							startActivityForResult(it, 0);
							videoId = -1;
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							pcDialog.dismiss();
						}
					}).create();
		}
		pcDialog.setIsHtml(true);
		pcDialog.setMessage("是否从&nbsp;<font color=#17B592>"
				+ FileUtil.formatTime(timeProgress, true) + "</font>&nbsp;继续播放？");
		pcDialog.show();
	}

	/**
	 * Message 101 restores the progress text, resets every mode flag and posts 1 to rescan.
	 * setResult(100) tells the caller that caches were deleted.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == 1) {
			getVideoInfo();
			getSdcardSize();
			addView();
			deleteFile();
		} else if (msg.what == 101) {
			seleted.clear();
			isEdit = false;
			isAll = false;
			isDel = false;
			pd.dismiss();
			pd.setMessage("正在加载！");
			showToast("文件删除成功");
			handler.sendEmptyMessage(1);
			setResult(100);
		}
		return super.handleMessage(msg);
	}

	@Override
	public void onClick(View v) {
		// The first tap enters edit mode by showing checkboxes, the bulk delete button and the
		// select-all icon. Later taps, with isAll true, tick every row. A revealed row is slid
		// back first.
		if (v.getId() == R.id.rightBtn1) {
			if (vcrs.size() == 0) {
				showToast("没有缓存文件");
			} else {
				isEdit = true;
				if (isDel) {
					itemDelete.setVisibility(View.INVISIBLE);
					itemInfo.layout(
							itemInfo.getLeft() + itemDelete.getWidth(),
							itemInfo.getTop(),
							itemInfo.getRight() + itemDelete.getWidth(),
							itemInfo.getBottom());
					itemDelete = null;
					itemInfo = null;
					isDel = false;
				}
				if (isAll) {
					for (int i = 0; i < checkImg.length; i++) {
						checkImg[i].setBackgroundResource(R.drawable.cb_checked);
						if (!seleted.contains(vcrs.get(i))) {
							seleted.add(vcrs.get(i));
						}
					}
				} else {
					isAll = true;
					title.getRightBtn1().setImageResource(
							R.drawable.btn_select_all_white);
					delete.setVisibility(View.VISIBLE);
					for (View img : checkImg) {
						img.setVisibility(View.VISIBLE);
					}
				}
			}
		} else if (v.getId() == R.id.delete) {
			if (seleted.size() == 0) {
				showToast("未选中缓存");
			} else {
				new AlertDialog.Builder(
						VideoCacheActivity.this)
						.setTitle("提示")
						.setMessage(
								Html.fromHtml("是否删除已选中的 <font color='#df5d5d'>"
										+ seleted.size() + "</font> 个缓存？"))
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();

							}
						})
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								pd.setMessage("正在删除文件");
								pd.show();
								ThreadPoolUtils.execute(new Runnable() {
									@Override
									public void run() {
										for (int i = 0; i < seleted.size(); i++) {
											FileUtil.deleteFile(FileUtil
													.getPath4DownVideo()
													+ seleted.get(i).dir);
											vcrs.remove(seleted.get(i));
										}
										handler.sendEmptyMessage(101);
									}
								});
							}
						}).show();
			}
		}
	}

	/**
	 * Back leaves edit mode and clears selections; otherwise it slides a revealed row back. Either
	 * case consumes the key; with neither mode active the screen finishes.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				if (isEdit) {
					if (isAll) {
						isAll = false;
						for (int i = 0; i < checkImg.length; i++) {
							checkImg[i].setVisibility(View.GONE);
							checkImg[i]
									.setBackgroundResource(R.drawable.cb_unchecked);
						}
						seleted.clear();
					}
					title.getRightBtn1().setImageResource(R.drawable.btn_edit);
					delete.setVisibility(View.GONE);
					isEdit = false;
					return true;
				} else if (isDel) {
					itemDelete.setVisibility(View.INVISIBLE);
					itemInfo.layout(
							itemInfo.getLeft() + itemDelete.getWidth(),
							itemInfo.getTop(),
							itemInfo.getRight() + itemDelete.getWidth(),
							itemInfo.getBottom());
					itemDelete = null;
					itemInfo = null;
					isDel = false;
					return true;
				} else {
					finish();
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Reverses the encode done before playback, but only when the player returned RESULT_OK and
	 * the file still exists.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 0 && resultCode == RESULT_OK && path != null
				&& new File(path).exists()) {
			dlm.dencode(path);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
