/*
 * Lists the exam papers returned for the examId passed in the Intent and returns the chosen one to
 * the caller. onCreate sets up the list, shows the progress dialog and sends the request with what
 * 1. handleMessage appends the parsed entries and refreshes the adapter. Tapping a row sets result
 * code 1 with that paper's examId and examName, then finishes.
 */
package com.ralnoto.wisdomtree.teacher;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.widget.MyListView;
import com.ralnoto.wisdomtree.widget.PageTop;
import com.baidu.mobstat.StatService;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class AffairExamListActivity extends BaseActivity {

	private final String AFFAIR = IP.ONLINE + "/onlineSchool/app/findExaminationList";
	private ArrayList<ExamList> examList;
	private MyListView mlv;
	private AffairExamListAdapter adapter;
	private String examId;
	private PageTop pt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_affairexamlist);
		init();
		pd.show();
		getList();
	}

	private void init() {
		examList = new ArrayList<ExamList>();
		// This examId is the only parameter sent to the list request.
		examId = getIntent().getStringExtra("examId");

		pt = (PageTop) findViewById(R.id.title);
		pt.setText("选择试卷");

		mlv = (MyListView) findViewById(R.id.mlv);
		mlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent it = new Intent();
				// List positions are one ahead of examList, so row position 1 reads examList index
				// 0.
				it.putExtra("examId", examList.get(position - 1).examId);
				it.putExtra("examName", examList.get(position - 1).examName);
				// Result code 1 with examId and examName extras is what the calling screen
				// receives.
				setResult(1, it);
				AffairExamListActivity.this.finish();
			}
		});
		adapter = new AffairExamListAdapter(this, examList);
		mlv.setAdapter(adapter);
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

	private void getList() {
		hashMap.clear();
		hashMap.put("examId", examId);
		ThreadPoolUtils.execute(handler, AFFAIR, hashMap, 1);
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			Json json = gson.fromJson(msg.obj.toString(), new TypeToken<Json>() {
			}.getType());
			// A null list adds nothing, while onLoadFinal still ends the list's loading state.
			if (json.examList != null) {
				examList.addAll(json.examList);
				adapter.notifyDataSetChanged();
			}
			mlv.onLoadFinal();
			break;
		}
		return super.handleMessage(msg);
	}

	/**
	 * Gson maps the response's examList key into this field.
	 */
	public class Json {
		public ArrayList<ExamList> examList;
	}

	public class ExamList {
		public String examId;
		public String examName;
	}
}
