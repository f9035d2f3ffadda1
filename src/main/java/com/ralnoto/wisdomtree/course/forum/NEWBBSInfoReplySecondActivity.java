/*
 * A detail screen for one reply in a course forum thread. It shows the reply in a list header with
 * its sub-replies below, and lets the user answer with text or a recorded voice clip. Every server
 * call goes through ThreadPoolUtils and comes back to handleMessage, where the message code picks
 * the branch. Each request fills the shared hashMap after clearing it. The displayed reply is
 * comment, or lastReply when the screen was opened with one, and every request picks its id by
 * that same rule. A voice reply runs as a chain: record, upload (code 4), register the file (code
 * 8), save the reply (code 9), then reload the list.
 */
package com.ralnoto.wisdomtree.course.forum;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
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
import com.ralnoto.wisdomtree.course.note.activity.DTO;
import com.ralnoto.wisdomtree.entity.MyCourse;
import com.ralnoto.wisdomtree.login.MyCourseUtils;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.newforum.NewForumCourseActivity;
import com.ralnoto.wisdomtree.recordaudio.RecordPromptView;
import com.ralnoto.wisdomtree.utils.DisplayUtil;
import com.ralnoto.wisdomtree.utils.EmojiFilter;
import com.ralnoto.wisdomtree.utils.GlideUtils;
import com.ralnoto.wisdomtree.utils.ShowImageUtil;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.utils.UpLoadUtils;
import com.ralnoto.wisdomtree.widget.HtmlView;
import com.ralnoto.wisdomtree.widget.MyAlertDialog;
import com.ralnoto.wisdomtree.widget.MyListView;
import com.ralnoto.wisdomtree.widget.MyPictureView1;
import com.ralnoto.wisdomtree.widget.MyPictureView2;
import com.ralnoto.wisdomtree.widget.PageTop;
import com.baidu.mobstat.StatService;
import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.kubility.demo.MP3Recorder;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class NEWBBSInfoReplySecondActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener,
		MediaPlayer.OnPreparedListener, MyPictureView1.OnPictureListener, MediaPlayer.OnCompletionListener {

	/**
	 * Endpoint that loads a single post by id. It is only used when the screen is opened from a
	 * message, and its answer arrives as code 13.
	 */
	private String BBS_URL = IP.ONLINE + "/onlineSchool/app/findBBSById";

	private String COM_URL = IP.ONLINE + "/onlineSchool/app/findBBSReplyList";
	private String DEL_URL = IP.ONLINE + "/onlineSchool/app/deleteBBSOrReply2";
	private String SAV_URL = IP.ONLINE + "/onlineSchool/app/saveBBSReply";
	private String PRA_URL = IP.ONLINE + "/onlineSchool/app/setOrCancelPraise";
	private String ESS_URL = IP.ONLINE + "/onlineSchool/app/setTopOrRefined2";
	private final String urlNewBbsFile = IP.ONLINE + "/onlineSchool/app/addOnlineData";
	private static final String ScoreUrl = IP.HXAPP + "/appstudent/student/home/findProcessAndScore";

	private Intent intent;
	private LinearLayout header;
	private EditText et_reply;
	private ArrayList<BBSComment> coms;
	private NEWBBSInfoReplySecondAdapter adapter;
	private String isTeacher,stuClassId,stuClassName,recruitId,courseId,message,bbsId,bbsIdString,parentRole;
	private boolean teacher;
	private ShowImageUtil showImageUtil;
	private NEWBBSTopic.LastReply lastReply;
	private BBSComment comment;

	private MyListView mlv;
	private View menu;
	private MyAlertDialog deleDialog,banTalkingDialog,msgDeleDialog;
	private InputMethodManager manager;
	private GlideUtils.CropCircleTransformation mCircleTransformation;

	/**
	 * Gson target type for list, save and file-registration responses; it is built once and reused
	 * by handleMessage.
	 */
	private Type type = new TypeToken<Json>() {
	}.getType();
	/**
	 * page counts the pages already loaded. A request asks for page + 1, and page is reset to 0
	 * before a full reload so the next response clears coms first.
	 */
	private int page = 0, pageSize = 20;

	private TextView ess;
	private ImageButton mediaOrText;
	private RelativeLayout mediaRL, textRL;
	private Button recordAdioBt;
	private RelativeLayout mWriteCommentLayout;
	private View mComment,mLine;
	private MediaPlayer mp;
	private ShowVolumeHandler mVolumeHandler;
	private RecordPromptView recordPromptView;
	private PopupWindow volumePop;
	private MP3Recorder recorder;
	private ObtainDecibelThread mThread;
	/**
	 * Voice clips shorter than this many milliseconds are discarded by finishRecord instead of
	 * being uploaded.
	 */
	private final long minTime = 1 * 1000;
	private long startTime, intervalTime;
	/**
	 * Set while the finger is dragged above the record button during ACTION_MOVE, so that
	 * ACTION_UP cancels the recording instead of sending it.
	 */
	private boolean mIsCancel = false;
	/**
	 * Path returned by the audio upload. It is read again both when the file is registered and
	 * when the DTO is built, so it must stay unchanged between codes 4 and 8.
	 */
	private String uploadUrl;
	/**
	 * Attachment list for the pending voice reply. It is cleared and refilled with one entry in
	 * code 8, then serialised by getDTOJson.
	 */
	private ArrayList<DTO> Dtos;
	private File file;
	/**
	 * Width in pixels handed to both picture views in the header, taken from the px160 dimension.
	 */
	private int dp80;
	/**
	 * Praise button in the header. It is disabled while a praise request is in flight and
	 * re-enabled when any handler branch sees the result.
	 */
	private View praise_second;

	/**
	 * Creates the helpers, resolves the post id and picks one of two setup paths. initWriteComment
	 * runs last because it needs et_reply, which both paths look up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.course_forum_bbsinfo);
		mCircleTransformation = new GlideUtils.CropCircleTransformation(this);
		manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		dp80 = getResources().getDimensionPixelSize(R.dimen.px160);
		showImageUtil = new ShowImageUtil(this);
		Dtos = new ArrayList<DTO>();
		coms = new ArrayList<BBSComment>();
		recorder = new MP3Recorder(8000);
		intent = getIntent();
		// Created here on the main thread, so volume values posted from ObtainDecibelThread are
		// applied to the UI on the main thread.
		mVolumeHandler = new ShowVolumeHandler();
		recordPromptView = new RecordPromptView(this);
		mp = new MediaPlayer();
		message=intent.getStringExtra("message");
		bbsIdString=intent.getStringExtra("bbsId");
		// The extra may carry a key=value form: for "postId=123", the text after the first "=" is
		// taken, giving "123". A value without "=" is used as is.
		if (bbsIdString.contains("=")) {
			bbsId = bbsIdString.split("=")[1];
		} else {
			bbsId = bbsIdString;
		}
		// From a message the reply must first be fetched by id (code 13 then calls init).
		// Otherwise initView builds everything at once from the intent extras.
		if(message!=null&&message.equals("message")){
			initView1();
			getFirstBBSInfo();
		}else {
			initView();
		}
		initWriteComment();
	}

	/**
	 * Wires the collapsed "write" bar, which expands into the input area, and the collapse button,
	 * which hides the input area again.
	 */
	private void initWriteComment() {
		mWriteCommentLayout = (RelativeLayout) findViewById(R.id.write_comment);
		mComment = findViewById(R.id.rl);
		mLine = findViewById(R.id.line);
		mComment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A positive ban counter blocks writing and only shows the ban dialog; the input
				// area stays hidden.
				if(NewForumCourseActivity.banTalking>0){
					showBanTalkingDialog();
				}else {
					mWriteCommentLayout.setVisibility(View.VISIBLE);
					mComment.setVisibility(View.INVISIBLE);
					mLine.setVisibility(View.INVISIBLE);
					et_reply.requestFocus();
					manager.showSoftInput(et_reply, 0);
				}

			}
		});
		// On the message path the header has not been inflated yet at this point, so no
		// tap-to-hide-keyboard listener is attached to it.
		if (header != null)
		header.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (manager.isActive())
					manager.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		});
		// Collapses the input area and hides the keyboard; the typed text is left in et_reply.
		findViewById(R.id.shouqi).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeCommentView(false);
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(et_reply.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
	}

	/**
	 * The dialog is built once and keeps the ban count that was current at that moment; it is only
	 * shown while the activity is alive.
	 */
	private void showBanTalkingDialog() {
		if (banTalkingDialog==null){
			banTalkingDialog=new MyAlertDialog.Builder(this).setTitle("提示")
					.setMessage("你已经被老师禁言了,还有"+NewForumCourseActivity.banTalking+"天才能发言,忍忍吧")
					.setPositiveButton("确定",null).create();
		}
		if (!banTalkingDialog.isShowing()&&!this.isFinishing()){
			banTalkingDialog.show();
		}
	}

	/**
	 * true shows the input area and hides the collapsed bar and its divider; false does the
	 * reverse.
	 */
	private void changeCommentView(boolean flag) {
		if (flag) {
			mWriteCommentLayout.setVisibility(View.VISIBLE);
			mComment.setVisibility(View.INVISIBLE);
			mLine.setVisibility(View.INVISIBLE);
		} else {
			mWriteCommentLayout.setVisibility(View.GONE);
			mComment.setVisibility(View.VISIBLE);
			mLine.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Requests the post by bbsId with type "2" on behalf of the current user; the answer arrives
	 * as code 13.
	 */
	private void getFirstBBSInfo() {
		pd.show();
		hashMap.clear();
		hashMap.put("id", bbsId);
		hashMap.put("type", "2");
		hashMap.put("userId", AbleApplication.userId);
		ThreadPoolUtils.execute(handler, BBS_URL, hashMap, 13);
	}
	/**
	 * 接收消息跳转过来的
	 */
	public void initView1(){
		// The message path reads ids from the intent, where each may have a key=value form. It
		// sets up the input controls and the list, but adds no header and loads nothing; that
		// waits for code 13 and init.
		Intent intent=getIntent();
		intent.getStringExtra("returnType");
		String recruitIdString=intent.getStringExtra("recruitId");
		String courseIdString=intent.getStringExtra("courseId");
		stuClassId=intent.getStringExtra("claId");
		if (courseIdString!=null) {
			if (courseIdString.contains("=")) {
				courseId = courseIdString.split("=")[1];
			} else {
				courseId = courseIdString;
			}
		}
		if (recruitIdString!=null){
			if (recruitIdString.contains("=")){
				recruitId=recruitIdString.split("=")[1];
			}else{
				recruitId=recruitIdString;
			}
		}
		// The class name is found by looking up the user's own course by recruitId; it stays null
		// when the course is not found.
		MyCourse mc = MyCourseUtils.isMyCourseByRecruitId(this, recruitId);
		if (mc != null) {
			stuClassName = mc.className;
		}
		// Fixed to "1", so replies from this path are posted with isTeacher 1 plus the class id.
		isTeacher = "1";

		et_reply = (EditText) findViewById(R.id.et_reply);
		TextViewContentNumberHelper.setTzContentNum(et_reply, 500);
		findViewById(R.id.btn).setOnClickListener(this);
		PageTop pt = (PageTop) findViewById(R.id.pt);
		pt.changeLineColor();
		pt.findViewById(R.id.leftBtn).setOnClickListener(this);
		pt.setText("回复详情");
		// From a message, every item of the more-menu is hidden and no right-hand title button is
		// added.
		findViewById(R.id.btn_bbs_more_jack).setVisibility(View.GONE);
		findViewById(R.id.btn_bbs_more_jack_line).setVisibility(View.GONE);
		findViewById(R.id.btn_bbs_more_essence).setVisibility(View.GONE);
		ess = (TextView) findViewById(R.id.btn_bbs_more_essence_tv);
		findViewById(R.id.btn_bbs_more_delete).setVisibility(View.GONE);
		findViewById(R.id.btn_bbs_more_score).setVisibility(View.GONE);
		menu = findViewById(R.id.menu_bbs);

		mlv = (MyListView) findViewById(R.id.mlv);
		mediaOrText = (ImageButton) findViewById(R.id.mediaOrText);
		mediaRL = (RelativeLayout) findViewById(R.id.mediaRL);
		textRL = (RelativeLayout) findViewById(R.id.textRL);
		recordAdioBt = (Button) findViewById(R.id.recordAdioBt);
		mediaOrText.setOnClickListener(this);
		recordAdioBt.setOnTouchListener(this);

		// Tapping the list footer loads the next page through getCommentList.
		mlv.setOnFootClickListener(new MyListView.OnFootClickListener() {
			@Override
			public void onClick() {
				getCommentList();
			}
		});
		adapter = new NEWBBSInfoReplySecondAdapter(this,coms,this);
		mlv.setAdapter(adapter);
	}
	/**
	 * Called from code 13 once comment holds the fetched post: inflates the header, attaches it
	 * and loads the first page of sub-replies.
	 */
	private void init() {
		initHeaderView();
		mlv.addHeaderView(header);
		getCommentList();
	}
	/**
	 * Normal entry: fills comment from the intent, sets role and ids, configures the title bar and
	 * menu, then builds the header and loads the first page.
	 */
	public void initView() {
		String notifyId = intent.getStringExtra("notifyId");
		// comment comes from one of three sources. Notification type "4" carries it as JSON in
		// msgStr under content. An intent type of "lastReply" passes a LastReply, which is copied
		// into a new comment. Any other opening passes a serialised BBSComment.
		if(notifyId!=null && "4".equals(notifyId)){
			String msgStr = intent.getStringExtra("msgStr");
			JsonTopic msg = gson.fromJson(msgStr, new TypeToken<JsonTopic>(){}.getType());
			comment = msg.content;
		}else if (intent.getType() != null && intent.getType().equals("lastReply")) {
			lastReply = (NEWBBSTopic.LastReply) intent.getSerializableExtra("lastReply");
			// The header and the author checks read comment, so it carries the last reply's
			// author and text.
			comment = new BBSComment();
			comment.content = lastReply.content;
			comment.user = comment.new User();
			comment.user.id = lastReply.user.id;
			comment.user.headPicUrl = lastReply.user.headPicUrl;
		} else {
			comment = (BBSComment) intent.getSerializableExtra("BBSComment");
		}
		// Some payloads carry the author in userDtoApp instead of user; later code reads only
		// comment.user.
		if (comment.user==null){
			comment.user=comment.userDtoApp;
		}else {
			comment.user=comment.user;
		}
		isTeacher = intent.getStringExtra("isTeacher");
		teacher = intent.getBooleanExtra("teacher", false);
		stuClassId = intent.getStringExtra("stuClassId");
		stuClassName = intent.getStringExtra("stuClassName");
		courseId = intent.getStringExtra("courseId");
		recruitId = intent.getStringExtra("recruitId");

		findViewById(R.id.btn).setOnClickListener(this);
		PageTop pt = (PageTop) findViewById(R.id.pt);
		pt.findViewById(R.id.leftBtn).setOnClickListener(this);
		pt.setText("回复详情");
		pt.changeLineColor();
		// With the teacher flag the title bar gets a menu button. Otherwise only the author of the
		// shown reply gets a delete button, and no button is added when isTeacher is missing.
		if (isTeacher != null) {
			if (teacher) {
				pt.setRightBtn1(R.drawable.main_menu, this);
			} else if (lastReply != null && lastReply.user.id.equals(AbleApplication.userId)
					|| comment != null && comment.user.id.equals(AbleApplication.userId)) {
				pt.setRightBtn1(R.drawable.btn_delete_green, this);
			}
		}

		findViewById(R.id.btn_bbs_more_jack).setVisibility(View.GONE);
		findViewById(R.id.btn_bbs_more_jack_line).setVisibility(View.GONE);
		findViewById(R.id.btn_bbs_more_essence).setOnClickListener(this);
		ess = (TextView) findViewById(R.id.btn_bbs_more_essence_tv);
		// The refine menu label follows the isRefined flag (0 means not refined) of lastReply when
		// one is present, otherwise of comment.
		if (lastReply != null) {
			if (lastReply.isRefined == 0)
				ess.setText("加精");
			else
				ess.setText("取消加精");
		} else {
			if (comment.isRefined == 0)
				ess.setText("加精");
			else
				ess.setText("取消加精");
		}

		findViewById(R.id.btn_bbs_more_delete).setOnClickListener(this);
		findViewById(R.id.btn_bbs_more_score).setVisibility(View.GONE);

		et_reply = (EditText) findViewById(R.id.et_reply);
		TextViewContentNumberHelper.setTzContentNum(et_reply, 500);
		menu = findViewById(R.id.menu_bbs);

		mlv = (MyListView) findViewById(R.id.mlv);
		mediaOrText = (ImageButton) findViewById(R.id.mediaOrText);
		mediaRL = (RelativeLayout) findViewById(R.id.mediaRL);
		textRL = (RelativeLayout) findViewById(R.id.textRL);
		recordAdioBt = (Button) findViewById(R.id.recordAdioBt);
		mediaOrText.setOnClickListener(this);
		recordAdioBt.setOnTouchListener(this);

		mlv.setOnFootClickListener(new MyListView.OnFootClickListener() {
			@Override
			public void onClick() {
				getCommentList();
			}
		});
		// The header is attached before the adapter is set, and the first page is requested only
		// after both are in place.
		initHeaderView();
		mlv.addHeaderView(header);
		adapter = new NEWBBSInfoReplySecondAdapter(this,coms,this);
		mlv.setAdapter(adapter);
		getCommentList();
	}

	/**
	 * Inflates the header and fills it with avatar, name, time, school or class, praise state,
	 * inline images, attachments and text. It returns null, leaving the header views unfilled,
	 * when no author object exists.
	 */
	@SuppressLint({ "InflateParams", "DefaultLocale" })
	private View initHeaderView() {
		header = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.item_bbsinfo_detail_head_second, null);

		ImageView iv = (ImageView) header.findViewById(R.id.fiv);
		TextView name = (TextView) header.findViewById(R.id.name);
		TextView time = (TextView) header.findViewById(R.id.time);
		TextView sc = (TextView) header.findViewById(R.id.sc_name);
		praise_second = header.findViewById(R.id.praise_second);
		View i_view = header.findViewById(R.id.i_view);
		TextView count =(TextView) header.findViewById(R.id.count);
		TextView content = (TextView) header.findViewById(R.id.content_bbsinfo);
		LinearLayout pictureView1=(LinearLayout) header.findViewById(R.id.pictureView1);
		// The attachment container is emptied and gets a new MyPictureView1 with index -1, so taps
		// on these attachments reach onAudioClick with index -1.
		pictureView1.removeAllViews();
		 MyPictureView1 mpv1=new MyPictureView1(this);
		pictureView1.addView(mpv1);
		mpv1.setOnPictureListener(this);
		mpv1.setHaveDel(false);
		mpv1.setIsDel(false);
		mpv1.setFlag(-1);
		mpv1.setUserW(dp80);
		MyPictureView2 pictureView = (MyPictureView2) header.findViewById(R.id.pictureView);
		pictureView.setVisibility(View.GONE);
		pictureView.setUserW(dp80);
		// With a lastReply, the name, time, school, praise and inline images come from lastReply,
		// while the avatar, attachments and text still come from comment.
		if (lastReply != null) {
			if (comment.user==null){
				comment.user=comment.userDtoApp;
			}else {
				comment.user=comment.user;
			}
			if (comment.user==null){
				return null;
			}
			if (comment.user.headPicUrl != null) {
				// A full http or https URL is loaded directly; anything else is treated as a path
				// and prefixed with IP.BASE_IMG. The image is cropped to a circle, with the
				// default avatar as placeholder and on error.
				if (comment.user.headPicUrl.contains("http://") || comment.user.headPicUrl.startsWith("https://")) {
					Glide.with(this).load(comment.user.headPicUrl).asBitmap()
							.placeholder(R.drawable.pic_headpic_default)
							.error(R.drawable.pic_headpic_default).transform(mCircleTransformation).into(iv);
				} else {
					Glide.with(this).load(IP.BASE_IMG + comment.user.headPicUrl).asBitmap()
							.placeholder(R.drawable.pic_headpic_default)
							.error(R.drawable.pic_headpic_default).transform(mCircleTransformation).into(iv);
				}
			}
			name.setText(lastReply.user.realName);
			time.setText(DateFormat.format("MM月dd kk:mm", lastReply.createTimeLong));
			if (TextUtils.isEmpty(lastReply.stuSchoolName))
				sc.setText(lastReply.stuClassName);
			else
				sc.setText(lastReply.stuSchoolName);

			praise_second.setOnClickListener(this);
			// praise 0 shows the grey icon, and praiseState 1 shows the green one. Any other
			// combination leaves the icon as the layout defines it.
			if (lastReply.praise == 0) {
				i_view.setBackgroundResource(R.drawable.icon_zan_small);
				count.setTextColor(getResources().getColor(R.color.min_black));
			} else if (lastReply.praiseState == 1){
				i_view.setBackgroundResource(R.drawable.smallzan);
				count.setTextColor(getResources().getColor(R.color.green_color));
			}
				// Negative counts are shown as 0.
				count.setText(""+(lastReply.praiseCount > 0 ? lastReply.praiseCount : 0) + "");

			// The editor marker is removed before image sources are extracted, so the paths passed
			// to the picture view do not contain it.
			lastReply.content = lastReply.content.replace("_ewebeditor_pa_src", "");
			String[] paths = HtmlView.getImgSrcs(lastReply.content);
			pictureView.removeAllViews();
			if (paths != null && paths.length > 0) {
				pictureView.setVisibility(View.VISIBLE);
				pictureView.addNetPicture(paths);
			}
			String audio="";
			boolean haveAudio = false;
			// Each attachment is added to the same MyPictureView1 with its list index. Relative
			// URLs get IP.BASE_IMG prepended.
			if (comment.bbsDataApps != null && comment.bbsDataApps.size() > 0) {
				pictureView1.setVisibility(View.VISIBLE);
				for (int i = 0; i < comment.bbsDataApps.size(); i++) {
					DTO dto = comment.bbsDataApps.get(i);
					mpv1.setName(dto.name, dto.suffix);
					mpv1.setFileIndex(i);
					if (dto.url != null) {
						if (dto.url.startsWith("http://") || dto.url.startsWith("https://")) {
							mpv1.addNetPicture(dto.url);
						} else {
							mpv1.addNetPicture(IP.BASE_IMG + dto.url);
						}
					}
					// The suffix has its dots removed and is lowercased before matching, so ".MP3"
					// becomes "mp3" and matches an entry of the split list. The check stops once
					// one audio attachment is found.
					if(!haveAudio){
						String file=dto.suffix.replace(".", "").toLowerCase();
						audio="mp3,rm,3gp,swf,wma,asf,wav,aac,mp3pro,vqf,cd,md,midi,mod,vorbis,aif,aiff,au,cda,cmf,dsp,s3u,rmi,mpc,ogg,amr";
						haveAudio=Arrays.asList(audio.split(",")).contains(file);
					}
				}
			} else {
				pictureView1.setVisibility(View.GONE);
			}
			// In this branch the text is shown only when the reply has no audio attachment and its
			// content is not empty.
			if(!haveAudio&&(!TextUtils.isEmpty(comment.content))){
				content.setText(Html.fromHtml(HtmlView.getTextFromHtml(comment.content).replace("&nbsp;", " ")));
				content.setVisibility(View.VISIBLE);
			}
		} else {
			// A reply passed without lastReply uses comment for every header field.
			if (comment.user==null){
				comment.user=comment.userDtoApp;
			}else {
				comment.user=comment.user;
			}
			if (comment.user==null){
				return null;
			}
			if (comment.user.headPicUrl != null) {
				if (comment.user.headPicUrl.contains("http://") || comment.user.headPicUrl.startsWith("https://")) {
					Glide.with(this).load(comment.user.headPicUrl).asBitmap()
							.placeholder(R.drawable.pic_headpic_default)
							.error(R.drawable.pic_headpic_default).transform(mCircleTransformation).into(iv);
				} else {
					Glide.with(this).load(IP.BASE_IMG + comment.user.headPicUrl).asBitmap()
							.placeholder(R.drawable.pic_headpic_default)
							.error(R.drawable.pic_headpic_default).transform(mCircleTransformation).into(iv);
				}
			}
			name.setText(comment.user.realName);
			time.setText(DateFormat.format("MM月dd kk:mm", comment.createTimeLong).toString());
			if (TextUtils.isEmpty(comment.stuSchoolName))
				sc.setText(comment.stuClassName);
			else
				sc.setText(comment.stuSchoolName);

			if (comment.praiseState == 0) {
				i_view.setBackgroundResource(R.drawable.icon_zan_small);
				count.setTextColor(getResources().getColor(R.color.min_black));
			} else if (comment.praiseState == 1){
				i_view.setBackgroundResource(R.drawable.smallzan);
				count.setTextColor(getResources().getColor(R.color.green_color));
			}
				count.setText(""+(comment.praiseCount > 0 ? comment.praiseCount : 0) + "");
			praise_second.setOnClickListener(this);
			comment.content = comment.content.replace("_ewebeditor_pa_src", "");
			String[] paths = HtmlView.getImgSrcs(comment.content);
			pictureView.removeAllViews();
			if (paths != null && paths.length > 0) {
				pictureView.setVisibility(View.VISIBLE);
				pictureView.addNetPicture(paths);
			}
			String audio="";
			boolean haveAudio = false;
			if (comment.bbsDataApps != null && comment.bbsDataApps.size() > 0) {
				pictureView1.setVisibility(View.VISIBLE);
				for (int i = 0; i < comment.bbsDataApps.size(); i++) {
					DTO dto = comment.bbsDataApps.get(i);
					mpv1.setName(dto.name, dto.suffix);
					mpv1.setFileIndex(i);
					if (dto.url != null) {
						if (dto.url.startsWith("http://") || dto.url.startsWith("https://")) {
							mpv1.addNetPicture(dto.url);
						} else {
							mpv1.addNetPicture(IP.BASE_IMG + dto.url);
						}
					}
					if(!haveAudio){
						String file=dto.suffix.replace(".", "").toLowerCase();
						audio="mp3,rm,3gp,swf,wma,asf,wav,aac,mp3pro,vqf,cd,md,midi,mod,vorbis,aif,aiff,au,cda,cmf,dsp,s3u,rmi,mpc,ogg,amr";
						// Here the match tests whether the suffix occurs anywhere in the
						// comma-joined string, not against the split entries.
						haveAudio=(audio.contains(file))? true:false;
					}
				}
			} else {
				pictureView1.setVisibility(View.GONE);
			}
			// In this branch the content view is always made visible, with empty text when the
			// reply has no content.
			if(!TextUtils.isEmpty(comment.content)){
				content.setText(Html.fromHtml(HtmlView.getTextFromHtml(comment.content).replace("&nbsp;", " ")));
				content.setVisibility(View.VISIBLE);
			}else{
				content.setText("");
				content.setVisibility(View.VISIBLE);
			}
		}
		// The shown reply's role is kept as text and sent as parentRole with each new reply.
		parentRole = "" + comment.isTeacher;
		return header;
	}

	/**
	 * Loads one page of sub-replies for the shown reply; the result arrives as code 1. Example:
	 * with page 0 it asks for index 1 with count 20.
	 */
	private void getCommentList() {
		if (!isFinishing())
			pd.show();
		hashMap.clear();
		// The same id is sent as both bbsDto.id and bbsDto.parentId, so the server is asked for
		// the children of the shown reply.
		hashMap.put("bbsDto.id", lastReply == null ? "" + comment.id : "" + lastReply.id);
		hashMap.put("bbsDto.user.id", AbleApplication.userId);
		hashMap.put("pageBean.index", (page + 1) + "");
		hashMap.put("pageBean.count", pageSize + "");
		hashMap.put("bbsDto.parentId", lastReply == null ? "" + comment.id : "" + lastReply.id);
		ThreadPoolUtils.execute(handler, COM_URL, hashMap, 1);
	}

	/**
	 * Validates the typed text and posts it as a sub-reply; success arrives as code 3.
	 */
	private void saveBBSReply() {
		String content = et_reply.getText().toString();
		// Emoji are rejected first; then text that is empty after removing spaces, such as "   ",
		// is rejected.
		if (EmojiFilter.containsEmoji(content)) {
			showToast("暂不支持表情，请重新输入");
		} else if (TextUtils.isEmpty(content.replaceAll(" ", ""))) {
			showToast("请输入回复内容");
		} else {
			if (!isFinishing())
				pd.show();
			hashMap.clear();
			hashMap.put("bbsDto.parentId", lastReply == null ? "" + comment.id : "" + lastReply.id);
			hashMap.put("bbsDto.parentRole", parentRole);
			// isTeacher "2" posts as teacher. Every other value, null included, posts as 1 and
			// adds the class id when one is known.
			if ("2".equals(isTeacher)) {
				hashMap.put("bbsDto.isTeacher", "2");
			} else {
				hashMap.put("bbsDto.isTeacher", "1");
				if (stuClassId != null) {
					hashMap.put("bbsDto.stuClass.id", stuClassId);
				}
			}
			hashMap.put("bbsDto.user.id", AbleApplication.userId);
			hashMap.put("bbsDto.content", content);
			hashMap.put("bbsDto.recruit.id", recruitId);
			hashMap.put("bbsDto.course.courseId", courseId);
			// postId ties the reply to the top-level post; on the message path bbsId is replaced
			// by the fetched post's postId in code 13.
			hashMap.put("bbsDto.postId", bbsId);
			ThreadPoolUtils.execute(handler, SAV_URL, hashMap, 3);
		}
	}

	/**
	 * Deletes the shown reply (type "2"); success arrives as code 2, which closes the screen.
	 */
	private void deleteTopic() {
		if (!isFinishing())
			pd.show();
		hashMap.clear();
		hashMap.put("type", "2");
		hashMap.put("bbsDto.id", lastReply == null ? "" + comment.id : "" + lastReply.id);
		ThreadPoolUtils.execute(handler, DEL_URL, hashMap, 2);
	}

	/**
	 * position is passed through ThreadPoolUtils and comes back in msg.arg1; -1 marks the header
	 * reply, which is the only caller in this class.
	 */
	private void praise(int id, int position) {
		if (!isFinishing())
			pd.show();
		hashMap.clear();
		hashMap.put("bbsPraise.bbs.id", id + "");
		hashMap.put("bbsPraise.userId", AbleApplication.userId);
		hashMap.put("type", "2");
		ThreadPoolUtils.execute(handler, PRA_URL, hashMap, 6, position);
	}

	/**
	 * Sends isRefined=1 for both setting and cancelling refinement. The local flag and label are
	 * flipped in code 7 once the call succeeds.
	 */
	private void ess() {
		if (!isFinishing())
			pd.show();
		hashMap.clear();
		hashMap.put("bbsDto.id", lastReply == null ? "" + comment.id : "" + lastReply.id);
		hashMap.put("bbsDto.isRefined", "1");
		ThreadPoolUtils.execute(handler, ESS_URL, hashMap, 7);
	}

	private void getCurrentScore() {
	}
	/**
	 * Every response first dismisses the progress dialog and then branches on the request code.
	 * Branches 13 (for a deleted post) and -2 (with an error object) return false early and skip
	 * the base handler.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		if (pd.isShowing())
			pd.dismiss();
		switch (msg.what) {
			// Code 1: a response for page 0 clears the list before appending. Each reply gets a
			// "MM-dd/kk:mm" display time.
			case 1:
				if (page == 0)
					coms.clear();
				page++;
				Json json = gson.fromJson(msg.obj.toString(), type);
				if (json != null && json.bbsDtoApps != null) {
					for (BBSComment bc : json.bbsDtoApps) {
						bc.createTime = DateFormat.format("MM-dd/kk:mm", bc.createTimeLong).toString();
						coms.add(bc);
					}

					// A page shorter than pageSize marks the end of the list. For example, 7
					// results with pageSize 20 call onLoadFinal, while exactly 20 leave the footer
					// able to load more.
					if (json.bbsDtoApps.size() < pageSize)
						mlv.onLoadFinal();
					else
						mlv.onLoadComplete();
					adapter.notifyDataSetChanged();
				} else {
					mlv.onLoadFinal();
				}
				break;
			// Code 2: the reply was deleted. The caller receives result 100 with the deleted id,
			// and the screen closes.
			case 2:
				Intent intent = new Intent();
				intent.putExtra("id", lastReply == null ? "" + comment.id : "" + lastReply.id);
				setResult(100, intent);
				finish();
				break;
			// Code 3: the server returns the saved reply. It is completed locally with the text,
			// role, class, time and the current user's name and avatar, and put at the top of the
			// list without reloading.
			case 3:
				getCurrentScore();
				Json json2 = gson.fromJson(msg.obj.toString(), type);
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(et_reply.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				changeCommentView(false);
				// The text must be read before et_reply is cleared on the next line.
				json2.bbsDtoApp.content = et_reply.getText().toString();
				et_reply.setText("");
				if ("2".equals(isTeacher)) {
					json2.bbsDtoApp.isTeacher = 2;
				} else {
					json2.bbsDtoApp.isTeacher = 1;
					if (stuClassName != null) {
						json2.bbsDtoApp.stuClassName = stuClassName;
					}
				}
				json2.bbsDtoApp.createTime = DateFormat.format("MM-dd/kk:mm", System.currentTimeMillis()).toString();
				json2.bbsDtoApp.user = json2.bbsDtoApp.new User();
				json2.bbsDtoApp.user.realName = AbleApplication.config.getUser("realName");
				json2.bbsDtoApp.user.headPicUrl = AbleApplication.config.getUser("headPic");
				// Result 12 tells the caller that a reply was added.
				coms.add(0, json2.bbsDtoApp);
				setResult(12);
				adapter.notifyDataSetChanged();
				break;
			// Code 4 carries the uploaded audio path. Only a non-null path goes on to file
			// registration (code 8).
			case 4:
				uploadUrl = (String) msg.obj;
				if (uploadUrl != null)
					addAudioFile();
				break;
			// Code 6: praise finished. The busy flag and the button are released first; the header
			// is updated only for position -1.
			case 6:
				priseY = false;
				praise_second.setClickable(true);
				// The state flips between 0 and 1 and the count follows. For example, state 0 with
				// count 4 becomes state 1 with count 5. The caller gets result 101 with the id and
				// new state.
				if (msg.arg1 == -1){
					View i_view = header.findViewById(R.id.i_view);
					TextView praiseCount =(TextView) header.findViewById(R.id.count);
				if (lastReply == null) {
					if (comment.praiseState == 0) {
						comment.praiseState = 1;
						comment.praiseCount++;
						i_view.setBackgroundResource(R.drawable.smallzan);
						praiseCount.setTextColor(getResources().getColor(R.color.green_color));
					} else if (comment.praiseState == 1) {
						comment.praiseState = 0;
						comment.praiseCount--;
						i_view.setBackgroundResource(R.drawable.icon_zan_small);
						praiseCount.setTextColor(getResources().getColor(R.color.min_black));
					}
					praiseCount.setText(""+comment.praiseCount);
					Intent intent2 = new Intent();
					intent2.putExtra("id", comment.id);
					intent2.putExtra("praiseState", comment.praiseState);
					this.setResult(101, intent2);
				} else {
					if (lastReply.praiseState == 0) {
						lastReply.praiseState = 1;
						lastReply.praiseCount++;
						i_view.setBackgroundResource(R.drawable.smallzan);
						praiseCount.setTextColor(getResources().getColor(R.color.green_color));

					} else if (lastReply.praiseState == 1) {
						lastReply.praiseState = 0;
						lastReply.praiseCount--;
						i_view.setBackgroundResource(R.drawable.icon_zan_small);
						praiseCount.setTextColor(getResources().getColor(R.color.min_black));

					}
					praiseCount.setText(""+lastReply.praiseCount);
					Intent intent2 = new Intent();
					intent2.putExtra("id", lastReply.id);
					intent2.putExtra("praiseState", lastReply.praiseState);
					this.setResult(101, intent2);
				}
			}
				break;
			// Code 7 flips isRefined on the shown reply and switches the menu label to match,
			// after a toast.
			case 7:
				if (lastReply == null) {
					if (comment.isRefined == 0) {
						comment.isRefined = 1;
						showToast("设为精华成功！");
						ess.setText("取消加精");
					} else if (comment.isRefined == 1) {
						comment.isRefined = 0;
						showToast("取消精华成功！");
						ess.setText("加精");
					}
				} else {
					if (lastReply.isRefined == 0) {
						lastReply.isRefined = 1;
						showToast("设为精华成功！");
						ess.setText("取消加精");
					} else if (lastReply.isRefined == 1) {
						lastReply.isRefined = 0;
						showToast("取消精华成功！");
						ess.setText("加精");
					}
				}
				break;
			// Code 8: the registered file id comes back in rt. It is put into a single DTO of
			// dataType "3" whose size is the recording length in milliseconds, and the voice reply
			// is then saved.
			case 8:
				Json json3 = gson.fromJson(msg.obj.toString(), new TypeToken<Json>() {
				}.getType());
				DTO dto = new DTO();
				Dtos.clear();
				dto.dataType = "3";
				dto.interfaceDataId = json3.rt;
				dto.name = file.getName();
				dto.suffix = "mp3";
				dto.size = "" + intervalTime;
				dto.url = (uploadUrl.startsWith("http://") ? uploadUrl : (IP.BASE_IMG + uploadUrl));
				Dtos.add(dto);
				saveBBSInfo();
				break;
			// Code 9: the voice reply was saved. page is reset so that the reload replaces the
			// whole list.
			case 9:
				if (!isFinishing()) {
					pd.dismiss();
				}
				page = 0;
				getCommentList();
				break;
			// Code 13: the fetched post becomes comment, and its postId becomes bbsId. A deleted
			// post stops here with a dialog; otherwise init builds the header and the list.
			case 13:
				JsonTopic jsonTopic = gson.fromJson(msg.obj.toString(),new TypeToken<JsonTopic>(){}.getType());
				if (jsonTopic.data!=null){
					comment=jsonTopic.data;
					bbsId=String.valueOf(comment.postId);
					if (comment.isdeleted==1){
						showMsgDeleDialog();
						return false;
					}
					init();
				}
				break;
			// Code -2 is the failure path. The praise button is re-enabled, and a response with
			// status 300 gets a wait dialog instead of the error toast.
			case -2:
				praise_second.setClickable(true);
				if (msg.obj != null) {
					String s=msg.getData().getString("json");
					NewBBSTopicActivity.JsonSendBBS sb=gson.fromJson(s,new TypeToken<NewBBSTopicActivity.JsonSendBBS>() {}.getType());
					if (sb.status==300){
						showBbsInfoDialog();
					}else {
						showToast((String) msg.obj);
					}
					return false;
				}
				break;
		}
		// Releases the praise guard for any other message that carries position -1, so the button
		// cannot stay disabled.
		if (priseY && msg.arg1 == -1) {
			priseY = false;
			praise_second.setClickable(true);
		}
		return super.handleMessage(msg);
	}
	/**
	 * Built lazily, and dropped in onStop so it is rebuilt next time.
	 */
	private MyAlertDialog bbsInfoDialog;
	private void showBbsInfoDialog() {
		if(!isFinishing()){
			if (bbsInfoDialog==null){
				bbsInfoDialog= new MyAlertDialog.Builder(this).setTitle("提示")
						.setMessage("这么快又有话要说？先喝杯茶喘口气吧。")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
									}
								}).create();
			}
			bbsInfoDialog.show();
		}
	}
	/**
	 * Confirming the dialog returns result 100 and closes the screen, because the post no longer
	 * exists.
	 */
	private void showMsgDeleDialog() {
		if(!isFinishing()){
			if (msgDeleDialog==null){
				msgDeleDialog=new MyAlertDialog.Builder(this)
						.setMessage("帖子已删除").setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								NEWBBSInfoReplySecondActivity.this.setResult(100);
								NEWBBSInfoReplySecondActivity.this.finish();
							}
						}).create();
			}
			msgDeleDialog.show();
		}
	}

	class RtScore {
		public Double examScore;
		/**
		 * 作业成绩实得分
		 */
		public Double workScore;
		/**
		 * 签到成绩实得分
		 */
		public Double meetScore;
		/**
		 * 直播成绩实得分
		 */
		public Double onlineProcess;
		/**
		 * 实得总分
		 */
		public Double totalScore;
		/**
		 * 回复成绩
		 */
		public Double bbsScore;
		/**
		 * 签到作业成绩
		 */
		public Double processScore;
	}

	class JsonScore {
		public RtScore rt;
		public long currentTime;
	}

	/**
	 * Posts a voice-only reply: the text is empty and the attachment goes in jsonData. Completion
	 * arrives as code 9, and the progress dialog shown in finishRecord stays up until then.
	 */
	private void saveBBSInfo() {
		hashMap.clear();
		hashMap.put("bbsDto.parentId", lastReply == null ? "" + comment.id : "" + lastReply.id);
		hashMap.put("bbsDto.parentRole", parentRole);
		if ("2".equals(isTeacher)) {
			hashMap.put("bbsDto.isTeacher", "2");
		} else {
			hashMap.put("bbsDto.isTeacher", "1");
			if (stuClassId != null) {
				hashMap.put("bbsDto.stuClass.id", stuClassId);
			}
		}
		hashMap.put("jsonData", getDTOJson());
		hashMap.put("bbsDto.user.id", AbleApplication.userId);
		hashMap.put("bbsDto.content", "");
		hashMap.put("bbsDto.recruit.id", recruitId);
		hashMap.put("bbsDto.course.courseId", courseId);
		hashMap.put("bbsDto.postId", bbsId);
		ThreadPoolUtils.execute(handler, SAV_URL, hashMap, 9);
	}

	/**
	 * Releases the media player, then closes the image viewer and the ban dialog.
	 */
	@Override
	protected void onDestroy() {
		if (mp != null) {
			mp.stop();
			mp.release();
		}
		showImageUtil.desDialog();
		closeDialog(banTalkingDialog);
		super.onDestroy();
	}

	/**
	 * Builds the JSON array by hand from Dtos: each object is appended with a trailing comma, and
	 * the last character is then replaced with "]". One DTO gives "[{...}]".
	 */
	private String getDTOJson() {
		String strDTO = "[";
		for (DTO dto : Dtos) {
			String str = "{\"name\":\"" + dto.name + "\",\"url\":\"" + dto.url + "\",\"size\":\"" + dto.size
					+ "\",\"suffix\":\"" + dto.suffix + "\",\"dataType\":\"" + dto.dataType
					+ "\",\"interfaceDataId\":\"" + dto.interfaceDataId + "\"},";
			strDTO += str;
		}
		if (!TextUtils.isEmpty(strDTO)) {
			strDTO = strDTO.substring(0, strDTO.length() - 1) + "]";
		}
		return strDTO;
	}

	/**
	 * The dialog is built once and kept until onStop; confirming it calls deleteTopic.
	 */
	private void showDeleteDialog() {
		if (!isFinishing()) {
			if (deleDialog == null)
				deleDialog = new MyAlertDialog.Builder(this).setTitle("删除").setMessage("确定删除此回复？")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								deleteTopic();
							}
						}).setNegativeButton("取消", null).create();
			deleDialog.show();
		}
	}

	/**
	 * Handles every click registered with this as listener: back, send, text/voice switch, refine,
	 * delete, the title-bar button and praise.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.leftBtn:
				if (getCurrentFocus() != null)
					manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
				finish();
				break;
			case R.id.btn:
				saveBBSReply();
				break;
			case R.id.mediaOrText:
				// Switches between the text row and the voice row; the toggle icon changes with
				// each switch.
				if (textRL.getVisibility() == View.VISIBLE) {
					mediaOrText.setBackgroundResource(R.drawable.content_reply);
					textRL.setVisibility(View.GONE);
					mediaRL.setVisibility(View.VISIBLE);
				} else {
					mediaOrText.setBackgroundResource(R.drawable.audio_reply);
					textRL.setVisibility(View.VISIBLE);
					mediaRL.setVisibility(View.GONE);
				}
				break;
			case R.id.btn_bbs_more_essence:
				menu.setVisibility(View.GONE);
				ess();
				break;
			case R.id.btn_bbs_more_delete:
				showDeleteDialog();
				menu.setVisibility(View.GONE);
				break;
			// Teachers (isTeacher "2") toggle the more-menu. For any other non-null role, only the
			// reply's author gets the delete confirmation.
			case R.id.rightBtn1:
				if (isTeacher != null) {
					if ("2".equals(isTeacher)) {
						if (menu.isShown())
							menu.setVisibility(View.GONE);
						else
							menu.setVisibility(View.VISIBLE);
					} else if (lastReply != null && lastReply.user.id.equals(AbleApplication.userId)
							|| comment != null && comment.user.id.equals(AbleApplication.userId)) {// 学生删除
						showDeleteDialog();
					}
				}
				break;
			// Only a reply not yet praised sends a request. The button is disabled and priseY is
			// set until the result arrives, which blocks double taps.
			case R.id.praise_second:
				if ((lastReply == null ? comment.praiseState : lastReply.praiseState) != 1) {
					priseY = true;
					praise_second.setClickable(false);
					praise(lastReply == null ? comment.id : lastReply.id, -1);
				}
				break;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
	/**
	 * Stopping and resetting the player returns it to the idle state, so onAudioClick can set a
	 * new data source later.
	 */
	@Override
	protected void onPause() {
		if (mp != null) {
			mp.stop();
			mp.reset();
		}
		super.onPause();
		StatService.onPause(this);
	}

	/**
	 * Dismisses and drops these three dialogs, so each is rebuilt the next time it is needed.
	 */
	@Override
	protected void onStop() {
		if (deleDialog != null) {
			deleDialog.dismiss();
			deleDialog = null;
		}
		if (bbsInfoDialog!=null){
			bbsInfoDialog.dismiss();
			bbsInfoDialog=null;
		}
		if (msgDeleDialog!=null){
			msgDeleDialog.dismiss();
			msgDeleDialog=null;
		}
		super.onStop();
	}
	/**
	 * Any touch-down hides the keyboard, unless the focused view is the reply input itself.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null && getCurrentFocus() != et_reply) {
				manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.dispatchTouchEvent(ev);
	}
	/**
	 * Drives voice recording from the record button. Press starts it, dragging up marks it for
	 * cancelling, and release sends or cancels it.
	 */
	@SuppressLint({ "ResourceAsColor", "ClickableViewAccessibility" })
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startTime = System.currentTimeMillis();
				recordAdioBt.setText("松开，发送");
				recordAdioBt.setBackgroundResource(R.drawable.recording_audio_bt_style);
				et_reply.setText("");
				initDialogAndStartRecord();
				recordPromptView.mVolumeLay.setVisibility(View.VISIBLE);
				recordPromptView.mExitLay.setVisibility(View.GONE);
				break;
			case MotionEvent.ACTION_UP:
				recordAdioBt.setText("语音回复，按住说话");
				recordAdioBt.setBackgroundResource(R.drawable.record_audio_bt_style);
				if (!mIsCancel)
					finishRecord();
				else
					cancelRecord();
				mIsCancel = false;
				break;
			case MotionEvent.ACTION_MOVE:
				// Moving more than 10 pixels above the button's top edge arms cancellation; moving
				// back below clears it again.
				if (event.getY() < -10) {
					recordAdioBt.setText("语音回复，按住说话");
					mIsCancel = true;
					recordPromptView.mExitLay.setVisibility(View.VISIBLE);
					recordPromptView.mVolumeLay.setVisibility(View.GONE);
				} else {
					mIsCancel = false;
					recordPromptView.mExitLay.setVisibility(View.GONE);
					recordPromptView.mVolumeLay.setVisibility(View.VISIBLE);
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				recordAdioBt.setText("语音回复，按住说话");
				recordAdioBt.setBackgroundResource(R.drawable.record_audio_bt_style);
				cancelRecord();
				break;
			default:
				break;
		}
		// Returning false leaves the event unconsumed, so the button keeps its normal touch
		// handling.
		return false;
	}

	/**
	 * The volume popup is 200 dp square, built once around the record prompt view, and shown
	 * centred over the list after recording starts.
	 */
	private void initDialogAndStartRecord() {
		int px = DisplayUtil.dip2px(this, 200);
		if (volumePop == null) {
			volumePop = new PopupWindow(recordPromptView.createContentView());
			volumePop.setHeight(px);
			volumePop.setWidth(px);
		}
		startRecording();
		volumePop.showAtLocation(mlv, Gravity.CENTER, 0, 0);
	}

	/**
	 * The recording time runs from ACTION_DOWN to release. For example, 800 ms is under minTime
	 * and only shows a toast, while 2500 ms starts the upload chain with the progress dialog.
	 */
	private void finishRecord() {
		stopRecording();
		volumePop.dismiss();
		intervalTime = System.currentTimeMillis() - startTime;
		if (intervalTime < minTime) {
			showToast("时间太短");
		} else {
			if (!isFinishing())
				pd.show();
			uploadAudio();// 录音文件上传接口
		}
	}

	/**
	 * Registers the uploaded clip as a BBS file of dataType "3"; the answer, which carries the
	 * file id, arrives as code 8.
	 */
	private void addAudioFile() {
		hashMap.clear();
		hashMap.put("name", "BBS.mp3");
		hashMap.put("suffix", "mp3");
		hashMap.put("url", (uploadUrl.startsWith("http://") ? uploadUrl : (IP.BASE_IMG + uploadUrl)));
		hashMap.put("userId", AbleApplication.userId);
		hashMap.put("dataType", "3");
		ThreadPoolUtils.execute(handler, urlNewBbsFile, hashMap, 8);
	}

	/**
	 * Uploads the file the recorder wrote at MP3Recorder.FILEPATH. If that file does not exist,
	 * the progress dialog is closed and nothing is sent.
	 */
	private void uploadAudio() {
		HashMap<String, File> files = new HashMap<String, File>();
		file = new File(MP3Recorder.FILEPATH);
		if (file.exists()) {
			files.put(file.getName(), file);
			UpLoadUtils.upLoadFile(this, handler, files, 0, 0);
		} else if (pd.isShowing()) {
			pd.dismiss();
		}
	}

	/**
	 * Stops the recorder and the volume polling and closes the popup; nothing is uploaded.
	 */
	private void cancelRecord() {
		stopRecording();
		volumePop.dismiss();
		showToast("取消录音！");
	}

	/**
	 * Any playing clip is stopped first, then the recorder and a new volume-polling thread are
	 * started.
	 */
	private void startRecording() {
		if (mp != null) {
			mp.stop();
			mp.reset();
		}
		recorder.start();
		mThread = new ObtainDecibelThread();
		mThread.start();
	}

	/**
	 * The polling thread is told to stop before the recorder stops; the reference is cleared so a
	 * later start creates a fresh thread.
	 */
	private void stopRecording() {
		if (mThread != null) {
			mThread.exit();
			mThread = null;
		}
		if (recorder != null) {
			recorder.stop();
		}
	}

	/**
	 * Polls the recorder volume every 200 ms until exit() is called. running is volatile so the
	 * stop request from the main thread is seen.
	 */
	private class ObtainDecibelThread extends Thread {
		private volatile boolean running = true;

		public void exit() {
			running = false;
		}

		@Override
		public void run() {
			while (running) {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (recorder == null) {
					break;
				}
				int volumn = recorder.getVolumn();
				// Zero readings are skipped. Other values are sent as the message code, which
				// ShowVolumeHandler passes to the volume viewer.
				if (volumn != 0) {
					mVolumeHandler.sendEmptyMessage(volumn);
				}
			}
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		showToast("开始播放");
		mp.start();
	}

	/**
	 * Runs on the main thread and applies each polled volume to the prompt's volume viewer.
	 */
	@SuppressLint("HandlerLeak")
	class ShowVolumeHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			recordPromptView.mVolumeViewer.setVolumeValue(msg.what);
		}
	}

	/**
	 * Response shape for the post-by-id call (data) and for notification payloads (content).
	 */
	private class JsonTopic {
		public BBSComment data;
		public BBSComment content;
	}

	/**
	 * Shared response shape: rt holds the registered file id, bbsDtoApp a saved reply, and
	 * bbsDtoApps a page of sub-replies.
	 */
	private class Json {
		private String rt;
		private BBSComment bbsDtoApp;
		private ArrayList<BBSComment> bbsDtoApps;
	}

	@Override
	public void onUpdatePicture(int picIndex, int mpvIndex, boolean isDel, String id) {

	}

	@Override
	public void showPicture(Bitmap bm) {
		showImageUtil.showImage(bm);
	}

	/**
	 * Plays an audio attachment: index -1 is the header reply, any other index is a row in coms,
	 * and id is the attachment's position.
	 */
	@Override
	public void onAudioClick(int index,int id) {
		String url;
		// Relative attachment paths get IP.BASE_IMG prepended, the same way the header builds
		// picture URLs.
		if(index==-1) {
			url = comment.bbsDataApps.get(id).url;
			if (!url.startsWith("http://") && !url.startsWith("https://"))
				url = IP.BASE_IMG + url;
		}else{
			url = coms.get(index).bbsDataApps.get(id).url;
			if (!url.startsWith("http://") && !url.startsWith("https://"))
				url = IP.BASE_IMG + url;
		}
		// The player is stopped and reset to idle before a new source can be set. prepareAsync
		// returns at once, and playback starts in onPrepared.
		mp.stop();
		mp.reset();
		showToast("语音准备中...");
			try {
				mp.setDataSource(url);
				mp.prepareAsync();
			} catch (Exception e) {
				showToast("文件地址有误");
				e.printStackTrace();
			}
		mp.setOnPreparedListener(this);
		mp.setOnCompletionListener(this);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		showToast("播放结束");
	}

	/**
	 * true while a header praise request is in flight; handleMessage clears it.
	 */
	private boolean priseY = false;



	/**
	 * Back first collapses an open input area and consumes the key; only a second back reaches the
	 * default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (mWriteCommentLayout.getVisibility() == View.VISIBLE) {
				changeCommentView(false);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
