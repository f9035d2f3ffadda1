/*
 * Shows one course's notes as a paged list and opens the note editor for adding or editing notes.
 * On view creation it chains three requests through the shared handler: the course chapters first,
 * then the user's notebooks for the course, then pages of notes from the matching notebook. Each
 * reply arrives in handleMessage, which fills the next request's inputs before sending it. Results
 * from the editor update the in-memory note list, which the adapter shares.
 */
package com.ralnoto.wisdomtree.course.note.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseFragment;
import com.ralnoto.wisdomtree.course.course.activity.CourseDirResult;
import com.ralnoto.wisdomtree.course.note.adapter.NoteListAdapter;
import com.ralnoto.wisdomtree.entity.NoteInfo;
import com.ralnoto.wisdomtree.entity.NotebookInfo;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.utils.FileUtil;
import com.ralnoto.wisdomtree.utils.OpenNetFileTool;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.widget.MyListView;
import com.ralnoto.wisdomtree.widget.NoteImageView;
import com.ralnoto.wisdomtree.widget.PageTop;
import com.baidu.mobstat.StatService;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * 笔记列表页
 */
public class NoteListFragement extends BaseFragment implements
		AdapterView.OnItemClickListener, NoteImageView.OnImageClickListener {
	private PageTop pt;
	// 加载更多view
	private MyListView mlv;
	private ArrayList<NoteInfo> nis;
	private NoteListAdapter adapter;
	private Intent intent;
	private String courseId;
	private String courseName;
	public OpenNetFileTool openUtil;
	/**
	 * Chapters with their computed text numbers; the editor receives them for both new and edited
	 * notes.
	 */
	private ArrayList<CourseDirResult.ChapterInfo> cis;
	private String nbUrl = IP.ONLINE + "/onlineSchool/app/findNoteList";
	private String urlChapter = IP.ONLINE
			+ "/CreateCourse/app/findPCourseCatalog2";
	private String nList = IP.ONLINE + "/onlineSchool/app/findNoteContentList";
	/**
	 * Stays null until the notebook reply contains a matching notebook; a null value stops note
	 * loading.
	 */
	private String notebookId;
	/**
	 * One-based page index for note requests; only the footer click advances it.
	 */
	private int page = 1;
	private int pageSize = 20;
	/**
	 * Index into nis of the last clicked item, used by results 1, 2 and -1.
	 */
	private int position;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		nis = new ArrayList<NoteInfo>();
		openUtil = new OpenNetFileTool(getActivity());
		cis = new ArrayList<CourseDirResult.ChapterInfo>();
		// courseId and courseName come from the hosting activity's intent and feed both the
		// requests and the editor intents.
		intent = getActivity().getIntent();
		courseId = intent.getStringExtra("courseId");
		courseName = intent.getStringExtra("courseName");

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.course_note_list, null);
		init(view);
// Starts the chain chapters → notebooks → notes; notes are not requested until both earlier
// replies arrive.
getChapter();
		return view;
	}

	private void init(View view) {

		pt = (PageTop) view.findViewById(R.id.pt);
		pt.setText(courseName);
		mlv = (MyListView) view.findViewById(R.id.mlv);
		// The adapter is built on the same nis list that later code mutates before calling
		// notifyDataSetChanged.
		adapter = new NoteListAdapter(ctx, nis, this);
		mlv.setAdapter(adapter);
		mlv.setOnFootClickListener(new MyListView.OnFootClickListener() {

			@Override
			public void onClick() {
				page++;
				getNoteList();
			}
		});
		mlv.setOnItemClickListener(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	/** 章 */
	private void getChapter() {
		// hashMap is shared by all three requests, so clearing it keeps keys from the previous
		// request (for example noteId) out of this one.
		hashMap.clear();

		hashMap.put("courseId", courseId);// 课程ID
		hashMap.put("userId", AbleApplication.userId);// 用户ID
		ThreadPoolUtils.execute(handler, urlChapter, hashMap, 2);
	}
	
	/** 获取笔记列表 */
	private void getNoteList() {
		hashMap.clear();

		hashMap.put("noteId", notebookId);
		hashMap.put("pageNum", String.valueOf(page));
		hashMap.put("pageSz", String.valueOf(pageSize));
		ThreadPoolUtils.execute(handler, nList, hashMap, 1);
	}

	/** 获取笔记本列表 */
	private void getNotebooksList(String courseId) {
		hashMap.clear();

		hashMap.put("userId", AbleApplication.userId);
		hashMap.put("courseId", courseId);
		hashMap.put("noteType", "1");
		hashMap.put("offset", "1");
		hashMap.put("pageSize", "100");
		// Fetches up to 100 notebooks in one request; the what == 3 branch searches only these.
		ThreadPoolUtils.execute(handler, nbUrl, hashMap, 3);
	}

	private class Json {
		public ArrayList<NoteInfo> rt;
	}

	private class Json2 {
		public ArrayList<NotebookInfo> rt;
	}

	public class JsonChapter {
		public CourseDirResult rt;
	}

	private Type nbType = new TypeToken<Json2>() {
	}.getType();

	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == 1) {
			Json json = gson.fromJson((String) msg.obj, new TypeToken<Json>() {
			}.getType());
			// Appends the new page, so earlier pages stay in the list.
			nis.addAll(json.rt);
			// Walks the whole list, not just the new page, so items loaded earlier are labelled
			// again with the same values.
			for (int i = 0; i < nis.size(); i++) {
				ArrayList<NoteInfo.ChapterTag> cts = nis.get(i).noteContentChapterLessonDtos;
				for (int j = 0; cts != null && j < cts.size(); j++) {
					// Order numbers are one-based, so chapter 2, lesson 3 gives getTextNumber(ctx,
					// 0, 1) + "-" + getTextNumber(ctx, 1, 2).
					nis.get(i).noteContentChapterLessonDtos.get(j).number = FileUtil
							.getTextNumber(ctx, 0,
									cts.get(j).chapterOrderNumber - 1)
							+ "-"
							+ FileUtil.getTextNumber(ctx, 1,
									cts.get(j).lessonOrderNumber - 1);
				}

			}
			// 本页不足一页时说明已加载完
			if (json.rt.size() < pageSize)
				mlv.onLoadFinal();
			else
				mlv.onLoadComplete();
			adapter.setData(nis);
		}else if (msg.what == 2) {
			JsonChapter jc = gson.fromJson((String) msg.obj,
					new TypeToken<JsonChapter>() {
					}.getType());
			int index = 0;
			// A chapter with orderNumber 0 gets no txtNum and does not advance index. For orders 0,
			// 1, 2, the numbered chapters get indices 0 and 1.
			for (int i = 0; i < jc.rt.chapterWebApps.size(); i++) {
				CourseDirResult.ChapterInfo cwa = jc.rt.chapterWebApps.get(i);
				if (cwa.orderNumber == 0) {
				} else {
					cwa.txtNum = FileUtil.getTextNumber(ctx, 0, index++);
					ArrayList<CourseDirResult.LessonInfo> llas = cwa.lessonListApps;
					for (int j = 0; llas != null && j < llas.size(); j++) {
						cwa.lessonListApps.get(j).txtNum = FileUtil
								.getTextNumber(ctx, 1, j);
					}
				}

				// Chapters with orderNumber 0 are still added, only without a txtNum.
				cis.add(cwa);
			}
			getNotebooksList(courseId);
		} else if (msg.what == 3) {
			Json2 s = gson.fromJson(msg.obj.toString(), nbType);
			// A notebook matches on courseId, source 1 and myNote 0; if several match, the last
			// one wins.
			for (NotebookInfo nbi : s.rt) {
				if (nbi.courseId.equals(courseId) && nbi.source == 1
						&& nbi.myNote == 0) {
					notebookId = nbi.id;
				}
			}
			if (notebookId != null) {
				// The add button is installed only when a notebook was found, since new notes need
				// its id.
				pt.setRightBtn1(R.drawable.btn_add_white,
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(ctx,
										NoteDetailEditActivity.class);
								intent.putExtra("from", 0);
								intent.putExtra("chapterInfos", cis);
								intent.putExtra("notebookId", notebookId);
								intent.putExtra("courseId", courseId);
								intent.putExtra("courseName", courseName);
								startActivityForResult(intent, 3);
							}
						});
				getNoteList();
			} else {
				mlv.onLoadFinal();
			}
		} else {
			mlv.onLoadFinal();
			mlv.onRefreshComplete();
		}

		return super.handleMessage(msg);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int p, long id) {
		// Converts the list position to an index in nis; clicking position 1 selects nis.get(0).
		position = p - 1;
		// The clicked note is read from the row view's tag, not from nis.
		NoteInfo ni = (NoteInfo) view.getTag(R.id.tag_1);
		Intent intent = new Intent(ctx, NoteDetailEditActivity.class);
		intent.putExtra("from", NoteDetailEditActivity.NOTE_EDIT);
		intent.putExtra("notebookId", notebookId);
		intent.putExtra("NoteInfo", ni);
		intent.putExtra("chapterInfos", cis);
		intent.putExtra("courseId", courseId);
		intent.putExtra("courseName", courseName);
		intent.putExtra("isMy", true);
		startActivityForResult(intent, 1);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.v("onActivityResult", resultCode + "");
		// Branches on the editor's resultCode, not the requestCode; cases 1, 2 and -1 act on the
		// index saved in onItemClick.
		switch (resultCode) {
		case 1:
			nis.get(position).supplementCount = ((NoteInfo) data
					.getSerializableExtra("NoteInfo")).supplementCount;
			adapter.notifyDataSetChanged();
			break;
		case 3:
			// A newly created note goes to the top of the list.
			nis.add(0, ((NoteInfo) data.getSerializableExtra("noteInfo")));
			adapter.notifyDataSetChanged();
		case 4:
			NoteInfo ni = (NoteInfo) data.getSerializableExtra("noteInfo");
			for (int i = 0; i < nis.size(); i++) {
				// Replaces the first note with the same noteContentId; if none matches, the list
				// is unchanged.
				if (nis.get(i).noteContentId.equals(ni.noteContentId)) {
					nis.set(i, ni);
					break;
				}
			}
			adapter.notifyDataSetChanged();
			break;
		case 2:
			Log.v("onActivityResult", "onActivityResult");
			nis.remove(position);
			adapter.notifyDataSetChanged();
			break;
		case -1:
			nis.remove(position);
			adapter.notifyDataSetChanged();
			break;

		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void OnImageClick(String imgUrl, int position) {
		// Opens the clicked image URL through OpenNetFileTool.
		openUtil.openNetDocumentFile(imgUrl);
	}

}
