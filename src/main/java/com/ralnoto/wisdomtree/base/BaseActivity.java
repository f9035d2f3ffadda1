/*
 * Base for screens that run network calls off the UI thread and get the results back as Handler
 * messages. onCreate builds the shared progress dialog, a Handler that routes to handleMessage,
 * the Gson instance, the request parameter map and a reusable toast, so subclasses must call
 * super.onCreate before using any of them. Subclasses override handleMessage and call super, which
 * dismisses the dialog and turns negative message codes into toasts. The static isHome flag tracks
 * whether the app is in the foreground, across all screens.
 */
package com.ralnoto.wisdomtree.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.widget.MyProgressDialog;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;

public class BaseActivity extends Activity implements Callback {

    /**
     * Shared by all subclasses: onStop clears it when no foreground process of this package
     * remains, and onResume sets it again.
     */
    public static boolean isHome = true;// 应用是否处于前台
    public Handler handler;
    public MyProgressDialog pd;
    /**
     * Request parameters reused by each call in a subclass, which must clear the map before
     * filling it.
     */
    public HashMap<String, String> hashMap;
    protected Toast toast;
    protected Gson gson;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initValue();
    }

    @Override
    protected void onStop() {
        if (!isAppOnForeground()) {
            isHome = false;
        }
        super.onStop();
    }

    @Override
    protected void onResume() {
        if (!isHome) {
            isHome = true;
        }
        super.onResume();
    }

    /**
     * Resets the configuration to defaults on every call, which sets fontScale to 1, so text sizes
     * ignore the system font-size setting.
     */
    @Override
    public Resources getResources() { // 修改字体
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    public boolean isAppOnForeground() {
        boolean isForeground = false;
        // Returns a list of application processes that are running on the
        // device
        ActivityManager activityManager = (ActivityManager) getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();

        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        // A null process list counts as being in the background.
        if (appProcesses == null)
            return false;

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                isForeground = true;
                break;
            }
        }
        return isForeground;
    }

    @SuppressLint("ShowToast")
    private void initValue() {
        // 加载等待对话框
        if (pd == null) {
            pd = new MyProgressDialog(this, R.style.MyProgressDialog);
        }
        pd.setMessage("正在加载…");
        // Created on the UI thread in onCreate, so messages that workers send to it run
        // handleMessage on that thread.
        handler = new Handler(this);
        gson = BaseUtil.initGson();
        hashMap = new HashMap<String, String>();
        // This empty toast is made once and reused by showToast and showToastLong; their text goes
        // through Html.fromHtml, so markup in a message is rendered.
        toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
    }

    public void showToast(String text) {
        if (toast != null) {
            // One toast is reused, so a new message replaces the one on screen.
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setText(Html.fromHtml(text));
            toast.show();
        }
    }

    public void showToastLong(String text) {
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setText(Html.fromHtml(text));
        toast.show();
    }

    /**
     * 取消toast
     */
    @SuppressLint("ShowToast")
    public void cancelToast(int gravity) {
        // Cancelling removes any toast on screen, and a fresh toast replaces the old one; a
        // gravity of -1 keeps the default position.
        toast.cancel();
        toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        if (gravity != -1)
            toast.setGravity(gravity, 0, 0);
    }

    @SuppressLint({"NewApi", "ShowToast"})
    public void showImageToast(Context context, String text, int drawableId, int orientation) {
        // Builds a separate toast on each call with a centered custom layout, the image then the
        // text, arranged along orientation; the shared toast is not touched.
        Toast toastIv = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        toastIv.setGravity(Gravity.CENTER, 0, 0);
        LinearLayout toastLayout = new LinearLayout(this);
        toastLayout.setOrientation(orientation);
        toastLayout.setGravity(Gravity.CENTER_VERTICAL);
        toastLayout.setPadding(10, 16, 10, 16);
        // setBackground exists from API 16; older versions use setBackgroundDrawable.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            toastLayout.setBackground(getResources().getDrawable(R.drawable.shape_toast));
        } else {
            toastLayout.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.shape_toast));
        }
        ImageView imageView = new ImageView(this);
        imageView.setImageResource(drawableId);
        toastLayout.addView(imageView);
        TextView textView = new TextView(this);
        textView.setText(text);
        textView.setTextColor(getResources().getColor(R.color.white));
        toastLayout.addView(textView);
        toastIv.setView(toastLayout);
        toastIv.show();
    }

    public void closeDialog(final Dialog dialog) {
        if (dialog != null)
            dialog.dismiss();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Every message closes the dialog first, whether the call succeeded or failed.
        if (pd.isShowing())
            pd.dismiss();
        try {
            // Negative what values are error codes: -1 timeout, -2 shows the text in obj when
            // present, -3 no network, -4 parse error, -5 request failure. Other codes are left to
            // the subclass.
            switch (msg.what) {
                case -1:
                    showToast("网络超时！");
                    break;
                case -2:
                    if (msg.obj != null)
                    showToast(msg.obj.toString());
                    break;
                case -3:
                    showToast("当前没有网络！");
                    break;
                case -4:
                    showToast("数据解析异常！");
                    break;
                case -5:
                    showToast("请求失败，请检查网络连接是否正常");
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returning false lets the Handler go on to its own handleMessage.
        return false;
    }

    @Override
    protected void onDestroy() {
        System.gc();
        if (pd != null) {
            // Dismissing the dialog here keeps it from outliving the activity's window.
            pd.dismiss();
        }
        super.onDestroy();
    }
}
