/*
 * Loads the students who submitted one exam; a tap requests that student's paper and opens
 * ReadOverActivity with it. Both requests go through ThreadPoolUtils, with what 1 for the list and
 * 2 for the paper. Both answers arrive in handleMessage, which parses them with the inherited
 * gson. The shared hashMap is cleared and refilled before each request. When grading returns
 * result 1, this screen sets result 1 as well and reloads the list.
 */
package com.ralnoto.wisdomtree.teacher;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.widget.MyListView;
import com.ralnoto.wisdomtree.widget.PageTop;
import com.baidu.mobstat.StatService;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * @description
 *              TODO(阅卷：一份考试的学生列表，点击某个学生批阅他的试卷)
 *              Started by ReadOverListFragment with examId and recruitId. Result 1 tells it a
 *              grading was saved or returned, so it reloads its exam list.
 */
public class ReadStuListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	// 获得交卷学生列表
	private String urlStuList = IP.ONLINE + "/onlineSchool/app/examStuListTeach";
	// 获得试卷
	private String urlExam = IP.ONLINE + "/onlineSchool/app/consult";

	/**
	 * Taken from the launching intent and sent with every request.
	 */
	private String examId, recruitId;
	private MyListView mlv;
	private ArrayList<StuExam> stus;
	private StuAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_read_list);
		examId = getIntent().getStringExtra("examId");
		recruitId = getIntent().getStringExtra("recruitId");
		stus = new ArrayList<StuExam>();

		PageTop pt = (PageTop) findViewById(R.id.title);
		pt.setText("阅卷");
		mlv = (MyListView) findViewById(R.id.mlv);
		adapter = new StuAdapter();
		mlv.setAdapter(adapter);
		mlv.setOnItemClickListener(this);
		mlv.onLoadFinal();

		// The progress dialog is shown before each request; every path through handleMessage ends
		// in super.handleMessage.
		pd.show();
		getStuList();
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	private void getStuList() {
		// hashMap is shared by both requests, so it is cleared first; otherwise a stuExamId left
		// from getExam would be sent along.
		hashMap.clear();
		hashMap.put("examId", examId);
		hashMap.put("recruitId", recruitId);
		hashMap.put("teacherId", AbleApplication.userId);
		ThreadPoolUtils.execute(handler, urlStuList, hashMap, 1);
	}

	/**
	 * 获得某个学生的试卷
	 */
	private void getExam(String stuExamId) {
		hashMap.clear();
		hashMap.put("examId", examId);
		hashMap.put("recruitId", recruitId);
		hashMap.put("stuExamId", stuExamId);
		hashMap.put("teacherId", AbleApplication.userId);
		ThreadPoolUtils.execute(handler, urlExam, hashMap, 2);
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == 1) {
			// The list is emptied before parsing, so a null or empty answer leaves no rows rather
			// than stale ones.
			stus.clear();
			StuList sl = gson.fromJson(msg.obj.toString(), new TypeToken<StuList>() {
			}.getType());
			if (sl != null && sl.rt != null) {
				stus.addAll(sl.rt);
			}
			adapter.notifyDataSetChanged();
		} else if (msg.what == 2) {
			ReadExam re = gson.fromJson(msg.obj.toString(), new TypeToken<ReadExam>() {
			}.getType());
			// An answer gson cannot turn into an object skips both the denial toast and the
			// grading screen.
			if (re == null) {
				return super.handleMessage(msg);
			}
			// Same answers as in ReadOverListFragment: results "2" and "3" deny access.
			if ("3".equals(re.result) || "2".equals(re.result)) {
				showToast("没有批阅权限");
			} else {
				// Any other result opens grading for this student, passing the parsed paper as the
				// ReadExam extra.
				Intent intent = new Intent(this, ReadOverActivity.class);
				intent.putExtra("examId", examId);
				intent.putExtra("recruitId", recruitId);
				intent.putExtra("ReadExam", re);
				// "stu" makes ReadOverActivity treat this submission as 1 of 1.
				intent.putExtra("from", "stu");
				// Request code 1 matches the check in onActivityResult.
				startActivityForResult(intent, 1);
			}
		}
		return super.handleMessage(msg);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Row 0 is the list header, so position 1 is stus index 0.
		if (position < 1 || position > stus.size()) {
			return;
		}
		pd.show();
		getExam(stus.get(position - 1).stuExamId);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result is passed up before the reload, so the caller refreshes even if this reload
		// fails.
		if (requestCode == 1 && resultCode == 1) {
			setResult(1);
			pd.show();
			getStuList();
		}
	}

	/**
	 * Reads stus directly, so notifyDataSetChanged after stus changes is all it takes to refresh.
	 */
	private class StuAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return stus.size();
		}

		@Override
		public Object getItem(int position) {
			return stus.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(ReadStuListActivity.this, android.R.layout.simple_list_item_2, null);
			}
			StuExam se = stus.get(position);
			((TextView) convertView.findViewById(android.R.id.text1)).setText(se.stuRealName
					+ (TextUtils.isEmpty(se.stuClassName) ? "" : "\t" + se.stuClassName));
			((TextView) convertView.findViewById(android.R.id.text2)).setText(
					TextUtils.isEmpty(se.stuScore) || "null".equals(se.stuScore) ? "未阅" : "得分: " + se.stuScore);
			return convertView;
		}
	}

	// 服务器数据Bean类
	public class StuList {
		/**
		 * gson fills these beans by field name, so each name must match a key in the server's
		 * JSON.
		 */
		public ArrayList<StuExam> rt;
	}

	public class StuExam {
		public String stuExamId;
		public String stuRealName;
		public String stuClassName;
		public String stuScore;
	}
}
