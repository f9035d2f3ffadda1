/*
 * Keeps one process-wide list of download tasks, saves each task's row through an xUtils database,
 * and runs transfers through xUtils HTTP on a shared two-thread executor. getInstance builds the
 * single instance. It reloads saved rows, decrypts their URLs, marks unfinished ones STOPPED and
 * registers itself for connectivity broadcasts. startDownload finds or creates a task by URL,
 * derives its save path from the extension and label, and starts it. updateAndNotify saves state
 * and progress and drives one shared notification and the completion toasts. onReceive restarts
 * tasks when Wi-Fi appears and stops them when Wi-Fi is lost while something is active.
 */
package com.ralnoto.wisdomtree.xdownload;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.network.NetWorkUtils;
import com.ralnoto.wisdomtree.rsa.AESHelper;
import com.ralnoto.wisdomtree.utils.FileUtil;
import com.ralnoto.wisdomtree.utils.GsonUtil;
import com.ralnoto.wisdomtree.widget.MyAlertDialog;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executor;

import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.common.task.PriorityExecutor;
import org.xutils.common.util.KeyValue;
import org.xutils.common.util.LogUtil;
import org.xutils.db.converter.ColumnConverterFactory;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Being a BroadcastReceiver lets the singleton register itself for CONNECTIVITY_ACTION in its own
 * constructor.
 */
public final class DownloadManager extends BroadcastReceiver{

	/**
	 * volatile is required for the double-checked locking in getInstance to publish a fully built
	 * instance.
	 */
	private static volatile DownloadManager instance;
	
	/**
	 * Caps the executor's threads and is also the cut-off in startAllTask between tasks marked
	 * LOADING and tasks marked WAITING.
	 */
	private final int MAX_DOWNLOAD_THREAD = 2;
	
	private final String DB_NAME = "wisdomtree.db";
	
	private final String DIR = Environment.getExternalStorageDirectory().getAbsolutePath();
	
	private final String VIDEO = "video";
	
	private final String AUDIO = "audio";
	
	private final String DOCUMENT = "document";
	
	private final String PICTURE = "picture";
	
	private final String OTHER = "other";
	
	/**
	 * Every "video/" in the video path is removed, leaving the parent root; a category name is
	 * appended later. For example, /a/b/video/ becomes /a/b/.
	 */
	public String downloadDir = FileUtil.getPath4DownVideo(x.app()).replace(VIDEO + "/", "");
	
	/**
	 * Old root used by startDownload to rewrite stored paths; both fields are public, so other
	 * code can move the root.
	 */
	public String preDownloadDir = downloadDir;
	
	private final Executor executor = new PriorityExecutor(MAX_DOWNLOAD_THREAD, true);
	
	/**
	 * The only in-memory registry of tasks, in insertion order; getTaskList hands out this same
	 * list.
	 */
	private final List<DownloadTask> taskList = new ArrayList<DownloadTask>();
	
	private final DbManager dbManager;
	
	/**
	 * -1 until the constructor reads the real type; onReceive compares old and new values to
	 * detect Wi-Fi transitions.
	 */
	private int activeNetworkType = -1;
	
	private MyAlertDialog mNetworkChangeDialog;
	
	/**
	 * One shared Toast, so a new message replaces the shown text instead of queueing another
	 * toast.
	 */
	private static Toast toast;
	
	/**
	 * Gates only the database write in updateAndNotify; notifications and toasts still run when
	 * false.
	 */
	public boolean isUpdataDB = true;
	
	private NotificationManager notiManager;
	
	/**
	 * Built once and reused; every update is posted under id 4, so it replaces the previous one.
	 */
	private Notification noti;
	
	/**
	 * 全部开始和全部暂停后 0.5秒内不再响应
	 */
	private long startAllTime = 0;
	private long stopAllTime = 0;
	/**
	 * Used by sendNotification to throttle progress updates to one per 1.5 s.
	 */
	private long lastTime = 0; // 上一次发通知的时间            

	static {
		// Must run before any DbManager use so DownloadState columns can be read and written,
		// including by the constructor's findAll.
		ColumnConverterFactory.registerColumnConverter(DownloadState.class, new DownloadStateConverter());
	}
	
	@SuppressWarnings("unchecked")
	private DownloadManager() {
		// Read before registering so the first broadcast is compared against the real starting
		// network.
		activeNetworkType = NetWorkUtils.getNetworkInfoType(x.app());
		x.app().registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		DbManager.DaoConfig daoConfig = new DbManager.DaoConfig()
		.setDbName(DB_NAME)
		.setDbVersion(1);
		dbManager = x.getDb(daoConfig);
		System.out.println("数据库初始化了..........");
		// If findAll fails, the error is logged, tempList stays null and the manager starts with
		// no tasks.
		List<DownloadInfo> tempList = null;
		try {
			tempList = dbManager.findAll(DownloadInfo.class);
		} catch (DbException e) {
			LogUtil.e(e.getMessage(), e);
		}
		if (tempList != null && !tempList.isEmpty()) {
			for (DownloadInfo tempInfo : tempList) {
				// URLs are stored AES-encrypted by startDownload; a row whose URL decrypts to null
				// is left out of the list but stays in the database.
				String temp = AESHelper.decrypt(tempInfo.getUrl());
				if (temp != null) {
					tempInfo.setUrl(temp);
					// States are ordered by value(); any state below SUCCESS counts as unfinished
					// and is set to STOPPED in memory only, so startAllTask can pick it up.
					if (tempInfo.getState().value() < DownloadState.SUCCESS.value()) {
						tempInfo.setState(DownloadState.STOPPED);
					}
					taskList.add(new DownloadTask(tempInfo, DownloadManager.this));
				}
			}
		}
	}

	/**
	 * Double-checked locking: the unsynchronized check skips the lock once the instance exists.
	 */
	public static DownloadManager getInstance() {
		if (instance == null) {
			synchronized (DownloadManager.class) {
				if (instance == null) {
					instance = new DownloadManager();
				}
			}
		}
		return instance;
	}

	/**
	 * Writes STATE, TOTAL and CURRENT for the row with this ID. Then, only for LOADING or SUCCESS,
	 * it parses the label JSON. Tasks with no label never notify or toast.
	 */
	public void updateAndNotify(DownloadTask task) {
		WhereBuilder whereBuilder = WhereBuilder.b();
		whereBuilder.and("ID", "=", task.getDownloadInfo().getId());
		KeyValue stateValue = new KeyValue("STATE", task.getDownloadInfo().getState());
		KeyValue currentValue = new KeyValue("CURRENT", task.getDownloadInfo().getCurrent());
		KeyValue totalValue = new KeyValue("TOTAL", task.getDownloadInfo().getTotal());
		try {
			if (isUpdataDB) {
				dbManager.update(DownloadInfo.class, whereBuilder, stateValue, totalValue, currentValue);
			}
		} catch (DbException e) {
			LogUtil.e(e.getMessage(), e);
		}
		
		if (task.getDownloadInfo().getState() == DownloadState.LOADING || task.getDownloadInfo().getState() == DownloadState.SUCCESS) {
			
			String label = task.getDownloadInfo().getLabel();
			
			if (label != null) {
				HashMap<String, Object> map = GsonUtil.parseJsonToMap(label);
			
			
				if (map != null) {
					String userId = (String) map.get("userID");
					
					// The notification is sent only when the label's userID equals the current
					// AbleApplication.userId.
					if (TextUtils.equals(userId, AbleApplication.userId)) {
						sendNotification(task.getDownloadInfo().getState() == DownloadState.SUCCESS);
					}
					
					if(task.getDownloadInfo().getState() == DownloadState.SUCCESS && isAppForeground(x.app())) { // 判断程序是处于后台还是前台
						// The "x" entry must be a numeric string, or parseInt throws out of this
						// method. For x "2" and name "A-B", the toast for A is replaced by the
						// toast for B.
						if (Integer.parseInt((String) map.get("x")) > 1) {
							String[] nameArray = ((String) map.get("name")).split("-");
							for (String name : nameArray) {
								shwoToast(name + "已经下载完成");
							}
						} else {
							shwoToast(map.get("name") + "已经下载完成");
						}
					}
					
				}
			}
				
			
		}
		
	}
	
	/**
	 * The Toast is created with the first text; later calls only change its text and show it
	 * again.
	 */
	public static void shwoToast(String text) { // 统一管理Toast
		if (toast == null) {
			toast = Toast.makeText(x.app(), text, Toast.LENGTH_SHORT);
		}
		toast.setText(text);
		toast.show();
	}

	/**
	 * Linear search by exact match on the decrypted URL; returns the first match, or null.
	 */
	public DownloadTask getDownloadTask(String url) {
		DownloadTask task = null;
		for (DownloadTask ele : taskList) {
			if (ele.getDownloadInfo().getUrl().equals(url)) {
				task = ele;
				break;
			}
		}
		return task;
	}

	public synchronized void startDownload(String url, DownloadViewHolder viewHolder) throws DbException {
		startDownload(url, viewHolder, null);
	}

	/**
	 * Reuses an existing task for the URL, or creates and saves a new one. It then applies the
	 * label, binds the view holder and starts the task. Synchronized so two calls for the same URL
	 * cannot both create tasks.
	 */
	public synchronized <T> void startDownload(String url, DownloadViewHolder viewHolder, String label) throws DbException {

		DownloadTask task = getDownloadTask(url);
		
		if (task == null) {
			DownloadInfo info = new DownloadInfo();
			info.setUrl(url);
			info.setLabel(label);

			String fileName = url.substring(url.lastIndexOf("/") + 1, url.lastIndexOf("."));
			if (info.getLabel() != null) {
				// A label must be JSON with a fileName entry; that name replaces the URL-derived
				// name, with quotes stripped.
				fileName = (String) GsonUtil.parseJsonToMap(info.getLabel()).get("fileName");
				fileName = fileName.replaceAll("\"", "").trim();
			}
			String extensionName = getExtensionName(url);
			String dirName = getDirName(extensionName);
			String savePath;
			
			if(isVideo(extensionName)) {
				// Videos get a per-user folder: fileName lesson1 and user u7 give downloadDir +
				// "video/lesson1u7/lesson1". Only non-video files are flagged encrypted.
				savePath = downloadDir + dirName + "/" + fileName + AbleApplication.userId + "/" + fileName;
				info.setEncrypt(false);
			} else {
				savePath = downloadDir + dirName + "/" + fileName;
				info.setEncrypt(true);
			}
			// Rejects names that resolve outside downloadDir, such as "../../x"; the check is
			// reported as a DbException, like the database errors this method already throws.
			if (!isInsideDir(savePath, downloadDir)) {
				throw new DbException("invalid file name: " + fileName);
			}
			
			
			info.setPath(savePath);
			// saveBindingId inserts the row and sets info's ID, which the following WHERE needs.
			// The URL column is then overwritten with the encrypted form that the constructor
			// decrypts on reload.
			dbManager.saveBindingId(info); // 获取ID
			WhereBuilder whereBuilder = WhereBuilder.b();
			whereBuilder.and("ID", "=", info.getId());
			
			KeyValue urlValue = new KeyValue("URL", AESHelper.encrypt(info.getUrl()));
			dbManager.update(DownloadInfo.class, whereBuilder, urlValue);
			
			task = new DownloadTask(info, this);
			taskList.add(task);

			
		} else if (!task.getDownloadInfo().getPath().contains(downloadDir)) {
			// Swaps the old root for the current one: pre /a/, dir /b/ and path /a/video/x give
			// /b/video/x. If the path does not contain preDownloadDir, it is left unchanged.
			String newPath = task.getDownloadInfo().getPath().replace(preDownloadDir, downloadDir);
			Log.e("newPath",newPath);
			WhereBuilder whereBuilder = WhereBuilder.b();
			whereBuilder.and("ID", "=", task.getDownloadInfo().getId());
			KeyValue pathlValue = new KeyValue("PATH", newPath);
			// The offset resets to 0 so the transfer restarts at the new path. The encrypt flag
			// changes in memory only; IS_ENCRYPT is not written here.
			KeyValue currentValue = new KeyValue("CURRENT", 0);
			
			dbManager.update(DownloadInfo.class, whereBuilder, pathlValue, currentValue);
			task.getDownloadInfo().setEncrypt(false);
			task.getDownloadInfo().setPath(newPath);
			task.getDownloadInfo().setCurrent(0);
		}
		// A new label is written to the database and to memory for both new and reused tasks.
		if (label != null) {
			updateDbLabel(label, task);
		}
		if (viewHolder != null) {
			viewHolder.updateDownloadTask(task);
		}
		startTask(task);
	}

	/**
	 * Canonical paths resolve ".." and symlinks. The trailing separator keeps /data/dl from
	 * matching /data/dl2/x, and the directory itself does not count as inside. An IOException
	 * gives false, so startDownload rejects the name.
	 */
	private boolean isInsideDir(String path, String dir) {
		try {
			String base = new File(dir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Database first: if the update throws, the in-memory label is unchanged.
	 */
	public void updateDbLabel(String label, DownloadTask task) throws DbException {
		WhereBuilder whereBuilder = WhereBuilder.b();
		whereBuilder.and("ID", "=", task.getDownloadInfo().getId());
		KeyValue labelValue = new KeyValue("LABEL", label);
		dbManager.update(DownloadInfo.class, whereBuilder, labelValue);
		task.getDownloadInfo().setLabel(label);
	}

	private void start(DownloadTask task) {
		RequestParams params = new RequestParams(task.getDownloadInfo().getUrl());
		params.setSaveFilePath(task.getDownloadInfo().getPath());
		// Auto-resume continues from an existing partial file. Auto-rename is off, so the exact
		// saved path is used. The shared executor is what limits concurrent transfers to two.
		params.setAutoResume(true);
		params.setAutoRename(false);
		params.setExecutor(executor);
		params.setCancelFast(true);

		// The task is the request callback; its Cancelable is stored so stop() can cancel the
		// request.
		Callback.Cancelable cancelable = x.http().get(params, task);
		task.setCancelable(cancelable);
	}

	
	/**
	 * Acts only on stopped tasks; stop() clears any earlier request before a new one is issued.
	 */
	private void startTask(DownloadTask task) {
		if (task.isStopped()) {
			task.stop();
			start(task);
		}
	}

	private void stopTask(DownloadTask task) {
		if (!task.isStopped()) {
			task.stop();
		}
	}

	/**
	 * Stops every active task first, so every non-SUCCESS task is STOPPED and then restarted. j
	 * counts only restarted tasks: three tasks become LOADING, LOADING, WAITING. All three are
	 * submitted; the executor, not the state, limits how many run.
	 */
	private synchronized void startAllTask() {
		stopAllTask();
		DownloadTask task;
		int j = 0;
		for (int i = 0; i < taskList.size(); i++) {
			task = taskList.get(i);
			DownloadState state = task.getDownloadInfo().getState();
			if (state == DownloadState.STOPPED || state == DownloadState.ERROR) {
				j++;
				startTask(task);
				if (j <= MAX_DOWNLOAD_THREAD) {
					task.getDownloadInfo().setState(DownloadState.LOADING);
				} else {
					task.getDownloadInfo().setState(DownloadState.WAITING);
				}
				updateAndNotify(task);
			}
		}
	}

	/**
	 * ERROR, LOADING and WAITING tasks are all stopped, set to STOPPED and saved.
	 */
	private synchronized void stopAllTask() {
		for (DownloadTask task : taskList) {
			if (task.getDownloadInfo().getState() != DownloadState.SUCCESS && task.getDownloadInfo().getState() != DownloadState.STOPPED) {
				stopTask(task);
				task.getDownloadInfo().setState(DownloadState.STOPPED);
				updateAndNotify(task);
			}
		}
	}

	
	@Override
	@SuppressLint("ResourceAsColor")
	public void onReceive(Context context, Intent intent) { // wifi变化
		Log.v("wifireceive", "onReceive");
		int preActiveNetworkType = activeNetworkType;
		activeNetworkType = NetWorkUtils.getNetworkInfoType(x.app());
		
		// Gaining Wi-Fi from any other type, including -1, restarts everything. The 500 ms window
		// ignores repeated broadcasts.
		if (preActiveNetworkType != ConnectivityManager.TYPE_WIFI && activeNetworkType == ConnectivityManager.TYPE_WIFI) {
			long nowTime = System.currentTimeMillis();
			if (nowTime >= startAllTime + 500) {
				startAllTime = nowTime;
				if (mNetworkChangeDialog != null) {
					mNetworkChangeDialog.dismiss();
				}

				startAllTask();
			}
		} else if (activeNetworkType != ConnectivityManager.TYPE_WIFI && preActiveNetworkType == ConnectivityManager.TYPE_WIFI && hasTaskDownLoad()) { // 发现wifi断开或切换到其他网络
			long nowTime = System.currentTimeMillis();
			// The alert appears only in the foreground, but stopAllTask runs either way.
			if (nowTime >= stopAllTime + 500) {
				stopAllTime = nowTime;
				if(isAppForeground(context)) { // 判断程序是处于后台还是前台
					if (mNetworkChangeDialog == null) {
						MyAlertDialog.Builder builder = new MyAlertDialog.Builder(context).setButtonColor(-1, R.color.common, -1)
								.setMessage("欧欧WiFi失踪了！")
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						// The dialog is built once; a system window type lets it show from the
						// receiver's Context, which is not an Activity.
						mNetworkChangeDialog = builder.create();
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {  
							// 4.4及以上的版本调用此方法
							mNetworkChangeDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);

						} else {
							mNetworkChangeDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_PRIORITY_PHONE);

						}
					}
					// On O and later, only a toast appears and the dialog is not shown.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						shwoToast("欧欧WiFi失踪了！");
					} else if (!mNetworkChangeDialog.isShowing()) {
						mNetworkChangeDialog.show();
					}
				}
				stopAllTask();
			}

		}
	}

	
	/**
	 * Compares the package of the top activity in the most recent task with the app's package
	 * literal.
	 */
	private boolean isAppForeground(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
		if (tasks.isEmpty()) // no task of ours is running: not in front
			return false;
		ComponentName cn = tasks.get(0).topActivity;
		String currentPackageName = "com.ralnoto.wisdomtree";
		return TextUtils.equals(cn.getPackageName(), currentPackageName);
	}
	
	
	/**
	 * True as soon as any task is neither SUCCESS nor STOPPED. The stop branch in onReceive runs only then.
	 */
	private boolean hasTaskDownLoad() {
		boolean flag = false;
		for (DownloadTask task : taskList) {
			if (task.getDownloadInfo().getState() != DownloadState.SUCCESS && task.getDownloadInfo().getState() != DownloadState.STOPPED) {
				flag = true;
				break;
			}
		}
		return flag;
	}

	@SuppressLint("NewApi") 
	public void sendNotification(boolean isSuccessMsg) {
		long nowTime = System.currentTimeMillis();
		// Completion messages bypass the 1.5 s throttle, and lastTime is refreshed either way.
		if (isSuccessMsg ||  (nowTime - lastTime >= 1500)) { // 下载完成和相隔大于1.5s时，发通知
			lastTime = nowTime; // 刷新下一次的更新间隔
			Log.v("sendOrUpdateNotification", "sendOrUpdateNotification");
			if (noti == null) {
				notiManager = (NotificationManager) x.app().getSystemService(Context.NOTIFICATION_SERVICE);
				Notification.Builder builder = new Notification.Builder(x.app());
			    builder.setSmallIcon(R.drawable.share_pic);
			    noti = builder.build(); // 调用高版本的build()方法
			    if (noti.contentView == null) // API 24+ builds no content view: use the standard one
			    	noti.contentView = builder.createContentView();
			}
			// Sums over tasks that are not stopped; current 30 and total 200 give 15%. If total is
			// 0 and this is not a completion, the title keeps its previous text.
			long current = 0;
			long total = 0;
			for (DownloadTask task : taskList) {
				if (!task.isStopped()) {
					current += task.getDownloadInfo().getCurrent();
					total += task.getDownloadInfo().getTotal();
				}
			}
			if (total != 0) {
				int progress = (int)(current * 100 / total);
				noti.contentView.setTextViewText(android.R.id.title, "任务下载中…(" + progress + "%)");
			} else {
				if (isSuccessMsg) {
					noti.contentView.setTextViewText(android.R.id.title, "下载完成");
				}
			}
			notiManager.notify(4, noti); // ID相同为更新
		}
	}
	
	/**
	 * Copies AESHelper.PWD.length bytes from the sidecar file "<path>.pwd" over the start of the
	 * file, in place. readFully runs before the write, so a short sidecar throws EOFException and
	 * returns false with nothing written. Both files are closed in finally.
	 */
	public boolean decrypt(DownloadTask task) {
		RandomAccessFile raf = null;
		RandomAccessFile pwdRaf = null;
		
		boolean flag = false;
		try {
			raf=new RandomAccessFile(new File(task.getDownloadInfo().getPath()), "rw");
			raf.seek(0);

			byte[] bytes = new byte[AESHelper.PWD.length];
			pwdRaf=new RandomAccessFile(new File(task.getDownloadInfo().getPath() + ".pwd"), "r");
			pwdRaf.readFully(bytes);
			raf.write(bytes);
			flag = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (raf !=null) {
				try {
					raf.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (pwdRaf !=null) {
				try {
					pwdRaf.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return flag;
	}

	/**
	 * Overwrites the first AESHelper.PWD.length bytes of the file with AESHelper.PWD, in place.
	 * Mode "rw" creates the file if it is missing. Returns false on any exception.
	 */
	public boolean encrypt(DownloadTask task) {
		boolean flag = false;
		RandomAccessFile raf = null;
		try {
			raf=new RandomAccessFile(task.getDownloadInfo().getPath(), "rw");
			raf.seek(0);
			raf.write(AESHelper.PWD);
			flag = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (raf!=null) {
				try {
					raf.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return flag;
	}

	/**
	 * 得到文件的扩展名
	 *
	 * @param path
	 *          文件路径
	 *
	 * @return 文件的扩展名
	 */
	private String getExtensionName(String path) {

		if ((path != null) && (path.length() > 0)) {

			int index = path.lastIndexOf('.');

			if ((index > -1) && (index < (path.length() - 1))) {

				return path.substring(index + 1).toLowerCase(Locale.CHINA);

			}

		}

		return null;

	}

	/**
	 * 根据后缀名选择不同目录下载
	 */
	private String getDirName(String extensionName) {

		return
		isVideo(extensionName) ? VIDEO :
			isAudio(extensionName) ? AUDIO :
				isDocument(extensionName) ? DOCUMENT :
					isPicture(extensionName) ? PICTURE : OTHER;
						
	}

	private boolean isDocument(String extensionName) {
		return "txt".equals(extensionName)
				|| "rtf".equals(extensionName)
				|| "doc".equals(extensionName)
				|| "docx".equals(extensionName)
				|| "odp".equals(extensionName)
				|| "odt".equals(extensionName)
				|| "ods".equals(extensionName)
				|| "xls".equals(extensionName)
				|| "xlsx".equals(extensionName)
				|| "pdf".equals(extensionName)
				|| "ppt".equals(extensionName)
				|| "pptx".equals(extensionName);
	}
	
	/**
	 * Besides picking the folder, this decides the per-user path and the encrypt flag in
	 * startDownload.
	 */
	private boolean isVideo(String extensionName) {
		return "avi".equals(extensionName)
				|| "mkv".equals(extensionName)
				|| "mov".equals(extensionName)
				|| "wmv".equals(extensionName)
				|| "mp4".equals(extensionName);
	}
	
	private boolean isAudio(String extensionName) {
		return "mp3".equals(extensionName)
				|| "wma".equals(extensionName);
	}
	
	private boolean isPicture(String extensionName) {
		return "jpeg".equals(extensionName)
				|| "jpg".equals(extensionName)
				|| "gif".equals(extensionName)
				|| "png".equals(extensionName)
				|| "bmp".equals(extensionName);
	}

	/**
	 * Does nothing for a task not in the list. Otherwise it stops the task, drops it and deletes
	 * its row; the file on disk is not touched. The shared notification is cancelled if one was
	 * created.
	 */
	public void removeDownload(DownloadTask task) throws DbException {
		if (taskList.contains(task)) {
			stopTask(task);
			taskList.remove(task);
			dbManager.delete(task.getDownloadInfo());
			if (noti != null) {
				notiManager.cancel(4);
			}
		}
	}

	public void releaseAllViewHolder() {
		for (DownloadTask task : taskList) {
			// Passing null detaches each task's view holder.
			task.updateViewHolder(null);
		}
	}

	/**
	 * The live list, not a copy: changes made by callers change the manager's state.
	 */
	public List<DownloadTask> getTaskList() {
		return taskList;
	}


	/**
	 * Sets IS_ENCRYPT in the database only; the task's in-memory DownloadInfo is not changed.
	 */
	public void updateEncryptTrue(DownloadTask task) throws DbException {
		WhereBuilder whereBuilder = WhereBuilder.b();
		whereBuilder.and("ID", "=", task.getDownloadInfo().getId());
		KeyValue encryptValue = new KeyValue("IS_ENCRYPT", true);
		dbManager.update(DownloadInfo.class, whereBuilder, encryptValue);
	}
}
