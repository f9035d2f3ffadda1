/*
 * Fragment form of the progress screen, with the same layout, pie chart and click routing as
 * ProgressActivity. It reads recruitId from the host activity's intent in onCreate and forwards it
 * with each student-list launch. getProgress puts that id into the inherited hashMap and hands it,
 * with the handler and URL, to ThreadPoolUtils. Replies reach handleMessage, which defers to
 * BaseFragment.
 */
package com.ralnoto.wisdomtree.teacher;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.BaseFragment;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.widget.MyPie1;
import com.ralnoto.wisdomtree.widget.PageTop;

/**
 * @description
 *              TODO(学习进度首页-全部班级-学习状态列表)
 */
public class ProgressFragment extends BaseFragment implements View.OnClickListener {

	private TextView tv1, tv2, tv3, tv4;
	private MyPie1 mp;

	private Intent intent;

	private PageTop pt;
	private String urlProgress = IP.ONLINE + "/onlineSchool/app/";
	/**
	 * This is null if the host intent lacks the extra, and null is then what goes into the request
	 * map and the launch extras.
	 */
	private String recruitId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onCreate runs before onCreateView, so recruitId is already set when init wires the
		// clicks.
		recruitId = getActivity().getIntent().getStringExtra("recruitId");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated without a parent, so layout attributes on the XML root are not
		// applied. The returned view is attached by the fragment machinery.
		View v = inflater.inflate(R.layout.activity_teacher_progress, null);
		init(v);
		return v;
	}

	private void init(View v) {

		// As in ProgressActivity, one Intent is reused, so extras from an earlier goTo remain on
		// it for the settings launch.
		intent = new Intent();

		pt = (PageTop) v.findViewById(R.id.title);
		pt.setRightBtn1(R.drawable.main_search, this);
		pt.setText("全部班级");
		pt.setOnCenterClickListener(this);
		v.findViewById(R.id.set_dc).setOnClickListener(this);

		v.findViewById(R.id.view1).setOnClickListener(this);
		tv1 = (TextView) v.findViewById(R.id.tv1);
		v.findViewById(R.id.view2).setOnClickListener(this);
		tv2 = (TextView) v.findViewById(R.id.tv2);
		v.findViewById(R.id.view3).setOnClickListener(this);
		tv3 = (TextView) v.findViewById(R.id.tv3);
		v.findViewById(R.id.view4).setOnClickListener(this);
		tv4 = (TextView) v.findViewById(R.id.tv4);

		mp = (MyPie1) v.findViewById(R.id.mp);
		int[] colors = { getResources().getColor(R.color.course_text),
				getResources().getColor(R.color.yello) };
		mp.setColors(colors);
		mp.setNumbers(new int[] { 5, 8 });
	}

	private void getProgress() {
		// The shared map is cleared before each request so keys from an earlier call are not sent
		// again.
		hashMap.clear();
		hashMap.put("recruitId", recruitId);
		ThreadPoolUtils.execute(handler, urlProgress, hashMap, 1);
	}

	@Override
	public boolean handleMessage(Message msg) {
		return super.handleMessage(msg);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.view1:
			goTo(1);
			break;
		case R.id.view2:
			goTo(2);
			break;
		case R.id.view3:
			goTo(3);
			break;
		case R.id.view4:
			goTo(4);
			break;
		case R.id.set_dc:
			intent.setClass(getCtx(), SuperviseSettingActivity.class);
			startActivity(intent);
			break;
		case R.id.center:
			selectClass();
			break;
		}
	}

	public void goTo(int type) {
		intent.setClass(getCtx(), ProgressStudentsListActivity.class);
		intent.putExtra("type", type);
		// Unlike ProgressActivity, the fragment also forwards recruitId, which the list activity
		// passes on to its adapter's load.
		intent.putExtra("recruitId", recruitId);
		startActivity(intent);
	}

	public void selectClass() {
		showToast("press");
	}
}
