package com.ralnoto.wisdomtree.livecourse.activity;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.course.course.activity.CourseDirectoryBarrage;
import com.ralnoto.wisdomtree.course.course.activity.CourseDirectoryVideoActivityNew;
import com.ralnoto.wisdomtree.livecourse.utils.LiveReplayInfo;
import com.ralnoto.wisdomtree.livecourse.utils.TalkUtils;
import com.ralnoto.wisdomtree.rsa.RSAHelper;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.vlc.VlcMediaPlayerView;
import com.ralnoto.wisdomtree.widget.MyListView;
import com.google.gson.reflect.TypeToken;
import com.tencent.TIMCallBack;
import com.tencent.TIMElem;
import com.tencent.TIMElemType;
import com.tencent.TIMGroupManager;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;
import com.tencent.TIMTextElem;
import com.tencent.TIMUser;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"HandlerLeak", "SimpleDateFormat"})
public class LiveSystemVideoPlayerActivityOld extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, View.OnTouchListener,
        LiveCourseSystemTalkAdapter.OnLiveClickListener, SurfaceHolder.Callback, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
        DialogInterface.OnKeyListener, TextWatcher, VlcMediaPlayerView.MediaPlayStatusClickListener {

    private VlcMediaPlayerView mediaPlayerView;

    // 直播回放信息
    private LiveReplayInfo liveinfo;
    private String sdkAppID;
    // 用户身份凭证
    private String userSig;
    // 用户名(标识)
    private String identifier;
    // 组Id(直播课群组)
    private String groupId;
    // 用户类别
    private String accountType;
    // IM 登录用户
    private TIMUser user;
    private String uuid;
    // 回放tab
    private RadioGroup radiogroup;
    // 弹幕视图（横屏）
    private CourseDirectoryBarrage videoBarrage;
    // 弹幕开关（横屏）
    private ImageView barrageImg;
    //弹幕
    private ImageView no_danmu_list;
    //提问
    private ImageView no_quest_list;


    // 提问、弹幕数组
    private ArrayList<TalkUtils> talks, danmus;
    private LiveCourseSystemTalkAdapter talkAdapter, danmuAdapter;
    private MyListView danmulist, asklist;
    private TalkUtils sendTU;
    @SuppressWarnings("rawtypes")
    private HashSet watchTimesSet;

    private String setLiveWatchHistoryUrl;
    private long liveStartTime;
    private long mLiveStartTime;
    public int isAttendance;
    private long courseContinueTime;
    private float progressPercent;
    private boolean isWatched;

    private String getStreamUrl;
    private String getSatisfactUrl;
    private String getLineUrl;
    private String initUrl;
    private String sendDanmuUrl;
    private String sendAskUrl;

    private SimpleDateFormat mFormat;
    private int num;// 用于判断IM监听是否有多次被初始化
    private boolean bannedType;
    // 是否横屏
    private boolean isLandscape;
    // They make sure setStackFromBottom is applied only once per list.
    private boolean StackFromBottomAsk, StackFromBottomDanmu;
    private boolean askReceived;

    // They count accepted incoming questions and barrages for the limits applied in the IM
    // listener.
    private int limitAskNum, limitDanmuNum;

    private Handler timeHandler;

    // Filled by Gson from control messages, matching on msgType, qId, bannedType and userId.
    private class BannerIM {
        private String msgType, qId, bannedType, userId;

    }

    // Gson target for the sender details carried in a message's later text element.
    public class TextJson {
        public String userPhotoPath, realName, schoolName, qId, isDelete, msgUUID, qType, msgType, userId, className;
        public long msgTime;
    }


    private void initIm() {

        // IM setup runs only with an app id. Integer.parseInt below throws if that id is not
        // numeric.
        if (!TextUtils.isEmpty(sdkAppID)) {
            num = 2;
            // The listener is registered before init and login. num is set to 2 alongside it.
            TIMManager.getInstance().addMessageListener(new TIMMessageListener() {
                @Override
                public boolean onNewMessages(List<TIMMessage> msg) {
                    boolean flag = false;
                    ArrayList<TIMMessage> mmList = new ArrayList<TIMMessage>();
                    String text = "";
                    for (TIMMessage mm : msg) {
                        // One TalkUtils is built per message. The first text element supplies the
                        // display text and a later text element supplies the sender's JSON
                        // details.
                        sendTU = new TalkUtils();
                        CourseDirectoryVideoActivityNew.BarrageInfo mBarrageInfo = new CourseDirectoryVideoActivityNew.BarrageInfo();
                        for (int i = 0; i < mm.getElementCount(); i++) {
                            TIMElem elem = mm.getElement(i);
                            TIMElemType elemType = elem.getType();
                            if (elemType == TIMElemType.Text) {
                                TIMTextElem tte = (TIMTextElem) elem;
                                if (i == 0) {
                                    sendTU.content = tte.getText().toString();
                                    text = tte.getText().toString();
                                    if (text.contains("msgType")) {
                                        try {
                                            // The first and last characters are dropped before
                                            // parsing as JSON. A text shorter than two characters
                                            // throws here and is caught below.
                                            BannerIM bim = gson.fromJson(text.substring(1, text.length() - 1), new TypeToken<BannerIM>() {
                                            }.getType());
                                            // Type 6 changes the ban state only when the message
                                            // targets the current user. Type 8 removes the
                                            // question whose score matches qId.
                                            if (bim != null && "6".equals(bim.msgType)) {
                                                if (bim.userId.equals(AbleApplication.userId)) {
                                                    if ("1".equals(bim.bannedType)) {
                                                        bannedType = true;
                                                    } else {
                                                        bannedType = false;
                                                    }
                                                }
                                            } else if (bim != null && "8".equals(bim.msgType)) {
                                                for (int j = 0; j < talks.size(); j++) {
                                                    if (talks.get(j).score.equals(bim.qId)) {
                                                        talks.remove(j);
                                                        break;
                                                    }
                                                }
                                                // The question list view is refreshed only in
                                                // portrait. In landscape only the data changes.
                                                if (!isLandscape) {
                                                    talkAdapter.setData(talks, 1);
                                                    if (radiogroup.getCheckedRadioButtonId() == R.id.left_ask) {
                                                        if (talks == null || talks.size() <= 0) {
                                                            no_quest_list.setVisibility(View.VISIBLE);
                                                        }
                                                    }
                                                    // Stacking from the bottom is switched on once, when
                                                    // the list first reaches 3 items, so that new
                                                    // entries scroll into view.
                                                    if (!StackFromBottomAsk && talks.size() >= 3) {
                                                        StackFromBottomAsk = true;
                                                        asklist.setStackFromBottom(true);
                                                        asklist.setTranscriptMode(MyListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                                                    }
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    mBarrageInfo.cOMMENT = text;
                                } else {
                                    String s = tte.getText().toString();
                                    // Same wrapper stripping as for the first element, but this
                                    // parse has no surrounding try.
                                    s = s.substring(1, s.length() - 1);
                                    TextJson tj1 = gson.fromJson(s, new TypeToken<TextJson>() {
                                    }.getType());
                                    sendTU.userId = tj1.userId;
                                    sendTU.fullHeadPicPath = tj1.userPhotoPath;
                                    sendTU.realName = tj1.realName;
                                    String realName = tj1.realName;
                                    String msgUUID = tj1.msgUUID;
                                    if (tj1.schoolName == null) {
                                        sendTU.schoolName = "";
                                    } else {
                                        sendTU.schoolName = tj1.schoolName;
                                    }
                                    sendTU.createTime = String.valueOf(tj1.msgTime);

                                    String shaString =
                                            String.valueOf(tj1.msgTime);
                                    // A question from another user counts only while limitAskNum
                                    // is at most 5. Starting from 0 with no reset, at most six are
                                    // accepted.
                                    if ("2".equals(tj1.msgType) && !sendTU.userId.equals(AbleApplication.userId) && !TextUtils.isEmpty(text)
                                            && limitAskNum <= 5) {
                                        limitAskNum++;
                                        // Adding to talks waits until every element of the message
                                        // is read, because sendTU gets its sender fields from the
                                        // later element.
                                        flag = true;
                                    } else if ("1".equals(tj1.msgType) && !sendTU.userId.equals(AbleApplication.userId) && !TextUtils.isEmpty(text)
                                            && limitDanmuNum <= 20) {
                                        limitDanmuNum++;
                                        // The overlay barrage is shown only in landscape and only
                                        // when barrageImg's tag is "true".
                                        if (isLandscape && "true".equals(barrageImg.getTag().toString())) {
                                            videoBarrage.addOtherBarrage(text);
                                        }
                                        // Keeps at most 50 barrages, dropping the oldest first.
                                        if (danmus.size() == 50) {
                                            danmus.remove(0);
                                        }
                                        danmus.add(sendTU);

                                        if (!isLandscape) {
                                            danmuAdapter.setData(danmus, 3);
                                            if (radiogroup.getCheckedRadioButtonId() == R.id.left) {
                                                no_danmu_list.setVisibility(ImageView.INVISIBLE);
                                            }
                                            if (!StackFromBottomDanmu && danmus.size() >= 3) {
                                                StackFromBottomDanmu = true;
                                                danmulist.setStackFromBottom(true);
                                                danmulist.setTranscriptMode(MyListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        if (flag == true) {
                            if (talks != null) {
                                // Keeps at most 500 questions, dropping the oldest first.
                                if (talks.size() == 500) {
                                    talks.remove(0);
                                }
                            }
                            talks.add(sendTU);

                            if (!isLandscape) {
                                talkAdapter.setData(talks, 1);
                                if (radiogroup.getCheckedRadioButtonId() == R.id.left_ask) {
                                    if (talks != null && talks.size() > 0) {
                                        no_quest_list.setVisibility(ImageView.INVISIBLE);
                                    } else {
                                        no_quest_list.setVisibility(View.VISIBLE);
                                    }
                                }
                                if (!StackFromBottomAsk && talks.size() >= 3) {
                                    StackFromBottomAsk = true;
                                    asklist.setStackFromBottom(true);
                                    asklist.setTranscriptMode(MyListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                                }
                            }
                        }
                        // Resets the flag so that the next message is judged on its own elements.
                        flag = false;
                    }
                    // Returns false for every batch, whatever was handled.
                    return false;
                }
            });

            // The environment is set before init.
            TIMManager.getInstance().setEnv(0);
            TIMManager.getInstance().init(getApplicationContext());

            // identifier为用户名，userSig 为用户登录凭证
            user = new TIMUser();
            user.setAccountType(accountType);
            user.setAppIdAt3rd(sdkAppID);
            user.setIdentifier(identifier);
            // 登录sdk
            TIMManager.getInstance().login(Integer.parseInt(sdkAppID), user, userSig, new TIMCallBack() {
                @Override
                public void onSuccess() {
                    // 申请加入群
                    TIMGroupManager.getInstance().applyJoinGroup(groupId, "", new TIMCallBack() {
                        @Override
                        public void onError(int i, String s) {

                        }

                        @Override
                        public void onSuccess() {
                        }
                    });
                }

                @Override
                public void onError(int code, String desc) {

                }
            });

        }

    }

    /**
     * 上报直播观看记录，并更新签到进度
     */
    private void setLiveWatchHistory() {
        try {
            liveStartTime = mFormat.parse(liveinfo.planStartTime).getTime();
            long time = System.currentTimeMillis();
            // Nothing is reported or updated until the planned start time has passed.
            if (liveStartTime < time) {
                // Whole minutes since the planned start, truncated. Example: 150,000 ms elapsed
                // gives 2.
                int s = (int) ((time - liveStartTime) / 1000 / 60);
                if (watchTimesSet != null) {
                    // The minute is stored as a string in a set, so repeated reports within the
                    // same minute count once toward progress.
                    watchTimesSet.add("" + s);

                    // Each distinct minute in watchTimesSet counts as 60 seconds watched, divided
                    // by the course length in seconds. Example: 40 minutes against a
                    // courseContinueTime of 3,000,000 ms (3000 s) gives 40*60/3000*100 = 80. A
                    // courseContinueTime under 1000 makes the divisor 0, which gives Infinity or
                    // NaN rather than an exception.
                    progressPercent = (float) (watchTimesSet.size() * 60) / (courseContinueTime / 1000) * 100;
                    // Sign-in is posted at most once. isDoAttendance is set to 1 locally right
                    // after, so later calls skip this branch.
                    if (progressPercent >= 80 && isAttendance == 1) {
                        if (liveinfo.studentInfo != null) {
                            if (liveinfo.studentInfo.isDoAttendance == 0) {
                                // 签到
                                signPost(liveinfo.liveId + "");
                                isWatched = true;
                                liveinfo.studentInfo.isDoAttendance = 1;
                            }
                        }
                    }
                    // Once signed in, the displayed progress stays at 100 whatever the watched
                    // share is.
                    if (isAttendance == 1 && liveinfo.studentInfo != null && liveinfo.studentInfo.isDoAttendance == 1) {
                        setSignProgress(100.f);
                    } else {
                        setSignProgress(progressPercent);
                    }
                } else {
                    setSignProgress(0.f);
                }
                // hashMap is shared by every request in this class, so each request clears it
                // before filling it.
                hashMap.clear();
                hashMap.put("liveCourseId", String.valueOf(liveinfo.liveId));
                hashMap.put("userId", AbleApplication.userId);
                hashMap.put("watchType", "1");
                hashMap.put("relativeTime", "" + s);
                hashMap.put("versionKey", "1");
                // secretStr concatenates userId, liveId and the same minute value sent as
                // relativeTime. Keep it in step with those fields.
                hashMap.put("secretStr", RSAHelper.encrypt(AbleApplication.userId + String.valueOf(liveinfo.liveId) + s));
                // Each request kind here passes its own code twice (13, 14, 15, 18, 19, 20, 21).
                // They stay distinct across this class.
                ThreadPoolUtils.execute(handler, setLiveWatchHistoryUrl, hashMap, 21, 21);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取直播视频流
     */
    private void getLiveStream() {
        hashMap.clear();
        hashMap.put("liveId", String.valueOf(liveinfo.liveId));
        hashMap.put("userId", AbleApplication.userId);
        hashMap.put("type", "2");
        ThreadPoolUtils.execute(handler, getStreamUrl, hashMap, 13, 13);
    }

    /**
     * 获取满意度信息
     */
    private void getSatisfactInfo() {
        hashMap.clear();
        hashMap.put("liveId", String.valueOf(liveinfo.liveId));
        hashMap.put("userId", AbleApplication.userId);
        ThreadPoolUtils.execute(handler, getSatisfactUrl, hashMap, 14, 14);
    }

    /**
     * 切换线路
     */
    private void changeLine(String lineId) {
        hashMap.clear();
        hashMap.put("liveId", String.valueOf(liveinfo.liveId));
        hashMap.put("userId", AbleApplication.userId);
        hashMap.put("uuid", uuid);
        hashMap.put("lineId", lineId);
        hashMap.put("type", "2");
        ThreadPoolUtils.execute(handler, getLineUrl, hashMap, 15, 15);
    }

    private void courseInit(String id) {
        hashMap.clear();
        hashMap.put("userId", AbleApplication.userId);
        hashMap.put("courseId", id);
        ThreadPoolUtils.execute(handler, initUrl, hashMap, 20, 20);
    }

    /**
     * 发送弹幕
     */
    private void sendDanmu(String text) throws JSONException {
        hashMap.clear();
        hashMap.put("userId", AbleApplication.userId);
        hashMap.put("courseId", String.valueOf(liveinfo.liveId));
        if (TextUtils.isEmpty(AbleApplication.config.getUser("headPic"))) {
            // The literal "userPhotoPath" is sent when the user has no head picture.
            hashMap.put("userPhotoPath", "userPhotoPath");
        } else {
            hashMap.put("userPhotoPath", AbleApplication.config.getUser("headPic"));
        }
        hashMap.put("realName", AbleApplication.config.getUser("realName"));
        // msgBody is the text wrapped in the IM element JSON built by getValueJson.
        hashMap.put("msgBody", getValueJson(text));
        if (TextUtils.isEmpty(AbleApplication.config.getUser("schoolIdName"))) {
            // The school name falls back to studentInfo, and then to null.
            if (liveinfo.studentInfo != null) {
                hashMap.put("schoolName", liveinfo.studentInfo.schoolName);
            } else {
                hashMap.put("schoolName", null);
            }
        } else {
            hashMap.put("schoolName", AbleApplication.config.getUser("schoolIdName"));
        }
        if (liveinfo.studentInfo != null) {
            hashMap.put("className", liveinfo.studentInfo.className);
        } else {
            hashMap.put("className", null);
        }
        ThreadPoolUtils.execute(handler, sendDanmuUrl, hashMap, 19, 19);
    }

    /**
     * 发送提问
     */
    private void sendAsk(String text) throws JSONException {
        hashMap.clear();
        hashMap.put("userId", AbleApplication.userId);
        hashMap.put("courseId", String.valueOf(liveinfo.liveId));

        if (TextUtils.isEmpty(AbleApplication.config.getUser("headPic"))) {
            hashMap.put("userPhotoPath", "userPhotoPath");
        } else {
            hashMap.put("userPhotoPath", AbleApplication.config.getUser("headPic"));
        }
        hashMap.put("realName", AbleApplication.config.getUser("realName"));
        hashMap.put("msgBody", getValueJson(text));
        if (TextUtils.isEmpty(AbleApplication.config.getUser("schoolIdName"))) {
            if (liveinfo.studentInfo != null) {
                hashMap.put("schoolName", liveinfo.studentInfo.schoolName);
            } else {
                hashMap.put("schoolName", null);
            }
        } else {
            hashMap.put("schoolName", AbleApplication.config.getUser("schoolIdName"));
        }
        if (liveinfo.studentInfo != null) {
            hashMap.put("className", liveinfo.studentInfo.className);
        } else {
            hashMap.put("className", null);
        }
        if (mediaPlayerView != null) {
            // relativeTime here is milliseconds since mLiveStartTime. setLiveWatchHistory sends
            // whole minutes under the same key.
            hashMap.put("relativeTime", "" + (System.currentTimeMillis() - mLiveStartTime));
        } else {
            hashMap.put("relativeTime", "0");
        }
        ThreadPoolUtils.execute(handler, sendAskUrl, hashMap, 18, 18);
    }

    // Builds a one-element array. Example: "hi" becomes
    // [{"MsgType":"TIMTextElem","MsgContent":{"Text":"hi"}}].
    private String getValueJson(String text) throws JSONException {
        JSONArray json = new JSONArray();
        JSONObject jo = new JSONObject();
        jo.put("MsgType", "TIMTextElem");
        JSONObject temp = new JSONObject();
        temp.put("Text", text);
        jo.put("MsgContent", temp);
        json.put(jo);
        return json.toString();
    }

    private void setSignProgress(float progressPercent) {
        // Progress goes to timeHandler as message 3, with the value boxed into a Float in obj.
        Message msg = timeHandler.obtainMessage(3);
        // Forces 100 once sign-in is done, even when the caller passed a lower value.
        if (isAttendance == 1 && liveinfo.studentInfo != null && liveinfo.studentInfo.isDoAttendance == 1) {
            progressPercent = 100.f;
        }
        msg.obj = progressPercent;
        timeHandler.sendMessage(msg);
    }


}
