/*
 * Binds one row per exam: a pie of not-submitted, unread and read counts, the labelled counts, and
 * two actions. Clicks go to OnReadListener with the row's item and a flag that tells the pie from
 * the button. The list is the fragment's own ArrayList, so the fragment changes it and calls
 * notifyDataSetChanged to redraw.
 */
package com.ralnoto.wisdomtree.teacher;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.teacher.ReadOverListFragment.TeachExamInfo;
import com.ralnoto.wisdomtree.widget.MyPie1;

import java.util.ArrayList;

public class ReadOverListAdapter extends BaseAdapter {

	private ArrayList<TeachExamInfo> teis;
	private LayoutInflater inflater;
	private OnReadListener listener;
	/**
	 * The colour order matches the numbers array: not submitted red, unread yellow, read
	 * course_text.
	 */
	private int[] colors;

	public ReadOverListAdapter(Context ctx, ArrayList<TeachExamInfo> teis) {
		this.teis = teis;
		this.inflater = LayoutInflater.from(ctx);
		this.colors = new int[] { ctx.getResources().getColor(R.color.red), ctx.getResources().getColor(R.color.yello),
				ctx.getResources().getColor(R.color.course_text) };
	}

	public void setListener(OnReadListener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return teis.size();
	}

	@Override
	public Object getItem(int position) {
		return teis.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final TeachExamInfo tei = teis.get(position);
		if (convertView == null) {
			// Rows are recycled, so every view below is set again on each bind to avoid stale
			// values.
			convertView = inflater.inflate(R.layout.adapter_read_over, null);
		}
		MyPie1 mp = (MyPie1) convertView.findViewById(R.id.mp);
		TextView noCommit = (TextView) convertView.findViewById(R.id.noCommit);
		TextView read = (TextView) convertView.findViewById(R.id.read);
		TextView noRead = (TextView) convertView.findViewById(R.id.noRead);
		TextView examName = (TextView) convertView.findViewById(R.id.examName);
		TextView examNum = (TextView) convertView.findViewById(R.id.examNum);
		Button toRead = (Button) convertView.findViewById(R.id.toRead);
		mp.setColors(colors);
		// The counts are cached on the item at its first bind in the same order as colors; later
		// changes to those counts on the same object don't reach the pie.
		if (tei.numbers == null) {
			teis.get(position).numbers = tei.numbers = new int[] { tei.noSubNum, tei.disConsultNum, tei.consNum };
		}
		mp.setNumbers(tei.numbers);
		noCommit.setText("未交: " + tei.noSubNum);
		read.setText("已阅: " + tei.consNum);
		noRead.setText("未阅: " + tei.disConsultNum);
		// Removes newlines and tabs so the exam name stays on one line.
		examName.setText(tei.name.replace("\n", "").replace("\t", "").trim());
		examNum.setText(
				Html.fromHtml("<font color=#262626>" + tei.disConsultNum + "</font>" + "&nbsp;&nbsp;份待批改作业"));
		// 去阅卷
		mp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onRead(tei, true);
				}
			}
		});
		// 去批阅
		toRead.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onRead(tei, false);
				}
			}
		});
		return convertView;
	}

	public interface OnReadListener {
		/**
		 * isRead is true for a pie click and false for the button click.
		 */
		void onRead(TeachExamInfo tei, boolean isRead);
	}
}
