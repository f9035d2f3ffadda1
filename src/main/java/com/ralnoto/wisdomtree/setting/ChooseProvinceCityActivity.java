/*
 * Offers a two-level place picker. Started without "provinceId", it lists provinces; tapping one
 * reopens this activity for that province, and that instance lists its districts from a second
 * endpoint. Picking a district returns its areaId and name with result code 200. Each
 * province-level instance passes a 200 result on to its caller and finishes, so the whole chain
 * closes with the choice. Lists arrive in handleMessage as JSON with an "rt" array, which is
 * appended to cityInfos, the list the adapter shows.
 */
package com.ralnoto.wisdomtree.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.entity.CityInfo;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.widget.PageTop;
import com.baidu.mobstat.StatService;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class ChooseProvinceCityActivity extends BaseActivity {
	private ChooseCityAdapter adapter;
	private List<CityInfo> cityInfos = new ArrayList<CityInfo>();
	public String url = IP.USER + "/openapi/getProvince.do";
	public String xUrl = IP.USER + "/openapi/getDistrictByProvinceId.do";
	private Intent intent;
	private ListView listView;
	private String hometownId;
	private String provinceId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_city);
		intent = getIntent();
		// A null provinceId selects province mode; this field then drives the title, the adapter
		// flag, the click branch and the request.
		provinceId = intent.getStringExtra("provinceId");
		PageTop pt = (PageTop) findViewById(R.id.pt);
		listView = (ListView) findViewById(R.id.listView);
		if (provinceId == null) {
			pt.setText("选择省市");
			adapter = new ChooseCityAdapter(cityInfos, this, true);
		} else {
			pt.setText("选择区县");
			adapter = new ChooseCityAdapter(cityInfos, this, false);
		}
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View v, int pos,
					long id) {
				if (provinceId == null) {
					// Reuses the incoming intent, so its extras carry into the child along with
					// the province id and name.
					intent.setClass(ChooseProvinceCityActivity.this,
							ChooseProvinceCityActivity.class);
					intent.putExtra("provinceId", cityInfos.get(pos).id);
					intent.putExtra("provinceName", cityInfos.get(pos).areaName);
					startActivityForResult(intent, 0);
				} else {
					// Districts are keyed by areaId, while provinces above pass id.
					hometownId = cityInfos.get(pos).areaId;
					intent.putExtra("hometownId", hometownId);
					intent.putExtra("hometownName", cityInfos.get(pos).areaName);
					setResult(200, intent);
					finish();
				}
			}
		});
		getProvince(provinceId);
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

	private void getProvince(String provinceId) {
		// hashMap is inherited from BaseActivity; clearing it stops parameters from an earlier
		// request being sent again.
		hashMap.clear();
		if (provinceId == null) {
			ThreadPoolUtils.execute(handler, url, hashMap, 1);
		} else {
			hashMap.put("provinceId", new StringBuilder(String.valueOf(provinceId)).toString());
			ThreadPoolUtils.execute(handler, xUrl, hashMap, 1);
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {

		case 1:
			Json json = gson.fromJson((String) msg.obj,
					new TypeToken<Json>() {
					}.getType());
			// Rows are appended, not replaced, so each reply adds to whatever the list already
			// holds.
			cityInfos.addAll(json.rt);
			adapter.notifyDataSetChanged();
			break;
		}
		return super.handleMessage(msg);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only 200 comes from a district pick and is forwarded; any other code, such as backing
		// out, keeps this province list open.
		if (resultCode == 200) {
			setResult(200, data);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Mirrors the reply shape; Gson fills the private rt field by reflection.
	 */
	private class Json {
		private ArrayList<CityInfo> rt;
	}

}
