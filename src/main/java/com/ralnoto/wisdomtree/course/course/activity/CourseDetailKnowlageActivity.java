/*
 * Shows a titled list of lesson knowledge cards. `init` reads the card list passed in the
 * launching Intent and hands it to a `CourseDetailKnowlageAdapter` bound to the `ListView`, while
 * `onResume` and `onPause` report the screen's visibility to Baidu's `StatService`.
 */
package com.ralnoto.wisdomtree.course.course.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.course.course.adapter.CourseDetailKnowlageAdapter;
import com.ralnoto.wisdomtree.entity.CourseKnowlage;
import com.ralnoto.wisdomtree.widget.PageTop;
import com.baidu.mobstat.StatService;

import java.util.ArrayList;

public class CourseDetailKnowlageActivity extends BaseActivity {

	private PageTop title;
	private ListView knowlageList;
	private CourseDetailKnowlageAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// `init` must run after the layout is set, because it looks up the title and list views
		// with `findViewById`.
		setContentView(R.layout.course_detail_knowlage);
		init();
	}
	
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	};
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	};

	private void init() {
		// The extra must hold a serializable `ArrayList` of `LessonCard`; a missing extra passes
		// null to the adapter.
		ArrayList<CourseKnowlage.LessonCard> lessonCards = (ArrayList<CourseKnowlage.LessonCard>) getIntent()
				.getSerializableExtra("lessonCards");
		title = (PageTop) findViewById(R.id.title);
		title.setText("知识卡");
		knowlageList = (ListView) findViewById(R.id.knowlageList);
		adapter = new CourseDetailKnowlageAdapter(this, lessonCards);
		knowlageList.setAdapter(adapter);
	}

}
