/*
 * Shows thumbnails three per row, drawn from one of two lists: note images, or homework
 * attachments filtered down to image suffixes. Callers fill a list with setData and then call
 * initView or initViewHW, which rebuild every child view. The from field records which list is on
 * screen, so onLoadingComplete can store a loaded bitmap back into the entry named by the view's
 * tag. In note mode, addPicture and the delete buttons change the list, rebuild the grid and
 * notify the PictureListener.
 */
package com.ralnoto.wisdomtree.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.course.homework.activity.QuestionInfo;
import com.ralnoto.wisdomtree.entity.NoteInfo;
import com.ralnoto.wisdomtree.utils.DisplayUtil;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义的图片显示控件，支持图片的添加和删除
 */
public class MyPictureView extends LinearLayout implements ImageLoadingListener {
	
	/**
	 * 图片数组来源 0：笔记图片列表 1：作业附件图片列表
	 */
	private int from;
	/**
	 * 是否显示添加按钮
	 */
	private boolean isAdd;
	/**
	 * 是否显示删除按钮
	 */
	private boolean isDel;
	/**
	 * 可显示的文件格式
	 */
	private String sufs = ".jpg,jpg,.png,png,.bmp,bmp";
	
	/**
	 * 笔记图片列表
	 */
	private ArrayList<NoteInfo.DataApp> das;
	/**
	 * 作业附件图片列表
	 */
	private ArrayList<QuestionInfo.FileData> fileList;
	/**
	 * 设置图片数据变更后的监听器
	 */
	private PictureListener listener;
	private Context ct;
	private LayoutParams laoutP, bg1P, imgP;
	private RelativeLayout.LayoutParams delP, bg0P;
	private ProgressDialog pd;
	
	/**
	 * Sizes are computed once from the screen width; for example, with sWidth 1080, space 30 px
	 * and delWidth 60 px, width is (1080 - 120) / 3 = 320, bWidth 300, wWidth 298 and mWidth 296.
	 */
	public MyPictureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// In the layout editor this block is skipped, so the lists and layout params stay null.
		if (!isInEditMode()) {
			ct = context;
			setOrientation(VERTICAL);
			int space = DisplayUtil.dip2px(context, 10);
			// Each cell gets right and bottom margins of space, so four gaps are subtracted before
			// dividing by three.
			int width = (AbleApplication.sWidth - space * 4) / 3;
			laoutP = new LayoutParams(width, width);
			laoutP.setMargins(0, 0 , space, space);
			int delWidth = DisplayUtil.dip2px(context, 20);
			delP = new RelativeLayout.LayoutParams(delWidth, delWidth);
			delP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			// The tile is aligned to the bottom and shrunk by a third of the button, so the
			// top-right delete button sticks out past the tile's corner.
			int bWidth = width - delWidth / 3;
			bg0P = new RelativeLayout.LayoutParams(bWidth, bWidth);
			bg0P.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			// Each nested layer is 2 px smaller to fit the 1 px padding on every side, giving a
			// grey border and then a white border.
			int wWidth = bWidth - 2;
			bg1P = new LayoutParams(wWidth, wWidth);
			int mWidth = wWidth - 2;
			imgP = new LayoutParams(mWidth, mWidth);
			das = new ArrayList<NoteInfo.DataApp>();
			fileList = new ArrayList<QuestionInfo.FileData>();
		}
	}
	
	/**
	 * 设置笔记图片列表数据
	 * @param das
	 */
	public void setData(ArrayList<NoteInfo.DataApp> das) {
		// This appends rather than replaces, so calling it twice duplicates entries.
		this.das.addAll(das);
	}
	
	/**
	 * 设置作业附件图片列表，过滤掉其中非图片文件
	 * @param fileList
	 */
	public void setData(List<QuestionInfo.FileData> fileList) {
		for (int i = 0; i < fileList.size(); i++) {
			// This is a substring test on sufs, so a suffix matches with or without a leading dot,
			// in any letter case.
			if (!TextUtils.isEmpty(fileList.get(i).suffix) && sufs.indexOf(fileList.get(i).suffix.toLowerCase()) != -1) {
				this.fileList.add(fileList.get(i));
			}
		}
	}
	
	/**
	 * 设置监听器
	 * @param listener
	 */
	public void setListener(PictureListener listener) {
		this.listener = listener;
	}
	
	/**
	 * 显示笔记图片列表 
	 * @param isDel 是否显示删除按钮
	 * @param isAdd 是否显示添加按钮
	 */
	public void initView(boolean isDel, boolean isAdd) {
		from = 0;
		this.isDel = isDel;
		this.isAdd = isAdd;
		removeAllViews();
		LinearLayout layout = null;
		ImageView img;
		for (int i = 0; i < das.size(); i++) {
			// A new row starts at indexes 0, 3, 6 and so on, so layout is set before first use;
			// five images give rows of three and two.
			if (i % 3 == 0) {
				layout = new LinearLayout(ct);
				addView(layout);
			}
			RelativeLayout laout = new RelativeLayout(ct);
			layout.addView(laout, laoutP);
			LinearLayout bg1 = new LinearLayout(ct);
			bg1.setPadding(1, 1, 1, 1);
			bg1.setBackgroundColor(getResources().getColor(R.color.bebebe));
			laout.addView(bg1, bg0P);
			LinearLayout l = new LinearLayout(ct);
			l.setPadding(1, 1, 1, 1);
			l.setBackgroundColor(getResources().getColor(R.color.white));
			bg1.addView(l, bg1P);
			img = new ImageView(ct);
			// The tag is the list index, which onLoadingComplete parses to find the entry.
			img.setTag(i);
			img.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// A bitmap already held in the entry is shown directly instead of being loaded from
			// the url again.
			if (das.get(i).localBitmap == null) {
				AbleApplication.iLoader.displayImage(das.get(i).url, img);
			} else {
				img.setImageBitmap(das.get(i).localBitmap);
			}
			l.addView(img, imgP);
			if (isDel) {
				View del = new View(ct);
				del.setTag(i);
				del.setBackgroundResource(R.drawable.note_custom_del);
				del.setOnClickListener(new MyDelListener());
				laout.addView(del, delP);
			}
		}
		// This dismisses the progress dialog that a delete opens before rebuilding.
		closeDialog();
	}
	
	/**
	 * 显示作业附件图片列表，每行三张
	 */
	public void initViewHW() {
		// Homework tiles get no delete button, and isDel and isAdd keep their previous values.
		from = 1;
		removeAllViews();
		LinearLayout layout = null;
		ImageView img;
		for (int i = 0; i < fileList.size(); i++) {
			if (i % 3 == 0) {
				layout = new LinearLayout(ct);
				addView(layout);
			}
			RelativeLayout laout = new RelativeLayout(ct);
			layout.addView(laout, laoutP);
			LinearLayout bg1 = new LinearLayout(ct);
			bg1.setPadding(1, 1, 1, 1);
			bg1.setBackgroundColor(getResources().getColor(R.color.bebebe));
			laout.addView(bg1, bg0P);
			LinearLayout l = new LinearLayout(ct);
			l.setPadding(1, 1, 1, 1);
			l.setBackgroundColor(getResources().getColor(R.color.white));
			bg1.addView(l, bg1P);
			img = new ImageView(ct);
			img.setTag(i);
			img.setScaleType(ImageView.ScaleType.CENTER_CROP);
			if (fileList.get(i).bitmap == null) {
				AbleApplication.iLoader.displayImage(fileList.get(i).url, img);
			} else {
				img.setImageBitmap(fileList.get(i).bitmap);
			}
			l.addView(img, imgP);
		}
		closeDialog();
	}
	
	/**
	 * 添加图片
	 * @param da
	 */
	public void addPicture(NoteInfo.DataApp da) {
		das.add(da);
		// The rebuild reuses the flags from the last initView call, and setListener must have run
		// before this.
		initView(isDel, isAdd);
		listener.updatePicture(das, 0, true);
	}
	
	public void showDialog(String title, String mess) {
		// One dialog is created lazily and reused; destroyDialog clears it so the next show makes
		// a new one.
		if (pd == null)
			pd = new ProgressDialog(ct);
		pd.setTitle(title);
		pd.setMessage(mess);
		pd.show();
	}
	
	public void closeDialog() {
		if (pd != null)
			pd.dismiss();
	}
	
	public void destroyDialog() {
		if (pd != null) {
			pd.dismiss();
			pd = null;
		}
	}

	@Override
	public void onLoadingCancelled(String arg0, View arg1) {
		
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		// The from value set by the last rebuild decides which list the tag index points into.
		if (from == 0) {
			das.get(Integer.parseInt(view.getTag().toString())).localBitmap = loadedImage;
		} else if (from == 1) {
			fileList.get(Integer.parseInt(view.getTag().toString())).bitmap = loadedImage;
		}
	}

	@Override
	public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
		
	}

	@Override
	public void onLoadingStarted(String arg0, View arg1) {
		
	}
	
	/**
	 * 继承自Click监听接口，实现删除图片功能
	 */
	private class MyDelListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			showDialog("", "图片删除中...");
			int n = Integer.parseInt(v.getTag().toString());
			// The listener is told before removal, so index n still points at the image being
			// deleted.
			listener.updatePicture(das, n, false);
			das.remove(n);
			// The rebuild retags the remaining tiles from zero and closes the dialog shown above.
			initView(isDel, isAdd);
		}
		
	}
	
	public interface PictureListener {
		void updatePicture(ArrayList<NoteInfo.DataApp> das, int n, boolean from);
	}

}
