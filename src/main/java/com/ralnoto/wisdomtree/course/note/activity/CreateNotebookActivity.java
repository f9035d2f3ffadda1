/*
 * Creates a notebook from a required name, an optional cover image taken from the gallery or the
 * camera, an optional linked course and a share switch. On confirm, a chosen cover is uploaded
 * first and its URL then goes to addNoteBook (reply 4); without a cover addNoteBook runs at once
 * with an empty URL. The create reply (what 2) carries the new id, from which a NotebookInfo is
 * built out of the form state and returned to the caller with result code 1. The course picker
 * dialog is built once in onCreate from AbleApplication.ciList, with an extra first entry meaning
 * no linked course.
 */
package com.ralnoto.wisdomtree.course.note.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.entity.MyCourse;
import com.ralnoto.wisdomtree.entity.NotebookInfo;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.utils.FileUtil;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.utils.UpLoadUtils;
import com.ralnoto.wisdomtree.widget.MySlipSwitch;
import com.ralnoto.wisdomtree.widget.PageTop;
import com.ralnoto.wisdomtree.widget.PhotoDialog;
import com.baidu.mobstat.StatService;

import java.io.File;
import java.util.List;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建笔记本页面
 */
public class CreateNotebookActivity extends BaseActivity implements View.OnClickListener {

	private PageTop pt;
	private RelativeLayout noteImg, noteBookAss;
	private ImageView noter_img;// 笔记本的封面图片
	private TextView nameTextView;// 笔记本的名称
	private TextView txt_cne_conercourse;// 课程的名称
	private String filePath;// 上传的图片的本地路径
	private PhotoDialog photoDialog = null;// 封面图片选择的对话框
	private String addNote = IP.ONLINE + "/onlineSchool/app/addNote";
	private String courseId = "";// 所关联的课程id
	/**
	 * "1" when the switch is on and "0" when off; sent as text and parsed to an int for the
	 * returned NotebookInfo.
	 */
	private String isShare = "0";// 是否共享标识
	/**
	 * Cover URL used in the request and the result; it stays "" when no cover was uploaded.
	 */
	private String url = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.course_notebook_edit);
		photoDialog = new PhotoDialog(this);
		courseInfos = AbleApplication.ciList;//获取我的课程列表
		// When the course list is null, builder stays null and tapping the course row only shows a
		// toast.
		if (courseInfos != null) {
			// Index 0 is reserved for the no-course entry, so 3 courses give 4 items, and choosing
			// which 2 maps to courseInfos.get(1).
			items = new String[courseInfos.size() + 1];
			for (int i = 0; i <= courseInfos.size(); i++) {
				if (i == 0){
					items[i] = "无关联课程";
				}else{
					items[i] = courseInfos.get(i - 1).courseName;
				}
			}
			builder = new AlertDialog.Builder(this);
			builder.setTitle("选择课程名称");
			builder.setItems(items, new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,int which) {
								if (which == 0){
									txt_cne_conercourse.setText("");
									courseId = "";
								}else{
									txt_cne_conercourse.setText(courseInfos.get(which-1).courseName);
									courseId = courseInfos.get(which-1).courseId;
								}
						}
					});
		}
		noteImg = (RelativeLayout) findViewById(R.id.choose_img);
		nameTextView = (TextView) findViewById(R.id.course_note_editbook_nametext);
		txt_cne_conercourse = (TextView) findViewById(R.id.txt_cne_conercourse);
		noteBookAss = (RelativeLayout) findViewById(R.id.course_note_editbook_ass);
		noter_img = (ImageView) findViewById(R.id.noter_img);
		noteImg.setOnClickListener(this);
		noteBookAss.setOnClickListener(this);
		MySlipSwitch mySlipSwitch = (MySlipSwitch) findViewById(R.id.course_note_editbook_sharebookSlipswitch);
		mySlipSwitch.setImageResource(R.drawable.switch_open,R.drawable.switch_close, R.drawable.switch_choose);
		mySlipSwitch.setOnSwitchListener(new MySlipSwitch.OnSwitchListener() {
			@Override
			public void onSwitched(boolean isSwitchOn) {
				if (isSwitchOn) 
				{
					isShare = "1";
					Toast.makeText(CreateNotebookActivity.this, "开", Toast.LENGTH_SHORT).show();
				} else
				{
					isShare = "0";
					Toast.makeText(CreateNotebookActivity.this, "关", Toast.LENGTH_SHORT).show();
				}
			}
		});
		pt = (PageTop) findViewById(R.id.pt);
		pt.setText("创建笔记本");
		pt.setRightBtn1(R.drawable.vote_uncheck, this);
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Bitmap bitmap = null;
		try {
			//相册
			if (requestCode == 2 && resultCode != 0) {
				filePath = FileUtil.queryPicture(CreateNotebookActivity.this,data);
				// Only a preview scaled to 70 dp is shown; the upload uses the full file at
				// filePath.
				bitmap = FileUtil.getBitmap(filePath,AbleApplication.disUtil.dip2px(70),AbleApplication.disUtil.dip2px(70));
				noter_img.setImageBitmap(bitmap);
			} else if (requestCode == 1 && resultCode != 0) {//拍照
				// For the camera, the path comes from the "imagePath" config entry rather than
				// from the intent.
				filePath = AbleApplication.config.getPicMess("imagePath", "");
				bitmap = FileUtil.getBitmap(filePath,AbleApplication.disUtil.dip2px(70),AbleApplication.disUtil.dip2px(70));
				noter_img.setImageBitmap(bitmap);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.choose_img:// 笔记本的封面图片
			photoDialog.showDialog();
			break;
		case R.id.rightBtn1:
			// Spaces are removed only for this check, so a name of blanks is refused, while the
			// name is sent as typed.
			if (TextUtils.isEmpty(nameTextView.getText().toString().replaceAll(" ", ""))) {
				showToast("请填写笔记本名称");
			} else {
				pd.show();
				// filePath is only set in onActivityResult, so without a chosen picture the upload
				// is skipped.
				if (!TextUtils.isEmpty(filePath))
					//上传笔记封面图片
					uploadImg();
				else
					addNoteBook("");
			}
			break;
		case R.id.course_note_editbook_ass:
			if(builder!=null){
				AlertDialog alertDialog = builder.create();
				alertDialog.show();
			}else{
				showToast("没有相关课程");
			}
			break;
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		//创建笔记本成功，把新建的笔记本信息返回给上一页
		case 2:
			// If the reply has no "rt", id stays null and is still put into the result.
			String id = null;
			try {
				JSONObject json = new JSONObject(msg.obj.toString());
				id = json.getString("rt");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Intent intent = new Intent();
			intent.putExtra("id", id);
			intent.putExtra("name", nameTextView.getText().toString());
			intent.putExtra("url", url);
			intent.putExtra("isShare", isShare);
			NotebookInfo note = new NotebookInfo();
			note.id = id;
			note.name = nameTextView.getText().toString();
			note.courseId = courseId;
			note.courceName = txt_cne_conercourse.getText().toString();
			note.userId = AbleApplication.userId;
			note.userName = AbleApplication.config.getUser("realName");
			intent.putExtra("courseId", note.courseId);
			intent.putExtra("courceName", note.courceName);
			note.isShare = Integer.valueOf(isShare);
			note.isCollect = 0;
			note.myNote = 0;
			// Guards against a null url so the returned cover URL is never null.
			note.coverURL = url == null ? "" : url;
			note.source = 0;
			// The creation date is filled in locally as yyyy-MM-dd rather than read from the
			// reply.
			note.createTime = DateFormat.format("yyyy-MM-dd", new Date()).toString();
			intent.putExtra("NotebookInfo", note);
			pd.dismiss();
			showToast("创建成功");
			// The caller receives result code 1, not RESULT_OK, along with the extras and the
			// NotebookInfo.
			setResult(1, intent);
			finish();
			break;
		case 4:
			// 封面上传成功后创建笔记本
			addNoteBook(msg.obj.toString());
			break;
		case 5:
			// No notebook is created after a failed cover upload.
			showToast("笔记本封面上传失败");
			break;
		}
		return super.handleMessage(msg);
	}

	public void addNoteBook(String url) {
		// The URL is kept in the field because handleMessage builds the result from it later.
		this.url = url;
		hashMap.clear();
		hashMap.put("userId", AbleApplication.userId);
		// courseId is left out of the request entirely when no course is linked.
		if (!TextUtils.isEmpty(courseId))
			hashMap.put("courseId", courseId);
		hashMap.put("isShare", isShare);
		hashMap.put("name", nameTextView.getText().toString());
		hashMap.put("url", url);
		ThreadPoolUtils.execute(handler, addNote, hashMap, 2);
	}

	/**
	 * 上传笔记封面图片
	 */
	public void uploadImg() {
		File file = new File(filePath);
		HashMap<String, File> files = new HashMap<String, File>();
		// The upload name is userId plus the current milliseconds plus ".png", whatever the
		// picture's real format.
		files.put(AbleApplication.userId + System.currentTimeMillis() + ".png",file);
		UpLoadUtils.upLoadFile(this, handler, files, 0, 0);
	}

	// 可关联的课程列表
	private static List<MyCourse> courseInfos = null;
	AlertDialog.Builder builder;
	private String[] items;
}
