/*
 * Turns each Share in the list into a course-selection page. A card is inflated once per position
 * and cached under "key" plus the position, so a page scrolled away and back is re-added as the
 * same view without being bound again. The type decides the look: for type 1, page 0 uses the
 * shared style with selection and drop windows and a limit row, and page 1 uses the in-class style
 * with only a count. Type 2 always uses the in-class style, and every other type uses the shared
 * style. Each card's background is tagged with its position and wired to the listener given to the
 * constructor.
 */
package com.ralnoto.wisdomtree.course.course.activity.introfragment;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.entity.MainCourseInfoJson.Share;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CourseChooseAdapter extends PagerAdapter {
	private ArrayList<Share> info;
	private Context context;
	private int type;
	/**
	 * Cache of inflated cards keyed "key0", "key1" and so on; entries are never removed.
	 */
	private Map<String, View> viewMap;
	private View.OnClickListener onClick;

	public CourseChooseAdapter(Context context, ArrayList<Share> info, int type, View.OnClickListener
			onClick) {
		this.context = context;
		this.type = type;
		this.onClick = onClick;
		this.info = info;
		viewMap = new HashMap<String, View>();

	}

	@Override
	public int getCount() {

		// One page per list entry.
		return info.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// Each page is identified by its own view, which instantiateItem returns as the page
		// object.
		return arg0 == arg1;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Only detaches the view from the pager; the copy in viewMap stays for reuse.
		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		Share share = info.get(position);

		View view;

		if (viewMap == null) {
			viewMap = new HashMap<String, View>();
		}
		// A cached view is reused whatever the list now holds, so a card's contents are fixed when
		// it is first inflated.
		if (viewMap.get("key" + position) == null) {
			view = View.inflate(context, R.layout.item_course_choose_viewpager, null);
			RelativeLayout background = (RelativeLayout) view.findViewById(R.id.background);
			ImageView up = (ImageView) view.findViewById(R.id.up);
			ImageView down = (ImageView) view.findViewById(R.id.down);
			TextView courseCount = (TextView) view.findViewById(R.id.courseCount);
			LinearLayout sharell = (LinearLayout) view.findViewById(R.id.share);
			LinearLayout innerll = (LinearLayout) view.findViewById(R.id.inner);
			TextView chooseTime = (TextView) view.findViewById(R.id.chooseTime);
			TextView dropTime = (TextView) view.findViewById(R.id.dropTime);
			TextView limitCount = (TextView) view.findViewById(R.id.limitCount);
			if (type == 1) {//全部
				if (position == 0) {
					up.setBackgroundResource(R.drawable.course_choose_bx1);
					down.setBackgroundResource(R.drawable.course_choose_bx2);
					courseCount.setText(share.count + "门");
					sharell.setVisibility(View.VISIBLE);
					innerll.setVisibility(View.GONE);
					// The row is hidden only when both ends are empty; with one end empty that
					// side stays blank, e.g. a start of "yyyy-MM-dd hh:mm" and no end shows
					// "yyyy/MM/dd-". Non-empty values need at least ten characters for the
					// substring.
					if (TextUtils.isEmpty(share.selectStart) && TextUtils.isEmpty(share.selectEnd)) {
						chooseTime.setVisibility(View.GONE);
					} else {
						chooseTime.setVisibility(View.VISIBLE);
						chooseTime.setText("选课起止时间    " + (TextUtils.isEmpty(share.selectStart) ? ""
								: share.selectStart.substring(0, 10).replace("-", "/")) + "-" + (TextUtils
								.isEmpty(share.selectEnd) ? "" : share.selectEnd.substring(0, 10).replace
								("-", "/")));
					}
					if (TextUtils.isEmpty(share.quitStart) && TextUtils.isEmpty(share.quitEnd)) {
						dropTime.setVisibility(View.GONE);
					} else {
						dropTime.setVisibility(View.VISIBLE);
						dropTime.setText("退课起止时间    " + (TextUtils.isEmpty(share.quitStart) ? ""
								: share.quitStart.substring(0, 10).replace("-", "/")) + "-" + (TextUtils.isEmpty
								(share.quitEnd) ? "" : share.quitEnd.substring(0, 10).replace("-", "/")));
					}
					// The limit row appears only for a non-null value other than "0"; e.g. "3"
					// states a limit of 3 courses per term.
					if (share.limitCount != null && !"0".equals(share.limitCount)) {
						limitCount.setVisibility(View.VISIBLE);
						limitCount.setText("选课限制    每人每学期最多选择" + share.limitCount + "门课程");
					} else {
						limitCount.setVisibility(View.GONE);
					}
				} else {
					// The second page of type 1 is the count-only card built from inner.count, so
					// it has no time or limit rows to fill.
					up.setBackgroundResource(R.drawable.course_choose_bc1);
					down.setBackgroundResource(R.drawable.course_choose_bc2);
					courseCount.setText(share.count + "门");
					sharell.setVisibility(View.GONE);
					innerll.setVisibility(View.VISIBLE);
				}
			} else if (type == 2) {//班内
				up.setBackgroundResource(R.drawable.course_choose_bc1);
				down.setBackgroundResource(R.drawable.course_choose_bc2);
				courseCount.setText(share.count + "门");
				sharell.setVisibility(View.GONE);
				innerll.setVisibility(View.VISIBLE);
			} else {//共享
				// Types other than 1 and 2 repeat the shared layout used by page 0 of type 1.
				up.setBackgroundResource(R.drawable.course_choose_bx1);
				down.setBackgroundResource(R.drawable.course_choose_bx2);
				courseCount.setText(share.count + "门");
				sharell.setVisibility(View.VISIBLE);
				innerll.setVisibility(View.GONE);
				if (TextUtils.isEmpty(share.selectStart) && TextUtils.isEmpty(share.selectEnd)) {
					chooseTime.setVisibility(View.GONE);
				} else {
					chooseTime.setVisibility(View.VISIBLE);
					chooseTime.setText("选课起止时间    " + (TextUtils.isEmpty(share.selectStart) ? "" : share.selectStart
							.substring(0, 10).replace("-", "/")) + "-" + (TextUtils.isEmpty(share.selectEnd) ?
							"" : share.selectEnd.substring(0, 10).replace("-", "/")));
				}
				if (TextUtils.isEmpty(share.quitStart) && TextUtils.isEmpty(share.quitEnd)) {
					dropTime.setVisibility(View.GONE);
				} else {
					dropTime.setVisibility(View.VISIBLE);
					dropTime.setText("退课起止时间    " + (TextUtils.isEmpty(share.quitStart) ? "" : share.quitStart
							.substring(0, 10).replace("-", "/")) + "-" + (TextUtils.isEmpty(share.quitEnd) ?
							"" : share.quitEnd.substring(0, 10).replace("-", "/")));
				}
				if (share.limitCount != null && !"0".equals(share.limitCount)) {
					limitCount.setVisibility(View.VISIBLE);
					limitCount.setText("选课限制    每人每学期最多选择" + share.limitCount + "门课程");
				} else {
					limitCount.setVisibility(View.GONE);
				}
			}
			// The tag is the position boxed as an Integer, which the listener casts back.
			background.setTag(position);
			background.setOnClickListener(onClick);
			viewMap.put("key" + position, view);
		} else {
			view = viewMap.get("key" + position);
		}
		container.addView(view);
		return view;

	}


}
