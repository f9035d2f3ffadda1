/*
 * Drives a paged post feed screen: it loads topics page by page into topicList and shows them
 * through MyAdapter. The user can write a post with up to three images, like, delete and report.
 * When NewForumFragment.isAdmin is set, the user can also pin, unpin, mute and unmute. Every
 * server call goes through ThreadPoolUtils or UpLoadUtils with a request code, and the reply comes
 * back to handleMessage, which edits topicList in place and calls notifyDataSetChanged. Posting
 * with images is a chain: each image is compressed, uploaded, registered and collected into Dtos,
 * and only then is the post sent. The shared hashMap is cleared and refilled before each request,
 * and currentDeleteTopic and mZantTopic carry the tapped topic from the click to its reply.
 */
package com.ralnoto.wisdomtree.newforum;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.newforum.Widget.StickerSpan;
import com.ralnoto.wisdomtree.newforum.bean.SmallTreeTopic;
import com.ralnoto.wisdomtree.newforum.multi_image_selector.MultiImageSelectorActivity;
import com.ralnoto.wisdomtree.newforum.multi_image_selector.utils.FileUtils;
import com.ralnoto.wisdomtree.newforum.utils.CompressPicUtil2;
import com.ralnoto.wisdomtree.newforum.utils.TimeUtil;
import com.ralnoto.wisdomtree.utils.EmojiFilter;
import com.ralnoto.wisdomtree.utils.FileUtil;
import com.ralnoto.wisdomtree.utils.GlideUtils;
import com.ralnoto.wisdomtree.utils.GsonUtil;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.utils.UpLoadUtils;
import com.ralnoto.wisdomtree.widget.MyAlertDialog;
import com.ralnoto.wisdomtree.widget.MyListView;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 小树林
 */

public class SmallTreeActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        View.OnClickListener, MyListView.OnFootClickListener, MyListView.OnRefreshListener {

    /**
     * Opened on the config_bbs file in onCreate; onPause writes postCount into it under
     * small_tree_count.
     */
    public SharedPreferences bbsSPHelper;
    /**
     * True from the moment a post request is dispatched until its code1 reply reaches
     * handleMessage; while it is set, the send button only shows pd and a toast instead of posting
     * again.
     */
    private boolean isSendingTZ;
    /**
     * Backing list of MyAdapter. Pinned topics (ifTop) are kept at the front, and getTopTopicCount
     * relies on that order to find where new and unpinned topics go.
     */
    private ArrayList<SmallTreeTopic> topicList;
    private NewForumTopView mTopView;
    private MyListView mListView;//展示列表
    /**
     * Starts from the postCount intent extra (0 when absent). It changes on a successful post or
     * delete and when the detail screen reports a deletion, is shown by updatePostCount and is
     * saved in onPause.
     */
    private int postCount;// 帖子总数量
    private View mNotopic;
    private MyAdapter adapter;
    //版规公告
    private RelativeLayout mBanGuiLayout;
    private InputMethodManager mImm;
    /**
     * Topic whose like or unlike request is in flight. The code6 and code12 replies update its
     * flag and count, and bindData plays the like animation for it once before clearing it.
     */
    private SmallTreeTopic mZantTopic;
    /**
     * Topic opened in SmallTreeContentActivity; it is removed from topicList when that screen
     * returns result 1001.
     */
    private SmallTreeTopic mItemClickTopic;
    /**
     * Topic whose delete icon or arrow was tapped last. Every delete, pin, unpin, mute and unmute
     * request and reply acts on this topic.
     */
    private SmallTreeTopic currentDeleteTopic;
    private QuickOptionDialog mChoosePicDialog;
    private LinearLayout mWriteTzLayout;
    private TextView mAddPicNum;
    private GridView mNewTzPicGridView;
    private MyGridViewAdapter mMyGridViewAdapter;
    /**
     * Square cell size for the images in each feed row. It is computed once in initGridViewParams
     * before any row is built.
     */
    private AbsListView.LayoutParams mTzParams;
    /**
     * One map per registered image, holding url and dataId. The code5 reply appends these maps in
     * upload order, and they are sent as JSON in listDataJsonStr. The list is reset whenever an
     * upload chain is cancelled, fails or the composer closes.
     */
    private ArrayList<Map<String, String>> Dtos;
    private EditText mContentEdt;
    private MyAlertDialog tooMoreTzDialog;//提示过多发帖
    /**
     * Read from config at each post; the code1 reply copies it into the new topic's schoolId when
     * it parses as an integer.
     */
    private String mSchoolId;
    /**
     * Metadata for each selected image, built by initTzImagDetial at the same index as in
     * newTzPicPathList, so uploadCount indexes both lists.
     */
    private ArrayList<HashMap<String, String>> mTzImagMapList;
    /**
     * Used both as the camera request code and as the permission request code in takePhoto and
     * choosePicFromSystem.
     */
    private static final int REQUEST_CODE_CAMERA = 100;
    private static final int REQUEST_CODE_IMAGE = 101;
    /**
     * File the camera writes into. It is kept after the intent is started so onActivityResult can
     * add the file or delete it.
     */
    private File mTempFile;
    private View mShadow;

    private QuickOptionDialog mDeleteAndReportDialog;
    private BBSDialog mDeleteBBsDialog;
    private BBSDialog mNoStickBBsDialog;
    private BBSDialog mGagBBsDialog;
    private BBSDialog mNoGagBBsDialog;

    private BBSDialog mUnloginDialog;

    private QuickOptionDialog mAdminDialog;//管理员的提示 置顶+禁言+删除
    /**
     * Keys of the per-image maps in mTzImagMapList. The code4 reply reads imageName, size and
     * suffix, and upLoadPic uses nameSuffix as the key of the file map given to UpLoadUtils.
     */
    private static final String imageName = "imageName";
    private static final String imagePath = "imagePath";
    private static final String size = "size";
    private static final String suffix = "suffix";
    private static final String nameSuffix = "nameSuffix";


    /**
     * Assigned in initListener. MyAdapter attaches the delete and like listeners to each row, and
     * each listener reads its topic from the clicked view's tag.
     */
    private View.OnClickListener mItemArrowListener;//设置item中箭头的监听
    private View.OnClickListener mDeleteIconListener;//设置item中垃圾桶的监听
    private View.OnClickListener mItemZanListener;//设置item中点赞的监听
    /**
     * Delayed task that sets mShadow to GONE after the shadow fades out; it is kept so that a
     * later show can cancel it.
     */
    private Runnable mRunnable;


    /**
     * Request codes passed to ThreadPoolUtils and UpLoadUtils and matched in handleMessage. From
     * code5 on, each value is one above its suffix, so compare with the constants and not with
     * literal numbers.
     */
    private final int code1 = 1;//发帖
    private final int code2 = 2;//刷新
    private final int code3 = 3;
    private final int code4 = 4;//上传图片
    private final int code5 = 6;//提交图片信息
    private final int code6 = 7;//点赞
    private final int code7 = 8;//删除文章
    private final int code8 = 9;//置顶
    private final int code9 = 10;//取消置顶
    private final int code10 = 11;//取消禁言
    private final int code11 = 12;//禁言
    private final int code12 = 13;//取消点赞


    /**
     * 获取小树林帖子
     */
    private String GET_TZ_LIST = IP.HXAPP + "/appstudent/student/bbs/getListPost";
    /**
     * 发表帖子
     */
    private String SEND_TZ_URL = IP.HXAPP + "/appstudent/student/bbs/savePost";
    /**
     * 点赞
     */
    private String ZAN_TZ = IP.HXAPP + "/appstudent/student/bbs/praisePost";
    /**
     * 取消点赞
     */
    private String ZAN_TZ_CANCLE = IP.HXAPP + "/appstudent/student/bbs/cancelPraisePost";
    /**
     * 删除帖子
     */
    private String DELETE_TZ = IP.HXAPP + "/appstudent/student/bbs/delPost";
    /**
     * 置顶
     */
    private String TOP_URL = IP.HXAPP + "/appstudent/student/bbs/topPost";
    /**
     * Endpoint for unpinning, used by mNoStickBBsDialog with code9. Like the other endpoints here,
     * it is built on IP.HXAPP.
     */
    private String CANCEL_TOP_URL = IP.HXAPP + "/appstudent/student/bbs/cancelTopPost";
    /**
     * 禁言
     */
    private String GAG_URL = IP.HXAPP + "/appstudent/student/bbs/banUserTalking";
    /**
     * 取消禁言
     */
    private String CANCEL_GAG_URL = IP.HXAPP + "/appstudent/student/bbs/cancelBanUserTalking";

    /**
     * Path of the compressed copy made for the image currently being uploaded; the code5 reply
     * deletes that file once the image is registered.
     */
    private String compressImageUri;

    private String mUploadUrl;
    /**
     * Registers each uploaded image; its reply, handled as code5, supplies the dataId stored in
     * Dtos.
     */
    private final String urlNewBbsFile = IP.ONLINE + "/onlineSchool/app/addOnlineData"; //上传新版BBS图片
    /**
     * Query string such as picW=720&picH=1080 for the image being uploaded. The code4 reply
     * appends it to mUploadUrl once and then clears it.
     */
    private String picWidthAndHeight;

    /**
     * Number of images registered so far in the current chain, which is also the index of the next
     * image to upload. With three images it goes 0, 1, 2, and at 3 the post is sent.
     */
    private int uploadCount;//发帖子上传的图片数量


    /**
     * Static, so all instances in the process share it. It is set at every code1 reply, success or
     * failure, and the next send checks it against a 30 second window.
     */
    public static long lastSendingTime;  //上次发送的时间

    /**
     * 1-based page asked for by getSmallTreeList. onClick increments it, onRefresh resets it, and
     * failed loads step it back so the same page is requested again.
     */
    private int page = 1;
    private int pageSize = 20;

    /**
     * Gson shape of the post reply, with the created topic in rt.
     */
    public class Json1 {
        public SmallTreeTopic rt;
        public String msg;
        public long currentTime;
    }

    /**
     * Gson shape of the list reply, with one page of topics in rt.
     */
    public class Json2 {
        public ArrayList<SmallTreeTopic> rt;
        public String msg;
        public long currentTime;
    }

    /**
     * Makes only the first list load show pd; getSmallTreeList clears the flag so later loads
     * don't show pd from there.
     */
    private boolean isFirstRefresh = false;

    /**
     * Whether currentDeleteTopic belongs to the logged-in user, compared as strings. For
     * non-admins it decides whether the first option deletes or reports.
     */
    private boolean isSelfTz = false;
    /**
     * Local paths of the images chosen for the post being written. The picker result replaces this
     * object, so every replacement must also be passed to mMyGridViewAdapter.setList.
     */
    private ArrayList<String> newTzPicPathList = new ArrayList<String>(); //发贴图片路径集合

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_forum_tree);
        // Sets result 1002 up front, so the caller receives it whenever this screen finishes.
        setResult(1002);
        mImm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The count shown in the title comes from the caller and is only adjusted locally
        // afterwards.
        postCount = getIntent().getIntExtra("postCount", 0);
        bbsSPHelper = getSharedPreferences("config_bbs", Context.MODE_PRIVATE);
        // initData must run before initView: mTzParams and topicList have to exist before
        // MyAdapter is created and starts building rows.
        initData();
        initView();
        initListener();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        mShadow = findViewById(R.id.shadow);
        mTopView = (NewForumTopView) findViewById(R.id.new_forum_top);
        mTopView.setSubTitle("共" + postCount + "条贴子");
        mTopView.setFirstTitle("小树林");
        mNotopic = findViewById(R.id.notopic);
        mListView = (MyListView) findViewById(R.id.list_view);
        adapter = new MyAdapter();
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(this);
        mListView.setOnFootClickListener(this);
        mListView.setonRefreshListener(this);
        mBanGuiLayout = (RelativeLayout) findViewById(R.id.ban_gui_gong_gao);

        // A true hasDelete_xiaoshulin flag in config_bangui is written when the notice's close
        // button is tapped, and it keeps the notice hidden on every later visit.
        SharedPreferences bbSharedPreferences = getSharedPreferences(
                "config_bangui", Context.MODE_PRIVATE);
        boolean hasDeleteBbsGonggao_xiaoshulin = bbSharedPreferences.getBoolean("hasDelete_xiaoshulin", false);
        if (hasDeleteBbsGonggao_xiaoshulin == true) {
            mBanGuiLayout.setVisibility(View.GONE);
        } else {
            mBanGuiLayout.setVisibility(View.VISIBLE);
        }

        mWriteTzLayout = (LinearLayout) findViewById(R.id.write_tz);
        mNewTzPicGridView = (GridView) mWriteTzLayout.findViewById(R.id.send_pic_gridview);
        // The adapter is given newTzPicPathList itself, so additions and removals show after
        // notifyDataSetChanged, as long as the list object is not replaced.
        mMyGridViewAdapter = new MyGridViewAdapter(this, newTzPicPathList, this, true);
        mMyGridViewAdapter.setRemovePlus(true);
        mMyGridViewAdapter.setItemStyle(R.layout.item_imageview3);
        mNewTzPicGridView.setAdapter(mMyGridViewAdapter);
        mNewTzPicGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int postion,
                                    long id) {
                // The cell at the index equal to the list size is the one after the last image,
                // and tapping it opens the image source dialog. For example, with two images,
                // position 2 opens it.
                if (postion == newTzPicPathList.size()) {
                    if (!mChoosePicDialog.isShowing() && !isFinishing()) {
                        mChoosePicDialog.show();
                    }
                }
            }
        });
        mAddPicNum = (TextView) findViewById(R.id.add_pic_num);
        mContentEdt = (EditText) findViewById(R.id.content_edt);
        // Hard limit of 144 characters; the watcher below only shows a warning.
        mContentEdt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(144)});
        findViewById(R.id.send).setOnClickListener(this);

        try {
            mContentEdt.addTextChangedListener(new TextWatcher() {

                private CharSequence temp;

                @Override
                public void onTextChanged(CharSequence text, int start, int before,
                                          int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence text, int start, int count,
                                              int after) {
                    // Keeps the text as it stood before the edit, which afterTextChanged checks
                    // against the limit.
                    temp = text;
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Shows the warning once the text has reached the 144 limit set by the
                    // LengthFilter; cancelToast(-1) is called before each warning.
                    if (temp.length() >= 144) {
                        cancelToast(-1);
                        showToast("最多可输入144字");
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Must run before initView builds the adapter, because getView sizes image cells with
        // mTzParams.
        initGridViewParams();
        topicList = new ArrayList<SmallTreeTopic>();

        Dtos = new ArrayList<Map<String, String>>();
        mTzImagMapList = new ArrayList<HashMap<String, String>>();
        // Set just before the first load so that this call shows pd.
        isFirstRefresh = true;
        getSmallTreeList();
    }

    /**
     * 更新帖子总数
     */
    private void updatePostCount() {
        mTopView.setSubTitle("共" + postCount + "条贴子");
    }


    /**
     * Splits the screen width, less 50dp of padding, into three equal squares. For example, a
     * 1080px width at density 3 gives (1080 - 150) / 3 = 310px per side.
     */
    private void initGridViewParams() {
        WindowManager wm = (WindowManager) this
                .getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int px = (int) (width - (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50f, getResources().getDisplayMetrics())));
        px /= 3;
        mTzParams = new AbsListView.LayoutParams(px, px);
    }

    /**
     * 初始点击事件
     */
    private void initListener() {
        findViewById(R.id.click_tz).setOnClickListener(this);
        mWriteTzLayout.findViewById(R.id.shouqi).setOnClickListener(
                this);
        findViewById(R.id.add_pic).setOnClickListener(
                this);
        findViewById(R.id.ban_gui_gong_gao_delete).setOnClickListener(this);
        // Records the tapped topic and whether it is the user's own. Admins then get the shared
        // admin dialog with refreshed labels, and everyone else gets the delete confirmation.
        // MyAdapter sets this view's tag on every bind, so the tag names the row's current topic.
        mDeleteIconListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (v.getTag() instanceof SmallTreeTopic) {
                    currentDeleteTopic = (SmallTreeTopic) v.getTag();
                    if (TextUtils.equals("" + ((SmallTreeTopic) v.getTag()).userId, AbleApplication.userId)) {
                        isSelfTz = true;
                    } else {
                        isSelfTz = false;
                    }
                }
                if (NewForumFragment.isAdmin) {
                    if (mAdminDialog == null) {
                        initAdminDialog();
                    }
                    // One admin dialog serves all rows, so its pin and mute labels are refreshed
                    // for this topic before it is shown.
                    updateAdminDialog();
                    mAdminDialog.show();
                    return;
                } else {
                    if (mDeleteBBsDialog == null) {
                        initdeleteBBsDialog();
                    }
                    mDeleteBBsDialog.show();
                }
            }
        };

        // Makes the same selection as the delete icon. For non-admins, the first option reads
        // delete in orange on their own topics and report in grey on others.
        mItemArrowListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (v.getTag() instanceof SmallTreeTopic) {
                    currentDeleteTopic = (SmallTreeTopic) v.getTag();
                    if (TextUtils.equals("" + ((SmallTreeTopic) v.getTag()).userId, AbleApplication.userId)) {
                        isSelfTz = true;
                    } else {
                        isSelfTz = false;
                    }
                }
                if (NewForumFragment.isAdmin) {

                    if (mAdminDialog == null) {
                        initAdminDialog();
                    }
                    updateAdminDialog();
                    mAdminDialog.show();
                    return;
                } else {
                    if (mDeleteAndReportDialog == null) {
                        initDeleteAndReportDialog();
                    }
                    if (isSelfTz) {
                        mDeleteAndReportDialog.setFirstText("删除");
                        mDeleteAndReportDialog.setTextColor(1, Color.parseColor("#f45625"));
                    } else {
                        mDeleteAndReportDialog.setFirstText("举报");
                        mDeleteAndReportDialog.setTextColor(1, Color.parseColor("#8B8B8B"));
                    }
                    mDeleteAndReportDialog.show();
                }

            }
        };

        // Needs a logged-in user and a topic whose ifPraise is known. It sends unlike (code12)
        // when ifPraise is true and like (code6) otherwise. The topic's local state changes only
        // in the reply handler.
        mItemZanListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(AbleApplication.userId)) {
                    showToast("登录后才可以点赞哦");
                    return;
                }
                if (v.getTag() == null) {
                    return;
                }

                if (v.getTag() instanceof SmallTreeTopic && ((SmallTreeTopic) v.getTag()).ifPraise != null) {
                    pd.show();
                    mZantTopic = (SmallTreeTopic) v.getTag();
                    hashMap.clear();
                    hashMap.put("userId", AbleApplication.userId);
                    hashMap.put("postId", "" + mZantTopic.id);
                    if (((SmallTreeTopic) v.getTag()).ifPraise == true) {
                        ThreadPoolUtils.execute(handler, ZAN_TZ_CANCLE, hashMap, code12, code12);
                    } else {
                        ThreadPoolUtils.execute(handler, ZAN_TZ, hashMap, code6, code6);
                    }
                }
            }
        };
        // Tapping the empty-state view shows pd and starts a list refresh.
        mNotopic.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pd.show();
                mListView.doRefresh();
            }
        });

        // Cancelling pd while the composer is open with images drops the registered entries, so a
        // later send starts again from the first image.
        pd.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                if (mWriteTzLayout.getVisibility() == View.VISIBLE) {
                    if (newTzPicPathList.size() != 0) {
                        Dtos.clear();
                        uploadCount = 0;
                    }
                }
            }
        });
    }

    /**
     * 初始化删除帖子和举报弹窗
     */
    private void initDeleteAndReportDialog() {
        // Two blocks: mItemArrowListener sets the first one's text and color on each tap, and the
        // second is labelled cancel.
        mDeleteAndReportDialog = new QuickOptionDialog(this, null);
        mDeleteAndReportDialog.setBlockNum(2);
        mDeleteAndReportDialog.setSecondText("取消");
        mDeleteAndReportDialog.setFirstClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // On the user's own topic this asks to confirm deletion. Otherwise it closes the
                // composer and opens BBsReportActivity with the topic and type true.
                if (isSelfTz) {
                    if (mDeleteBBsDialog == null) {
                        initdeleteBBsDialog();
                    }
                    mDeleteBBsDialog.show();
                } else {
                    hideWriteTzLayout();
                    Intent reportIntent = new Intent(SmallTreeActivity.this, BBsReportActivity.class);
                    reportIntent.putExtra("type", true);
                    reportIntent.putExtra("topic", currentDeleteTopic);
                    startActivity(reportIntent);
                }
            }
        });
    }

    /**
     * 初始化管理员选项dilog 置顶+ 禁言+删除
     */
    private void initAdminDialog() {
        mAdminDialog = new QuickOptionDialog(this, null);
        mAdminDialog.setBlockNum(4);
        mAdminDialog.setFirstText("置顶");
        mAdminDialog.setSecondText("禁言");
        mAdminDialog.setThirdText("删除");
        // An already pinned topic is sent to the unpin confirmation. Otherwise the pin request
        // goes out at once with code8, and its reply moves the topic to the top.
        mAdminDialog.setFirstClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (currentDeleteTopic != null) {// 设置置顶
                    if (currentDeleteTopic.ifTop) {// 判断 如果 已经置顶了 就提示不置顶
                        if (mNoStickBBsDialog == null) {
                            initNoStickBBsDialog();
                        }
                        mNoStickBBsDialog.show();
                    } else {
                        pd.show();
                        hashMap.clear();
                        hashMap.put("postId", "" + currentDeleteTopic.id);
                        ThreadPoolUtils.execute(handler, TOP_URL, hashMap, code8, code8);
                        showToast("置顶这个帖子");
                    }
                }
            }
        });
        // Muted authors get the unmute confirmation, and everyone else gets the mute choices.
        mAdminDialog.setSecondClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (currentDeleteTopic != null) {
                    if (currentDeleteTopic.banTalkingStatu) {//判断 已经禁言
                        if (mNoGagBBsDialog == null) {
                            initNoGagBBsDialog();
                        }
                        mNoGagBBsDialog.show();
                    } else {
                        if (mGagBBsDialog == null) {
                            initGagBBsDialog();
                        }
                        mGagBBsDialog.show();
                    }
                }
            }
        });
        mAdminDialog.setThirdClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mDeleteBBsDialog == null) {
                    initdeleteBBsDialog();
                }
                mDeleteBBsDialog.show();
            }
        });
    }

    /**
     * 更新管理员选项dilog 置顶 取消置顶
     */
    private void updateAdminDialog() {
        // Nothing changes when currentDeleteTopic is null, so the labels from the previous topic
        // stay.
        if (currentDeleteTopic != null) {
            if (currentDeleteTopic.ifTop) {
                mAdminDialog.setFirstText("取消置顶");
            } else {
                mAdminDialog.setFirstText("置顶");
            }
            if (currentDeleteTopic.banTalkingStatu) {
                mAdminDialog.setSecondText("取消禁言");
            } else {
                mAdminDialog.setSecondText("禁言");
            }
        }

    }

    /**
     * 初始化删除弹窗
     */
    private void initdeleteBBsDialog() {
        // The confirmation reads currentDeleteTopic at click time, so it deletes whichever topic
        // was selected last. The code7 reply removes that topic from the list.
        mDeleteBBsDialog = new BBSDialog(this);
        mDeleteBBsDialog.setRightBtnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (currentDeleteTopic != null) {
                    pd.show();
                    hashMap.clear();
                    hashMap.put("postId", "" + currentDeleteTopic.id);
                    hashMap.put("userId", AbleApplication.userId);
                    ThreadPoolUtils.execute(handler, DELETE_TZ, hashMap, code7, code7);
                }
            }
        });
    }

    /**
     * 初始化禁言弹窗
     */
    private void initGagBBsDialog() {
        mGagBBsDialog = new BBSDialog(this);
        mGagBBsDialog.setContent("确定要禁言该同学吗");
        mGagBBsDialog.setRightBtnText("永久禁言");
        mGagBBsDialog.setMiddBtnVisibile(true);
        // Mutes the topic's author for 7 days. The right button sends days -1 instead, and both
        // buttons use GAG_URL with code11.
        mGagBBsDialog.setMiddBtnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showToast("禁言7天");
                pd.show();
                hashMap.clear();
                hashMap.put("banUserId", "" + currentDeleteTopic.userId);
                hashMap.put("days", "7");
                ThreadPoolUtils.execute(handler, GAG_URL, hashMap, code11, code11);
            }
        });
        mGagBBsDialog.setRightBtnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pd.show();
                hashMap.clear();
                hashMap.put("banUserId", "" + currentDeleteTopic.userId);
                hashMap.put("days", "-1");
                ThreadPoolUtils.execute(handler, GAG_URL, hashMap, code11, code11);
            }
        });
    }

    /**
     * 初始化取消禁言弹窗
     */
    private void initNoGagBBsDialog() {
        // Sends only banUserId. A successful reply reloads the whole list, because each row shows
        // its author's mute state.
        mNoGagBBsDialog = new BBSDialog(this);
        mNoGagBBsDialog.setContent("确定要取消禁言该同学吗");
        mNoGagBBsDialog.setRightBtnText("确定");
        mNoGagBBsDialog.setRightBtnColor(getResources().getColor(R.color.common));
        mNoGagBBsDialog.setRightBtnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pd.show();
                hashMap.clear();
                hashMap.put("banUserId", "" + currentDeleteTopic.userId);
                ThreadPoolUtils.execute(handler, CANCEL_GAG_URL, hashMap, code10, code10);
            }
        });
    }

    /**
     * 初始化取消置顶弹窗
     */
    private void initNoStickBBsDialog() {
        // Confirms unpinning; the code9 reply moves the topic below the remaining pinned topics.
        mNoStickBBsDialog = new BBSDialog(this);
        mNoStickBBsDialog.setContent("确定要取消置顶该帖子吗");
        mNoStickBBsDialog.setRightBtnText("确定");
        mNoStickBBsDialog.setRightBtnColor(getResources().getColor(R.color.common));
        mNoStickBBsDialog.setRightBtnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pd.show();
                hashMap.clear();
                hashMap.put("postId", "" + currentDeleteTopic.id);
                ThreadPoolUtils.execute(handler, CANCEL_TOP_URL, hashMap, code9, code9);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Hides the notice and stores the flag with commit so it stays hidden on later visits.
            case R.id.ban_gui_gong_gao_delete:
                mBanGuiLayout.setVisibility(View.GONE);
                SharedPreferences bbSharedPreferences = getSharedPreferences(
                        "config_bangui", Context.MODE_PRIVATE);
                bbSharedPreferences.edit().putBoolean("hasDelete_xiaoshulin", true).commit();
                break;
            //写贴
            case R.id.send:
                // Empty or whitespace-only text is rejected only when there are no images, so a
                // post with images may have no text.
                if (newTzPicPathList.size() == 0) {// 无图
                    if (TextUtils.isEmpty(mContentEdt.getText())
                            || TextUtils.isEmpty(mContentEdt.getText().toString()
                            .trim())) {
                        showToast("内容不可为空");
                        break;
                    }
                }

                if (isSendingTZ) {
                    pd.show();
                    showToast("帖子正在发送中...");
                    return;
                }

                // A post within 30000 ms (30 s) of the last reply is refused with a dialog. For
                // example, with the last reply at t and a tap at t+20 s, 20000 ≤ 30000 and the
                // dialog appears.
                if ((System.currentTimeMillis() - lastSendingTime) <= 30000) {
                    showBbsInfoDialog();
                } else {
                    pd.show();
                    Dtos.clear();
                    // With images, the chain starts at index 0: initTzImagDetial builds the
                    // metadata, then upLoadPic runs. The post itself is sent from the last code5
                    // reply.
                    if (newTzPicPathList.size() > 0) {// 含图
                        initTzImagDetial();
                        uploadCount = 0;
                        upLoadPic();
                    } else {// 无图
                        createTopicWithoutPic();
                    }
                }
                break;
            case R.id.click_tz://点击写贴
                // Writing needs a logged-in user and no active mute: banDay -1 gives the
                // permanent-mute toast, and a positive value is shown as the days remaining.
                if (TextUtils.isEmpty(AbleApplication.userId)) {
                    if (mUnloginDialog == null) {
                        mUnloginDialog = new BBSDialog(this);
                        mUnloginDialog.setLeftBtnVisibile(false);
                        mUnloginDialog.setRightBtnVisibile(false);
                        mUnloginDialog.setMiddBtnVisibile(true);
                        mUnloginDialog.setMiddBtnColor(getResources().getColor(R.color.common));
                        mUnloginDialog.setMiddBtnText("我知道了");
                        mUnloginDialog.setContent("您需要登录后再进行此操作");
                    }
                    mUnloginDialog.show();
                    return;
                }
                if (NewForumFragment.banDay == -1) {
                    showToast("你已经被永久禁言啦!哭吧>_<");
                    return;
                } else if (NewForumFragment.banDay > 0) {
                    showToast("你已经被禁言啦!还有" + NewForumFragment.banDay + "天,忍忍吧>_<");

                    return;
                }
                // Scales the composer vertically from 0 to 1 around a pivot 160dp down while
                // fading it in over 600 ms. It then fades the shadow in and opens the keyboard on
                // the text box.
                mWriteTzLayout.setVisibility(View.VISIBLE);
                mWriteTzLayout.setPivotY(TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 160f, getResources()
                                .getDisplayMetrics()));
                mWriteTzLayout.setScaleY(0f);
                mWriteTzLayout.setAlpha(0f);
                ViewCompat.animate(mWriteTzLayout).scaleYBy(1f).setDuration(600).alphaBy(1f);
                mShadow.setVisibility(View.VISIBLE);
                mShadow.setAlpha(0);
                shadowAnimation(true);
                mContentEdt.requestFocus();
                mImm.showSoftInput(mContentEdt, 0);
                break;
            // Closing the composer drops the chosen images and any registered entries.
            case R.id.shouqi:
                mWriteTzLayout.setVisibility(View.GONE);
                shadowAnimation(false);
                if (mImm.isActive()) {
                    mImm.hideSoftInputFromWindow(getWindow().getDecorView()
                            .getWindowToken(), 0);
                }
                clearTzImag();
                break;
            // The image source dialog is created once, and this activity handles its first option
            // (camera) and second option (gallery). This button opens the dialog only when no
            // image is chosen yet.
            case R.id.add_pic:
                if (mChoosePicDialog == null) {
                    mChoosePicDialog = new QuickOptionDialog(this, null);
                    mChoosePicDialog.setFirstClickListener(this);
                    mChoosePicDialog.setSecondClickListener(this);

                }

                if (!mChoosePicDialog.isShowing() && !isFinishing()) {
                    if (newTzPicPathList.size() == 0) {
                        mChoosePicDialog.show();
                    }
                }
                break;
            // Remove button in the composer grid. Its tag is the image index, and an out-of-range
            // index leaves the list unchanged before the count badge is refreshed.
            case R.id.delete:
                int index = (Integer) v.getTag();
                if (index >= 0 && index < newTzPicPathList.size()) {
                    newTzPicPathList.remove(index);
                }
                if (newTzPicPathList.size() == 0) {
                    mAddPicNum.setVisibility(View.GONE);
                } else {
                    mAddPicNum.setVisibility(View.VISIBLE);
                    mAddPicNum.setText("" + newTzPicPathList.size());
                }
                mMyGridViewAdapter.notifyDataSetChanged();

                break;
            case R.id.first:
                takePhoto();
                break;
            case R.id.second:
                choosePicFromSystem();
                break;
        }
    }

    /**
     * 弹出选择提示框
     */
    private void showBbsInfoDialog() {
        // Dismisses pd, then skips the dialog if the activity is finishing. The dialog is built
        // once and reused.
        pd.dismiss();
        if (isFinishing()) {
            return;
        }

        if (tooMoreTzDialog == null) {
            tooMoreTzDialog = new MyAlertDialog.Builder(this).setTitle("提示")
                    .setMessage("这么快又有话要说？先喝杯茶喘口气吧。")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).create();
        }
        tooMoreTzDialog.show();
    }

    /**
     * 上传帖子图片 由于是异步上传 得用队列，按顺序来
     */
    private void upLoadPic() {
        // Stops and resets the chain instead of uploading the next image when pd is no longer
        // showing but some images are already registered.
        if (!pd.isShowing() && Dtos.size() != 0) {
            showToast("取消发帖");
            Dtos.clear();
            uploadCount = 0;
        } else {
            HashMap<String, File> map = new HashMap<>();
            // Runs only while uploadCount is a valid index into newTzPicPathList.
            if (uploadCount <= newTzPicPathList.size() - 1) {
                String path = newTzPicPathList.get(uploadCount);
                String resultPath = null;
                // Compresses with CompressPicUtil2 first and falls back to
                // FileUtil.getCompressImagePath with 720 and 1080 if that throws.
                try {
                    resultPath = CompressPicUtil2.scal(Uri.parse(path)).getAbsolutePath();
                } catch (Exception ex) {
                    resultPath = FileUtil.getCompressImagePath(path, 720, 1080);
                }

                // Without a compressed path, the original file is sent and the size recorded by
                // initTzImagDetial stays. Otherwise the compressed file's length replaces that
                // size.
                if (TextUtils.isEmpty(resultPath)) {
                    map.put(mTzImagMapList.get(uploadCount).get("nameSuffix"), new File(path));
                    int[] params = getPicWidthAndHeight(path);
                    // For example, a 720 by 1080 image gives picW=720&picH=1080.
                    picWidthAndHeight = String.format("picW=%d&picH=%d", params[0], params[1]);
                } else {
                    mTzImagMapList.get(uploadCount).put("size", String.valueOf(new File(resultPath).length()));
                    map.put(mTzImagMapList.get(uploadCount).get("nameSuffix"), new File(resultPath));
                    int[] params = getPicWidthAndHeight(resultPath);
                    picWidthAndHeight = String.format("picW=%d&picH=%d", params[0], params[1]);
                    if (!TextUtils.equals(resultPath, path)) {
                        compressImageUri = resultPath;
                    } else {
                        compressImageUri = null; // 可能因意外没压缩, 避免删除源文件
                    }
                }
                // The reply comes back to handleMessage as code4, which registers the image.
                UpLoadUtils.upLoadFile(this, handler, map, code4, code4);
            }
        }
    }

    /**
     * 获取帖子图片的宽高
     */
    public int[] getPicWidthAndHeight(String imagePath) {
        // inJustDecodeBounds reads only the dimensions without loading pixels. A file that can't
        // be decoded leaves outWidth and outHeight at -1.
        int[] params = new int[2];
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(
                imagePath,
                options);

        params[0] = options.outWidth;
        params[1] = options.outHeight;
        return params;
    }

    /**
     * 初始化发送图片
     */
    private void initTzImagDetial() {
        // Splits each path at its last slash and last dot, so each path needs a dot after its last
        // slash. For example, /sdcard/DCIM/a.jpg gives imageName a, suffix jpg and nameSuffix
        // a.jpg, with size taken from the file's current length.
        mTzImagMapList.clear();
        for (String uri : newTzPicPathList) {
            int start = uri.lastIndexOf("/");
            int end = uri.lastIndexOf(".");
            HashMap<String, String> map = new HashMap<String, String>();
            map.put(imageName, uri.substring(start + 1, end));
            map.put(suffix, uri.substring(end + 1, uri.length()));
            map.put(nameSuffix, uri.substring(start + 1, uri.length()));
            map.put(imagePath, uri);
            map.put(size, "" + new File(uri).length());
            mTzImagMapList.add(map);
        }
    }

    /**
     * 创建发帖
     */
    private void createTopicWithPic() {
        // Same request as createTopicWithoutPic, plus listDataJsonStr with the Dtos JSON; it is
        // called once every image is registered.
        mSchoolId = AbleApplication.config.getUser("schoolId");
        hashMap.clear();
        hashMap.put("userId", AbleApplication.userId);
        if (!TextUtils.isEmpty(mContentEdt.getText())) {
            hashMap.put("content", mContentEdt.getText().toString());
        }
        if (!TextUtils.isEmpty(mSchoolId)) {
            hashMap.put("schoolId", mSchoolId);
        }
        hashMap.put("listDataJsonStr", getStringDto());
        ThreadPoolUtils.execute(handler, SEND_TZ_URL, hashMap, code1, code1);
        // Set after dispatch and cleared by the code1 reply, whatever its outcome.
        isSendingTZ = true;
    }

    /**
     * Returns the gson JSON of Dtos, or null if serialization throws.
     */
    private String getStringDto() {
        String stringDto = null;
        try {
            stringDto = gson.toJson(Dtos);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stringDto;
    }

    /**
     * 创建不含图片的发帖
     */
    private void createTopicWithoutPic() {
        // Content is sent only when it is non-empty, and schoolId only when the config has one.
        mSchoolId = AbleApplication.config.getUser("schoolId");

        hashMap.clear();
        hashMap.put("userId", AbleApplication.userId);
        if (!TextUtils.isEmpty(mContentEdt.getText())) {
            hashMap.put("content", mContentEdt.getText().toString());
        }
        if (!TextUtils.isEmpty(mSchoolId)) {
            hashMap.put("schoolId", mSchoolId);
        }
        ThreadPoolUtils.execute(handler, SEND_TZ_URL, hashMap, code1, code1);
        isSendingTZ = true;
    }

    /**
     * Builds rows in getView and fills them in bindData. Listeners and role-based views are set
     * when a row is first inflated, and reused rows only get new tags before bindData redraws
     * them.
     */
    class MyAdapter extends BaseAdapter {
        /**
         * One circle-crop transform is reused for every avatar.
         */
        GlideUtils.CropCircleTransformation circleTransformation = new GlideUtils.CropCircleTransformation(
                getApplicationContext());

        @Override
        public int getCount() {
            return topicList.size();
        }

        @Override
        public Object getItem(int position) {
            return topicList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            SmallTreeTopic topic = (SmallTreeTopic) getItem(position);
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getApplicationContext()).inflate(
                        R.layout.small_tree_item, parent, false);
                holder.gagState = (ImageView) convertView
                        .findViewById(R.id.gag_state);
                holder.isManager = (ImageView) convertView.findViewById(R.id.isManager);
                holder.headPic = (ImageView) convertView.findViewById(R.id.head_pic);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.time = (TextView) convertView.findViewById(R.id.time);
                holder.school = (TextView) convertView.findViewById(R.id.school);
                holder.content = (TextView) convertView.findViewById(R.id.content);
                holder.gridView = (GridView) convertView.findViewById(R.id.gridview);
                // The image grid is made non-clickable, unpressed, disabled and unfocusable, while
                // its own adapter has image clicks enabled.
                holder.gridView.setClickable(false);
                holder.gridView.setPressed(false);
                holder.gridView.setEnabled(false);
                holder.gridView.setFocusable(false);
                holder.picList = new ArrayList<String>();
                // Each row owns its picList and MyGridViewAdapter2, and bindData refills that list
                // in place.
                holder.myGridViewAdapter = new MyGridViewAdapter2(SmallTreeActivity.this,
                        holder.picList, mTzParams);
                holder.myGridViewAdapter.setImageClickable(true);
                holder.gridView.setAdapter(holder.myGridViewAdapter);
                holder.comment = (TextView) convertView.findViewById(R.id.comment);
                holder.zanLayout = (ImageView) convertView.findViewById(R.id.zan_layout);
                holder.zan = (TextView) convertView.findViewById(R.id.zan);
                holder.delete = (FrameLayout) convertView.findViewById(R.id.delete);
                holder.shanchu = (TextView) convertView.findViewById(R.id.shanchu);
                holder.diandiandian = (ImageView) convertView
                        .findViewById(R.id.diandiandian);

                // When logged out, the delete frame is hidden and gets no listener. Otherwise
                // admins see diandiandian and others see shanchu inside it, a choice made only
                // when the row is inflated.
                if (TextUtils.isEmpty(AbleApplication.userId)) {
                    holder.delete.setVisibility(View.GONE);
                } else {
                    holder.delete.setOnClickListener(mDeleteIconListener);
                    holder.delete.setTag(topic);
                    if (NewForumFragment.isAdmin) {
                        holder.diandiandian.setVisibility(View.VISIBLE);
                        holder.shanchu.setVisibility(View.GONE);
                    } else {
                        holder.diandiandian.setVisibility(View.GONE);
                        holder.shanchu.setVisibility(View.VISIBLE);
                    }
                }
                holder.zanLayout.setTag(topic);
                holder.zanLayout.setOnClickListener(mItemZanListener);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                // Reused rows keep their listeners, and only the tags change so that clicks target
                // the topic now shown.
                holder.delete.setTag(topic);
                holder.zanLayout.setTag(topic);
            }
            bindData(holder, position);
            final View finalConvertView = convertView;
            // A new listener on each bind captures this position. It forwards the tap as an item
            // click at position + 1, which onItemClick maps back by subtracting
            // getHeaderViewsCount; this matches when that count is 1.
            holder.content.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mListView.performItemClick(
                            finalConvertView,
                            position + 1,
                            mListView.getItemIdAtPosition(position + 1));
                }
            });
            return convertView;
        }

        private void bindData(final ViewHolder holder, int position) {
            SmallTreeTopic topic = (SmallTreeTopic) getItem(position);
            // The delete frame is shown to the author, compared as strings, and to admins.
            if (TextUtils.equals("" + topic.userId, AbleApplication.userId)
                    || NewForumFragment.isAdmin) {
                holder.delete.setVisibility(View.VISIBLE);
            } else {
                holder.delete.setVisibility(View.GONE);
            }

            if (topic.avatar != null) {
                if (topic.avatar.contains("http://") || topic.avatar.contains("https://")) {
                    Glide.with(SmallTreeActivity.this).load(topic.avatar)
                            .asBitmap()
                            .transform(circleTransformation)
                            .placeholder(R.drawable.pic_headpic_default)
                            .error(R.drawable.pic_headpic_default)
                            .into(holder.headPic);
                } else {
                    Glide.with(SmallTreeActivity.this)
                            .load(IP.BASE_IMG + topic.avatar)
                            .asBitmap()
                            .transform(circleTransformation)
                            .placeholder(R.drawable.pic_headpic_default)
                            .error(R.drawable.pic_headpic_default)
                            .into(holder.headPic);
                }
            } else {
                Glide.with(SmallTreeActivity.this)
                        .load(Integer.valueOf(R.drawable.pic_headpic_default)).asBitmap()
                        .transform(circleTransformation)
                        .into(holder.headPic);
            }
            // Topics posted as manager show the admin name and school from NewForumFragment
            // instead of the topic's own.
            if (topic.ifManager) {
                holder.name.setText(NewForumFragment.adminName);
                holder.school.setVisibility(View.VISIBLE);
                holder.school.setText(NewForumFragment.adminSchool);
            } else {
                holder.name.setText(topic.userName);
                if (!TextUtils.isEmpty(topic.schoolName)) {
                    holder.school.setText(topic.schoolName);
                    holder.school.setVisibility(View.VISIBLE);
                } else {
                    holder.school.setVisibility(View.GONE);
                }

            }
            // Falls back to the raw createTime text if TimeUtil.formatTime throws.
            try {
                String time = TimeUtil.formatTime(topic.createTime);
                holder.time.setText(time);
            } catch (Exception e) {
                holder.time.setText(topic.createTime);
            }
            if (topic.banTalkingStatu) {
                holder.gagState.setVisibility(View.VISIBLE);
            } else {
                holder.gagState.setVisibility(View.GONE);
            }
            if (topic.ifManager) {
                holder.isManager.setVisibility(View.VISIBLE);
            } else {
                holder.isManager.setVisibility(View.GONE);
            }

            // Four cases: empty and unpinned hides the text; empty and pinned shows only the pin
            // image; pinned with text puts the image over the first two characters before the
            // trimmed text; anything else shows the trimmed text.
            if (TextUtils.isEmpty(topic.content) && topic.ifTop == false) {
                holder.content.setVisibility(View.GONE);
            } else {
                holder.content.setVisibility(View.VISIBLE);

                if (TextUtils.isEmpty(topic.content)) {
                    Drawable drawable = getResources().getDrawable(R.drawable.zd);
                    DisplayMetrics metrics = getResources().getDisplayMetrics();
                    if (drawable != null) {
                        // The pin image is 30dp by 20dp, which is 90 by 60 px at density 3.
                        drawable.setBounds(0, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30f, metrics)
                                , (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, metrics)));
                    }
                    ImageSpan span;
                    // Uses ImageSpan from API 21 on and StickerSpan on older versions.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        span = new ImageSpan(drawable);
                    } else {
                        span = new StickerSpan(drawable, 0, SmallTreeActivity.this);
                    }
                    SpannableString ss = new SpannableString("置顶");
                    // Covers the two placeholder characters, indices 0 to 2, with the image.
                    ss.setSpan(span, 0, 2, 0);
                    holder.content.setText(ss);
                } else if (topic.ifTop == true) {
                    Drawable drawable = getResources().getDrawable(R.drawable.zd);
                    DisplayMetrics metrics = getResources().getDisplayMetrics();
                    if (drawable != null) {
                        drawable.setBounds(0, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30f, metrics)
                                , (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, metrics)));
                    }
                    ImageSpan span;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        span = new ImageSpan(drawable);
                    } else {
                        span = new StickerSpan(drawable, 0, SmallTreeActivity.this);
                    }

                    SpannableString ss = new SpannableString("置顶" + (topic.content.trim()));
                    ss.setSpan(span, 0, 2, 0);
                    holder.content.setText(ss);
                } else {
                    holder.content.setText(topic.content.trim());
                }
            }
            holder.zan.setText(String.valueOf(topic.praiseCount));
            // ifPraise is a Boolean and may be null, which draws the unliked icon.
            if (topic.ifPraise != null && topic.ifPraise == true) {
                holder.zanLayout
                        .setImageResource(R.drawable.bt_zan1_new);
                // Animates only the row of the topic just liked, then clears mZantTopic so later
                // binds of that row don't replay the animation.
                if (mZantTopic != null) {
                    if (TextUtils.equals("" + topic.id, "" + mZantTopic.id)) {
                        PraiseAnimatorHelper.doPraiseAnimator(holder.zanLayout);
                        mZantTopic = null;
                    }
                }
            } else {
                holder.zanLayout.setImageResource(R.drawable.bt_zan_new);
            }
            holder.comment.setText(String.valueOf(topic.commentCount));
            if (topic.listData == null || topic.listData.size() == 0) {
                holder.gridView.setVisibility(View.GONE);
            } else {
                holder.picList.clear();
                for (int i = 0; i < topic.listData.size(); i++) {
                    if (!TextUtils.isEmpty(topic.listData.get(i).url)) {
                        if (topic.listData.get(i).url.startsWith("http://")) {
                            holder.picList.add(topic.listData.get(i).url);
                        } else {
                            holder.picList.add(IP.BASE_IMG
                                    + topic.listData.get(i).url);
                        }
                    }

                }
                holder.gridView.setVisibility(View.VISIBLE);
                holder.myGridViewAdapter.setList(holder.picList);
                holder.myGridViewAdapter.notifyDataSetChanged();
            }
        }

        /**
         * Cached views of one row, stored as the row's tag.
         */
        class ViewHolder {
            ImageView isManager;
            ImageView gagState;
            ImageView diandiandian;
            ImageView headPic;
            TextView name;
            TextView time;
            TextView school;
            TextView content;
            GridView gridView;
            MyGridViewAdapter2 myGridViewAdapter;
            ArrayList<String> picList;
            TextView comment;
            ImageView zanLayout;
            TextView zan;
            ImageView sex;
            FrameLayout delete;
            TextView shanchu;
        }
    }

    /**
     * A footer tap loads the next page; the code2 reply appends it, and a failed reply steps page
     * back.
     */
    @Override
    public void onClick() {// 上拉加载更多
        page++;
        getSmallTreeList();
    }

    /**
     * Resets to page 1 so the code2 reply replaces topicList instead of appending to it.
     */
    @Override
    public void onRefresh() {
        page = 1;
        getSmallTreeList();
    }

    /**
     * userId is sent only when logged in, and page and pageSize go as strings.
     */
    private void getSmallTreeList() {
        if (isFirstRefresh) {
            pd.show();
            isFirstRefresh = false;
        }
        hashMap.clear();
        if (!TextUtils.isEmpty(AbleApplication.userId)) {
            hashMap.put("userId", AbleApplication.userId);
        }
        hashMap.put("page", "" + page);
        hashMap.put("pageSize", "" + pageSize);
        ThreadPoolUtils.execute(handler, GET_TZ_LIST, hashMap, code2, code2);
    }

    /**
     * 从系统中选择图片
     */
    private void choosePicFromSystem() {
        // Without storage permission, this shows a toast and requests the permission on API 23 and
        // later, and the picker is not opened.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            showToast("请开启手机存储权限!");
            if (Build.VERSION.SDK_INT >= 23) {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_CAMERA);
            }
        } else {
            // Opens the picker without a camera entry, allows up to 3 images in mode 1 and
            // preselects the current images.
            Intent startActivityIntent = new Intent(this, MultiImageSelectorActivity.class);
            startActivityIntent.putExtra("show_camera", false);
            startActivityIntent.putExtra("max_select_count", 3);
            startActivityIntent.putExtra("select_count_mode", 1);
            if (newTzPicPathList != null && newTzPicPathList.size() > 0) {
                startActivityIntent.putExtra("default_list", newTzPicPathList);
            }
            startActivityForResult(startActivityIntent, REQUEST_CODE_IMAGE);
        }
    }

    /**
     * 拍照
     */
    private void takePhoto() {
        // Needs an app that handles ACTION_IMAGE_CAPTURE, plus CAMERA and READ_EXTERNAL_STORAGE
        // permissions. A missing storage permission leads to a request for WRITE_EXTERNAL_STORAGE.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 是否有相机
        if (intent.resolveActivity(getPackageManager()) == null) {
            showToast("没有系统相机");
            return;
        }
        boolean isAllow = false; // 是否获得拍照权
        boolean isWriteAllow = false; // 是否获得文件读写权
        int checkAuth = getPackageManager().checkPermission(Manifest.permission.CAMERA, getPackageName());
        if (checkAuth == PackageManager.PERMISSION_GRANTED) { // 有拍照权
            isAllow = true;
        }
        // 文件读写
        int checkAuth2 = getPackageManager().checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE, getPackageName());
        if (checkAuth2 == PackageManager.PERMISSION_GRANTED) { // 有存储权
            isWriteAllow = true;
        }
        if (isAllow) {
            if (isWriteAllow) { // 允许拍照且有内存权才拍照
                // The camera writes to mTempFile through EXTRA_OUTPUT, so onActivityResult takes
                // the path from mTempFile and not from the returned intent.
                mTempFile = FileUtils.createTmpFile(this); // 作为固定的缓存存储下来
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mTempFile));
                startActivityForResult(intent, REQUEST_CODE_CAMERA);
            } else { // 提出开启存储权
                showToast("请开启存储权限");
                if (Build.VERSION.SDK_INT >= 23) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_CAMERA);
                }
            }
        } else { // 提出开启拍照权
            showToast("请为当前应用开启相机权限");
            if (Build.VERSION.SDK_INT >= 23) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_CAMERA);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Subtracting the header count turns a list position into a topicList index; taps on the
        // header or footer fall outside the range and are ignored.
        if (position - mListView.getHeaderViewsCount() >= 0 && position - mListView.getHeaderViewsCount() < topicList.size()) {
            mItemClickTopic = topicList.get(position - mListView.getHeaderViewsCount());
            hideWriteTzLayout();

            Intent intent = new Intent(getApplicationContext(), SmallTreeContentActivity.class);
            intent.putExtra("topic", mItemClickTopic);
            // Uses request 1000, and onActivityResult then updates the topic's counts or removes
            // it.
            startActivityForResult(intent, 1000);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While the shadow is visible, a touch above the composer's top edge closes the composer,
        // hides the keyboard and clears images. It returns false without dispatching, so the touch
        // doesn't reach the views below.
        if (mShadow.getVisibility() == View.VISIBLE) {
            int[] curPos = new int[2];
            mWriteTzLayout.getLocationInWindow(curPos);
            if (ev.getRawY() < curPos[1]) {
                mWriteTzLayout.setVisibility(View.GONE);
                shadowAnimation(false);
                if (mImm.isActive()) {
                    mImm.hideSoftInputFromWindow(getWindow().getDecorView()
                            .getWindowToken(), 0);
                }
                clearTzImag();
                return false;
            } else {
                return super.dispatchTouchEvent(ev);
            }
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        if (requestCode == REQUEST_CODE_CAMERA) {// 拍照回调
            if (resultCode == RESULT_OK) {
                // Adds the photo, asks the media scanner to index it and refreshes the count
                // badge.
                newTzPicPathList.add(mTempFile.getAbsolutePath());
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(mTempFile)));
                mMyGridViewAdapter.setList(newTzPicPathList);
                if (newTzPicPathList.size() == 0) {
                    mAddPicNum.setVisibility(View.GONE);
                } else {
                    mAddPicNum.setVisibility(View.VISIBLE);
                    mAddPicNum.setText("" + newTzPicPathList.size());
                }
                mMyGridViewAdapter.notifyDataSetChanged();
            } else { // 拍照不成功也要删除图片
                if (mTempFile != null && mTempFile.exists()) {
                    mTempFile.delete();
                }

            }
        } else if (requestCode == REQUEST_CODE_IMAGE) { // 相册回调
            if (resultCode == RESULT_OK) {
                // 获取选择器返回的数据
                newTzPicPathList = data.getStringArrayListExtra("select_result");
                // The picker returns a new list that replaces newTzPicPathList, so the adapter
                // must be given it through setList.
                mMyGridViewAdapter.setList(newTzPicPathList);
                if (newTzPicPathList.size() == 0) {
                    mAddPicNum.setVisibility(View.GONE);
                } else {
                    mAddPicNum.setVisibility(View.VISIBLE);
                    mAddPicNum.setText("" + newTzPicPathList.size());
                }
                mMyGridViewAdapter.notifyDataSetChanged();
            }
        } else if (requestCode == 1000) {
            // Result 1000 copies commentCount, ifPraise and praiseCount onto the topic with the
            // same id. Result 1001 removes mItemClickTopic and lowers the count.
            if (resultCode == 1000) {
                SmallTreeTopic tmpTopic = (SmallTreeTopic) data.getSerializableExtra(
                        "topic");
                if (tmpTopic != null) {
                    for (int i = 0; i < topicList.size(); i++) {
                        if (topicList.get(i).id == tmpTopic.id) {
                            topicList.get(i).commentCount = tmpTopic.commentCount;
                            topicList.get(i).ifPraise = tmpTopic.ifPraise;
                            topicList.get(i).praiseCount = tmpTopic.praiseCount;
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            } else if (resultCode == 1001) {
                // 删除时更新帖子总数
                postCount--;
                updatePostCount();
                topicList.remove(mItemClickTopic);
                adapter.notifyDataSetChanged();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saved with commit each time the screen pauses.
        bbsSPHelper.edit()
                .putInt("small_tree_count", postCount).commit();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // pd is dismissed for these codes whether the request succeeded or not. code10 and code11
        // are dismissed in the block after the switch, and code4 and code5 leave pd showing while
        // the upload chain continues.
        if (msg.arg1 == code2 || msg.arg1 == code1 || msg.arg1 == code6 || msg.arg1 == code7 || msg.arg1 == code8 || msg.arg1 == code9
                || msg.arg1 == code12) {
            pd.dismiss();
        }
        // Every code1 reply, success or failure, clears isSendingTZ and starts the 30 second wait.
        if (msg.arg1 == code1) {
            isSendingTZ = false;
            lastSendingTime = System.currentTimeMillis();  //记录发送的时间
        }
        // Successful cases return true; failures break out to the block after the switch, which
        // acts on msg.arg1.
        switch (msg.what) {
            case code1:
                Json1 json1 = GsonUtil.parseJsonToBean((String) msg.obj, Json1.class);
                if (json1 != null && json1.rt != null) {
                    getTzSuccess();
                    if (!TextUtils.isEmpty(mSchoolId)) {
                        try {
                            // A schoolId that doesn't parse as an integer is ignored.
                            json1.rt.schoolId = Integer.valueOf(mSchoolId);
                        } catch (Exception e) {
                        }

                    }
                    // Display fields are filled from the local config, or from the admin settings
                    // for admins, before the topic is shown.
                    json1.rt.avatar = AbleApplication.config.getUser("headPic");
                    json1.rt.ifManager = NewForumFragment.isAdmin;
                    if (NewForumFragment.isAdmin) {
                        json1.rt.userName = NewForumFragment.adminName;
                        json1.rt.schoolName = NewForumFragment.adminSchool;
                    } else {
                        json1.rt.userName = AbleApplication.config.getUser("realName");
                        json1.rt.schoolName = AbleApplication.config.getUser("schoolIdName");
                    }
                    // The new topic goes right after the pinned topics and the list scrolls there;
                    // with two pinned topics, it lands at index 2.
                    int position = getTopTopicCount();
                    topicList.add(position, json1.rt);
                    adapter.notifyDataSetChanged();
                    mListView.setSelection(position);
                    mContentEdt.setText("");
                    hideWriteTzLayout();
                    showToast("发送成功");
                    // 发帖成功
                    postCount++;
                    updatePostCount();
                    return true;
                }
                break;
            case code2:
                getTzSuccess();
                Json2 json2 = GsonUtil.parseJsonToBean((String) msg.obj, Json2.class);
                if (json2 != null && json2.rt != null) {
                    // Page 1 replaces the list, and later pages are appended.
                    if (page == 1) {
                        topicList.clear();
                        topicList.addAll(json2.rt);
                    } else {
                        topicList.addAll(json2.rt);
                    }
                    // A short page ends paging. For example, page 3 returning 7 of 20 topics calls
                    // onLoadFinal.
                    if (json2.rt.size() < pageSize) {
                        mListView.onLoadFinal();
                    } else {
                        mListView.onLoadComplete();
                    }
                    adapter.notifyDataSetChanged();
                    if (topicList.size() == 0) {
                        getTzFailure();
                        showToast("暂时没有贴子哦");
                    }
                } else if (page > 1) {
                    // An unparseable reply on a later page steps page back, so the next footer tap
                    // requests that page again.
                    page--;
                }
                // An empty list after any outcome switches to the empty view.
                if (topicList.size() <= 0) {
                    getTzFailure();
                }
                return true;
            case code4:
                // msg.obj is the uploaded file address; null falls through to the block after the
                // switch.
                mUploadUrl = (String) msg.obj;
                if (mUploadUrl != null) {
                    if (uploadCount < newTzPicPathList.size()) {
                        if (!TextUtils.isEmpty(picWidthAndHeight)) {
                            mUploadUrl = mUploadUrl + "?" + picWidthAndHeight;
                            picWidthAndHeight = null;
                        }
                        hashMap.clear();
                        hashMap.put("name", mTzImagMapList.get(uploadCount).get(imageName));
                        hashMap.put("url", mUploadUrl.startsWith("http://") ? mUploadUrl : IP.BASE_IMG + mUploadUrl);
                        hashMap.put("userId", AbleApplication.userId);
                        hashMap.put("size", mTzImagMapList.get(uploadCount).get(size));
                        hashMap.put("suffix", mTzImagMapList.get(uploadCount).get(suffix));
                        hashMap.put("dataType", "2");
                        ThreadPoolUtils.execute(handler, urlNewBbsFile, hashMap, code5, code5);
                        return true;
                    }
                }
                break;
            case code5:

                // Parsed with NewForumCourseActivity.Json2, whose rt becomes the image's dataId.
                NewForumCourseActivity.Json2 json2IMG = GsonUtil.parseJsonToBean(msg.obj
                                .toString(),
                        NewForumCourseActivity.Json2.class);
                if (json2IMG == null) {
                    break;
                }
                HashMap<String, String> map = new HashMap<String, String>();
                map.clear();
                map.put("url", mUploadUrl.startsWith("http://") ? mUploadUrl : (IP.BASE_IMG + mUploadUrl));
                map.put("dataId", json2IMG.rt);
                // Stored before uploadCount advances, so Dtos keeps the upload order; the toast
                // counts images from 1.
                Dtos.add(map);
                uploadCount++;
                showToast("添加第" + uploadCount + "张图片成功！");

                // 添加成功, 并删除可能的压缩文件
                try {
                    if (!TextUtils.isEmpty(compressImageUri)) {
                        File temp = new File(compressImageUri);
                        if (temp.exists()) {
                            temp.delete();
                        }
                    }
                } catch (Exception ex) {
                }

                // While images remain, the next one is uploaded; otherwise the post is sent with
                // all entries.
                if (newTzPicPathList.size() > uploadCount) {
                    upLoadPic();
                } else {
                    createTopicWithPic();
                }
                return true;
            case code6:
                // Success is detected by the reply text containing 请求成功.
                if (msg.obj != null
                        && ((String) msg.obj).contains("请求成功")) {
                    if (mZantTopic != null) {
                        // 如果未点赞
                        if (mZantTopic.ifPraise == false) {
                            // Changes state only while the local flag still says unliked, so a
                            // repeated reply doesn't count twice.
                            mZantTopic.ifPraise = true;
                            mZantTopic.praiseCount++;
                            adapter.notifyDataSetChanged();
                            return true;
                        }
                    }
                }
                break;
            case code7:
                if (msg.obj != null
                        && ((String) msg.obj).contains("请求成功")) {
                    // Removes the entry equal to currentDeleteTopic, the object taken from the
                    // row's tag.
                    topicList.remove(currentDeleteTopic);
                    adapter.notifyDataSetChanged();
                    showToast("删除成功");
                    postCount--;
                    updatePostCount();
                    return true;
                }
                break;
            case code8:
                if (msg.obj != null
                        && ((String) msg.obj).contains("请求成功")) {
                    // Moves a newly pinned topic to index 0 and scrolls to the top.
                    if (currentDeleteTopic != null && currentDeleteTopic.ifTop == false) {
                        // 如果之前是没置顶的
                        currentDeleteTopic.ifTop = true;
                        topicList.remove(currentDeleteTopic);
                        topicList.add(0, currentDeleteTopic);
                        adapter.notifyDataSetChanged();
                        mListView.setSelection(0);
                        return true;
                    }
                } else {
                    showToast("置顶失败");
                }
                break;
            case code9:
                if (msg.obj != null
                        && ((String) msg.obj).contains("请求成功")) {
                    if (currentDeleteTopic != null
                            && currentDeleteTopic.ifTop == true) {//判断如果之前是置顶的
                        // The unpinned topic goes right after the remaining pinned topics. For
                        // example, [T1, T2, T3, N1] with T2 unpinned becomes [T1, T3, N1], the
                        // count is 2, and T2 is inserted at index 2 before N1.
                        currentDeleteTopic.ifTop = false;
                        topicList.remove(currentDeleteTopic);
                        int topCount = getTopTopicCount();
                        topicList.add(topCount, currentDeleteTopic);
                        adapter.notifyDataSetChanged();
                        return true;
                    }
                } else {
                    showToast("取消置顶失败");
                }
                break;
            case code10:
                if (msg.obj != null
                        && ((String) msg.obj).contains("请求成功")) {
                    // Mute state belongs to the author and appears on each of the author's rows,
                    // so the whole list reloads instead of one topic being edited.
                    mListView.doRefresh();
                    return true;
                } else {
                    showToast("取消禁言失败");
                }
                break;
            case code11:
                if (msg.obj != null
                        && ((String) msg.obj).contains("请求成功")) {
                    // Success does not return here, so the block after the switch still dismisses
                    // pd for code11.
                    mListView.doRefresh();
                } else {
                    showToast("禁言失败");
                }
                break;
            case code12:
                if (msg.obj != null
                        && ((String) msg.obj).contains("请求成功")) {
                    if (mZantTopic != null) {
                        // 如果已点赞
                        if (mZantTopic.ifPraise == true) {
                            mZantTopic.ifPraise = false;
                            mZantTopic.praiseCount--;
                            adapter.notifyDataSetChanged();
                            return true;
                        }
                    }
                }
                break;
            default:
                break;
        }
        // A failed post clears Dtos and uploadCount so the next send uploads every image again;
        // text containing emoji gets a failure toast.
        if (msg.arg1 == code1) {
            Dtos.clear();
            uploadCount = 0;
            if (!TextUtils.isEmpty(mContentEdt.getText())) {
                if (EmojiFilter.containsEmoji(mContentEdt.getText())) {
                    showToast("发送失败");
                    return true;
                }
            }
        } else if (msg.arg1 == code2) {
            // Reached only when msg.what is not code2 while arg1 is, because the code2 case always
            // returns.
            if (page > 1) {
                page--;
            }
            mListView.onRefreshComplete();
            if (topicList.size() <= 0) {
                getTzFailure();
            } else {
                System.out.println("获取贴子失败");
            }
        } else if (msg.what == 5 || msg.arg1 == code5) {
            // A failed image registration, or a message whose what is 5, resets the upload chain.
            showToast("图片上传失败,请稍后再试");
            pd.dismiss();
            Dtos.clear();
            uploadCount = 0;
        } else if (msg.arg1 == code6) {
            showToast("点赞失败");
        } else if (msg.arg1 == code7) {
            showToast("删除失败");
        } else if (msg.arg1 == code8) {
            showToast("置顶失败");
        } else if (msg.arg1 == code9) {
            showToast("取消置顶失败");
        } else if (msg.arg1 == code10 || msg.arg1 == code11) {
            pd.dismiss();
        }
        return super.handleMessage(msg);
    }

    /**
     * 获取置顶帖子的数量 这样就知道新插入的帖子该插在什么位置
     */
    private int getTopTopicCount() {
        // Counts the leading pinned topics and stops at the first unpinned one; for example,
        // [pinned, pinned, normal, pinned] gives 2.
        int result = 0;
        for (SmallTreeTopic topic : topicList) {
            if (topic.ifTop) {
                result++;
            } else {
                break;
            }
        }
        return result;
    }

    /**
     * 获取贴子失败回调
     */
    private void getTzFailure() {
        // Ends the refresh state and swaps the list for mNotopic.
        pd.dismiss();
        mListView.setHeaderDividersEnabled(false);
        mNotopic.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
        mListView.onRefreshComplete();
    }

    /**
     * 获取贴子成功回调
     */
    private void getTzSuccess() {
        // Ends the refresh state and shows the list in place of mNotopic.
        pd.dismiss();
        mNotopic.setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);
        mListView.onRefreshComplete();
    }

    /**
     * 清除图片
     */
    private void clearTzImag() {
        // Empties the chosen images and registered entries; the badge and grid update only once
        // the adapter exists.
        newTzPicPathList.clear();
        Dtos.clear();
        uploadCount = 0;
        if (mMyGridViewAdapter != null) {
            mAddPicNum.setVisibility(View.GONE);
            mMyGridViewAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 隐藏发贴布局
     */
    private void hideWriteTzLayout() {
        // Does nothing when the composer is already hidden. Keyboard errors are ignored so the
        // images are still cleared.
        if (mWriteTzLayout.getVisibility() == View.VISIBLE) {
            mWriteTzLayout.setVisibility(View.GONE);
            shadowAnimation(false);
            if (mImm.isActive()) {
                try {
                    mImm.hideSoftInputFromWindow(getWindow().getDecorView()
                            .getWindowToken(), 0);

                } catch (Exception ex) {
                }
            }
            clearTzImag();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press while composing closes the composer and clears images instead of
        // reaching super.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN
                && event.getRepeatCount() == 0
                && mWriteTzLayout.getVisibility() == View.VISIBLE) {
            mWriteTzLayout.setVisibility(View.GONE);
            shadowAnimation(false);
            clearTzImag();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each dialog is created on demand and may still be null here.
        closeDialog(mChoosePicDialog);
        closeDialog(mDeleteAndReportDialog);
        closeDialog(mDeleteBBsDialog);
        closeDialog(mNoStickBBsDialog);
        closeDialog(mGagBBsDialog);
        closeDialog(mNoGagBBsDialog);
        closeDialog(mAdminDialog);
        closeDialog(mUnloginDialog);
        closeDialog(tooMoreTzDialog);
    }

    public void shadowAnimation(boolean isShow) {
        if (mShadow == null) {
            return;
        }
        if (isShow) {
            // Showing cancels a pending hide, so an earlier fade-out can't set the shadow GONE
            // after it has reappeared.
            if (mRunnable != null) {
                handler.removeCallbacks(mRunnable);
            }
            mShadow.setVisibility(View.VISIBLE);
            ViewCompat.animate(mShadow).alpha(1.0f).setDuration(500).start();
        } else {
            // Fades out over 500 ms and sets GONE after the same 500 ms; the Runnable is created
            // once and reused.
            ViewCompat.animate(mShadow).alpha(0.0f).setDuration(500).start();
            if (mRunnable == null) {
                mRunnable = new Runnable() {
                    @Override
                    public void run() {
                        mShadow.setVisibility(View.GONE);
                    }
                };
            }
            handler.postDelayed(mRunnable, 500);
        }
    }
}
