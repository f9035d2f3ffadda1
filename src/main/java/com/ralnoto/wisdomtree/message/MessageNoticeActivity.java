package com.ralnoto.wisdomtree.message;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioGroup;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.login.MyFunctionFragment;
import com.ralnoto.wisdomtree.receiver.Action;
import com.ralnoto.wisdomtree.study.StudyUtil;
import com.ralnoto.wisdomtree.utils.TimeHelper;
import com.ralnoto.wisdomtree.widget.MyListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Two tabs, notices and messages, each with its own list, adapter and page counter. Notices load
 * on open; messages load the first time their tab is chosen.
 */
public class MessageNoticeActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener{

	private final int code1 = 1;	//获取消息（通知）的标识
	private final int code2 = 2;	//获取消息（消息）的标识
	private final int code3 = 3;	//清空消息未读数目的标识
	private final int code4  = 4;	//清空通知数量用的标识
	private final int code5 = 5;	//获取未读数目的标识

    public static MessageNoticeActivity messageNoticeActivity;
	private List<MessageEntity> noticeList;
	private List<MessageEntity> messageList;
	private MessageAdapter noticeAdapter;
	private MessageAdapter messageAdapter;
	
	/**
	 * Matches a prefix in 【】 or [] brackets. handlerSuccess strips it from message titles.
	 */
	private final String infoTitle = "([【]|[\\[])([\u4E00-\u9FA5a-zA-Z0-9]|[.]|[\\/,。`~·、《》<>，；【】;‘’''“”?（）()-_=+!@#$%&*￥\"\\？\\[\\]\\^])*?([\\]]|[】])";
	
	private boolean isFromMy;	//是否从我的模块进来 的标识;若isFromMy=true则不请求未读数目,否则请求
	private MyFunctionFragment.MsgUnreadCountResponse msgUnreadCountResponse;
	
	private MyListView noticeListView;
	private MyListView messageListView;
	
	private RadioGroup radioGroup;
	private int pageMessage = 1;
	private int pageNotice = 1;
	private final int pageSize = 20;
	
	private View notice_line;
	private View message_line;
	
	private View newCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_notice);
		initDate();
		initView();
	}
	

	private void initDate(){
		msgUnreadCountResponse = (MyFunctionFragment.MsgUnreadCountResponse) getIntent().getSerializableExtra("msgUnreadCountResponse");
		isFromMy  = getIntent().getBooleanExtra("isFromMy", false);
		messageNoticeActivity = this;
		noticeList = new ArrayList<MessageEntity>();
		messageList = new ArrayList<MessageEntity>();
		noticeAdapter = new MessageAdapter(this,noticeList, false);
		messageAdapter = new MessageAdapter(this, messageList, true);
	}
	
	private void initView(){
		findViewById(R.id.backBtn).setOnClickListener(this);
		
		radioGroup = (RadioGroup)findViewById(R.id.radioGroup);
		radioGroup.setOnCheckedChangeListener(this);
		
		noticeListView = (MyListView) findViewById(R.id.noticeListView);
		noticeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is the list's header row, so row n maps to noticeList index n-1.
				if(position == 0) return;
				if(noticeList != null && noticeList.size()>0  && noticeList.size() > position-1){
					MessageEntity msgInfo = noticeList.get(position -1);
					Intent intent = new Intent(MessageNoticeActivity.this,MessageDetailActivity.class);
					intent.putExtra("messageEntity",msgInfo);
					startActivity(intent);
				}
			}
		});
		
		messageListView = (MyListView) findViewById(R.id.messageListView);
		noticeListView.setonRefreshListener(new MyListView.OnRefreshListener() {
		
			@Override
			public void onRefresh() {
				pageNotice = 1;
				// Going back to page 1 makes handlerSuccess clear the list before adding the
				// reply.
				MessageUtil.findNotice(handler, hashMap, pageNotice, code1);
			}
		});
		noticeListView.setOnFootClickListener(new MyListView.OnFootClickListener() {
		
			@Override
			public void onClick() {
				// pageNotice has already been advanced past the last loaded page, so the footer
				// fetches the next one.
				MessageUtil.findNotice(handler, hashMap, pageNotice, code1);
			}
		});
		
		messageListView.setonRefreshListener(new MyListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				pageMessage = 1;
				MessageUtil.findMessage(handler, hashMap, pageMessage, code2);
			}
		});
		
		messageListView.setOnFootClickListener(new MyListView.OnFootClickListener() {
			
			@Override
			public void onClick() {
				MessageUtil.findMessage(handler, hashMap, pageMessage, code2);
			}
		});
		
		notice_line = findViewById(R.id.notice_line);
		message_line = findViewById(R.id.message_line);
		message_line.setVisibility(View.INVISIBLE);
		newCount = findViewById(R.id.newCount);
		
		noticeListView.setAdapter(noticeAdapter);
		messageListView.setAdapter(messageAdapter);
		messageListView.setVisibility(View.GONE);
		noticeListView.doRefresh();
		
		// When the caller passed unread counts, they drive the message badge. Notices are being
		// shown, so their count is cleared on the server. Without counts, they are fetched, unless
		// the screen was opened from the My module.
		if(msgUnreadCountResponse != null){
			if(msgUnreadCountResponse.msgCount >0){
				newCount.setVisibility(View.VISIBLE);
			}else{
				newCount.setVisibility(View.GONE);
			}
			if(msgUnreadCountResponse.notiCount >0){
				MessageUtil.clearNoticeCount(handler, hashMap, code4);
			}
		}else{
			newCount.setVisibility(View.GONE);
			if(!isFromMy){
				StudyUtil.getMsgUnreadCount(handler,hashMap,code5);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			finish();
			break;
			
		}
	}


	@Override
	public boolean handleMessage(Message msg) {
		// arg1 is set to -1 so the failure check below skips list replies. Replies with any other
		// what keep their arg1, and 1 or 2 routes them to handlerFail.
		if (msg.what == code1 ||msg.what == code2) {
			msg.arg1 = -1;
			try {
				handlerSuccess(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if(msg.what == code3){
			IntegerResponse json = gson.fromJson(msg.obj.toString(),IntegerResponse.class);
			if(json != null && json.rt ==1 && newCount != null){
				newCount.setVisibility(View.GONE);
				// 999 tells the caller the counts changed. The stored time key is reset to 0 and a
				// user info broadcast is sent, only when not opened from My.
				setResult(999);
				if(!isFromMy){
					AbleApplication.config.setTime("my_page_newMessageCountTime", 0L);
					Action.updateUserInfoBroadcast(MessageNoticeActivity.this);
				}
			}
		}else if(msg.what == code4){
			IntegerResponse json = gson.fromJson(msg.obj.toString(),IntegerResponse.class);
			if(json != null && json.rt ==1){
				setResult(999);
				if(!isFromMy){
					AbleApplication.config.setTime("my_page_newMessageCountTime", 0L);
					Action.updateUserInfoBroadcast(MessageNoticeActivity.this);
				}
			}
		}else if(msg.what == code5){
			msgUnreadCountResponse = gson.fromJson(msg.obj.toString(), MyFunctionFragment.MsgUnreadCountResponse.class);
			if(msgUnreadCountResponse != null && msgUnreadCountResponse.msgCount > 0){
				// isAlreadyDo means the message tab was already opened and its count cleared, so
				// the badge stays hidden.
				if(newCount !=null&&!isAlreadyDo){
					newCount.setVisibility(View.VISIBLE);
				}
				if(msgUnreadCountResponse.notiCount > 0){
					MessageUtil.clearNoticeCount(handler, hashMap, code4);
				}
			}
		}
		if (msg.arg1 == 1 || msg.arg1 == 2) {
			try {
				handlerFail(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return super.handleMessage(msg);
	}

	
	private void handlerSuccess(Message msg){
		MessageNoticeResponse json = gson.fromJson(msg.obj.toString(),MessageNoticeResponse.class);
		
		if(msg.what == code1){
			if (pageNotice == 1) {
				noticeList.clear();
				noticeListView.onRefreshComplete();
			}
			// A null rt ends paging. A full page of pageSize items means more may follow; a
			// shorter one, e.g. 13, marks the last page.
			if (json.rt == null) {
				noticeListView.onLoadFinal();
			} else {
				// pageSize must equal the "pageSize" value MessageUtil sends, or this check never
				// sees a full page.
				if (json.rt.size() == pageSize) {
					noticeListView.onLoadComplete();
				} else {
					noticeListView.onLoadFinal();
				}
				for (int i = 0; i < json.rt.size(); i++) {
					MessageEntity info = json.rt.get(i);
					// A createTime that fails to parse leaves showTime null, but the notice is
					// still added. In the message branch below, such an exception ends the loop,
					// and handleMessage catches it.
					try {
						info.showTime = TimeHelper.dataString(info.createTime);
					} catch (Exception e) {
						e.printStackTrace();
					}
					noticeList.add(info);
				}
				// The page only advances when rt is non-null, so a null reply is retried with the
				// same page.
				pageNotice ++;
			}
			noticeAdapter.notifyDataSetChanged();
		}else if(msg.what == code2){
			if (pageMessage == 1) {
				messageList.clear();
				messageListView.onRefreshComplete();
			}
			if (json.rt == null) {
				messageListView.onLoadFinal();
			} else {
				if (json.rt.size() == pageSize) {
					messageListView.onLoadComplete();
				} else {
					messageListView.onLoadFinal();
				}
				for (int i = 0; i < json.rt.size(); i++) {
					MessageEntity info = json.rt.get(i);
					if(info.title !=null){
						info.title = info.title.replaceAll(infoTitle, "");
					}
					info.showTime = TimeHelper.dataString(info.createTime);
					messageList.add(info);
				}
				pageMessage ++;
			}
			messageAdapter.notifyDataSetChanged();
		}
		
		// Both list backgrounds are refreshed after either reply, based on whether each list has
		// items.
		if (noticeList.size() != 0) {
			noticeListView.setBackgroundColor(-986896);
		} else {
			noticeListView
					.setBackgroundColor(16777215);
		}
		if (messageList.size() != 0) {
			messageListView.setBackgroundColor(-986896);
		} else {
			messageListView
					.setBackgroundColor(16777215);
		}
	}
	
	private void handlerFail(Message msg){
		if(msg.arg1 == 1){
			if (pageNotice == 1) {
				noticeListView.onRefreshComplete();
			}
			noticeListView.onLoadFinal();
		}else if(msg.arg1 == 2){
			if (pageMessage == 1) {
				messageListView.onRefreshComplete();
			}
			messageListView.onLoadFinal();
		}
		if (noticeList.size() != 0) {
			noticeListView.setBackgroundColor(-986896);
		} else {
			noticeListView
					.setBackgroundColor(16777215);
		}
		if (messageList.size() != 0) {
			messageListView.setBackgroundColor(-986896);
		} else {
			messageListView
					.setBackgroundColor(16777215);
		}
	}
	
	private boolean isAlreadyDo = false;
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if(checkedId == R.id.noticeBtn){
			noticeListView.setVisibility(View.VISIBLE);
			messageListView.setVisibility(View.GONE);
			notice_line.setVisibility(View.VISIBLE);
			message_line.setVisibility(View.INVISIBLE);
		}else if(checkedId == R.id.messageBtn){
			// Only the first switch to messages loads page 1 and asks the server to clear the
			// unread message count.
			if(!isAlreadyDo){
				messageListView.doRefresh();
				isAlreadyDo = true;
				if(msgUnreadCountResponse != null && msgUnreadCountResponse.msgCount >0){
					MessageUtil.clearMessageCount(handler, hashMap, code3);
				}
			}
			noticeListView.setVisibility(View.GONE);
			messageListView.setVisibility(View.VISIBLE);
			notice_line.setVisibility(View.INVISIBLE);
			message_line.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * gson fills the private fields by name, so rt must match the JSON key.
	 */
	private class MessageNoticeResponse{
		private List<MessageEntity> rt;
	}
	
	private class IntegerResponse{
		private int rt;	
	}
}
