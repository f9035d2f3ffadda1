/*
 * Shared base for fragments. onCreate builds a per-fragment toast, progress dialog, Gson, string
 * map and a Handler whose messages come back to handleMessage. Worker code can send a negative
 * BaseUtil status code to the handler. handleMessage then hides the dialog, passes the code to the
 * onError hook and shows a matching toast. The toast helpers reuse one Toast field and rebuild it
 * when a custom view from showToastText would block plain setText calls.
 */
package com.ralnoto.wisdomtree.base;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.widget.MyProgressDialog;
import com.google.gson.Gson;

import java.util.HashMap;

public class BaseFragment extends Fragment implements Handler.Callback{
    public Handler handler;
    protected Context ctx;
    protected Toast toast;
    public HashMap<String, String> hashMap;
    protected Gson gson;
    protected MyProgressDialog dialog;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initValue();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @SuppressLint("ShowToast")
    private void initValue() {
        ctx = getActivity();
        if (dialog==null){
            dialog=new MyProgressDialog(ctx,R.style.MyProgressDialog);
        }
        dialog.setMessage("正在加载！");
		// Passing this as the callback routes every message sent to handler into handleMessage, on
		// the looper of the thread that ran onCreate.
		handler = new Handler(this);
		gson= new Gson();
		hashMap = new HashMap<>();
        toast = Toast.makeText(ctx, "", Toast.LENGTH_SHORT);
    }

    public Context getCtx() {
        return ctx;
    }

    public MyProgressDialog getDialog() {
        return dialog;
    }

    public void showToast(String content) {
        if (toast != null) {
            restoreTextToast();
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setText(content);
            toast.show();
        }
    }

    public void showToastLong(String content) {
        if (toast != null) {
            restoreTextToast();
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setText(content);
            toast.show();
        }
    }

    /**
     * Toast.setText only works on the view built by makeText. A toast whose view is a bare
     * TextView, set by showToastText, is therefore cancelled and replaced before plain text is
     * shown.
     */
    private void restoreTextToast() {
        if (toast.getView() instanceof TextView) {
            cancelToast(-1);
        }
    }

    public void showToastText(String content) {
        if (toast!=null) {
            TextView textView=new TextView(ctx);
            textView.setPadding(30, 20, 30, 20);
            textView.setTextColor(getResources().getColor(R.color.white));
            textView.setGravity(Gravity.CENTER);
            textView.setText(Html.fromHtml(content));
            textView.setBackgroundResource(R.drawable.shape_toast);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(textView);
            toast.show();
        }
    }

    /**
     * Cancels the current toast and swaps in a fresh empty one. A gravity of -1 keeps the default
     * placement; any other value is applied with offsets 0,0.
     */
    protected void cancelToast(int gravity) {
        toast.cancel();
        toast = Toast.makeText(ctx, "", Toast.LENGTH_SHORT);
        if (gravity != -1) {
            toast.setGravity(gravity, 0, 0);
        }
    }

    public void closeDialog(Dialog dialog){
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Every message hides the dialog and reaches onError before any toast. Codes not listed, such
     * as BaseUtil.other (-6), get no toast, and not200 shows msg.obj only when it is non-null.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        onError(msg.what);
        try {
            switch (msg.what) {
                case BaseUtil.connectException:
                    showToast("请求失败，请检查网络连接是否正常");
                    break;
                case BaseUtil.jsonException:
                    showToast("数据解析异常！");
                    break;
                case BaseUtil.noNet:
                    showToast("当前没有网络！");
                    break;
                case BaseUtil.not200:
                    if (msg.obj!=null) {
                        showToast(msg.obj.toString());
                    }
                    break;
                case BaseUtil.timeout:
                    showToast("网络超时！");
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Hook that handleMessage calls with msg.what for every message; handleMessage ignores its
     * return value.
     */
    public boolean onError(int what) {
        return false;
    }

    public boolean changeStateListener(boolean isShow) {
        return false;
    }

    /**
     * MQTT消息：由所在的BaseFragmentGroupActivity转来，子类按需处理
     */
    public boolean onMqttMessageReceived(String topicName, String message) {
        return false;
    }

    @Override
    public void onDestroy() {
        System.gc();
        dialog.dismiss();
        super.onDestroy();
    }
}
