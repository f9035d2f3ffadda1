package com.ralnoto.wisdomtree.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.utils.DisplayUtil;
import com.ralnoto.wisdomtree.utils.FileUtil;

import java.io.FileNotFoundException;
import java.util.ArrayList;

/**
 * 可操作的图片列表View
 */
public class ImageEditView extends LinearLayout implements View.OnClickListener {

	private LayoutParams params;
	private int size;
	private ArrayList<String> list;
	private int width;
	private Context context;

	public static final int SELECT_MODE = 1;
	public static final int EDIT_MODE = 2;

	private int editMode = 0;

	public ImageEditView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ImageEditView(Context context) {
		super(context);
		init(context);
	}

	/**
	 * 初始化
	 * 
	 * @param context
	 */
	private void init(Context context) {
		// Skipped in the layout editor preview, which leaves list and params null there.
		if (!isInEditMode()) {
			setOrientation(LinearLayout.VERTICAL);
			this.context = context;
			size = DisplayUtil.dip2px(context, 10);
			// Example: if dip2px gives 30 and sWidth is 1080, width = (1080 - 240) / 3 = 280
			// pixels for each square cell.
			width = (AbleApplication.sWidth - size * 8) / 3;
			params = new LayoutParams(width, width);
			params.setMargins(0, 0, size, 0);
			list = new ArrayList<String>();
		}
	}

	public void setMode(int mode) {
		editMode = mode;
	}

	@SuppressLint("DefaultLocale")
	public void addImage(String[] path) {
		// New paths are appended to those already held rather than replacing them, and all rows
		// are rebuilt from the whole list.
		removeAllViews();
		for (String str : path) {
			list.add(str);
		}

		LinearLayout ll = null;

		for (int i = 0; i < list.size(); i++) {

			String str = list.get(i);

			View view = inflate(context, R.layout.image_edit_view_item, null);
			view.setOnClickListener(this);
			// The tag holds the position in list, which onClick reads back to remove the matching
			// path.
			view.setTag(i);
			view.setLayoutParams(params);

			ImageButton flag = (ImageButton) view.findViewById(R.id.ib);

			// Only EDIT_MODE shows the button, with the delete drawable; SELECT_MODE and the
			// default 0 hide it.
			if (editMode == SELECT_MODE) {
				flag.setVisibility(View.GONE);
			} else if (editMode == EDIT_MODE) {
				flag.setImageResource(R.drawable.note_custom_del);
			} else {
				flag.setVisibility(View.GONE);
			}

			ImageView iv = (ImageView) view.findViewById(R.id.iv);

			if (str.startsWith("http://".trim().toLowerCase()) || str.startsWith("https://")) {
				AbleApplication.iLoader.displayImage(str, iv);
			} else {
				try {
					iv.setImageBitmap(FileUtil.getBitmap(str, width, width));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// A new row starts at positions 0, 3, 6 and so on; position 0 always creates one, so
			// ll is set before its first use.
			if (i % 3 == 0) {
				ll = new LinearLayout(context);
				ll.setPadding(0, size / 2, 0, size / 2);
				addView(ll);
			}

			ll.addView(view);
		}
	}

	@SuppressLint("DefaultLocale")
	public void refresh() {
		removeAllViews();

		LinearLayout ll = null;

		for (int i = 0; i < list.size(); i++) {

			String str = list.get(i);

			View view = inflate(context, R.layout.image_edit_view_item, null);
			view.setOnClickListener(this);
			view.setTag(i);
			view.setLayoutParams(params);

			ImageButton flag = (ImageButton) view.findViewById(R.id.ib);

			if (editMode == SELECT_MODE) {
				flag.setVisibility(View.GONE);
			} else if (editMode == EDIT_MODE) {
				flag.setImageResource(R.drawable.note_custom_del);
			} else {
				flag.setVisibility(View.GONE);
			}

			ImageView iv = (ImageView) view.findViewById(R.id.iv);

			if (str.startsWith("http://".trim().toLowerCase()) || str.startsWith("https://")) {
				AbleApplication.iLoader.displayImage(str, iv);
			} else {
				try {
					iv.setImageBitmap(FileUtil.getBitmap(str, width, width));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (i % 3 == 0) {
				ll = new LinearLayout(context);
				ll.setPadding(0, size / 2, 0, size / 2);
				addView(ll);
			}

			ll.addView(view);
		}
	}

	/**
	 * 点击后删除图片
	 * 
	 * @param v
	 */
	@Override
	public void onClick(View v) {
		// The listener sits on the whole item view, so a click anywhere on an item removes it;
		// refresh then renumbers the tags of the remaining items.
		int index = (Integer) v.getTag();
		list.remove(index);
		refresh();
	}

	/**
	 * Returns the live list, so changes a caller makes show up on the next refresh.
	 */
	public ArrayList<String> getPathList() {
		return list;
	}

}
