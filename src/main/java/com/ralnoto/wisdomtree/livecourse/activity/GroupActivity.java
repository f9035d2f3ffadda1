/*
 * Hosts two embedded child activities and switches between them with a bottom tab bar. onCreate
 * builds the two tab items and hands them to PageBottom, which calls back onCheckedChange.
 * selectType then starts or reuses the child activity for that index, puts its decor view into the
 * container and sets the title. Back presses go to the current child, while the home button and
 * the left image finish the whole group.
 */
package com.ralnoto.wisdomtree.livecourse.activity;

import android.annotation.SuppressLint;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.entity.BottomItem;
import com.ralnoto.wisdomtree.widget.PageBottom;
import com.ralnoto.wisdomtree.widget.PageBottom.OnCheckedChangeListener;

import java.util.ArrayList;

public class GroupActivity extends ActivityGroup implements
		OnCheckedChangeListener, OnClickListener {
	private PageBottom pb;
	private LocalActivityManager manager;
	/**
	 * Decor views cached per tab, so each child activity is started once and later switches
	 * reattach the same view.
	 */
	private View recomView, allView;
	private LinearLayout container;
	/**
	 * One Intent is shared by both tabs and retargeted with setClass before each start.
	 */
	private Intent intent;
	private Button backBtn;
	private TextView title;
	private View leftImg;

	@SuppressLint("ShowToast")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_live_course_group);
		intent = new Intent();
		manager = getLocalActivityManager();
		leftImg = findViewById(R.id.leftImg);
		backBtn = (Button) findViewById(R.id.left_btn);
		leftImg.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		backBtn.setText("主页");
		title = (TextView) findViewById(R.id.tv);

		pb = (PageBottom) findViewById(R.id.pb);
		container = (LinearLayout) findViewById(R.id.container);

		ArrayList<BottomItem> resList = new ArrayList<BottomItem>();

		BottomItem item_1 = new BottomItem(R.drawable.live_course_recomment,
				R.drawable.live_course_recomment_white, "推荐直播");
		item_1.setTextColor(0xff828F9F, 0xffffffff);
		resList.add(item_1);

		BottomItem item_2 = new BottomItem(R.drawable.live_course_all,
				R.drawable.live_course_all_white, "所有直播");
		item_2.setTextColor(0xff828F9F, 0xffffffff);
		resList.add(item_2);

		// The order of resList matters: selectType treats index 0 as the recommended tab and 1 as
		// the all-lives tab, matching item_1 and item_2.
		pb.init(resList, this, Color.BLACK, 0);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		// Back is forwarded to the child activity now shown, so this group does not finish here by
		// itself.
		manager.getCurrentActivity().onBackPressed();
	}

	/**
	 * 选中tab
	 * 
	 * @param index
	 */
	public void selectType(int index) {
		// Clearing first keeps only one child view attached; re-adding a cached view that still
		// has this parent would throw IllegalStateException.
		container.removeAllViews();
		switch (index) {
		case 0:
			intent.setClass(this, RecomActivity.class);
			if (recomView == null) {
				// LocalActivityManager keys children by this id, which keeps the started child
				// tied to the "recomView" tab.
				recomView = manager.startActivity("recomView", intent)
						.getDecorView();
			}

			container.addView(recomView, LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			title.setText("推荐直播");
			break;
		case 1:
			intent.setClass(this, AllLivecourseTypeActivity.class);
			if (allView == null) {
				allView = manager.startActivity("allView", intent)
						.getDecorView();
			}

			container.addView(allView, LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			title.setText("所有直播");
			break;

		// Any other index leaves the container empty, because it was already cleared above.
		default:
			break;
		}
	}

	@Override
	public void onCheckedChange(int index) {
		selectType(index);
	}

	@Override
	public void onClick(View v) {
		// Both the left image and the home button leave the group.
		if (v.getId() == R.id.leftImg || v.getId() == R.id.left_btn)
			this.finish();
	}

}
