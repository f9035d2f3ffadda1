/*
 * Backs a list of forum boards in which a few fixed group rows come before the rows from plates.
 * When from is "main" there are three fixed rows (recruitGroup, chapterGroup, onlineServiceGroup);
 * otherwise there are two (chapterGroup, onlineServiceGroup). getCount, getItem and getView all
 * apply the same offset of 3 or 2 to map a row to a plates index. setData replaces every group and
 * the mode together, then asks the list to redraw.
 */
package com.ralnoto.wisdomtree.course.forum;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;

import java.util.ArrayList;

public class NEWBBSTalkPlateAdapter extends BaseAdapter {
	private String from;
	public ArrayList<Plate.BbsGroupDtoApp> plates;
	private Plate.RecruitGroup recruitGroup;
	private Plate.ChapterGroup chapterGroup;
	private Plate.OnlineServiceGroup onlineServiceGroup;
	private Context context;
	int itemNum = -1;

	public NEWBBSTalkPlateAdapter(Context context, String from) {
		this.from = from;
		this.context = context;
	}

	public void setData(ArrayList<Plate.BbsGroupDtoApp> plates, Plate.RecruitGroup recruitGroup, Plate.ChapterGroup chapterGroup, Plate.OnlineServiceGroup onlineServiceGroup, String from) {
		this.plates = plates;
		this.recruitGroup = recruitGroup;
		this.chapterGroup = chapterGroup;
		this.onlineServiceGroup = onlineServiceGroup;
		this.from = from;
		// Refreshing here makes the list call getCount again, which may change the row count
		// because both from and plates were just replaced.
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {

		if ("main".equals(from)) {
			// The fixed rows always exist, even when their group objects are null; for example,
			// main mode with 4 plates gives 7 rows, and a null or empty plates list gives 3.
			return plates != null && plates.size() > 0 ? plates.size() + 3 : 3;
		} else {
			return plates != null && plates.size() > 0 ? plates.size() + 2 : 2;
		}

	}

	@Override
	public Object getItem(int position) {

		if ("main".equals(from)) {
			// A plate row is shifted by the number of fixed rows; for example, position 5 in main
			// mode returns plates.get(2).
			return position == 0 ? recruitGroup : position == 1 ? chapterGroup : position == 2 ? onlineServiceGroup : plates.get(position - 3);
		} else {
			return position == 0 ? chapterGroup : position == 1 ? onlineServiceGroup : plates.get(position - 2);
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {

		// Recycled rows are reused, so the divider visibility and the text below are set again on
		// every call rather than only when a row is inflated.
		if (v == null) {
			v = View.inflate(context, R.layout.item_activity_talk_plate, null);
		}

		View line = v.findViewById(R.id.line);
		if (position == 0) {
			line.setVisibility(View.VISIBLE);
		} else {
			line.setVisibility(View.GONE);
		}
		TextView tv_talkcontent = v.findViewById(R.id.tv_talkcontent);
		if ("main".equals(from)) {
			// A missing fixed group still gets a row, labelled with a count of 0, which matches
			// getCount.
			if (position == 0) {
				if (recruitGroup != null) {
					int count = recruitGroup.count;
					tv_talkcontent.setText("精彩内容分享(" + count + ")");
				} else {
					tv_talkcontent.setText("精彩内容分享(0)");
				}
			}

			if (position == 1) {
				if (chapterGroup != null) {
					int count = chapterGroup.count;
					tv_talkcontent.setText("章节讨论(" + count + ")");
				} else {
					tv_talkcontent.setText("章节讨论(0)");

				}
			}

			if (position == 2) {
				if (onlineServiceGroup != null) {
					int count = onlineServiceGroup.count;
					tv_talkcontent.setText("在线客服(" + count + ")");
				} else {
					tv_talkcontent.setText("在线客服(0)");
				}

			}

			if (plates != null && position > 2) {
				Plate.BbsGroupDtoApp p = plates.get(position - 3);
				int count = p.count;
				tv_talkcontent.setText(p.name + "(" + count + ")");
			}
		} else {
			if (position == 0) {
				if (chapterGroup != null) {
					int count = chapterGroup.count;
					// Outside main mode the chapter row shows the group's own name, whereas main
					// mode uses a fixed label.
					tv_talkcontent.setText(chapterGroup.name + "(" + count + ")");
				} else {
					tv_talkcontent.setText("章节讨论(0)");
				}
			}

			if (position == 1) {
				if (onlineServiceGroup != null) {
					int count = onlineServiceGroup.count;
					tv_talkcontent.setText("在线客服(" + count + ")");
				} else {
					tv_talkcontent.setText("在线客服(0)");
				}
			}

			// Here position 2 maps to plates.get(0), the same offset that getItem uses.
			if (plates != null && position > 1) {
				Plate.BbsGroupDtoApp p = plates.get(position - 2);
				int count = p.count;
				tv_talkcontent.setText(p.name + "(" + count + ")");
			}
		}

		return v;
	}
}
