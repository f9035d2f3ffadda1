/*
 * Lists a course's lessons as numbered rows; tapping one fetches that lesson's knowledge cards and
 * opens them in CourseDetailKnowlageActivity. onCreate reads courseId and recruitId from the
 * launch intent and requests the directory. handleMessage with what 1 flattens chapters and their
 * lessons into the lessons list behind the adapter. A tap stores the row's Knowlage in k, and the
 * reply with what 2 uses k's name to launch the detail screen, so k must stay set until that reply
 * arrives.
 */
package com.ralnoto.wisdomtree.course.course.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.entity.CourseKnowlage;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.utils.FileUtil;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.widget.PageTop;
import com.baidu.mobstat.StatService;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * 目的：课程知识卡片
 * 
 */
public class CourseKnowlageActivity extends BaseActivity {

	private MyAdapter adapter;
	/**
	 * The lesson tapped last: getKnowlage reads its id, and the card reply reads its name.
	 */
	private Knowlage k;
	private String courseId;
	/**
	 * Cards of the current lesson, refilled on each card reply and passed to the detail screen.
	 */
	private ArrayList<CourseKnowlage.LessonCard> lessonCards;
	private ArrayList<Knowlage> lessons;

	private String urlDirInfo = IP.HXAPP
			+ "/appstudent/appserver/student/getCourseInfo";
	private String urlKnowlage = IP.ONLINE
			+ "/CreateCourse/app/findLearningCards";

	private String recruitId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.course_knowlage);
		init();

		pd.show();
		getCourseDirectory();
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

	private void init() {
		lessonCards = new ArrayList<CourseKnowlage.LessonCard>();
		lessons = new ArrayList<Knowlage>();
		courseId = getIntent().getStringExtra("courseId");
		recruitId = getIntent().getStringExtra("recruitId");
		PageTop pt = (PageTop) findViewById(R.id.title);
		ListView listView = (ListView) findViewById(R.id.listView);
		pt.setText(getIntent().getStringExtra("courseName"));
		adapter = new MyAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				pd.show();
				// getView tags each row with its current Knowlage, so the tag matches the tapped
				// position even when a row has been reused.
				k = (Knowlage) view.getTag();
				getKnowlage();
			}
		});

	}

	/**
	 * 获取课程目录信息
	 */
	private void getCourseDirectory() {
		hashMap.clear();
		// The directory request sends the logged-in user id from AbleApplication together with the
		// course and recruit ids from the launch intent.
		hashMap.put("userId", AbleApplication.userId);
		hashMap.put("courseId", courseId);
		hashMap.put("recruitId", recruitId);
		ThreadPoolUtils.execute(handler, urlDirInfo, hashMap, 1);
	}

	/**
	 * 获取知识卡片信息
	 */
	private void getKnowlage() {
		hashMap.clear();
		hashMap.put("lessonId", k.id);
		ThreadPoolUtils.execute(handler, urlKnowlage, hashMap, 2);
	}

	@Override
	public boolean handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
			case 1:// 课程目录信息
				DirectoryResponse directoryR = gson.fromJson(msg.obj.toString(),
						DirectoryResponse.class);
				if (directoryR != null && directoryR.rt != null
						&& directoryR.rt.chapterList != null) {
					// sortDirectory runs before numbering, so chapter and lesson numbers follow
					// the list order it leaves.
					FileUtil.sortDirectory(directoryR.rt.chapterList, null, null);
					for (int i = 0; i < directoryR.rt.chapterList.size(); i++) {
						DirectoryResponse.ChapterInfo chapterInfo = directoryR.rt.chapterList.get(i);
						if (chapterInfo.lessonList != null) {
							for (int j = 0; j < chapterInfo.lessonList.size(); j++) {
								DirectoryResponse.LessonInfo lessonInfo = chapterInfo.lessonList.get(j);
								// Numbers are 1-based positions, not ids: the second lesson of the
								// third chapter becomes "3.2 " plus its name. A chapter with a
								// null lessonList adds no rows but still takes up a number.
								Knowlage k = new Knowlage();
								k.name = (i + 1) + "." + (j + 1) + " "
										+ lessonInfo.name;
								// Concatenation turns the id into a String whatever its type, and
								// that string is sent as lessonId.
								k.id = lessonInfo.id + "";
								lessons.add(k);
							}
						}
					}
				}
				adapter.notifyDataSetChanged();
				pd.dismiss();
				break;
			case 2:// 知识卡片信息
				lessonCards.clear();
				JsonKnowlage jk = gson.fromJson(msg.obj.toString(),
						new TypeToken<JsonKnowlage>() {
						}.getType());
				// Course, chapter and lesson cards are appended in that order, and any missing
				// group is skipped, so the detail screen gets one combined list.
				if (jk != null && jk.rt != null && jk.rt.courseCards != null) {
					for (CourseKnowlage.LessonCard card : jk.rt.courseCards) {
						lessonCards.add(card);
					}
				}
				if (jk != null && jk.rt != null && jk.rt.chapterCards != null) {
					for (CourseKnowlage.LessonCard card : jk.rt.chapterCards) {
						lessonCards.add(card);
					}
				}
				if (jk != null && jk.rt != null && jk.rt.lessonCards != null) {
					for (CourseKnowlage.LessonCard card : jk.rt.lessonCards) {
						lessonCards.add(card);
					}
				}
				pd.dismiss();
				// If the combined list is empty, a toast is shown instead of an empty detail
				// screen.
				if (lessonCards.size() == 0) {
					showToast("此节知识卡没有内容");
				} else {
					Intent it = new Intent(this, CourseDetailKnowlageActivity.class);
					it.putExtra("name", k.name);
					it.putExtra("lessonCards", lessonCards);
					startActivityForResult(it, 0);
				}
				break;
			default:
				break;
		}
		return super.handleMessage(msg);
	}

	/**
	 * Row model: id is sent as lessonId, and name is the numbered label shown in the list.
	 */
	private class Knowlage {
		public String id;
		public String name;
	}

	/**
	 * Gson shape of the card reply's rt object: three card groups, at course, chapter and lesson
	 * level.
	 */
	public class KnowlageInfo {
		public ArrayList<CourseKnowlage.LessonCard> courseCards;
		public ArrayList<CourseKnowlage.LessonCard> chapterCards;
		public ArrayList<CourseKnowlage.LessonCard> lessonCards;
	}

	public class JsonKnowlage {
		public KnowlageInfo rt;
	}

	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return lessons.size();
		}

		@Override
		public Object getItem(int position) {
			return lessons.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			// Rows are inflated once and then reused; the tag and the text are rebound on every
			// call.
			if (v == null) {
				v = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.course_knowlage_item, null);
			}
			v.setTag(lessons.get(position));
			TextView name = (TextView) v.findViewById(R.id.name);
			name.setText(lessons.get(position).name);
			return v;
		}
	}
}
