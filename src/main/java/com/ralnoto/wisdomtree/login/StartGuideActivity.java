/*
 * Shows three full-screen guide images in a ViewPager and then moves on. Tapping the last image
 * opens CourseListActivity with the recruit list passed in when that list is non-empty, or
 * MainGroupActivity otherwise, and closes the guide. The current version name is saved under
 * version_guide as soon as the screen starts, and resume and pause are reported to StatService for
 * usage statistics.
 */
package com.ralnoto.wisdomtree.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.entity.RecruitList;
import com.ralnoto.wisdomtree.newstudent.CourseListActivity;
import com.baidu.mobstat.StatService;

import java.util.ArrayList;

/**
 * 更新新版本之后提示用户新功能说明
 */
public class StartGuideActivity extends Activity implements Handler.Callback {
	private ViewPager viewPager;
	private int[] paths;
	private View[] vs;
	private ArrayList<RecruitList> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_guide);
		init();
	}

	private void init() {
		// This is saved before any page appears, so the version counts as seen even if the user
		// leaves partway through the guide.
		AbleApplication.config.setMessage("version_guide", AbleApplication.versionName);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		// The extra may be absent; toActivity treats a null list and an empty one the same way.
		list = (ArrayList<RecruitList>) getIntent().getSerializableExtra("list");
		paths = new int[3];
		paths[0] = R.drawable.guide1;
		paths[1] = R.drawable.guide2;
		paths[2] = R.drawable.guide3;
		if (paths != null) {
			vs = new View[paths.length];
			for (int i = 0; i < paths.length; i++) {
				// All pages are inflated once up front, and the adapter only adds and removes
				// these same views.
				vs[i] = View.inflate(this, R.layout.start_guide_item, null);
				ImageView backgroundImg = (ImageView) vs[i].findViewById(R.id.backgroundImg);
				backgroundImg.setBackgroundResource(paths[i]);
				
				// Only the last page leaves the guide when tapped.
				if (i == paths.length - 1) {
					backgroundImg.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							toActivity();
						}
					});
				}
			}
			viewPager.setAdapter(new StartGuideAdapter());
		} else {
			toActivity();
		}
	}

	private class StartGuideAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return paths.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as its key, so an identity check is
			// enough.
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(vs[position]);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(vs[position]);
			return vs[position];
		}

	}

	private void toActivity() {
		Intent intent = null;
		if (list == null || list.size() == 0) {
			intent = new Intent(StartGuideActivity.this, MainGroupActivity.class);
		} else {
			intent = new Intent(StartGuideActivity.this, CourseListActivity.class);
			intent.putExtra("list", list);
			intent.putExtra("from", -1);
		}
		startActivity(intent);
		// Finishing the guide means the back button does not return to it from the next screen.
		finish();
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
	public boolean handleMessage(Message msg) {
		return false;
	}
}
