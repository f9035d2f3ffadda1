package com.ralnoto.wisdomtree.teacher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Rows of the class study-state list (学习状态列表): the students of a recruit of one kind (1 all, 2 not
 * studied, 3 behind plan, 4 ahead of plan), each with the share of the course's videos studied.
 */
public class ProgressStudentsAdapter extends BaseAdapter implements Handler.Callback {

	private static final String URL = IP.ONLINE + "/onlineSchool/app/findProgressStudents";

	private LayoutInflater inflater;
	private ArrayList<Student> students;
	private Handler handler = new Handler(Looper.getMainLooper(), this);

	public ProgressStudentsAdapter(Context ctx) {
		inflater = LayoutInflater.from(ctx);
		students = new ArrayList<Student>();
	}

	/** Asks for the students of the recruit of this kind; the list shows them once they come. */
	public void load(String recruitId, int type) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("recruitId", recruitId);
		map.put("type", type + "");
		ThreadPoolUtils.execute(handler, URL, map, 1);
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == 1) {
			Students list = new Gson().fromJson(msg.obj.toString(), Students.class);
			students.clear();
			if (list != null && list.rt != null)
				students.addAll(list.rt);
			notifyDataSetChanged();
		}
		return true;
	}

	@Override
	public int getCount() {
		return students.size();
	}

	@Override
	public Object getItem(int position) {
		return students.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(android.R.layout.simple_list_item_1, null);
		}
		Student s = students.get(position);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(s.realName + "    " + s.className + "    " + s.progress + "%");
		return convertView;
	}

	public static class Student {
		public String userId, realName, className;
		public int progress;
	}

	private static class Students {
		ArrayList<Student> rt;
	}
}
