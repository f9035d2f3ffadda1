/*
 * Sets up process-wide services when the app starts and keeps shared state in static fields that
 * other classes read directly. onCreate runs once per process. It picks the server address set,
 * starts xUtils, the caches, the preferences and Config, then reads the package version,
 * configures the image loader and crash reporting, and registers a connectivity receiver. That
 * receiver keeps netWorkFlag current and forwards changes to the single registered
 * NetStateListener. Screen size, the display helper and the chat helper are set up last, and
 * attachBaseContext installs MultiDex before any of this runs.
 */
package com.ralnoto.wisdomtree.base;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.chat.HXChatHelper;
import com.ralnoto.wisdomtree.liveChannels.utils.LogUtil;
import com.ralnoto.wisdomtree.liveChannels.utils.SharedPreferencesUtils;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.network.NetWorkUtils;
import com.ralnoto.wisdomtree.scan.ACache;
import com.ralnoto.wisdomtree.entity.MyCourse;
import com.ralnoto.wisdomtree.utils.Config;
import com.ralnoto.wisdomtree.utils.DisplayUtil;
import com.ralnoto.wisdomtree.utils.FileUtil;
import com.ralnoto.wisdomtree.utils.NetStateListener;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.L;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.util.List;

import org.xutils.x;

/**
 * 程序的入口，提供一些通用方法
 */

public class AbleApplication extends Application {

    /**
     * Set in onCreate; getInstance returns null before that.
     */
    private static AbleApplication instance;

    public static boolean isLogin = false;// 是否登录的标志
    /**
     * Set at start-up and rewritten on every connectivity broadcast.
     */
    public static boolean netWorkFlag;// 当前网络状态（true：有网络连接；false，无网络连接）

    public static String versionName = "";
    public static String userId;// 用户id
    public static int versionCode;

    /**
     * Filled from the value Config stores under "appkey".
     */
    public static String IMEI;
    public static int sWidth;
    public static int sHeight;
    public static boolean isFirstShowToast=true;
    public ACache cache;

    public static Config config;
    public static ImageLoader iLoader;// 图片下载器
    public static NetStateListener netStateListener;
    public static DisplayUtil disUtil;
    public static List<MyCourse> ciList;// 我的课程
    public static int courseState;
    public static String curTime;
    public static boolean isFirstPlay;
    public static boolean isLook;
    public static int qType;
    public static int stype;
    public static boolean sendNotify = true;

    @Override
    public void onCreate() {
        super.onCreate();
        IP.initURL(3);
        x.Ext.init(this);
        x.Ext.setDebug(false);
        instance = this;

        // 全局的日志开关
        LogUtil.isDebug = false;

        cache = ACache.get(getApplicationContext(), true);
        SharedPreferencesUtils.getInstance("xsd_hz", getApplicationContext());
        // Config must exist before the user id, appkey and network-state calls below, which all go
        // through it.
        config = new Config(this);
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = null;
            // If the lookup fails, versionCode stays 0 and versionName stays "".
            info = manager.getPackageInfo(this.getPackageName(), PackageManager.GET_META_DATA);
            versionCode = info.versionCode;
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // 初始化缓存路径
        MemoryCache.getInstance().init(this);
        initImageLoader(this);
        netWorkFlag = NetWorkUtils.isNetworkAvailable(this);
        userId = config.getUser("id");

        // 捕获异常
        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false);// appid
        // The crash report user is tagged as id#realName, for example 42# followed by the stored
        // realName; this step is skipped when no user id is stored.
        if (!TextUtils.isEmpty(userId))
            CrashReport.setUserId(userId + "#" + config.getUser("realName"));// 报告中包含具体的用户ID,方便开发者调试异常

        // 注册网络状态切换广播
        IntentFilter filter = new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION);
        // The receiver is never unregistered, so it lives as long as the process.
        registerReceiver(new NetWorkStatusChangeReceiver(), filter);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        sWidth = dm.widthPixels;
        sHeight = dm.heightPixels;
        disUtil = new DisplayUtil(this);
        IMEI = config.getAppkey("appkey");
        // 初始化环信
        HXChatHelper.getInstance().init(this);
    }

    public static AbleApplication getInstance() {
        return instance;
    }

    /**
     * Images are cached in memory and on disk under WisdomTree/image/ in the app's own cache
     * directory, with one placeholder drawable shown while loading, for an empty URI and on
     * failure. RGB_565 uses 2 bytes per pixel instead of the 4 that ARGB_8888 uses.
     */
    private void initImageLoader(Context context) {
        // 初始化imageLoad缓存
        File cacheDir = StorageUtils.getOwnCacheDirectory(context, "WisdomTree/image/");
        // 显示图片的相关配置选项
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheInMemory(true).cacheOnDisc(true)
                .showStubImage(R.drawable.load_default_img) // 加载过程中显示的图片
                .showImageForEmptyUri(R.drawable.load_default_img) // 加载一个空路径返回什么
                .showImageOnFail(R.drawable.load_default_img).bitmapConfig(Bitmap.Config.RGB_565);
        DisplayImageOptions options = builder.build();
        ImageLoaderConfiguration.Builder builder1 = new ImageLoaderConfiguration.Builder(context)
                .defaultDisplayImageOptions(options);
        // Five loader threads run at NORM_PRIORITY - 2, which is 3, below normal work. LIFO loads
        // the most recently requested images first. Weak references let memory-cached bitmaps be
        // reclaimed, only one size of each image is kept in memory, and disk copies are written as
        // PNG and capped at 400x400.
        ImageLoaderConfiguration config = builder1.memoryCacheExtraOptions(400, 400)
                .discCacheExtraOptions(400, 400, Bitmap.CompressFormat.PNG, 70, null).threadPoolSize(5)
                .threadPriority(Thread.NORM_PRIORITY - 2).memoryCache(new WeakMemoryCache())
                .denyCacheImageMultipleSizesInMemory().discCache(new UnlimitedDiscCache(cacheDir))
                .tasksProcessingOrder(QueueProcessingType.LIFO).build();
        iLoader = ImageLoader.getInstance();
        // Library logging is turned off before init, so its start-up output is silenced too.
        L.disableLogging();
        iLoader.init(config);
    }

    /**
     * Only one listener is held; a new call replaces the previous one, and passing null stops
     * notifications.
     */
    public static void setNetStateLisenter(NetStateListener lisenter) {
        AbleApplication.netStateListener = lisenter;
    }

    /**
     * 网络状态改变的广播接收器
     */
    public class NetWorkStatusChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Each connectivity broadcast recomputes the state: the listener gets FileUtil's state
            // code, while Config and netWorkFlag get a plain available flag.
            int netState = FileUtil.getNetWork(getApplicationContext());
            if (netStateListener != null)
                netStateListener.onNetStateChange(netState);
            config.setNetState(NetWorkUtils.isNetworkAvailable(context));
            netWorkFlag = NetWorkUtils.isNetworkAvailable(context);
        }

    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // attachBaseContext runs before onCreate, so the secondary dex files are installed before
        // any class in them is loaded.
        MultiDex.install(this);
    }


}
