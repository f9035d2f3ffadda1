/*
 * Shows either schools that have courses (flag 3) or companies (any other flag), sorted by a
 * letter key, with a side index that jumps to a letter. The flag arrives from the caller and is
 * passed on unchanged to CourseSearchActivity, both from item taps and from the search bar.
 * getJson tags the request 3 or 4, and handleMessage sends the reply to the matching parser, which
 * fills and sorts list before refreshing the adapter. Like its caller, it retargets the received
 * Intent for each launch. It also closes itself when a child returns result 1 on request 101.
 */
package com.ralnoto.wisdomtree.course.search.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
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
import com.ralnoto.wisdomtree.widget.ListViewIndex;
import com.ralnoto.wisdomtree.widget.PageTop;
import com.ralnoto.wisdomtree.widget.SearchBar;
import com.baidu.mobstat.StatService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EnterpriseListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, ListViewIndex.OnTouchLetterChangeListenner {

	private int flag;
	private Intent intent;
	private SearchBar searchBar;
	private ListView listView;
	private BaseAdapter adapter = new ListAdapter();
	private ArrayList<EnterpriseItem> list = new ArrayList<EnterpriseItem>();
	private String cUrl = IP.HOME + "/mycu/json/companyApp_listAllCompany.action";
	private String sUrl = IP.ONLINE + "/CreateCourse/app/queryHaveSchool";
	private String title, old = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_school_list);
		intent = getIntent();
		title = intent.getStringExtra("title");
		// -1 is the default when the caller sent no flag, and any value other than 3 takes the
		// company path.
		flag = intent.getIntExtra("flag", -1);

		PageTop pageTop = (PageTop) findViewById(R.id.pt);
		searchBar = (SearchBar) findViewById(R.id.search_bar);
		searchBar.setHint("在" + title + "中搜索");
		listView = (ListView) findViewById(R.id.list_view);
		listView.setAdapter(adapter);
		pageTop.setText(title);

		searchBar.setOnSearchBtnClickListener(new SearchBar.OnSearchBtnClickListener() {

			@Override
			public void onClick(EditText editText) {
				intent.setClass(EnterpriseListActivity.this,
						CourseSearchActivity.class);
				// A search from the bar covers the whole category, so lableId is sent empty and
				// only the keyword narrows it.
				intent.putExtra("lableId", "");
				intent.putExtra("keyword", editText.getText().toString());
				intent.putExtra("flag", flag);
				intent.putExtra("title", title);
				startActivityForResult(intent, 101);
			}
		});

		listView.setOnItemClickListener(this);
		ListViewIndex mSlideBar = (ListViewIndex) findViewById(R.id.slideBar);
		mSlideBar.setOnTouchLetterChangeListenner(this);
		getJson(flag);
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
		EnterpriseItem item = list.get(position);
		intent.setClass(this, CourseSearchActivity.class);
		// The id is a school sid or a companyId depending on the flag, and it is sent under the
		// lableId key.
		intent.putExtra("lableId", item.id);
		intent.putExtra("keyword", "");
		intent.putExtra("flag", flag);
		intent.putExtra("title", item.name);
		startActivityForResult(intent, 101);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 101 && resultCode == 1) {
			setResult(1);
			finish();
		}
	}

	/**
	 * Only items whose whole eName equals the touched string match, ignoring case. After a jump,
	 * old holds that letter, so further matches of the same letter, and repeat touches, are
	 * skipped. For example, with eNames A, B, B, touching "B" selects index 1, and touching "B"
	 * again does nothing until another matching letter is touched.
	 */
	@Override
	public void onTouchLetterChange(MotionEvent event, String s) {
		int position = 0;
		for (int i = 0; i < list.size(); i++) {
			if (s.equalsIgnoreCase(list.get(i).eName)) {
				if (!s.equalsIgnoreCase(old)) {
					position = i;
					old = s;
					listView.setSelection(position);
				}
			}
		}
	}

	/**
	 * Codes 3 and 4 are the cases handleMessage dispatches on. The shared hashMap is sent as it
	 * is.
	 */
	private void getJson(int flag) {
		pd.show();
		if (flag == 3)
			ThreadPoolUtils.execute(handler, sUrl, hashMap, 3);
		else
			ThreadPoolUtils.execute(handler, cUrl, hashMap, 4);
	}

	private void handleSchool(Message msg) {
		try {
			JSONObject reply = new JSONObject((String) msg.obj);
			JSONArray rt = reply.getJSONArray("rt");
			for (int i = 0; i < rt.length(); i++) {
				JSONObject school = (JSONObject) rt.get(i);

				EnterpriseItem item = new EnterpriseItem();
				item.id = school.getString("sid");
				item.name = school.getString("sName");
				item.eName = school.getString("eName");
				// Schools with a courseTotal of 0 are parsed but not listed.
				int courseTotal = school.getInt("courseTotal");
				// Only schools that have courses are listed
				if(courseTotal != 0)
				list.add(item);
			}

			// If parsing throws inside the loop, this sort is skipped, and the items parsed so far
			// appear in server order.
			ListSort mComparator = new ListSort();
			Collections.sort(list, mComparator);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		adapter.notifyDataSetChanged();
	}

	private void handleCompany(Message msg) {
		try {
			JSONObject reply = new JSONObject((String) msg.obj);
			JSONArray rt = reply.getJSONArray("rt");
			for (int i = 0; i < rt.length(); i++) {
				JSONObject company = (JSONObject) rt.get(i);

				EnterpriseItem item = new EnterpriseItem();
				item.id = company.getString("companyId");
				item.name = company.getString("companyName");
				// The company letter field fills eName, so sorting and the index bar use it.
				item.eName = company.getString("letter");
				list.add(item);
			}

			ListSort mComparator = new ListSort();
			Collections.sort(list, mComparator);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public boolean handleMessage(Message msg) {
		// The dialog is dismissed before dispatching, for every message code.
		pd.dismiss();
		switch (msg.what) {
		case 3:
			handleSchool(msg);
			break;
		case 4:
			handleCompany(msg);
			break;
		}
		return super.handleMessage(msg);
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
				view = View.inflate(EnterpriseListActivity.this,
						R.layout.search_school_type_item, null);

			EnterpriseItem item = list.get(position);
			TextView name = (TextView) view.findViewById(R.id.text);
			name.setText(item.name);

			TextView num = (TextView) view.findViewById(R.id.num);
			// This screen shows no counts, so the count view is hidden.
			num.setVisibility(View.GONE);
			return view;
		}
	}

	private class EnterpriseItem {
		public String id, name, eName;
	}

	public class ListSort implements Comparator<EnterpriseItem> {

		@Override
		public int compare(EnterpriseItem lhs, EnterpriseItem rhs) {

			// Collections.sort is stable, so items with equal eName keep their server order.
			return lhs.eName.compareToIgnoreCase(rhs.eName);
		}
	}
}
