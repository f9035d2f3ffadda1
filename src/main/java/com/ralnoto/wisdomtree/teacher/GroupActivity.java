/*
 * Hosts the teacher's main screen: a PageBottom bar with four tabs above a LinearLayout container
 * that shows a child activity's window. PageBottom reports tab changes to onCheckedChange. That
 * method starts the matching activity through the LocalActivityManager on first use and keeps its
 * decor view in a field. On later switches it swaps that cached view back into the container.
 */
package com.ralnoto.wisdomtree.teacher;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.entity.BottomItem;
import com.ralnoto.wisdomtree.widget.PageBottom;

import java.util.ArrayList;

/**
 * @description
 *              TODO(教师端主界面（底部tab+GroupActivity的container+4个bottom相应页面））
 */
@SuppressWarnings("deprecation")
public class GroupActivity extends ActivityGroup implements
		PageBottom.OnCheckedChangeListener {

	private View view1, view2, view3, view4;// tab页面
	private PageBottom pb;
	private LinearLayout parent;

	/**
	 * One Intent is reused for all tabs, so each branch sets its own target class before starting.
	 */
	private Intent intent;
	private LocalActivityManager manager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teacher_group);
		pb = (PageBottom) findViewById(R.id.pb);
		parent = (LinearLayout) findViewById(R.id.parent);

		manager = getLocalActivityManager();
		intent = new Intent();

		ArrayList<BottomItem> items = new ArrayList<BottomItem>();
		items.add(new BottomItem(R.drawable.form_unpress, R.drawable.form_press,
				"论坛"));
		items.add(new BottomItem(R.drawable.progress_unpress,
				R.drawable.progress_press, "学习进度"));
		items.add(new BottomItem(R.drawable.py_unpress, R.drawable.py_press,
				"批阅"));
		items.add(new BottomItem(R.drawable.sw_unpress, R.drawable.sw_press,
				"事务处理"));
		pb.init(items, this, -1, 0);
	}

	@Override
	public void onCheckedChange(int id) {
		// The container is emptied first so it shows only the chosen tab. The cached views stay in
		// their fields and can be re-added later.
		parent.removeAllViews();
		// Only ids 1 to 3 have a branch; any other id leaves the container empty after
		// removeAllViews.
		switch (id) {
		case 1:
			if (view2 == null) {
				intent.setClass(this, ProgressActivity.class);
				// The activity is started only while the cached view is null, so each tab's child
				// activity is created once and reused across switches.
				view2 = manager.startActivity("ProgressActivity", intent)
						.getDecorView();
			}
			parent.addView(view2);
			break;
		case 2:
			if (view3 == null) {
				intent.setClass(this, ReadOverListActivity.class);
				view3 = manager.startActivity("ReadOverActivity", intent)
						.getDecorView();
			}
			parent.addView(view3);
			break;
		case 3:
			if (view4 == null) {
				intent.setClass(this, AffairActivity.class);
				view4 = manager.startActivity("AffairActivity", intent)
						.getDecorView();
			}
			parent.addView(view4);
			break;
		}
	}

}
