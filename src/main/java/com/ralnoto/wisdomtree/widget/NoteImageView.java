/*
 * Shows a note's image urls as rows of three fixed-size tiles, rebuilding all rows on each setUrls
 * call. Tapping a tile opens the photo browser at that index, then tells the optional listener the
 * tile's url and index.
 */
package com.ralnoto.wisdomtree.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.utils.DisplayUtil;
import com.ralnoto.wisdomtree.utils.img.PhotoBrowse;

public class NoteImageView extends LinearLayout implements View.OnClickListener {
	private OnImageClickListener listener;
	private LinearLayout.LayoutParams params;
	private String[] imageUrls;
	private int scrollState = 0,size;
	private int width;
	private Context context;
	
	public NoteImageView(Context ctx,AttributeSet attrs) {
		super(ctx, attrs);
		init(ctx);
	}
	public NoteImageView(Context ctx) {
		super(ctx);
		init(ctx);
	}
	
	public void init(Context ctx){
		// In the layout preview the setup is skipped, leaving context and params unset.
		if(isInEditMode())
		return;
		context = ctx;
		setOrientation(VERTICAL);
		size = DisplayUtil.dip2px(ctx, 10);
		// Tile side is screen width minus eight gaps, split in three; e.g. with a 30 px gap and a
		// 1080 px width, (1080 - 240) / 3 = 280 px.
		width = (AbleApplication.sWidth-size*8)/3;
		params = new LinearLayout.LayoutParams(width,width);
		params.setMargins(0, 0, size, 0);
	}
	
	public void setUrls(String[] urls) {
		removeAllViews();
		if (urls != null) {
			LinearLayout ll = null;
			imageUrls = urls;
			for (int i = 0; i < urls.length; i++) {
				if(i%3==0){
					ll = new LinearLayout(context);
					ll.setPadding(0, size/2, 0, size/2);
					this.addView(ll);
				}
				View view = inflate(context, R.layout.frame_image_view, null);
				ImageView iv = (ImageView) view.findViewById(R.id.frame_image_view);
				// While the list is scrolling, tiles are created without starting a load; the
				// stored scroll state persists until the two-argument setUrls changes it.
				if(scrollState == OnScrollListener.SCROLL_STATE_IDLE){
					AbleApplication.iLoader.displayImage(urls[i], iv);
				}
				// The url is kept in the content description so onClick can report it.
				view.setContentDescription(urls[i]);
				view.setTag(i);
				view.setOnClickListener(this);
				view.setLayoutParams(params);
				ll.addView(view);
			}
		}
	}

	public void setUrls(String[] urls, int scrollState) {
		this.scrollState = scrollState;
		setUrls(urls);
	}

	public void setOnImageClick(OnImageClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		PhotoBrowse.OpenBrowse(context, imageUrls, (Integer) v.getTag());
		if (listener != null) {
			listener.OnImageClick(v.getContentDescription().toString(),
					(Integer) v.getTag());
		}
	}

	public interface OnImageClickListener {
		public void OnImageClick(String url, int position);
	}
}
