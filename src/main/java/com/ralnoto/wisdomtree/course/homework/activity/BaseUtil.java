package com.ralnoto.wisdomtree.course.homework.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.utils.FileUtil;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * Shared base for the homework helpers. It holds the screen size, click and content listeners, and
 * a cache of loaded images.
 */
public class BaseUtil {
	protected Context context;
	protected View.OnClickListener onClickListener;
	protected int w;
	protected int h;
	protected OnContentChangeListener onContentChangeListener;
	/**
	 * Soft references let bitmaps be reclaimed under memory pressure. Lookups are keyed by image
	 * source. Each TextView also keys the drawable put last for it, which a long press shows.
	 */
	protected HashMap<Object, SoftReference<Drawable>> drawables;
	
	public BaseUtil(Context context,View.OnClickListener onClickListener) {
		this(context, onClickListener, null);
	}
	
	public BaseUtil(Context context,View.OnClickListener onClickListener,OnContentChangeListener onContentChangeListener) {
		this.context = context;
		this.onClickListener = onClickListener;
		w = AbleApplication.sWidth;
		h = AbleApplication.sHeight;
		this.onContentChangeListener = onContentChangeListener;
		drawables = new HashMap<Object, SoftReference<Drawable>>();
	}
	
	protected class MyImageGetter implements Html.ImageGetter {
		private TextView textView;
		private String content;
		public MyImageGetter(TextView textView,String content){
			this.textView =textView;
			this.content = content;
		}
		
		/**
		 * Lookup order is the cached drawable, then a file on the SD card, else an async download.
		 * While downloading it returns null, and loadComplete renders the text again.
		 */
		@Override
		public Drawable getDrawable(String source) {
			Drawable d = null;
			try {
				if (drawables.get(source) != null) {
					d = drawables.get(source).get();
				}
				if (d == null) {
					if (FileUtil.isSDCard()) {
						// The file is looked up by the source's hashCode appended to the homework
						// image directory.
						String path = FileUtil.getPath4HomeworkImg() + source.hashCode();
						File f = new File(path);
						if (f.exists()) {
							Bitmap bm = BitmapFactory.decodeFile(path);
							int w = bm.getWidth();
							int h = bm.getHeight();
							d = new BitmapDrawable(bm);
							drawables.put(textView, new SoftReference<Drawable>(d));
							drawables.put(source, new SoftReference<Drawable>(d));
							// Width is capped at half the screen width and height is scaled to
							// keep the aspect ratio. For example, on a 1080 screen an 800x600
							// image gets bounds 540x405, since 1080*600/2/800 = 405.
							if (w > AbleApplication.sWidth / 2) {
								d.setBounds(0, 0, AbleApplication.sWidth / 2, AbleApplication.sWidth * h / 2 / w);
							} else {
								d.setBounds(0, 0, w, h);
							}
						}else{
							new HomeworkLoadImgUtil(new MyHomeworkLoadImg(), source,textView,content,source);
						}
					}else{
						// Without an SD card, a download starts when the source has no cached
						// drawable.
						if (drawables.get(source) == null || drawables.get(source).get() == null) {
							new HomeworkLoadImgUtil(new MyHomeworkLoadImg(), source,textView,content,source);
						} else {
							d = drawables.get(source).get();
						}
					}
				}
			} catch (Exception e) {
				// Any failure here returns null, so the image is simply left out.
				e.printStackTrace();
			}
			return d;
		}
	};
	
	protected class MyHomeworkLoadImg implements HomeworkLoadImgUtil.HomeworkLoadImgListener{

		@Override
		public void loadError() {
			((BaseActivity) context).showToast("图片加载失败");
		}

		@Override
		public void loadComplete(Drawable drawable, Object... tag){
			// Expects tag[0] to be the TextView, tag[1] the html content or null and tag[2] the
			// image source.
			TextView textView = (TextView)tag[0];
			drawables.put(textView, new SoftReference<Drawable>(drawable));
			drawables.put(tag[2], new SoftReference<Drawable>(drawable));
			// Without an SD card a null drawable is not rendered again, as that would start the
			// download again.
			if(tag[1]!=null && (drawable != null || FileUtil.isSDCard())){
				String content = tag[1].toString();
				// Paragraph tags, including the escaped "<\/p>", are removed. Rendering again
				// calls MyImageGetter, which now finds the drawable in the cache.
				content = content.replace("</p>", "").replace("<p>", "").replace("<\\/p>", "");
				textView.setText(Html.fromHtml(
						content, new MyImageGetter(
								textView,content), null));
			}
		}
		
	}
	
	public class AddImgObject{
		protected RelativeLayout parentView;
		protected int position;
		protected int index;
		protected int interfaceDataId;
		protected String dataId;
		protected boolean isAdd;
		protected String qid;
		protected String imgPath;
	}
	
	public class OptionLayoutObject{
		protected String opId;
		protected TextView optionNum;
		protected TextView optionContent;
		protected int position;
		protected String qid;
		protected String type;
	}
	
	public class AnswerLayoutObject{
		protected View view;
		protected RelativeLayout imgsLayout;
		protected View answerLayout;
		protected TextView answer;
		protected View analysisLayout;
		protected TextView analysis;
		protected View commentLayout;
		protected TextView comment;
		protected boolean isAnswer;
		protected boolean isAnalysis;
		protected boolean isRemark;
		protected String qid;
	}
	
	public void clearData(){
		if(drawables!=null){
			drawables.clear();
		}
	}
	
	protected interface OnContentChangeListener{
		void initContent(String qid, String imgPath,String dataId,int index);
		void updateContent(String qid, String imgPath,String oldPic,int index);
		void deleteData(String qid, String imgPath,int index,int position);
	}

}
