/*
 * Loads the live-course categories once, without paging, and lists them with a leading "全部" row
 * whose count is the sum of all category counts. Tapping a row or searching opens
 * AllLivecourseListActivity through one shared Intent, which passes typeName together with either
 * liveType or keyword. The reply arrives in handleMessage as what 1, which builds the list and its
 * adapter.
 */
package com.ralnoto.wisdomtree.livecourse.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.widget.SearchBar;
import com.baidu.mobstat.StatService;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * 全部课程，课程类型列表
 * 
 */
public class AllLivecourseTypeActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private String urlAllLiveType = IP.ADMIN + "/zhsmanage/json/vedioApp_findCategoryVideo.action";
	private ListView lv;
	/**
	 * Kept as a field because onItemClick reads the same rt list, including the added "全部" row, to
	 * map a position to its category.
	 */
	private Json json;
	private SearchBar sb;
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.livecourse_alllive_type);
		
		// The same Intent is reused for every launch, so each path removes the extra it doesn't
		// use to keep a value from an earlier launch out of the list screen.
		intent = new Intent(this, AllLivecourseListActivity.class);
		sb  = (SearchBar)findViewById(R.id.sb);
		sb.setHint("在全部中搜索");
		sb.setBackgroundColor(0xFF4D5967);
		sb.setLineColor(0xFF4D5967);
		sb.setOnSearchBtnClickListener(new SearchBar.OnSearchBtnClickListener(){

			@Override
			public void onClick(EditText et) {
				String keyword = et.getText().toString().trim();
				if (!TextUtils.isEmpty(keyword)) {
					intent.putExtra("keyword", keyword);
					intent.putExtra("typeName", "全部");
					intent.removeExtra("liveType");
					startActivity(intent);
				} else {
					showToast("请输入搜索内容");
				}
			}
		});
		lv = (ListView)findViewById(R.id.lv);
		lv.setOnItemClickListener(this);

		getAllLiveType();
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

	/**
	 * 无分页
	 */
	private void getAllLiveType() {
		pd.show();
		hashMap.clear();
		// The request carries a fixed liveTime value and no paging parameters.
		hashMap.put("liveTime", "2014-08-15 00:00:00");
		ThreadPoolUtils.execute(handler, urlAllLiveType, hashMap, 1);
	}

	private class Json {
		private ArrayList<LiveTypeInfo> rt;
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			json = gson.fromJson(msg.obj.toString(), new TypeToken<Json>() {
			}.getType());
			// Each count must parse as an integer; for example "3" and "5" give a "全部" count of
			// "8".
			int sum = 0;
			for (LiveTypeInfo ti : json.rt) {
				sum += Integer.parseInt(ti.count);
			}
			// The "全部" row has no type, so choosing it sends a null liveType.
			LiveTypeInfo info = new LiveTypeInfo();
			info.count = sum + "";
			info.name = "全部";
			json.rt.add(0, info); // 加入全部
			TypeAdapter adapter = new TypeAdapter(json.rt);
			lv.setAdapter(adapter);
			pd.dismiss();
			break;
		}
		return super.handleMessage(msg);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		LiveTypeInfo info = json.rt.get(position);
		intent.putExtra("typeName", info.name);
		intent.putExtra("liveType", info.type);
		intent.removeExtra("keyword");
		startActivity(intent);
	}

	public class LiveTypeInfo { // 课程类型信息
		public String name;
		public String count;
		public String type;
	}

	/**
	 * Adapter over the category list; getItem and getItemId are placeholders, since clicks read
	 * json.rt directly.
	 */
	private class TypeAdapter extends BaseAdapter {
		private ArrayList<LiveTypeInfo> rt;

		public TypeAdapter(ArrayList<LiveTypeInfo> rt) {
			this.rt = rt;
		}

		@Override
		public int getCount() {
			return rt.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, and every style setting is applied again so any row looks
			// the same whether it was new or recycled.
			if (convertView == null)
				convertView = View.inflate(AllLivecourseTypeActivity.this, R.layout.simple_text_2_item, null);
			LiveTypeInfo lti = rt.get(position);
			convertView.findViewById(R.id.img).setVisibility(View.GONE);
			TextView tv = (TextView)convertView.findViewById(R.id.text1);
			tv.setTextColor(0xFFFFFFFF);
			tv.setText(lti.name);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)tv.getLayoutParams();
			// Pins the name to the left edge of the row.
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
			tv.setLayoutParams(params);
			TextView tv2 = (TextView)convertView.findViewById(R.id.text2);
			tv2.setTextColor(0xFFF6F6F6);
			tv2.setText(lti.count);
			convertView.findViewById(R.id.flag).setBackgroundResource(R.drawable.calendar_right_white_btn);
			return convertView;
		}
	}

}
