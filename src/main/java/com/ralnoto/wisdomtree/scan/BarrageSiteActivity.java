/*
 * Runs a live-course barrage screen. The user types short messages that are posted to the server,
 * and a QR code for the course can be shown or hidden. onCreate reads the live id, name, slogan
 * and QR text from the launching Intent, wires the views and opens the keyboard, then fills the
 * title, slogan, QR image and message list. Sending puts the request parameters in the inherited
 * hashMap and runs it on ThreadPoolUtils with the inherited handler. The reply arrives in
 * handleMessage as what == 1, which updates the shared data list. The mIsInput flag records
 * whether the screen is in keyboard mode or QR mode, and the right button switches between them.
 */
package com.ralnoto.wisdomtree.scan;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.course.note.adapter.BarrageSiteListAdapter;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.utils.Config;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.baidu.mobstat.StatService;
import com.google.zxing.WriterException;
import com.mining.app.zxing.decoding.RGBLuminanceSource;

import java.util.ArrayList;

/**
 * 弹幕页面
 */
public class BarrageSiteActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mImage_leftBtn;
    private ImageView mImage_rightBtn;
    private ImageView mImage_send;
    private ImageView mImage_scan;
    private TextView mTv_title;
    private TextView mTv_scan;
    private TextView mTv_show;
    private ListView mLv_barragesite;
    private RelativeLayout mRel_scan;
    private EditText mEt_sendmessage;
    /**
     * Text encoded into the QR image; when it is empty a fixed default link is used instead.
     */
    public String mCodeStr;
    public String mLiveId;// 直播id
    public String mLiveName;// 直播名称
    public String mSlogan;// 提示语
    /**
     * Message captured when send is tapped; handleMessage appends this same value to the list when
     * the reply arrives.
     */
    public String mEtdata;// 输入框内容
    private BarrageSiteListAdapter mBarrageslAdapter;// 适配器
    private RelativeLayout mRel_all;
    /**
     * Endpoint for posting a barrage message.
     */
    private final String URL = IP.HXAPP + "/appstudent/appserver/livecourse/sendLiveMsg"; // 弹幕
    // 默认二维码链接
    private final String URL1 = "http://user.app.example/user/toAppDownLoadPage.do?funCode=6&liveId=103750&liveName=花儿为什么那么红&slogan=丽日江山，风景依旧！";
    private final int code = 0x1;
    /**
     * Messages shown in the list; handleMessage trims it to the three most recent.
     */
    private ArrayList<String> data = new ArrayList<String>();
    /**
     * Used only to delay showing the QR panel; network replies go to the inherited handler
     * instead.
     */
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actiity_scan_barragesite);
        findView();// 初始化数据
        // findView must run first, because showData reads the extras and views it assigns.
        showData();// 显示数据
    }

    /**
     * 初始化View
     */
    public void findView() {
        // get
        mCodeStr = getIntent().getStringExtra("codeStr"); // url
        // Extra keys must match the sender exactly, including the lowercase "mliveId".
        mLiveId = getIntent().getStringExtra("mliveId"); // 直播id
        mLiveName = getIntent().getStringExtra("mLiveName"); // 直播名称
        mSlogan = getIntent().getStringExtra("mSlogan"); // 标语
        // init
        mImage_leftBtn = (ImageView) findViewById(R.id.mImage_leftBtn);
        mImage_rightBtn = (ImageView) findViewById(R.id.mImage_rightBtn);
        mTv_title = (TextView) findViewById(R.id.mTv_title);
        mLv_barragesite = (ListView) findViewById(R.id.mLv_barragesite);
        mEt_sendmessage = (EditText) findViewById(R.id.mEt_sendmessage);
        mImage_send = (ImageView) findViewById(R.id.mImage_send);
        mRel_scan = (RelativeLayout) findViewById(R.id.mRel_scan);
        mRel_all = (RelativeLayout) findViewById(R.id.mRel_all);
        mImage_scan = (ImageView) findViewById(R.id.mImage_scan);
        mTv_scan = (TextView) findViewById(R.id.mTv_scan);
        mTv_show = (TextView) findViewById(R.id.mTv_show);
        // setOnClickListener
        mImage_leftBtn.setOnClickListener(this);
        mImage_rightBtn.setOnClickListener(this);
        mImage_send.setOnClickListener(this);
        mRel_all.setOnClickListener(this);
        mTv_show.setOnClickListener(this);
        mEt_sendmessage.setOnClickListener(this);
        mLv_barragesite.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping any list row hides the QR panel and the keyboard.
                mRel_scan.setVisibility(View.GONE);
                hideKeyboard();
            }
        });
        // 判断是否已经弹出输入框
        if (!isOpen()) {
            // isOpen reports InputMethodManager.isActive(), and toggleSoftInput toggles, so the
            // keyboard is requested only when the check reports inactive.
            showKeyboard(); // 弹出
        }
    }

    /**
     * 显示数据
     */
    public void showData() {
        // 课程名称
        if (!TextUtils.isEmpty(mLiveName)) {
            // Titles are cut to 10 characters; a 14-character name shows only its first 10.
            if (mLiveName.length() > 10) {
                mTv_title.setText(mLiveName.substring(0, 10));
            } else {
                mTv_title.setText(mLiveName);
            }
        }
        // 提示语
        if (!TextUtils.isEmpty(mSlogan)) {
            mTv_scan.setText(mSlogan);
        }
        // 课程分享链接
        try {
            Bitmap mBitmap = null;
            // 判断是否有链接
            if (!TextUtils.isEmpty(mCodeStr)) {// 扫描的url连接
                // When QR generation throws WriterException, the trace is printed and the image is
                // left unset.
                mBitmap = RGBLuminanceSource.Create2DCode(mCodeStr);
                mImage_scan.setImageBitmap(mBitmap);
            } else {
                mBitmap = RGBLuminanceSource.Create2DCode(URL1);
                mImage_scan.setImageBitmap(mBitmap);
            }
        } catch (WriterException e) {
            e.printStackTrace();
        }
        // 显示列表
        mBarrageslAdapter = new BarrageSiteListAdapter(this, data);
        mLv_barragesite.setAdapter(mBarrageslAdapter);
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
     * 发表评论
     */
    private void sendComment() {
        // Cleared first so parameters from an earlier request are not sent again.
        hashMap.clear();
        Config mConfig = new Config(this);
        hashMap.put("liveId", mLiveId);
        hashMap.put("msgBody", mEtdata);
        hashMap.put("realName", mConfig.getUser("realName"));
        hashMap.put("userId", mConfig.getUser("id"));
        hashMap.put("userPhotoPath", mConfig.getUser("headPic"));
        // The final 1 becomes msg.what, matched by case 1 in handleMessage.
        ThreadPoolUtils.execute(handler, URL, hashMap, 1);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // On the fourth success, for example, [a,b,c] becomes [a,b,c,d] and then [b,c,d];
            // setSelection(size) scrolls to the newest row.
            case 1: // 弹幕
                showToast("发表成功！");
                data.add(mEtdata);
                mEt_sendmessage.setText("");
                if (data.size() > 3) {
                    data.remove(0);
                }
                mBarrageslAdapter.notifyData(data);
                mLv_barragesite.setSelection(data.size());
                break;
        }
        // Every message, including case 1, is also passed to the base class.
        return super.handleMessage(msg);
    }

    /** 隐藏键盘 */
    private void hideKeyboard() {
        // Hiding needs a window token from the focused view; with no focus, nothing happens.
        if (getCurrentFocus() != null) {
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(getCurrentFocus()
                                    .getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /** 显示键盘 */
    private void showKeyboard() {
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(0,
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 判断是否弹出键盘
     */
    private boolean isOpen() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // 得到InputMethodManager的实例
        if (imm.isActive()) {
            // 如果开启
            return true;
        } else {
            // Reports whether the input method manager is active, not whether the keyboard is
            // actually visible.
            return false;
        }
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mRel_all: // 任意位置点击
                mRel_scan.setVisibility(View.GONE);
                // 隐藏
                hideKeyboard();
                break;
            case R.id.mTv_show: // 隐藏二维码
                mRel_scan.setVisibility(View.GONE);
                // 隐藏
                hideKeyboard();
                break;
            case R.id.mEt_sendmessage: // 点击输入框
                // Tapping the input box hides only the QR panel and leaves the keyboard alone.
                mRel_scan.setVisibility(View.GONE);
                break;
            case R.id.mImage_send: // 发表
                mEtdata = mEt_sendmessage.getText().toString();
                // Empty text shows a toast and sends nothing; after a send, mTv_show is hidden.
                if (!TextUtils.isEmpty(mEtdata)) {
                    sendComment();
                    mTv_show.setVisibility(View.GONE);
                } else {
                    showToast("发表内容不能为空！");
                }
                break;
            case R.id.mImage_leftBtn: // 返回
                finish();
                break;
            case R.id.mImage_rightBtn:
                if (mIsInput) {
                    hideKeyboard();
                    // The keyboard is dismissed first, and the QR panel appears 500 ms later so
                    // the two do not overlap while the keyboard closes.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mRel_scan.setVisibility(View.VISIBLE);
                        }
                    }, 500);
                    mIsInput = false;
                } else {
                    // Back to keyboard mode: hide the QR panel and toggle the keyboard open.
                    mRel_scan.setVisibility(View.GONE);
                    showKeyboard();
                    mIsInput = true;
                }
                break;
        }
    }

    /**
     * Starts true to match the keyboard that findView opens at launch.
     */
    private boolean mIsInput = true;
}
