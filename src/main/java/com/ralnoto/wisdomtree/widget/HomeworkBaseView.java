/*
 * Base for homework question views: it builds shared layout parameters and colors, opens a photo
 * dialog when an answer view is clicked, and renders HTML question text with inline images. A
 * click copies four integer-string view tags into application-wide question types, the current id
 * and count, unless ei marks the homework as type 1, state 3 with a score. MyImageGetter keeps
 * each TextView, its HTML source and its drawable in parallel lists indexed by the view's integer
 * tag. getDrawable takes a cached file scaled to at most half the screen width, or starts a
 * network load whose callback stores the drawable and re-renders the text.
 */
package com.ralnoto.wisdomtree.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Html.ImageGetter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.course.homework.activity.HomeworkResult;
import com.ralnoto.wisdomtree.utils.DisplayUtil;
import com.ralnoto.wisdomtree.utils.FileUtil;
import com.ralnoto.wisdomtree.utils.HomeworkLoadimg;

import java.io.File;
import java.util.ArrayList;

public class HomeworkBaseView implements OnClickListener {

	protected LayoutParams layoutParam,// 界面布局参数
			optionParam,// 选项布局参数
			imageParam,// 图片参数
			lineParam,// 线条布局
			linearP;// 动态

	protected RelativeLayout.LayoutParams relativeP;

	protected DisplayUtil du;
	protected LinearLayout previous;
	protected View show;
	public String id;// 当期前操作题Id
	protected int count;
	protected int check;
	protected int uncheck;
	protected ArrayList<MyPictureView1> images;// 每题图片集合
	protected ArrayList<TextView> tvs;
	protected ArrayList<String> ss;
	protected ArrayList<MyPictureView1> mpvs;
	private PhotoDialog photoDialog;
	private ArrayList<Drawable> ds;

	public HomeworkResult.ExamInfo ei;

	protected OptionListener listener;
	protected Context context;

	public void setListener(OptionListener optionListener) {
		this.listener = optionListener;
	}

	public interface OptionListener {
		void optionItem(String id, String optionSelect);

		void optionBitmap(boolean flag, String top);
	}

	public HomeworkBaseView(Context c) {
		context = c;
		du = AbleApplication.disUtil;

		lineParam = new LayoutParams(LayoutParams.MATCH_PARENT,
				du.dip2px(1));
		lineParam.setMargins(0, du.dip2px(5), 0,
				du.dip2px(5));

		imageParam = new LayoutParams(du.dip2px(18),
				du.dip2px(18));
		imageParam.setMargins(du.dip2px(10), 0,
				du.dip2px(10), 0);

		optionParam = new android.widget.LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		optionParam.setMargins(0, 0,
				du.dip2px(5), 0);

		layoutParam = new LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		layoutParam.setMargins(du.dip2px(10),
				0, du.dip2px(10), 0);
		layoutParam.gravity = Gravity.CENTER_VERTICAL;

		photoDialog = new PhotoDialog(context);
		images = new ArrayList<MyPictureView1>();
		ds = new ArrayList<Drawable>();
		tvs = new ArrayList<TextView>();
		ss = new ArrayList<String>();
		mpvs = new ArrayList<MyPictureView1>();
		// check and uncheck hold the highlight and normal text colors for subclasses to apply to
		// options.
		check = c.getResources().getColor(
				R.color.course_text);
		uncheck = c.getResources().getColor(
				R.color.text_color3);

	}

	/**
	 * 关闭拍照界面
	 */
	public void closeDialog() {
		if (photoDialog != null)
			photoDialog.closeDialog();
	}

	/**
	 * 设置图片
	 */
	public void setImage(Bitmap bm) {

	}

	/**
	 * 删除图片
	 * 
	 * @param imgIndex
	 *            从左到右第几张图片
	 * @param mpvIndex
	 *            上传图片第几组图片
	 */
	public void deleteImage(int imgIndex, int mpvIndex) {
		// mpvIndex selects the picture group in images and imgIndex the picture inside it; an
		// index out of range throws IndexOutOfBoundsException.
		images.get(mpvIndex).deletePicture(imgIndex);
	}

	/**
	 * 清空所有view
	 */
	public void clearView() {
		images.clear();
		tvs.clear();
		ds.clear();
		mpvs.clear();
		count = 0;
	}

	@Override
	public void onClick(View v) {
		// ei must be set before any click, or this dereference fails.
		if ("1".equals(ei.type) && "3".equals(ei.state)
				&& !TextUtils.isEmpty(ei.score)) {
			((BaseActivity) context).showToast("作业已经批阅，不可修改答案");
		} else {
			// Each of the four tags must hold an integer string, or parseInt throws
			// NumberFormatException.
			AbleApplication.stype = Integer.parseInt(v.getTag(R.id.tag_0).toString());
			AbleApplication.qType = Integer.parseInt(v.getTag(R.id.tag_1).toString());
			id = v.getTag(R.id.tag_2).toString();
			count = Integer.parseInt(v.getTag(R.id.tag_3).toString());
			// The visibility check keeps repeated clicks from opening the dialog again.
			if (photoDialog.isNotShow())
				photoDialog.showDialog();
		}
	}

	/**
	 * 加载完网络图片
	 */
	protected class MyHomeworkLoadimg implements HomeworkLoadimg.HomewokLoadimgListener {

		@Override
		public void loadimgError() {
		}

		@Override
		public void loadimgComplete(Drawable drawable, Object tag) {
			// tag is the TextView tag passed to HomeworkLoadimg, so it indexes the same slot in
			// ds, tvs and ss.
			int mtag = Integer.parseInt(tag.toString());
			ds.set(mtag, drawable);
			// Re-rendering calls getDrawable again; without an SD card it now finds the stored
			// drawable in ds.
			tvs.get(mtag).setText(
					Html.fromHtml(ss.get(mtag), new MyImageGetter(tvs
							.get(mtag), ss.get(mtag)), null));
		}

	}

	/**
	 * 获取图片
	 */
	protected class MyImageGetter implements ImageGetter {

		private TextView tv;
		private int tag;

		public MyImageGetter(TextView t, String source) {
			this.tv = t;
			tag = Integer.parseInt(t.getTag().toString());
			// An existing slot is overwritten and its ds entry kept; otherwise add at tag only
			// works when tag equals the list size, so tags must arrive in order 0, 1, 2 and so on.
			if (tag < tvs.size()) {
				tvs.set(tag, tv);
				ss.set(tag, source);
			} else {
				tvs.add(tag, tv);
				ds.add(tag, null);
				ss.add(tag, source);
			}
		}

		@Override
		public Drawable getDrawable(String source) {
			Drawable d = null;
			if (FileUtil.isSDCard()) {
				// The cache file name is the hashCode of the image URL, so equal sources share one
				// file.
				String path = FileUtil
						.getPath4HomeworkImg()
						+ source.hashCode();
				File f = new File(path);
				if (f.exists()) {
					BitmapFactory.Options o = new BitmapFactory.Options();
					// A bounds-only decode reads the width and height without allocating pixels.
					o.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(path, o);

					d = Drawable.createFromPath(path);
					if (d == null)
						return null;
					// Example: with sWidth 1080, an 800x600 image gets bounds 540x405
					// (600*1080/2/800), while a 400x300 image keeps its own size.
					if (o.outWidth > AbleApplication.sWidth / 2) {
						d.setBounds(
								0,
								0,
								AbleApplication.sWidth / 2,
								o.outHeight * AbleApplication.sWidth / 2 / o.outWidth);
					} else {
						d.setBounds(0, 0, o.outWidth, o.outHeight);
					}
				} else {
					// This returns null for now; MyHomeworkLoadimg re-renders the text once the
					// image arrives.
					new HomeworkLoadimg(new MyHomeworkLoadimg(), source, tv.getTag());
				}
			} else {
				// Without an SD card, ds acts as the only in-memory image cache.
				if (ds.get(tag) == null) {
					new HomeworkLoadimg(new MyHomeworkLoadimg(), source, tv.getTag());
				} else {
					d = ds.get(tag);
				}
			}
			return d;
		}

	}
}
