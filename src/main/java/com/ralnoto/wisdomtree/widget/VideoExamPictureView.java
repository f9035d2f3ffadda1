/*
 * Shows one picture full size in a PhotoView, with a close button and a save button. initValue
 * stores the URL and file name and loads the image through the application's shared loader. The
 * save button starts a new thread that calls FileUtil.copyPicture with a CopyPicture callback.
 * That callback shows a toast, and on success it broadcasts a media-scan request for the saved
 * file. The close button has no behaviour of its own; the host supplies it through
 * setClickListener.
 */
package com.ralnoto.wisdomtree.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.utils.FileUtil;
import com.ralnoto.wisdomtree.utils.img.PhotoView;

import java.io.File;

/**
 * 视频中试题图片点击后显示大图的视图，可保存图片
 */
public class VideoExamPictureView extends LinearLayout {

    private View closePicture;
    private View savePicture;
    private PhotoView showBigPiture;
    private String picUrl;
    private String name;

    /**
     * In the layout editor nothing is inflated, so all the view fields stay null.
     */
    public VideoExamPictureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!this.isInEditMode()) {
            inflate(getContext(), R.layout.view_video_exam_picture, this);
            initView();
        }
    }

    /**
     * Until this is called, picUrl and name are null, and a save would pass those nulls to
     * FileUtil.copyPicture.
     */
    public void initValue(String picUrl, String name) {
        this.picUrl = picUrl;
        this.name = name;
        AbleApplication.iLoader.displayImage(picUrl, showBigPiture);
    }

    /**
     * Only the close button takes this listener, so the host decides what closing does, for
     * example hiding this view.
     */
    public void setClickListener(OnClickListener listener) {
        closePicture.setOnClickListener(listener);
    }

    private void initView() {
        savePicture = findViewById(R.id.savePicture);
        closePicture = findViewById(R.id.closePicture);
        showBigPiture = (PhotoView) findViewById(R.id.showBigPiture);
        savePicture.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                //保存图片
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        FileUtil.copyPicture(name, picUrl, new CopyPicture());
                    }
                }).start();
            }
        });
    }

    public interface CopyPictureListener {
        void loadComplete(File file);

        void loadError(String msg);
    }

    /**
     * Both callbacks cast the context to BaseActivity, so this view must be hosted in one. They
     * run on the copying thread, so the toasts are posted to the UI thread.
     */
    public class CopyPicture implements CopyPictureListener {

        @Override
        public void loadError(final String msg) {
            // A null or empty message produces no toast.
            if (!TextUtils.isEmpty(msg))
                post(new Runnable() {
                    @Override
                    public void run() {
                        ((BaseActivity) getContext()).showToast(msg);
                    }
                });
        }

        @Override
        public void loadComplete(File file) {
            post(new Runnable() {
                @Override
                public void run() {
                    ((BaseActivity) getContext()).showToast("图片保存成功");
                }
            });

            // 通知图库更新
            Intent scannerIntent = new Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file));
            // Unlike the toast, sendBroadcast may be called from the copying thread directly, so
            // it is not posted to the UI thread.
            getContext().sendBroadcast(scannerIntent);
        }
    }

}
