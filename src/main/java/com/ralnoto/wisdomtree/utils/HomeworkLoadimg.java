package com.ralnoto.wisdomtree.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 在后台下载一张题目图片，有SD卡时存到作业图片目录（文件名为地址的hashCode），在主线程回调
 */
public class HomeworkLoadimg {

    private final HomewokLoadimgListener listener;
    private final Object tag;

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1)
                listener.loadimgComplete((Drawable) msg.obj, tag);
            else
                listener.loadimgError();
        }
    };

    public HomeworkLoadimg(HomewokLoadimgListener listener, final String imgUrl, Object tag) {
        this.listener = listener;
        this.tag = tag;
        new Thread(new Runnable() {
            @Override
            public void run() {
                load(imgUrl);
            }
        }).start();
    }

    private void load(String imgUrl) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(imgUrl).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (conn.getResponseCode() != 200) {
                handler.sendEmptyMessage(2);
                return;
            }
            InputStream is = conn.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try {
                byte[] b = new byte[2048];
                int n;
                while ((n = is.read(b)) != -1)
                    bos.write(b, 0, n);
            } finally {
                is.close();
            }
            byte[] bytes = bos.toByteArray();
            if (FileUtil.isSDCard()) {
                FileOutputStream fos = new FileOutputStream(new File(FileUtil.getPath4HomeworkImg() + imgUrl.hashCode()));
                try {
                    fos.write(bytes);
                } finally {
                    fos.close();
                }
            }
            Bitmap bm = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            if (bm == null) {
                handler.sendEmptyMessage(2);
                return;
            }
            handler.obtainMessage(1, new BitmapDrawable(bm)).sendToTarget();
        } catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(2);
        }
    }

    public interface HomewokLoadimgListener {
        void loadimgComplete(Drawable drawable, Object tag);

        void loadimgError();
    }
}
