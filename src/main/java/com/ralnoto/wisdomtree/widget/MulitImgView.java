/*
 * Lays out image items in a FlowLayout, each inflated from one item layout with an image, a close
 * button and a hidden comment text. Items come either from the list passed to the three-argument
 * constructor or one by one through addView(ImgItem), which appends to the same data list. An
 * item's close button shows only when its flag is non-zero. Pressing it removes that child and the
 * data entry at the same index, then tells removeItemListener if one is set. Children and data
 * stay in step only while both are added in the same order.
 */
package com.ralnoto.wisdomtree.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.utils.DisplayUtil;
import com.ralnoto.wisdomtree.utils.FileUtil;

import java.util.ArrayList;
import java.util.List;

public class MulitImgView extends FlowLayout {
	private List<ImgItem> data = null;
	private Context context;
	private LayoutInflater inflater;
	private RemoveItemListener removeItemListener;

	public interface RemoveItemListener {
		public void removeItem(View view, int position);
	}

	public interface OnClickItemListener {
		void onClick(View view);
	}

	public MulitImgView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public MulitImgView(Context context) {
		super(context);
		initView(context);
	}

	public MulitImgView(Context context, List<ImgItem> data) {
		super(context);
		// Set before initView, which builds children only when data is non-null; the other
		// constructors start empty.
		this.data = data;
		initView(context);
	}

	private void initView(Context context) {
		this.context = context;
		if (this.data != null) {
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			for (ImgItem item : this.data) {
				final LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.mulit_img_view_item, this, false);
				ImageView img = (ImageView) layout.findViewById(R.id.img);
				img.setScaleType(ImageView.ScaleType.CENTER_CROP);
				Button close = (Button) layout.findViewById(R.id.close);
				TextView text = (TextView) layout.findViewById(R.id.comment);
				// Constructor items are loaded from uri through the application image loader,
				// while addView decodes uri as a local file at 88dp square.
				AbleApplication.iLoader.displayImage(item.uri, img);
				text.setText(item.comment);
				text.setVisibility(View.GONE);
				LayoutParams param = new LayoutParams(10, 10);
				addView(layout, param);
				if (item.flag != 0) {
					close.setVisibility(View.VISIBLE);
					close.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// The index is looked up at click time rather than kept from creation,
							// so it stays right after earlier items have been removed.
							int index = indexOfChild(layout);
							removeViewAt(index);
							MulitImgView.this.data.remove(index);
							if (removeItemListener != null) {
								removeItemListener.removeItem(MulitImgView.this, index);
							}
						}
					});
				} else {
					close.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * 添加子view
	 */
	public void addView(ImgItem item) {
		// The list is created lazily, so adding an item also works after the constructors that
		// take no data.
		if (data == null) {
			data = new ArrayList<MulitImgView.ImgItem>();
		}
		data.add(item);
		// Fetched here as well because the data-less constructors never set inflater.
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.mulit_img_view_item, this, false);
		ImageView img = (ImageView) layout.findViewById(R.id.img);
		img.setScaleType(ImageView.ScaleType.CENTER_CROP);
		try {
			img.setImageBitmap(FileUtil.getBitmap(item.uri, DisplayUtil.dip2px(getContext(), 88),
					DisplayUtil.dip2px(getContext(), 88)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		Button close = (Button) layout.findViewById(R.id.close);
		TextView text = (TextView) layout.findViewById(R.id.comment);
		text.setText(item.comment);
		text.setVisibility(View.GONE);
		LayoutParams param = new LayoutParams(10, 10);
		addView(layout, param);
		if (item.flag != 0) {
			close.setVisibility(View.VISIBLE);
			close.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					int index = indexOfChild(layout);
					removeViewAt(index);
					MulitImgView.this.data.remove(index);
					if (removeItemListener != null) {
						removeItemListener.removeItem(MulitImgView.this, index);
					}
				}
			});
		} else {
			close.setVisibility(View.GONE);
		}
	}

	public List<ImgItem> getData() {
		return data;
	}

	public static class ImgItem {
		public ImgItem() {
		}

		public String name;
		public String id;
		public long size;
		public String uri;
		public String suffix;
		public String comment;
		/**
		 * A non-zero value shows the close button; zero hides it.
		 */
		public int flag;
	}
}
