/*
 * Shows a bitmap in a full-screen dialog over a translucent black background. showImage creates
 * the dialog once and reuses it, replacing its content with a new ImageView on each call.
 * desDialog dismisses the dialog and drops it, so the next showImage builds a fresh one.
 */
package com.ralnoto.wisdomtree.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.utils.img.PhotoViewAttacher;

public class ShowImageUtil {

    private Context context;

    private Dialog imagedialog;

    public ShowImageUtil(Context context) {
        this.context = context;
    }

    public void showImage(Bitmap bm) {
        if (imagedialog == null) {
            imagedialog = new Dialog(context, R.style.dialogStyle);
        }
        ImageView image = new ImageView(context);
        image.setImageBitmap(bm);
        image.setBackgroundColor(Color.parseColor("#CC000000"));
        new PhotoViewAttacher(context, image);
        // The content is sized to AbleApplication.sWidth by sHeight instead of matching the dialog
        // window.
        imagedialog.setContentView(image, new ViewGroup.LayoutParams(
                AbleApplication.sWidth, AbleApplication.sHeight));
        imagedialog.show();
    }

    public void desDialog() {
        if (imagedialog != null) {
            imagedialog.dismiss();
            imagedialog = null;
        }
    }
}
