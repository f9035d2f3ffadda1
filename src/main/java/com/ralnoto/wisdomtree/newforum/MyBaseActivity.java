/*
 * Base activity that, in onCreate, prepares a loading dialog, a Handler that routes messages back
 * to this activity, a Gson instance, a string map and one reusable toast. Subclasses post results
 * to the handler, and handleMessage hides the dialog and turns the shared negative status codes
 * into toasts. The toast helpers need onCreate to have run first, because they use the toast it
 * creates.
 */
package com.ralnoto.wisdomtree.newforum;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.BaseUtil;
import com.ralnoto.wisdomtree.widget.MyProgressDialog;
import com.google.gson.Gson;

import java.util.HashMap;

/**
 * 类功能描述：基类Activity
 */

public class MyBaseActivity extends FragmentActivity implements Handler.Callback {

    protected Gson gson;
    public Handler handler;

    public HashMap<String, String> hashMap;

    private Toast toast;

    public MyProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initValue();
    }

    @SuppressLint("ShowToast")
    private void initValue() {
        // Dialog
        if (pd == null) {
            // Created only if absent, so a dialog assigned before super.onCreate is kept.
            pd = new MyProgressDialog(this, R.style.MyProgressDialog);
        }

        pd.setMessage("正在加载…");

        // The Handler takes this activity as its Callback, so every message reaches handleMessage
        // below first.
        handler = new Handler(this);

        gson = BaseUtil.initGson();
        hashMap = new HashMap<>();
        // One toast is kept and reused, so a new message replaces the text on screen instead of
        // queueing another toast.
        toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
    }

    public void showToast(String msg) {
        if (toast != null) {
            toast.setDuration(Toast.LENGTH_SHORT);
            // The message is parsed as HTML, so tags such as <b> are rendered and a literal < has
            // to be escaped.
            toast.setText(Html.fromHtml(msg));
            toast.show();
        }
    }

    public void showToastLong(String msg) {
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setText(Html.fromHtml(msg));
        toast.show();
    }

    @SuppressLint("ShowToast")
    public void cancelToast(int gravity) {
        // Cancels the toast on screen and builds a fresh one. Passing -1 keeps the default
        // position; any other value is used as the gravity with zero offsets.
        toast.cancel();
        toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        if (gravity != -1) {
            toast.setGravity(gravity, 0, 0);
        }
    }

    @SuppressLint({"NewApi", "ShowToast"})
    public void showImageToast(Context mContext, String msg, int imageId, int oritation) {

        Toast toast_iv = Toast.makeText(mContext, "", Toast.LENGTH_SHORT);
        toast_iv.setGravity(Gravity.CENTER, 0, 0);

        LinearLayout linear = new LinearLayout(this);
        // Expects LinearLayout.HORIZONTAL or VERTICAL, which puts the icon beside or above the
        // text. The padding values are raw pixels.
        linear.setOrientation(oritation);
        linear.setGravity(Gravity.CENTER_VERTICAL);
        linear.setPadding(10, 16, 10, 16);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            linear.setBackground(getResources().getDrawable(R.drawable.shape_toast));
        } else {
            linear.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_toast));
        }

        ImageView iv = new ImageView(this);
        iv.setImageResource(imageId);
        linear.addView(iv);
        TextView mTv = new TextView(this);
        mTv.setText(msg);
        mTv.setTextColor(getResources().getColor(R.color.white));
        linear.addView(mTv);
        toast_iv.setView(linear);
        toast_iv.show();

    }

    public void closeDialog(Dialog dialog) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * 抽取handler中相同的地方
     */
    @Override
    public boolean handleMessage(Message msg) {
        // Every message hides the loading dialog first, including codes that are not listed below.
        if (pd.isShowing()) {
            pd.dismiss();
        }
        switch (msg.what) {
            case -3:
                this.showToast("当前没有网络！");
                break;
            case -4:
                this.showToast("数据解析异常！");
                break;
            case -5:
                this.showToast("请求失败，请检查网络连接是否正常");
                break;

            case -1:
                this.showToast("网络超时！");
                break;
            case -2:

                if (msg.obj != null)
                    this.showToast(msg.obj.toString());

                break;
            default:
                break;
        }
        // Returning false lets the Handler's own handleMessage run after this shared handling.
        return false;
    }

    @Override
    protected void onDestroy() {
        System.gc();
        if (pd != null)
            pd.dismiss();
        super.onDestroy();
    }
}
