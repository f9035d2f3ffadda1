package com.ralnoto.wisdomtree.livecourse.activity;
import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.course.course.activity.CourseDirectoryBarrage;
import com.ralnoto.wisdomtree.livecourse.utils.AskView;
import com.ralnoto.wisdomtree.livecourse.utils.LiveReplayInfo;
import com.ralnoto.wisdomtree.livecourse.utils.TalkUtils;
import com.ralnoto.wisdomtree.livecourse.utils.VoteView;
import com.ralnoto.wisdomtree.scan.MipcaActivityCapture;
import com.ralnoto.wisdomtree.utils.CameraUseable;
import com.ralnoto.wisdomtree.vlc.VlcMediaPlayerView;
import com.ralnoto.wisdomtree.widget.MyListView;
import java.util.ArrayList;
import org.json.JSONException;

/**
 * Older live-course player screen that routes every click, text change, player callback and vote
 * control through this one activity. Overlay controls auto-hide through message 2 on
 * visiblehandler, which most handlers re-arm for another 5000 ms.
 */
@SuppressLint({"HandlerLeak", "SimpleDateFormat"})
public class LiveSystemVideoPlayerActivityOld extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, View.OnTouchListener, LiveCourseSystemTalkAdapter.OnLiveClickListener, SurfaceHolder.Callback, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, DialogInterface.OnKeyListener, TextWatcher, VlcMediaPlayerView.MediaPlayStatusClickListener {
    @Override
    public void onClick(View v) {
        // 防止快速重复点击
        if ((System.currentTimeMillis() - clickTime) > 1000) {
            clickTime = System.currentTimeMillis();
            switch (v.getId()) {
                case R.id.backBtn:
                    // When from is 2 and the screen is landscape, back only returns to portrait. A
                    // second back press then closes the screen.
                    if (2 == from) {
                        if (isLandscape) {
                            isLandscape = !isLandscape;
                            changeLauncher();
                        } else {
                            // Result code 300 is set only after a sign-in, so the caller sees it
                            // only when isSigned is true.
                            if (isSigned)
                                setResult(300);
                            finish();
                        }
                    } else {
                        if (isSigned)
                            setResult(300);
                        finish();
                    }
                    break;
                case R.id.barrageEdit:
                    // The tag holds the string "true" or "false" and drives the toggle, so it must
                    // be set before the first click.
                    String tag1 = barrageEdit.getTag().toString();
                    if ("false".equals(tag1)) {
                        barrageEdit.setTag("true");
                        showBarrageView(true);
                    } else {
                        barrageEdit.setTag("false");
                        showBarrageView(false);
                    }
                    // Every pending message is cleared, not just message 2, before the 5 s
                    // auto-hide is scheduled again.
                    visiblehandler.removeCallbacksAndMessages(null);
                    visiblehandler.sendEmptyMessageDelayed(2, 5000);
                    break;
                case R.id.share_btn:
                    showWindow();
                    break;
                case R.id.barrageImg:
                    cancelToast(-1);
                    // The barrage switch keeps three things in step: the tag, isOpenDanmu and the
                    // icon. doListener(4, ...) gets the same "true"/"false" string.
                    String tag = barrageImg.getTag().toString();
                    if ("true".equals(tag)) {
                        isOpenDanmu = false;
                        barrageImg.setTag("false");
                        doListener(4, "false");
                        barrageImg.setImageResource(R.drawable.video_barrage_off);
                    } else {
                        isOpenDanmu = true;
                        barrageImg.setTag("true");
                        doListener(4, "true");
                        barrageImg.setImageResource(R.drawable.video_barrage_on);
                    }
                    visiblehandler.removeCallbacksAndMessages(null);
                    visiblehandler.sendEmptyMessageDelayed(2, 5000);
                    break;
                case R.id.sendBarrage:// 发送弹幕
                    hideSoftKeyBoard();
                    // Banned users get only the toast. No length or word check runs.
                    if (!bannedType) {
                        String content = barrageContent.getText().toString();
                        if (TextUtils.isEmpty(content)) {
                            cancelToast(-1);
                            showToast("请输入发送信息！");
                        } else {
                            // Barrage text is capped at 80 characters. Question text below allows
                            // 300.
                            if (content.length() > 80) {
                                cancelToast(-1);
                                showToast("最多只能输入80字哦");
                            } else {
                                // 敏感词检查
                                boolean isSensitive = false;
                                // The match is whole-text equality against each entry, not a
                                // substring search. The loop stops at the first hit.
                                for (int i = 0; !isSensitive && i < SensitiveVocabulary.length; i++) {
                                    if (content.equals(SensitiveVocabulary[i]))
                                        isSensitive = true;
                                }
                                if (isSensitive) {
                                    // flag(1) is used only when both Integer fields are non-null
                                    // and equal to 0. A null field falls through to flag(2), and
                                    // non-students always get flag(3).
                                    if (liveinfo.isStudent == 1 && liveinfo.studentInfo != null) {
                                        if (liveinfo.studentInfo.isWatchOnline != null && liveinfo.studentInfo.isWatchOnline == 0 && liveinfo.studentInfo.isAgreeLeave != null && liveinfo.studentInfo.isAgreeLeave == 0)
                                            flag(1);
                                        else
                                            flag(2);
                                    } else
                                        flag(3);
                                } else {
                                    // The 5 s auto-hide is re-armed only after a send goes
                                    // through. Rejected input leaves the timer as it was.
                                    doListener(11, content);
                                    visiblehandler.removeCallbacksAndMessages(null);
                                    visiblehandler.sendEmptyMessageDelayed(2, 5000);
                                }
                            }
                        }
                    } else {
                        cancelToast(17);
                        showToast("少年～你已被禁言！");
                    }
                    break;
                case R.id.rl_sin_about:
                    showDialog("温馨提示", 100, null, false, "观看本次直播或回放，进度达到80%就可获得见面课得分");
                    break;
                case R.id.under_line_tv:
                    // Without camera access the click only asks for permission, with request code
                    // 100, on API 23 and up. The scanner is not opened, so the user has to tap
                    // again.
                    if (!CameraUseable.isCameraUseable()) {
                        cancelToast(-1);
                        showToast("请开启相机权限");
                        if (android.os.Build.VERSION.SDK_INT >= 23)
                            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 100);
                    } else {
                        // Playback is paused before the scanner opens. isflag marks that the next
                        // resume is a return from scanning.
                        if (mediaPlayerView != null)
                            mediaPlayerView.videoPause();
                        isflag = true;
                        Intent it = new Intent();
                        it.setClass(this, MipcaActivityCapture.class);
                        it.putExtra("from", "live");
                        it.putExtra("liveId", liveinfo.liveId);
                        it.putExtra("sign_in_type", "2");
                        startActivity(it);
                    }
                    break;
                // Tapping the video toggles the overlay. The auto-hide timer is re-armed only when
                // showing it, not when hiding it.
                case R.id.rl_videoLayout:
                    if (layout_top.getVisibility() == View.VISIBLE) {
                        layout_top.setVisibility(View.GONE);
                        rl_bottom.setVisibility(View.GONE);
                        if (showSatisfaction)
                            fl_examine.setVisibility(View.GONE);
                        // The current-line label is shown only in landscape and only when at least
                        // one line exists.
                        if (isLandscape && lines != null && lines.size() > 0)
                            tvStream.setVisibility(View.GONE);
                        // Screens opened with from == 3 have no barrage controls. Hiding resets
                        // the input tag to "false", so it starts closed next time.
                        if (from != 3) {
                            barrageLayout.setVisibility(View.GONE);
                            barrageEdit.setVisibility(View.GONE);
                            barrageEdit.setTag("false");
                        }
                        if (svStreamUrl.getVisibility() == View.VISIBLE)
                            svStreamUrl.setVisibility(View.GONE);
                    } else {
                        layout_top.setVisibility(View.VISIBLE);
                        if (showSatisfaction)
                            fl_examine.setVisibility(View.VISIBLE);
                        // On show, the barrage input comes back only if barrages are switched on.
                        if (from != 3 && "true".equals(barrageImg.getTag().toString()))
                            barrageEdit.setVisibility(View.VISIBLE);
                        rl_bottom.setVisibility(View.VISIBLE);
                        if (isLandscape && lines != null && lines.size() > 0)
                            tvStream.setVisibility(View.VISIBLE);
                        visiblehandler.removeCallbacksAndMessages(null);
                        visiblehandler.sendEmptyMessageDelayed(2, 5000);
                    }
                    break;
                case R.id.examine_white:// 见面课满意度调查
                    // The survey opens only once the live start time has passed, and only if it
                    // has not been filled in yet.
                    if ((System.currentTimeMillis() - mLiveStartTime) >= 0) {
                        if (!isSurvey)
                            showSurveyDialog();
                    }
                    break;
                case R.id.scaleBtn:// 放大按钮
                    isLandscape = !isLandscape;
                    changeLauncher();
                    break;
                case R.id.ll_current_stream:
                    // Opening the line list cancels the auto-hide so the list stays while the user
                    // picks. Closing it re-arms the 5 s timer.
                    if (svStreamUrl.getVisibility() == View.GONE) {
                        visiblehandler.removeCallbacksAndMessages(null);
                        svStreamUrl.setVisibility(View.VISIBLE);
                        isShowStreamUrl = true;
                    } else {
                        visiblehandler.removeCallbacksAndMessages(null);
                        visiblehandler.sendEmptyMessageDelayed(2, 5000);
                        svStreamUrl.setVisibility(View.GONE);
                        isShowStreamUrl = false;
                    }
                    break;
                case R.id.tv_stream:
                    // This toggle does not touch the auto-hide timer.
                    if (svStreamUrl.getVisibility() == View.GONE)
                        svStreamUrl.setVisibility(View.VISIBLE);
                    else
                        svStreamUrl.setVisibility(View.GONE);
                    break;
                // Buttons map streamIndex 1..8 to lines.get(0..7). The button for index n needs
                // lines to hold at least n entries.
                case R.id.normal_one:
                    // While the player is busy the click returns here. That skips both the line
                    // change and the auto-hide re-arm.
                    if (checkVideoState(1)) {
                        showToast("努力加载中...请稍后再试");
                        return;
                    }
                    // Picking the line already in use changes nothing but still re-arms the
                    // auto-hide.
                    if (streamIndex != 1) {
                        tvStream.setText(lines.get(0).lineName);
                        // changeStyle() runs before the chosen button is set to black text on the
                        // white shape.
                        changeStyle();
                        streamIndex = 1;
                        normalOne.setTextColor(Color.parseColor("#000000"));
                        normalOne.setBackgroundResource(R.drawable.live_stream_shape_white);
                        svStreamUrl.setVisibility(View.GONE);
                        changeLine(lines.get(0).lineID);
                    }
                    visiblehandler.removeCallbacksAndMessages(null);
                    visiblehandler.sendEmptyMessageDelayed(2, 5000);
                    break;
                case R.id.normal_two:
                    if (checkVideoState(1)) {
                        showToast("努力加载中...请稍后再试");
                        return;
                    }
                    if (streamIndex != 2) {
                        tvStream.setText(lines.get(1).lineName);
                        changeStyle();
                        streamIndex = 2;
                        normalTwo.setTextColor(Color.parseColor("#000000"));
                        normalTwo.setBackgroundResource(R.drawable.live_stream_shape_white);
                        svStreamUrl.setVisibility(View.GONE);
                        changeLine(lines.get(1).lineID);
                    }
                    visiblehandler.removeCallbacksAndMessages(null);
                    visiblehandler.sendEmptyMessageDelayed(2, 5000);
                    break;
                case R.id.inner_one:
                    if (checkVideoState(1)) {
                        showToast("努力加载中...请稍后再试");
                        return;
                    }
                    if (streamIndex != 3) {
                        tvStream.setText(lines.get(2).lineName);
                        changeStyle();
                        streamIndex = 3;
                        innerOne.setTextColor(Color.parseColor("#000000"));
                        innerOne.setBackgroundResource(R.drawable.live_stream_shape_white);
                        svStreamUrl.setVisibility(View.GONE);
                        changeLine(lines.get(2).lineID);
                    }
                    visiblehandler.removeCallbacksAndMessages(null);
                    visiblehandler.sendEmptyMessageDelayed(2, 5000);
                    break;
                case R.id.inner_two:
                    if (checkVideoState(1)) {
                        showToast("努力加载中...请稍后再试");
                        return;
                    }
                    if (streamIndex != 4) {
                        tvStream.setText(lines.get(3).lineName);
                        changeStyle();
                        streamIndex = 4;
                        innerTwo.setTextColor(Color.parseColor("#000000"));
                        innerTwo.setBackgroundResource(R.drawable.live_stream_shape_white);
                        svStreamUrl.setVisibility(View.GONE);
                        changeLine(lines.get(3).lineID);
                    }
                    visiblehandler.removeCallbacksAndMessages(null);
                    visiblehandler.sendEmptyMessageDelayed(2, 5000);
                    break;
                case R.id.test_normal_one:
                    if (checkVideoState(1)) {
                        showToast("努力加载中...请稍后再试");
                        return;
                    }
                    if (streamIndex != 5) {
                        tvStream.setText(lines.get(4).lineName);
                        changeStyle();
                        streamIndex = 5;
                        testNormalOne.setTextColor(Color.parseColor("#000000"));
                        testNormalOne.setBackgroundResource(R.drawable.live_stream_shape_white);
                        svStreamUrl.setVisibility(View.GONE);
                        changeLine(lines.get(4).lineID);
                    }
                    visiblehandler.removeCallbacksAndMessages(null);
                    visiblehandler.sendEmptyMessageDelayed(2, 5000);
                    break;
                case R.id.test_normal_two:
                    if (checkVideoState(1)) {
                        showToast("努力加载中...请稍后再试");
                        return;
                    }
                    if (streamIndex != 6) {
                        tvStream.setText(lines.get(5).lineName);
                        changeStyle();
                        streamIndex = 6;
                        testNormalTwo.setTextColor(Color.parseColor("#000000"));
                        testNormalTwo.setBackgroundResource(R.drawable.live_stream_shape_white);
                        svStreamUrl.setVisibility(View.GONE);
                        changeLine(lines.get(5).lineID);
                    }
                    visiblehandler.removeCallbacksAndMessages(null);
                    visiblehandler.sendEmptyMessageDelayed(2, 5000);
                    break;
                case R.id.test_inner_one:
                    if (checkVideoState(1)) {
                        showToast("努力加载中...请稍后再试");
                        return;
                    }
                    if (streamIndex != 7) {
                        tvStream.setText(lines.get(6).lineName);
                        changeStyle();
                        streamIndex = 7;
                        testInnerOne.setTextColor(Color.parseColor("#000000"));
                        testInnerOne.setBackgroundResource(R.drawable.live_stream_shape_white);
                        svStreamUrl.setVisibility(View.GONE);
                        changeLine(lines.get(6).lineID);
                    }
                    visiblehandler.removeCallbacksAndMessages(null);
                    visiblehandler.sendEmptyMessageDelayed(2, 5000);
                    break;
                case R.id.test_inner_two:
                    if (checkVideoState(1)) {
                        showToast("努力加载中...请稍后再试");
                        return;
                    }
                    if (streamIndex != 8) {
                        tvStream.setText(lines.get(7).lineName);
                        changeStyle();
                        streamIndex = 8;
                        testInnerTwo.setTextColor(Color.parseColor("#000000"));
                        testInnerTwo.setBackgroundResource(R.drawable.live_stream_shape_white);
                        svStreamUrl.setVisibility(View.GONE);
                        changeLine(lines.get(7).lineID);
                    }
                    visiblehandler.removeCallbacksAndMessages(null);
                    visiblehandler.sendEmptyMessageDelayed(2, 5000);
                    break;
                case R.id.btn_ask_send:
                    if (!bannedType) {
                        // The send button serves two tabs. left_ask sends a question (max 300
                        // chars), left sends a barrage (max 80 chars).
                        if (radiogroup.getCheckedRadioButtonId() == R.id.left_ask) {
                            String ask = askview.askClick(et_ask);
                            if (!TextUtils.isEmpty(ask)) {
                                if (ask.length() > 300) {
                                    cancelToast(-1);
                                    showToast("最多只能输入300字哦");
                                } else {
                                    boolean isSensitive = false;
                                    for (int i = 0; !isSensitive && i < SensitiveVocabulary.length; i++) {
                                        if (ask.equals(SensitiveVocabulary[i]))
                                            isSensitive = true;
                                    }
                                    if (isSensitive) {
                                        if (liveinfo.isStudent == 1 && liveinfo.studentInfo != null) {
                                            if (liveinfo.studentInfo.isWatchOnline != null && liveinfo.studentInfo.isWatchOnline == 0 && liveinfo.studentInfo.isAgreeLeave != null && liveinfo.studentInfo.isAgreeLeave == 0)
                                                flag(1);
                                            else
                                                flag(2);
                                        } else
                                            flag(3);
                                    } else {
                                        try {
                                            TalkUtils sendTU = new TalkUtils();
                                            sendTU.userId = AbleApplication.userId;
                                            sendTU.content = ask;
                                            sendTU.fullHeadPicPath = AbleApplication.config.getUser("headPic");
                                            sendTU.realName = AbleApplication.config.getUser("realName");
                                            // School name falls back from the stored user profile,
                                            // to the student info, to an empty string. className
                                            // uses only the student info.
                                            if (!TextUtils.isEmpty(AbleApplication.config.getUser("schoolIdName")))
                                                sendTU.schoolName = AbleApplication.config.getUser("schoolIdName");
                                            else if (liveinfo.studentInfo != null && !TextUtils.isEmpty(liveinfo.studentInfo.schoolName))
                                                sendTU.schoolName = liveinfo.studentInfo.schoolName;
                                            else
                                                sendTU.schoolName = "";
                                            if (liveinfo.studentInfo != null && !TextUtils.isEmpty(liveinfo.studentInfo.className))
                                                sendTU.className = liveinfo.studentInfo.className;
                                            else
                                                sendTU.className = "";
                                            hideSoftKeyBoard();
                                            et_ask.setText("");
                                            et_ask.setHint("提个问题吧");
                                            // The local question list keeps at most 500 items. At
                                            // 500 the oldest is dropped before the new one is
                                            // added.
                                            if (talks != null && talks.size() >= 500)
                                                talks.remove(0);
                                            talks.add(sendTU);
                                            talkAdapter.setData(talks, 1);
                                            no_quest_list.setVisibility(View.INVISIBLE);
                                            // Bottom stacking and always-scroll are switched on
                                            // once, when the list first reaches 3 items. The flag
                                            // keeps this from repeating.
                                            if (!StackFromBottomAsk && talks != null && talks.size() >= 3) {
                                                StackFromBottomAsk = true;
                                                asklist.setStackFromBottom(true);
                                                asklist.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                                            }
                                            // The question is shown locally before sendAsk is
                                            // called, so it appears whether or not the send
                                            // succeeds.
                                            sendAsk(ask);
                                            // Removing the listener and greying the button blocks
                                            // further sends from this button in this method.
                                            btn_ask_send.setOnClickListener(null);
                                            // View.setBackground exists only from API 16. Older
                                            // devices use setBackgroundDrawable.
                                            if (Build.VERSION.SDK_INT >= 16)
                                                btn_ask_send.setBackground(getResources().getDrawable(R.drawable.my_not_ask_shapr));
                                            else
                                                btn_ask_send.setBackgroundDrawable(getResources().getDrawable(R.drawable.my_not_ask_shapr));
                                            // sendAskTime is set to 31 only on the question path.
                                            // The barrage path does not set it.
                                            sendAskTime = 31;
                                            asklist.setSelection(130);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        } else if (radiogroup.getCheckedRadioButtonId() == R.id.left) {
                            String ask = askview.askClick(et_ask);
                            if (!TextUtils.isEmpty(ask)) {
                                if (ask.length() > 80) {
                                    cancelToast(-1);
                                    showToast("最多只能输入80字哦");
                                } else {
                                    boolean isSensitive = false;
                                    for (int i = 0; !isSensitive && i < SensitiveVocabulary.length; i++) {
                                        if (ask.equals(SensitiveVocabulary[i]))
                                            isSensitive = true;
                                    }
                                    if (isSensitive) {
                                        if (liveinfo.isStudent == 1 && liveinfo.studentInfo != null) {
                                            if (liveinfo.studentInfo.isWatchOnline != null && liveinfo.studentInfo.isWatchOnline == 0 && liveinfo.studentInfo.isAgreeLeave != null && liveinfo.studentInfo.isAgreeLeave == 0)
                                                flag(1);
                                            else
                                                flag(2);
                                        } else
                                            flag(3);
                                    } else {
                                        try {
                                            TalkUtils sendTU = new TalkUtils();
                                            sendTU.userId = AbleApplication.userId;
                                            sendTU.content = ask;
                                            sendTU.fullHeadPicPath = AbleApplication.config.getUser("headPic");
                                            sendTU.realName = AbleApplication.config.getUser("realName");
                                            if (!TextUtils.isEmpty(AbleApplication.config.getUser("schoolIdName")))
                                                sendTU.schoolName = AbleApplication.config.getUser("schoolIdName");
                                            else if (liveinfo.studentInfo != null && !TextUtils.isEmpty(liveinfo.studentInfo.schoolName))
                                                sendTU.schoolName = liveinfo.studentInfo.schoolName;
                                            else
                                                sendTU.schoolName = "";
                                            if (liveinfo.studentInfo != null && !TextUtils.isEmpty(liveinfo.studentInfo.className))
                                                sendTU.className = liveinfo.studentInfo.className;
                                            else
                                                sendTU.className = "";
                                            hideSoftKeyBoard();
                                            // Your own barrage is drawn on the video only when
                                            // barrages are on and the screen is landscape. It is
                                            // still added to the list either way.
                                            if ("true".equals(barrageImg.getTag().toString()) && isLandscape) {
                                                videoBarrage.addMyBarrage(ask);
                                            }
                                            et_ask.setText("");
                                            et_ask.setHint("输入想发射的弹幕");
                                            // The barrage list holds at most 50 entries. The
                                            // oldest is removed when the size is exactly 50.
                                            if (danmus != null && danmus.size() == 50)
                                                danmus.remove(0);
                                            danmus.add(sendTU);
                                            danmuAdapter.setData(danmus, 3);
                                            no_danmu_list.setVisibility(View.INVISIBLE);
                                            if (!StackFromBottomDanmu && danmus != null && danmus.size() >= 3) {
                                                StackFromBottomDanmu = true;
                                                danmulist.setStackFromBottom(true);
                                                danmulist.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                                            }
                                            sendDanmu(ask);
                                            danmulist.setSelection(130);
                                            btn_ask_send.setOnClickListener(null);
                                            if (Build.VERSION.SDK_INT >= 16)
                                                btn_ask_send.setBackground(getResources().getDrawable(R.drawable.my_not_ask_shapr));
                                            else
                                                btn_ask_send.setBackgroundDrawable(getResources().getDrawable(R.drawable.my_not_ask_shapr));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        cancelToast(17);
                        showToast("少年～你已被禁言！");
                    }
                    break;
                case R.id.leftBtn_de:
                    vote_detail_layout.setVisibility(View.GONE);
                    voteResultLayout.setVisibility(View.VISIBLE);
                    break;
                case R.id.leftBtn_stu:
                    vote_stu_layout.setVisibility(View.GONE);
                    votelayout.setVisibility(View.VISIBLE);
                    isVoteMake = false;
                    // Leaving multi-question voting deletes each question's stored answer by its
                    // key, then resets doCount and sets index_stu to -1 (none open).
                    for (int i = 0; ids_stu != null && i < ids_stu.length; i++) {
                        AbleApplication.config.clearDelete(getKey(ids_stu[i]));
                    }
                    doCount = 0;
                    index_stu = -1;
                    break;
                case R.id.rightBtn1_stu:
                    try {
                        // Next works only while index_stu is not the last id. If the last loaded
                        // question is showing, the next one is fetched. For example, with 5 ids, 2
                        // loaded and index_stu 1, question index 2 is requested.
                        if (ois != null && ids_stu != null && index_stu != ids_stu.length - 1) {
                            if (index_stu == ois.size() - 1) {
                                pd.show();
                                // The progress dialog is shown before the fetch. voteview is given
                                // the target index, all ids and code 6.
                                voteview.getProblemChoose(index_stu + 1, ids_stu, 6);
                            } else {
                                index_stu++;
                                optionInfo_stu = ois.get(index_stu);
                                initQuestionChoose();
                                // The counter shows the 1-based position followed by "/". For
                                // example, index_stu 0 shows "1/".
                                centerTv1_stu.setText((index_stu + 1) + "/");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.rightBtn2_stu:
                    try {
                        // Previous works only from the second loaded question onward and stays
                        // within ois.
                        if (ois != null && index_stu > 0 && index_stu < ois.size()) {
                            index_stu--;
                            optionInfo_stu = ois.get(index_stu);
                            initQuestionChoose();
                            centerTv1_stu.setText((index_stu + 1) + "/");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.vote_submit:
                    // A question counts as answered when its stored value under getKey(id) is not
                    // empty. For example, with 5 ids and 3 answered, the dialog says 2 are left.
                    if (ids_stu != null) {
                        int count = 0;
                        for (int i = 0; i < ids_stu.length; i++) {
                            String vote = AbleApplication.config.getPicMess(getKey(ids_stu[i]), "");
                            if (!TextUtils.isEmpty(vote))
                                count++;
                        }
                        // Nothing is submitted without at least one answer. Any partial or full
                        // set goes through a confirm dialog.
                        if (count == 0) {
                            cancelToast(-1);
                            showToast("请先投票再提交");
                        } else if (count == ids_stu.length)
                            commitDialog("你已经完成本次投票，确认需要提交吗?");
                        else
                            commitDialog("你还有 " + (ids_stu.length - count) + " 题没有完成，确认需要提交吗?");
                    }
                    break;
                case R.id.leftBtn_re:
                    voteResultLayout.setVisibility(View.GONE);
                    votelayout.setVisibility(View.VISIBLE);
                    // Going back from results clears the result flag and the question index, then
                    // reloads the vote list.
                    isVoteResult = false;
                    index_stu = -1;
                    initVoteList();
                    break;
                case R.id.rightBtn1_re:
                    try {
                        // Result navigation fetches the neighbouring id with code 4. proState 2
                        // means moving forward, 1 means moving back, and isChange marks that a
                        // switch is in progress.
                        if (ids != null && index != ids.length - 1) {
                            proState = 2;
                            isChange = true;
                            pd.show();
                            voteview.getProblem(ids[index + 1], 4);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.rightBtn2_re:
                    try {
                        // Back is ignored on the first result, index 0.
                        if (ids != null && index != 0) {
                            proState = 1;
                            isChange = true;
                            pd.show();
                            voteview.getProblem(ids[index - 1], 4);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    private int index_stu, doCount;// 正在进行,当前多选
    private ArrayList<VoteView.OptionInfo> ois;// 多选某个题目的所有选项
    private VoteView.OptionInfo optionInfo_stu;// 多选某个题目的某个选项
    private int index;// 投票结果当前位置
    private boolean isChange;// 是否切换了题目
    private ArrayList<TalkUtils> talks, danmus;// 提问,弹幕
    private VlcMediaPlayerView mediaPlayerView;
    private TextView tvStream,
            normalOne, normalTwo, innerOne, innerTwo, testNormalOne, testNormalTwo, testInnerOne, testInnerTwo;
    private ImageView barrageImg, no_quest_list, no_danmu_list;
    private TextView centerTv1_stu;// 投票进度（多选）
    private RadioGroup radiogroup;
    private RelativeLayout vote_stu_layout, vote, vote_detail_layout;
    private EditText et_ask;
    private Button btn_ask_send;
    private MyListView asklist, danmulist;
    private LiveCourseSystemTalkAdapter talkAdapter, danmuAdapter;
    private long clickTime;
    private LinearLayout svStreamUrl;
    private boolean isShowStreamUrl;// 是否显示线路选择
    private FrameLayout fl_examine;// 见面课满意度调查
    private ArrayList<Line> lines;// 线路
    private CourseDirectoryBarrage videoBarrage;
    private String[] ids;// 投票结果所有ID
    private String[] ids_stu;// 投票题目所有ID
    private AskView askview;
    private int from;
    private EditText barrageContent;// 弹幕输入框
    private LinearLayout barrageLayout;// 弹幕输入布局
    private View barrageEdit;// 弹幕底部布局
    private RelativeLayout layout_top, rl_bottom;// 顶部布局，底部控制条
    private LiveReplayInfo liveinfo;
    private VoteView voteview;
    private String[] SensitiveVocabulary;// 敏感词汇
    private RelativeLayout votelayout, voteResultLayout;// 在线测试列表页，测试结果页
    private boolean isLandscape, bannedType, isflag, isVoteResult, isVoteMake;// 是否横屏，是否禁言，是否扫码返回，是否显示测试结果，是否正在做题
    private boolean isSurvey, isSigned, showSatisfaction, isOpenDanmu;// 是否填写了问卷调查，是否签到，是否显示满意度调查问卷,是否开启弹幕
    private long mLiveStartTime;
    private Handler visiblehandler;
    // streamIndex holds the selected line, 1..8, matching lines.get(streamIndex - 1). proState is
    // 1 or 2 for the result-page direction.
    private int sendAskTime, streamIndex, proState;
    private boolean StackFromBottomDanmu;
    private boolean StackFromBottomAsk;// 提问和弹幕的ListView堆积
}
