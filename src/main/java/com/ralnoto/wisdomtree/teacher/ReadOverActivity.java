/*
 * Lets a teacher mark students' submitted papers for one exam, one paper at a time. The first
 * ReadExam comes in through the Intent and ReadOverView renders it. The previous and next buttons
 * save the marks, and the save reply is the next paper to show; it replaces re and refreshView
 * redraws from it. The title buttons switch to a detail view, fetched at most once per paper and
 * tracked by isCurrent, and open a deadline picker whose confirm sends the paper back. The shared
 * fields re, count, isExam, isCurrent and viewStuExamId carry state between these steps, and
 * onCreate must run init before refreshView because refreshView reads rov and title.
 */
package com.ralnoto.wisdomtree.teacher;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.timepick.TimePicker;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.utils.img.PhotoViewAttacher;
import com.ralnoto.wisdomtree.widget.MyPictureView1;
import com.ralnoto.wisdomtree.widget.PageTop;
import com.baidu.mobstat.StatService;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;

public class ReadOverActivity extends BaseActivity implements View.OnClickListener,
		MyPictureView1.OnPictureListener {

	// 保存
	private String urlSave = IP.ONLINE + "/onlineSchool/app/saveConsult";
	/**
	 * Endpoints for the current paper's detail, for sending the paper back with a deadline
	 * (redoExam), and for clearStuExamIdsCache, which is called from onDestroy.
	 */
	private String urlDetail = IP.ONLINE + "/onlineSchool/app/consultDetail";
	private String urlBack = IP.ONLINE + "/onlineSchool/app/redoExam";
	private String urlClearCache = IP.ONLINE
			+ "/onlineSchool/app/clearStuExamIdsCache";
	/**
	 * The paper on screen; every successful save reply replaces it.
	 */
	private ReadExam re;
	/**
	 * The detail from the last getDetail reply, kept so a send-back can change its stuState and
	 * rebuild the view without fetching again.
	 */
	private ReadExamInfo.ExamDtoInfo edi;
	private Type examType;
	private LinearLayout examLayout, infoLayout,time1Layout;
	private ReadOverView rov;
	private Dialog imagedialog;// 用于显示图片的dialog
	private Button previous, next;
	private ColorStateList nextColors;// next按钮的原始字体颜色
	private PageTop title;
	private String recruitId;
	private String examId;// 考试ID
	/**
	 * When this is "stu", count is forced to 1.
	 */
	private String from;
	/**
	 * Set by the previous or next click just before getSave; it tells the server which paper to
	 * return after saving.
	 */
	private String viewStuExamId;
	private Type infoType;
	private TimePicker pick;
	/**
	 * Filled in by the sure click as yyyy-MM-dd HH:mm:ss with zero padding, and sent as endDate.
	 */
	private String time="";//返回选择的时间

	private int count;// 试卷总数
	/**
	 * True while the exam view shows, false while the detail view shows.
	 */
	private boolean isExam = true;// 是否是答题视图
	/**
	 * Reset after each save so the next paper's detail is fetched again.
	 */
	private boolean isCurrent=false;//详情是否已加载

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_read);
		init();
		initTime();
		refreshView();
	}

	/**
	 * 初始化基础数据
	 */
	private void init() {
		examType = new TypeToken<ReadExam>() {
		}.getType();
		infoType =new TypeToken<ReadExamInfo>(){}.getType();
		Intent intent = getIntent();
		examId = intent.getStringExtra("examId");
		recruitId = intent.getStringExtra("recruitId");
		count = intent.getIntExtra("count", 0);
		// refreshView reads re.stuExamId without a null check, so callers must supply this extra.
		re = (ReadExam) intent.getSerializableExtra("ReadExam");
		from=intent.getStringExtra("from");
		if("stu".equals(from)){
			count=1;
		}
		rov = new ReadOverView(this);
		rov.setOPListener(this);
		// 显示数据
		title = (PageTop) findViewById(R.id.title);
		examLayout = (LinearLayout) findViewById(R.id.examLayout);
		infoLayout=(LinearLayout)findViewById(R.id.infoLayout);
		// Placeholder title until refreshView writes the real position.
		title.setText("<font color='#fd5f5e'>0</font>/" + 0);
		title.setRightBtn1(R.drawable.icon_read_remake, this);
		title.setRightBtn2(R.drawable.icon_read_info, this);
		title.setLeftBtn(R.drawable.btn_back, this);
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
	/**
	 * 初始化显示时间
	 */
	private void initTime() {
		time1Layout=(LinearLayout)findViewById(R.id.time1Layout);
		pick = (TimePicker) findViewById(R.id.pick);
		Button sure=(Button)findViewById(R.id.sure);
		Button cancel=(Button)findViewById(R.id.cancel);
		time1Layout.setOnClickListener(this);
		pick.init(this, true, true);
		pick.setTitleText("设置截止时间");
		pick.setTextSize((int) getResources().getDimension(R.dimen.px28));
		sure.setOnClickListener(this);
		cancel.setOnClickListener(this);
	}

	/**
	 * 刷新数据显示
	 */
	private void refreshView() {
		rov.setStuExamId(re.stuExamId);
		if (re.examDto != null && re.examDto.questions != null) {
			examLayout.removeAllViews();
			examLayout.addView(rov.initExamView(re));
		}
		previous = (Button) findViewById(R.id.previous);
		next = (Button) findViewById(R.id.next);
		if (nextColors == null) {
			nextColors = next.getTextColors();
		}
		next.setTextColor(nextColors);

		// With no previous paper, this button saves and then reloads the current paper, since the
		// click sets viewStuExamId to the current id.
		if (TextUtils.isEmpty(re.beforeStuExamId)
				|| "null".equals(re.beforeStuExamId)) {
			previous.setText("保存");
		} else {
			previous.setText("上一份");
		}
		previous.setOnClickListener(this);
		// Turns the index into a 1-based position; parseInt throws on a null or non-numeric index.
		// For example, index "2" with count 5 gives i=3, which is below 5, so the label is next;
		// index "4" gives i=5 == count, so the label is save.
		int i = Integer.parseInt(re.index) + 1;
		if (!TextUtils.isEmpty(re.nextStuExamId)
				&& !"null".equals(re.nextStuExamId)) {
			if (i < count) {
				next.setText("下一份");
				next.setOnClickListener(this);
			} else if (i == count && count > 1) {
				next.setText("保存");
				next.setOnClickListener(this);
			} else {
				// 如果是最后一份，点击无效，字体变灰
				next.setTextColor(getResources().getColor(R.color.text_color9));
				next.setOnClickListener(null);
			}
		} else {
			if (TextUtils.isEmpty(re.beforeStuExamId)
					|| "null".equals(re.beforeStuExamId)) {
				// 如果是最后一份，点击无效，字体变灰
				next.setTextColor(getResources().getColor(R.color.text_color9));
				next.setOnClickListener(null);
			} else {
				next.setText("保存");
				next.setOnClickListener(this);
			}
		}

		// Shows at least 1, so an index of "-1" (i=0) still reads 1/count.
		title.setText("<font color='#fd5f5e'>" + (i >= 1 ? i : 1)
				+ "</font>/" + count);

	}

	/**
	 * 显示图片
	 * 
	 * @param bm
	 */
	private void showImage(Bitmap bm) {

		// One dialog is reused, and each call replaces its content.
		if (imagedialog == null) {
			imagedialog = new Dialog(this, R.style.dialogStyle);
		}
		ImageView image = new ImageView(this);
		image.setImageBitmap(bm);
		image.setBackgroundColor(Color.parseColor("#CC000000"));
		new PhotoViewAttacher(this, image);
		// The image is sized to the full screen dimensions held by AbleApplication.
		imagedialog.setContentView(image, new ViewGroup.LayoutParams(
				AbleApplication.sWidth, AbleApplication.sHeight));

		imagedialog.show();
	}

	private void getSave() {
		// hashMap is shared by every request builder, so clearing it keeps keys from an earlier
		// request out of this one.
		hashMap.clear();
		hashMap.put("teacherId", AbleApplication.userId);
		hashMap.put("examId", examId);
		hashMap.put("recruitId", recruitId);
		hashMap.put("stuExamId", re.stuExamId);
		hashMap.put("viewStuExamId", viewStuExamId);
		if (re != null && re.examDto != null && re.examDto.questions != null) {
			// -1 means no question has a score yet, and totalScore is sent only when some score
			// exists. Types "1" and "2" hold the score as a string, others as an int where -1
			// means unscored. Example: scores "3", -1 and 5 give a sum of 8.
			int sum = -1;
			for (int i = 0; i < re.examDto.questions.size(); i++) {
				ReadExam.Questions q = re.examDto.questions.get(i);
				if ("1".equals(q.qTypeId) || "2".equals(q.qTypeId)) {
					if (!TextUtils.isEmpty(q.qStuScore)
							&& !"null".equals(q.qStuScore)) {
						// 分数不为空
						if (sum == -1) {
							sum = 0;
						}
						sum += Integer.parseInt(q.qStuScore);
					}
				} else {
					if (q.qRScore != -1) {
						if (sum == -1) {
							sum = 0;
						}
						sum += q.qRScore;
					}
				}
			}
			if (sum != -1) {
				hashMap.put("totalScore", sum + "");
				hashMap.put("userId", AbleApplication.userId);
			}
		}
		// 批改用的数据传递
		Map<String, ?> map = ConfigUtil.getAllValue(this);
		if (map != null && map.size() > 0) {
			String params = "";
			for (String key : map.keySet()) {
				params += (ConfigUtil.getValue(this, key) + ";");
			}
			hashMap.put("itemParams", params.substring(0, params.length() - 1));
		}
		ThreadPoolUtils.execute(handler, urlSave, hashMap, 2);
	}
	
	private void getDetail(){
		hashMap.clear();
		hashMap.put("teacherId", AbleApplication.userId);
		hashMap.put("stuExamId", re.stuExamId);
		ThreadPoolUtils.execute(handler, urlDetail, hashMap, 3);
	}
	
	private void doBack(){
		System.out.println(time);
		hashMap.clear();
		hashMap.put("stuExamId", re.stuExamId);
		hashMap.put("endDate", time);
		hashMap.put("teacherId", AbleApplication.userId);
		hashMap.put("isEnd", "1");
		ThreadPoolUtils.execute(handler, urlBack, hashMap, 4);
	}
	
	private void clearCache(){
		hashMap.clear();
		hashMap.put("recruitId", recruitId);
		hashMap.put("examId", examId);
		hashMap.put("teacherId", AbleApplication.userId);
		ThreadPoolUtils.execute(handler, urlClearCache, hashMap, 5);
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		// After a save, setResult(1) makes the list fragment reload its counts when this screen
		// closes.
		if (msg.what == 2) {
			// 保存答题成功
			setResult(1);
			// Clears the stored marking values so they are not sent again with the next paper's
			// save.
			ConfigUtil.clear(this);// 清除有关批改 的内容
			isCurrent=false;
			re = gson.fromJson(msg.obj.toString(), examType);
			refreshView();
		}else if(msg.what==3){
			// Set before parsing, so a reply without examDto still blocks refetching until the
			// next save.
			isCurrent=true;
			ReadExamInfo rei=gson.fromJson(msg.obj.toString(), infoType);
			if(rei!=null && rei.examDto!=null){
				edi=rei.examDto;
				infoLayout.removeAllViews();
				infoLayout.addView(rov.initInfoView(edi));
			}
		}else if(msg.what==4){
			// After the send-back, the picker closes and the cached detail gets stuState "5"
			// locally before the view is rebuilt.
			time1Layout.setVisibility(View.GONE);
			setResult(1);
			if(edi!=null){
				edi.stuState="5";
				infoLayout.removeAllViews();
				infoLayout.addView(rov.initInfoView(edi));
			}
			showToast("已成功退回");
		}else if(msg.what==5){
//			清除缓存成功
		}
		// Every branch, including the cache reply that does nothing, falls through to the base
		// handler.
		return super.handleMessage(msg);
	}

	@Override
	public void onUpdatePicture(int picIndex, int mpvIndex, boolean isDel,
			String fileName) {

	}

	@Override
	public void showPicture(Bitmap bm) {
		showImage(bm);
	}

	@Override
	public void onAudioClick(int position, int flag) {

	}

	@Override
	public void onClick(View v) {
		// The overlay registers a click only to consume touches so they don't reach the views
		// under it.
		if(v.getId()==R.id.time1Layout){
			// 拦截点击，不做处理
		}else if (v.getId() == R.id.leftBtn) {
			// In the detail view the back button returns to the exam view; only the exam view
			// closes the screen.
			if(isExam){				
				finish();
			}else{
				infoLayout.setVisibility(View.GONE);
				examLayout.setVisibility(View.VISIBLE);
				isExam=true;
			}
		} else if(v.getId()==R.id.rightBtn1){
			if(re==null){
				showToast("数据异常");
			}else if(re.examDto==null){
				showToast("无试卷信息");
			}else{
				// Opens the deadline picker, which is allowed only when the paper has exam data.
				time1Layout.setVisibility(View.VISIBLE);				
			}
		}else if (v.getId() == R.id.rightBtn2) {
			// 查看试卷信息
			if(re==null){
				showToast("数据异常");
			}else{				
				// Toggles between the views; the detail is requested only the first time for this
				// paper, and the layouts switch at once while the reply is pending.
				if(isExam){
					if(!isCurrent){
						pd.show();
						getDetail();
					}
					examLayout.setVisibility(View.GONE);
					infoLayout.setVisibility(View.VISIBLE);
				}else{					
					infoLayout.setVisibility(View.GONE);
					examLayout.setVisibility(View.VISIBLE);
				}
				isExam=!isExam;
			}
		} else if (v.getId() == R.id.previous) {
			// 保存数据后，返回
			viewStuExamId = re.beforeStuExamId;
			if (TextUtils.isEmpty(re.beforeStuExamId)
					|| "null".equals(re.beforeStuExamId)) {
				viewStuExamId = re.stuExamId;
			}
			pd.show();
			// 上一份
			getSave();
		} else if (v.getId() == R.id.next) {
			// 下一份
			viewStuExamId = re.nextStuExamId;
			if (TextUtils.isEmpty(re.nextStuExamId)
					|| "null".equals(re.nextStuExamId)) {
				viewStuExamId = re.stuExamId;
			}

			// 进度
			int i = Integer.parseInt(re.index) + 1;
			// On the last paper (for example index "4" with count 5) the server is asked to return
			// the current paper again.
			if (i == count) {
				viewStuExamId = re.stuExamId;
			}
			pd.show();
			getSave();
		}else if(v.getId()==R.id.sure){
			if(re==null){
				showToast("数据异常");
			}else{				
				String[] times = pick.getTime();
				// Each picker field below 10 gets a leading zero, so a month of "3" becomes "03".
				time = times[0] + "-"
						+ (times[1].length() > 1 ? times[1] : ("0" + times[1]))
						+ "-"
						+ (times[2].length() > 1 ? times[2] : ("0" + times[2]))
						+ " "
						+ (times[3].length() > 1 ? times[3] : ("0" + times[3]))
						+ ":"
						+ (times[4].length() > 1 ? times[4] : ("0" + times[4]))
						+ ":"
						+ (times[5].length() > 1 ? times[5] : ("0" + times[5]));
				pd.show();
				doBack();
			}
		}else if(v.getId()==R.id.cancel){
			time1Layout.setVisibility(View.GONE);
		}
	}

	/**
	 * 点击返回按钮，返回到上一页，若上一页已经为空，则返回上一个Activity
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes the picker first, then leaves the detail view, and only then
		// finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if(time1Layout.getVisibility()==View.VISIBLE){
				time1Layout.setVisibility(View.GONE);
				return true;
			}else if(!isExam){
				infoLayout.setVisibility(View.GONE);
				examLayout.setVisibility(View.VISIBLE);
				isExam=true;
				return true;
			}else{
				// 如果不是评语视图，则返回上一级目录
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onDestroy() {
		// Asks the server to clear the cache for this exam; its reply (what 5) is ignored.
		clearCache();
		if (imagedialog != null) {
			imagedialog.dismiss();
			imagedialog = null;
		}
		super.onDestroy();
	}
}
