/*
 * Shows one image full screen on a black background and makes it zoomable with PhotoViewAttacher.
 * The IMG_URL extra is loaded through the shared image loader, with the inherited pd dialog shown
 * while it loads; otherwise the IMG_PATH file is shown. The URL wins when both extras are set, and
 * the screen stays black when neither is. Page statistics are reported on resume and pause.
 */
package com.ralnoto.wisdomtree.utils.img;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.baidu.mobstat.StatService;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.File;

public class TouchImageViewActivity extends BaseActivity {
    private ImageView iv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The view is built in code and becomes the whole content view, so no layout resource is
        // used.
        iv = new ImageView(this);

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        iv.setLayoutParams(params);
        iv.setBackgroundColor(Color.BLACK);

        setContentView(iv);

        String imgUrl = getIntent().getStringExtra("IMG_URL");
        String imgPath = getIntent().getStringExtra("IMG_PATH");
        ImageLoadingListener listener = new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String arg0, View arg1) {
                pd.show();
            }

            @Override
            public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
                pd.dismiss();
            }

            @Override
            public void onLoadingComplete(String imageUri, View view,
                                          Bitmap bitmap) {
                pd.dismiss();
                // The attacher is created only once the bitmap is in the view. After a failure or
                // a cancel the dialog is hidden and the image is not made zoomable.
                new PhotoViewAttacher(TouchImageViewActivity.this, iv);
            }

            @Override
            public void onLoadingCancelled(String arg0, View arg1) {
                pd.dismiss();
            }
        };
        if (imgUrl != null) {
            AbleApplication.iLoader.displayImage(imgUrl, iv, listener);
        } else if (imgPath != null) {
            // The local file is set synchronously, so the attacher can be created right away.
            iv.setImageURI(Uri.fromFile(new File(imgPath)));
            new PhotoViewAttacher(this, iv);
        }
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

    @Override
    protected void onDestroy() {
        iv.destroyDrawingCache();
        super.onDestroy();
    }
}
