/*
 * Shows one course's discussion forum as a paged, pull-to-refresh list of topics, and lets the
 * user write a new topic with up to nine pictures. A filter dialog picks the all, class or school
 * list; the school list needs two requests, one for the school's class ids and then one for the
 * topics. Every network call goes through the shared hashMap and ThreadPoolUtils, and its reply
 * comes back to handleMessage, keyed by the codes passed with the request. Posting with pictures
 * is a chain driven by handleMessage: each picture is uploaded, then registered, then turned into
 * a DTO, and the topic is saved once the last picture is done. The activity also keeps a post
 * count that it returns to its caller and stores in preferences, and it checks once on start
 * whether the user is barred from posting.
 */
package com.ralnoto.wisdomtree.newforum;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.course.forum.NEWBBSInfoActivity;
import com.ralnoto.wisdomtree.course.forum.NEWBBSTopic;
import com.ralnoto.wisdomtree.course.forum.SchoolBBSDtos;
import com.ralnoto.wisdomtree.course.note.activity.DTO;
import com.ralnoto.wisdomtree.entity.MyClass;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.newforum.multi_image_selector.MultiImageSelectorActivity;
import com.ralnoto.wisdomtree.utils.EmojiFilter;
import com.ralnoto.wisdomtree.utils.FileUtil;
import com.ralnoto.wisdomtree.utils.GlideUtils;
import com.ralnoto.wisdomtree.utils.GsonUtil;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.utils.UpLoadUtils;
import com.ralnoto.wisdomtree.widget.HtmlView;
import com.ralnoto.wisdomtree.widget.MyAlertDialog;
import com.ralnoto.wisdomtree.widget.MyListView;
import com.ralnoto.wisdomtree.widget.MyProgressDialog;
import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Acts as the list's item, refresh and footer listener, and listens to the root layout's size
 * changes to learn whether the soft keyboard is shown.
 */
public class NewForumCourseActivity extends MyBaseActivity implements AdapterView.OnItemClickListener,
        View.OnClickListener, MyLinearLayout.SizeChangedListener, MyListView.OnRefreshListener,
        MyListView.OnFootClickListener {
    /**
     * Defined but not requested in the shown code; getCurrentScore has an empty body.
     */
    private static final String ScoreUrl = IP.HXAPP
            + "/appstudent/student/home/findProcessAndScore";
    /**
     * Queried once by checkIsBanTalking; its reply is handled in the code8 branch of
     * handleMessage.
     */
    private static final String CheckBanTalkingUrl = IP.HXAPP
            + "/appstudent/student/bbs/findUserBanTaking";
    /**
     * Static, so it outlives this activity instance; initData resets it to 0 before each check so
     * a value from an earlier course cannot block posting.
     */
    public static int banTalking = 0;// 禁言的剩余天数，0表示能说话
    /**
     * One-based page index sent as pageBean.index; onRefresh resets it to 1 and a footer click
     * increments it.
     */
    private int page = 1;
    /**
     * Backing list of the topic adapter; each list reply clears it on page 1 and appends to it on
     * later pages.
     */
    private ArrayList<NEWBBSTopic> mCourseTzList;
    private NewForumCourseAdapter mAdapter;
    private String courseId;
    private String recruitId;
    /**
     * Page size sent with every list request; a reply with fewer items than this marks the list as
     * fully loaded.
     */
    private int pageSize = 20;
    /**
     * Values of bbsType, used by onRefresh, the footer click and updateSubtitle to pick which list
     * to load.
     */
    public static final int TYPE_ALL = 0;
    public static final int TYPE_CLASS = 1;
    public static final int TYPE_SCHOOL = 2;
    private NewForumTopView mTopView;
    private ImageView notopic;
    private MyListView mListView;
    private TextView mSendTZ_tv;
    private ImageView mSendTZ_iv;
    /**
     * Registers one uploaded picture; handled in case 0 of handleMessage, which turns the reply
     * into a DTO.
     */
    private final String urlNewBbsFile = IP.ONLINE + "/onlineSchool/app/addOnlineData";
    private final static int CAMERA_CODE = 3;
    private LinearLayout mSendTZ;
    private LinearLayout mWriteTZ;
    private LinearLayout mThumbnailLayout;
    private EditText mTzTitle;
    private EditText mTzContent;
    public static SharedPreferences bbsSPHelper;
    /**
     * Local file paths of the pictures picked for the new topic; the picker result replaces the
     * whole list, so the grid adapter must be given the new reference through setGridView.
     */
    private ArrayList<String> mTzImagList;
    /**
     * 附件
     */
    private ArrayList<DTO> Dtos;
    private MyProgressDialog mDialog;
    private GridView mGridView;
    /**
     * Layout params of the picker strip; setGridView recomputes the width at 70dp per cell.
     */
    private LinearLayout.LayoutParams mParams;
    private MyGridViewAdapter mMyGridViewAdapter;
    private float mDensity;
    private HorizontalScrollView mHorizontalScrollView;
    private final static int READ_EXTERNAL_STORAGE_CODE = 4;
    /**
     * Square cell size for the picture grids inside topic rows, computed once by initTzParams.
     */
    private AbsListView.LayoutParams mTzParams;
    //输入法管理
    private InputMethodManager mImm;

    /**
     * Maximum title length, enforced by a LengthFilter and shown in the counter as "n/35".
     */
    private static final int num = 35;
    /**
     * Maximum content length, enforced by a LengthFilter on the content field.
     */
    private static final int numC = 5000;

    /**
     * One map per picked path, filled by initTzImagDetial and keyed by the five key constants
     * below; index i describes mTzImagList index i.
     */
    private ArrayList<HashMap<String, String>> mTzImagMapList;
    private static final String imageName = "imageName";
    private static final String suffix = "suffix";
    private static final String nameSuffix = "nameSuffix";
    private static final String imagePath = "imagePath";
    private static final String size = "size";
    private MyLinearLayout mParentLinearLayout;
    //显示输入法
    private static final int INPUT_METHOD_SHOW = 2;
    // 输入法隐藏
    private static final int INPUT_METHOD_GONE = 1;
    /**
     * Request codes used to route replies in handleMessage: code1 all-topics list, code2 praise,
     * code3 save without pictures, code5 class list, code6 school list, code7 the school's class
     * ids, code8 posting-ban check.
     */
    private static final int code1 = 6;
    private static final int code2 = 7;
    private static final int code3 = 8;
    private static final int code4 = 9;
    private static final int code5 = 10;
    private static final int code6 = 11;
    private static final int code7 = 12;
    private static final int code8 = 13;

    private MyAlertDialog dialog;
    private String isTeacher;
    private String classId;//当前班级Id
    /**
     * Comma-joined ids built in the code7 branch and sent as bbsDto.classIds for the school list.
     */
    private String allclassIds;//所属学校所有班级的Id
    /**
     * Shown as the subtitle count, changed by one on each create or delete, returned to the caller
     * and saved in onPause.
     */
    private int bbsCount;//帖子总数
    private String className;//当前班级名称
    private String schoolName;//当前学校名称
    private String schoolId;//当前学校Id
    private String bbsUrl2 = IP.ONLINE + "/onlineSchool/app/findBBSList2";
    /**
     * Gson target type for every list and class-id reply.
     */
    private Type type = new TypeToken<Json>() {
    }.getType();
    private SelectTzDialog mSelectTzDialog;
    /**
     * Index into mTzImagList of the picture currently being uploaded; it also counts the pictures
     * already turned into DTOs.
     */
    private int uploadCount = 0;

    private static final int REQUEST_IMAGE = 5;
    /**
     * URL of the most recently uploaded picture, set in case 4 of handleMessage and read when
     * registering it and building its DTO.
     */
    private String uploadUrl;
    private String url = IP.ONLINE + "/onlineSchool/app/saveOrUpdateBBS2";
    private String urlClass = IP.ONLINE + "/onlineSchool/app/findClassListBySchoolId";
    private MyAlertDialog banTalkingDialog;

    /**
     * Set in init; not read anywhere in the shown code.
     */
    private boolean isFirst = false;

    /**
     * Current filter, one of TYPE_ALL, TYPE_CLASS or TYPE_SCHOOL; set by the filter dialog before
     * it triggers a refresh.
     */
    private int bbsType = 0;
    /**
     * Reused for every setResult call, so the caller always gets the latest courseId and bbsCount.
     */
    private Intent updateTzNumIntent = new Intent();
    private String urlPraise = IP.ONLINE
            + "/onlineSchool/app/setOrCancelPraise";

    private Drawable mDrawableZan, mDrawableNoZan;

    private View banGui;
    private ImageButton mBtShouQi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_forum_course);
        // The shared preferences and the keyboard service are set before init and initView, which
        // read them.
        mImm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Static handle to the "config_bbs" file; onPause writes the post count into it.
        bbsSPHelper = getSharedPreferences("config_bbs", MODE_PRIVATE);
        init();
        initData();
        initView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Key is userId and courseId joined by an underscore, so each user keeps a separate count
        // per course.
        bbsSPHelper.edit().putInt(AbleApplication.userId + "_" + courseId,
                bbsCount).commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the three dialogs this activity owns before the window goes away.
        closeDialog(banTalkingDialog);
        closeDialog(mSelectTzDialog);
        closeDialog(mDialog);
        // Drops pending messages and posted runnables, such as the scroll posted by setGridView,
        // so none of them runs against the views after destroy.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Shows the loading dialog and reads the launch extras; the list replies dismiss that dialog
     * later.
     */
    private void init() {
        mDialog = new MyProgressDialog(this, R.style.MyProgressDialog);
        mDialog.setMessage("正在加载！");
        mDialog.show();
        Intent intent = getIntent();
        courseId = intent.getStringExtra("courseId");
        recruitId = intent.getStringExtra("recruitId");
        schoolId = intent.getStringExtra("schoolId");
        // Teachers are sent as "2" and all other users as "1"; creatTopic and addNewBbs attach the
        // class id only when the value is "1".
        isTeacher = intent.getBooleanExtra("isTeacher", false) ? "2" : "1";
        classId = intent.getStringExtra("classId");
        bbsCount = intent.getIntExtra("bbsCount", 0);
        className = intent.getStringExtra("className");
        schoolName = intent.getStringExtra("schoolName");
        isFirst = true;
        getCurrentScore();
    }

    private void getCurrentScore() {
    }

    /**
     * Creates the lists and drawables and then starts the first requests: the all-topics list and
     * the posting-ban check.
     */
    private void initData() {
        Dtos = new ArrayList<DTO>();
        mDensity = getResources().getDisplayMetrics().density;
        initTzParams();
        mTzImagList = new ArrayList<String>();
        mTzImagMapList = new ArrayList<HashMap<String, String>>();
        mCourseTzList = new ArrayList<NEWBBSTopic>();
        // The strip starts one 70dp cell wide, enough for the add cell when no pictures are
        // picked.
        mParams = new LinearLayout.LayoutParams((int) (mDensity * 70),
                LinearLayout.LayoutParams.WRAP_CONTENT);
        mDrawableZan = getResources().getDrawable(R.drawable.icon_zan_big1);
        mDrawableZan.setBounds(0, 0, mDrawableZan.getIntrinsicWidth(),
                mDrawableZan.getIntrinsicHeight());
        mDrawableNoZan = getResources().getDrawable(R.drawable.icon_zan_big);
        mDrawableNoZan.setBounds(0, 0, mDrawableNoZan.getIntrinsicWidth(),
                mDrawableNoZan.getIntrinsicHeight());
        // Sent while bbsType is still 0, so the first page shown is the all-topics list.
        getBBSList();
        banTalking = 0;
        checkIsBanTalking();
    }

    /**
     * Fits three square cells across the screen after 30dp of spacing; for example, a screen
     * 1080px wide at density 3 gives (1080 - 90) / 3 = 330px per cell.
     */
    private void initTzParams() {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        int picWidth = (int) ((width - 30 * mDensity) / 3);
        mTzParams = new AbsListView.LayoutParams(picWidth, picWidth);
    }

    /**
     * Finds the views and wires the listeners; it runs after initData, so mCourseTzList and the
     * drawables already exist.
     */
    private void initView() {
        mTopView = (NewForumTopView) findViewById(R.id.new_forum_top);
        mTopView.setSubTitle(null);
        mTopView.setFirstTitle(getIntent().getStringExtra("courseName"));
        mTopView.setLeftButtonListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // While the compose panel is open, the left button closes it and drops the picked
                // pictures and attachments, but keeps the typed title and content.
                if (mWriteTZ.getVisibility() == View.VISIBLE) {
                    mWriteTZ.setVisibility(View.GONE);
                    mSendTZ.setVisibility(View.VISIBLE);
                    mTzImagList.clear();
                    Dtos.clear();
                    mMyGridViewAdapter.notifyDataSetChanged();
                    setGridView(false);
                    setSendTzText();
                } else {
                    finish();
                }
            }
        });
        initSelectPopupView();
        mTopView.setRightButtonVisibile(true);
        mTopView.setRightButtonListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Toggles the filter dialog, and does not show it while the activity is finishing.
                if (!NewForumCourseActivity.this.isFinishing()
                        && !mSelectTzDialog.isShowing()) {
                    mSelectTzDialog.show();
                } else if (mSelectTzDialog.isShowing()) {
                    mSelectTzDialog.dismiss();
                }

            }
        });
        notopic = (ImageView) findViewById(R.id.notopic);
        mListView = (MyListView) findViewById(R.id.list_view);
        // The adapter holds the same list reference that the list replies fill.
        mAdapter = new NewForumCourseAdapter(this, mCourseTzList);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        mListView.setonRefreshListener(this);
        mListView.setOnFootClickListener(this);
        mParentLinearLayout = (MyLinearLayout) findViewById(R.id.tz);
        mParentLinearLayout.setOnSizeChangedListener(this);
        mSendTZ = (LinearLayout) findViewById(R.id.sendTZ);
        mSendTZ.setOnClickListener(this);
        mSendTZ_iv = (ImageView) mSendTZ.findViewById(R.id.sendTZ_iv);
        mSendTZ_tv = (TextView) mSendTZ.findViewById(R.id.sendTZ_tv);
        mWriteTZ = (LinearLayout) findViewById(R.id.writeTZ);
        mWriteTZ.setVisibility(View.GONE);
        mThumbnailLayout = (LinearLayout) findViewById(R.id.thumbnail_layout);
        mTzTitle = (EditText) findViewById(R.id.title);
        TextView tzTitleNum = (TextView) findViewById(R.id.maxTitleNum);
        mTzContent = (EditText) findViewById(R.id.tzContent);
        mBtShouQi = (ImageButton) findViewById(R.id.bt_shouqi);
        mBtShouQi.setOnClickListener(this);

        // Keeps the title counter label up to date as the user types.
        countTitleNum(mTzTitle, tzTitleNum);
        mTzTitle.setFilters(new InputFilter[]{new InputFilter.LengthFilter(
                num)});
        mTzContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(
                numC)});

        // Uses the activity's onClick; the switch there has no case for this id.
        findViewById(R.id.region).setOnClickListener(this);
        ((CustomVisiableLinearLayout) mWriteTZ)
                .setVisiableStateChangeListener(new CustomVisiableLinearLayout.VisiableStateChangeListener() {

                    @Override
                    public void onVisiableStateChanged(boolean isVisiable) {
                        // Hides the filter button while the compose panel is visible and shows it
                        // again when the panel is hidden.
                        if (isVisiable) {
                            mTopView.setRightButtonVisibile(false);
                        } else {
                            mTopView.setRightButtonVisibile(true);
                        }
                    }
                });
        mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.hs);
        mGridView = (GridView) findViewById(R.id.send_pic_gridview);
        // The grid's last cell, at position mTzImagList.size(), is the add cell that opens the
        // picker.
        mMyGridViewAdapter = new MyGridViewAdapter(getApplicationContext(),
                mTzImagList, this);
        mGridView.setLayoutParams(mParams);
        mGridView.setNumColumns(1);
        mGridView.setAdapter(mMyGridViewAdapter);
        mGridView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Only the add cell reacts; taps on picked pictures are ignored here, and their
                // delete buttons are routed to the activity's onClick.
                if (position == mTzImagList.size()) {
                    pickImag();
                }
            }
        });

        handleSendNewTz();

        banGui = findViewById(R.id.ban_gui_gong_gao);
        LinearLayout delBanGui = (LinearLayout) findViewById(R.id.ban_gui_gong_gao_delete);
        delBanGui.setOnClickListener(this);
        // Once dismissed, the notice stays hidden on later visits because the flag is saved in
        // "config_bangui".
        SharedPreferences sp = getSharedPreferences("config_bangui", MODE_PRIVATE);
        boolean hasDeleteBanGui = sp.getBoolean("hasDelete", false);
        if (hasDeleteBanGui) {
            banGui.setVisibility(View.GONE);
        } else {
            banGui.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Wires the three filter choices; each one shows the loading dialog, records bbsType, scrolls
     * to the top and forces a refresh, and onRefresh then loads the chosen list.
     */
    private void initSelectPopupView() {
        mSelectTzDialog = new SelectTzDialog(this, null);
        mSelectTzDialog.updateCurrentSelect(0);
        mSelectTzDialog.setAllClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialog.show();
                if (mTopView != null) {
                    // The all filter shows the total topic count as its subtitle, for example
                    // "共12条贴子" when bbsCount is 12.
                    mTopView.setSubTitle("共" + bbsCount + "条贴子");
                    mTopView.setSubTitleVisible(true);
                }
                bbsType = 0;
                mSelectTzDialog.updateCurrentSelect(bbsType);
                mListView.setSelection(0);
                mListView.doRefresh();

            }
        });
        mSelectTzDialog.setSchoolClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // A missing school id, or the value "-1", means the user has no school, so only a
                // toast is shown and the filter stays unchanged.
                if (TextUtils.isEmpty(schoolId) || TextUtils.equals(schoolId, "-1")) {
                    showToast("暂无所属学校");
                } else {
                    mDialog.show();
                    bbsType = 2;
                    mSelectTzDialog.updateCurrentSelect(bbsType);
                    mListView.setSelection(0);
                    mListView.doRefresh();
                    updateSubtitle(bbsType);
                }

            }
        });
        mSelectTzDialog.setClassClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialog.show();
                bbsType = 1;
                mSelectTzDialog.updateCurrentSelect(bbsType);
                mListView.setSelection(0);
                mListView.doRefresh();
                updateSubtitle(bbsType);
            }
        });
    }

    /**
     * Splits each picked path into name parts for upload; for "/sd/DCIM/a.b.jpg" the last '/' and
     * last '.' give imageName "a.b", suffix "jpg" and nameSuffix "a.b.jpg". It expects every path
     * to have an extension after its last '/'.
     */
    private void initTzImagDetial() {
        int start = -1, end;
        mTzImagMapList.clear();
        for (String s : mTzImagList) {
            start = s.lastIndexOf("/");
            end = s.lastIndexOf(".");
            HashMap<String, String> map = new HashMap<String, String>();
            map.put(imageName, s.substring(start + 1, end));
            map.put(suffix, s.substring(end + 1, s.length()));
            map.put(nameSuffix, s.substring(start + 1, s.length()));
            map.put(imagePath, s);
            // Size of the original file in bytes as a string; uploadImage replaces it with the
            // compressed file's size when compression produces a file.
            map.put(size, new File(s).length() + "");
            mTzImagMapList.add(map);
        }
    }

    /**
     * Checks the form and then starts either the picture-upload chain or a direct save.
     */
    private void handleSendNewTz() {
        TextView send = (TextView) findViewById(R.id.send);
        send.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only the title is required; an empty content is simply left out of the request.
                String title = mTzTitle.getEditableText().toString().trim();
                String content = mTzContent.getEditableText().toString().trim();
                if (TextUtils.isEmpty(title)) {
                    showToast("贴子标题不能为空,请填写完整！");
                } else {
                    //表情过滤
                    if (EmojiFilter.containsEmoji(title) || EmojiFilter.containsEmoji(content)) {
                        showToast("暂不支持表情，请重新输入");
                        return;
                    }
                    mDialog.show();
                    if (mTzImagList.size() > 0) {
                        initTzImagDetial();
                        // Resets the chain state so the upload starts at the first picture with no
                        // stale DTOs.
                        uploadCount = 0;
                        Dtos.clear();
                        uploadImage();
                    } else {
                        creatTopic();
                    }
                }
            }
        });
    }

    /**
     * Uploads the picture at index uploadCount, one at a time; the next call comes from
     * handleMessage once this picture has been registered.
     */
    private void uploadImage() {
        HashMap<String, File> map = new HashMap<String, File>();
        if (uploadCount <= mTzImagList.size() - 1) {
            String path = mTzImagList.get(uploadCount);
            // Compresses the image to fit 720x1280; when no compressed path comes back, the
            // original file is sent.
            String name = FileUtil.getCompressImagePath(path, 720, 1280);
            if (TextUtils.isEmpty(name)) {
                // The upload map is keyed by the file's name with its extension, taken from
                // mTzImagMapList.
                map.put(mTzImagMapList.get(uploadCount).get(nameSuffix), new File(path));
            } else {
                mTzImagMapList.get(uploadCount).put(size, String.valueOf(new File(name).length()));
                map.put(mTzImagMapList.get(uploadCount).get(nameSuffix), new File(name));
            }
            UpLoadUtils.upLoadFile(this, handler, map, 1, 1);
        }
    }

    /**
     * Saves a topic that has no pictures; the reply is handled in the code3 branch of
     * handleMessage.
     */
    private void creatTopic() {
        hashMap.clear();
        hashMap.put("bbsDto.title", mTzTitle.getEditableText().toString().trim());
        hashMap.put("bbsDto.bbsShare.recruit.id", recruitId);
        hashMap.put("bbsDto.user.id", AbleApplication.userId);
        hashMap.put("bbsDto.course.courseId", courseId);
        // The class id is only attached for non-teachers, matching the "1" set in init.
        if ("1".equals(isTeacher)) {
            hashMap.put("bbsDto.stuClass.id", classId);
        }
        hashMap.put("bbsDto.isTeacher", isTeacher);
        String content = mTzContent.getEditableText().toString().trim();
        if (!TextUtils.isEmpty(content)) {
            hashMap.put("bbsDto.content", content);
        }
        ThreadPoolUtils.execute(handler, url, hashMap, 8, code3);
    }

    /**
     * Pull-to-refresh: restarts paging at 1 and reloads the list chosen by bbsType; each list
     * reply clears the old rows because page is 1.
     */
    @Override
    public void onRefresh() {
        page = 1;
        if (bbsType == TYPE_ALL) {
            getBBSList();
        } else if (bbsType == TYPE_CLASS) {
            getMyClassBBSList();
        } else if (bbsType == TYPE_SCHOOL) {
            getMySchoolBBSList();
        }

    }

    /**
     * Footer tap: asks for the next page of the current filter; the reply appends to the existing
     * rows because page is above 1.
     */
    @Override
    public void onClick() {
        page++;
        if (bbsType == TYPE_ALL) {
            getBBSList();
        } else if (bbsType == TYPE_CLASS) {
            getMyClassBBSList();
        } else if (bbsType == TYPE_SCHOOL) {
            getMySchoolBBSList();
        }

    }

    /**
     * Loads one page of all topics for the recruit; handled in the code1 branch of handleMessage.
     */
    public void getBBSList() {
        hashMap.clear();
        hashMap.put("bbsDto.bbsShare.recruit.id", recruitId);
        hashMap.put("bbsDto.user.id", AbleApplication.userId);
        hashMap.put("queryFilterBBS.tabType", 1 + "");
        hashMap.put("pageBean.index", page + "");
        hashMap.put("pageBean.count", pageSize + "");
        ThreadPoolUtils.execute(handler, bbsUrl2, hashMap, 6, code1);
    }

    /**
     * Same request as getBBSList with the current class id added; handled in the code5 branch.
     */
    private void getMyClassBBSList() {
        hashMap.clear();
        hashMap.put("bbsDto.bbsShare.recruit.id", recruitId);
        hashMap.put("bbsDto.user.id", AbleApplication.userId);
        hashMap.put("queryFilterBBS.tabType", 1 + "");
        hashMap.put("pageBean.index", page + "");
        hashMap.put("pageBean.count", pageSize + "");
        hashMap.put("bbsDto.classIds", classId);
        ThreadPoolUtils.execute(handler, bbsUrl2, hashMap, 10, code5);
    }

    /**
     * School topics need the school's class ids first, so this only starts that lookup; the code7
     * branch sends the actual list request.
     */
    private void getMySchoolBBSList() {
        getMySchoolClass();
    }

    public void getMySchoolClass() {
        hashMap.clear();
        hashMap.put("idsStr", schoolId);
        // Sends the school id as idsStr; the reply's classList is joined into allclassIds.
        ThreadPoolUtils.execute(handler, urlClass, hashMap, 12, code7);
    }

    /**
     * 从相册里面选择图片
     */
    private void pickImag() {
        // Only checks the storage permission and shows a toast when it is missing; the picker
        // opens only when it is granted.
        int readPermissionCheck = getPackageManager().checkPermission(
                Manifest.permission.READ_EXTERNAL_STORAGE, getPackageName());
        if (readPermissionCheck != PackageManager.PERMISSION_GRANTED) {
            showToast("请开启手机存储权限!");
        } else {
            Intent intent = new Intent(this, MultiImageSelectorActivity.class);
            //有摄像头权限时才显示拍照按钮
            int cameraPermissionCheck = getPackageManager().checkPermission(
                    Manifest.permission.CAMERA, getPackageName());
            if (cameraPermissionCheck == PackageManager.PERMISSION_GRANTED) {
                intent.putExtra("show_camera", true);
            } else {
                intent.putExtra("show_camera", false);
            }

            //最大可选图片数
            intent.putExtra("max_select_count", 9);
            //选择模式
            intent.putExtra("select_count_mode", 1);
            //默认选择的图片
            if (mTzImagList != null && mTzImagList.size() > 0) {
                // Passes the current picks so the picker opens with them already selected, and its
                // result replaces the list as a whole.
                intent.putExtra("default_list", mTzImagList);
            }
            startActivityForResult(intent, REQUEST_IMAGE);
        }
    }

    private void setTzContentNum(final EditText tzContent) {
        tzContent.addTextChangedListener(new TextWatcher() {
            private CharSequence wordNum;
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                wordNum = s;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                selectionStart = tzContent.getSelectionStart();
                selectionEnd = tzContent.getSelectionEnd();
                if (wordNum.length() > numC) {
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionEnd;
                    tzContent.setText(s);
                    tzContent.setSelection(tempSelection);
                }
            }
        });
    }

    /**
     * Writes the title's length over the limit after every change; for example, 12 typed
     * characters show "12/35".
     */
    private void countTitleNum(EditText tzTitle, final TextView tzTitleNum) {
        tzTitle.addTextChangedListener(new TextWatcher() {
            private CharSequence wordNum;
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                wordNum = s;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                tzTitleNum.setText(s.length() + "/" + num);
            }
        });
    }

    /**
     * Row positions are shifted by one because position 0 is the list's header; position 3, for
     * example, opens mCourseTzList.get(2).
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        if (position != 0) {
            Intent intent = new Intent(this, NEWBBSInfoActivity.class);
            // Guards against taps on positions past the data, such as the footer.
            if (mCourseTzList.size() > position - 1) {
                NEWBBSTopic topic = mCourseTzList.get(position - 1);
                intent.putExtra("classId", classId);
                intent.putExtra("isTeacher", isTeacher);
                intent.putExtra("NEWBBSTopic", topic);
                intent.putExtra("assType", 4 + "");
                intent.putExtra("courseId", courseId);
                intent.putExtra("recruitId", recruitId);
                intent.putExtra("bbsId", topic.id + "");
                // Request code 100 lets onActivityResult apply a deletion or a new reply reported
                // back by the detail screen.
                startActivityForResult(intent, 100);
            }

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Hides the notice and saves the flag so it stays hidden on later visits.
            case R.id.ban_gui_gong_gao_delete:
                SharedPreferences sp = getSharedPreferences("config_bangui", MODE_PRIVATE);
                sp.edit().putBoolean("hasDelete", true).commit();
                banGui.setVisibility(View.GONE);
                break;
            case R.id.sendTZ:
                //判断是否禁言
                if (banTalking > 0) {
                    showBanTalkingDialog();
                } else {
                    mWriteTZ.setVisibility(View.VISIBLE);
                    mSendTZ.setVisibility(View.GONE);
                    mTzTitle.requestFocus();
                    // Focuses the title and opens the keyboard on it as soon as the panel opens.
                    mImm.showSoftInput(mTzTitle, 0);
                }
                break;
            case R.id.bt_shouqi:
                mWriteTZ.setVisibility(View.GONE);
                mSendTZ.setVisibility(View.VISIBLE);
                // Collapsing keeps the picked pictures and the typed text and shows the title on
                // the send bar.
                setSendTzText();
                break;
            case R.id.delete:
                // Each delete button carries its picture's index as its tag; the grid is rebuilt
                // so the add cell and the width follow the shorter list.
                int position = (Integer) v.getTag();
                mTzImagList.remove(position);
                setGridView(false);
                break;
        }
    }

    /**
     * 检查是否处在禁言期
     */
    private void checkIsBanTalking() {
        hashMap.clear();
        hashMap.put("userId", AbleApplication.userId);
        hashMap.put("recruitId", recruitId);
        ThreadPoolUtils.execute(handler, CheckBanTalkingUrl, hashMap, 13, code8);
    }

    /**
     * 显示禁言dialog
     */
    private void showBanTalkingDialog() {
        // 显示禁言dialog
        if (banTalkingDialog == null) {
            // Built only once, so its text keeps the day count that was current when the dialog
            // was first shown.
            banTalkingDialog = new MyAlertDialog.Builder(
                    NewForumCourseActivity.this)
                    .setTitle("提示")
                    .setMessage("你已经被老师禁言了,还有" + banTalking + "天才能发言,忍忍吧").setPositiveButton("确定", null).create();
        }
        if (!banTalkingDialog.isShowing() && !isFinishing()) {
            banTalkingDialog.show();
        }
    }

    /**
     * Renders one topic per row with author, time, school, content, picture grid, praise and
     * comment counts; its praise and comment buttons are handled by its own onClick.
     */
    class NewForumCourseAdapter extends BaseAdapter implements OnClickListener {
        /**
         * One circle-crop transformation is shared by every avatar load of this adapter.
         */
        GlideUtils.CropCircleTransformation circleTransformation = new GlideUtils.CropCircleTransformation(
                getApplicationContext());
        private ArrayList<NEWBBSTopic> list;
        private Context context;

        public NewForumCourseAdapter(Context context,
                                     ArrayList<NEWBBSTopic> list) {
            this.context = context;
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        /**
         * Row data is read from the list directly, so getItem and getItemId return fixed
         * placeholders.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Uses a ViewHolder stored in the row's tag; each row also owns its own picture list and
         * grid adapter, so recycled rows refill them instead of creating new ones.
         */
        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            NewForumCourseAdapter.ViewHolder holder;
            NEWBBSTopic b = list.get(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(getApplicationContext())
                        .inflate(R.layout.new_forum_course_item, parent, false);
                holder = new NewForumCourseAdapter.ViewHolder();
                holder.head_pic = (ImageView) convertView
                        .findViewById(R.id.head_pic);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.time = (TextView) convertView.findViewById(R.id.time);
                holder.school = (TextView) convertView
                        .findViewById(R.id.school);
                holder.content = (TextView) convertView
                        .findViewById(R.id.content);
                holder.gridView = (GridView) convertView
                        .findViewById(R.id.gridview);
                // Disables the inner grid so taps fall through to the row itself.
                holder.gridView.setClickable(false);
                holder.gridView.setPressed(false);
                holder.gridView.setEnabled(false);
                holder.picList = new ArrayList<String>();
                holder.myGridViewAdapter = new MyGridViewAdapter2(
                        NewForumCourseActivity.this, holder.picList,
                        mTzParams);
                holder.gridView.setAdapter(holder.myGridViewAdapter);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.comment = (TextView) convertView
                        .findViewById(R.id.comment);
                holder.commentImg = (ImageView) convertView
                        .findViewById(R.id.comment_img);
                holder.commentLayout = (FrameLayout) convertView
                        .findViewById(R.id.comment_layout);
                holder.zanLayout = (FrameLayout) convertView
                        .findViewById(R.id.zan_layout);
                holder.zan = (TextView) convertView.findViewById(R.id.zan);
                holder.zanImg = (ImageView) convertView
                        .findViewById(R.id.zan_img);
                holder.delete = (ImageView) convertView.findViewById(R.id.delete);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Some replies carry the author in userDtoApp instead of user, so that object is
            // copied into user before it is read.
            if (b.user == null) {
                b.user = b.userDtoApp;
            }
            if (b.user.headPicUrl != null) {
                // Absolute URLs are loaded as they are; any other value is treated as a relative
                // path and prefixed with IP.BASE_IMG.
                if (b.user.headPicUrl.contains("http://") || b.user.headPicUrl.startsWith("https://")) {
                    Glide.with(context)
                            .load(b.user.headPicUrl)
                            .asBitmap()
                            .transform(circleTransformation)
                            .placeholder(R.drawable.pic_headpic_default)
                            .error(R.drawable.pic_headpic_default)
                            .into(holder.head_pic);
                } else {
                    Glide.with(context)
                            .load(IP.BASE_IMG + b.user.headPicUrl)
                            .asBitmap()
                            .transform(circleTransformation)
                            .placeholder(R.drawable.pic_headpic_default)
                            .error(R.drawable.pic_headpic_default)
                            .into(holder.head_pic);
                }
            }
            setTopAndRefined(holder, b);
            holder.name.setText(b.user.realName);
            holder.time.setText(b.createTime);
            if (TextUtils.isEmpty(b.stuSchoolName)) {
                holder.school.setVisibility(View.GONE);
            } else {
                holder.school.setText(b.stuSchoolName);
                holder.school.setVisibility(View.VISIBLE);
            }
            if (TextUtils.isEmpty(b.content)) {
                holder.content.setVisibility(View.GONE);
            } else {
                holder.content.setVisibility(View.VISIBLE);
                // The HTML content is first reduced to text by HtmlView and then rendered again,
                // so basic markup survives while the rest is removed.
                holder.content.setText(Html.fromHtml(HtmlView.getTextFromHtml(b.content)));
            }
            final View finalConvertView = convertView;
            holder.content.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Adds one to the position to offset the header, so a tap on the text behaves
                    // like a tap on the row.
                    mListView.performItemClick(finalConvertView, position + 1, mListView
                            .getItemIdAtPosition(position + 1));
                }
            });
            // A praiseState of 0 means not yet praised and shows the grey icon; any other value
            // shows the green one.
            if (b.praiseState == 0) {
                holder.zanImg.setImageResource(R.drawable.icon_zan_small);
                holder.zan.setTextColor(getResources().getColor(
                        R.color.min_black));
            } else {
                holder.zanImg.setImageResource(R.drawable.smallzan);
                holder.zan.setTextColor(getResources().getColor(
                        R.color.green_color));
            }
            // A zero count shows the label text instead of the number, for both praises and
            // comments.
            if (b.praiseCount == 0) {
                holder.zan.setText("赞");
            } else {
                holder.zan.setText(b.praiseCount + "");
            }
            if (b.replayCount == 0) {
                holder.comment.setText("评论");
            } else {
                holder.comment.setText(b.replayCount + "");
            }
            // The topic travels in the tag so onClick can act on the row's topic.
            holder.zanLayout.setTag(b);
            holder.zanLayout.setOnClickListener(this);
            holder.commentLayout.setTag(b);
            holder.commentLayout.setOnClickListener(this);
            setTzGridviewImag(holder, b);
            return convertView;
        }

        /**
         * Collects only attachments whose dataType is "2" and whose url is not empty, adding the
         * image prefix to relative URLs; the grid is hidden when none qualify.
         */
        private void setTzGridviewImag(NewForumCourseAdapter.ViewHolder holder,
                                       NEWBBSTopic b) {
            holder.picList.clear();
            if (b.bbsDataApps != null && b.bbsDataApps.size() > 0) {
                for (DTO dto : b.bbsDataApps) {
                    if (TextUtils.equals("2", dto.dataType)
                            && !TextUtils.isEmpty(dto.url)) {
                        if (dto.url.startsWith("http://") || dto.url.startsWith("https://")) {
                            holder.picList.add(dto.url);
                        } else {
                            holder.picList.add(IP.BASE_IMG + dto.url);
                        }

                    }
                }
                if (holder.picList.size() != 0) {
                    holder.gridView.setVisibility(View.VISIBLE);
                } else {
                    holder.gridView.setVisibility(View.GONE);
                }

                holder.myGridViewAdapter.notifyDataSetChanged();
            } else {
                holder.gridView.setVisibility(View.GONE);
            }
        }

        /**
         * Picks one of four title forms from isTop and isRefined: plain text when both are 0,
         * otherwise HTML with one or two inline icons before the title.
         */
        private void setTopAndRefined(
                NewForumCourseAdapter.ViewHolder holder, NEWBBSTopic b) {
            // The img src values are drawable resource ids written as decimal text, which
            // MyImageGetter turns back into drawables.
            String text1 = "<img src='" + R.drawable.img_2130838469 + "'/>" + "&nbsp;&nbsp;"
                    + "<img src='" + R.drawable.img_2130838064 + "'/>" + "&nbsp;&nbsp;" + b.title;
            String text2 = "<img src='" + R.drawable.img_2130838064 + "'/>" + "&nbsp;&nbsp;"
                    + b.title;
            String text3 = "<img src='" + R.drawable.img_2130838469 + "'/>" + "&nbsp;&nbsp;"
                    + b.title;
            if (b.isTop == 0) {
                if (b.isRefined == 0) {
                    holder.title.setText(b.title);
                } else {
                    holder.title.setText(Html.fromHtml(text2,
                            new NewForumCourseAdapter.MyImageGetter(), null));
                }
            } else {
                if (b.isRefined == 0) {
                    holder.title.setText(Html.fromHtml(text3,
                            new NewForumCourseAdapter.MyImageGetter(), null));
                } else {
                    holder.title.setText(Html.fromHtml(text1,
                            new NewForumCourseAdapter.MyImageGetter(), null));
                }
            }
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.zan_layout:
                    NEWBBSTopic b = (NEWBBSTopic) v.getTag();
                    // Only topics not yet praised send a request; a tap on one already praised
                    // does nothing.
                    if (b.praiseState == 0) {
                        doPraise((NEWBBSTopic) v.getTag());
                    }
                    break;
                case R.id.comment_layout:
                    NEWBBSTopic b1 = (NEWBBSTopic) v.getTag();
                    Intent intent = new Intent(context, NEWBBSInfoActivity.class);
                    // Opens the detail screen with isToComment set, with the same extras and
                    // request code 100 as a row tap.
                    intent.putExtra("isToComment", true);
                    intent.putExtra("isTeacher", isTeacher);
                    intent.putExtra("classId", classId);
                    intent.putExtra("NEWBBSTopic", b1);
                    intent.putExtra("assType", 4 + "");
                    intent.putExtra("courseId", courseId);
                    intent.putExtra("recruitId", recruitId);
                    intent.putExtra("bbsId", b1.id + "");
                    startActivityForResult(intent, 100);
                    break;
            }
        }

        /**
         * Parses the src text back to a resource id and draws it at three quarters of its size;
         * for example, a 48x32 icon is drawn at 36x24.
         */
        private class MyImageGetter implements Html.ImageGetter {
            @Override
            public Drawable getDrawable(String source) {
                Drawable drawable = context.getResources().getDrawable(
                        Integer.parseInt(source));
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth() * 3 / 4,
                        drawable.getIntrinsicHeight() * 3 / 4);
                return drawable;
            }
        }

        class ViewHolder {
            ImageView head_pic, sex, delete;
            TextView name, time, zan, school;
            TextView content, comment;
            ImageView commentImg, zanImg;
            FrameLayout commentLayout, zanLayout;
            GridView gridView;
            ArrayList<String> picList;
            MyGridViewAdapter2 myGridViewAdapter;
            TextView title;
        }
    }

    /**
     * Central reply handler: negative what values report failures, 0 to 4 drive the picture-upload
     * chain, and the code values route list, praise, save, class-id and ban replies. Branches that
     * return early skip the shared cleanup at the end.
     */
    @Override
    public boolean handleMessage(Message msg) {
        // Any reply to a list request ends the pull-to-refresh animation, whatever its outcome.
        if (msg.arg1 == code1 || msg.arg1 == code5 || msg.arg1 == code6) {
            mListView.onRefreshComplete();
        }
        switch (msg.what) {
            case -1:
                mDialog.dismiss();
                showToast("网络超时！");
                break;
            case -2:
                if (msg.obj != null) {
                    String jsonStr = msg.getData().getString("json");
                    JsonSendBBS j = GsonUtil.parseJsonToBean(jsonStr, JsonSendBBS.class);
                    // A status of 300 clears the upload state and shows the notice dialog instead
                    // of an error toast.
                    if (j.status == 300) {
                        mTzImagMapList.clear();
                        Dtos.clear();
                        uploadCount = 0;
                        showBbsInfoDialog();
                    } else {
                        mDialog.dismiss();
                        showToast((String) msg.obj);
                        // A failed list or class-id request also shows the empty marker.
                        if (msg.arg1 == code1 || msg.arg1 == code5
                                || msg.arg1 == code6 || msg.arg1 == code7) {
                            getTzFailure();
                        }
                    }
                    return false;
                }
                break;
            case -3:
                mDialog.dismiss();
                showToast("当前没有网络！");
                break;
            case -4:
                mDialog.dismiss();
                showToast("数据解析异常！");
                break;
            case -5:
                mDialog.dismiss();
                showToast("请求失败，请检查网络连接是否正常");
                break;
            case -6:
                mDialog.dismiss();
                break;
            case 0:

                // Registration reply for the current picture; the range check ignores replies that
                // arrive after the chain was reset.
                if (uploadCount >= 0 && uploadCount < mTzImagList.size()) {
                    Json2 json2 = GsonUtil.parseJsonToBean(msg.obj.toString(), Json2.class);
                    DTO dto = new DTO();
                    dto.dataType = "2";
                    // The registration id in rt is stored as interfaceDataId and is sent back to
                    // the server with the topic.
                    dto.interfaceDataId = json2.rt;
                    dto.name = mTzImagMapList.get(uploadCount).get(imageName);
                    dto.size = mTzImagMapList.get(uploadCount).get(size);
                    dto.suffix = mTzImagMapList.get(uploadCount).get(suffix);
                    dto.url = uploadUrl.startsWith("http://") ? uploadUrl : IP.BASE_IMG + uploadUrl;
                    Dtos.add(dto);
                    uploadCount++;
                    showToast("添加第" + uploadCount + "张图片成功！");
                    // With three pictures, for example, uploadCount goes 1, 2, 3; uploads continue
                    // while it is under 3, and then the topic is saved.
                    if (mTzImagList.size() > uploadCount) {
                        uploadImage();
                    } else {
                        addNewBbs();
                    }
                    break;
                }
                return false;
            case 1:
                // Also reached by onSizeChanged's INPUT_METHOD_GONE, which has the same value 1.
                mThumbnailLayout.setVisibility(View.VISIBLE);
                return false;
            case 2:
                return false;
            case 3:
                // The topic with pictures was saved: it bumps the count, resets the form, the
                // pictures and the DTOs, and reloads the list from the top.
                updateTzCount();
                getCurrentScore();
                mDialog.dismiss();
                mWriteTZ.setVisibility(View.GONE);
                mSendTZ.setVisibility(View.VISIBLE);
                mTzTitle.setText("");
                mTzContent.setText("");
                mTzImagList.clear();
                mMyGridViewAdapter.notifyDataSetChanged();
                setGridView(false);
                mListView.doRefresh();
                mListView.smoothScrollToPosition(0);
                Dtos.clear();
                break;
            case 4:
                // Takes the uploaded file's URL and registers it, only while the chain still has a
                // current picture.
                uploadUrl = (String) msg.obj;
                if (uploadUrl != null && uploadCount < mTzImagList.size()) {
                    addNewBbsFile();
                }
                break;

            // All-topics page reply; the code5 and code6 branches below repeat the same parsing.
            case code1:
                mDialog.dismiss();
                try {
                    Json json = gson.fromJson((String) msg.obj, type);
                    if (json != null) {
                        if (page == 1) {
                            mCourseTzList.clear();
                        }
                        for (int i = 0; i < json.bbsDtoApps.size(); i++) {
                            json.bbsDtoApps.get(i).recruitId = recruitId;
                            // Formats createTimeLong as month, day and 24-hour time, and stamps
                            // each topic with the current recruit id.
                            json.bbsDtoApps.get(i).createTime = DateFormat
                                    .format("MM月dd日 kk:mm",
                                            json.bbsDtoApps.get(i).createTimeLong)
                                    .toString();
                            // Topics whose group type is 5 are not shown.
                            if (json.bbsDtoApps.get(i).bbsGroup.type != 5) {
                                mCourseTzList.add(json.bbsDtoApps.get(i));
                            }
                        }
                        // The empty marker is only updated on the first page, so a later empty
                        // page does not hide rows already shown.
                        if (page == 1) {
                            if (mCourseTzList.size() == 0) {
                                mListView.setHeaderDividersEnabled(false);
                                notopic.setVisibility(View.VISIBLE);
                            } else {
                                mListView.setHeaderDividersEnabled(true);
                                notopic.setVisibility(View.GONE);
                            }
                        }
                        mAdapter.notifyDataSetChanged();
                        mListView.onRefreshComplete();
                        // Compares the raw reply size, before filtering, with pageSize; 20 items
                        // allow another page, while 13 mark the end.
                        if (json.bbsDtoApps.size() < pageSize) {
                            mListView.onLoadFinal();
                        } else {
                            mListView.onLoadComplete();
                        }
                    }
                } catch (Exception e) {

                }
                // A reply that fails to parse is ignored and returns before the shared cleanup.
                return false;
            case code2:
                // Marks the praised topic, found by the id carried in arg1, and raises its count
                // locally instead of reloading the list.
                for (int i = 0; mCourseTzList != null && i < mCourseTzList.size(); i++) {
                    NEWBBSTopic topic = mCourseTzList.get(i);
                    if (topic.id == msg.arg1) {
                        topic.praiseState = 1;
                        topic.praiseCount++;
                        showToast("点赞成功");
                    }
                }
                mDialog.dismiss();
                mAdapter.notifyDataSetChanged();
                break;
            case code3:
                // The topic without pictures was saved; the count is updated and the list reloads,
                // while the picture strip is left as it is.
                updateTzCount();
                getCurrentScore();
                mDialog.dismiss();
                showToast("创建成功！");
                mWriteTZ.setVisibility(View.GONE);
                mSendTZ.setVisibility(View.VISIBLE);
                mTzTitle.setText("");
                mTzContent.setText("");
                mListView.doRefresh();
                break;
            // Class page reply, parsed the same way as code1.
            case code5:
                mDialog.dismiss();
                try {
                    Json json = gson.fromJson((String) msg.obj, type);
                    if (json != null) {
                        if (page == 1) {
                            mCourseTzList.clear();
                        }
                        for (int i = 0; i < json.bbsDtoApps.size(); i++) {
                            json.bbsDtoApps.get(i).recruitId = recruitId;
                            json.bbsDtoApps.get(i).createTime = DateFormat
                                    .format("MM月dd日 kk:mm",
                                            json.bbsDtoApps.get(i).createTimeLong)
                                    .toString();
                            if (json.bbsDtoApps.get(i).bbsGroup.type != 5) {
                                mCourseTzList.add(json.bbsDtoApps.get(i));
                            }
                        }
                        if (page == 1) {
                            if (mCourseTzList.size() == 0) {
                                mListView.setHeaderDividersEnabled(false);
                                notopic.setVisibility(View.VISIBLE);
                            } else {
                                mListView.setHeaderDividersEnabled(true);
                                notopic.setVisibility(View.GONE);
                            }
                        }
                        mAdapter.notifyDataSetChanged();
                        mListView.onRefreshComplete();
                        if (json.bbsDtoApps.size() < pageSize) {
                            mListView.onLoadFinal();
                        } else {
                            mListView.onLoadComplete();
                        }
                    }
                } catch (Exception e) {

                }
                return false;
            // School page reply, parsed the same way as code1.
            case code6:
                mDialog.dismiss();
                try {
                    Json json = gson.fromJson((String) msg.obj, type);
                    if (json != null) {
                        if (page == 1) {
                            mCourseTzList.clear();
                        }
                        for (int i = 0; i < json.bbsDtoApps.size(); i++) {
                            json.bbsDtoApps.get(i).recruitId = recruitId;
                            json.bbsDtoApps.get(i).createTime = DateFormat
                                    .format("MM月dd日 kk:mm",
                                            json.bbsDtoApps.get(i).createTimeLong)
                                    .toString();
                            if (json.bbsDtoApps.get(i).bbsGroup.type != 5) {
                                mCourseTzList.add(json.bbsDtoApps.get(i));
                            }
                        }
                        if (page == 1) {
                            if (mCourseTzList.size() == 0) {
                                mListView.setHeaderDividersEnabled(false);
                                notopic.setVisibility(View.VISIBLE);
                            } else {
                                mListView.setHeaderDividersEnabled(true);
                                notopic.setVisibility(View.GONE);
                            }
                        }
                        mAdapter.notifyDataSetChanged();
                        mListView.onRefreshComplete();
                        if (json.bbsDtoApps.size() < pageSize) {
                            mListView.onLoadFinal();
                        } else {
                            mListView.onLoadComplete();
                        }
                    }
                } catch (Exception e) {

                }
                return false;
            case code7:
                try {
                    Json json = gson.fromJson((String) msg.obj, type);
                    // Joins the class ids with commas and drops the last comma; ids "3" and "7",
                    // for example, give "3,7".
                    if (json.classList != null) {
                        StringBuffer sb = new StringBuffer();
                        for (MySchoolClass msc : json.classList) {
                            sb.append(msc.id + ",");
                        }
                        allclassIds = sb.length() == 0 ? "" : sb.deleteCharAt(sb
                                .length() - 1)
                                .toString();
                    }
                    // With at least one class, the school topic list is requested with those ids
                    // and handled in code6; with none, the list is cleared and the empty marker
                    // shown.
                    if (!TextUtils.isEmpty(allclassIds)) {
                        hashMap.clear();
                        hashMap.put("bbsDto.bbsShare.recruit.id", recruitId);
                        hashMap.put("bbsDto.user.id", AbleApplication.userId);
                        hashMap.put("queryFilterBBS.tabType", 1 + "");
                        hashMap.put("pageBean.index", page + "");
                        hashMap.put("pageBean.count", pageSize + "");
                        hashMap.put("bbsDto.classIds", allclassIds);
                        ThreadPoolUtils.execute(handler, bbsUrl2, hashMap, 11, code6);
                        mListView.setHeaderDividersEnabled(true);
                        notopic.setVisibility(View.GONE);
                    } else {
                        mDialog.dismiss();
                        mCourseTzList.clear();
                        mAdapter.notifyDataSetChanged();
                        mListView.setHeaderDividersEnabled(false);
                        notopic.setVisibility(View.VISIBLE);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case code8:
                //检查禁言情况
                if (msg.obj != null) {
                    JsonTalkingBan jsonTalkingBan = GsonUtil.parseJsonToBean((String) msg.obj, JsonTalkingBan.class);
                    if (jsonTalkingBan != null) {
                        if (isFinishing()) {
                            return true;
                        }
                        // Keeps a positive day count and turns zero or negative values into 0;
                        // returning early skips the reset in the cleanup below.
                        banTalking = jsonTalkingBan.rt <= 0 ? 0 : jsonTalkingBan.rt;
                        return true;
                    }
                }
                // A missing or unparsable ban reply is reported as a timeout.
                mDialog.dismiss();
                showToast("网络超时！");
                break;
        }
        // Reached by the cases that break instead of returning; for list and class-id requests it
        // ends the refresh and shows the empty marker when no topics are held.
        if (msg.arg1 == code1 || msg.arg1 == code5 || msg.arg1 == code6 || msg.arg1 == code7) {
            mDialog.dismiss();
            mListView.onRefreshComplete();
            if (mCourseTzList.size() == 0) {
                getTzFailure();
            }
        } else if (msg.arg1 == code8) {
            // Any ban-check reply that ends up here clears the ban, so posting is allowed when the
            // check fails.
            banTalking = 0;

        }
        return super.handleMessage(msg);
    }

    /**
     * Shows the empty-list state: the loading dialog is closed and header dividers are turned off.
     */
    private void getTzFailure() {
        mDialog.dismiss();
        mListView.setHeaderDividersEnabled(false);
        notopic.setVisibility(View.VISIBLE);
    }

    /**
     * Gson model of the ban-check reply; rt is the number of remaining days.
     */
    public class JsonTalkingBan {
        public String msg, status;
        public int rt;
    }

    /**
     * Shows the class or school name as the subtitle, or hides the subtitle when that name is
     * empty; other types leave it unchanged.
     */
    private void updateSubtitle(int type) {
        switch (type) {
            case TYPE_CLASS:
                if (!TextUtils.isEmpty(className)) {
                    mTopView.setSubTitle(className);
                    mTopView.setSubTitleVisible(true);
                } else {
                    mTopView.setSubTitleVisible(false);
                }

                break;
            case TYPE_SCHOOL:
                if (!TextUtils.isEmpty(schoolName)) {
                    mTopView.setSubTitle(schoolName);
                    mTopView.setSubTitleVisible(true);
                } else {
                    mTopView.setSubTitleVisible(false);
                }

                break;

            default:
                break;
        }
    }

    /**
     * Gson model of the registration reply; rt is the id stored in the DTO.
     */
    public class Json2 {
        public String rt;
        private NEWBBSTopic bbsDtoApp;
    }

    /**
     * Raises the count after a post and hands it back with result code 1001, so the calling screen
     * can show the new count.
     */
    private void updateTzCount() {
        bbsCount++;
        mTopView.setSubTitle("共" + bbsCount + "条贴子");
        updateTzNumIntent.putExtra("courseId", courseId);
        updateTzNumIntent.putExtra("bbsCount", bbsCount);
        setResult(1001, updateTzNumIntent);
    }

    /**
     * Mirror of updateTzCount for a topic deleted on the detail screen.
     */
    private void deleteTzCount() {
        bbsCount--;
        mTopView.setSubTitle("共" + bbsCount + "条贴子");
        updateTzNumIntent.putExtra("courseId", courseId);
        updateTzNumIntent.putExtra("bbsCount", bbsCount);
        setResult(1001, updateTzNumIntent);
    }

    /**
     * Registers the uploaded picture at uploadCount with its name, URL, size and suffix; the reply
     * arrives as case 0 of handleMessage.
     */
    private void addNewBbsFile() {
        if (uploadCount >= 0 && uploadCount < mTzImagList.size()) {
            hashMap.clear();
            hashMap.put("name", mTzImagMapList.get(uploadCount).get(imageName));
            hashMap.put("url", uploadUrl.startsWith("http://") ? uploadUrl : IP.BASE_IMG + uploadUrl);
            hashMap.put("userId", AbleApplication.userId);
            hashMap.put("size", mTzImagMapList.get(uploadCount).get(size));
            hashMap.put("suffix", mTzImagMapList.get(uploadCount).get(suffix));
            hashMap.put("dataType", "2");
            ThreadPoolUtils.execute(handler, urlNewBbsFile, hashMap, 0);
        }
    }

    /**
     * Saves a topic together with its picture attachments as JSON; the reply arrives as case 3,
     * and not in the code3 branch that creatTopic uses.
     */
    private void addNewBbs() {
        hashMap.clear();
        hashMap.put("bbsDto.title", mTzTitle.getEditableText().toString()
                .trim());
        hashMap.put("bbsDto.bbsShare.recruit.id", recruitId);
        hashMap.put("bbsDto.user.id", AbleApplication.userId);
        hashMap.put("bbsDto.course.courseId", courseId);
        if ("1".equals(isTeacher)) {
            hashMap.put("bbsDto.stuClass.id", classId);
        }
        hashMap.put("bbsDto.isTeacher", isTeacher);
        String content = mTzContent.getEditableText().toString().trim();
        if (!TextUtils.isEmpty(content)) {
            hashMap.put("bbsDto.content", content);
        }
        hashMap.put("jsonData", getDTOJson());
        ThreadPoolUtils.execute(handler, url, hashMap, 3, 3);
    }

    /**
     * Builds a JSON array by hand, one object per DTO; two DTOs give "[{...},{...}]" after the
     * trailing comma is cut, and an empty or null list gives null.
     */
    private String getDTOJson() {
        String s = null;
        if (Dtos != null && Dtos.size() != 0) {
            s = "[";
            for (DTO dto : Dtos) {
                String str = "{\"name\":\"" + dto.name + "\",\"url\":\""
                        + dto.url + "\",\"size\":\"" + dto.size
                        + "\",\"suffix\":\"" + dto.suffix
                        + "\",\"dataType\":\"" + dto.dataType
                        + "\",\"interfaceDataId\":\"" + dto.interfaceDataId
                        + "\"},";
                s = s + str;
            }
            if (!TextUtils.isEmpty(s)) {
                s = s.substring(0, s.length() - 1) + "]";
            }
        }
        return s;
    }

    /**
     * Built once and shown again on later calls; it only closes when tapped and is never shown
     * while the activity is finishing.
     */
    private void showBbsInfoDialog() {
        mDialog.dismiss();
        if (!isFinishing()) {
            if (dialog == null) {
                dialog = new MyAlertDialog.Builder(this).setTitle("提示")
                        .setMessage("这么快又有话要说？先喝杯茶喘口气吧。")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                            }
                        }).create();
            }
            dialog.show();
        }
    }

    /**
     * 点击物理键
     *
     * @param keyCode 物理键键值
     * @return true 终止其传递 false 让其继续传递
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Back while the compose panel is open closes it and drops the pictures, keeping the event
        // from finishing the activity; otherwise the default handling runs.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getAction() == KeyEvent.ACTION_DOWN)
                && mWriteTZ.getVisibility() == View.VISIBLE) {
            mWriteTZ.setVisibility(View.GONE);
            mSendTZ.setVisibility(View.VISIBLE);
            mTzImagList.clear();
            Dtos.clear();
            mMyGridViewAdapter.notifyDataSetChanged();
            setGridView(false);
            setSendTzText();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * Hides the keyboard and, when a title was typed, shows it on the send bar and hides the bar's
     * icon; an empty title leaves the bar as it is.
     */
    private void setSendTzText() {
        if (getCurrentFocus() != null)
            mImm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        String title = mTzTitle.getEditableText().toString().trim();

        if (!TextUtils.isEmpty(title)) {
            mSendTZ_tv.setText(title);
            mSendTZ_iv.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker result replaces mTzImagList as a whole, and setGridView passes the new list
        // to the adapter and scrolls to the add cell.
        if (requestCode == REQUEST_IMAGE) {
            if (resultCode == RESULT_OK) {
                //获取选择器返回的数据
                mTzImagList = data
                        .getStringArrayListExtra("select_result");
                setGridView(true);
            }
        } else if (requestCode == 100 && resultCode == 100) {
            int topicId = data.getIntExtra("id", -1);
            for (NEWBBSTopic topic : mCourseTzList) {
                if (topic.id == topicId) {
                    mCourseTzList.remove(topic);
                    break;
                }
            }
            mAdapter.notifyDataSetChanged();
            deleteTzCount();
        } else if (requestCode == 100 && resultCode == 101) {
            int id = data.getIntExtra("id", -1);
            NEWBBSTopic.LastReply lr = (NEWBBSTopic.LastReply) data.getSerializableExtra("data");
            for (int i = 0; i < mCourseTzList.size(); i++) {
                if (id == mCourseTzList.get(i).id) {
                    mCourseTzList.get(i).replayCount++;
                    mCourseTzList.get(i).lastReply = lr;
                    break;
                }
            }
            mAdapter.notifyDataSetChanged();
        } else {
            // Any other request that returns 110 reloads the current list.
            if (resultCode == 110) {
                mListView.doRefresh();
            }
        }
    }

    /**
     * Sizes the strip at 70dp per cell, one extra for the add cell below nine pictures; at density
     * 2 with three pictures this gives 560px and 4 columns, while nine pictures give 1260px and 9
     * columns.
     */
    private void setGridView(boolean isScrollToRight) {
        if (mTzImagList.size() == 9) {
            mParams.width = (int) (mDensity * 70 * mTzImagList.size());
            mGridView.setNumColumns(9);
        } else {
            mParams.width = (int) (mDensity * 70 * (mTzImagList.size() + 1));
            mGridView.setNumColumns(mTzImagList.size() + 1);
        }
        mGridView.setLayoutParams(mParams);
        mMyGridViewAdapter.setList(mTzImagList);
        mMyGridViewAdapter.notifyDataSetChanged();

        if (isScrollToRight) {
            // Posted so the scroll runs after the new width has been laid out, bringing the add
            // cell into view.
            handler.post(new Runnable() {

                @Override
                public void run() {
                    mHorizontalScrollView.fullScroll(View.FOCUS_RIGHT);
                }
            });
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // A taller root layout means the keyboard was closed; otherwise it is treated as open.
        if (h > oldh) {
            // 输入法隐藏状态
            handler.sendEmptyMessage(INPUT_METHOD_GONE);
        } else {
            // 输入法显示状态
            handler.sendEmptyMessage(INPUT_METHOD_SHOW);
        }
    }

    /**
     * Gson models for a score reply.
     */
    class JsonScore {
        public RtScore rt;
        public long currentTime;
    }

    class RtScore {
        public Double totalScore, processScore, workScore, examScore,
                meetScore, bbsScore, onlineProcess;
    }

    /**
     * Sends a praise request for one topic; the code2 branch finds the topic again by its id and
     * updates it.
     */
    private void doPraise(NEWBBSTopic b) {
        mDialog.show();
        hashMap.clear();
        hashMap.put("bbsPraise.bbs.id", String.valueOf(b.id));
        hashMap.put("bbsPraise.userId", AbleApplication.userId);
        hashMap.put("type", 1 + "");
        ThreadPoolUtils.execute(handler, urlPraise, hashMap, code2, b.id);
    }

    /**
     * Gson model used only to read the status of a failed reply in case -2.
     */
    private class JsonSendBBS {
        public int status;
        public String msg;
    }

    /**
     * Shared Gson model for the list replies, which fill bbsDtoApps, and the class-id reply, which
     * fills classList.
     */
    public class Json {
        public ArrayList<NEWBBSTopic> bbsDtoApps;
        public ArrayList<SchoolBBSDtos> schoolBBSDtos;
        public ArrayList<MyClass> clas;
        public ArrayList<MySchoolClass> classList;
    }

    /**
     * One class of the school; only id is read, in the code7 branch.
     */
    public class MySchoolClass {
        public String name;
        public String id;
    }

}
