/*
 * Supplies one ImageView per picture URL for a grid. Each URL is first turned into its large-size
 * form by PicUrlUtils, then loaded with Glide: centre-cropped, with a translucent grey placeholder
 * and a default error image. When the grid shows exactly one picture, that cell is sized from the
 * picture's own dimensions within a 180dp box; otherwise every cell uses the shared layout params
 * passed in. When clicks are enabled, tapping a cell opens PictureZoomActivity on the tapped
 * position.
 */
package com.ralnoto.wisdomtree.newforum;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.utils.PicUrlUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

/**
 * 新版社区帖子的gridView adapter
 */
@SuppressWarnings("deprecation")
public class MyGridViewAdapter2 extends BaseAdapter implements View.OnClickListener{

	/**
	 * Backing URLs. getCount may expose only the first three, but onClick passes the whole list to
	 * the zoom screen.
	 */
	private ArrayList<String> list;
	private final Context context;
	/**
	 * Defaults: cells are not clickable, and the count is capped at three.
	 */
	private boolean canPicClick =false,limitPicNum =true;
	/**
	 * Bounding box for a lone picture, with both sides 180dp converted to pixels; at density 3
	 * both are 540.
	 */
	private int maxWith,maxHeight;
	/**
	 * Used for every cell when there are several pictures, and as the fallback when a lone
	 * picture's size is unknown.
	 */
	private AbsListView.LayoutParams mParams;
	private ColorDrawable onLoadingDrawable;

	@SuppressWarnings("deprecation")
	public MyGridViewAdapter2(Context context, ArrayList<String> list,AbsListView.LayoutParams params) {
		this.context = context;
		this.list = list;
		this.mParams =params;

		onLoadingDrawable=new ColorDrawable(Color.parseColor("#33c6c6c6"));
		WindowManager wind = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

		maxHeight= (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 180, context.getResources().getDisplayMetrics());
		maxWith= (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 180, context.getResources().getDisplayMetrics());
	}

	/**
	 * Only swaps the reference; callers must call notifyDataSetChanged for the grid to redraw.
	 */
	public void setList(ArrayList<String> list) {
		this.list = list;
	}

	/**
	 * 设置是否限制显示图片的数量
	 */
	public void setLimitPicNum(boolean limitPicNum) {
		this.limitPicNum = limitPicNum;
	}

	/**
	 * 设置图片是否可点击
	 */
	public void setImageClickable(boolean canClick){
		this.canPicClick=canClick;
	}

	@Override
	public int getCount() {
		// With the cap on, five URLs give 3 and two give 2; with it off, every URL is shown.
		return limitPicNum ? (list.size() < 3 ? list.size() : 3) : list.size();
	}

	@SuppressWarnings("unused")
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		String url = list.get(position);
		final String picUrl =PicUrlUtils.getPicUrl(url,PicUrlUtils.PicSize.LARGE);

		// A single picture is sized from its own dimensions instead of the shared cell size.
		if(getCount()==1) {
			ImageView item3 = new ImageView(context);
			int[] picSize =PicUrlUtils.getPicSize(picUrl);
			// Unknown or zero dimensions fall back to mParams, which also keeps the divisions
			// below from dividing by zero.
			if (picSize == null || picSize[0] == 0 || picSize[1] == 0) {
				item3.setLayoutParams(mParams);
			} else {
				int imgW = picSize[0];
				int imgH = picSize[1];
				AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(0, 0);

				// Every branch keeps the aspect ratio and fills the box along one side using
				// integer division, so small pictures are enlarged: in a 540px box, a 200x100
				// picture becomes 540x270.
				if (maxWith >= imgW && maxHeight >= imgH) {
					// 当图片宽高都小于限制的宽或者高
					layoutParams.height = imgH;
					layoutParams.width = imgW;
					if (maxHeight * imgW / imgH > maxWith) {
						layoutParams.width = maxWith;
						layoutParams.height = maxWith * imgH / imgW;
					} else {
						layoutParams.height = maxHeight;
						layoutParams.width = maxHeight * imgW / imgH;
					}
				} else if (imgH < maxHeight) {
					// 图片的宽超出限制的宽
					layoutParams.width = maxWith;
					// The width exceeds the box but the height fits, so the width is clamped:
					// 1000x300 gives 540x162.
					layoutParams.height = maxWith * imgH / imgW;
				} else if (imgW < maxWith) {
					// 图片的高超出限制的高
					layoutParams.height = maxHeight;
					// The height exceeds the box but the width fits: 300x1000 gives 162x540.
					layoutParams.width = maxHeight * imgW / imgH;
				} else if (maxHeight * imgW / imgH > maxWith) {
					layoutParams.width = maxWith;
					layoutParams.height = maxWith * imgH / imgW;
				} else {
					layoutParams.height = maxHeight;
					layoutParams.width = maxHeight * imgW / imgH;
				}
				item3.setLayoutParams(layoutParams);
			}
			Glide.with(context)
					.load(picUrl)
					.diskCacheStrategy(DiskCacheStrategy.RESULT)//设置缓存
					.placeholder(onLoadingDrawable)
					.centerCrop()
					.error(R.drawable.load_default_img)
					.into(item3);

			if (canPicClick) {
				item3.setOnClickListener(this);
				// The position is stored under the view's own id as the key, and onClick reads it
				// back with that same key.
				item3.setTag(item3.getId(), position);
			}
			return item3 ;

		}else {
			ImageView item = new ImageView(context);
			item.setLayoutParams(mParams);
			if (canPicClick) {
				item.setOnClickListener(this);
				item.setTag(item.getId(), position);
			}

			Glide.with(context)
					.load(picUrl)
					.error(R.drawable.load_default_img)
					.placeholder(onLoadingDrawable)
					.centerCrop()
					.diskCacheStrategy(DiskCacheStrategy.RESULT)
					.into(item);

			return item;
		}

	}


	@Override
	public void onClick(View v) {
		if (list != null) {
			// The context is cast to Activity to start the zoom screen, so it must be one.
			// currentItem indexes into the full list.
			Intent intent = new Intent(context, PictureZoomActivity.class);
			intent.putStringArrayListExtra("urlList", list);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("currentItem", ((Integer) v.getTag(v.getId())).intValue());
			((Activity) context).startActivity(intent);
		}
	}


}
