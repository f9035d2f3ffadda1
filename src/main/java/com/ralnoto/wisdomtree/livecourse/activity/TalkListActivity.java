/*
 * Shows the all-discussions screen: it inflates the activity_vote_list layout and sets the title
 * bar text once in init.
 */
package com.ralnoto.wisdomtree.livecourse.activity;

import android.os.Bundle;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.widget.PageTop;

/**
 * Description:所有讨论
 *
 */
public class TalkListActivity extends BaseActivity {

	private PageTop pt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vote_list);
		init();
	}

	private void init() {
		pt = (PageTop) findViewById(R.id.title);
		pt.setText("所有讨论");
	}
}
