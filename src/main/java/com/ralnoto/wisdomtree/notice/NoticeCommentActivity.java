/*
 * Shows one teaching notice, passed in the TeachNoticeInfo intent extra, and lets its author
 * delete it. Tapping the title bar's right button opens a confirm dialog. Confirming shows the
 * progress dialog and posts the delete request. The code1 reply in handleMessage ends the screen
 * with result 2002 and the notice id, so the list screen can drop that entry.
 */
package com.ralnoto.wisdomtree.notice;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.entity.TeachNoticeInfo;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.widget.HtmlView;
import com.ralnoto.wisdomtree.widget.MyAlertDialog;
import com.ralnoto.wisdomtree.widget.PageTop;
import com.baidu.mobstat.StatService;

public class NoticeCommentActivity extends BaseActivity implements
		View.OnClickListener {

	private final int code1 = 1;

	/**
	 * Endpoint that receives the notice id for deletion.
	 */
	private String dUrl = IP.ONLINE + "/onlineSchool/app/deleteNotice";

	private MyAlertDialog delDialog;
	private TeachNoticeInfo noticeInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_comment);
		initData();
		initView();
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
		closeDialog(delDialog);
		super.onStop();
	}

	private void initData() {
		// initView reads noticeInfo directly, so initData must run first.
		noticeInfo = (TeachNoticeInfo) getIntent().getSerializableExtra(
				"TeachNoticeInfo");
	}

	private void initView() {
		PageTop title = (PageTop) findViewById(R.id.title);
		title.setVisibility(View.VISIBLE);
		title.setText("通知详情");
		// The delete button appears only when the notice's userId matches the signed-in user.
		if (noticeInfo.userId.equals(AbleApplication.userId)) {
			title.setRightBtn1(R.drawable.btn_delete_green, this);
		}
		ImageView img = (ImageView) findViewById(R.id.frame_image_view);
		if (noticeInfo.photoUrl != null) {
			// Relative avatar paths get IP.BASE_IMG prepended, as in the list adapter; a null
			// photoUrl leaves the image unset.
			String url = noticeInfo.photoUrl.startsWith("http://") ? noticeInfo.photoUrl
					: (IP.BASE_IMG + noticeInfo.photoUrl);
			AbleApplication.iLoader.displayImage(url, img);
		}
		TextView name = (TextView) findViewById(R.id.name);
		name.setVisibility(View.VISIBLE);
		// Builds one HTML line: the day label, two spaces, then "来自：" followed by the author name
		// in the green font colour.
		String str = noticeInfo.days + "&nbsp;&nbsp;"
				+ "来自：&nbsp;<font color=#17B592>" + noticeInfo.realName
				+ "</font>";
		name.setText(Html.fromHtml(str));
		TextView noticeTitle = (TextView) findViewById(R.id.noticeTitle);
		if (TextUtils.isEmpty(noticeInfo.title)) {
			noticeTitle.setVisibility(View.GONE);
		} else {
			noticeTitle.setVisibility(View.VISIBLE);
			noticeTitle.setText(Html.fromHtml(noticeInfo.title));
		}
		HtmlView hv = (HtmlView) findViewById(R.id.hv);
		hv.setVisibility(View.VISIBLE);
		// text and imgs are the values extracted by the list screen before the notice was passed
		// in.
		hv.setContent(noticeInfo.text, noticeInfo.imgs);
		hv.getTextView().setTextIsSelectable(true);
		View teacher = findViewById(R.id.teacherImg);
		// A userType of "1" shows the teacher badge; null or any other value hides it.
		if (noticeInfo.userType != null && noticeInfo.userType.equals("1")) {
			teacher.setVisibility(View.VISIBLE);
		} else {
			teacher.setVisibility(View.GONE);
		}
	}

	private void showDeleteDialog() {
		// Skipped while the activity is finishing, so the dialog is not shown on a closing window.
		if (!isFinishing()) {
			// Built once on first use and reused for later taps.
			if (delDialog == null) {
				delDialog = new MyAlertDialog.Builder(this)
						.setMessage("确认删除？")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Shows the progress dialog first; handleMessage dismisses
										// it when the code1 reply arrives.
										pd.show();
										delNotice();
									}
								}).setNegativeButton("取消", null).create();
			}
			delDialog.show();
		}
	}

	private void delNotice() {
		hashMap.clear();
		// The server expects the id under the key noticeShareDto.id; code1 is used for both the
		// request and the reply.
		hashMap.put("noticeShareDto.id", noticeInfo.id);
		ThreadPoolUtils.execute(handler, dUrl, hashMap, code1, code1);
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == code1) {
			// Any code1 message, whatever its body, is taken as the end of the delete request.
			if (!isFinishing()) {
				pd.dismiss();
			}
			// Returns the id with result 2002, which NewTeachNoticeActivity matches to remove the
			// entry.
			Intent data = new Intent();
			data.putExtra("id", noticeInfo.id);
			setResult(2002, data);
			finish();
		}
		return super.handleMessage(msg);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the title bar's right button, the delete button added in initView, is handled.
		case R.id.rightBtn1:
			showDeleteDialog();
			break;
		}
	}
}
