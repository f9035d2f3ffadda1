/*
 * Shows a long-duration toast built from a custom layout, sign_toast or sign_toast1. The two
 * methods are otherwise identical, and each layout needs a TextView with id message.
 */
package com.ralnoto.wisdomtree.signin;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnoto.wisdomtree.R;

public class CustomToast {

    public static void showToast(Context context, String message) {
        View toastRoot = LayoutInflater.from(context).inflate(R.layout.sign_toast, null);
        TextView mTextView = (TextView) toastRoot.findViewById(R.id.message);
        mTextView.setText(message);
        // 弹出居中的
        Toast toastStart = new Toast(context);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Gravity TOP with a y offset of half the display height minus 100 px; on a 1920 px tall
        // display the toast's top sits 860 px down.
        toastStart.setGravity(Gravity.TOP, 0, wm.getDefaultDisplay().getHeight() / 2 - 100);
        toastStart.setDuration(Toast.LENGTH_LONG);
        toastStart.setView(toastRoot);
        toastStart.show();
    }

    /**
     * Same steps as showToast, differing only in the inflated layout.
     */
    public static void showToast1(Context context, String message) {

        View toastRoot = LayoutInflater.from(context).inflate(R.layout.sign_toast1, null);
        TextView mTextView = (TextView) toastRoot.findViewById(R.id.message);
        mTextView.setText(message);
        // 弹出居中的
        Toast toastStart = new Toast(context);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        toastStart.setGravity(Gravity.TOP, 0, wm.getDefaultDisplay().getHeight() / 2 - 100);
        toastStart.setDuration(Toast.LENGTH_LONG);
        toastStart.setView(toastRoot);
        toastStart.show();
    }

}
