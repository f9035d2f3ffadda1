/*
 * Shows one notice with its comment thread. The user can page through comments and post a new one,
 * and the notice's author can delete the notice. The notice arrives as a serialized
 * TeachNoticeInfo extra and fills a list header. getComment, submitComment and delNotice each fill
 * the shared hashMap and post a request tagged 1, 2 or 3, and handleMessage acts on the reply by
 * that tag. Changes go back to the caller through the data intent, with code 2001 after a comment
 * is added and 2002 after the notice is deleted.
 */
package com.ralnoto.wisdomtree.course.more.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.course.more.adapter.NoticeCommentAdapter;
import com.ralnoto.wisdomtree.entity.MyCourse;
import com.ralnoto.wisdomtree.entity.TeachNoticeInfo;
import com.ralnoto.wisdomtree.entity.CList;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.utils.EmojiFilter;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.widget.HtmlView;
import com.ralnoto.wisdomtree.widget.MyListView;
import com.ralnoto.wisdomtree.widget.MyListView.OnFootClickListener;
import com.ralnoto.wisdomtree.widget.PageTop;
import com.baidu.mobstat.StatService;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * 文字通知评论详情页<br/>
 */
public class NoticeCommentActivity extends BaseActivity implements OnClickListener{
	private PageTop top;
	/**
	 * Endpoints for listing comments (tag 1), adding a comment (tag 2) and deleting the notice
	 * (tag 3).
	 */
	private String url = IP.ONLINE+"/onlineSchool/app/listComments";
	private String cUrl = IP.ONLINE+"/onlineSchool/app/addComment";
	private String dUrl = IP.ONLINE + "/onlineSchool/app/deleteNotice";
	/**
	 * Gson target for the tag 1 and tag 2 replies; a listing fills commentDtos and an add reply
	 * fills commentDto.
	 */
	private Type type = new TypeToken<Json>(){}.getType();
	private EditText et;
	private Button btn;
	private MyListView mlv;
	private NoticeCommentAdapter adapter;
	private ArrayList<CList> cList;
	private TeachNoticeInfo info;
	/**
	 * page is zero-based and only grows in this class; each request asks for pageSize rows.
	 */
	private int page=0,pageSize = 20;
	private TextView count;
	/**
	 * One result intent is reused, so both result paths write their extras into this same instance
	 * before setResult.
	 */
	private Intent data = new Intent();
	private RelativeLayout sendRl;
	private AlertDialog delDialog;
	/**
	 * Set when the notice's course is marked isvisit "1" in the user's course list; such users get
	 * no comment input bar.
	 */
	private boolean isPangTing = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_comment);
		info = (TeachNoticeInfo) getIntent().getSerializableExtra("TeachNoticeInfo");
		cList=new ArrayList<CList>();
		
		top = (PageTop) findViewById(R.id.top);
		
		sendRl = (RelativeLayout) findViewById(R.id.rl);
		
		// The scan does not stop at a match, so any matching course in the list sets the flag.
		if(AbleApplication.ciList!=null&&AbleApplication.ciList.size()!=0){
			for (MyCourse course : AbleApplication.ciList){
				if (course.isvisit.equals("1") && course.recruitId.equals(info.recruitId))
					isPangTing=true;
			}
		}
		if(isPangTing)
			sendRl.setVisibility(View.GONE);
		else
			sendRl.setVisibility(View.VISIBLE);
		
		top.setVisibility(View.VISIBLE);
		top.setText("通知回复");
		// Only the notice's own author gets the delete button; its clicks reach onClick as
		// rightBtn1.
		if(info.userId.equals(AbleApplication.userId))
			top.setRightBtn1(R.drawable.btn_delete, this);
		
		mlv = (MyListView) findViewById(R.id.mlv);
		mlv.addHeaderView(initHeader());
		adapter = new NoticeCommentAdapter(this, cList);
		mlv.setAdapter(adapter);
		// Tapping the list footer requests the next page, and case 1 of handleMessage appends the
		// reply.
		mlv.setOnFootClickListener(new OnFootClickListener() {
			@Override
			public void onClick() {
				page++;
				getComment();
			}
		});
		
		et = (EditText) findViewById(R.id.et);
		btn = (Button) findViewById(R.id.btn);
		btn.setOnClickListener(this);
		
		getComment();
	}

	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	};

	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rightBtn1:
			// The dialog is built on the first tap and reused after that; confirming sends the tag
			// 3 delete request.
			if(delDialog==null)
				delDialog = new AlertDialog.Builder(this)
				.setIcon(R.drawable.btn_delete)
				.setMessage("确认删除？")
				.setPositiveButton("确定",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						delNotice();
					}
				}).setNegativeButton("取消", null).create();
			delDialog.show();
			break;
		case R.id.btn:
			submitComment();
			break;

		default:
			break;
		}
	}
	private View initHeader() {
		// Builds the list header from the share item layout filled with the notice. The count view
		// is kept in a field so that a posted comment can update the total.
		View convertView = View.inflate(this, R.layout.course_share_item, null);
		ImageView img = (ImageView) convertView.findViewById(R.id.frame_image_view);
		if(info.photoUrl!=null)
			AbleApplication.iLoader.displayImage(info.photoUrl.startsWith("http://")?info.photoUrl:IP.BASE_IMG+info.photoUrl, img);
		
		TextView name = (TextView) convertView.findViewById(R.id.name);
		// Shows the posting time, then "来自：" and the author's name coloured #17B592, rendered
		// through Html.fromHtml.
		String str = new StringBuilder().append(info.days)
				.append("&nbsp;&nbsp;来自：&nbsp;<font color=").append("#17B592").append(">").append(info.realName).append("</font>").toString();
		name.setText(Html.fromHtml(str));
		
		TextView title = (TextView) convertView.findViewById(R.id.title);
		if(TextUtils.isEmpty(info.title)){
			title.setVisibility(View.GONE);
		}else{
			title.setText(info.title);
		}
		
		HtmlView hv = (HtmlView) convertView.findViewById(R.id.hv);
		hv.setContent(info.text,info.imgs);
		
		View teacher = convertView.findViewById(R.id.teacherImg);
		if("1".equals(info.userType)){
			teacher.setVisibility(View.VISIBLE);
		}else{
			teacher.setVisibility(View.GONE);
		}
		count = (TextView) convertView.findViewById(R.id.commentCount);
		// For example, a commentCount of 5 shows "5条评论".
		count.setText(new StringBuilder().append(info.commentCount).append("条评论").toString());
		convertView.findViewById(R.id.first).setVisibility(View.GONE);
		return convertView;
	}

	
	/**
	 * Reply shape shared by the listing and add-comment calls; each tag reads only one of the two
	 * fields.
	 */
	private class Json{
		public ArrayList<CList> commentDtos;
		public CList commentDto;
	}
	
	private void getComment() {
		// hashMap is shared by all three requests, so each request clears it before adding its own
		// keys.
		hashMap.clear();
		hashMap.put("noticeShareDto.id", info.id);
		hashMap.put("pageInfo.pageNo", String.valueOf(page));
		hashMap.put("pageInfo.maxResults", String.valueOf(pageSize));
		ThreadPoolUtils.execute(handler, url,hashMap,1);
	}

	private void submitComment() {
		// Every space is removed, not only the outer ones, so "a b" is posted as "ab" and an input
		// of only spaces fails the empty check.
		String content = et.getText().toString().replaceAll(" ", "");
		if("".equals(content)){
			showToast("请输入回复内容");
		}else if (EmojiFilter.containsEmoji(content)) {
			showToast("暂不支持表情，请重新输入");
		}else{
			// The progress dialog stays up until the tag 2 reply dismisses it.
			pd.show();
			hashMap.clear();
			hashMap.put("noticeShareDto.id", info.id);
			hashMap.put("userId", AbleApplication.userId);
			hashMap.put("commentText", content);
			ThreadPoolUtils.execute(handler, cUrl, hashMap,2);
		}
	}

	private void delNotice() {
		pd.show();
		hashMap.clear();
		hashMap.put("noticeShareDto.id",info.id);
		ThreadPoolUtils.execute(handler, dUrl, hashMap,3);
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			// Each comment's HTML is split into image sources and plain text for the adapter
			// before it is appended.
			Json coms = gson.fromJson((String) msg.obj, type);
			if(coms.commentDtos==null||coms.commentDtos.size()==0)
				mlv.onLoadFinal();
			else{
				for (CList info : coms.commentDtos){
					info.imgs = HtmlView.getImgSrcs(info.comment);
					info.text = HtmlView.getTextFromHtml(info.comment);
					cList.add(info);
				}
				adapter.notifyDataSetChanged();
				// A page shorter than 20 rows is treated as the last page; a full page keeps the
				// footer for loading more.
				if(coms.commentDtos.size()<20)
					mlv.onLoadFinal();
				else
					mlv.onLoadComplete();
			}
			break;
		case 2:
			// After a successful post the keyboard is hidden and the input is cleared before the
			// new comment is shown.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);   
	        if (imm != null) {   
	            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);   
	        }
	        pd.dismiss();
	        et.setText("");
			Json com = gson.fromJson((String) msg.obj, type);
			// The returned comment gets the current user's stored head picture and goes to the
			// top, above older comments.
			com.commentDto.photoUrl = AbleApplication.config.getUser("headPic");
			com.commentDto.imgs = HtmlView.getImgSrcs(com.commentDto.comment);
			com.commentDto.text = HtmlView.getTextFromHtml(com.commentDto.comment);
			cList.add(0, com.commentDto);
			// The local notice gets the new total, and its comment list is pointed at cList. It is
			// then sent back with result 2001 so that the caller can replace its copy.
			info.commentCount++;
			if(info.comments==null)
				info.comments = info.new Comment();
			info.comments.CList = cList;
			count.setText(new StringBuilder().append(info.commentCount).append("条评论").toString());
			adapter.notifyDataSetChanged();
			
			data.putExtra("TeachNoticeInfo", info);
			setResult(2001,data);
			break;
		case 3:
			pd.dismiss();
			// Only the notice id is returned with 2002, and the page closes.
			data.putExtra("id", info.id);
			setResult(2002,data);
			finish();
			break;
		}
		return super.handleMessage(msg);
	}
}
