/*
 * Hosts ReadOverListFragment as the whole content view.
 */
package com.ralnoto.wisdomtree.teacher;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * @description
 *              TODO(批阅tab的Activity形式，供GroupActivity使用)
 *              Shows ReadOverListFragment, which reads recruitId from this activity's intent.
 */
public class ReadOverListActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After recreation the fragment manager restores the fragment itself, so adding it again
		// would stack a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, new ReadOverListFragment()).commit();
		}
	}
}
