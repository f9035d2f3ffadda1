/*
 * Builds and shows toasts with custom layouts, placed from the top of the screen at an offset
 * worked out from the default display's height. Each method inflates its own layout and fills it.
 * It then creates a new Toast, sets its gravity, duration and view, and shows it. The static
 * mTextView keeps the message view from the most recent showToast1 or showToast2 call.
 */
package com.ralnoto.wisdomtree.liveChannels.view.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnoto.wisdomtree.R;
import com.bumptech.glide.Glide;

public class CustomToastLive {

    private static ImageView image;

    private static TextView tag;

    private static TextView content;


    private static TextView mTextView;



    /**
     * The tag picks the icon. The values 0, 1 and 2 each load a different mipmap into the image
     * view through Glide, and any other value loads nothing into it.
     */
    public static void showToast(Context mContext, int tag) {
        // 获取LayoutInflater对象
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // 由layout文件创建一个View对象
        View layout = inflater.inflate(R.layout.live_toast, null);

        image = (ImageView) layout.findViewById(R.id.live_toast_image);
        if (0 == tag) {
            Glide.with(mContext).load(R.mipmap.pre_success).asBitmap().into(image);
        } else if (1 == tag) {
            Glide.with(mContext).load(R.mipmap.pre_end).asBitmap().into(image);
        } else if (2 == tag) {
            Glide.with(mContext).load(R.mipmap.pre_fail).asBitmap().into(image);
        }

        Toast toast = new Toast(mContext);
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);

        // The offset is a third of the display height in pixels, using integer division: a display
        // 1920 pixels tall puts the toast 640 pixels below the top.
        toast.setGravity(Gravity.TOP, 0, wm.getDefaultDisplay().getHeight() / 3);//设置toast距离顶部的距离
        toast.setDuration(Toast.LENGTH_SHORT);//设置显示时间
        toast.setView(layout);//将layout设置给Toast
        toast.show();//显示toast
    }

    public static void showToast1(Context mContext, String msg) {
        // 获取LayoutInflater对象
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // 由layout文件创建一个View对象
        View layout = inflater.inflate(R.layout.sign_toast, null);
        mTextView = (TextView) layout.findViewById(R.id.message);
        mTextView.setText(msg);

        Toast toast = new Toast(mContext);
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        // The offset is half the height minus 100 pixels, so a display 1920 pixels tall gives 960
        // - 100 = 860 pixels from the top.
        toast.setGravity(Gravity.TOP, 0, wm.getDefaultDisplay().getHeight() / 2 - 100);//设置toast居中显示
        toast.setDuration(Toast.LENGTH_LONG);//设置显示时间
        // Only the last setDuration call counts, so LENGTH_SHORT replaces the LENGTH_LONG set above.
        toast.setDuration(Toast.LENGTH_SHORT);//设置显示时间
        toast.setView(layout);//将layout设置给Toast

        toast.show();//显示toast
    }

    /**
     * Follows the same steps as showToast1 but inflates the search_toast layout.
     */
    public static void showToast2(Context mContext, String msg) {
        // 获取LayoutInflater对象
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // 由layout文件创建一个View对象
        View layout = inflater.inflate(R.layout.search_toast, null);
        mTextView = (TextView) layout.findViewById(R.id.message);
        mTextView.setText(msg);

        Toast toast = new Toast(mContext);
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        toast.setGravity(Gravity.TOP, 0, wm.getDefaultDisplay().getHeight() / 2 - 100);//设置toast居中显示
        toast.setDuration(Toast.LENGTH_LONG);//设置显示时间
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);//将layout设置给Toast

        toast.show();//显示toast
    }
}
