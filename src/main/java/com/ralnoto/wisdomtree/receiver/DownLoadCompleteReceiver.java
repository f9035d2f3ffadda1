/*
 * Opens a downloaded file when DownloadManager reports that a download has completed, but only for
 * download ids that were recorded earlier with addDownLoadId. The recorded ids are kept as one
 * comma-terminated string in a private SharedPreferences file. onReceive checks the id against
 * that string, asks DownloadManager for the local URI of a successful download, and tries to open
 * it in a viewer activity. It then removes the id. addDownLoadId has to be called with the
 * enqueued id before the completion broadcast arrives, or the file is not opened.
 */
package com.ralnoto.wisdomtree.receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

/**
 * DownloadManager 下载完成的广播(用于打开下载完成的文件)
 */
public class DownLoadCompleteReceiver extends BroadcastReceiver {

	private static final String xmlName = "download";
	private static final String key = "ids";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		final Context mContext = context;
		// A null action is allowed through; only a non-null action other than download-complete
		// returns early.
		if (action != null && !action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
			return;
		try {
			// Gives -1 when the extra is absent, and that value is then looked up like any other
			// id.
			long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
			String uri = getUri(context, id);
			if (uri != null) {
				openFile(mContext, uri); 
			}
			// The id is removed even when no URI was found or the file could not be opened, so a
			// repeated broadcast for it does nothing.
			delDownLoadId(context, id);
		} catch (Exception e) {
		}
	}
	
	private static SharedPreferences getSharedPreferences(Context context) {
		return context.getSharedPreferences(xmlName, Context.MODE_PRIVATE);
	}

	/**
	 * Membership is a substring search of String.valueOf(id) in the stored list.
	 */
	private boolean hasId(Context context, long id) {
		String ids = getSharedPreferences(context).getString(key, null);
		if (ids != null && ids.contains(String.valueOf(id))) {
			return true;
		}
		return false;
	}

	/**
	 * Each id is stored followed by a comma, so after ids 5 and 12 the value is "5,12,". commit
	 * writes synchronously before returning.
	 */
	public static void addDownLoadId(Context context, long id) {
		SharedPreferences sp = getSharedPreferences(context);
		String ids = sp.getString(key, null);
		if (ids == null) {
			sp.edit().putString(key, String.valueOf(id) + ",").commit();
		} else {
			sp.edit().putString(key, ids + String.valueOf(id) + ",").commit();
		}
	}

	private void delDownLoadId(Context context, long id) {
		SharedPreferences sp = getSharedPreferences(context);
		String ids = sp.getString(key, null);
		if (ids != null) {
			// Removes the text "id," wherever it occurs, e.g. "5,12," with id 12 becomes "5,".
			sp.edit().putString(key, ids.replace(String.valueOf(id) + ",", ""))
					.commit();
		}
	}

	/**
	 * Returns null when the id is not recorded, the query has no row, or the status is not
	 * STATUS_SUCCESSFUL; otherwise it returns the COLUMN_LOCAL_URI string.
	 */
	private String getUri(Context context, long id) {
		String uri = null;
		if (hasId(context, id)) {
			DownloadManager.Query query = new DownloadManager.Query();
			query.setFilterById(id);
			DownloadManager mDownloadManager = (DownloadManager) context
					.getSystemService(Context.DOWNLOAD_SERVICE);
			Cursor cur = mDownloadManager.query(query);
			if (cur.moveToFirst()) {
				int columnIndex = cur
						.getColumnIndex(DownloadManager.COLUMN_STATUS);
				if (DownloadManager.STATUS_SUCCESSFUL == cur.getInt(columnIndex)) {
					int fileNameIdx = cur
							.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
					uri = cur.getString(fileNameIdx);
				}
			}
			cur.close();
		}
		return uri;
	}
	
	private void openFile(Context context, String uri) {
		// The MIME type comes only from the URI's lowercase extension, e.g. "…/Report.PDF" gives
		// "pdf".
		String extension = getExtension(uri.toLowerCase().trim(), "");
		MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
		if (mimeTypeMap.hasExtension(extension)) {
			Intent intent = new Intent();
			// A BroadcastReceiver's Context is not an Activity, so starting an activity from it
			// needs a new task.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(Intent.ACTION_VIEW);
			String type = mimeTypeMap.getMimeTypeFromExtension(extension);
			intent.setDataAndType(Uri.parse(uri), type);
			PackageManager pm = context.getPackageManager();
			// Resolving first lets the user see a toast instead of startActivity throwing when no
			// app can handle the type.
			ResolveInfo info = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
			if (info == null) {
				Toast.makeText(context, "没有找到应用打开该类型的文件！", Toast.LENGTH_LONG).show();
			} else {
				context.startActivity(intent);
			}
		} else {
			Toast.makeText(context, "系统不支持的文件类型！", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 获取扩展名。没有返回defExt。
	 */
	public String getExtension(String filepath, String defExt) {
		// "a.pdf" gives "pdf"; "a." has its dot at the last index and "a" has no dot, and both
		// give defExt, as does a null or empty path.
		if (filepath != null && filepath.length() > 0) {
			int i = filepath.lastIndexOf('.');
			if (i <= -1 || i >= (filepath.length() - 1)) {
				return defExt;
			} else {
				return filepath.substring(i + 1);
			}
		}
		return defExt;
	}
}
