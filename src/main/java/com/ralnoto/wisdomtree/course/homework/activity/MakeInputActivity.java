/*
 * Runs a timed written-answer exam screen. It fetches the paper and any saved answer for the exam
 * passed in the launching Intent, shows them in a sliding question/answer layout with a countdown,
 * and sends the answer either as a save (2) or as a final submission (3). Network replies arrive
 * in handleMessage, and the what code given with each request selects the branch that handles it.
 * Before the answer is posted, every locally picked attachment is uploaded and then registered as
 * an online file to obtain an id. The answer is posted only after the last id arrives. The shared
 * hashMap is cleared and refilled before each request, and files and count track the current
 * upload round.
 */
package com.ralnoto.wisdomtree.course.homework.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.utils.CountDownUtil;
import com.ralnoto.wisdomtree.utils.FileUtil;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.utils.UpLoadUtils;
import com.ralnoto.wisdomtree.widget.AdvanceEditText;
import com.ralnoto.wisdomtree.widget.MulitImgView;
import com.ralnoto.wisdomtree.widget.NoteBottomView;
import com.ralnoto.wisdomtree.widget.PageTop;
import com.ralnoto.wisdomtree.widget.SlidingLayout;
import com.baidu.mobstat.StatService;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MakeInputActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Exam descriptor from the launching Intent's "data" extra; it supplies examId and recruitId
	 * to the requests and is handed back to the caller after a final submit.
	 */
	private HomeworkResult.ExamInfo ei;
	private TextView paperContent;
	private CountDownUtil cdu;
	private String GET_paperFirst = IP.EXAM+"/onlineExam/app/paperFirst";
	private String saveExamInfo = IP.EXAM+"/onlineExam/app/saveExamInfo";
	private final String urlNewNoteFile = IP.ONLINE+"/onlineSchool/app/addOnlineData";	//添加在线文档API
	private AdvanceEditText editText;
	private LinearLayout answerList;
	private SlidingLayout slidingLayout = null;
	private LinearLayout submit = null;
	private LinearLayout save = null;
	/**
	 * Number of attachments in the current upload round whose online id has come back; uploadImg
	 * resets it and case 6 compares it with files.size().
	 */
	private int count = 0;
	/**
	 * Local, not-yet-uploaded attachments gathered by getFiles; the arg1 value of upload replies
	 * indexes into this list.
	 */
	private List<MulitImgView.ImgItem> files = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.course_homework_input);
		
		cdu = new CountDownUtil(this);
		slidingLayout = (SlidingLayout)findViewById(R.id.slidingLayout);
		submit = (LinearLayout)findViewById(R.id.course_homework_answerSubmit);
		save = (LinearLayout)findViewById(R.id.course_homework_answerSaveBack);
		submit.setOnClickListener(this);
		save.setOnClickListener(this);
		answerList = (LinearLayout)findViewById(R.id.answerList);
		PageTop pt1 = (PageTop)findViewById(R.id.pt1);
		pt1.setText("题目");
		pt1.setRightBtn1(R.drawable.course_c_up, this);
		PageTop pt2 = (PageTop)findViewById(R.id.pt2);
		pt2.setText("答卷");
		paperContent = (TextView)findViewById(R.id.paper_content);
		cdu.setTextView((TextView)findViewById(R.id.course_homework_answerTime));
		NoteBottomView bottomView = (NoteBottomView)findViewById(R.id.input_img);
		bottomView.setVisiable(0, 0, 8, 8);
		// Every request on this screen reads examId from this extra, so the launcher has to supply
		// it.
		ei = (HomeworkResult.ExamInfo)getIntent().getSerializableExtra("data");
		pd.show();
		hashMap.clear();
		hashMap.put("examId", ei.examId);
		hashMap.put("recruitId", ei.recruitId);
		hashMap.put("loginUserId", AbleApplication.userId);
		// The what code 1 routes the paper reply to the parsing branch of handleMessage.
		ThreadPoolUtils.execute(handler, GET_paperFirst, hashMap, 1);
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
	public void onClick(View v) {
		if (v.getId()==R.id.course_homework_answerSubmit) {
			// Submit and save share the upload path. The number becomes both saveType in the
			// posted form and the what code of the reply, so 3 ends in the result-returning branch
			// and 2 simply finishes.
			uploadImg(3);
		} else if (v.getId()==R.id.course_homework_answerSaveBack) {
			uploadImg(2);
		} else if (v.getId() == R.id.rightBtn1) {
			if (slidingLayout.isLeftLayoutVisible()) {
				slidingLayout.scrollToRightLayout();
			} else {
				slidingLayout.scrollToLeftLayout();
			}
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		// Paper reply: fills the question text, starts the countdown from remainingTime, and
		// builds the answer editor from the saved text and attachment list.
		case 1:
			try {
			JSONObject js = new JSONObject((String) msg.obj);
			JSONObject rt = js.getJSONObject("rt");
			paperContent.setText(rt.getString("paperContent"));
			cdu.setTime(Integer.parseInt(rt.getString("remainingTime")));
			// A remaining time of zero or less stops here, before the timer starts and before
			// editText is created, so a later submit call only dismisses the progress dialog.
			if (cdu.getTime() <= 0) {
				new AlertDialog.Builder(this)
						.setCancelable(false)
						.setTitle("考试已经过期")
						.setMessage("考试过期，请按确定按钮返回")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();
										finish();
									}
								}).show();
				pd.dismiss();
				break;
			}
			// When time runs out, the answer is uploaded and submitted as final (3), the same path
			// the submit button takes.
			cdu.timeOverListener = new CountDownUtil.TimeOverListener() {

				@Override
				public void nearlyEndListener(String mess) {
					showToastLong(mess);
				}

				@Override
				public void endListener() {
					pd.show();
					uploadImg(3);
				}
			};
			cdu.startTime();

			AdvanceEditText.DataMode mode = new AdvanceEditText.DataMode();
			mode.content = rt.getString("yourAnswer");
			if (mode.content != null) {
				mode.content = mode.content.trim();
			}
			mode.imgItem = new ArrayList<MulitImgView.ImgItem>();

			JSONArray dataArray = rt.getJSONArray("dataList");
			for (int j = 0; j < dataArray.length(); j++) {
				JSONObject fileObject = dataArray.getJSONObject(j);
				MulitImgView.ImgItem item = new MulitImgView.ImgItem();
				item.id = fileObject.getString("id");
				item.name = fileObject.getString("name");
				item.suffix = fileObject.getString("suffix");
				item.uri = fileObject.getString("url");
				// Server-side items carry http URLs, so getFiles skips them and they are not
				// uploaded again.
				item.flag = 1;
				mode.imgItem.add(item);
			}
			editText = new AdvanceEditText(this, mode);
			answerList.addView(editText);
			} catch (Exception e) {
				 e.printStackTrace();
			}
			pd.dismiss();
			break;
		case 2:
			finish();
			break;
		case 3:
			Intent in = new Intent();
			in.putExtra("data", ei);
			in.putExtra("examid", ei.examId);
	        setResult(1, in);  
	        finish();  
			break;
		// Upload finished for files[arg1]: the returned URL replaces the local path, then the file
		// is registered online, carrying arg2 (the save state) forward.
		case 4:
			files.get(msg.arg1).uri = msg.obj.toString();
			addOlineFile(files.get(msg.arg1), msg.arg1, msg.arg2);
			break;
		case 5:
			showToast("文档上传失败");
			pd.dismiss();
			break;
		// Online registration reply, where rt is the new file id. Each reply finds its item
		// through arg1 rather than by arrival order. Only when count reaches files.size(), for
		// example on the third reply for three files, is the answer posted.
		case 6:
			try {
				JSONObject js = new JSONObject(msg.obj.toString());
				files.get(msg.arg1).id = js.getString("rt");
				count++;
				if (count == files.size()) {
					submit(msg.arg2);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				pd.dismiss();
			}
			break;
		}
		return super.handleMessage(msg);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the countdown together with the screen.
		cdu.closeTimer();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both request codes build a local image item the same way and differ only in where the
		// path comes from: the returned Intent for 2, the stored imagePath setting for 1. Because
		// the path is local, the item is picked up for upload on the next save.
		if (requestCode == 2) {
			if (resultCode == RESULT_CANCELED) {
				return;
			} else {
				MulitImgView.ImgItem item = new MulitImgView.ImgItem();
				item.comment = "这是一个ieceshi";
				item.flag = 1;
				item.uri = FileUtil.queryPicture(this, data);
				File file = new File(item.uri);
				item.name = file.getName();
				item.suffix = "png";
				item.size = file.length();
				editText.addImgItem(item);
			}
		} else if (requestCode == 1) {
			if (resultCode == RESULT_CANCELED) {
				return;
			} else {
				MulitImgView.ImgItem item = new MulitImgView.ImgItem();
				item.comment = "这是一个ieceshi";
				item.flag = 1;
				item.uri = AbleApplication.config.getPicMess("imagePath", "");
				File file = new File(item.uri);
				item.name = file.getName();
				item.suffix = "png";
				item.size = file.length();
				editText.addImgItem(item);
			}
		}
	}
	
	/**
	 * 提交考试 
	 * @param saveState
	 */
	public void submit(int saveState) {
		// editText is null when the paper failed to load or had expired, so there is nothing to
		// send.
		if (editText == null) {
			pd.dismiss();
			return;
		}
		hashMap.clear();
		hashMap.put("data", getContext());
		hashMap.put("paperType", "2");
		hashMap.put("loginUserId", AbleApplication.userId);
		hashMap.put("examId", ei.examId);
		hashMap.put("remainingTime", cdu.getTime()+"");//剩余时间
		hashMap.put("saveType", String.valueOf(saveState));	
		// Covers every attachment in the editor, including ones already online; by this point the
		// upload round has filled in ids for the local ones.
		hashMap.put("dataFileIds", getImgFiles());
		hashMap.put("from", "1");
		// saveState doubles as the reply's what code, selecting case 2 or case 3 in handleMessage.
		ThreadPoolUtils.execute(handler, saveExamInfo, hashMap, saveState);
	}
	
	/**
	 * Empty or null answer text is replaced by a single space, so the data field is never empty.
	 */
	public String getContext() {
		String str = editText.getDataMode().content;
		if (TextUtils.isEmpty(str)) {
			str = " ";
		}
		return str;
	}
	
	/**
	 * Joins attachment ids with commas; for example, ids 12 and 15 give "12,15". With no
	 * attachments the result stays null.
	 */
	public String getImgFiles() {
		String str = null;
		List<MulitImgView.ImgItem> list = editText.getFilds();
		for (int i=0; i<list.size(); i++) {
			if (str == null) {
				str = list.get(i).id;
			} else {
				str += "," + list.get(i).id;
			}
		}
		return str;
	}
	
	public List<MulitImgView.ImgItem> getFiles() {
		List<MulitImgView.ImgItem> list = new ArrayList<MulitImgView.ImgItem>();
		int i = answerList.getChildCount();
		for (int j=0; j<i; j++) {
			// The cast relies on answerList holding only AdvanceEditText children, which is how
			// handleMessage fills it.
			AdvanceEditText edit = (AdvanceEditText)answerList.getChildAt(j);
			List<MulitImgView.ImgItem> filds = edit.getFilds();
			for (MulitImgView.ImgItem item : filds) {
				if (!item.uri.matches("(?:http.*)|(?:HTTP.*)")) {
					list.add(item);
				}
			}
		}
		return list;
	}
	
	public void uploadImg(int saveState) {
		pd.show();
		files = getFiles();
		// count is reset before any upload starts, so replies from this round are counted from
		// zero.
		count = 0;
		// With nothing to upload, the answer is posted at once.
		if (files.size() == 0) {
			submit(saveState);
		} else {
			for (int i=0; i<files.size(); i++) {
				// Each upload carries its list index as arg1 and the save state as arg2, which
				// case 4 and case 6 read back.
				uploadFile(i, saveState, files.get(i).uri);
			}
		}
	}
	
	// 上传文件
	public void uploadFile(int arg1,int arg2,String uri){ 
		HashMap<String, File> files = new HashMap<String, File>();
		File file = new File(uri);
		files.put(file.getName(), file);
		UpLoadUtils.upLoadFile(this, handler,files , arg1, arg2);		
	}
	
	//添加云盘文件
	private void addOlineFile(MulitImgView.ImgItem item, int arg1, int arg2){
		hashMap.clear();
		hashMap.put("name", item.name);
		hashMap.put("url", item.uri);
		hashMap.put("userId", AbleApplication.userId);
		hashMap.put("size", String.valueOf(item.size));
		// Dots are removed from the suffix, so ".png" is sent as "png".
		hashMap.put("suffix", item.suffix.replace(".", ""));
		hashMap.put("dataType", "1");
		// The reply comes back as what 6 with the same index and save state.
		ThreadPoolUtils.execute(handler,urlNewNoteFile,hashMap,6,arg1,arg2);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back asks whether to submit first (final state 3) or to leave without sending anything.
		if(keyCode==KeyEvent.KEYCODE_BACK){ 
			new AlertDialog.Builder(this)
			.setTitle("退出考试")
			.setMessage("您正在考试,确定要退出吗?")
			.setPositiveButton("上交退出",new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					uploadImg(3);
				}
			})
			.setNeutralButton("强行退出",new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					finish();
				}
			})
			.show();
            return true;    
        }
		return true;
	}
}
