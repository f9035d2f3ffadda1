/*
 * Plays a live stream from the livePath extra on a SurfaceView through VideoPlayer, with two
 * selectable qualities and gesture control of brightness and volume. onCreate posts a log entry.
 * init then wires the views, creates the player, sizes the surface for landscape and starts the
 * standard stream; choosing rb1 or rb2 restarts the player on livePath plus "_100" or on livePath
 * itself. mHandler receives the player's messages on the UI thread: what 1 re-applies the current
 * surface size, and what 2 carries a player event that may hide the loading bar. Vertical drags on
 * the outer thirds of the surface change curLight or curVioce, and changeValue clamps, applies and
 * shows these values in a reused Toast.
 */
package com.ralnoto.wisdomtree.livecourse.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.player.VideoPlayer;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.widget.PageTop;
import com.baidu.mobstat.StatService;

import java.util.HashMap;

/**
 * 直播播放界面
 *
 */
@SuppressWarnings("deprecation")
public class MyLiveActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Set to true in init and flipped on each rightBtn1 click; it chooses both the requested
     * orientation and the surface size.
     */
    private boolean isLandscape;// true:风景；false:肖像
    private VideoPlayer player;
    private RelativeLayout surfaceLayout;
    private SurfaceView surfaceView;
    private RadioGroup radioGroup;
    private PageTop title;
    private ProgressBar progressBar;

    private AudioManager audioManager;
    private View viewL;
    private View viewV;
    private ProgressBar barL;
    private ProgressBar barV;
    private Toast myToast;
    /**
     * Read from AbleApplication once in init. Landscape code uses screenHeight as the horizontal
     * extent, so the two sizes swap roles with the orientation.
     */
    private int screenHeight;
    private int screenWidth;
    /**
     * Brightness on the 0 to 255 system scale, kept between 20 and 255 by changeValue.
     */
    private int curLight;
    /**
     * Music-stream volume, kept between 0 and that stream's maximum by changeValue.
     */
    private int curVioce;
    private boolean isLight;
    private float downX;
    private float downY;
    /**
     * Y of the last point that changed a value; drags are measured from here, not from downY.
     */
    private float lastY;
    private float disVioce;
    // 流畅路径
    private String fluencyPath;
    // 标清路径
    private String standardPath;
    //日志的url
    private static final String logUrl = IP.HXAPP + "/app-web-service/appserver/base/addLog";

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // Uses the same sizes as changeLauncher, so a what 1 message restores the box for
                // the current orientation.
                if (isLandscape) {
                    setButLayoutParams(screenHeight, screenWidth);
                } else {
                    setButLayoutParams(screenWidth, screenHeight / 3);
                }
            } else if (msg.what == 2) {
                // Event code read from the message's data Bundle; codes not listed here are
                // ignored too.
                int event = msg.getData().getInt("event");
                if (event == 259 || event == 265
                        || event == 272
                        || event == 276) {
                    // 这些播放器事件不做处理
                } else if (event == 266) {
                    // Both 266 and 260 hide the loading bar; only 266 also shows the failure
                    // message.
                    progressBar.setVisibility(View.GONE);
                    showToastLong("视频播放失败");
                } else if (event == 260) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.livecourse_video);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Sent before init, so the log goes out even when livePath is empty.
        sendErroiMessagge();
        init();
    }

    private void init() {
        screenHeight = AbleApplication.sHeight;
        screenWidth = AbleApplication.sWidth;
        title = (PageTop) findViewById(R.id.title);
        surfaceLayout = (RelativeLayout) findViewById(R.id.surfaceLayout);
        surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        surfaceView.setOnTouchListener(this);

        // 给ProgressBar设定长宽
        ViewGroup.LayoutParams param = progressBar.getLayoutParams();
        // Example with screenHeight 1920 and screenWidth 1080: the bar becomes 192 wide and 216
        // high.
        param.width = screenHeight / 10;//设定宽度
        param.height = screenWidth / 5;//设定高度
        progressBar.setLayoutParams(param);

        radioGroup = (RadioGroup) findViewById(R.id.rg);
        radioGroup.setVisibility(View.VISIBLE);
        radioGroup.setOnCheckedChangeListener(this);
        player = new VideoPlayer();
        // The surface is given to the player before init. changeLauncher runs after init because
        // setButLayoutParams reads player fields.
        player.setSurface(surfaceView);
        player.init(this, mHandler);
        isLandscape = true;//初始化为风景
        changeLauncher();
        Intent intent = getIntent();
        standardPath = intent.getStringExtra("livePath");
        // The fluency stream is the standard address with "_100" appended; rb1 switches to it.
        fluencyPath = standardPath + "_100";
        // With no livePath nothing plays and only a toast is shown.
        if(!TextUtils.isEmpty(standardPath)){
            player.setUrl(standardPath);
            player.startPlay();
        }else{
            showToast("直播地址为空！");
        }
    }

    /**
     * 发送日志
     */
    private void sendErroiMessagge() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("project","android");
        // userId is sent only when AbleApplication has one; the other fields are fixed values.
        if (AbleApplication.userId != null) {
            map.put("userId", AbleApplication.userId);
        }
        map.put("module", "14");
        map.put("content", "扫描到直播");
        map.put("errorInfo", "扫描到直播");
        // The Handler passed here has no handleMessage override, so nothing in this activity acts
        // on the reply.
        ThreadPoolUtils.execute(new Handler(), logUrl, map, 1);
    }

    private void setButLayoutParams(int layoutWidth, int layoutHeight) {
        // The drawing buffer keeps the video's own size, while the view and its container below
        // are stretched to the requested box.
        player.mSurfaceHolder.setFixedSize(player.mVideoWidth, player.mVideoHeight);
        ViewGroup.LayoutParams param = surfaceView.getLayoutParams();
        param.height = layoutHeight;
        param.width = layoutWidth;
        surfaceView.setLayoutParams(param);
        param = surfaceLayout.getLayoutParams();
        param.height = layoutHeight;
        param.width = layoutWidth;
        surfaceLayout.setLayoutParams(param);
        player.mSurface.invalidate();
    }

    private void changeLauncher() {
        if (isLandscape) {
            // Landscape hides the title and fills the screen, with screenHeight as the width.
            // Portrait shows the title and uses the full width and a third of screenHeight, e.g.
            // 1080 by 640 on a 1080 by 1920 screen.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            title.setVisibility(View.GONE);
            setButLayoutParams(screenHeight, screenWidth);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            title.setVisibility(View.VISIBLE);
            setButLayoutParams(screenWidth, screenHeight / 3);
        }
    }

    private void changeValue(boolean light) {
        try {
            // Switching between brightness and volume cancels the Toast on screen so the other
            // view can take its place.
            if (isLight != light) {
                if (myToast != null) {
                    myToast.cancel();
                }
                isLight = light;
            }
            // The Toast and both views are built only once. The starting brightness and volume are
            // read from the system only at that point, so later changes made outside this screen
            // are not picked up.
            if (myToast == null) {
                myToast = Toast.makeText(MyLiveActivity.this, "", Toast.LENGTH_SHORT);
                curLight = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
                viewL = View.inflate(MyLiveActivity.this, R.layout.livecourse_video_toast, null);
                TextView nameL = (TextView) viewL.findViewById(R.id.value);
                barL = (ProgressBar) viewL.findViewById(R.id.progressBar);
                // 初始亮度的进度
                ViewGroup.LayoutParams pL = barL.getLayoutParams();
                pL.width = screenWidth * 3 / 5;
                barL.setLayoutParams(pL);
                nameL.setText("当前亮度");
                barL.setMax(255);

                audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                int maxV = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                curVioce = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                viewV = View.inflate(MyLiveActivity.this, R.layout.livecourse_video_toast, null);
                TextView nameV = (TextView) viewV.findViewById(R.id.value);
                barV = (ProgressBar) viewV.findViewById(R.id.progressBar);
                // 初始音量的进度
                ViewGroup.LayoutParams pV = barV.getLayoutParams();
                pV.width = screenWidth * 3 / 5;
                barV.setLayoutParams(pV);
                nameV.setText("当前音量");
                //设置进度最高值
                barV.setMax(maxV);
            }
            if (light) {
                myToast.setView(viewL);
                // Example: curLight 300 becomes 255 and 5 becomes 20. The window brightness is
                // curLight / 255, so 128 gives about 0.50; only this window is changed, not the
                // system setting.
                curLight = (curLight > 255) ? 255 : ((curLight < 20) ? 20 : curLight);
                barL.setProgress(curLight);
                WindowManager.LayoutParams param = getWindow()
                        .getAttributes();
                param.screenBrightness = (float) curLight / 255;
                getWindow().setAttributes(param);
            } else {
                myToast.setView(viewV);
                // Clamped against barV's maximum, which is the stream's max volume;
                // FLAG_PLAY_SOUND plays the feedback tone.
                curVioce = (curVioce > barV.getMax()) ? barV.getMax() : ((curVioce < 0) ? 0 : curVioce);
                barV.setProgress(curVioce);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                        curVioce, AudioManager.FLAG_PLAY_SOUND);
            }
            myToast.show();
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Becomes true once a drag moves more than 10 px vertically from its start; smaller movements
     * change nothing.
     */
    private boolean isMove = false;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Each touch starts a new gesture: the reference points reset, and the drag must pass
            // the 10 px threshold again.
            isMove = false;
            downX = event.getX();
            downY = event.getY();
            lastY = downY;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // 判断横向不能移动太大
            if (Math.abs(downX - event.getX()) > 10) {
            }
            // 判断纵向不能移动太大
            if (Math.abs(downY - event.getY()) > 10) {
            }
            if (isLandscape) {
                // Landscape splits the screenHeight extent into thirds: the left third sets
                // brightness, the right third sets volume, and the middle does nothing.
                if (downX > 0 && downX < (screenHeight / 3)) {
                    if (!isMove && Math.abs(downY - event.getY()) > 10) {
                        isMove = true;
                    }
                    if (isMove) {
                        // Brightness moves one step per move event in the finger's direction,
                        // however far the finger went.
                        if (lastY - event.getY() > 0) {
                            curLight++;
                        } else {
                            curLight--;
                        }
                        // 全屏左边时才会调亮度
                        lastY = event.getY();
                        changeValue(true);
                    }
                } else if (downX > (screenHeight * 2 / 3) && downX < screenHeight) {
                    if (!isMove && Math.abs(downY - event.getY()) > 10) {
                        isMove = true;
                    }
                    if (isMove) {
                        if (lastY - event.getY() > 0) {
                            // Volume moves one step only after 30 px of travel since lastY.
                            // Example: a 45 px upward move raises curVioce by 1 and resets lastY;
                            // a further 20 px leaves it unchanged, though changeValue still shows
                            // the Toast.
                            disVioce = lastY - event.getY();
                            if (disVioce >= 30) {
                                curVioce++;
                                lastY = event.getY();
                            }
                        } else {
                            disVioce = event.getY() - lastY;
                            if (disVioce >= 30) {
                                curVioce--;
                                lastY = event.getY();
                            }
                        }
                        // 全屏右边时才会调音量
                        changeValue(false);
                    }
                }
            } else {
                // Portrait follows the same rules, with screenWidth as the horizontal extent.
                if (downX > 0 && downX < (screenWidth / 3)) {
                    if (!isMove && Math.abs(downY - event.getY()) > 10) {
                        isMove = true;
                    }
                    if (isMove) {
                        if (lastY - event.getY() > 0) {
                            curLight++;
                        } else {
                            curLight--;
                        }
                        // 左边时调亮度
                        lastY = event.getY();
                        changeValue(true);
                    }
                } else if (downX > (screenWidth * 2 / 3) && downX < screenWidth) {
                    if (!isMove && Math.abs(downY - event.getY()) > 10) {
                        isMove = true;
                    }
                    if (isMove) {
                        if (lastY - event.getY() > 0) {
                            disVioce = lastY - event.getY();
                            if (disVioce >= 30) {
                                curVioce++;
                                lastY = event.getY();
                            }
                        } else {
                            disVioce = event.getY() - lastY;
                            if (disVioce >= 30) {
                                curVioce--;
                                lastY = event.getY();
                            }
                        }
                        // 右边时调音量
                        changeValue(false);
                    }
                }
            }
        }
        // Consumes every event so the surface keeps receiving the move events of the drag.
        return true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rightBtn1) {//全屏切换
            // Flips the mode, then re-applies the requested orientation and the surface size.
            isLandscape = !isLandscape;
            changeLauncher();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Starts playback again with play() when the activity returns and the player is not
        // already playing.
        if (player != null && !player.isPlaying()) {
            player.play();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        if (player != null && player.isPlaying()) {
            player.pause();
        }
        super.onPause();
        // Pairs with the StatService.onResume call in onResume.
        StatService.onPause(this);
    }

    @Override
    protected void onStop() {
        if (player != null && player.isPlaying()) {
            player.pause();
            player.stop();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Teardown runs in order: stop, release the player, detach the surface from LibVLC, then
        // destroy LibVLC. Nulling player makes the lifecycle checks skip it afterwards.
        if (player != null) {
            player.stop();
            player.deinit();
            player.getLibVLC().detachSurface();
            player.getLibVLC().destroy();
            player = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled here only in landscape; in portrait it falls through to super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN && isLandscape) {
            if (player != null) {
                player.pause();
                player.stop();
                player.deinit();
            }
            if (myToast != null) {
                myToast.cancel();
            }
            finish();
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            // Volume keys change curVioce by one step and are consumed, so the value goes through
            // the same clamp and Toast as a swipe.
            curVioce++;
            changeValue(false);
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            curVioce--;
            changeValue(false);
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    // 监听RadioButton的变化
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Both buttons stop any running playback, show the loading bar and restart the player on
        // the chosen address; mHandler hides the bar again on event 260 or 266.
        if (checkedId == R.id.rb1) {
            if (player != null && player.isPlaying()) {
                player.pause();
                player.stop();
            }
            progressBar.setVisibility(View.VISIBLE);
            player.setUrl(fluencyPath);
            Log.i("livePath", fluencyPath);
            player.startPlay();
        } else if (checkedId == R.id.rb2) {
            if (player != null && player.isPlaying()) {
                player.pause();
                player.stop();
            }
            progressBar.setVisibility(View.VISIBLE);
            player.setUrl(standardPath);
            Log.i("livePath", String.valueOf(standardPath));
            player.startPlay();
        }
    }
}
