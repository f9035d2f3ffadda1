/*
 * Lets the user invite someone as an observing teacher for a course and deliver the invitation by
 * SMS or WeChat. The phone number is typed in or picked from contacts. Tapping next validates the
 * inputs into the phone and name fields, then opens a share dialog. Both channels first post the
 * invitation through inviteFriend; handleMessage then branches on arg1 (1 for SMS, 2 for WeChat)
 * to call send() or open the WeChat share. The hashMap is shared and cleared before each request,
 * and pd is shown before a request and dismissed in the handler.
 */
package com.ralnoto.wisdomtree.invite;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.entity.MyCourse;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.score.CourseScoreActivity;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.widget.PageTop;
import com.baidu.mobstat.StatService;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class InviteFriendActivity extends BaseActivity implements
		OnClickListener {
	private SimpleDateFormat sdf;
	/**
	 * Registration request sent first on both paths; smUrl is only called after it returns "0" for
	 * the SMS path.
	 */
	private String inviteUrl = IP.ONLINE + "/onlineSchool/app/inviteObserveTeacher";
	private String smUrl = IP.ONLINE + "/onlineSchool/app/inviteObserveTeacherSMS";
	/**
	 * Request code for the contact picker; the invite-code screen uses the literal 8 instead.
	 */
	private final int PICK_CONTACT = 7;
	private EditText phoneEt, nameEt;
	/**
	 * Set by sureStringNotNull; inviteFriend rewrites phone to digits only before send and
	 * initWeChat read it.
	 */
	private String phone, name;
	private MyCourse c;
	private TextView contact;
	/**
	 * Today's successful SMS invites, loaded by getInviteCount when SMS is chosen and persisted
	 * after each success.
	 */
	private int count;
	private Dialog shareDialog;
	private TextView cname;
    private IWXAPI wxApi;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invite_friend_sms);
		// A day-only pattern, so the stored counter resets once the formatted day stops matching
		// today.
		sdf = new SimpleDateFormat("yyyy/MM/dd");
		// Required extra: courseName is read right away below, and recruitId is read in every
		// request.
		c = (MyCourse) getIntent().getSerializableExtra("MyCourse");
		PageTop pt = (PageTop) findViewById(R.id.pt);
		pt.setText("邀请好友");
		pt.setLeftBtn(R.drawable.cancle, this);
		phoneEt = (EditText) findViewById(R.id.phone);
		nameEt = (EditText) findViewById(R.id.realName);
		contact = (TextView) findViewById(R.id.contact);
		contact.setOnClickListener(this);
		cname = (TextView) findViewById(R.id.cname);
		cname.setText("您将邀请好友加入《" + c.courseName + "》课程观摩班!");
		Button nextBtn = (Button) findViewById(R.id.nextBtn);
		nextBtn.setOnClickListener(this);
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
	 * The stored value has the form "day:count". A matching day returns the count, for example
	 * "<today>:3" gives 3. A stale day clears the entry, and both a stale day and an empty value
	 * give 0.
	 */
	private int getInviteCount() {
		int i = 0;
		String invitecount = AbleApplication.config.getInviteCount(AbleApplication.userId);
		if(!TextUtils.isEmpty(invitecount)) {
			String[] counts = invitecount.split(":");
			if(sdf.format(new Date()).equals(counts[0])) {
				i = Integer.valueOf(counts[1]);
			} else {
				AbleApplication.config.clearInviteCount(AbleApplication.userId);
			}
		}
		return i;
	}
	
	private void inviteFriend(int way) {
		// The +86 prefix must go before stripping non-digits; otherwise its 86 would stay. For
		// example, "+86 138-1234-5678" becomes " 138-1234-5678" and then "13812345678".
		if(phone.startsWith("+86")) {
			phone = phone.substring(3, phone.length());
		}
		phone = phone.replaceAll("\\D", "");
		// Cleared so keys from an earlier send() request, such as teacherName, are not posted
		// again.
		hashMap.clear();
		hashMap.put("recruitId", c.recruitId);
		hashMap.put("userId", AbleApplication.userId);
		hashMap.put("phoneNum", phone);
		// Result arrives as what 2, with the channel value available as arg1.
		ThreadPoolUtils.execute(handler, inviteUrl, hashMap, 2, way);
		
	}
	
	/**
	 * Reached only from handleMessage after the invitation succeeded on the SMS path; its result
	 * arrives as what 1.
	 */
	private void send() {
		hashMap.clear();
		hashMap.put("userId", AbleApplication.userId);
		hashMap.put("recruitId", c.recruitId);
		hashMap.put("userName", AbleApplication.config.getUser("realName"));
		hashMap.put("teacherName", name);
		hashMap.put("phoneNum", phone);
		ThreadPoolUtils.execute(handler, smUrl, hashMap, 1);
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			pd.dismiss();
			sendSMSJson smJson = gson.fromJson(msg.obj.toString(), sendSMSJson.class);
			if(smJson.res) {
				showToast("短信发送成功");
				// count holds the value getInviteCount loaded when SMS was picked, including on
				// the invite-code path.
				count ++;
				AbleApplication.config.setInviteCount(AbleApplication.userId, sdf.format(new Date()) + ":" + count);
				finish();
			} else {
				showToast("短信发送失败");
			}
			break;
		case 2:
			inviteFriendJson ifJson = gson.fromJson(msg.obj.toString(), inviteFriendJson.class);
			// "0" means the invitation was accepted. The listed codes each show a message, and any
			// other code shows nothing.
			if("0".equals(ifJson.res)) {
				if(msg.arg1 == 1) {
					send();
				} else if (msg.arg1 == 2) {
					pd.dismiss();
					initWeChat(c);
					finish();
				}
			} else if("1".equals(ifJson.res)) {
				showToast("账号已存在");
			} else if("-5".equals(ifJson.res)) {
				showToast("操作异常");
			} else if("-2".equals(ifJson.res)) {
				showToast("该账号已经是助教或主教");
			}
			break;
		}
		return super.handleMessage(msg);
	}

	public boolean sureStringNotNull() {
		boolean isC = false;
		phone = phoneEt.getText().toString().trim();
		name = nameEt.getText().toString().trim();
		// Accepts an optional +86 with an optional space or dash, then 1, a digit from 3 to 8, and
		// nine more digits with optional separators. After inviteFriend strips the separators,
		// this leaves exactly 11 digits, which initWeChat's substring(7, 11) relies on.
		if (!(phone
				.matches("^([+][8][6]([ ]|[-])?)?[1][3-8][0-9]([ ]?|[-]?)[0-9]{4}([ ]?|[-]?)\\d{4}$"))) {
			showToast("请输入正确的手机号码！");
		} else if ("".equals(name)) {
			showToast("真实姓名不能为空");
		} else {
			isC = true;
		}
		return isC;
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		// leftBtn is the PageTop button wired to this listener in onCreate.
		case R.id.leftBtn:
			finish();
			break;

		case R.id.contact:
			intent = new Intent(Intent.ACTION_PICK,
					ContactsContract.Contacts.CONTENT_URI);
			startActivityForResult(intent, PICK_CONTACT);
			break;

		case R.id.nextBtn:
			if (sureStringNotNull()) {
				showShareDialog();
			}
			break;

		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case PICK_CONTACT:
			if (resultCode == RESULT_OK && null != data) {
				Uri contactData = data.getData();
				ContentResolver cr = getContentResolver();
				// The picked contact row gives its _ID, which is then matched against the phone
				// table's CONTACT_ID; only the first number found is used.
				Cursor c = cr.query(contactData, null, null, null, null);
				c.moveToFirst();
				String ContactId = c.getString(c
						.getColumnIndex(ContactsContract.Contacts._ID));
				Cursor phone = cr.query(
						ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
						null,
						ContactsContract.CommonDataKinds.Phone.CONTACT_ID
								+ "=?", new String[] { ContactId }, null);
				// the picked contact may have no phone number
				if (phone.moveToNext()) {
					String PhoneNumber = phone
							.getString(phone
									.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
					phoneEt.setText(PhoneNumber);
					phoneEt.setSelection(PhoneNumber.length());
				}
				phone.close();
				c.close();
			}
			break;
		// Return from InviteCodeActivity, which must set result code 8 for the SMS flow to
		// continue.
		case 8:
			if (resultCode == 8) {
				showToast("请稍等，正在进入分享...");
				pd.show();
				// this.c is the course field, not the cursor named c in the case above.
				initSMS(this.c);
			}
			break;
		}
	}
	
	private void showShareDialog() {
		// The dialog is created once, but its content view is re-inflated and rewired on every
		// call.
		if(shareDialog == null) {
			shareDialog = new Dialog(this, R.style.dialogStyle);
		}
		View v = View.inflate(this, R.layout.dialog_invite, null);
		View wechatLayout = v.findViewById(R.id.wechatLayout);
		View smsLayout = v.findViewById(R.id.smsLayout);
		wechatLayout.setTag(c);
		smsLayout.setTag(c);
		View cancelLayout = v.findViewById(R.id.cancelLayout);
		cancelLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				shareDialog.dismiss();
			}
		});
		wechatLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showToast("请稍等，正在进入分享...");
				pd.show();
				shareDialog.dismiss();
				inviteFriend(2);
			}
		});
		smsLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				shareDialog.dismiss();
				count = getInviteCount();
				// more than 4 invitations today require an invite code
				if(count > 4) {
					Intent it = new Intent(InviteFriendActivity.this, InviteCodeActivity.class);
					startActivityForResult(it, 8);
				} else {
					showToast("请稍等，正在进入分享...");
					pd.show();
					initSMS(c);
				}
			}
		});
		shareDialog.setContentView(v, new LinearLayout.LayoutParams(AbleApplication.sWidth, LinearLayout.LayoutParams.MATCH_PARENT));
		shareDialog.show();
	}
	
	private void initWeChat(MyCourse mc) {
		// Registers the app before checking that WeChat is installed and supports the API; if not,
		// only a toast is shown.
		wxApi = WXAPIFactory.createWXAPI(this, CourseScoreActivity.APP_ID, false);
        wxApi.registerApp(CourseScoreActivity.APP_ID);
        boolean isPaySupported = wxApi.isWXAppInstalled() && wxApi.isWXAppSupportAPI();
        if(!isPaySupported) {
        	showToast("您还未安装微信客户端");
        } else {
        	WXWebpageObject webpage = new WXWebpageObject();
        	String realName = "";
        	try {
				// UTF-8 is always available, so realName is always the encoded name.
				realName = URLEncoder.encode(name, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				Log.i("InviteFriendActivity", "中文转码异常");
				e.printStackTrace();
			}
        	webpage.webpageUrl = IP.USER + "/user/getInvitation.do?mobile=" + phone + "&realName=" + realName;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            // Masks the middle digits, turning "13812345678" into "138****5678".
            msg.description = name + "，您好！" + AbleApplication.config.getUser("realName") + "邀请您加入《" + mc.courseName + "》观摩老师团队，帐号是您的手机" + phone.substring(0, 3) + "****" + phone.substring(7, 11) + "，默认密码为：123456。";
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // A timestamp serves as the transaction id for this request; WXSceneSession sends the
            // share to a chat.
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneSession;
            wxApi.sendReq(req);
        }
	}
	
	private void initSMS(MyCourse mc) {
		// The SMS itself is sent later from handleMessage once the invitation returns "0".
		inviteFriend(1);
	}

	/**
	 * Gson target for the invitation reply, whose res is a string code.
	 */
	private class inviteFriendJson {
		public String res;
	}
	
	/**
	 * Gson target for the SMS reply, whose res is a boolean success flag.
	 */
	private class sendSMSJson {
		public boolean res;
	}
}
