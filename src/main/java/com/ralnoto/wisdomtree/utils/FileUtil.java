/*
 * Static helpers covering several areas. These include paths under a WisdomTree folder on external
 * storage, recursive deletion, network type and IP lookup, and text for times, sizes and Chinese
 * ordinals. Others handle MD5, bitmap decoding, circular cropping and JPEG compression, picture
 * import and saving, and course directory sorting. The download-path helpers share the static
 * pathDownVideo cache and read and write settings through AbleApplication.config. The image
 * helpers reuse ImageLoader's disk cache through AbleApplication.iLoader when it is set. Many
 * helpers that touch files or the network catch their errors and return null, "" or 0 instead of
 * throwing.
 */
package com.ralnoto.wisdomtree.utils;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.course.course.activity.DirectoryResponse;
import com.ralnoto.wisdomtree.videocache.StorageInfo;
import com.ralnoto.wisdomtree.widget.VideoExamPictureView;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;

/**
 * 文件、路径、网络状态、时间格式和图片的通用方法
 */
public class FileUtil {

    /**
     * Every path here appends this folder to the external storage root, e.g. root + "Image/".
     */
    private static final String ROOT = "/WisdomTree/";

    /** 旧版下载（download包）的视频目录 */
    public static String downDir = Environment.getExternalStorageDirectory().getAbsolutePath() + ROOT + "DownVideo/";

    /** 当前下载存储位置下的视频目录，切换存储位置时置为null后重新计算 */
    public static String pathDownVideo;

    /**
     * The index equals the digit's value, 0 through 10, which getText4Num relies on.
     */
    private static final String[] NUMS = {"零", "一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};

    /**
     * SD卡是否可用
     */
    public static boolean isSDCard() {
        // Only MEDIA_MOUNTED counts as available, so a read-only mount reports false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static void makeFile(String dir) {
        File f = new File(dir);
        // Existing directories are left alone; mkdirs also creates any missing parent directories.
        if (!f.exists())
            f.mkdirs();
    }

    /**
     * 删除文件或整个目录
     */
    public static void deleteFile(String path) {
        deleteFile(new File(path));
    }

    private static void deleteFile(File f) {
        // Contents go first because File.delete fails on a non-empty directory. A missing path is
        // neither a directory nor deletable, so nothing happens.
        if (f.isDirectory()) {
            File[] fs = f.listFiles();
            for (int i = 0; fs != null && i < fs.length; i++)
                deleteFile(fs[i]);
        }
        f.delete();
    }

    /**
     * 网络类型：-1 无网络，1 wifi，2 移动网络
     */
    public static int getNetWork(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and a missing active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected())
            return -1;
        if (info.getType() == ConnectivityManager.TYPE_WIFI)
            return 1;
        // Any connected type other than Wi-Fi, such as mobile or ethernet, reports 2.
        return 2;
    }

    /**
     * 秒数转成时间文字：withHour为true时"时:分:秒"，否则"分:秒"
     */
    public static String formatTime(long secs, boolean withHour) {
        // Negative inputs are clamped to zero.
        if (secs < 0)
            secs = 0;
        if (withHour)
            return String.format(Locale.CHINA, "%02d:%02d:%02d", secs / 3600, secs % 3600 / 60, secs % 60);
        return String.format(Locale.CHINA, "%02d:%02d", secs / 60, secs % 60);
    }

    /**
     * 考试倒计时
     */
    public static String formatTime(long secs) {
        return formatTime(secs, true);
    }

    /**
     * 满一小时才显示小时
     */
    public static String formatTimeMore(long secs) {
        // Example: 3599 gives "59:59", while 3600 gives "01:00:00".
        return formatTime(secs, secs >= 3600);
    }

    /**
     * 时长文字（"HH:mm:ss" 或秒数）转成秒数，不是数字时为0
     */
    public static int formatSize(String size) {
        if (TextUtils.isEmpty(size))
            return 0;
        try {
            // "HH:mm:ss" (or "mm:ss") in seconds, else a plain number
            int seconds = 0;
            // Each colon-separated part multiplies the running total by 60 before adding.
            // "01:02:03" gives (1*60+2)*60+3 = 3723, "90" gives 90, and a fraction such as "1.5"
            // is truncated to 1.
            for (String part : size.trim().split(":"))
                seconds = seconds * 60 + (int) Double.parseDouble(part);
            return seconds;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static String getLogTime() {
        return String.valueOf(System.currentTimeMillis());
    }

    public static String getIP(Context ctx) {
        try {
            // On Wi-Fi this prefers the Wi-Fi manager's address. Otherwise, or if that address is
            // 0, it falls back to the first non-loopback IPv4 address of any network interface.
            if (getNetWork(ctx) == 1) {
                WifiManager wm = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo wi = wm == null ? null : wm.getConnectionInfo();
                if (wi != null && wi.getIpAddress() != 0) {
                    int ip = wi.getIpAddress();
                    return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
                }
            }
            Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
            while (nis != null && nis.hasMoreElements()) {
                Enumeration<InetAddress> ads = nis.nextElement().getInetAddresses();
                while (ads.hasMoreElements()) {
                    InetAddress a = ads.nextElement();
                    if (!a.isLoopbackAddress() && a instanceof Inet4Address)
                        return a.getHostAddress();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns "" when no suitable address is found or the lookup throws.
        return "";
    }

    /**
     * 手机信息：品牌、型号、系统版本、应用版本
     */
    public static String getPhoneInfo(Context ctx) {
        // Fields are joined with "+", e.g. brand+model+Android<release>+<versionName>.
        return Build.BRAND + "+" + Build.MODEL + "+Android" + Build.VERSION.RELEASE + "+" + AbleApplication.versionName;
    }

    public static String getMD5(String str) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // Hashes the UTF-8 bytes of str and hex-encodes them as ApkUtils.md5sum does, so equal
            // strings always give the same 32 lowercase characters.
            byte[] b = md.digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte x : b) {
                sb.append(Integer.toHexString((x & 0xFF) | 0x100).substring(1));
            }
            return sb.toString();
        } catch (Exception e) {
            // MD5 and UTF-8 are always present on the Java platform, so in practice this wraps a
            // null str, whose NullPointerException is caught here.
            throw new RuntimeException(e);
        }
    }

    /**
     * 按宽高缩小读取本地图片
     */
    public static Bitmap getBitmap(String path, int w, int h) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // The first pass only fills outWidth and outHeight, without allocating any pixels.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        opts.inSampleSize = getSampleSize(opts, w, h);
        opts.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, opts);
    }

    private static int getSampleSize(BitmapFactory.Options opts, int w, int h) {
        int size = 1;
        if (w > 0 && h > 0) {
            // Doubles the sample size while the halved image still covers both w and h. A
            // 4000x3000 file asked for 1000x750 goes 1, 2, 4 and stops at 4, decoding to 1000x750.
            // With w or h at 0 or below it stays 1 and decodes at full size.
            while (opts.outWidth / (size * 2) >= w && opts.outHeight / (size * 2) >= h)
                size *= 2;
        }
        return size;
    }

    /**
     * 资源图片翻转（sx、sy为-1时翻转）并旋转degrees度
     */
    public static Bitmap getBitmapScale(Context ctx, int resId, int sx, int sy, int degrees) {
        Bitmap src = BitmapFactory.decodeResource(ctx.getResources(), resId);
        Matrix m = new Matrix();
        // Scaling applies before rotation, so sx of -1 mirrors horizontally and the mirrored image
        // is then rotated. createBitmap sizes the result to the transformed bounds.
        m.postScale(sx, sy);
        m.postRotate(degrees);
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, true);
    }

    public static Bitmap getImageCircle(Context ctx, int resId, int stroke, String color) {
        return getImageCircle(ctx, BitmapFactory.decodeResource(ctx.getResources(), resId), stroke, color);
    }

    /**
     * 圆形图片，外加stroke像素宽的color色边
     */
    public static Bitmap getImageCircle(Context ctx, Bitmap bm, int stroke, String color) {
        // The output is a square of the shorter side. The source is centred, so a non-square
        // picture loses the same amount on both sides.
        int size = Math.min(bm.getWidth(), bm.getHeight());
        Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        float r = size / 2f;
        // This circle is the mask, drawn stroke pixels inside the edge so the border never covers
        // the picture.
        canvas.drawCircle(r, r, r - stroke, paint);
        // SRC_IN keeps the bitmap only where the mask circle was drawn, which produces the round
        // crop.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bm, (size - bm.getWidth()) / 2f, (size - bm.getHeight()) / 2f, paint);
        if (stroke > 0) {
            Paint sp = new Paint();
            sp.setAntiAlias(true);
            sp.setStyle(Paint.Style.STROKE);
            sp.setStrokeWidth(stroke);
            sp.setColor(Color.parseColor(color));
            // A stroke straddles its path, so centring it at r - stroke/2 makes its band run from
            // r - stroke out to r. With size 100 and stroke 4, the picture fills radius 46 and the
            // border covers 46 to 50. color must be a string Color.parseColor accepts, or it
            // throws.
            canvas.drawCircle(r, r, r - stroke / 2f, sp);
        }
        return out;
    }

    /**
     * 已由ImageLoader缓存的图片做成圆形，没有缓存时用默认图片
     */
    public static Bitmap getImageCircle(Context ctx, String uri, int stroke, String color, int defaultResId) {
        Bitmap bm = null;
        if (!TextUtils.isEmpty(uri) && AbleApplication.iLoader != null) {
            // This only reads the disk cache and never downloads, so an uri that isn't cached gets
            // the default resource image.
            File f = AbleApplication.iLoader.getDiscCache().get(uri);
            if (f != null && f.exists())
                bm = BitmapFactory.decodeFile(f.getAbsolutePath());
        }
        if (bm == null)
            return getImageCircle(ctx, defaultResId, stroke, color);
        return getImageCircle(ctx, bm, stroke, color);
    }

    /**
     * 压缩图片，返回压缩后文件的路径，失败时为null
     */
    public static String getCompressImagePath(String path, int w, int h) {
        return compressImage(path, w, h, 80);
    }

    public static String getCompressImagePathSmall(String path, int w, int h) {
        return compressImage(path, w, h, 50);
    }

    private static String compressImage(String path, int w, int h, int quality) {
        try {
            Bitmap bm = getBitmap(path, w, h);
            if (bm == null)
                return null;
            makeFile(getPath4Image());
            // The output name comes from the hash of the source file's name. Compressing the same
            // file again, or another file with the same name, therefore writes to the same path.
            File out = new File(getPath4Image(), "compress_" + new File(path).getName().hashCode() + ".jpg");
            FileOutputStream fos = new FileOutputStream(out);
            try {
                // Quality is 80 for getCompressImagePath and 50 for getCompressImagePathSmall.
                bm.compress(Bitmap.CompressFormat.JPEG, quality, fos);
                fos.flush();
            } finally {
                // Closing in finally releases the stream even when compress throws; the outer
                // catch then returns null.
                fos.close();
            }
            return out.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 相册或相机返回的图片路径
     */
    public static String queryPicture(Context ctx, Intent data) {
        Uri uri = data.getData();
        if (uri == null)
            return null;
        // A file: URI carries the path directly; any other URI is resolved through the media
        // store's DATA column.
        if ("file".equals(uri.getScheme()))
            return uri.getPath();
        Cursor c = ctx.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (c == null)
            return uri.getPath();
        try {
            if (c.moveToFirst())
                return c.getString(c.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
        } finally {
            c.close();
        }
        // Reached when the cursor has no row.
        return null;
    }

    /**
     * 把网络图片保存到图片目录，name为文件名
     */
    public static void copyPicture(String name, String url, VideoExamPictureView.CopyPictureListener l) {
        // The result goes only through the listener, and the method returns nothing.
        if (!isSDCard()) {
            l.loadError("SD卡不可用");
            return;
        }
        InputStream is = null;
        OutputStream os = null;
        try {
            makeFile(getPath4Image());
            File out = new File(getPath4Image(), name);
            // ImageLoader's disk copy is used when it exists, which avoids a second download.
            File cache = AbleApplication.iLoader == null ? null : AbleApplication.iLoader.getDiscCache().get(url);
            if (cache != null && cache.exists()) {
                is = new FileInputStream(cache);
            } else {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                // Allows 10 seconds to connect and 10 seconds for each read. The download blocks
                // the calling thread.
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                is = conn.getInputStream();
            }
            os = new FileOutputStream(out);
            byte[] b = new byte[4096];
            int n;
            while ((n = is.read(b)) != -1)
                os.write(b, 0, n);
            os.flush();
            // loadComplete runs only after the whole stream has been written and flushed.
            l.loadComplete(out);
        } catch (Exception e) {
            e.printStackTrace();
            l.loadError("图片保存失败");
        } finally {
            try {
                if (is != null)
                    is.close();
                if (os != null)
                    os.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static String getRoot() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + ROOT;
    }

    /**
     * 旧版下载视频目录
     */
    public static String getPath4DownVideo() {
        makeFile(downDir);
        return downDir;
    }

    /**
     * 所选存储位置下的视频下载目录
     */
    public static String getPath4DownVideo(Context ctx) {
        // Computed once and cached. initPath4DownVideo resets it to null so the next call rebuilds
        // it from the saved location.
        if (pathDownVideo == null) {
            String root = AbleApplication.config.getPath4DownVideo("");
            // With no saved location this uses primary external storage, giving e.g.
            // <storage>/WisdomTree/Download/video/.
            if (TextUtils.isEmpty(root))
                root = Environment.getExternalStorageDirectory().getAbsolutePath();
            pathDownVideo = root + ROOT + "Download/video/";
        }
        return pathDownVideo;
    }

    /**
     * 未选存储位置时取默认位置（有SD卡时用SD卡）并保存，返回该存储位置
     */
    public static String initPath4DownVideo(Context ctx) {
        String root = AbleApplication.config.getPath4DownVideo("");
        // Runs only when no location is saved, so an existing choice is never overwritten.
        if (TextUtils.isEmpty(root)) {
            ArrayList<StorageInfo> storages = getStorages(ctx);
            for (StorageInfo si : storages) {
                // The first entry, the built-in storage, is taken while root is empty, and each
                // removable entry then replaces it. As a result the last mounted removable volume
                // wins, and built-in storage is used only when there is none.
                if (TextUtils.isEmpty(root) || si.isRemoveable)
                    root = si.path;
            }
            if (TextUtils.isEmpty(root))
                root = Environment.getExternalStorageDirectory().getAbsolutePath();
            AbleApplication.config.setPath4DownVideo(root);
            // Clears the cache so getPath4DownVideo picks up the newly saved root.
            pathDownVideo = null;
        }
        return root;
    }

    /**
     * ImageLoader的图片缓存目录
     */
    public static String getPath4CacheImg() {
        // The trailing slash lets callers append a file name directly.
        return StorageUtils.getOwnCacheDirectory(AbleApplication.getInstance(), "WisdomTree/image/").getAbsolutePath() + "/";
    }

    /** The address the installer reads a downloaded package from: the app's FileProvider's on Android 7 and later, which refuse a file URI. */
    public static Uri getInstallUri(Context context, File apk) {
        // The authority must match a FileProvider declared for this package, and the file must lie
        // under a path that provider exposes; otherwise getUriForFile throws
        // IllegalArgumentException.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk)
                : Uri.fromFile(apk);
    }

    public static String getPath4HomeworkImg() {
        String path = getRoot() + "HomeworkImg/";
        // Unlike getPath4Image, this creates the folder on every call.
        makeFile(path);
        return path;
    }

    public static String getPath4Image() {
        // Does not create the directory; compressImage and copyPicture call makeFile first.
        return getRoot() + "Image/";
    }

    /**
     * 建立图片目录（path为空时用默认图片目录），并记下图片目录和拍照图片的路径、名称、后缀（picMess）
     */
    public static void initImagePath(String path) {
        String dir = TextUtils.isEmpty(path) ? getPath4Image() : path;
        makeFile(dir);
        AbleApplication.config.setPicMess("imageDir", dir);
        // The timestamp name gives each call a new capture path. All five picMess entries describe
        // that one file, e.g. imagePath = <dir>/IMG_<millis>.jpg.
        String name = "IMG_" + System.currentTimeMillis();
        AbleApplication.config.setPicMess("imageName", name);
        AbleApplication.config.setPicMess("imageSuffix", ".jpg");
        AbleApplication.config.setPicMess("imageNameSuffix", name + ".jpg");
        AbleApplication.config.setPicMess("imagePath", new File(dir, name + ".jpg").getAbsolutePath());
    }

    public static long getFreeSpace(String path) {
        StatFs sf = new StatFs(path);
        // Returns bytes available to the app, while getSpaceSize returns the volume's total.
        // StatFs throws IllegalArgumentException for a path it can't stat.
        return sf.getAvailableBytes();
    }

    public static long getSpaceSize(String path) {
        StatFs sf = new StatFs(path);
        return sf.getTotalBytes();
    }

    /**
     * 字节数转成K、M、G文字，decimals为小数位数，unit接在单位后
     */
    public static String getFormatSize(long bytes, int decimals, String unit) {
        String[] units = {"", "K", "M", "G", "T"};
        double size = bytes;
        int i = 0;
        // Divides by 1024 until the value is below 1024 or the unit reaches T. With decimals 1 and
        // unit "B", 1536 gives "1.5KB" and 500 gives "500.0B"; anything of 1024 T or more stays in
        // T.
        while (size >= 1024 && i < units.length - 1) {
            size /= 1024;
            i++;
        }
        // Locale.CHINA keeps a dot as the decimal separator whatever the device locale is.
        return String.format(Locale.CHINA, "%." + decimals + "f", size) + units[i] + unit;
    }

    /**
     * 内置存储和可移除的存储（SD卡）
     */
    public static ArrayList<StorageInfo> getStorages(Context ctx) {
        ArrayList<StorageInfo> list = new ArrayList<StorageInfo>();
        StorageInfo inner = new StorageInfo();
        // The primary volume is always listed first, even when unmounted, with isMounted recording
        // its state.
        inner.path = Environment.getExternalStorageDirectory().getAbsolutePath();
        inner.isRemoveable = false;
        inner.isMounted = isSDCard();
        list.add(inner);
        File[] dirs = ctx.getExternalFilesDirs(null);
        // Starts at 1 because entry 0 of getExternalFilesDirs is the primary volume, already
        // added. A null entry is a volume that isn't available right now.
        for (int i = 1; dirs != null && i < dirs.length; i++) {
            if (dirs[i] == null)
                continue;
            String p = dirs[i].getAbsolutePath();
            int idx = p.indexOf("/Android/data/");
            StorageInfo si = new StorageInfo();
            // Cuts off the app-specific suffix to get the volume root:
            // "/storage/sdcard1/Android/data/<pkg>/files" becomes "/storage/sdcard1".
            si.path = idx > 0 ? p.substring(0, idx) : p;
            si.isRemoveable = true;
            si.isMounted = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(dirs[i]));
            // Removable volumes that aren't mounted are left out.
            if (si.isMounted)
                list.add(si);
        }
        return list;
    }

    /**
     * 序号（从0起）转成中文数字：0为"一"，10为"十一"
     */
    public static String getText4Num(int index) {
        // The index is zero-based, so it is shifted by one to the number that is shown.
        int n = index + 1;
        if (n <= 10)
            return NUMS[n];
        if (n < 20)
            return "十" + NUMS[n % 10];
        if (n < 100)
            return NUMS[n / 10] + "十" + (n % 10 == 0 ? "" : NUMS[n % 10]);
        // Numbers of 100 and above fall back to Arabic digits.
        return String.valueOf(n);
    }

    /**
     * 序号（从0起）转成"第…章"(kind 0)、"第…节"(kind 1)、"第…小节"(kind 2)，kind -1 只给数字（调用处自己加"第…次"）
     */
    public static String getTextNumber(Context ctx, int kind, int index) {
        if (kind < 0)
            return getText4Num(index);
        // Any non-negative kind other than 0 or 1 gives 小节. For example, kind 1 with index 2 gives
        // "第三节".
        String unit = kind == 0 ? "章" : (kind == 1 ? "节" : "小节");
        return "第" + getText4Num(index) + unit;
    }

    /**
     * "MM-dd"，与直播列表的showDate同一格式
     */
    public static String getShowDate(Date date) {
        // A new formatter is made on each call because SimpleDateFormat isn't thread-safe.
        return new SimpleDateFormat("MM-dd", Locale.CHINA).format(date);
    }

    /**
     * 系统语言：0 中文，1 其它（英文）
     */
    public static int getSysLanguage(Context ctx) {
        Locale l = ctx.getResources().getConfiguration().locale;
        // Only the language code is checked, so every Chinese region variant gives 0.
        return "zh".equals(l.getLanguage()) ? 0 : 1;
    }

    /**
     * 章、节、小节按rank排序；比较器为null时按rank
     */
    public static void sortDirectory(ArrayList<DirectoryResponse.ChapterInfo> chapters,
                                     Comparator<DirectoryResponse.LessonInfo> lessonComparator,
                                     Comparator<DirectoryResponse.SectionInfo> sectionComparator) {
        if (chapters == null)
            return;
        if (lessonComparator == null) {
            // The default comparators order items by ascending rank.
            lessonComparator = new Comparator<DirectoryResponse.LessonInfo>() {
                @Override
                public int compare(DirectoryResponse.LessonInfo a, DirectoryResponse.LessonInfo b) {
                    return a.rank - b.rank;
                }
            };
        }
        if (sectionComparator == null) {
            sectionComparator = new Comparator<DirectoryResponse.SectionInfo>() {
                @Override
                public int compare(DirectoryResponse.SectionInfo a, DirectoryResponse.SectionInfo b) {
                    return a.rank - b.rank;
                }
            };
        }
        // Chapters are always sorted by rank; only lessons and sections take the given
        // comparators.
        Collections.sort(chapters, new Comparator<DirectoryResponse.ChapterInfo>() {
            @Override
            public int compare(DirectoryResponse.ChapterInfo a, DirectoryResponse.ChapterInfo b) {
                return a.rank - b.rank;
            }
        });
        for (DirectoryResponse.ChapterInfo ci : chapters) {
            // Chapters without lessons, and lessons without sections, are skipped and left as they
            // are.
            if (ci.lessonList == null)
                continue;
            Collections.sort(ci.lessonList, lessonComparator);
            for (DirectoryResponse.LessonInfo li : ci.lessonList) {
                if (li.sectionList != null)
                    Collections.sort(li.sectionList, sectionComparator);
            }
        }
    }

    /**
     * true时用旧版播放页（VideoPlayerActivity），否则用新版
     */
    public static boolean versionCode() {
        // Returns true below API 21 (Lollipop).
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }
}
