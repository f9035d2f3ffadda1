/*
 * Shows the user's sign-in history as a paged list loaded from the server. signHisPost sends the
 * current page and any filters returned by SignHisSelectActivity. handleMessage parses the JSON
 * reply into Rt records, appends them to list and refreshes ListAdapter. A footer click requests
 * the next page, while a new filter result clears the list and starts again from page 0.
 */
package com.ralnoto.wisdomtree.signin;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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

public class SignHisActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, MyListView.OnFootClickListener {
	private MyListView lv;
	private PageTop pt;

	private ArrayList<Rt> list;
	private ListAdapter adapter;
	/**
	 * pageNo counts from 0; the 20 rows per page also serve as the threshold in handleMessage.
	 */
	private int pageNo = 0, pageSize = 20;
	private String hisUrl = IP.ONLINE + "/onlineSchool/userSignApp/findStuSignHistory";
	/**
	 * All three stay null until the filter screen returns, and null values are left out of the
	 * request.
	 */
	private String courseId, beginTime, endTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sign_his_activity);
		list = new ArrayList<Rt>();
		pt = (PageTop) findViewById(R.id.pt);
		pt.setText("签到记录");
		pt.setRightBtn1(R.drawable.main_search, this);
		lv = (MyListView) findViewById(R.id.lv);
		adapter = new ListAdapter();
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);
		lv.setOnItemLongClickListener(this);

		lv.moveFootView();
		lv.setOnFootClickListener(this);

		signHisPost();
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
	 * 签到历史post请求
	 */
	private void signHisPost() {
		pd.show();
		// Cleared so keys from a previous request, such as a courseId, don't carry over.
		hashMap.clear();
		hashMap.put("userId", AbleApplication.userId);
		hashMap.put("pageNo", String.valueOf(pageNo));
		hashMap.put("pageSize", String.valueOf(pageSize));
		if (courseId != null)
			hashMap.put("courseId", courseId);
		// endTime is sent only together with beginTime; an endTime on its own is dropped.
		if (beginTime != null) {
			hashMap.put("beginTime", beginTime);
			hashMap.put("endTime", endTime);
		}
		// The reply comes back to handleMessage with what 1.
		ThreadPoolUtils.execute(handler, hisUrl, hashMap, 1);
	}

	@Override
	public boolean handleMessage(Message msg) {
		lv.onLoadFinal();
		switch (msg.what) {
		case 1:
			pd.dismiss();
			Json jh = gson.fromJson((String) msg.obj, new TypeToken<Json>() {
			}.getType());
			// A null or empty rt leaves list and adapter untouched.
			if (jh.rt == null)
				break;
			if (jh.rt.size() == 0)
				break;
			list.addAll(jh.rt);
			adapter.notifyDataSetChanged();
			// onLoadComplete is called only when the page came back full, at 20 or more rows to
			// match pageSize; a shorter page skips it.
			if (jh.rt.size() >= 20)
				lv.onLoadComplete();
			break;
		default:
			break;
		}
		return super.handleMessage(msg);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rightBtn1:
			Intent intent = new Intent(this, SignHisSelectActivity.class);
			startActivityForResult(intent, 1);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The filter screen replies with result code 1 rather than RESULT_OK; any other code,
		// including back, keeps the current list.
		if (resultCode != 1)
			return;
		courseId = data.getStringExtra("courseId");
		beginTime = data.getStringExtra("beginTime");
		endTime = data.getStringExtra("endTime");
		// Resetting the page and clearing rows makes the filtered query build a fresh list instead
		// of appending to the old one.
		pageNo = 0;
		list.clear();
		adapter.notifyDataSetChanged();
		signHisPost();
	}

	@Override
	public void onClick() {
		// Footer click: handleMessage appends the next page after the rows already shown.
		pageNo++;
		signHisPost();
	}

	/**
	 * Gson target for the reply; only its rt array is read.
	 */
	private class Json {
		public ArrayList<Rt> rt;
	}

	/**
	 * One history row; Gson fills the fields by name.
	 */
	private class Rt {
		private String signTime, signPhoto, gpsWd, gpsJd, signAddr, courseName;

	}

	private class ListAdapter extends BaseAdapter {
		LayoutInflater inflater;

		public ListAdapter() {
			inflater = LayoutInflater.from(SignHisActivity.this);
		}

		@Override
		public int getCount() {
			return list.size();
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
			Rt sh = list.get(position);
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.sign_his_list_item, null);
			}
			View inflate = convertView.findViewById(R.id.frame_iv);
			// 展示图片
			ImageView ima = (ImageView) inflate.findViewById(R.id.frame_image_view);
			if (!TextUtils.isEmpty(sh.signPhoto)) {
				String urlBase = sh.signPhoto;
				// Relative photo paths get the IP.BASE_IMG prefix, as in SignActivity.
				urlBase = urlBase.startsWith("http://") ? urlBase : (IP.BASE_IMG + urlBase);
				AbleApplication.iLoader.displayImage(urlBase, ima);
			} else {
				ima.setImageResource(R.drawable.load_default_img);
			}
			// The frame keeps the raw photo path as its content description and forwards clicks to
			// this activity's onClick.
			inflate.setContentDescription(sh.signPhoto);
			inflate.setOnClickListener(SignHisActivity.this);

			TextView course = (TextView) convertView.findViewById(R.id.courseName);
			if (TextUtils.isEmpty(sh.courseName)) {
				course.setText("无关联课程");
			} else {
				course.setText(sh.courseName);
			}
			TextView title = (TextView) convertView.findViewById(R.id.time);
			// Requires signTime to be non-null and at least ten characters; only the first ten are
			// shown.
			title.setText(sh.signTime.subSequence(0, 10));
			TextView address = (TextView) convertView.findViewById(R.id.address);
			if (TextUtils.isEmpty(sh.signAddr)) {
				address.setText("无签到位置");
			} else
				address.setText(sh.signAddr);
			return convertView;
		}
	}
}
