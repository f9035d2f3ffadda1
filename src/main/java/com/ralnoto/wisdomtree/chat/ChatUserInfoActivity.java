/*
 * Shows another user's profile, with name, avatar, and the course and class found for the passed
 * class id, and can open a one-to-one conversation with them. intData reads every value from the
 * launching intent and the chat SDK before intView fills the views, so intData must run first. The
 * send button starts ConversationActivity for a result with the same values; a result code of 100
 * from it is passed up through setResult and closes this screen too.
 */
package com.ralnoto.wisdomtree.chat;

import static com.ralnoto.wisdomtree.chat.ChatParameter.TO_HEAD_PIC;
import static com.ralnoto.wisdomtree.chat.ChatParameter.TO_REAL_NAME;
import static com.ralnoto.wisdomtree.chat.ChatParameter.TO_USER_ID;
import static com.ralnoto.wisdomtree.chat.ChatParameter.TO_USER_TYPE;
import static com.ralnoto.wisdomtree.chat.ChatParameter.USER_TYPE;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.entity.MyCourse;
import com.ralnoto.wisdomtree.login.MyCourseUtils;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.widget.PageTop;
import com.baidu.mobstat.StatService;
import com.easemob.chat.EMChatManager;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ChatUserInfoActivity extends BaseActivity implements OnClickListener{

	private PageTop pt;
	
	private TextView cousreTv1;
	private TextView classTv1;
	private TextView nameTv;
	private ImageView iv_userhead;
	/**
	 * Stay empty when no course matches classID, so those text views show blank.
	 */
	private String className = "";
	private String courseName = "";
	private Intent intent;
	/** 当前使用的环信id */
	private String currentAcount;
	/** 对方昵称 */
	private String toRealName;
	/** 对方头像URL */
	private String toHeadPic;
	/** 对方用户ID */
	private String toUserId;
	/** 对方环信用户ID */
	private String toChatUsername;
	/** 对方用户类型 */
	private int toUserType ;
	/** 当前登录用户类型 */
	private int userType ;
	
	private String classID ;//班级id
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_user_info);
		intent = getIntent();
		intData();
		intView();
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
	
	private void intData(){
		currentAcount = EMChatManager.getInstance().getCurrentUser();
		toRealName = intent.getStringExtra(TO_REAL_NAME);
		toHeadPic = intent.getStringExtra(TO_HEAD_PIC);
		// Relative avatar paths get IP.BASE_IMG prepended; the TO_HEAD_PIC extra must be present,
		// since startsWith is called on it.
		toHeadPic = (toHeadPic.startsWith("http://") || toHeadPic.startsWith("https://")) ? toHeadPic : (IP.BASE_IMG + toHeadPic);
		toUserId = intent.getStringExtra(TO_USER_ID);
		// The other party's type defaults to 1, and the signed-in user's type to 0, when the extra
		// is absent.
		toUserType = intent.getIntExtra(TO_USER_TYPE , 1);
		// The chat account name comes from the plain "userId" key, separate from TO_USER_ID, and
		// is used by the self-chat check and passed to the conversation.
		toChatUsername = intent.getStringExtra("userId");
		classID = intent.getStringExtra("classId");
		userType = intent.getIntExtra(USER_TYPE, 0);
		// Looks up a MyCourse by classID; a null result leaves both labels empty.
		MyCourse curCourse = MyCourseUtils.isMyCourseByClassId(this, classID);
		if(curCourse != null){
			className = curCourse.className;
			courseName = curCourse.courseName;
		}
	}
	
	private void intView(){
		pt=(PageTop) findViewById(R.id.pt);
		pt.setText("个人资料");
		cousreTv1=(TextView) findViewById(R.id.courseTv1);
		classTv1 = (TextView) findViewById(R.id.classTv1);
		findViewById(R.id.sendMsg).setOnClickListener(this);
		iv_userhead=(ImageView) findViewById(R.id.iv_userhead);
		nameTv=(TextView) findViewById(R.id.nameTv);
		nameTv.setText(toRealName);
		ImageLoader.getInstance().displayImage(toHeadPic, iv_userhead);
		classTv1.setText(className);
		cousreTv1.setText(courseName);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sendMsg:
			// Compares chat account names, so a user cannot open a conversation with their own
			// account.
			if(toChatUsername.equals(currentAcount)){
				showToast("不能和自己聊天");
			}else{
				Intent i = new Intent(this, ConversationActivity.class);
				i.putExtra("chatType", 1);
				i.putExtra(TO_REAL_NAME, toRealName);
				i.putExtra(TO_USER_ID, String.valueOf(toUserId));
				i.putExtra(TO_HEAD_PIC, toHeadPic);
				i.putExtra(TO_USER_TYPE, toUserType);
				i.putExtra(USER_TYPE, userType);//当前登录用户的  用户身份
				i.putExtra("chatType", 1);
				i.putExtra("classId", classID);
				i.putExtra("userId", toChatUsername);
				// Request code 400 is matched in onActivityResult.
				startActivityForResult(i,400);
			}
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result 100 for request 400 closes this screen, passing 100 on to whichever screen
		// opened it.
		if(requestCode == 400 && resultCode == 100){
			setResult(100);
			finish();
		}
	}
}
