/*
 * Lets the user sign in to a meeting with the scene photo saved at a fixed image path: the screen
 * previews that photo, and the button compresses it off the main thread, uploads it and posts a
 * sign record to the server. Async work reports back through handleMessage by message code: 2
 * carries the compressed path, 4 the uploaded image URL, 3 each countdown tick and 1 the sign
 * response. A five-second countdown runs alongside the upload, and whichever comes first, the
 * upload URL or the countdown reaching zero, triggers the single sign request guarded by isSign.
 * On success the attendance id and task id go back to the caller, and a message with arg1 equal to
 * 1 opens the failure screen instead.
 */
package com.ralnoto.wisdomtree.signin;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.utils.DisplayUtil;
import com.ralnoto.wisdomtree.utils.FileUtil;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.utils.UpLoadUtils;
import com.ralnoto.wisdomtree.utils.img.PhotoViewAttacher;
import com.ralnoto.wisdomtree.widget.PageTop;
import com.baidu.mobstat.StatService;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;

/**
 * 拍照签到
 */
public class MeetPictureActivity extends BaseActivity implements View.OnClickListener {

    private PageTop title;//头部
    private ImageView meetImg;// 现场图片
    private Button meetBtn;//点击按钮
    /**
     * Meeting received in the "meet" extra; its course, task, class and sign ids fill the sign
     * request.
     */
    private MeetSignActivity.Meet meet;

    private final String signUrl = IP.ONLINE + "/onlineSchool/userSignApp/saveOrUpdateSign";
    private String path;// 现场图片的保存路径
    private String imgName = "meet_sign.png";
    private Dialog imageDialog;
    /**
     * Seconds left before signing without a photo URL; the pool thread decrements it and the main
     * thread reads it, hence volatile.
     */
    private volatile int time = 5;
    /**
     * Becomes true once the sign request is sent, which both ends the countdown loop and blocks a
     * second request.
     */
    private volatile boolean isSign = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sign_meet_picture);
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
        updataView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (imageDialog != null) {
            imageDialog.dismiss();
            imageDialog = null;
        }
    }

    private void init() {
        meet = (MeetSignActivity.Meet) getIntent().getSerializableExtra("meet");
        // The same file feeds the preview, the zoom dialog and the upload.
        path = FileUtil.getPath4Image() + imgName;

        title = (PageTop) findViewById(R.id.title);
        title.setText("现场图片签到");

        meetImg = (ImageView) findViewById(R.id.meetImg);
        meetImg.setOnClickListener(this);

        meetBtn = (Button) findViewById(R.id.meetBtn);
        meetBtn.setOnClickListener(this);
    }

    /**
     * The dialog and its zoomable full-screen view are built on the first call and reused
     * afterwards; onDestroy dismisses it.
     */
    private void showImage(Bitmap bm) {
        if (imageDialog == null) {
            imageDialog = new Dialog(this, R.style.dialogStyle);
            ImageView image = new ImageView(this);
            image.setImageBitmap(bm);
            image.setBackgroundColor(Color.parseColor("#CC000000"));
            new PhotoViewAttacher(this, image);
            imageDialog.setContentView(image, new ViewGroup.LayoutParams(AbleApplication.sWidth, AbleApplication.sHeight));
        }
        imageDialog.show();
    }

    /**
     * Sizes the preview as a square of three quarters of the screen width and spaces it and the
     * button by thirds of the leftover height; for a 1080x1920 screen where dip2px(50) is 150, the
     * image is 810 wide with top margin (1920-810-150)/3 = 320, and the button is 648 wide with
     * top margin (1920-810-320-150)/3 = 213.
     */
    private void updataView() {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) meetImg.getLayoutParams();
        lp.width = AbleApplication.sWidth * 3 / 4;
        lp.height = lp.width;
        lp.topMargin = (AbleApplication.sHeight - lp.height - DisplayUtil.dip2px(this, 50)) / 3;
        meetImg.setLayoutParams(lp);

        RelativeLayout.LayoutParams lps = (RelativeLayout.LayoutParams) meetBtn.getLayoutParams();
        lps.width = lp.width * 4 / 5;
        lps.topMargin = (AbleApplication.sHeight - lp.height - lp.topMargin - DisplayUtil.dip2px(this, 50)) / 3;
        meetBtn.setLayoutParams(lps);

        // If the photo cannot be decoded the exception is only printed and the view keeps its
        // layout image.
        try {
            meetImg.setImageBitmap(FileUtil.getBitmap(path, lp.width, lp.height));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts a tick (what 3) each second until time hits zero or the sign is sent, so handleMessage
     * can sign with an empty URL after five ticks if the upload has not answered.
     */
    private void timeDown() {
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                while (time > 0 && !isSign) {
                    try {
                        Thread.sleep(1000);
                        --time;
                        handler.sendEmptyMessage(3);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    /**
     * Uploads the compressed file when its path is non-empty, otherwise the original photo, under
     * the key imgName.
     */
    private void uploadImage(String name) {
        HashMap<String, File> files = new HashMap<>();
        files.put(imgName, TextUtils.isEmpty(name) ? new File(path) : new File(name));
        UpLoadUtils.upLoadFile(this, handler, files, 0, 0);
    }

    private void makePicSign(String url) {
        // Both the upload result and the countdown can call this; only the first call builds and
        // sends the request.
        if (!isSign) {
            isSign = true;
            hashMap.clear();
            hashMap.put("userId", AbleApplication.userId);
            hashMap.put("userName", AbleApplication.config.getUser("account"));
            hashMap.put("realName", AbleApplication.config.getUser("realName"));
            hashMap.put("scenePhotos", !TextUtils.isEmpty(url) && !url.startsWith("http://") ? IP.BASE_IMG + url : url);
            hashMap.put("courseId", meet.courseId);
            hashMap.put("courseName", meet.courseName);
            hashMap.put("machineCode", AbleApplication.IMEI);
            hashMap.put("recruitId", meet.recruitId);
            hashMap.put("taskId", meet.taskId);
            hashMap.put("classId", meet.classId);
            hashMap.put("signId", meet.attId);
            hashMap.put("signType", meet.signType);
            ThreadPoolUtils.execute(handler, signUrl, hashMap, 1, 1);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 1) {
            // Setting arg1 to -1 keeps the failure check below from firing for this message.
            msg.arg1 = -1;
            pd.dismiss();
            MeetMapActivity.SignResponse sr = gson.fromJson(msg.obj.toString(), new TypeToken<MeetMapActivity.SignResponse>() {
            }.getType());
            showToast("签到成功");
            Intent it = new Intent();
            it.putExtra("attId", sr.rt);
            it.putExtra("taskId", meet.taskId);
            setResult(RESULT_OK, it);
            finish();
        } else if (msg.what == 2) {
            timeDown();
            // The countdown starts before the upload so a slow upload cannot hold up signing past
            // five seconds.
            uploadImage(msg.obj.toString());
            return false;
        } else if (msg.what == 3) {
            // Ticks with time left fall through to the arg1 check and the base handler.
            if (time <= 0) {
                pd.show();
                makePicSign("");
                return false;
            }
        } else if (msg.what == 4) {
            String uploadUrl = msg.obj.toString();
            if (uploadUrl != null) {
                makePicSign(uploadUrl);
            }
            return false;
        }
        // Reached by messages that no branch above returned from; arg1 equal to 1 sends the user
        // to the failure screen and reports RESULT_FIRST_USER.
        if (msg.arg1 == 1) {
            Intent it = new Intent(this, SignFailedActivity.class);
            startActivity(it);
            setResult(RESULT_FIRST_USER);
            finish();
        }
        return super.handleMessage(msg);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.meetImg) {
            try {
                // The zoom dialog decodes the photo bounded to 480x800, unlike the preview, which
                // uses its laid-out size.
                showImage(FileUtil.getBitmap(path, 480, 800));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (v.getId() == R.id.meetBtn) {
            pd.show();
            ThreadPoolUtils.execute(new Runnable() {
                @Override
                public void run() {
                    Message m = handler.obtainMessage();
                    m.what = 2;
                    // Compression runs on the pool thread and its result path is handed to the
                    // main thread as message 2.
                    m.obj = FileUtil.getCompressImagePathSmall(path, 480, 800);
                    handler.sendMessage(m);
                }
            });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Back always reports RESULT_CANCELED, even while an upload or sign request is still
            // running.
            setResult(RESULT_CANCELED);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
