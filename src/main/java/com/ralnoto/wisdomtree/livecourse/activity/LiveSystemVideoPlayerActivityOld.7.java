package com.ralnoto.wisdomtree.livecourse.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.course.course.activity.CourseDirectoryBarrage;
import com.ralnoto.wisdomtree.livecourse.utils.LiveReplayInfo;
import com.ralnoto.wisdomtree.livecourse.utils.TalkUtils;
import com.ralnoto.wisdomtree.receiver.WifiBroadCastReceiver;
import com.ralnoto.wisdomtree.utils.SharedPreferenceUtil;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.vlc.VlcMediaPlayerView;
import com.ralnoto.wisdomtree.vote.VoteMess;
import com.ralnoto.wisdomtree.widget.MyAlertDialog;
import com.ralnoto.wisdomtree.widget.MyListView;
import com.baidu.mobstat.StatService;
import com.tencent.TIMCallBack;
import com.tencent.TIMGroupManager;
import com.tencent.TIMManager;
import java.io.IOException;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Player screen for a live course. It shows the video with brightness and volume gestures, and
 * danmu, question and vote tabs.
 */
@SuppressLint({"HandlerLeak", "SimpleDateFormat"})
public class LiveSystemVideoPlayerActivityOld extends BaseActivity implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener, View.OnTouchListener, LiveCourseSystemTalkAdapter.OnLiveClickListener, SurfaceHolder.Callback, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener, DialogInterface.OnKeyListener, TextWatcher, VlcMediaPlayerView.MediaPlayStatusClickListener {

    private MyListView asklist;
    private View barrageEdit;
    private ImageView barrageImg;
    private RelativeLayout bottomLayout;
    private Button btn_ask_send;
    private LiveCourseSystemTalkAdapter danmuAdapter;
    private MyListView danmulist;
    private MyAlertDialog dialog;
    private EditText et_ask;
    private FrameLayout fl_examine;
    private int from;
    private int h;
    private boolean isLandscape;
    private RelativeLayout layout_top;
    private View line;
    private LiveReplayInfo liveinfo;
    private LinearLayout llCurrentStream;
    private LinearLayout mLeftAskLine;
    private LinearLayout mLeftLine;
    private LinearLayout mRightLine;
    PowerManager.WakeLock m_wklk;
    private VlcMediaPlayerView mediaPlayerView;
    private MyOrientoinListener myOrientoinListener;
    private ImageView no_danmu_list;
    private ImageView no_quest_list;
    private ImageView no_vote_live;
    private ProgressBar progressBar;
    private RadioGroup radiogroup;
    private LinearLayout rl;
    private RelativeLayout rl_bottom;
    private Button scaleBtn;
    private RelativeLayout surfaceLayout;
    private LinearLayout svStreamUrl;
    private LiveCourseSystemTalkAdapter talkAdapter;
    private TextView tvStream;
    private String urlVideo;
    private CourseDirectoryBarrage videoBarrage;
    private RelativeLayout vote;
    private int w;
    private WifiBroadCastReceiver wifiReceiver;
    private boolean showSatisfaction;
    private boolean isEventBus;
    private boolean isflag;
    boolean isProgress;

    private float py;

    private ArrayList<TalkUtils> talks;
    private ArrayList<TalkUtils> danmus;
    private ArrayList<Line> lines;
    private LiveVoteListAdapter adapter;

    private boolean stopThread;
    private int sendAskTime;
    private boolean isShowStreamUrl;
    private boolean isShared;


    private boolean isOpenDanmu;

    public int isAttendance;

    private Handler visiblehandler;

    private boolean isClick;
    private boolean isMove;

    private boolean isStartTime;


    private boolean clickQQShare;

    private int n;
    private int screen;
    private boolean m;
    private String groupId;

    @Override
    protected void onRestart() {
        // This runs only when the activity restarts in landscape with clickQQShare set, and it
        // sends a back key event through the shell. clickQQShare stays set unless isHome is true,
        // so the next restart repeats it.
        if (isLandscape) {
            if (clickQQShare) {
                Runtime runtime = Runtime.getRuntime();//获取当前程序的运行进对象
                try {
                    runtime.exec("input keyevent 4");//调用底层指令返回
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (isHome) {
                    clickQQShare = false;
                }
            }
        }
        // Playback restarts from urlVideo only once isHome is true, and then isShared clears so
        // later restarts do not replay it. isflag or a missing player or URL blocks the restart.
        if (isShared) {
            if(isHome){
                isShared = false;
                if (urlVideo != null && mediaPlayerView != null && !isflag) {
                    mediaPlayerView.playByUrl(urlVideo, true);
                }
            }
        }
        // The progress bar is shown on every restart, whether or not playback restarts.
        super.onRestart();
        progressBar.setVisibility(View.VISIBLE);

    }

    @Override
    public void onResume() {
        super.onResume();
        // The wake lock is acquired here and released in onPause, so it is held only while the
        // activity is in the foreground.
        m_wklk.acquire();
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        m_wklk.release();
        StatService.onPause(this);
    }

    @Override
    protected void onStop() {
        if (null != dialog) {
            dialog.dismiss();
            dialog = null;
        }
        if (mediaPlayerView != null) {
            mediaPlayerView.videoStop();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (myOrientoinListener != null) {
            myOrientoinListener.disable();
        }
        if (isEventBus) {
            EventBus.getDefault().unregister(this);
        }
        if (groupId != null) {
            // The IM logout runs only after leaving the group succeeds. Failures of either call
            // are ignored.
            TIMGroupManager.getInstance().quitGroup(groupId, new TIMCallBack() {
                @Override
                public void onError(int code, String s) {

                }

                @Override
                public void onSuccess() {
                    TIMManager.getInstance().logout(new TIMCallBack() {
                        @Override
                        public void onError(int i, String s) {
                        }

                        @Override
                        public void onSuccess() {
                        }
                    });
                }
            });
        }

        String json = getDanmuJsonString();
        if (!TextUtils.isEmpty(json)) {
            // Danmu outlive the activity under a key made of the user id and live id; user 7 in
            // live 42 gives "7-42". Nothing is written when there are none.
            SharedPreferenceUtil.putString(AbleApplication.userId + "-" + liveinfo.liveId, json, this);
        }
        m_wklk.release();
        stopThread = true;
        isStartTime = false;
        isProgress = false;
        if (mediaPlayerView != null) {
            // Stop and destroy run in that order on one pool thread, after this method has
            // returned.
            ThreadPoolUtils.execute(new Runnable() {
                @Override
                public void run() {
                    mediaPlayerView.videoStop();
                    mediaPlayerView.videoDestroy();
                }
            });
        }
        if (videoBarrage != null) {
            videoBarrage.onDestroy();
        }
        if (null != dialog) {
            dialog.dismiss();
            dialog = null;
        }
        // wifiReceiver must have been registered before this point, or unregisterReceiver throws
        // IllegalArgumentException.
        unregisterReceiver(wifiReceiver);
        super.onDestroy();
    }

    /**
     * 返回弹幕 json 字符串,没有弹幕时返回 null
     */
    private String getDanmuJsonString() {
        // The output shape is {"danmus":[{"realName","content","fullHeadPicPath","userId"}]}. A
        // JSONException leaves the result null, the same as having no danmu.
        String json = null;
        try {
            JSONArray jsonArray = new JSONArray();
            JSONObject obj = new JSONObject();
            if (danmus != null && danmus.size() > 0) {
                int size = danmus.size();
                for (int i = 0; i < size; i++) {
                    JSONObject danmuJson = new JSONObject();
                    danmuJson.put("realName", danmus.get(i).realName);
                    danmuJson.put("content", danmus.get(i).content);
                    danmuJson.put("fullHeadPicPath", danmus.get(i).fullHeadPicPath);
                    danmuJson.put("userId", danmus.get(i).userId);
                    jsonArray.put(danmuJson);
                }
                obj.put("danmus", jsonArray);
                json = obj.toString();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;

    }

    private int newLauncher;
    private ArrayList<VoteMess> votes;
    private boolean isteavote;

    // Applies the layout for the current isLandscape, with from deciding how. When from is 2 it
    // follows isLandscape, 1 is always landscape full screen, and any other value is landscape
    // without changing the window flags.
    private void changeLauncher() {
        if (screen == 3) {
            m = false;
        }


        // newLauncher is 2 for landscape and 1 for portrait.
        if (isLandscape) {
            newLauncher = 2;
        } else {
            newLauncher = 1;
        }
        disMissDialog();
        WindowManager.LayoutParams attrs = getWindow().getAttributes();

        if (from == 2) {
            if (isLandscape) {
                setGifViewLayout(15, 15, 80);
                if (isOpenDanmu) {
                    barrageImg.setTag("true");
                    doListener(4, "true");
                    barrageImg.setImageResource(R.drawable.video_barrage_on);
                }
                // Assigning flags replaces every other window flag, not just the full-screen one.
                attrs.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN;
                getWindow().setAttributes(attrs);
                n = 2;
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                // The top progress text shows only in attendance mode, and there it is hidden when
                // the student is not watching online, leave is agreed and attendance is done.
                // Outside attendance mode it is always hidden.
                if (isAttendance == 1) {
                    if (liveinfo != null && liveinfo.studentInfo != null && liveinfo.studentInfo.isWatchOnline.intValue() == 0 && liveinfo.studentInfo.isAgreeLeave.intValue() == 1 && liveinfo.studentInfo.isDoAttendance == 1) {
                        tvProgressTop.setVisibility(View.GONE);
                    } else {
                        tvProgressTop.setVisibility(View.VISIBLE);
                    }
                } else {
                    tvProgressTop.setVisibility(View.GONE);
                }
                tvStream.setVisibility(View.VISIBLE);
                if (lines != null && lines.size() > 0)
                    llCurrentStream.setVisibility(View.VISIBLE);
                setTopBarrageVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.GONE);
                // -1 is MATCH_PARENT, so the video spans the full width and takes w as its height.
                setButLayoutParams(-1, w);
                scaleBtn.setBackgroundResource(R.drawable.portrait);
                scaleBtn.setVisibility(View.GONE);
            } else {
                setGifViewLayout(10, 10, 58);
                if (radiogroup.getCheckedRadioButtonId() == R.id.left_ask) {
                    talkAdapter.setData(talks, 1);
                    if (talks != null && talks.size() > 0) {
                        no_quest_list.setVisibility(View.INVISIBLE);
                    } else {
                        no_quest_list.setVisibility(View.VISIBLE);
                    }
                } else if (radiogroup.getCheckedRadioButtonId() == R.id.left) {
                    danmuAdapter.setData(danmus, 3);
                    if (danmus != null && danmus.size() > 0) {
                        no_danmu_list.setVisibility(View.INVISIBLE);
                    } else {
                        no_danmu_list.setVisibility(View.VISIBLE);
                    }
                }
                // Portrait always turns the barrage off, whatever isOpenDanmu holds.
                barrageImg.setTag("false");
                doListener(4, "false");
                barrageImg.setImageResource(R.drawable.video_barrage_off);
                setTopBarrageVisibility(View.GONE);
                attrs.flags = WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN;
                getWindow().setAttributes(attrs);
                // n is 2 in landscape. In portrait it is 0 when screen is 3, otherwise 1.
                if (screen == 3) {
                    n = 0;
                } else {
                    n = 1;
                }
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                if (lines != null && lines.size() > 0) {
                    tvStream.setVisibility(View.GONE);
                }
                tvProgressTop.setVisibility(View.GONE);
                llCurrentStream.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.VISIBLE);
                barrageEdit.setVisibility(View.GONE);

                // The portrait video area is w by one third of h, e.g. 1080 by 640 when h is 1920.
                setButLayoutParams(w, h / 3);
                scaleBtn.setBackgroundResource(R.drawable.landscape);
                scaleBtn.setVisibility(View.VISIBLE);

            }
        } else if (from == 1) {
            setGifViewLayout(15, 15, 80);
            attrs.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attrs);
            n = 2;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            setTopBarrageVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.GONE);
            setButLayoutParams(-1, w);
            scaleBtn.setBackgroundResource(R.drawable.portrait);
            scaleBtn.setVisibility(View.GONE);
        } else {
            setGifViewLayout(15, 15, 80);
            bottomLayout.setVisibility(View.GONE);
            n = 2;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            setButLayoutParams(-1, w);
            scaleBtn.setBackgroundResource(R.drawable.portrait);
            scaleBtn.setVisibility(View.GONE);
        }
    }

    // The result is true only when videoTag matches the state asked for. Types -1 to 4 expect
    // videoTag one higher (type 2 needs videoTag 3). Type 5 needs videoTag 5 with the current time
    // equal to the total time, and type 6 needs videoTag 6. Without a player it is always false.
    private boolean checkVideoState(int type) {
        boolean tab = false;
        if (mediaPlayerView != null) {
            if (type == -1 && videoTag == 0) {
                tab = true;
            } else if (type == 0 && videoTag == 1) {
                tab = true;
            } else if (type == 1 && videoTag == 2) {
                tab = true;
            } else if (type == 2 && videoTag == 3) {
                tab = true;
            } else if (type == 3 && videoTag == 4) {
                tab = true;
            } else if (type == 4 && videoTag == 5) {
                tab = true;
            } else if (type == 5 && videoTag == 5 && mediaPlayerView.getTotalTime() == mediaPlayerView.getCurrentTime()) {
                tab = true;
            } else if (type == 6 && videoTag == 6) {
                tab = true;
            }
        }

        return tab;
    }

    //设置视频区域的宽高
    private void setButLayoutParams(int w, int h) {
        // The parameters shadow the fields w and h. The params are set and applied, then fetched
        // again and reapplied.
        ViewGroup.LayoutParams param = surfaceLayout.getLayoutParams();
        param.height = h;
        param.width = w;
        surfaceLayout.setLayoutParams(param);
        param = surfaceLayout.getLayoutParams();
        if (null != param) {
            param.height = h;
            param.width = w;
        }
        surfaceLayout.setLayoutParams(param);
    }



    private boolean isLight;
    private Toast myToast;
    private View viewL;
    private TextView tvProgressTop;
    private ProgressBar barL;
    private AudioManager am;
    private View viewV;
    private ProgressBar barV;
    private int curLight;
    private int curVioce;

    // One toast is shared between a brightness view and a volume view. Changing mode cancels the
    // current toast so the other view appears at once.
    private void changeValue(boolean isLight) {
        try {
            if (this.isLight != isLight) {
                if (null != myToast) {
                    myToast.cancel();
                }
                this.isLight = isLight;
            }
            // This block is built once, on first use. It also reloads curLight from the system
            // brightness and curVioce from the music stream, so the step onTouch applied just
            // before the first call is replaced by the system values.
            if (null == myToast) {
                myToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
                curLight = Settings.System.getInt(this.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
                viewL = View.inflate(this, R.layout.livecourse_video_toast, null);
                final TextView nameL = (TextView) viewL.findViewById(R.id.value);
                barL = (ProgressBar) viewL.findViewById(R.id.progressBar);
                ViewGroup.LayoutParams pL = barL.getLayoutParams();
                // The bars span three fifths of w, e.g. 648 px when w is 1080.
                pL.width = w * 3 / 5;
                barL.setLayoutParams(pL);
                nameL.setText("当前亮度");
                barL.setMax(255);

                this.am = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
                int maxV = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                curVioce = am.getStreamVolume(AudioManager.STREAM_MUSIC);
                viewV = View.inflate(this, R.layout.livecourse_video_toast, null);
                final TextView nameV = (TextView) viewV.findViewById(R.id.value);
                barV = (ProgressBar) viewV.findViewById(R.id.progressBar);
                ViewGroup.LayoutParams pV = barV.getLayoutParams();
                pV.width = w * 3 / 5;
                barV.setLayoutParams(pV);
                nameV.setText("当前音量");
                barV.setMax(maxV);
            }

            if (isLight) {
                myToast.setView(viewL);
                // The value is clamped to 20..255 and stored back, so dragging past either end
                // builds up no extra steps. A value of 128 gives a window brightness of about
                // 0.50.
                curLight = curLight > 255 ? 255 : curLight < 20 ? 20 : curLight;
                barL.setProgress(curLight);
                WindowManager.LayoutParams param = getWindow().getAttributes();
                param.screenBrightness = curLight / 255f;
                getWindow().setAttributes(param);
            } else {
                myToast.setView(viewV);
                barV.setProgress(curVioce);
                // FLAG_PLAY_SOUND plays a feedback tone on each change.
                am.setStreamVolume(AudioManager.STREAM_MUSIC, curVioce, AudioManager.FLAG_PLAY_SOUND);
            }
            myToast.show();
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
    }

    private float x;
    private float y;
    private boolean isX;
    private boolean isY;
    private float disVioce;

    @SuppressLint({"NewApi", "ClickableViewAccessibility"})
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Any touch clears isShowStreamUrl.
        if (isShowStreamUrl) {
            isShowStreamUrl = false;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            isClick = true;
            isMove = false;
            x = event.getX();
            py = y = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (isClick) {
                if (layout_top.getVisibility() == View.VISIBLE) {
                    layout_top.setVisibility(View.GONE);
                    rl_bottom.setVisibility(View.GONE);
                    if (showSatisfaction) {
                        fl_examine.setVisibility(View.GONE);
                    }
                    if (isLandscape) {
                        if (lines != null && lines.size() > 0) {
                            tvStream.setVisibility(View.GONE);
                        }
                    }
                    svStreamUrl.setVisibility(View.GONE);
                    // When from is 3 the barrage input is left as it is.
                    if (from != 3) {
                        barrageEdit.setVisibility(View.GONE);
                    }
                } else {
                    layout_top.setVisibility(View.VISIBLE);
                    rl_bottom.setVisibility(View.VISIBLE);
                    if (showSatisfaction) {
                        fl_examine.setVisibility(View.VISIBLE);
                    }
                    if (isLandscape) {
                        if (lines != null && lines.size() > 0) {
                            tvStream.setVisibility(View.VISIBLE);
                        }
                    }
                    if (from != 3) {
                        // This needs barrageImg to carry a tag. changeLauncher always sets it in
                        // portrait, and in landscape only when isOpenDanmu is set.
                        if ("true".equals(barrageImg.getTag().toString())) {
                            barrageEdit.setVisibility(View.VISIBLE);
                        } else {
                            barrageEdit.setVisibility(View.GONE);
                        }
                    }

                    // Any earlier hide timer is dropped, so the controls stay for a full 5000 ms
                    // after the latest tap. Message 2 is posted to visiblehandler.
                    visiblehandler.removeCallbacksAndMessages(null);
                    visiblehandler.sendEmptyMessageDelayed(2, 5000);
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // isX and isY are only ever cleared in this method, never set.
            if (isY) {
                if (Math.abs(y - event.getY()) > 10) {
                    isX = false;
                }
            }
            if (isX) {
                if (Math.abs(x - event.getX()) > 10) {
                    isY = false;
                }
            }
            // Leaving a 10 px box around the down point turns the gesture into a drag, so
            // ACTION_UP no longer toggles the controls.
            if (Math.abs(x - event.getX()) > 10 || Math.abs(y - event.getY()) > 10) {
                isClick = false;
            }
            if (isLandscape) {
                // In landscape the horizontal span is h, so the strips come from h. With h = 1920
                // the left strip is 0 to 640 and the right strip is 1280 to 1920, and touches in
                // the middle third change nothing. x is the down position, so the strip stays
                // fixed for the whole gesture.
                if (x > 0 && x < h / 3) {
                    if (!isMove) {
                        if (Math.abs(y - event.getY()) > 10) {
                            isMove = true;
                        }
                    }
                    if (isMove) {
                        // Brightness moves one step per MOVE event in the drag direction, and py
                        // is reset on every event. changeValue then clamps the result to 20..255.
                        if (py - event.getY() > 0) {
                            curLight++;
                        } else {
                            curLight--;
                        }
                        py = event.getY();
                        changeValue(true);
                    }
                } else if (x > h * 2 / 3 && x < h) {
                    if (!isMove) {
                        if (Math.abs(y - event.getY()) > 10) {
                            isMove = true;
                        }
                    }
                    if (isMove) {
                        if (py - event.getY() > 0) {
                            // Volume moves one step only after 30 px of travel since py, and py is
                            // reset only when a step is taken. A drag made of small moves
                            // totalling 95 px therefore changes it by 3, while one jump of 95 px
                            // changes it by 1.
                            disVioce = py - event.getY();
                            if (disVioce >= 30) {
                                curVioce++;
                                py = event.getY();
                            }
                        } else {
                            disVioce = event.getY() - py;
                            if (disVioce >= 30) {
                                curVioce--;
                                py = event.getY();
                            }
                        }
                        changeValue(false);
                    }
                }
            } else {
                if (x > 0 && x < w / 3) {
                    if (!isMove) {
                        if (Math.abs(y - event.getY()) > 10) {
                            isMove = true;
                        }
                    }
                    if (isMove) {
                        if (py - event.getY() > 0) {
                            curLight++;
                        } else {
                            curLight--;
                        }
                        py = event.getY();
                        changeValue(true);
                    }
                } else if (x > w * 2 / 3 && x < w) {
                    if (!isMove) {
                        if (Math.abs(y - event.getY()) > 10) {
                            isMove = true;
                        }
                    }
                    if (isMove) {
                        if (py - event.getY() > 0) {
                            disVioce = py - event.getY();
                            if (disVioce >= 30) {
                                curVioce++;
                                py = event.getY();
                            }
                        } else {
                            disVioce = event.getY() - py;
                            if (disVioce >= 30) {
                                curVioce--;
                                py = event.getY();
                            }
                        }
                        changeValue(false);
                    }
                }
            }
        }
        // Consuming every event, ACTION_DOWN included, is what makes the view deliver the MOVE and
        // UP events that follow.
        return true;
    }


    //切换互动方式
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each tab sets its own underline, list and empty-state image and hides the others.
        switch (checkedId) {
            case R.id.left://弹幕
                mLeftLine.setVisibility(View.VISIBLE);
                mLeftAskLine.setVisibility(View.INVISIBLE);
                // Students keep the vote underline's space with INVISIBLE, while others drop it
                // with GONE.
                if (liveinfo.isStudent == 1) {
                    mRightLine.setVisibility(View.INVISIBLE);
                } else {
                    mRightLine.setVisibility(View.GONE);
                }
                danmulist.setVisibility(View.VISIBLE);
                no_quest_list.setVisibility(View.INVISIBLE);
                asklist.setVisibility(View.INVISIBLE);
                vote.setVisibility(View.INVISIBLE);
                et_ask.setText("");
                et_ask.setHint("输入想发射的弹幕");
                btn_ask_send.setText("发送");
                // Every tab change leaves the send button with no listener and the disabled shape.
                btn_ask_send.setOnClickListener(null);
                // setBackground exists only from API 16, so older versions need
                // setBackgroundDrawable.
                if (Build.VERSION.SDK_INT >= 16)
                    btn_ask_send.setBackground(getResources().getDrawable(R.drawable.my_not_ask_shapr));
                else
                    btn_ask_send.setBackgroundDrawable(getResources()
                            .getDrawable(R.drawable.my_not_ask_shapr));
                rl.setVisibility(View.VISIBLE);
                line.setVisibility(View.VISIBLE);
                if (danmus != null && danmus.size() > 0) {
                    danmuAdapter.setData(danmus, 3);
                    no_danmu_list.setVisibility(View.INVISIBLE);
                } else {
                    no_danmu_list.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.right://投票
                vote.setVisibility(View.VISIBLE);
                mLeftLine.setVisibility(View.INVISIBLE);
                mLeftAskLine.setVisibility(View.INVISIBLE);
                mRightLine.setVisibility(View.VISIBLE);
                asklist.setVisibility(View.INVISIBLE);
                danmulist.setVisibility(View.INVISIBLE);
                no_danmu_list.setVisibility(View.INVISIBLE);
                no_quest_list.setVisibility(View.INVISIBLE);
                rl.setVisibility(View.GONE);
                line.setVisibility(View.GONE);

                if (votes != null && votes.size() > 0) {
                    no_vote_live.setVisibility(View.GONE);
                    if (radiogroup.getCheckedRadioButtonId() == R.id.right) {
                        adapter.setData(votes, systemTime);
                    }
                } else {
                    no_vote_live.setVisibility(View.VISIBLE);
                    no_vote_live.setImageResource(R.drawable.novote_live);
                    // With no votes loaded, the list is fetched unless isteavote is set.
                    if (!isteavote) {
                        initVoteList();
                    }
                }
                break;
            case R.id.left_ask://提问
                mLeftLine.setVisibility(View.INVISIBLE);
                mLeftAskLine.setVisibility(View.VISIBLE);
                asklist.setVisibility(View.VISIBLE);
                no_danmu_list.setVisibility(View.INVISIBLE);
                danmulist.setVisibility(View.INVISIBLE);
                vote.setVisibility(View.INVISIBLE);
                rl.setVisibility(View.VISIBLE);
                line.setVisibility(View.VISIBLE);
                if (liveinfo.isStudent == 1) {
                    mRightLine.setVisibility(View.INVISIBLE);
                } else {
                    mRightLine.setVisibility(View.GONE);
                }
                if (talks != null && talks.size() > 0) {
                    talkAdapter.setData(talks, 1);
                    no_quest_list.setVisibility(View.INVISIBLE);
                } else {
                    no_quest_list.setVisibility(View.VISIBLE);
                }
                // A running cooldown shows its seconds left, e.g. 12 gives "12(s)".
                if (sendAskTime > 0) {
                    btn_ask_send.setOnClickListener(null);
                    btn_ask_send.setText(sendAskTime + "(s)");
                    if (Build.VERSION.SDK_INT >= 16)
                        btn_ask_send.setBackground(getResources().getDrawable(R.drawable.my_not_ask_shapr));
                    else
                        btn_ask_send.setBackgroundDrawable(getResources()
                                .getDrawable(R.drawable.my_not_ask_shapr));
                } else if (sendAskTime <= 0) {
                    btn_ask_send.setText("提交");
                    btn_ask_send.setOnClickListener(null);
                    if (Build.VERSION.SDK_INT >= 16)
                        btn_ask_send.setBackground(getResources()
                                .getDrawable(R.drawable.my_not_ask_shapr));
                    else
                        btn_ask_send.setBackgroundDrawable(getResources()
                                .getDrawable(R.drawable.my_not_ask_shapr));

                }
                et_ask.setText("");
                et_ask.setHint("提个问题吧");
                break;
            default:
                break;
        }
    }

    private long systemTime;
    private int videoTag;
}
