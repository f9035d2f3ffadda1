/*
 * Lets the user pick a target notebook (shown as a course) either to move an existing note into it
 * or to publish a quick note with attached images into it. init reads the intent: REMOVE carries
 * the source notebook and note, and any other flag carries text content and an image list.
 * Notebooks load page by page into the grid, and handleMessage routes each reply by its what code,
 * which matches the tag passed to ThreadPoolUtils.execute. Publishing is a chain: upload an image
 * (reply 4 gives its URL), register it as an attachment (reply 0 gives its id), repeat per image,
 * then post the note (reply 3).
 */
package com.ralnoto.wisdomtree.course.note.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.course.note.adapter.ChooseNotebookAdapter;
import com.ralnoto.wisdomtree.entity.NoteInfo;
import com.ralnoto.wisdomtree.entity.NotebookInfo;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.utils.UpLoadUtils;
import com.ralnoto.wisdomtree.widget.LoadMoreGridView;
import com.ralnoto.wisdomtree.widget.PageTop;
import com.baidu.mobstat.StatService;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ChooseNotebookActivity extends BaseActivity implements View.OnClickListener,ChooseNotebookAdapter.NotebookChooseListener{
	private LoadMoreGridView gridChoose;
	private ArrayList<NotebookInfo> notebooks;
	private ChooseNotebookAdapter chooseAdapter;
	private PageTop title;
	private final String urlNewNote = IP.ONLINE + "/onlineSchool/app/addContent";
	private String urlNotebooksList = IP.ONLINE+"/onlineSchool/app/findNoteList";
	private String rUrl = IP.ONLINE+"/onlineSchool/app/moveNote";
	private final String urlNewNoteFile =IP.ONLINE + "/onlineSchool/app/addOnlineData";
	private final String name = "name", url = "url", size = "size",nameSuffix = "nameSuffix";
	private NotebookInfo nb;
	public static final int REMOVE = 1;
	public static final int FAST=2;
	/**
	 * Gson target type for the notebook list reply, parsed in handleMessage under what == 1.
	 */
	private Type type = new TypeToken<Json>() {}.getType();
	//上传内容部分
	private Intent intent;
	private String notebookId, noteContentId,  content;
	/**
	 * page is sent as the request offset and advanced after each reply; pageSize doubles as the
	 * threshold that detects the last page.
	 */
	private int pageSize = 100,page = 1,flag;
	private ArrayList<Map<String, String>> images;
	/**
	 * Index of the image being uploaded, which equals how many images are already attached.
	 */
	private int uploadCount;
	/**
	 * Attachment ids joined by commas, e.g. "" then "a" then "a,b"; uploadUrl holds the latest
	 * upload result between replies 4 and 0.
	 */
	private String dataIds = "",uploadUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.course_note_notebookschoose);
		init();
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
		notebooks = new ArrayList<NotebookInfo>();
		intent = getIntent();
		// A missing extra yields 0, so anything but REMOVE, FAST included, takes the publishing
		// branch.
		flag = getIntent().getIntExtra("flag", 0);
		if(flag == REMOVE){
			NotebookInfo nbInfo = (NotebookInfo) intent.getSerializableExtra("NotebookInfo");
			notebookId = nbInfo.id;
			NoteInfo info = (NoteInfo) intent.getSerializableExtra("NoteInfo");
			noteContentId = info.noteContentId;
		}else{
			content = intent.getStringExtra("content");
			images = (ArrayList<Map<String, String>>) intent.getSerializableExtra("images");
		}
		title = (PageTop) findViewById(R.id.title);
		title.setText("选择课程");
		gridChoose = (LoadMoreGridView) findViewById(R.id.gridChoose);
		chooseAdapter = new ChooseNotebookAdapter(this, notebooks);
		chooseAdapter.setListener(this);
		gridChoose.setAdapter(chooseAdapter);
		gridChoose.setOnLoadMoreListener(new LoadMoreGridView.onLoadMoreListener() {
			@Override
			public void onLoadMore() {
				getNotebooksList();
			}
		});
		getNotebooksList();
	}

	//获取笔记列表
	private void getNotebooksList() {
		// hashMap is shared by every request, so it is cleared to keep keys from a previous
		// request out of this one.
		hashMap.clear();
		hashMap.put("userId", AbleApplication.userId);
		hashMap.put("courseId", null);
		hashMap.put("noteType", String.valueOf(1));
		// The page number, not an item offset, goes under "offset".
		hashMap.put("offset", String.valueOf(page));
		hashMap.put("pageSize", String.valueOf(pageSize));
		ThreadPoolUtils.execute(handler, urlNotebooksList, hashMap, 1);
	}

	//移动笔记操作
	private void removeNote() {
		pd.show();
		hashMap.clear();
		hashMap.put("newNoteId",nb.id );
		hashMap.put("noteContentId", noteContentId);
		ThreadPoolUtils.execute(handler, rUrl, hashMap, 2);
	}

	//上传图片
	private void uploadImage() {
		HashMap<String, File> files = new HashMap<String, File>();
		// Only the image at uploadCount is sent; the next one is started from handleMessage once
		// this one is registered.
		files.put(images.get(uploadCount).get(nameSuffix),new File(images.get(uploadCount).get(url)));
		UpLoadUtils.upLoadFile(this, handler, files, 0, 0);
	}

	private void addNewNoteFile() {
		hashMap.clear();
		hashMap.put(name, images.get(uploadCount).get(name));
		hashMap.put(url, uploadUrl);
		hashMap.put("userId", AbleApplication.userId);
		hashMap.put(size, images.get(uploadCount).get(size));
		// The configured suffix is sent without dots, e.g. ".jpg" becomes "jpg".
		hashMap.put("suffix", AbleApplication.config.getPicMess("imageSuffix", "").replace(".", ""));
		hashMap.put("dataType","2");
		ThreadPoolUtils.execute(handler, urlNewNoteFile, hashMap, 0);
	}

	// 添加笔记
	private void addNewNote() {
		hashMap.clear();
		hashMap.put("noteId", nb.id);
		hashMap.put("userId", AbleApplication.userId);
		hashMap.put("dataIds", dataIds);
		hashMap.put("content", content);
		ThreadPoolUtils.execute(handler, urlNewNote, hashMap, 3);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rightBtn1:
			// nb is only set through chooseListener, so nothing proceeds until a grid item is
			// picked.
			if (nb != null && !TextUtils.isEmpty(nb.id)) {
				//快捷笔记发表和移动笔记
				if (flag == REMOVE) {
					// Moving a note into the notebook it already belongs to is refused.
					if (nb.id.equals(notebookId)) {
						showToast("不能选择原课程！");
					} else {
						removeNote();//移动笔记操作
					}
				} else {
					pd.show();
					// With an empty image list (size 0, uploadCount 0) the note is posted at once
					// with an empty dataIds.
					if (!(images.size() > uploadCount))
						addNewNote();//发表笔记
					else uploadImage();//上传图片
				}
			} else
				showToast("请选择课程");
			break;
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		//添加附件数据成功
		if (msg.what == 0) {
			JsonLine json = gson.fromJson(msg.obj.toString(),new TypeToken<JsonLine>() {}.getType());
			// With two images, the first reply makes dataIds "a" and uploadCount 1, so the second
			// image is uploaded; the second reply makes "a,b" and 2, so addNewNote runs.
			dataIds += (TextUtils.isEmpty(dataIds) ? "" : ",") + json.rt;
			uploadCount++;
			if (!(images.size() > uploadCount))
				addNewNote();
			else uploadImage();
		} else if (msg.what == 1)// 获取笔记列表成功
		{
			Json json = gson.fromJson(msg.obj.toString(), type);
			// Only entries with myNote 0 and source 1 are shown, so a page may add fewer rows than
			// it received.
			for (NotebookInfo nbi : json.rt)
				if (nbi.myNote == 0 && nbi.source == 1)
					notebooks.add(nbi);
			chooseAdapter.notifyDataSetChanged();
			// The last-page test uses the unfiltered count: 100 rows keeps loading enabled, 37
			// rows ends it.
			if (json.rt.size() < pageSize)
				gridChoose.onLoadFinal();
			else
				gridChoose.onLoadComplete();
			page++;
		} else if (msg.what == 2) {
			pd.dismiss();
			showToast("移动笔记成功！");
			setResult(1);
			finish();
		} else if (msg.what == 3) {
			pd.dismiss();
			Intent intent = new Intent(this, NoteListActivity.class);
			intent.putExtra("NotebookInfo", nb);
			startActivity(intent);
			setResult(RESULT_OK);
			finish();
		} else if (msg.what == 4) {
			uploadUrl = (String) msg.obj;
			addNewNoteFile();//添加笔记内容附件数据
		} else if (msg.what == 5) {
			pd.dismiss();
			showToast((String) msg.obj);
		}
		return super.handleMessage(msg);
	}

	@Override
	public void chooseListener(NotebookInfo info) {
		// The confirm button is added only on the first pick; later picks just replace nb.
		if (nb == null)
			title.setRightBtn1(R.drawable.btn_sure, this);
		nb = info;
	}

	private class JsonLine {
		public String rt;
	}

	private class Json {
		public ArrayList<NotebookInfo> rt;
	}
}
