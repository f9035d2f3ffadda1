/*
 * Shows the totals of a vote one question at a time: the voter count against the total count, the
 * user's own answer and a pie chart of option counts. It first asks the server for the vote's
 * question ids (message 1), then loads question results (message 2) through the activity handler.
 * The current index moves only when a result arrives, in the direction set by proState. After the
 * first result, a Timer refetches the current question every 20 seconds through handlerLocal,
 * which redraws the result without touching index or the buttons; onDestroy stops the timer.
 */
package com.ralnoto.wisdomtree.vote;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.widget.MyPie;
import com.baidu.mobstat.StatService;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 投票调查
 */

public class VoteResultActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * Taken from the "voteId" extra when "from" is "create", otherwise from the id of the VoteInfo
	 * extra.
	 */
	private String voteId;

	private TextView number;// 回答问题人数
	private TextView myChoose;// 我的答案
	private MyPie myCircle;// 饼状图

	private TextView centerTv1,centerTv2;
	
	/**
	 * When this is "1", the line with the user's own answer is made visible.
	 */
	private String type;
	
	/**
	 * Filled from totalCount in the ids response; it stays "0" until that response arrives.
	 */
	private String stuSum = "0";
	
	/** 下一题/上一题 */
	private ImageButton rightBtn1,rightBtn2;
	
	/** 总体问题Id */
	private ArrayList<String> proIds;
	
	/** 问题 */
	private VoteChooseActivity.Result optionInfo;
	
	/** 利用Json自动格式化问题 */
	private Type idsType;
	private Type proType;
	
	private String urlIds = IP.ONLINE+"/onlineSchool/app/stFindQuestionItem";
	private String urlProblem = IP.ONLINE+"/onlineSchool/app/stFindQuestionTotalResult";
	
	/** 当前问题位置 0,1,2,3,4,... */
	private int index = -1;
	
	/**
	 * True for the first load and while a prev/next request is pending. The message-2 handler
	 * moves index only while it is set and clears it after each response. Its value is also passed
	 * to the pie, so timer refreshes pass false.
	 */
	private boolean isChange = true;
	/** 0没有　１上一题　２下一题 */
	private int proState = 0;
	
	/**
	 * Created by startTime and nulled by closeTime; both being null means the refresh is not
	 * running.
	 */
	private Timer timer;
	private TimerTask timerTask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signin_voteresult2);
		
		init();
		pd.show();
		getIDs();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this,"投票调查结果界面");
		StatService.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this,"投票调查结果界面");
		StatService.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		closeTime();
	}
	
	private void init(){
		proIds = new ArrayList<String>();
		idsType = new TypeToken<VoteChooseActivity.IdsJson>() {}.getType();
		proType = new TypeToken<VoteChooseActivity.ProJson>() {}.getType();
		
		if("create".equals(getIntent().getStringExtra("from"))){
			voteId = getIntent().getStringExtra("voteId");
		}else{
			VoteInfo vm = (VoteInfo) getIntent().getSerializableExtra("VoteInfo");
			voteId = vm.id;
		}
		type = getIntent().getStringExtra("type");
		
		
		centerTv1 = (TextView) findViewById(R.id.centerTv1);
		centerTv2 = (TextView) findViewById(R.id.centerTv2);
		rightBtn1 = (ImageButton) findViewById(R.id.rightBtn1);
		rightBtn2 = (ImageButton) findViewById(R.id.rightBtn2);
		
		number = (TextView) findViewById(R.id.number);
		myChoose = (TextView) findViewById(R.id.myChoose);
		myCircle = (MyPie) findViewById(R.id.myCircle);
		
		findViewById(R.id.leftBtn).setOnClickListener(this);
		rightBtn1.setOnClickListener(this);
		rightBtn2.setOnClickListener(this);
		
		number.setText(Html.fromHtml("投票人数:&nbsp;&nbsp;"+
				"<font color='#DF5D5D'>" + "0" + "</font>" +
				"&nbsp;/&nbsp;" +
				"<font color='#008573'>" + "0" + "<font>"));
		if("1".equals(type)){
			myChoose.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Dims the previous button at the first question and the next button at the last one; with a
	 * single question both are dimmed.
	 */
	private void initQuestion(){
		if(index==0){
			rightBtn2.setImageResource(R.drawable.btn_last_no);
		}else{
			rightBtn2.setImageResource(R.drawable.btn_last_h);
		}
		
		if(index==proIds.size()-1){
			rightBtn1.setImageResource(R.drawable.btn_next_no);
		}else{
			rightBtn1.setImageResource(R.drawable.btn_next_h);
		}
	}
	
	private void startTime(){
		if(timer==null){
			timer = new Timer();
		}
		if(timerTask==null){
			timerTask = new TimerTask() {
				@Override
				public void run() {
					getProblemLocal(index);
				}
			};
		}
		// The first refresh comes 10 s after the first result, then every 20 s. run executes on
		// the Timer's thread and reads index at that moment.
		timer.schedule(timerTask, 10000, 20000);
	}
	
	private void closeTime(){
		if(timer!=null){
			timer.cancel();
			timer = null;
		}
		if(timerTask!=null){
			timerTask.cancel();
			timerTask = null;
		}
	}
	
	/** 设置问题的答案 */
	private void initResult(String msg){
		try {
			JSONObject json = new JSONObject(msg);
			JSONObject result = json.getJSONObject("result");
			int voteUserCount = result.getInt("voteUserCount");
			number.setText(Html.fromHtml("投票人数:&nbsp;&nbsp;"+
					"<font color='#DF5D5D'>" + voteUserCount + "</font>" +
					"&nbsp;/&nbsp;" +
					"<font color='#008573'>" + stuSum + "<font>"));
			JSONObject answerMaps = result.getJSONObject("answerMaps");
			Iterator<String> it = answerMaps.keys();
			optionInfo.answers.clearValue();
			while(it.hasNext()){
				String key = it.next().toString();
				String answer = answerMaps.get(key).toString();
				// Each answerMaps key is placed by getKey at the slot for its first letter, so key
				// "C" fills slot 2.
				optionInfo.answers.setValue(getKey(key), answer);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		myChoose.setText(Html.fromHtml("我的答案是:&nbsp;&nbsp;"+
				"<font color='#008573'>" + formatLetter(optionInfo) + "<font>"));
		
		// The number of letters given to the pie is the number of option DTOs of the question.
		myCircle.setVaule(optionInfo.answers.getValue(),optionInfo.answers.getLetterValue(optionInfo.stVoteOptionDtos.size()), isChange);
	}
	
	/**
	 * Maps a key by its first character relative to 'A': "A" gives 0 and "C" gives 2. An empty key
	 * throws ArrayIndexOutOfBoundsException.
	 */
	private int getKey(String key){
		char k = key.toCharArray()[0];

		return k-'A';
	}
	
	/** 格式化答案 */
	private String formatLetter(VoteChooseActivity.Result rt){
		String re = "";
		
		// Uses only the first character of each userAnswer order.
		char[] ss = new char[rt.userAnswer.size()];
		for(int j=0;j<rt.userAnswer.size();j++){
			ss[j] = rt.userAnswer.get(j).order.toCharArray()[0];
		}
		
		// The swap loop leaves the letters in descending order, and the loop below prints them
		// backwards. Orders C, A, B therefore come out as "A B C " with a trailing space, and no
		// answers give "".
		for(int i=0;i<ss.length;i++){
			for(int j=0;j<ss.length;j++){
				if(ss[i]>ss[j]){
					char temp = ss[i];
					ss[i] = ss[j];
					ss[j] = temp;
				}
			}
		}
		
		for(int i=ss.length-1;i>=0;i--){
			re += ss[i] + " ";
		}
		return re;
	}
	
	/** 获取问题总体信息 */
	private void getIDs(){
		hashMap.clear();
		hashMap.put("voteId", voteId);
		
		// The response comes back to handleMessage as message 1.
		ThreadPoolUtils.execute(handler, urlIds, hashMap, 1);
	}
	
	/** 获取单个问题信息 */
	private void getProblem(int i){
		hashMap.clear();
		hashMap.put("questionId", proIds.get(i));
		hashMap.put("userId", AbleApplication.userId);
		
		// This request answers to the activity handler as message 2, which may move index.
		// getProblemLocal sends the same request to handlerLocal, which only redraws.
		ThreadPoolUtils.execute(handler, urlProblem, hashMap, 2);
	}
	
	/** 获取单个问题信息 */
	private void getProblemLocal(int i){
		hashMap.clear();
		hashMap.put("questionId", proIds.get(i));
		hashMap.put("userId", AbleApplication.userId);
		
		ThreadPoolUtils.execute(handlerLocal, urlProblem, hashMap, 2);
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handlerLocal = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if(msg.what==2){
				// Parses the response the same way as message 2 below, but changes no index,
				// buttons or counter text, so a timer refresh keeps the current question as it is.
				VoteChooseActivity.ProJson pr = gson.fromJson(msg.obj.toString(), proType);
				if(pr!=null&&pr.result!=null){
					optionInfo = pr.result;
					optionInfo.answers = new AnswerLetter();
					
					initResult(msg.obj.toString());
				}
			}			
		};
	};
	
	@Override
	public boolean handleMessage(Message msg) {
		if(msg.what==1){
			VoteChooseActivity.IdsJson ids = gson.fromJson(msg.obj.toString(), idsType);
			// With no questions, nothing more is requested and the timer never starts.
			if(ids==null||ids.result==null||ids.result.questionItem.size()==0){
				return super.handleMessage(msg);
			}
			stuSum = ids.result.totalCount;
			number.setText(Html.fromHtml("投票人数:&nbsp;&nbsp;"+
					"<font color='#DF5D5D'>" + "0" + "</font>" +
					"&nbsp;/&nbsp;" +
					"<font color='#008573'>" + stuSum + "<font>"));
			
			for (VoteChooseActivity.QuestionItem qi : ids.result.questionItem) {
				proIds.add(qi.id);
			}
			
			// The counter shows question 1 of N before the first result arrives.
			centerTv1.setText("1 /");
			centerTv2.setText(" "+proIds.size());
			
			getProblem(0);
			return false;
		} else if(msg.what==2){
			// The first result always sets index to 0. Later results move it one step in the
			// proState direction, but only while isChange is set. Because onClick only ever
			// requests index-1 or index+1, this keeps index matching the question just loaded.
			if(index==-1){
				index = 0;
			} else {
				if(isChange){
					if(proState==1){
						index--;
					} else if(proState==2){
						index++;
					}
				}
			}
			
			VoteChooseActivity.ProJson pr = gson.fromJson(msg.obj.toString(), proType);
			if(pr!=null&&pr.result!=null){
				optionInfo = pr.result;
				optionInfo.answers = new AnswerLetter();
				
				initResult(msg.obj.toString());
				initQuestion();
				centerTv1.setText(index+1+" /");
				
				// The timer is started once, on the first result that parses.
				if(timer==null&&timerTask==null){
					startTime();
				}
			}
			isChange = false;
		}
		return super.handleMessage(msg);
	}

	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.leftBtn){
			finish();
		}else if(v.getId()==R.id.rightBtn2){
			// Previous is requested only past the first question; index itself changes later, in
			// the handler, when the response arrives.
			if(index>0){
				proState = 1;
				isChange = true;
				pd.show();
				getProblem(index-1);
			}
		}else if(v.getId()==R.id.rightBtn1){
			if(index<proIds.size()-1){
				proState = 2;
				isChange = true;
				pd.show();
				getProblem(index+1);
			}
		}
	}

	/** 点击返回键返回 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			// -1 equals Activity.RESULT_OK, so back returns OK to the caller without extras.
			setResult(-1);
			finish();
			return true;
		} else{
		return super.onKeyDown(keyCode, event);
		}
	}
}
