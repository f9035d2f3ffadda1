/*
 * Shows one note in detail: a header with time, source user, video timestamp, HTML body,
 * attachments, praise state and comment count, followed by a paged list of comments. Each network
 * call clears and refills the inherited hashMap and passes a request code to
 * ThreadPoolUtils.execute; handleMessage switches on msg.what with the same codes (1 detail, 2
 * comments, 3 comment posted, 4 collect or praise, 5 delete). Replies update the shared note
 * object and the header views. Changes are reported back to the caller through setResult(5,
 * intent) with groupPosition. The top-right button's action depends on isMy and on whether the
 * note belongs to the current user.
 */
package com.ralnoto.wisdomtree.course.note.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.course.note.adapter.NoteDetailAdapter;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.utils.DisplayUtil;
import com.ralnoto.wisdomtree.utils.EmojiFilter;
import com.ralnoto.wisdomtree.utils.OpenNetFileTool;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.utils.img.PhotoViewAttacher;
import com.ralnoto.wisdomtree.widget.HtmlView;
import com.ralnoto.wisdomtree.widget.MyAlertDialog;
import com.ralnoto.wisdomtree.widget.MyListView;
import com.ralnoto.wisdomtree.widget.MyPictureView1;
import com.ralnoto.wisdomtree.widget.NoteImageView;
import com.baidu.mobstat.StatService;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class NoteDetailActivity2 extends BaseActivity implements View.OnClickListener,NoteImageView.OnImageClickListener  {
	private ImageButton leftBtn;
	private TextView rightBtn1;
	private MyListView mlv;
	private LinearLayout dopraise;
	private View ispraise;
	private TextView praisecount;
	private TextView count;
	private HtmlView content;
	private Button bcBtn;
	private EditText bcEt;
	private NoteDetailAdapter adapter;
	
	/**
	 * Endpoints for the five requests; each one's reply is handled under the matching case in
	 * handleMessage.
	 */
	private String noteDetailUrl = IP.ONLINE+"/onlineSchool/app/noteApp/findNoteContentDetial";
	private String commentListUrl = IP.ONLINE+ "/onlineSchool/app/noteApp/findNoteContentCommentList";
	private String commentUrl = IP.ONLINE+"/onlineSchool/app/noteApp/commentNoteContent";
	private String operaUrl = IP.ONLINE+"/onlineSchool/app/noteApp/noteContentOpera";
	private String delUrl = IP.ONLINE+"/onlineSchool/app/noteApp/deleteNoteContent";
	/**
	 * One-based comment page; the list footer increments it before each further request, and page
	 * 1 replaces the list instead of appending.
	 */
	private int pageIndex = 1;
	private int pageSize = 20;
	// 图片类附件的后缀
	private String image = "(jpg|gif|bmp|jpg|jpeg|jpeg2000|png|bmp|gif|tiff|psd|swf|svg|pcx|dxf|wmf|emf|lic|fli|flc|eps|tga)";
	
	private Note note;
	/**
	 * Backing list for the adapter, holding the header-less comment rows; new local comments are
	 * inserted at index 0.
	 */
	private ArrayList<Com> list;
	private String noteId;
	
	/**
	 * The launching intent, reused both as the result intent for setResult and as the intent that
	 * starts the edit screen.
	 */
	private Intent intent;
	private int groupPosition;
	private int childPosition;
	private int isMy;//1自己的笔记本，0别人的笔记本
	
	private MyAlertDialog dialog;
	private PopupWindow popup;
	private MyPictureView1 note_datas;
	public OpenNetFileTool openUtil;

	private Dialog imagedialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.course_note_detail2);
		openUtil = new OpenNetFileTool(this);
		intent = getIntent();
		note = (Note) intent.getSerializableExtra("Note");
		// Positions default to -1 and isMy to 0 when the caller does not supply them.
		childPosition=intent.getIntExtra("childPosition", -1);
		groupPosition=intent.getIntExtra("groupPosition", -1);
		isMy=intent.getIntExtra("isMy", 0);
		noteId=intent.getStringExtra("noteId");
		list=new ArrayList<Com>();
		String userName=intent.getStringExtra("userName");
		TextView centerTv1 = (TextView) findViewById(R.id.centerTv1);
		TextView centerTv2 = (TextView) findViewById(R.id.centerTv2);
		rightBtn1 = (TextView) findViewById(R.id.rightBtn1);
		rightBtn1.setOnClickListener(this);
		leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(this);
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.rl);
		View line=findViewById(R.id.line);
		bcBtn=(Button) findViewById(R.id.btn);
		bcBtn.setOnClickListener(this);
		bcEt=(EditText) findViewById(R.id.et);
		getNoteDetail();
		centerTv1.setText("笔记详情");
		centerTv1.setVisibility(View.VISIBLE);
		rl.setVisibility(View.VISIBLE);
		line.setVisibility(View.VISIBLE);
		// With isMy 1 the button reads "编辑" for the user's own note and opens the edit/delete
		// menu, otherwise it reads "删除" and asks to drop the collection; with isMy 0 it is hidden
		// for own notes and toggles collection for others' notes.
		if(isMy==1){
			centerTv2.setVisibility(View.GONE);
			if(note.userId.equals(AbleApplication.userId)){
				rightBtn1.setText("编辑");
				rightBtn1.setVisibility(View.VISIBLE);
				rightBtn1.setOnClickListener(this);
			}else{
				rightBtn1.setText("删除");
				rightBtn1.setVisibility(View.VISIBLE);
				rightBtn1.setOnClickListener(this);
			}
		}else{
			if(note.userId.equals(AbleApplication.userId)){
				rightBtn1.setVisibility(View.GONE);
				centerTv2.setText(userName);
				centerTv2.setVisibility(View.VISIBLE);
			}else{
				centerTv2.setText(userName);
				centerTv2.setVisibility(View.VISIBLE);
				rightBtn1.setVisibility(View.VISIBLE);
				rightBtn1.setOnClickListener(this);
			}
		}
		mlv=(MyListView) findViewById(R.id.lv);
		mlv.setOnFootClickListener(new MyListView.OnFootClickListener() {
			@Override
			public void onClick() {
				pageIndex++;
				getCommentList();
				
			}
		});
		LinearLayout head = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.course_note_detail_head2, null);
		TextView time = (TextView) head.findViewById(R.id.time);
		TextView fromuser = (TextView) head.findViewById(R.id.fromuser);
		// Characters 2 to 15 of createTime, so "yyyy-MM-dd HH:mm:ss" shows as "yy-MM-dd HH:mm"; a
		// createTime shorter than 16 characters would throw here.
		time.setText(note.createTime.subSequence(2, 16));
		if(!note.userId.equals(AbleApplication.userId)&&!TextUtils.isEmpty(note.userName)){
			fromuser.setText("收藏自\t"+note.userName);
			fromuser.setVisibility(View.VISIBLE);
		}else{
			fromuser.setVisibility(View.GONE);
		}
		
		LinearLayout video_time=(LinearLayout) head.findViewById(R.id.video_time);
		TextView tv_video_time=(TextView) head.findViewById(R.id.tv_video_time);
		if(TextUtils.isEmpty(note.videoTime)){
			video_time.setVisibility(View.GONE);
		}else{
			video_time.setVisibility(View.VISIBLE);
			tv_video_time.setText(note.videoTime);
		}
		
		dopraise=(LinearLayout) head.findViewById(R.id.dopraise);
		dopraise.setOnClickListener(this);
		
		ispraise=head.findViewById(R.id.ispraise);
		praisecount=(TextView) head.findViewById(R.id.praisecount);
		content=(HtmlView) head.findViewById(R.id.content);
		if(!TextUtils.isEmpty(note.content)){
			String con = HtmlView.getTextFromHtml(note.content);
			String[] urls = HtmlView.getImgSrcs(note.content);
			content.setContent(con, urls);
			content.setVisibility(View.VISIBLE);
		}
		

		count=(TextView) head.findViewById(R.id.count);
		count.setText(note.noteContentCommentCount+"");

		note_datas=(MyPictureView1) head.findViewById(R.id.note_datas);
		if(note.appDtos!=null){
			for (Note.DataAppDto dto:note.appDtos) {
				note_datas.setName(dto.qDataName,dto.qDataSuffix);
				note_datas.addNetPicture(dto.qDataUrl);
				// matches needs the whole suffix to fit the pattern, so it must be a bare,
				// lower-case extension such as "png", not ".png" or "PNG"; the picture listener is
				// only installed when some attachment matches.
				if(dto.qDataSuffix.matches(image)){
					note_datas.setOnPictureListener(new MyPictureView1.OnPictureListener() {

						@Override
						public void onUpdatePicture(int picIndex, int mpvIndex,
								boolean isDel, String id) {

						}

						@Override
						public void showPicture(Bitmap bm) {
							if(bm!=null){
								showImage(bm);
							}
						}

						@Override
						public void onAudioClick(int index, int id) {
							
						}
						
					});
				}
			}

		}
		mlv.addHeaderView(head);
		adapter=new NoteDetailAdapter(this,list);
		mlv.setAdapter(adapter);
		// With no comments the request is skipped and the list is marked finished at once, so the
		// footer offers no further loading.
		if(note.noteContentCommentCount!=0){
			getCommentList();
		}else{
			mlv.onLoadFinal();
		}
	}

	/**
	 * Reuses one dialog across calls but builds a fresh ImageView each time, sized to the screen
	 * width and height stored in AbleApplication, with a translucent black background and
	 * pinch-zoom through PhotoViewAttacher.
	 */
	private void showImage(Bitmap bm) {
		if(imagedialog==null){
			imagedialog = new Dialog(this,R.style.dialogStyle);
		}
		ImageView image = new ImageView(this);
		image.setImageBitmap(bm);
		image.setBackgroundColor(Color.parseColor("#CC000000"));
		new PhotoViewAttacher(this, image);
		imagedialog.setContentView(image, new ViewGroup.LayoutParams(
				AbleApplication.sWidth, AbleApplication.sHeight));
		imagedialog.show();
	}

	/**
	 * The dialog is built only on the first call, so its message and the type checked in the
	 * positive button are the ones captured then; later calls just show it again. Type 5 drops the
	 * collection and type 6 deletes the note.
	 */
	private void showEditDialog(String msg, final int type) {
		if (dialog == null) {
			dialog = new MyAlertDialog.Builder(this).setTitle("温馨提示").setMessage("确认" + msg + "本条笔记吗？").setNegativeButton("取消", null)
					.setPositiveButton("确认", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (type == 5) {
								operaNote(5);// 取消收藏
							} else if (type == 6) {
								delBj();
							}
						}
					}).create();
		}
		dialog.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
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
	 * 获取笔记详情
	 */
	private void getNoteDetail() {
		// Without a note id there is nothing to query, so the header keeps the praise and
		// collection state carried in the intent.
		if(note==null||note.noteContentId==null){
			return;
		}
		hashMap.clear();
		hashMap.put("userId", AbleApplication.userId);
		hashMap.put("noteContentId", note.noteContentId);
		ThreadPoolUtils.execute(handler, noteDetailUrl, hashMap, 1);
	}
	
	private void getCommentList() {
		hashMap.clear();
		hashMap.put("noteContentId",note.noteContentId);
		hashMap.put("pageIndex", pageIndex+"");
		hashMap.put("pageSize", pageSize+"");
		ThreadPoolUtils.execute(handler, commentListUrl, hashMap, 2);
	}
	
	/**
	 * Shows the progress dialog, which case 3 of handleMessage dismisses when the post succeeds.
	 */
	private void commentNote(String text){
		pd.show();
		hashMap.clear();
		hashMap.put("userId", AbleApplication.userId);
		hashMap.put("noteContentId", note.noteContentId);
		hashMap.put("content", text);
		ThreadPoolUtils.execute(handler, commentUrl, hashMap, 3);
	}
	
	
	/**
	 * The local operaType is passed as the extra argument to execute and reaches handleMessage as
	 * msg.arg1: 1 collect, 2 uncollect, 3 praise, 4 unpraise, 5 uncollect from the user's own
	 * notebook.
	 */
	private void operaNote(int operaType){
		hashMap.clear();
		hashMap.put("userId", AbleApplication.userId);
		hashMap.put("noteContentId", note.noteContentId);
		hashMap.put("noteContentNoteId",note.noteId);
		hashMap.put("noteId", noteId);
		// Type 5 is sent to the server as 2 (uncollect), but arg1 stays 5, so the reply takes the
		// branch that closes the screen. Example: operaNote(5) sends "2" and case 4 runs the arg1
		// == 5 branch.
		hashMap.put("operaType", (operaType==5? 2:operaType) + "");
		ThreadPoolUtils.execute(handler, operaUrl, hashMap, 4,operaType);
	}
	/**
	 * 删除笔记
	 */
	private void delBj() {
		pd.show();
		hashMap.clear();
		hashMap.put("noteId", note.noteId);
		hashMap.put("noteContentId", note.noteContentId);
		ThreadPoolUtils.execute(handler, delUrl, hashMap, 5);
	}
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			JsonDetail json = gson.fromJson((String) msg.obj, new TypeToken<JsonDetail>() {}.getType());
			// Only collection flag, praise flag and counts are taken from the detail reply; the
			// rest of note stays as received from the intent.
			note.ifCollection=json.result.ifCollection;
			note.ifPraise=json.result.ifPraise;
			note.praiseCount=json.result.praiseCount;
			note.conmmentCount=json.result.conmmentCount;
			if(note.ifPraise==1){
				dopraise.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_notedetail_head_praise_red));
				ispraise.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_praise));
				praisecount.setTextColor(getResources().getColor(R.color.red));
			}else{
				dopraise.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_notedetail_head_praise));
				ispraise.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_praise_default));
				praisecount.setTextColor(getResources().getColor(R.color.small_black));
			}
			praisecount.setText(note.praiseCount+"");
			// The collection label is only relevant when the button acts as a collect toggle, that
			// is for another user's note opened with isMy 0.
			if(isMy==0&&!note.userId.equals(AbleApplication.userId)){
				if(note.ifCollection==1){
					rightBtn1.setText("已收藏");
				}else{
					rightBtn1.setText("收藏");
				}
			}
			break;
		case 2:
			JsonComList jcl = gson.fromJson((String) msg.obj, new TypeToken<JsonComList>() {
			}.getType());
			// A first-page reply replaces the list, while later pages append to what is already
			// shown.
			if(pageIndex==1){
				list.clear();
			}
			list.addAll(jcl.result);
			// A short page marks the end. With pageSize 20, a reply of 7 rows calls onLoadFinal
			// and a reply of 20 calls onLoadComplete, so the footer can ask for page 2.
			if(jcl.result.size()<pageSize){
				mlv.onLoadFinal();
			}else{
				mlv.onLoadComplete();
			}
			mlv.onRefreshComplete();
			adapter.notifyDataSetChanged();
			break;
		case 3:
			pd.dismiss();
			// Setting arg1 to -1 keeps the arg1 == 3 check after the switch from matching this
			// reply.
			msg.arg1 = -1;
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(), 0);
			
			// The new comment is built locally instead of refetching the list; the text is read
			// from the input before it is cleared below.
			Com c=new Com();
			c.userId=AbleApplication.userId;
			c.userName=AbleApplication.config.getUser("realName");
			c.content=bcEt.getText().toString();
			c.createTime=DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()).toString();
			list.add(0, c);
			note.noteContentCommentCount++;
			count.setText(note.noteContentCommentCount+"");
			adapter.notifyDataSetChanged();
			showToast("评论成功！");
			bcEt.setText("");
			intent.putExtra("groupPosition", groupPosition);
			intent.putExtra("childPosition", childPosition);
			// The updated note, with its incremented comment count, goes back to the caller
			// together with both positions.
			intent.putExtra("note", note);
			setResult(5, intent);
			break;
		case 4:
			if(msg.arg1==1){
				showToast("收藏成功");
				rightBtn1.setText("已收藏");
				note.ifCollection=1;
			}else if(msg.arg1==2){
				showToast("取消收藏");
				rightBtn1.setText("收藏");
				note.ifCollection=0;
			}else if(msg.arg1==3){
				// Praise changes are applied locally, adjusting praiseCount by one instead of
				// reloading the detail.
				dopraise.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_notedetail_head_praise_red));
				ispraise.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_praise));
				praisecount.setTextColor(getResources().getColor(R.color.red));
				note.praiseCount++;
				note.ifPraise=1;
				praisecount.setText(note.praiseCount+"");
			}else if(msg.arg1==4){
				dopraise.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_notedetail_head_praise));
				ispraise.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_praise_default));
				praisecount.setTextColor(getResources().getColor(R.color.small_black));
				note.praiseCount--;
				note.ifPraise=0;
				praisecount.setText(note.praiseCount+"");
			}else if(msg.arg1==5){
				showToast("删除成功！");
				intent.putExtra("groupPosition", groupPosition);
				setResult(5, intent);
				this.finish();
				break;
			}
			intent.putExtra("groupPosition", groupPosition);
			setResult(5, intent);
			break;
		case 5:
			pd.dismiss();
			showToast("删除成功！");
			intent.putExtra("groupPosition", groupPosition);
			setResult(5, intent);
			this.finish();
			break;
		}
		// Dismisses the progress dialog after a praise reply.
		if(msg.arg1==3){
			pd.dismiss();
		}
		return super.handleMessage(msg);
	}

	/**
	 * The popup is 60 by 95 dp and is shown below the anchor, raised by 11 dp. A background
	 * drawable is set and the popup is focusable and outside-touchable, so a tap elsewhere
	 * dismisses it.
	 */
	private void showPopMenu(View v) {
		ViewGroup view = (ViewGroup) View.inflate(this, R.layout.menu_note_update_detele, null);
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		TextView updatenote = (TextView) view.findViewById(R.id.updatenote);
		TextView deletenote = (TextView) view.findViewById(R.id.deletenote);
		updatenote.setOnClickListener(this);
		deletenote.setOnClickListener(this);
		popup = new PopupWindow(this);
		popup.setWidth(DisplayUtil.dip2px(this, 60));
		popup.setHeight(DisplayUtil.dip2px(this, 95));
		popup.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
		popup.setContentView(view);
		popup.setTouchable(true);
		popup.setOutsideTouchable(true);
		popup.setFocusable(true);
		popup.showAsDropDown(v, 0, -DisplayUtil.dip2px(this, 11));
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftBtn:
			this.finish();
			break;
		case R.id.btn:
			String text=bcEt.getText().toString();
			// The emoji check runs first and returns early, so input with emoji is rejected before
			// the empty check.
			if(EmojiFilter.containsEmoji(text)){
				showToast("含有特殊符号，请重新输入");
				return;
			}
			if(TextUtils.isEmpty(text)){
				showToast("请输入内容");
			}else{
				commentNote(text);
			}
			break;
		case R.id.rightBtn1:
			// Mirrors the labels set in onCreate; for isMy 0 the collection state comes from
			// note.ifCollection, which the detail reply and case 4 keep current.
			if (isMy == 1) {
				if (note.userId.equals(AbleApplication.userId)) {
					showPopMenu(rightBtn1);
				} else {
					showEditDialog("取消收藏", 5);
				}
			} else if (isMy == 0) {
				if (note.ifCollection == 0) {
					operaNote(1);// 添加收藏
				} else {
					operaNote(2);// 取消收藏
				}
			}
			break;
		case R.id.dopraise:
			if(note.ifPraise==1){
				operaNote(4);//取消点赞
			}else{
				operaNote(3);//添加点赞
			}
			break;
		case R.id.deletenote:
			popup.dismiss();
			this.showEditDialog("删除", 6);
			break;
		case R.id.updatenote:
			popup.dismiss();
			// Reuses the launching intent with a new target class; the edit screen answers with
			// result code 100, handled in onActivityResult.
			intent.setClass(NoteDetailActivity2.this, NoteDetailUpdateActivity.class);
			intent.putExtra("note", note);
			startActivityForResult(intent, 102);
			break;
		}
	}

	@Override
	public void OnImageClick(String url, int index) {
		openUtil.openNetDocumentFile(url);
		
	}

	
	/* 页面返回值 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 100 from the edit screen is handled: the edited note replaces the
		// current one, the header is rebuilt, and the caller is told through setResult(5).
		switch (resultCode) {
		case 100:
			Note no= (Note) data.getSerializableExtra("note");
			this.note=no;
			updateHeadView();
			intent.putExtra("groupPosition", groupPosition);
			setResult(5, intent);
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void updateHeadView() {
		note_datas.clearView();
		if(this.note!=null&&this.note.appDtos.size()!=0){
			for (Note.DataAppDto dto:this.note.appDtos) {
				if(dto.qDataUrl.contains("http://")||dto.qDataUrl.contains("https://")){
					note_datas.addNetPicture(dto.qDataUrl);
				}else{
					note_datas.addLocalPicture(dto.qDataUrl);
				}
			}
			note_datas.setVisibility(View.VISIBLE);
		}else{
			note_datas.setVisibility(View.GONE);
		}
		if(!TextUtils.isEmpty(this.note.content)){
			String con = HtmlView.getTextFromHtml(this.note.content);
			String[] urls = HtmlView.getImgSrcs(this.note.content);
			content.setContent(con, urls);
			content.setVisibility(View.VISIBLE);
		}else{
			content.setContent("", null);
			content.setVisibility(View.GONE);
		}
	}
	
	
	/**
	 * A comment row as parsed by Gson; every field is a String, and a locally created row fills
	 * only user id, name, content and time.
	 */
	public class Com implements Serializable{
		private static final long serialVersionUID = 1L;
		public String activityScore;
		public String conmmentCount;
		public String content;
		public String createTime;
		public String dataIds;
		public String ifCollection;
		public String ifPraise;
		public String noteContentCollectionCount;
		public String noteContentCommentCount;
		public String noteContentCount;
		public String noteContentId;
		public String noteContentPraiseCount;
		public String noteContentType;
		public String noteId;
		public String praiseCount;
		public String shareFlag;
		public String updateTime;
		public String userId;
		public String userName;
		public String userPic;
		public String videoTime;
	}
	
	/**
	 * Wrapper matching the comment-list reply, whose rows sit under "result".
	 */
	private class JsonComList{
		public ArrayList<Com> result;
	}
	
	/**
	 * Wrapper matching the detail reply; only the collection, praise and count fields of result
	 * are read.
	 */
	private class JsonDetail{
		public Note result;
	}
}
