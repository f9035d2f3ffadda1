/*
 * Lists course labels whose parent is the incoming lableId, where an empty id means the top level,
 * which also gets fixed entries for university courses and two alliances. onCreate reads the
 * extras, wires the views and starts the request. handleMessage fills the list from the reply.
 * onItemClick and the search bar launch the next screen. Every launch reuses and modifies the
 * Intent this activity received, so extras set earlier stay on it. A result code of 1 on request
 * 101 passes up the chain, closing each stacked screen in turn.
 */
package com.ralnoto.wisdomtree.course.search.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.widget.PageTop;
import com.ralnoto.wisdomtree.widget.SearchBar;
import com.baidu.mobstat.StatService;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseTypeListActivity extends BaseActivity implements AdapterView.OnItemClickListener{

	private Intent intent;
	private PageTop pageTop;
	private SearchBar searchBar;
	private ListView listView;
	private String lableId, title;

	private ListAdapter adapter = new ListAdapter();
	private ArrayList<SchoolItem> list = new ArrayList<SchoolItem>();
	private String url = IP.ONLINE + "/CreateCourse/app/findCourseLable";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.course_query_at_type_list);
		intent = getIntent();
		lableId = intent.getStringExtra("lableId");
		title = intent.getStringExtra("title");
		// An empty id marks the top level. It is sent as parentId, and onItemClick and
		// handleMessage branch on it.
		if (lableId == null)
			lableId = "";

		if (title == null)
			title = "所有课程";

		pageTop = (PageTop) findViewById(R.id.pt);
		searchBar = (SearchBar) findViewById(R.id.search_bar);
		searchBar.setHint("在" + title + "中搜索");
		listView = (ListView) findViewById(R.id.list_view);
		listView.setAdapter(adapter);
		pageTop.setText(title);

		searchBar.setOnSearchBtnClickListener(new SearchBar.OnSearchBtnClickListener() {
			
			@Override
			public void onClick(EditText editText) {
				String keyword = editText.getText().toString();
				
				// Retargets the received Intent rather than a new one, so extras such as alliances
				// from an earlier launch are still present.
				intent.setClass(CourseTypeListActivity.this, CourseSearchActivity.class);
				intent.putExtra("lableId", lableId);
				intent.putExtra("keyword", keyword);
				intent.putExtra("flag", 2);
				intent.putExtra("title", title);
				startActivityForResult(intent, 101);
			}
		});

		listView.setOnItemClickListener(this);
		getJson();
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

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		SchoolItem item = list.get(position);
		// At the top level, item.flag picks the route. For example, a loaded label with flag 0 and
		// id "5" opens a new CourseTypeListActivity, whose getJson sends parentId "5".
		if ("".equals(lableId)) {
			switch (item.flag) {
			case 0:
				intent.setClass(this, getClass());
				intent.putExtra("lableId", item.id);
				intent.putExtra("title", item.name);
				break;
			case 1:
				intent.setClass(this, EnterpriseListActivity.class);
				intent.putExtra("title", item.name);
				intent.putExtra("flag", 3);
				break;
			case 2:
				intent.setClass(this, EnterpriseListActivity.class);
				intent.putExtra("title", item.name);
				intent.putExtra("flag", 4);
				break;
			// Flags 3 and 4 are the fixed alliance entries. They carry no id and pass alliances
			// "1" or "2" with search flag 1.
			case 3:
				intent.setClass(this, CourseSearchActivity.class);
				intent.putExtra("title", "上海高校联盟");
				intent.putExtra("alliances", "1");
				intent.putExtra("flag", 1);
				break;
			case 4:
				intent.setClass(this, CourseSearchActivity.class);
				intent.putExtra("title", "东西部高校联盟");
				intent.putExtra("alliances", "2");
				intent.putExtra("flag", 1);
				break;

			default:
				break;
			}
		} else {
			// Below the top level every item is a leaf label and opens a label-scoped search (flag
			// 2) with an empty keyword.
			intent.setClass(this, CourseSearchActivity.class);
			intent.putExtra("lableId", item.id);
			intent.putExtra("keyword", "");
			intent.putExtra("flag", 2);
			intent.putExtra("title", item.name);
		}
		startActivityForResult(intent, 101);
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			// If parsing fails partway, the labels added before the failure stay in list, and the
			// code below still refreshes the list and dismisses pd.
			try {
				JSONObject reply = new JSONObject((String) msg.obj);
				JSONArray rt = reply.getJSONArray("rt");
				for (int i = 0; i < rt.length(); i++) {
					JSONObject label = (JSONObject) rt.get(i);
					SchoolItem item = new SchoolItem();
					item.id = label.getString("labelId");
					item.name = label.getString("labelContent");
					item.flag = 0;
					list.add(item);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Sub-levels show only the loaded labels; the fixed entries are appended only when
			// lableId is empty.
			if (!"".equals(lableId)) {
				adapter.notifyDataSetChanged();
				pd.dismiss();
				break;
			}
			// Top level only: fixed entries after the loaded labels
			SchoolItem item1 = new SchoolItem();
			item1.name = "大学课程";
			item1.flag = 1;
			list.add(item1);

			SchoolItem item3 = new SchoolItem();
			item3.name = "上海高校联盟(UCC)";
			item3.flag = 3;
			list.add(item3);

			SchoolItem item4 = new SchoolItem();
			item4.name = "东西部高校联盟(WEMOOC)";
			item4.flag = 4;
			list.add(item4);

			adapter.notifyDataSetChanged();
			pd.dismiss();
			break;

		default:
			// Any other message code only dismisses the progress dialog.
			pd.dismiss();
			break;
		}
		return super.handleMessage(msg);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The child reported result 1, so this screen reports 1 too and closes, which unwinds
		// every list screen opened through request 101.
		if(requestCode == 101 && resultCode == 1){
			setResult(1);
			finish();
		}
	}

	/**
	 * Clears the shared hashMap so parentId is the only parameter. The request code 1 matches case
	 * 1 in handleMessage.
	 */
	public void getJson() {
		pd.show();
		hashMap.clear();
		hashMap.put("parentId", lableId);
		ThreadPoolUtils.execute(handler, url, hashMap, 1);
	}

	public class ListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null)
				view = View.inflate(CourseTypeListActivity.this,
						R.layout.search_school_type_item, null);
			SchoolItem item = list.get(position);
			TextView textView = (TextView) view.findViewById(R.id.text);
			textView.setText(item.name);
			TextView num = (TextView) view.findViewById(R.id.num);
			num.setText(item.number);
			return view;
		}
	}

	/**
	 * flag selects the onItemClick route. id is left null on the fixed top-level entries.
	 */
	private class SchoolItem {
		public int flag;
		public String id;
		public String name;
		public String number;
	}
}
