/*
 * Shows one message passed in the intent extra "msg": its sender, time and HTML-rendered content,
 * plus agree and refuse buttons for unanswered course invitations. onCreate reads the message and
 * binds the views. For fromType 9 it posts code4 straight to the handler; otherwise it shows the
 * progress dialog and requests the sender's profile. Every reply comes back to handleMessage keyed
 * by code1 to code4. After the content is shown, a message whose isRead is 1 is reported through
 * setIsRead, and that reply lowers the locally stored unread count. Tapping agree or refuse sets
 * inviteChoose and opens a confirmation dialog, which calls actionCourse; the code3 reply hands
 * isAgree back to the caller and closes the screen.
 */
package com.ralnoto.wisdomtree.message;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.utils.FileUtil;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.widget.MyAlertDialog;
import com.baidu.mobstat.StatService;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.HashMap;

/**
 * 
 * 邀请消息展示
 * 
 *
 */
public class MessageContentActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout contentLayout;
	private ImageView msgPhoto;
	private TextView msgTime;
	private TextView msgName;
	private TextView msgContent;
	private TextView msgAffairState;
	private RelativeLayout bottomLayout;
	private TextView refuse;
	private TextView agree;
	private MessageActivity.MessageInfo msgInfo;
	
	private MyAlertDialog actionDialog;
	
	/**
	 * The two HXAPP endpoints fetch the sender's profile and mark groups as read. The ONLINE
	 * endpoint records the answer to an invitation.
	 */
	private final String urlUserInfo = IP.HXAPP + "/app-web-service/appserver/base/findUserInfoById";
	private final String urlIsRead = IP.HXAPP + "/app-web-service/appserver/base/changeIsRead";
	private String urlInvite = IP.ONLINE + "/onlineSchool/app/updateInviteStatus";
	
	/**
	 * Used as both request and reply codes: 1 for the sender profile, 2 for marking as read, 3 for
	 * the invite answer. Code 4 is posted locally for fromType 9 messages, which need no profile
	 * request.
	 */
	private final int code1 = 1, code2 = 2, code3 = 3, code4 = 4;
	/**
	 * 1 means agree and 2 means refuse. The value is sent as "result" and read again when the
	 * code3 reply arrives.
	 */
	private int inviteChoose;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_messagecontent);
		initData();
		initView();
		// fromType is a boxed value here, so it is null-checked before being compared with 9.
		if (msgInfo != null && msgInfo.fromType != null && msgInfo.fromType == 9) {
			handler.sendEmptyMessage(code4);
		} else {
			pd.show();
			getUserInfo();
		}
		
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
	protected void onStop() {
		// The confirmation dialog is dismissed before the activity stops, so it is not left
		// attached to a hidden window.
		closeDialog(actionDialog);
		super.onStop();
	}

	public void initData() {
		msgInfo = (MessageActivity.MessageInfo) getIntent().getSerializableExtra("msg");
	}

	public void initView() {
		findViewById(R.id.leftBtn).setOnClickListener(this);
		
		contentLayout = (RelativeLayout) findViewById(R.id.contentLayout);
		msgAffairState = (TextView) findViewById(R.id.msgAffairState);
		msgPhoto = (ImageView) findViewById(R.id.msgPhoto);
		msgTime = (TextView) findViewById(R.id.msgTime);
		msgName = (TextView) findViewById(R.id.msgName);
		msgContent = (TextView) findViewById(R.id.msgContent);
		bottomLayout = (RelativeLayout) findViewById(R.id.bottomLayout);
		refuse = (TextView) findViewById(R.id.refuse);
		agree = (TextView) findViewById(R.id.agree);
		
		// Makes the message text selectable, so links and text can be copied.
		msgContent.setTextIsSelectable(true);
		refuse.setOnClickListener(this);
		agree.setOnClickListener(this);
	}

	private void updateUserInfo(UserInfo userInfo) {
		if (userInfo != null) {
			// With no avatar URL, or when loading fails, a circular default head image is drawn
			// instead. A successful load is also redrawn as a circle with a white border.
			if (TextUtils.isEmpty(userInfo.headPicUrl)) {
				msgPhoto.setImageBitmap(FileUtil.getImageCircle(this, R.drawable.head_default, 2, "#ffffffff"));
			} else {
				AbleApplication.iLoader.displayImage(userInfo.headPicUrl, msgPhoto, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}
					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						((ImageView) view).setImageBitmap(FileUtil.getImageCircle(MessageContentActivity.this,
								R.drawable.head_default, 2, "#ffffffff"));
					}
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						((ImageView) view).setImageBitmap(FileUtil.getImageCircle(MessageContentActivity.this,
								imageUri, 2, "#ffffffff", R.drawable.head_default));
					}
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});
			}
			msgName.setText(userInfo.realName);
		} else {
			msgPhoto.setImageBitmap(FileUtil.getImageCircle(this, R.drawable.head_default, 2, "#ffffffff"));
			msgName.setText("智慧树客服");
		}
		
	}
	
	private void updateContent() {
		msgTime.setText(msgInfo.createTime);
		// The whitespace runs inside the 《》 title brackets are removed before the general newline
		// replacement. If the order were reversed, their newlines would already be <br/> tags and
		// these patterns would no longer match.
		msgInfo.content = msgInfo.content.replace("《\n\t\t      \t\n\t\t      \t", "《");
		msgInfo.content = msgInfo.content.replace("\n\t\t      \t》", "》");
		msgInfo.content = msgInfo.content.replace("\n", "<br/>");
		msgInfo.content = msgInfo.content.replace("http", " http");//链接前加空格
		// Html.fromHtml turns the inserted <br/> tags into line breaks.
		msgContent.setText(Html.fromHtml(msgInfo.content));
		if (msgInfo.fromType != null && 8 == msgInfo.fromType) {
			if (msgInfo.inviteInfo != null) {
				// The buttons appear only when no answer has been recorded and the invite has a
				// type. Otherwise the recorded answer is shown as coloured text, and any other
				// status leaves that text unchanged.
				if (TextUtils.isEmpty(msgInfo.inviteInfo.status) && !TextUtils.isEmpty(msgInfo.inviteInfo.type)) {
					bottomLayout.setVisibility(View.VISIBLE);
				} else {
					bottomLayout.setVisibility(View.GONE);
					if ("已同意".equals(msgInfo.inviteInfo.status)) {
						msgAffairState.setText("已同意");
						msgAffairState.setTextColor(getResources().getColor(R.color.course_text));
					} else if ("已拒绝".equals(msgInfo.inviteInfo.status)) {
						msgAffairState.setText("已拒绝");
						msgAffairState.setTextColor(getResources().getColor(R.color.red));
					}
				}
			}
		} else if (msgInfo.fromType != null && 4 == msgInfo.fromType) {
			if (msgInfo.homeworkInfo != null) {
				// For fromType 4, homework status 1 reads as approved and 2 as rejected. Other
				// values leave the state text as it is.
				if (1 == msgInfo.homeworkInfo.status) {
					msgAffairState.setText("申请已通过");
					msgAffairState.setTextColor(getResources().getColor(R.color.course_text));
				} else if (2 == msgInfo.homeworkInfo.status) {
					msgAffairState.setText("申请未通过");
					msgAffairState.setTextColor(getResources().getColor(R.color.red));
				}
			}
		}
	}
	
	@SuppressLint("ResourceAsColor") 
	private void showActionDialog() {
		if (!isFinishing()) {
			// The dialog is built once and reused, so only its message changes between opens.
			if (actionDialog == null) {
				actionDialog = new MyAlertDialog.Builder(this)
						.setButtonColor(R.color.small_black, Color.WHITE, R.color.common)
						.setPositiveButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).setNegativeButton("确定", new DialogInterface.OnClickListener() {
							// Only the 确定 button sends the answer: it shows the progress dialog
							// and calls actionCourse. The other button just dismisses.
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								pd.show();
								actionCourse();
							}
						})
						.create();
			}
			// The wording follows inviteChoose: 1 produces "同意" and 2 produces "拒绝".
			actionDialog.setMessage("确认" + (inviteChoose == 1 ? "同意" : "拒绝") + "此课程邀请？");
			actionDialog.show();
		}
	}
	
	private void getUserInfo() {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("userId", msgInfo.senderUserId + "");
		ThreadPoolUtils.execute(handler, urlUserInfo, hashMap, code1, code1);
	}
	
	private void setIsRead() {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("groupIds", msgInfo.groupId);
		ThreadPoolUtils.execute(handler, urlIsRead, hashMap, code2, code2);
	}
	
	private void actionCourse() {
		// The shared map is reused across requests, so it is cleared first to keep earlier
		// parameters out of this one.
		hashMap.clear();
		// The class id and course name are sent only when agreeing. The other fields go with both
		// answers.
		if (inviteChoose == 1) {
			hashMap.put("claId", msgInfo.inviteInfo.claId);
			hashMap.put("courseName", msgInfo.inviteInfo.courseName);
		}
		hashMap.put("inviterId", msgInfo.inviteInfo.inviterId);
		hashMap.put("userId", AbleApplication.userId);
		hashMap.put("recruitId", msgInfo.inviteInfo.recruitId);
		hashMap.put("uuId", msgInfo.inviteInfo.uuId);
		hashMap.put("result", inviteChoose + "");
		ThreadPoolUtils.execute(handler, urlInvite, hashMap, code3, code3);
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		
		if (msg.what == code1) {//用户信息
			// Setting arg1 to -1 keeps the final return from short-circuiting, so this reply also
			// reaches the base handler.
			msg.arg1 = -1;
			if(msg.obj.toString()  != null){
				
				UserResponse userResp = gson.fromJson(msg.obj.toString(), UserResponse.class);  
				
				// Marking as read is requested only after the profile reply, and only for an
				// isRead value of 1.
				if (msgInfo.isRead == 1) {
					setIsRead();
				}
				
				updateUserInfo(userResp.rt);
				updateContent();
				contentLayout.setVisibility(View.VISIBLE);
				
			}
		} else if (msg.what == code2){//设为已读
			if(msg.obj.toString()  != null){
				IsReadResponse isReadResp = gson.fromJson(msg.obj.toString(), IsReadResponse.class);  
				msg.arg1 = -1;
				
				// The count is stored per user as a string. For example, a stored "5" with rt 2
				// becomes "3". An empty value or a count of 0 or less is left alone.
				String unreadCount = AbleApplication.config.getMessage("message_unreadCount_" + AbleApplication.userId, null);
				if (!TextUtils.isEmpty(unreadCount)) {
					int msgCount = Integer.parseInt(unreadCount);
					if (msgCount > 0) {
						AbleApplication.config.setMessage("message_unreadCount_" + AbleApplication.userId, msgCount - isReadResp.rt + "");
					}
				}
				// Result 1 tells the calling screen that read state changed.
				setResult(1);
			}
		} else if (msg.what == code3){//提交
			Intent intent = new Intent();
			// The caller learns the answer through the isAgree extra. Only an agreement also sets
			// AbleApplication.courseState to 2.
			if (inviteChoose == 1) {
				intent.putExtra("isAgree", 1);
				AbleApplication.courseState = 2;
				msgAffairState.setText("已同意");
				msgAffairState.setTextColor(getResources().getColor(R.color.course_text));
			} else if (inviteChoose == 2) {
				intent.putExtra("isAgree", 2);
				msgAffairState.setText("已拒绝");
				msgAffairState.setTextColor(getResources().getColor(R.color.course_text));
			}
			bottomLayout.setVisibility(View.VISIBLE);
			bottomLayout.setVisibility(View.GONE);
			// The screen closes as soon as the answer is recorded, so the state text set above is
			// not seen here.
			setResult(1, intent);
			finish();
		} else if (msg.what == code4){//官方帖子
			// The code4 path marks the message read directly, because no profile request comes
			// first.
			if (msgInfo.isRead == 1) {
				setIsRead();
			}
			msgName.setText("智慧树");
			msgPhoto.setImageBitmap(FileUtil.getImageCircle(this, R.drawable.square_logo, 2, "#ffffffff"));
			updateContent();
			contentLayout.setVisibility(View.VISIBLE);
		}
		// Messages whose arg1 is 2 stop here with false; every other message is passed to
		// BaseActivity.handleMessage.
		return msg.arg1 == 2 ? false : super.handleMessage(msg);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.leftBtn) {
			finish();
		} else if (v.getId() == R.id.refuse) {
			inviteChoose = 2;
			showActionDialog();
		} else if (v.getId() == R.id.agree) {
			inviteChoose = 1;
			showActionDialog();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key's press event is consumed to close the screen. Other keys go to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * 解析是否是邀请课程
	 */
	public class InviteResponse {
		public boolean state;
		public String msg;
		public String status;
	}
	
	/**
	 * 解析用户信息
	 */
	public class UserResponse {
		public String status;
		public String msg;
		public UserInfo rt;
	}
	
	public class UserInfo {
		public String id;
		public String userName;
		public String realName;
		public String headPicUrl;
		public String introduction;
	}
	
	/**
	 * 解析修改是否已读
	 */
	public class IsReadResponse {
		public String status;
		public String msg;
		public int rt;
	}

}
