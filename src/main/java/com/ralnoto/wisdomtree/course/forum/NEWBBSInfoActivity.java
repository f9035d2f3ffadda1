/*
 * Shows one forum topic with its replies and lets the user reply by text or by a held-to-record
 * voice clip, praise replies, play attached audio, and, for teachers whose class matches the
 * topic, pin, refine, score, delete or collect it. Most requests fill the inherited hashMap and go
 * through ThreadPoolUtils with a request code, and handleMessage dispatches each response on
 * msg.what. The topic comes either from the launching intent (initView) or, in the message path,
 * from a findBBSById request (code 13) that then builds the header and the reply bar. A voice
 * reply runs record, upload (case 4), register the file (case 11), post the reply (case 0) and
 * reload the replies. setResult codes tell the calling screen what changed.
 */
package com.ralnoto.wisdomtree.course.forum;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.course.forum.NEWBBSInfoAdapter.OnPriseClickListener;
import com.ralnoto.wisdomtree.course.note.activity.DTO;
import com.ralnoto.wisdomtree.entity.MyClass;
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
import com.ralnoto.wisdomtree.widget.MyPictureView1.OnPictureListener;
import com.ralnoto.wisdomtree.widget.MyPictureView2;
import com.ralnoto.wisdomtree.widget.PageTop;
import com.baidu.mobstat.StatService;
import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.kubility.demo.MP3Recorder;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 帖子主题
 */
public class NEWBBSInfoActivity extends BaseActivity implements OnClickListener, OnItemClickListener, OnPriseClickListener, OnTouchListener, OnPictureListener, OnPreparedListener, OnCompletionListener {
    private MyListView mlv;
    private NEWBBSInfoAdapter adapter;
    private ImageButton mediaOrText;
    private RelativeLayout textRL, mediaRL;
    private Button recordAdioBt;
    private ShowImageUtil showImageUtil;
    private InputMethodManager manager;
    /**
     * Reply rows shared with the adapter. A row's index here is its list position minus 2. The
     * list is cleared when a page-0 response arrives.
     */
    private ArrayList<BBSComment> coms;
    /**
     * The topic being shown. It is null in the message path until the code 13 response arrives, so
     * methods that read topic must run after that.
     */
    private NEWBBSTopic topic;
    private PageTop pt;
    private EditText et_reply;
    /**
     * Raw id extra, which may be in key=value form. Only the part after "=" is kept in bbsId,
     * which is sent as the reply's postId.
     */
    private String bbsIdString;
    private LinearLayout header;
    private TextView top, ess, collection_tv, tv_num_comment;
    /**
     * parentRole is topic.isTeacher as text and is sent with every reply. message equal to
     * "message" selects the message-entry path. from equal to "Coll" means the screen was opened
     * from the collection list.
     */
    private String recruitId, courseId, stuClassId, parentRole, message, from, bbsId;
    /**
     * One result intent reused for every setResult call, so extras put by earlier responses stay
     * on it.
     */
    private Intent it;
    /**
     * 1 when assType is present and is neither "4" nor "5", otherwise 2. It is only sent with pin
     * requests.
     */
    private Integer isCore;
    /**
     * Role flag from the intent, forced to "1" in the message path. When it is null,
     * topic.isTeacher is sent in its place.
     */
    private String isTeacher;
    /**
     * teacher is true only when isTeacher is "2" and one of the passed classes has the topic's
     * class id. It gates the more-menu button. mIsToComment scrolls to the first reply once, after
     * the first page loads.
     */
    private boolean teacher = false, mIsToComment;
    private PopupWindow volumePop;
    private RecordPromptView recordPromptView;
    private Intent intent;
    private ViewGroup rootView;
    private PopupWindow popup;
    private GlideUtils.CropCircleTransformation mCircleTransformation;
    /**
     * Dialogs are built lazily. onStop dismisses and nulls three of them, so they are rebuilt on
     * next use.
     */
    private MyAlertDialog msgDeleDialog, deleDialog, banTalkingDialog, bbsInfoDialog;
    /**
     * Gson type for the collection-check response, built once in onCreate and used in case 9.
     */
    private Type jcType;
    private ArrayList<MyClass> classes;
    /**
     * The expanded reply box. mComment is the collapsed bar and mLine is its divider;
     * changeCommentView swaps them.
     */
    private RelativeLayout mWriteCommentLayout;
    private View mComment, mLine;

    private String BBS_URL = IP.ONLINE + "/onlineSchool/app/findBBSById";
    private String BROWSE_URL = IP.ONLINE + "/onlineSchool/app/saveOrUpdateReader";
    private String COM_URL = IP.ONLINE + "/onlineSchool/app/findBBSReplyList";
    private String DEL_URL = IP.ONLINE + "/onlineSchool/app/deleteBBSOrReply2";
    private String SAV_URL = IP.ONLINE + "/onlineSchool/app/saveBBSReply";
    private String PRA_URL = IP.ONLINE + "/onlineSchool/app/setOrCancelPraise";
    private String ESS_URL = IP.ONLINE + "/onlineSchool/app/setTopOrRefined2";
    private String scoreURL = IP.ONLINE + "/onlineSchool/app/grade";
    private String collURL = IP.ONLINE + "/onlineSchool/app/bbsApp/bbsCollection";
    private String collCancleURL = IP.ONLINE + "/onlineSchool/app/bbsApp/bbsCancleCollection";
    private String checkURL = IP.ONLINE + "/onlineSchool/app/bbsApp/checkIfCollection";

    private static final String ScoreUrl = IP.HXAPP + "/appstudent/student/home/findProcessAndScore";

    private final String urlNewBbsFile = IP.ONLINE + "/onlineSchool/app/addOnlineData";
    /**
     * page counts the pages already loaded, and a request asks for index page+1. Example: after
     * two full pages page is 2, and the next request sends index 3 with count 20.
     */
    private int page = 0, pageSize = 20;
    /**
     * Row whose praise button was tapped. It stays unclickable until case 12 re-enables it.
     */
    private View item;
    /**
     * Set after a reply is posted or deleted, so leaving the screen returns result 110.
     */
    private boolean isChange = false;
    private int score;
    private String stuClassName;

    private MediaPlayer mp;

    /**
     * Width given to both picture views, read from the px160 dimension.
     */
    private int dp80;
    /**
     * Attachments of the pending voice reply. Case 11 clears it and adds exactly one entry before
     * saveBBSInfo serializes it.
     */
    private ArrayList<DTO> Dtos;
    private File file;
    /**
     * startTime is taken on press. intervalTime is the hold length in ms: it is checked against
     * minTime and also sent as the clip's size.
     */
    private long startTime, intervalTime;
    private final long minTime = 1000;
    private MP3Recorder recorder;
    /**
     * uploadUrl is the URL of the uploaded recording from case 4. returnType "2" in the message
     * path disables opening a reply's sub-thread.
     */
    private String uploadUrl, returnType;

    /**
     * True while the finger is dragged above the record button. Releasing in that state discards
     * the recording instead of sending it.
     */
    private boolean mIsCancel = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.course_forum_bbsinfo);

        // One circle-crop transformation reused for the author avatar.
        mCircleTransformation = new GlideUtils.CropCircleTransformation(getApplicationContext());
        jcType = new TypeToken<JsonCheck>() {
        }.getType();
        intent = getIntent();
        // Read before the views are built so case 1 can act on it after the first page loads.
        mIsToComment = intent.getBooleanExtra("isToComment", false);

        et_reply = (EditText) findViewById(R.id.et_reply);
        TextViewContentNumberHelper.setTzContentNum(et_reply, 500);
        manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        it = new Intent();
        showImageUtil = new ShowImageUtil(this);
        Dtos = new ArrayList<DTO>();
        recorder = new MP3Recorder(8000);
        // Created on the main thread, so volume messages from the sampling thread are handled on
        // the UI thread.
        mVolumeHandler = new ShowVolumeHandler();
        recordPromptView = new RecordPromptView(this);
        mp = new MediaPlayer();
        dp80 = getResources().getDimensionPixelSize(R.dimen.px160);

        message = intent.getStringExtra("message");
        from = intent.getStringExtra("from");
        bbsIdString = intent.getStringExtra("bbsId");
        // Example: "bbsId=123" gives "123", while a plain "123" is used as is. An empty or null
        // extra is copied unchanged.
        if (!TextUtils.isEmpty(bbsIdString) && bbsIdString.contains("=")) {
            bbsId = bbsIdString.split("=")[1];
        } else {
            bbsId = bbsIdString;
        }
        // In the message path the header, comment list and reply bar are built only after the topic arrives.
        // A missing bbsId means no request is sent.
        if (message != null && message.equals("message")) {
            initView1();
            if (!TextUtils.isEmpty(bbsId)) {
                getFirstBBSInfo();
            }
        } else {
            initView();
            initWriteComment();
        }
    }



    /**
     * Wires the collapsed reply bar, the header and the fold button. It reads header, so both
     * callers run it after the header has been inflated.
     */
    private void initWriteComment() {
        mWriteCommentLayout = (RelativeLayout) findViewById(R.id.write_comment);
        mComment = findViewById(R.id.rl);
        mLine = findViewById(R.id.line);
        mComment.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // banTalking holds the remaining ban in days. Any positive value blocks replying
                // and shows the notice instead.
                if (NewForumCourseActivity.banTalking > 0) {
                    showBanTalkingDialog();
                } else {
                    // Same as changeCommentView(true), plus focusing the input and opening the
                    // keyboard.
                    mWriteCommentLayout.setVisibility(View.VISIBLE);
                    mComment.setVisibility(View.INVISIBLE);
                    mLine.setVisibility(View.INVISIBLE);
                    et_reply.requestFocus();
                    manager.showSoftInput(et_reply, 0);
                }
            }
        });
        header.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 如果输入法打开则关闭，如果没打开则忽略
                if (manager.isActive())
                    manager.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });
        // The fold button collapses the reply box and closes the keyboard that was opened for it.
        findViewById(R.id.shouqi).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                changeCommentView(false);
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(et_reply.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });

    }

    /**
     * The day count is fixed into the text when the dialog is first built. The isShowing check
     * stops a second tap from stacking the dialog.
     */
    private void showBanTalkingDialog() {
        if (banTalkingDialog == null) {
            banTalkingDialog = new MyAlertDialog.Builder(this).setTitle("提示").setMessage("你已经被老师禁言了,还有" + NewForumCourseActivity.banTalking + "天才能发言,忍忍吧").setPositiveButton("确定", null).create();
        }
        if (!banTalkingDialog.isShowing() && !isFinishing()) {
            banTalkingDialog.show();
        }
    }

    /**
     * true shows the reply box and hides the bar and divider. false hides the box entirely (GONE)
     * and brings the bar back.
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
     * Second stage of the message path, run once the topic has arrived. The adapter was created
     * before the topic existed, so the author id is assigned to it only here.
     */
    private void init() {
        initHeaderView();
        if (topic != null && topic.user != null) {
            adapter.TzUserId = topic.user.id;
        }
        mlv.addHeaderView(header);
        getCommentList();

    }


    /**
     * Fetches the topic by id for the current user; the response is handled in case 13.
     */
    private void getFirstBBSInfo() {
        pd.show();
        hashMap.clear();
        hashMap.put("id", bbsId);
        hashMap.put("type", "1");
        hashMap.put("userId", AbleApplication.userId);
        ThreadPoolUtils.execute(handler, BBS_URL, hashMap, 13);

    }


    /**
     * Runs before the topic is known, so nothing here reads topic. Each of the courseId,
     * returnType and recruitId extras may come as key=value and is cut to its value.
     */
    public void initView1() { // 从消息进入时的布局初始化
        Intent intent = getIntent();
        String returnTypeString = intent.getStringExtra("returnType");
        String recruitIdString = intent.getStringExtra("recruitId");
        String courseIdString = intent.getStringExtra("courseId");
        stuClassId = intent.getStringExtra("claId");//当前选中的班级Id
        if (courseIdString != null) {
            if (courseIdString.contains("=")) {
                courseId = courseIdString.split("=")[1];
            } else {
                courseId = courseIdString;
            }
        }
        if (returnTypeString != null) {
            if (returnTypeString.contains("=")) {
                returnType = returnTypeString.split("=")[1];
            } else {
                returnType = returnTypeString;
            }
        }
        if (recruitIdString != null) {
            if (recruitIdString.contains("=")) {
                recruitId = recruitIdString.split("=")[1];
            } else {
                recruitId = recruitIdString;
            }
        }
        // The course matched by recruit id supplies the class name that case 3 puts on a freshly
        // posted reply.
        MyCourse mc = MyCourseUtils.isMyCourseByRecruitId(this, recruitId);
        if (mc != null) {
            stuClassName = mc.className;

        }
        isTeacher = "1";
        coms = new ArrayList<BBSComment>();

        pt = (PageTop) findViewById(R.id.pt);
        pt.changeLineColor();
        pt.setText("帖子正文");

        LinearLayout bottomLayout = (LinearLayout) findViewById(R.id.rl);
        // Without an id there is no topic to reply to, so the bottom bar is hidden.
        if (TextUtils.isEmpty(bbsIdString)) {
            bottomLayout.setVisibility(View.GONE);

        }

        mlv = (MyListView) findViewById(R.id.mlv);
        findViewById(R.id.btn).setOnClickListener(this);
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
        mlv.setOnItemClickListener(this);
        // Only "1" and "2" change the click handling: "2" removes it, and any other value keeps
        // the handler set just above.
        if (returnType != null) {
            if (returnType.equals("1")) {
                mlv.setOnItemClickListener(this);
            } else if (returnType.equals("2")) {
                mlv.setOnItemClickListener(null);

            }
        }

        adapter = new NEWBBSInfoAdapter(this, coms, this);
        // topic is still null on this path, so this assignment is skipped; init() assigns the
        // author id later.
        if (topic != null && topic.user != null) {
            adapter.TzUserId = topic.user.id;
        }
        mlv.setAdapter(adapter);
        adapter.setOnPriseClickListener(this);

    }

    /**
     * Records the view of the topic for this user. Case 6 then returns result 109 carrying the
     * topic id.
     */
    private void getBrowseCount() {
        if (!isFinishing()) {
            pd.show();
        }
        hashMap.clear();
        hashMap.put("id", topic.id + "");
        hashMap.put("userId", AbleApplication.userId);
        ThreadPoolUtils.execute(handler, BROWSE_URL, hashMap, 6);
    }

    /**
     * Normal entry path, where the topic comes with the intent. It then starts the view-count,
     * collection-check and first-page requests.
     */
    public void initView() {
        String notifyId = intent.getStringExtra("notifyId");
        courseId = intent.getStringExtra("courseId");
        recruitId = intent.getStringExtra("recruitId");
        // notifyId "4" means the topic arrives as a JSON string in msgStr and sits in its content
        // field. Otherwise it is a serialized NEWBBSTopic extra.
        if (notifyId != null && "4".equals(notifyId)) {
            String msgStr = intent.getStringExtra("msgStr");
            JsonTopic msg = gson.fromJson(msgStr, new TypeToken<JsonTopic>() {
            }.getType());
            topic = msg.content;
        } else {
            topic = (NEWBBSTopic) intent.getSerializableExtra("NEWBBSTopic");
        }
        parentRole = topic.isTeacher + "";
        // Some responses put the author in userDtoApp instead of user. Copying it over lets the
        // rest of the code read topic.user only.
        if (topic.user == null) {
            topic.user = topic.userDtoApp;
        }
        stuClassId = intent.getStringExtra("classId");//当前选中的班级Id
        isTeacher = intent.getStringExtra("isTeacher");
        classes = (ArrayList<MyClass>) intent.getSerializableExtra("classes");
        // Teacher tools need role "2" and at least one passed class whose id equals the topic's
        // class id. Any other case leaves teacher false.
        if (isTeacher != null) {
            if (classes != null && classes.size() != 0) {
                if ("2".equals(isTeacher)) {
                    for (MyClass mc : classes) {
                        if (mc.classId.equals(topic.bbsClassId)) {
                            teacher = true;
                            break;
                        }
                    }
                }
            }
        }
        String assType = intent.getStringExtra("assType");
        if (assType != null) {
            if (!"4".equals(assType) && !"5".equals(assType)) {
                isCore = 1;
            } else {
                isCore = 2;
            }
        } else {
            isCore = 2;
        }
        getBrowseCount();

        coms = new ArrayList<BBSComment>();
        findViewById(R.id.btn).setOnClickListener(this);
        pt = (PageTop) findViewById(R.id.pt);
        pt.changeLineColor();
        pt.setText("帖子正文");
        pt.findViewById(R.id.leftBtn).setOnClickListener(this);
        if (teacher) {
            pt.setRightBtn1(R.drawable.main_menu, this);
        }
        // From the collection list the topic is known to be collected, so the cancel label is set
        // directly. Otherwise check() asks the server and also decides whether a delete button
        // appears.
        if ("Coll".equals(from)) {
            pt.setRightText("取消收藏", this);
        } else {
            check();
        }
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
        mlv.setOnItemClickListener(this);

        initHeaderView();
        mlv.addHeaderView(header);
        adapter = new NEWBBSInfoAdapter(this, coms, this);
        if (topic != null && topic.user != null) {
            adapter.TzUserId = topic.user.id;
        }
        adapter.setOnPriseClickListener(this);
        mlv.setAdapter(adapter);
        getCommentList();

    }

    /**
     * Builds the teacher menu each time it opens, so its labels show the current pinned, refined
     * and collected state. Each item is handled in onClick, which hides and dismisses the menu.
     */
    private void usePopup() {
        rootView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.menu_bbs, null);
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LinearLayout jack = (LinearLayout) rootView.findViewById(R.id.btn_bbs_more_jack);
        LinearLayout essence = (LinearLayout) rootView.findViewById(R.id.btn_bbs_more_essence);
        LinearLayout delete = (LinearLayout) rootView.findViewById(R.id.btn_bbs_more_delete);
        LinearLayout score = (LinearLayout) rootView.findViewById(R.id.btn_bbs_more_score);
        LinearLayout collection = (LinearLayout) rootView.findViewById(R.id.btn_bbs_more_collection);
        jack.setOnClickListener(this);
        top = (TextView) rootView.findViewById(R.id.btn_bbs_more_jack_tv);
        // Only 0 means not pinned; any other value shows the cancel label. The refine label
        // follows the same rule below.
        if (topic.isTop == 0) {
            top.setText("置顶");
        } else {
            top.setText("取消置顶");
        }
        essence.setOnClickListener(this);
        ess = (TextView) rootView.findViewById(R.id.btn_bbs_more_essence_tv);
        if (topic.isRefined == 0) {
            ess.setText("加精");
        } else {
            ess.setText("取消加精");
        }
        delete.setOnClickListener(this);
        score.setOnClickListener(this);
        collection_tv = (TextView) rootView.findViewById(R.id.collection_tv);
        // Collecting your own post is not offered, so the item is hidden for the author.
        if (topic.user.id.equals(AbleApplication.userId)) {
            collection.setVisibility(View.GONE);
        } else {
            collection.setVisibility(View.VISIBLE);
            collection.setOnClickListener(this);
            if (topic.isCollection == 0) {
                collection_tv.setText("收藏");
            } else {
                collection_tv.setText("取消收藏");
            }
        }
        popup = new PopupWindow(this);
        popup.setWindowLayoutMode(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popup.setBackgroundDrawable(new ColorDrawable(0xaa000000));
        popup.setContentView(rootView);
        popup.setTouchable(true);
        popup.setOutsideTouchable(true);
        popup.setFocusable(true);

        // The window is made full screen with a dimmed background and shown below the page top.
        // Touches outside it dismiss it.
        popup.showAsDropDown(pt);
    }


    /**
     * Inflates and fills the topic header: avatar, name, time, school or class, title,
     * attachments, inline images and text. With no author the views are left unfilled and null is
     * returned; callers ignore the return value and use the header field.
     */
    private View initHeaderView() {
        // 添加帖子的内容信息
        header = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.item_bbsinfo_detail_head, null);
        ImageView iv = (ImageView) header.findViewById(R.id.icon_write).findViewById(R.id.icon_write);
        TextView name = (TextView) header.findViewById(R.id.name_write);
        if (topic.user == null) {
            topic.user = topic.userDtoApp;
        } else {
            topic.user = topic.user;
        }
        // topic中的user属性
        if (topic.user == null) {
            return null;
        } else {
            if (topic.user.headPicUrl != null) {
                // 图片有http，直接加载完整的路径
                if (topic.user.headPicUrl.contains("http://") || topic.user.headPicUrl.startsWith("https://")) {
                    Glide.with(this).load(topic.user.headPicUrl).asBitmap().placeholder(R.drawable.pic_headpic_default).error(R.drawable.pic_headpic_default).transform(mCircleTransformation).into(iv);
                } else {
                    Glide.with(this).load(IP.BASE_IMG + topic.user.headPicUrl).asBitmap().placeholder(R.drawable.pic_headpic_default).error(R.drawable.pic_headpic_default).transform(mCircleTransformation).into(iv);
                }
            }
            name.setText(topic.user.realName);

            TextView time = (TextView) header.findViewById(R.id.time_write);
            // Shown as month-day/hour:minute from the millisecond timestamp.
            time.setText(DateFormat.format("MM-dd/kk:mm", topic.createTimeLong));
            TextView school_class_name_write = (TextView) header.findViewById(R.id.school_class_name_write);
            // The school name is preferred, with the class name as fallback when the school name
            // is empty.
            if (TextUtils.isEmpty(topic.stuSchoolName)) {
                school_class_name_write.setText(topic.stuClassName);

            } else {
                school_class_name_write.setText(topic.stuSchoolName);

            }
            TextView title = (TextView) header.findViewById(R.id.title_bbsinfo);
            title.setText(Html.fromHtml(topic.title));
            // 显示帖子的内容部分
            TextView content = (TextView) header.findViewById(R.id.content_bbsinfo);

            // Attachment strip. It is cleared and set to view-only mode before being refilled.
            MyPictureView1 msp = (MyPictureView1) header.findViewById(R.id.bbs_datas_info);
            msp.setOnPictureListener(this);
            msp.clearView();
            msp.setHaveDel(false);
            msp.setIsDel(false);
            msp.setFlag(-1);
            msp.setUserW(dp80);
            if (topic.bbsDataApps != null && topic.bbsDataApps.size() > 0) {
                msp.setVisibility(View.VISIBLE);
                for (int i = 0; i < topic.bbsDataApps.size(); i++) {
                    DTO dto = topic.bbsDataApps.get(i);
                    // Only entries with dataType "2" are added. i is the position in bbsDataApps,
                    // the same list onAudioClick indexes with fileIndex when index is -1.
                    if (TextUtils.equals("2", dto.dataType)) {
                        msp.setName(dto.name, dto.suffix);
                        msp.setFileIndex(i);

                        if (dto.url != null) {
                            if (dto.url.startsWith("http://") || dto.url.startsWith("https://")) {
                                msp.addNetPicture(dto.url);
                            } else {
                                msp.addNetPicture(IP.BASE_IMG + dto.url);
                            }
                        }
                    }
                }
            } else {
                msp.setVisibility(View.GONE);
            }


            MyPictureView2 mpv = (MyPictureView2) header.findViewById(R.id.pictureView);
            mpv.setVisibility(View.VISIBLE);
            mpv.setUserW(dp80);
            // The editor marker is removed before image sources are extracted, and the cleaned
            // content is also stored back on topic.
            topic.content = topic.content.replace("_ewebeditor_pa_src", "");
            // Image sources taken from the HTML go to the separate picture view. The text view
            // below gets only the text part.
            String paths[] = HtmlView.getImgSrcs(topic.content);// 得到图片路径
            mpv.removeAllViews();
            if (paths != null && paths.length > 0) {
                mpv.addNetPicture(paths);
            }
            // Images are shown separately by the picture view. The text view gets only the HTML
            // text, with "&nbsp;" turned into spaces.
            if(TextUtils.isEmpty(topic.content)) {
                content.setVisibility(View.GONE);
            }else{
                content.setVisibility(View.VISIBLE);
                content.setText(Html.fromHtml(HtmlView.getTextFromHtml(topic
                        .content).replace("&nbsp;", " ")));
            }
            // The reply counter lives in the header, so cases 1 and 3 need the header to be built
            // first.
            tv_num_comment = (TextView) header.findViewById(R.id.tv_num_comment);
        }

        return header;
    }

    /**
     * Requests the next page of replies for this topic and user; case 1 appends them. To reload
     * from the start, callers set page to 0 first.
     */
    private void getCommentList() {
        if (!isFinishing()) {
            pd.show();
        }
        hashMap.clear();
        hashMap.put("bbsDto.id", topic.id + "");
        hashMap.put("bbsDto.user.id", AbleApplication.userId);
        hashMap.put("pageBean.index", (page + 1) + "");
        hashMap.put("pageBean.count", pageSize + "");
        ThreadPoolUtils.execute(handler, COM_URL, hashMap, 1);
    }

    private void saveBBSReply() {
        String content = et_reply.getText().toString();
        // Emoji are rejected outright. Only space characters are stripped for the empty check, so
        // input made only of spaces is refused.
        if (EmojiFilter.containsEmoji(content)) {
            showToast("暂不支持表情，请重新输入");
            return;
        } else if (TextUtils.isEmpty(content.replaceAll(" ", ""))) {
            showToast("请输入回复内容");
        } else {
            if (!isFinishing()) {
                pd.show();
            }
            hashMap.clear();
            hashMap.put("bbsDto.parentId", "0");
            hashMap.put("bbsDto.recruit.id", recruitId);
            hashMap.put("bbsDto.course.courseId", courseId);
            hashMap.put("bbsDto.parentRole", parentRole);
            // The intent role wins over the topic's flag. In both branches the class id is sent
            // only for role "1".
            if (isTeacher != null) {
                hashMap.put("bbsDto.isTeacher", isTeacher);
                if ("1".equals(isTeacher)) {
                    hashMap.put("bbsDto.stuClass.id", stuClassId);
                }
            } else {
                hashMap.put("bbsDto.isTeacher", topic.isTeacher + "");
                if (topic.isTeacher == 1) {
                    hashMap.put("bbsDto.stuClass.id", stuClassId);
                }
            }
            // Group type 3 makes the reply also carry the group id as its chapter id.
            if (topic.bbsGroup != null && topic.bbsGroup.type == 3) {
                hashMap.put("bbsDto.bbsShare.chapter.id", topic.bbsGroup.id);
            }

            hashMap.put("bbsDto.user.id", AbleApplication.userId);
            hashMap.put("bbsDto.content", content);
            hashMap.put("bbsDto.postId", bbsId);// 回复的主贴ID
            // Case 3 adds the new reply locally instead of reloading the list.
            ThreadPoolUtils.execute(handler, SAV_URL, hashMap, 3);
        }
    }

    /**
     * Posts a voice reply. The text content is empty and the attachments go in jsonData; case 0
     * then reloads the replies from page 0.
     */
    private void saveBBSInfo() {
        hashMap.clear();
        hashMap.put("bbsDto.parentId", "0");
        hashMap.put("bbsDto.recruit.id", recruitId);
        hashMap.put("bbsDto.course.courseId", courseId);
        hashMap.put("bbsDto.parentRole", parentRole);
        if (isTeacher != null) {
            hashMap.put("bbsDto.isTeacher", isTeacher);
            if ("1".equals(isTeacher)) {
                hashMap.put("bbsDto.stuClass.id", stuClassId);
            }
        } else {
            hashMap.put("bbsDto.isTeacher", topic.isTeacher + "");
            if (topic.isTeacher == 1) {
                hashMap.put("bbsDto.stuClass.id", stuClassId);
            }
        }
        if (topic.bbsGroup != null && topic.bbsGroup.type == 3) {
            hashMap.put("bbsDto.bbsShare.chapter.id", topic.bbsGroup.id);
        }
        hashMap.put("bbsDto.content", "");
        hashMap.put("jsonData", getDTOJson());
        hashMap.put("bbsDto.postId", bbsId);// 回复的主贴ID
        hashMap.put("bbsDto.user.id", AbleApplication.userId);
        ThreadPoolUtils.execute(handler, SAV_URL, hashMap, 0);
    }

    /**
     * Serializes Dtos into a JSON array by hand, with every value written as a quoted string.
     * Example with one entry: "[" + "{...}," gives "[{...},", and dropping the last character and
     * adding "]" gives "[{...}]".
     */
    private String getDTOJson() {
        String strDTO = "[";
        for (DTO dto : Dtos) {
            String str = "{" + "\"name\"" + ":" + "\"" + dto.name + "\"" + "," + "\"url\""
                    + ":" + "\"" + dto.url + "\"" + "," + "\"size\"" + ":" + "\""
                    + dto.size + "\"" + "," + "\"suffix\"" + ":" + "\"" + dto.suffix + "\""
                    + "," + "\"dataType\"" + ":" + "\"" + dto.dataType + "\"" + ","
                    + "\"interfaceDataId\"" + ":" + "\"" + dto.interfaceDataId + "\"" + "},";
            strDTO = strDTO + str;
        }
        if (!TextUtils.isEmpty(strDTO)) {
            strDTO = strDTO.substring(0, strDTO.length() - 1) + "]";
        }
        return strDTO;
    }

    private void addAudioFile() {
        hashMap.clear();
        hashMap.put("name", "BBS.mp3");
        hashMap.put("suffix", "mp3");
        hashMap.put("url", uploadUrl.startsWith("http://") ? uploadUrl : IP.BASE_IMG + uploadUrl);
        hashMap.put("videoSize", String.valueOf(intervalTime));
        hashMap.put("userId", AbleApplication.userId);
        hashMap.put("dataType", "3");
        ThreadPoolUtils.execute(handler, urlNewBbsFile, hashMap, 11);
    }

    /**
     * Uploads the recorder's output file under its file name. If the file does not exist, nothing
     * is sent.
     */
    private void uploadAudio() {
        HashMap<String, File> files = new HashMap<String, File>();
        file = new File(MP3Recorder.FILEPATH);
        if (file.exists()) {
            files.put(file.getName(), file);
            UpLoadUtils.upLoadFile(this, handler, files, 0, 0);
        }
    }

    /**
     * The group id is sent only when the topic has a group. Success (what 2) returns result 100
     * and closes the screen.
     */
    private void deleteTopic() {
        hashMap.clear();
        hashMap.put("type", "1");
        hashMap.put("bbsDto.id", topic.id + "");
        if (topic.bbsGroup != null) {
            hashMap.put("bbsDto.bbsShare.bbsGroup.id", topic.bbsGroup.id);
        }
        hashMap.put("bbsDto.isShare", topic.isShare + "");
        ThreadPoolUtils.execute(handler, DEL_URL, hashMap, 2);
    }

    /**
     * p is the row index in coms. It is carried as msg.arg1 so case 12 knows which row to toggle.
     */
    private void praise(int id, int p) {
        if (!isFinishing()) {
            pd.show();
        }
        hashMap.clear();
        hashMap.put("bbsPraise.bbs.id", id + "");
        hashMap.put("bbsPraise.userId", AbleApplication.userId);
        hashMap.put("type", "2");
        ThreadPoolUtils.execute(handler, PRA_URL, hashMap, 12, p);
    }

    /**
     * Asks for a score with a numeric keypad. Empty input only shows a toast; anything else is
     * parsed and sent for topic id.
     */
    private void showEdittext(final int id) {

        final EditText et_score = new EditText(this);
        et_score.setBackgroundResource(R.drawable.progressdialog_shape);
        et_score.setInputType(InputType.TYPE_CLASS_NUMBER);

        new MyAlertDialog.Builder(this).setTitle("打分").setIcon(R.drawable.home_work_press).setView(et_score).setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                String text = et_score.getText().toString();
                if (text.isEmpty()) {
                    showToast("请输入分值");
                } else {
                    score = Integer.parseInt(et_score.getText().toString());
                    markScore(id);
                }
            }
        }).setNegativeButton("取消", null).show();
    }

    /**
     * Sends the score entered in showEdittext for the given id; case 7 shows the success toast.
     */
    private void markScore(int id) {
        if (!isFinishing()) {
            pd.show();
        }
        hashMap.clear();
        hashMap.put("bbsDto.id", id + "");
        hashMap.put("bbsDto.gradeUserId", AbleApplication.userId);
        hashMap.put("bbsDto.score", score + "");
        ThreadPoolUtils.execute(handler, scoreURL, hashMap, 7);
    }

    /**
     * urlType 0 collects and any other value cancels. p is passed back as arg2: 1 closes the
     * screen after a cancel, 2 keeps it open. Example: from the collection list collect(1, 1)
     * cancels, and case 8 returns result 11 and finishes.
     */
    private void collect(int urlType, int p) {
        if (!isFinishing()) {
            pd.show();
        }
        hashMap.clear();
        hashMap.put("userId", AbleApplication.userId);
        hashMap.put("bbsId", topic.id + "");
        ThreadPoolUtils.execute(handler, urlType == 0 ? collURL : collCancleURL, hashMap, 8, urlType, p);
    }

    /**
     * Asks whether this user has collected the topic. Case 9 stores the answer and sets up the
     * right-hand button.
     */
    private void check() {
        if (!isFinishing()) {
            pd.show();
        }
        hashMap.clear();
        hashMap.put("userId", AbleApplication.userId);
        hashMap.put("bbsId", topic.id + "");
        ThreadPoolUtils.execute(handler, checkURL, hashMap, 9);
    }



    /**
     * flag 0 pins the topic, sending isCore, group id and user. Any other flag refines it. Both
     * requests carry "1"; case 10 flips the local state from its previous value and updates the
     * menu labels.
     */
    private void ess(int flag) {
        if (!isFinishing()) {
            pd.show();
        }
        hashMap.clear();
        hashMap.put("bbsDto.id", topic.id + "");
        if (flag == 0) {

            hashMap.put("isCore", isCore.toString());
            hashMap.put("bbsDto.isTop", "1");
            if (topic.bbsGroup != null) {
                hashMap.put("bbsDto.bbsShare.bbsGroup.id", topic.bbsGroup.id);
            }
            hashMap.put("bbsDto.user.id", AbleApplication.userId);
        } else {
            hashMap.put("bbsDto.isRefined", "1");
        }
        ThreadPoolUtils.execute(handler, ESS_URL, hashMap, 10, flag);
    }

    private void getCurrentScore() {
    }

    /**
     * Dispatches every response by request code. A null payload returns at once and leaves the
     * progress dialog as it is; all other codes dismiss it first.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (msg.obj == null) {
            return false;
        }
        if (pd.isShowing()) {
            pd.dismiss();
        }
        switch (msg.what) {
            // Error path: status 300 shows the slow-down dialog, and any other status shows the
            // message text as a toast.
            case -2:
                if (msg.obj != null) {
                    String json = msg.getData().getString("json");
                    NewBBSTopicActivity.JsonSendBBS jb = gson.fromJson(json, new TypeToken<NewBBSTopicActivity.JsonSendBBS>() {
                    }.getType());
                    if (jb.status == 300) {
                        showBbsInfoDialog();
                    } else {
                        showToast((String) msg.obj);
                    }
                    return false;
                }
                break;
            // A voice reply was posted, so the list is reloaded from page 0, which clears it
            // first.
            case 0:// 发送帖子
                if (!isFinishing()) {
                    pd.dismiss();
                }

                page = 0;
                getCommentList();
                break;
            case 1:// 得到数据
                // A page-0 response replaces the list. page is advanced before the status check,
                // so a failed page still counts.
                if (page == 0) {
                    coms.clear();
                }
                page++;
                Json json = gson.fromJson(msg.obj.toString(), new TypeToken<Json>() {
                }.getType());
                if (json.status != 200) {
                    mlv.onLoadFinal();
                    return false;
                }
                if (json.bbsDtoApps == null || json.bbsDtoApps.size() == 0) {
                    mlv.onLoadFinal();
                } else {
                    for (BBSComment bc : json.bbsDtoApps) {
                        bc.createTime = DateFormat.format("MM-dd/kk:mm", bc.createTimeLong) + "";
                        coms.add(bc);
                    }
                    // A short page ends paging. Example: 20 rows keep the load-more footer, 13
                    // rows mark the end.
                    if (json.bbsDtoApps.size() < pageSize) {
                        mlv.onLoadFinal();
                    } else {
                        mlv.onLoadComplete();
                    }
                }
                // The counter shows the number of loaded replies, not a total from the server.
                tv_num_comment.setText(coms.size() + "");
                adapter.notifyDataSetChanged();
                if (mIsToComment) {
                    if (coms.size() > 0) {
                        // Position 2 is the first reply, matching the offset of 2 that onItemClick
                        // subtracts.
                        mlv.setSelection(2);
                    }
                    mIsToComment = false;
                }
                break;
            case 2:
                it.putExtra("id", topic.id);
                setResult(100, it);
                finish();
                break;
            // A text reply was saved. The keyboard and reply box are closed, then the returned
            // reply is completed from local data and put at the top of the list.
            case 3:

                getCurrentScore();
                InputMethodManager imm = (InputMethodManager) getSystemService(NEWBBSInfoActivity.this.getApplicationContext().INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(et_reply.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                changeCommentView(false);

                Json json2 = gson.fromJson(msg.obj.toString(), new TypeToken<Json>() {
                }.getType());
                if (json2.status != 200) {
                    mlv.onLoadFinal();
                    return false;
                }
                // The local row uses the typed text and the current user's name and avatar from
                // config, so it can be shown without a reload.
                json2.bbsDtoApp.content = et_reply.getText().toString();
                // Role fix-up applies only when a role and at least one class were passed in. Role
                // "2" marks a teacher reply; otherwise it is marked 1 with this screen's class
                // name.
                if (isTeacher != null) {
                    if (classes != null && classes.size() != 0) {
                        if ("2".equals(isTeacher)) {
                            json2.bbsDtoApp.isTeacher = 2;
                        } else {
                            json2.bbsDtoApp.isTeacher = 1;
                            json2.bbsDtoApp.stuClassName = stuClassName;
                        }
                    }
                }
                json2.bbsDtoApp.createTime = DateFormat.format("MM-dd/kk:mm", json2.bbsDtoApp.createTimeLong) + "";
                json2.bbsDtoApp.user = json2.bbsDtoApp.new User();
                json2.bbsDtoApp.user.id = AbleApplication.userId;
                json2.bbsDtoApp.user.realName = AbleApplication.config.getUser("realName");
                json2.bbsDtoApp.user.headPicUrl = AbleApplication.config.getUser("headPic");
                coms.add(0, json2.bbsDtoApp);
                adapter.notifyDataSetChanged();

                int num = 0;
                // The counter is read back and incremented. If the text does not parse, the size
                // of coms is used instead.
                if (!TextUtils.isEmpty(tv_num_comment.getText())) {
                    try {
                        num = Integer.parseInt(tv_num_comment.getText().toString().trim());
                    } catch (Exception e) {
                        if (coms != null) {
                            num = coms.size();
                        }
                    }
                    tv_num_comment.setText((num + 1) + "");
                }

                et_reply.setText("");

                // Packs the new reply as a last-reply summary and returns it with result 101, so
                // the caller can update its topic row.
                NEWBBSTopic nb = new NEWBBSTopic();
                NEWBBSTopic.LastReply lr = nb.new LastReply();
                lr.content = json2.bbsDtoApp.content;
                lr.id = json2.bbsDtoApp.id;
                lr.createTimeLong = json2.bbsDtoApp.createTimeLong;
                NEWBBSTopic.User u = nb.new User();
                u.id = json2.bbsDtoApp.user.id;
                u.realName = json2.bbsDtoApp.user.realName;
                u.headPicUrl = json2.bbsDtoApp.user.headPicUrl;
                lr.user = u;
                it.putExtra("data", lr);
                it.putExtra("id", topic.id);
                setResult(101, it);
                isChange = true;
                break;
            case 4:
                // The upload result is the file URL. If it is non-null, the file is registered
                // next (case 11).
                uploadUrl = (String) msg.obj;
                if (uploadUrl != null) {
                    addAudioFile();
                }
                break;
            case 5:
                showToast("上传失败");
                break;
            case 6:
                it.putExtra("id", topic.id);
                setResult(109, it);
                break;
            case 7:
                showToast("打分成功");
                break;
            // arg1 is the urlType from collect and arg2 its p. After a cancel with p 1 the screen
            // closes at once. Otherwise the label and isCollection are flipped and result 11 is
            // set.
            case 8:
                if (!isFinishing()) {
                    pd.dismiss();
                }
                it.putExtra("id", topic.id);
                if (msg.arg1 == 0) {
                    showToast("收藏成功");
                    pt.getRightText().setText("取消收藏");
                    topic.isCollection = 1;
                } else {
                    showToast("取消收藏成功");
                    if (msg.arg2 == 1) {
                        setResult(11, it);
                        finish();
                        break;
                    }
                    topic.isCollection = 0;
                    pt.getRightText().setText("收藏");
                }
                setResult(11, it);
                break;
            case 9:
                // result becomes isCollection. Group type 5 is the type the pin and refine toasts
                // refuse: its author gets a delete button and others lose the more button.
                JsonCheck jc = gson.fromJson(msg.obj.toString(), jcType);
                topic.isCollection = jc.result;
                if (topic.bbsGroup != null && topic.bbsGroup.type == 5) {
                    if (topic.user.id.equals(AbleApplication.userId)) {
                        pt.setRightText("删除", this);
                    } else {
                        pt.getRightBtn1().setVisibility(View.GONE);
                    }
                } else {
                    // Outside type 5, only the author gets the delete button, and not when the
                    // screen was opened from a message.
                    if (topic.user.id.equals(AbleApplication.userId)) {//自己发帖自己可删
                        if (message == null || !message.equals("message")) {
                            pt.setRightText("删除", this);
                        }
                    }
                }
                break;
            case 10:
                // arg1 is the flag given to ess. The local state and the menu label are flipped,
                // and result 103 returns the topic's new flags.
                if (msg.arg1 == 0) {

                    if (topic.isTop == 0) {
                        topic.isTop = 1;
                        showToast("置顶成功！");
                        top.setText("取消置顶");
                    } else if (topic.isTop == 1) {
                        topic.isTop = 0;
                        showToast("取消置顶成功！");
                        top.setText("置顶");
                    }
                } else {
                    if (topic.isRefined == 0) {
                        topic.isRefined = 1;
                        showToast("设为精华成功！");
                        ess.setText("取消加精");
                    } else if (topic.isRefined == 1) {
                        topic.isRefined = 0;
                        showToast("取消精华成功！");
                        ess.setText("加精");
                    }
                }
                it.putExtra("topicId", topic.id + "");
                it.putExtra("isRefined", topic.isRefined + "");
                it.putExtra("isTop", topic.isTop + "");
                setResult(103, it);

                break;
            case 11:
                Json json3 = gson.fromJson(msg.obj.toString(), new TypeToken<Json>() {
                }.getType());
                // Builds the single attachment for the voice reply. rt is the id returned by the
                // registration, and the name comes from the recorded file.
                DTO dto = new DTO();
                Dtos.clear();
                dto.dataType = "3";
                dto.interfaceDataId = json3.rt;
                dto.name = file.getName();
                dto.suffix = "mp3";
                dto.size = intervalTime + "";
                dto.url = uploadUrl.startsWith("http://") ? uploadUrl : IP.BASE_IMG + uploadUrl;
                Dtos.add(dto);
                saveBBSInfo();
                break;
            case 12:// 帖子点赞
                priseY = false;
                item.setClickable(true);
                // arg1 is the row index passed to praise. The praise state and count are flipped
                // locally, and the row is clickable again.
                BBSComment com = coms.get(msg.arg1);
                if (com.praiseState == 0) {
                    com.praiseState = 1;
                    com.praiseCount = com.praiseCount + 1;
                } else if (com.praiseState == 1) {
                    com.praiseState = 0;
                    com.praiseCount = com.praiseCount - 1;
                }
                adapter.notifyDataSetChanged();
                break;
            case 13:
                JsonTopic jsonTopic = gson.fromJson(msg.obj.toString(), new TypeToken<JsonTopic>() {
                }.getType());
                // A response without data changes nothing. A deleted topic shows the deleted
                // dialog. Otherwise the header and list are built before initWriteComment, which
                // needs the header.
                if (jsonTopic.data != null) {
                    topic = jsonTopic.data;
                    parentRole = topic.isTeacher + "";
                    if (topic.isdeleted == 1) {//被删除
                        showMsgDeleDialog();
                        return false;
                    } else {
                        init();
                        initWriteComment();
                    }
                }
                break;
        }
        if (priseY && msg.what == 12) {
            priseY = false;
            item.setClickable(true);
        }

        return super.handleMessage(msg);
    }

    class RtScore {
        public Double bbsScore;
        public Double examScore;
        public Double meetScore;
        public Double onlineProcess;
        public Double processScore;
        public Double totalScore;
        public Double workScore;
    }


    class JsonScore {
        public long currentTime;
        public RtScore rt;
    }

    /**
     * Built once and shown for status 300. Its button only closes it.
     */
    private void showBbsInfoDialog() {
        if (!isFinishing()) {
            if (bbsInfoDialog == null) {
                bbsInfoDialog = new MyAlertDialog.Builder(this).setTitle("提示").setMessage("这么快又有话要说？先喝杯茶喘口气吧。").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create();
            }

            bbsInfoDialog.show();
        }

    }

    /**
     * Built once. Confirming shows progress and sends the delete request, whose success case (2)
     * closes the screen.
     */
    private void showDeleteDialog() {
        if (!isFinishing()) {
            if (deleDialog == null) {
                deleDialog = new MyAlertDialog.Builder(this).setTitle("删除").setMessage("确定删除话题？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (!isFinishing()) {
                            pd.show();
                        }
                        deleteTopic();
                    }
                }).setNegativeButton("取消", null).create();
            }
            deleDialog.show();
        }
    }

    /**
     * Shown when the fetched topic is marked deleted. Confirming returns result 100 and closes the
     * screen.
     */
    private void showMsgDeleDialog() {
        if (!isFinishing()) {
            if (msgDeleDialog == null) {
                msgDeleDialog = new MyAlertDialog.Builder(this).setMessage("帖子已删除").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setResult(100);
                        finish();
                    }
                }).create();
            }
            msgDeleDialog.show();
        }
    }

    /**
     * True while a reply praise request is in flight; case 12 clears it and makes the tapped row
     * clickable again.
     */
    private boolean priseY = false;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Back arrow: the keyboard is closed, and result 110 is set when replies changed.
            case R.id.leftBtn:
                if (getCurrentFocus() != null)
                    manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                if (isChange) {
                    setResult(110);
                }
                finish();
                break;
            // The right-hand text means cancel-collect when opened from the collection list,
            // delete for the author, and collect or uncollect for others.
            case R.id.rightText:
                if ("Coll".equals(from)) {// 我的收藏过来的
                    collect(1, 1);
                } else {
                    if (topic.user.id.equals(AbleApplication.userId)) {
                        showDeleteDialog();
                    } else {
                        collect(topic.isCollection, 2);
                    }
                }
                break;
            case R.id.btn:
                saveBBSReply();
                break;
            case R.id.praise:
                praise(topic.id, -1);
                break;
            // Switches between the text input and the hold-to-record button, and swaps the toggle
            // icon to match.
            case R.id.mediaOrText:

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
            // Pin and refine are refused for group type 5. Otherwise ess gets 0 to pin or 1 to
            // refine.
            case R.id.btn_bbs_more_jack:
                rootView.setVisibility(View.GONE);
                popup.dismiss();
                if (topic.bbsGroup != null && topic.bbsGroup.type == 5) {
                    showToast("在线客服帖子不能置顶");
                } else {
                    ess(0);
                }
                break;
            case R.id.btn_bbs_more_essence:
                rootView.setVisibility(View.GONE);
                popup.dismiss();
                if (topic.bbsGroup != null && topic.bbsGroup.type == 5) {
                    showToast("在线客服帖子不能加精");
                } else {
                    ess(1);
                }
                break;
            case R.id.btn_bbs_more_delete:
                rootView.setVisibility(View.GONE);
                popup.dismiss();
                showDeleteDialog();
                break;
            case R.id.btn_bbs_more_score:
                rootView.setVisibility(View.GONE);
                popup.dismiss();
                showEdittext(topic.id);
                break;
            case R.id.rightBtn1:// 更多-按钮
                if (teacher) {
                    usePopup();
                }
                break;
            case R.id.btn_bbs_more_collection:// 更多-收藏按钮
                rootView.setVisibility(View.GONE);
                popup.dismiss();
                collect(topic.isCollection, 2);
                break;
            case R.id.deletenote:
                popup.dismiss();
                showDeleteDialog();
                break;
            case R.id.updatenote:
                popup.dismiss();
                showToast("修改");
                break;
        }
    }

    /**
     * Opens the sub-thread of the tapped reply with the role, course, class and topic-author
     * context. Positions 0 and 1 are not replies; example: position 3 opens coms[1].
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        position = position - 2;
        if (position >= 0) {
            Intent intent = new Intent(this, NEWBBSInfoReplySecondActivity.class);
            if (isTeacher != null) {
                intent.putExtra("isTeacher", isTeacher);
            } else {
                intent.putExtra("isTeacher", topic.isTeacher + "");
            }
            intent.putExtra("courseId", courseId);
            intent.putExtra("recruitId", recruitId);
            intent.putExtra("teacher", teacher);
            intent.putExtra("stuClassId", stuClassId);// 当前班级的ID
            intent.putExtra("stuClassName", stuClassName);// 当前班级的名字
            intent.putExtra("topic.user.id",topic.user.id);//帖子主题的userId
            intent.putExtra("BBSComment", coms.get(position));
            intent.putExtra("bbsId", bbsId);
            startActivityForResult(intent, 0);
            changeCommentView(false);

        }
    }

    /**
     * Only sends a praise when the reply is not already praised. The row is made unclickable until
     * case 12 answers.
     */
    @Override
    public void onPriseClickListener(int position, View item) {
        BBSComment com = coms.get(position);
        if (com.praiseState != 1) {
            priseY = true;
            this.item = item;
            item.setClickable(false);
            praise(com.id, position);
        }

    }


    @Override
    public void onUpdatePicture(int picIndex, int mpvIndex, boolean isDel, String id) {

    }

    /**
     * Null bitmaps are ignored; others open in the image viewer.
     */
    @Override
    public void showPicture(Bitmap bm) {
        if (bm != null) {
            showImageUtil.showImage(bm);
        }

    }

    /**
     * 播放帖子或评论中的语音
     * index      评论的index，-1表示帖子本身
     * fileIndex  语音在附件中的index
     */
    @Override
    public void onAudioClick(int index, int fileIndex) {
        String mediaurl;
        if (index == -1) {
            mediaurl = topic.bbsDataApps.get(fileIndex).url;

            if (!mediaurl.startsWith("http://") && !mediaurl.startsWith("https://")) {
                mediaurl = IP.BASE_IMG + mediaurl;
            }
        } else {
            mediaurl = coms.get(index).bbsDataApps.get(fileIndex).url;

            if (!mediaurl.startsWith("http://") && !mediaurl.startsWith("https://")) {
                mediaurl = IP.BASE_IMG + mediaurl;
            }
        }
        // The player is stopped and reset so a new source can be set even while another clip is
        // playing. A bad URL only shows a toast.
        mp.stop();
        mp.reset();
        showToast("语音准备中...");
        try {
            mp.setDataSource(mediaurl);
            mp.prepareAsync();
        } catch (Exception e) {
            showToast("文件地址有误");
            e.printStackTrace();
        }
        mp.setOnPreparedListener(this);
        mp.setOnCompletionListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }

    /**
     * Playback stops whenever the screen leaves the foreground.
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
     * Open dialogs are dismissed and dropped, so they are rebuilt the next time they are needed.
     */
    @Override
    protected void onStop() {
        if (deleDialog != null) {
            deleDialog.dismiss();
            deleDialog = null;
        }
        if (bbsInfoDialog != null) {
            bbsInfoDialog.dismiss();
            bbsInfoDialog = null;
        }
        if (msgDeleDialog != null) {
            msgDeleDialog.dismiss();
            msgDeleDialog = null;
        }
        if (mp != null) {
            mp.stop();
            mp.reset();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (mp != null) {
            mp.stop();
            mp.reset();
        }
        showImageUtil.desDialog();
        closeDialog(banTalkingDialog);
        super.onDestroy();
    }

    /**
     * resultCode 12 passes result 110 on. 100 means a reply was deleted: the list reloads from
     * page 0 and is marked changed. 101 copies a praise change onto the matching reply by id; if
     * either extra is missing it returns without calling super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            case 12:
                setResult(110);
                break;
            case 100:// 回复帖子的删除按钮
                page = 0;
                getCommentList();
                isChange = true;
                break;
            case 101:// 回复帖子-点赞执行回调接口
                int id = data.getIntExtra("id", -1);
                if (id != -1) {
                    int praiseState = data.getIntExtra("praiseState", -1);
                    if (praiseState != -1) {
                        for (BBSComment bc : coms) {
                            if (bc.id == id) {
                                if (praiseState == 1) {
                                    bc.praiseState = 1;
                                    bc.praiseCount = bc.praiseCount + 1;
                                } else if (praiseState == 0) {
                                    bc.praiseState = 0;
                                    bc.praiseCount = bc.praiseCount - 1;
                                }
                                adapter.notifyDataSetChanged();
                                break;
                            }
                        }
                        break;
                    }
                }
                return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Back first collapses an open reply box. A second back finishes the screen, setting 110 if
     * replies changed. The back key-down is always consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (mWriteCommentLayout != null && mWriteCommentLayout.getVisibility() == View.VISIBLE) {
                changeCommentView(false);
            } else {
                if (isChange) {
                    setResult(110);
                }
                finish();
            }
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A touch that starts while another view has focus closes the keyboard, unless the focus
        // is on the reply input. The hide call runs through ThreadPoolUtils.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null && getCurrentFocus() != et_reply) {
            ThreadPoolUtils.execute(new Runnable() {

                @Override
                public void run() {
                    manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            });
        }

        return super.dispatchTouchEvent(ev);
    }


    /**
     * 播放音频
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        showToast("开始播放");
        mp.start();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        showToast("播放结束");
    }


    /**
     * 录音
     */
    private ShowVolumeHandler mVolumeHandler;

    /**
     * Hold to record: press starts, releasing sends, and dragging more than 10 px above the
     * button's top marks the clip for cancel. ACTION_CANCEL always discards. Returning false
     * leaves the event to the button too.
     */
    @Override
    @SuppressLint("ResourceAsColor")
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startTime = System.currentTimeMillis();
                // 按住事件发生后执行代码的区域
                recordAdioBt.setText("松开，发送");
                recordAdioBt.setBackgroundResource(R.drawable.recording_audio_bt_style);
                initDialogAndStartRecord();
                recordPromptView.mVolumeLay.setVisibility(View.VISIBLE);
                recordPromptView.mExitLay.setVisibility(View.GONE);
                break;
            case MotionEvent.ACTION_UP:
                // 松开事件发生后执行代码的区域
                recordAdioBt.setText("语音回复，按住说话");
                recordAdioBt.setBackgroundResource(R.drawable.record_audio_bt_style);
                if (!mIsCancel) {
                    finishRecord();
                } else {
                    cancelRecord();
                }
                mIsCancel = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // 移动事件发生后执行代码的区域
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
            default:
                break;
        }
        return false;
    }

    /**
     * The volume popup is a 200 dp square, created once and reused. Recording starts before the
     * popup is shown centred over the list.
     */
    private void initDialogAndStartRecord() {
        int dialogW = DisplayUtil.dip2px(this, 200);
        if (volumePop == null) {
            volumePop = new PopupWindow(recordPromptView.createContentView());
            volumePop.setHeight(dialogW);
            volumePop.setWidth(dialogW);
        }
        startRecording();
        volumePop.showAtLocation(mlv, Gravity.CENTER, 0, 0);
    }

    /**
     * 结束录音
     */
    private void finishRecord() {
        stopRecording();
        volumePop.dismiss();
        intervalTime = System.currentTimeMillis() - startTime;
        if (intervalTime < minTime) {
            Toast.makeText(this, "时间太短！", Toast.LENGTH_SHORT).show();
        } else {
            if (!isFinishing()) {
                pd.show();
            }
            uploadAudio();
        }
    }

    /**
     * 取消录音
     */
    private void cancelRecord() {
        // Stops the recorder and its sampling thread and hides the popup; nothing is uploaded.
        stopRecording();
        volumePop.dismiss();
        Toast.makeText(this, "取消录音！", Toast.LENGTH_SHORT).show();
    }

    /**
     * 开始录音
     */
    private void startRecording() {
        // Audio playback is stopped before the recorder starts. A new sampling thread is created
        // for each recording.
        if (mp != null) {
            mp.stop();
            mp.reset();
        }
        recorder.start();
        mThread = new ObtainDecibelThread();
        mThread.start();
    }

    /**
     * 停止录音
     */
    private void stopRecording() {
        // The sampling thread is told to stop and dropped before the recorder stops.
        if (mThread != null) {
            mThread.exit();
            mThread = null;
        }
        if (recorder != null) {
            recorder.stop();
        }
    }

    private ObtainDecibelThread mThread;

    /**
     * Polls the recorder's volume every 200 ms until exit() is called. Non-zero values are sent as
     * the message what to the volume handler. running is volatile so the flag set by exit() on the
     * UI thread is seen by this loop.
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
                int volumn = recorder.getVolumn();
                if (volumn != 0) {
                    mVolumeHandler.sendEmptyMessage(volumn);
                }
            }
        }
    }

    @SuppressLint("HandlerLeak")
    class ShowVolumeHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // The volume arrives as msg.what and drives the volume meter in the recording popup.
            recordPromptView.mVolumeViewer.setVolumeValue(msg.what);
        }
    }


    /**
     * json数据解析
     */

    private class JsonCheck {
        /**
         * Collection state from checkIfCollection, stored in topic.isCollection.
         */
        public int result;
    }

    /**
     * data is filled by findBBSById (case 13). content is filled from the msgStr notification
     * extra in initView.
     */
    private class JsonTopic {
        public NEWBBSTopic data;
        public NEWBBSTopic content;
    }


    /**
     * Shared response shape: status is 200 on success; bbsDtoApp is the saved reply (case 3);
     * bbsDtoApps is a page of replies (case 1); rt is the id of a registered file (case 11).
     */
    private class Json {
        private int status;
        private BBSComment bbsDtoApp;
        private String rt;
        private ArrayList<BBSComment> bbsDtoApps;


    }

}
