package com.ralnoto.wisdomtree.newforum.multi_image_selector.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 拍照用的临时文件
 */
public class FileUtils {

    /**
     * Creates an empty JPEG file named after the current time for the camera to write into: in the
     * shared Pictures folder when external storage is mounted, else in the app's cache folder.
     */
    public static File createTmpFile(Context context) {
        File dir;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        } else {
            dir = context.getCacheDir();
        }
        if (!dir.exists() && !dir.mkdirs()) {
            dir = context.getCacheDir();
        }
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date());
        File file = new File(dir, "multi_image_" + time + ".jpg");
        try {
            file.createNewFile();
        } catch (Exception e) {
            e.printStackTrace();
            file = new File(context.getCacheDir(), "multi_image_" + time + ".jpg");
            try {
                file.createNewFile();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        return file;
    }
}
