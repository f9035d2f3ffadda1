/*
 * Displays a certificate image whose URL comes from the launching Intent, and lets the user close
 * the screen, move on to purchase, or share a link. onCreate first copies the Intent extras into
 * fields and appends the user id and recruitId to the share URL, and only then builds the views.
 * The buy button passes those same extras to PurchaseInfoActivity with request code 200, and
 * onActivityResult sends that screen's result code back to this screen's caller. All four share
 * callbacks from ShareUtils use the same title, description and share URL.
 */
package com.ralnoto.wisdomtree.study;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.certificate.PurchaseInfoActivity;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.utils.ShareUtils;
import com.baidu.mobstat.StatService;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * 展示名校证书，可购买与分享
 */
public class TestCertificateActivity extends BaseActivity implements View.OnClickListener, ShareUtils.ShareListener {
    private ImageView showCertificatePic;
    private String certifyUrl;
    private String recruitId;
    private String courseId;
    private String courseName;
    private ShareUtils shareUtils;
    private final String title = "闪耀一下朕的名校证书";
    private final String description = "获得学分、提升能力，修读证书，踢碎名企门槛~";
    /**
     * The URL ends in "?" so that intDate can append query parameters directly. For example,
     * userId 12 and recruitId 34 give "...shareCertificate?userId=12&recruitId=34".
     */
    private String htmlUrl = IP.ONLINE + "/onlineSchool/stuResultManage/shareCertificate?" ;


    /**
     * Contact details and the order number are forwarded to the purchase screen; a result of 300
     * from that screen replaces the contact details.
     */
    private String stuName,stuPhone,stuAddress,order_no;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_certificate);
        // intDate must run before initView, because initView loads the image from certifyUrl,
        // which intDate sets.
        intDate();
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

    private void intDate(){
        Intent intent  = getIntent();
        certifyUrl = intent.getStringExtra("certifyUrl");
        recruitId = intent.getStringExtra("recruitId");
        courseId = intent.getStringExtra("courseId");
        courseName = intent.getStringExtra("courseName");
        stuAddress = intent.getStringExtra("stuAddress");
        stuName = intent.getStringExtra("stuName");
        stuPhone = intent.getStringExtra("stuPhone");
        order_no = intent.getStringExtra("order_no");
        htmlUrl += ("userId=" + AbleApplication.userId + "&recruitId=" + recruitId);
    }

    private void initView(){
        shareUtils = new ShareUtils(this,this,true);

        findViewById(R.id.closeTest).setOnClickListener(this);
        findViewById(R.id.buy_btn).setOnClickListener(this);
        findViewById(R.id.shareLayout).setOnClickListener(this);
        showCertificatePic = (ImageView) findViewById(R.id.showCertificatePic);

        // The progress dialog from BaseActivity opens before the load, and both listener callbacks
        // dismiss it, so it closes on success and on failure. Returning false leaves Glide's
        // default handling in place, so the image is still set into the ImageView on success.
        pd.show();
        Glide.with(this)
                .load(certifyUrl)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String s, Target<GlideDrawable> target, boolean b) {
                        pd.dismiss();
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable glideDrawable, String s, Target<GlideDrawable> target, boolean b, boolean b1) {
                        pd.dismiss();
                        return false;
                    }
                })
                .into(showCertificatePic);
    }
    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.closeTest){
            finish();
        }else if(v.getId() == R.id.buy_btn){
            Intent intent = new Intent(this,PurchaseInfoActivity.class);
            intent.putExtra("certifyUrl",certifyUrl);
            intent.putExtra("recruitId",recruitId);
            intent.putExtra("courseId",courseId);
            intent.putExtra("courseName",courseName);
            intent.putExtra("stuName",stuName);
            intent.putExtra("stuPhone",stuPhone);
            intent.putExtra("stuAddress",stuAddress);
            intent.putExtra("order_no",order_no);
            // Request code 200 is the only code checked in onActivityResult.
            startActivityForResult(intent,200);

        }else if(v.getId() == R.id.shareLayout){
            shareUtils.showShareView();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 200){
            // Results 100 and 200 are passed up and close this screen. Result 300 is also passed
            // up but keeps the screen open; if data is present, it updates the contact fields, so
            // a later buy tap forwards the new values. Any other result code, including a cancel,
            // changes nothing.
            if(resultCode == 100){
                setResult(100);
                finish();
            }else if(resultCode == 200){
                setResult(200);
                finish();
            }else if(resultCode == 300){
                if(data!= null){
                    stuAddress = data.getStringExtra("address");
                    stuName = data.getStringExtra("name");
                    stuPhone = data.getStringExtra("phoneNumber");
                }
                // Without finish(), the caller receives 300 only when this screen closes later,
                // unless a later 100 or 200 result replaces it.
                setResult(300);
            }
        }

    }

    @Override
    public void onShareToQQ() {
        try {
            // This share uses a fixed remote image, while the other three share methods decode a
            // local drawable on each call. A failure in any share method is only printed and
            // leaves the screen unchanged.
            shareUtils.shareToQQ(title,
                    description, htmlUrl,
                    "http://image.learning-site.example/share/certificate.png");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onShareToSina() {
        try {
            Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.icon_certificate_bmp);
            // This share sends the title but not the description.
            shareUtils.shareToSina(true, bm, htmlUrl, title);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onShareToWeChatFriend() {
        try {
            Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.icon_certificate_bmp);
            shareUtils.shareToWeChat(false, bm, false, description, title, htmlUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onShareToWeChatFriends() {
        try {
            Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.icon_certificate_bmp);
            // This call differs from onShareToWeChatFriend only in the third argument, which is
            // true here and false there.
            shareUtils.shareToWeChat(false, bm, true, description, title, htmlUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
