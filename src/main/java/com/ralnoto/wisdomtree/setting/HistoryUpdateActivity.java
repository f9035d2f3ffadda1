/*
 * Shows the app's update history. initData reads the bundled asset "updata.log" as UTF-8 text and
 * splits it on "-----" into entries. A ListView then shows one entry per row, with the title
 * layout shown only above the first row. If the asset can't be read or is empty, the list shows no
 * rows.
 */
package com.ralnoto.wisdomtree.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.BaseActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * 历史更新
 */
public class HistoryUpdateActivity extends BaseActivity implements View.OnClickListener{

	private String[] updateInfos;
	private ListView mListView;
	private HistoryUpdateAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_history_update);
		// initData must run before initView, because initView hands the ListView the adapter that
		// initData creates.
		initData();
		initView();
	}
	private void initView() {
		this.findViewById(R.id.closeView).setOnClickListener(this);
		mListView = (ListView) this.findViewById(R.id.mListView);
		
		mListView.setAdapter(adapter);
	}
	private void initData() {
		adapter = new HistoryUpdateAdapter();
		String s = null;
		try {
			s = getUpdateInfo();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// For a null or empty result, updateInfos stays null and the adapter's getCount returns 0.
		if(!TextUtils.isEmpty(s)){
			// For example, "A-----B" splits into the two entries "A" and "B".
			updateInfos = s.split("-----");
		}
	}
	private class HistoryUpdateAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return updateInfos != null?updateInfos.length:0;
		}

		@Override
		public Object getItem(int position) {
			return updateInfos != null?updateInfos[position]:"";
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder h = null;
			// A new row is inflated only when no recycled view is given. Recycled rows reuse the
			// ViewHolder stored in their tag, which avoids repeated lookups.
			if (view == null) {
				h = new ViewHolder();
				view = View.inflate(HistoryUpdateActivity.this, R.layout.item_history_update, null);
				h.titleLayout = (LinearLayout) view.findViewById(R.id.titleLayout);
				h.updateInfoTv = (TextView) view.findViewById(R.id.updateInfoTv);
				view.setTag(h);
			}else{
				h = (ViewHolder) view.getTag();
			}
			String updateInfo = updateInfos[position];
			// Rows are recycled, so visibility must be set in both branches. Otherwise a reused
			// first row would keep its title on a later position.
			if(position == 0){
				h.titleLayout.setVisibility(View.VISIBLE);
			}else{
				h.titleLayout.setVisibility(View.GONE);
			}
			h.updateInfoTv.setText(updateInfo);
			return view;
		}
		
	}
	private class ViewHolder{
		private LinearLayout titleLayout;
		private TextView updateInfoTv;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.closeView:
			this.finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 读取assets中的更新日志内容
	 */
	public String getUpdateInfo() throws Exception {
		// The stream is closed in the finally block even if a read throws.
		InputStream is = getAssets().open("updata.log");
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			int i = -1;
			// Bytes are gathered first and decoded once at the end. This keeps multi-byte UTF-8
			// characters intact, which decoding piece by piece could split.
			while ((i = is.read()) != -1) {
				baos.write(i);
			}
			return baos.toString("UTF-8");
		} finally {
			is.close();
		}
	}
}
