/*
 * Shows a purchased certificate image with its courier status and lets the user share a
 * certificate page. onCreate reads the image URL, recruit id and courier fields from the launching
 * Intent. It builds the share URL from them and the current user id, fills the views and starts a
 * Glide load of the image. Closing by the button or the back key returns result code 100 to the
 * caller. ShareUtils shows the share choices and calls back into the onShareTo methods, each
 * passing the fixed title, description and share URL.
 */
package com.ralnoto.wisdomtree.certificate;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.utils.ShareUtils;
import com.baidu.mobstat.StatService;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public class AlreadyBuyActivity extends BaseActivity implements View.OnClickListener,ShareUtils.ShareListener{
    private final String title="闪耀一下朕的名校证书";
    private final String description="获得学分、提升能力，修读证书，踢碎名企门槛~";
    /**
     * Base share page. initDate appends the userId and recruitId query parameters, so the URL is
     * complete only after onCreate.
     */
    private String htmlUrl=IP.ONLINE+"/onlineSchool/stuResultManage/shareCertificate?";
    private String certifyUrl;
    private ImageView showCertificatePic;
    private TextView courierInfo;
    private TextView courierTv;
    private String courierName;
    private String courierNum;
    private String recruitId;
    private ShareUtils shareUtils;
    private LinearLayout certificate_status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_already_buy);
        initDate();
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
    private void initDate() {
        shareUtils=new ShareUtils(this,this,true);
        certifyUrl = getIntent().getStringExtra("certifyUrl");
        recruitId=getIntent().getStringExtra("recruitId");
        courierNum=getIntent().getStringExtra("courierNum");
        courierName=getIntent().getStringExtra("courierName");
        htmlUrl+="userId="+AbleApplication.userId+"&recruitId="+recruitId;
    }
    private void initView() {
        findViewById(R.id.closeTest).setOnClickListener(this);
        findViewById(R.id.shareLayout).setOnClickListener(this);
        showCertificatePic = (ImageView) findViewById(R.id.showCertificatePic);
        certificate_status = (LinearLayout) findViewById(R.id.certificate_status);
        courierInfo = (TextView) findViewById(R.id.courierInfo);
        courierTv = (TextView) findViewById(R.id.courierTv);

//        使用运单号的时候
        if (TextUtils.isEmpty(courierNum) || TextUtils.isEmpty(courierName)) {
            certificate_status.setVisibility(LinearLayout.VISIBLE);
            courierInfo.setText("订单生成中");
            courierTv.setVisibility(TextView.VISIBLE);
        } else {
            certificate_status.setVisibility(LinearLayout.GONE);
            // Name and number are joined with no separator. For example, a 4-character name plus a
            // 15-digit number gives 19 characters, which is over 18, so the text shrinks to 14sp
            // and courierTv is hidden.
            String kuaiDiNo = courierName + courierNum;
            if (kuaiDiNo.length() > 18) {
                courierInfo.setTextSize(14f);
                courierTv.setVisibility(TextView.GONE);
            } else {
                courierTv.setVisibility(TextView.VISIBLE);
            }
            courierInfo.setText(kuaiDiNo);
        }

        // pd is shown before the load and dismissed in both listener callbacks, so it closes
        // whether the image arrives or fails.
        pd.show();
        // 证书
        Glide.with(this)
                .load(certifyUrl)
                .listener( new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        pd.dismiss();
                        // Returning false leaves Glide's default handling in place, so the target
                        // view still gets the result or error drawable.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        pd.dismiss();
                        return false;
                    }
                })
                .into(showCertificatePic);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back press sets result 100 and finishes, then still passes the event on to super.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            setResult(100);
            finish();
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        if (v.getId()==R.id.closeTest){
            setResult(100);
            finish();
        }else if(v.getId()==R.id.shareLayout){
            shareUtils.showShareView();
        }
    }

    @Override
    public void onShareToQQ() {
        // Each share callback catches and logs any exception, so a failed share leaves the
        // activity running.
        try {
            shareUtils.shareToQQ(title,description,htmlUrl,"http://image.courses.example/share/certificate.png");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onShareToSina() {
        try {
            // The Sina and WeChat shares decode a bundled bitmap on each call, while QQ gets a
            // fixed image URL.
            Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.icon_certificate_bmp);
            shareUtils.shareToSina(true,bm,htmlUrl,title);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onShareToWeChatFriend() {
        try {
            Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.icon_certificate_bmp);
            // The two WeChat callbacks differ only in the third argument: false here, true in
            // onShareToWeChatFriends.
            shareUtils.shareToWeChat(false,bm,false,description,title,htmlUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onShareToWeChatFriends() {
        try {
            Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.icon_certificate_bmp);
            shareUtils.shareToWeChat(false,bm,true,description,title,htmlUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
