/*
 * Adapter that binds DataInfo comments from the video player to pop-up rows reading
 * "commentRealName: COMMENT" with a round head image. A non-empty photoUrl is loaded through the
 * shared image loader, with relative paths prefixed by IP.BASE_IMG. When loading finishes or
 * fails, this adapter redraws the head as a circle through FileUtil, with head_default as the
 * fallback. The row layout is the same one the TalkUtils pop adapter uses.
 */
package com.ralnoto.wisdomtree.livecourse.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.livecourse.activity.LiveSystemVideoPlayerActivity.DataInfo;
import com.ralnoto.wisdomtree.livecourse.utils.TalkUtils;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.utils.FileUtil;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class LiveCourseTalkStuPopAdapter extends BaseAdapter implements
		ImageLoadingListener, OnClickListener {
	private ArrayList<DataInfo> list;
	private Context ctx;
	private OnLiveClickListener listener;

	/**
	 * Only the context and list are kept from the arguments.
	 */
	public LiveCourseTalkStuPopAdapter(Context ctx,
			ArrayList<DataInfo> list, int converType, int roleflag) {
		super();
		this.list = list;
		this.ctx = ctx;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// Each row is tagged with its DataInfo.
		DataInfo tk = list.get(position);
		if (view == null) {
			view = View.inflate(ctx, R.layout.item_livecourse_talk_pop, null);
		}
		view.setTag(tk);
		TextView content = (TextView) view.findViewById(R.id.content);
		ImageView head = (ImageView) view.findViewById(R.id.head);
		content.setText(tk.commentRealName + ": "
				+ tk.COMMENT);
 		// The head URL is logged on every bind.
 		Log.e("111", "头像：" + tk.photoUrl);
 		// A null or empty photoUrl cancels any pending load for this view and draws the default
 		// head directly.
 		if(TextUtils.isEmpty(tk.photoUrl)){
			AbleApplication.iLoader.cancelDisplayTask(head);
			head.setImageBitmap(FileUtil.getImageCircle(ctx,
					R.drawable.head_default, 5, "#ffffffff"));
		}else {
			AbleApplication.iLoader.displayImage(tk.photoUrl.contains("http://")?tk.photoUrl: IP.BASE_IMG+tk.photoUrl, head,
					this);
		}
		return view;
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {

	}

	/**
	 * The failure path draws the same circle as success, with head_default as the fallback
	 * resource.
	 */
	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		((ImageView) view).setImageBitmap(FileUtil.getImageCircle(ctx, imageUri, 5,
				"#ffffffff", R.drawable.head_default));
	}

	/**
	 * loadedImage is not used; the circle is rebuilt from imageUri.
	 */
	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		((ImageView) view).setImageBitmap(FileUtil.getImageCircle(ctx, imageUri, 5,
				"#ffffffff", R.drawable.head_default));
	}

	/**
	 * Cancellation, as with the cancelDisplayTask call for empty URLs, draws nothing here.
	 */
	@Override
	public void onLoadingCancelled(String imageUri, View view) {

	}

	@Override
	public void onClick(View v) {
		listener.OnLiveClick((TalkUtils) v.getTag(), v);
	}

	public interface OnLiveClickListener {
		/**
		 * Receives the clicked item and its view.
		 */
		public void OnLiveClick(TalkUtils tk, View v);
	}

	public void setOnLiveClickListener(OnLiveClickListener listener) {
		this.listener = listener;
	}
}
