package com.ralnoto.wisdomtree.livecourse.activity;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Message;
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
import com.ralnoto.wisdomtree.livecourse.utils.LiveReplayInfo;
import com.ralnoto.wisdomtree.livecourse.utils.ReportedData;
import com.ralnoto.wisdomtree.livecourse.utils.TalkUtils;
import com.ralnoto.wisdomtree.livecourse.utils.VoteView;
import com.ralnoto.wisdomtree.vlc.VlcMediaPlayerView;
import com.ralnoto.wisdomtree.vote.VoteMess;
import com.ralnoto.wisdomtree.widget.MyListView;
import com.ralnoto.wisdomtree.widget.MyProgressDialog;
import com.ralnoto.wisdomtree.widget.MyScrollview1;
import com.google.gson.reflect.TypeToken;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

@SuppressLint({"HandlerLeak", "SimpleDateFormat"})
public class LiveSystemVideoPlayerActivityOld extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, View.OnTouchListener, LiveCourseSystemTalkAdapter.OnLiveClickListener, SurfaceHolder.Callback, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, DialogInterface.OnKeyListener, TextWatcher, VlcMediaPlayerView.MediaPlayStatusClickListener {

    private float M;
    private String accountType;
    private LiveVoteListAdapter adapter;
    private MyListView asklist;
    private Button btn_ask_send;
    private TextView centerTv1_re;
    private TextView centerTv1_stu;
    private TextView centerTv2_re;
    private TextView centerTv2_stu;
    private long courseContinueTime;
    private EditText et_ask;
    private FrameLayout fl_examine;
    private int from;
    private String groupId;
    private String identifier;
    private String[] ids;
    private String[] ids_stu;
    private TextView innerOne;
    private TextView innerTwo;
    public int isAttendance;
    private boolean isLandscape;
    private boolean isWatched;
    private ArrayList<Line> lines;
    private LiveReplayInfo liveinfo;
    private LinearLayout llCurrentStream;
    private int mSurveyState;
    private VlcMediaPlayerView mediaPlayerView;
    private MyScrollview1 myScrollview1;
    private ImageView no_danmu_list;
    private ImageView no_quest_list;
    private ImageView no_vote_live;
    private TextView normalOne;
    private TextView normalTwo;
    private ArrayList<VoteView.OptionInfo> ois;
    private VoteView.OptionInfo optionInfo;
    private VoteView.OptionInfo optionInfo_stu;
    private MyProgressDialog pdVideo;
    private RadioGroup radiogroup;
    private ReportedData rd;
    private String sdkAppID;
    private ImageView shareBtn;
    private LinearLayout svStreamUrl;
    private long systemTime;
    private LiveCourseSystemTalkAdapter talkAdapter;
    private TextView testInnerOne;
    private TextView testInnerTwo;
    private TextView testNormalOne;
    private TextView testNormalTwo;
    private TextView tvProgress;
    private TextView tvStream;
    private String urlVideo;
    private String userSig;
    private String uuid;
    private View vSigned;
    private Type vlrType;
    private VoteMess vm_stu;
    private RelativeLayout voteResultLayout;
    private RelativeLayout vote_stu_layout;
    private TextView vote_submit;
    private MyListView votelist;
    private ArrayList<VoteMess> votes;
    private VoteView voteview;
    // Raw set of watch-history entries, filled from the history response as strings.
    private HashSet watchTimesSet;
    private ArrayList<TalkUtils> talks;
    private boolean isRefList;
    private boolean isVoteMake;
    private boolean isVoteResult;
    private int num;
    private Integer investigate;
    private int sendAskTime;
    private boolean showSatisfaction;
    private boolean bannedType;
    private boolean StackFromBottomAsk;
    private boolean isflag;
    // 1-based position of the default stream line. 1 to 8 map to the stream buttons.
    private int streamIndex;
    private int index_stu;
    private int doCount;
    private boolean isValue;
    // -1 makes the next problem response load position 0. Case 4 and case 8 otherwise move it by
    // proState.
    private int index;
    private Type idsType;
    private Type proType;
    private boolean isChange;
    private int proState;
    private boolean isSurvey;
    private boolean isSigned;

    /**
     * Handles async results for chat, voting, surveys, stream lines, sign-in
     * and IM setup, and updates the UI.
     */
    @Override
    public boolean handleMessage(Message msg) {
        // from == 2 ends the pull-to-refresh on both lists before any case runs, even for
        // unrelated messages.
        if (2 == from) {
            votelist.onRefreshComplete();
            asklist.onRefreshComplete();
        }

        try {
            switch (msg.what) {
             
                case 1:
                    pd.dismiss();
                    // Marks the message as handled so the arg1 fallback block after the switch
                    // does nothing.
                    msg.arg1 = -1;
                    AskListJson alj = gson.fromJson(msg.obj.toString(), AskListJson.class);
                    if (alj != null && !TextUtils.isEmpty(alj.rt)) {
                        ArrayList<StringJson> json = gson.fromJson(alj.rt, new TypeToken<List<StringJson>>() {
                        }.getType());
                        if (json != null && json.size() > 0) {
                            talks.clear();
                            // Walks the response from last to first, so talks holds the messages
                            // in reverse of the server order. Stops at 500 entries.
                            for (int i = json.size() - 1; i >= 0; i--) {
                                String s = json.get(i).msgBody;
                                ArrayList<ContentMsg> json1 = gson.fromJson(s.toString(), new TypeToken<List<ContentMsg>>() {
                                }.getType());
                                TalkUtils tu = new TalkUtils();
                                tu.content = json1.get(0).MsgContent.Text;
                                String s1 = json1.get(1).MsgContent.Text;
                                // Strips the first and last character of the second element's text
                                // before parsing it as TextJson. With fewer than two elements,
                                // get(1) throws and the outer catch abandons the whole message,
                                // leaving talks already cleared.
                                s1 = s1.substring(1, s1.length() - 1);
                                TextJson tj = gson.fromJson(s1, new TypeToken<TextJson>() {
                                }.getType());
                                tu.userId = tj.userId;
                                tu.fullHeadPicPath = tj.userPhotoPath;
                                tu.realName = tj.realName;
                                // Messages without a school name fall back to the current user's
                                // own school only when the sender is that user. Other senders get
                                // an empty string.
                                if (tj.schoolName == null) {
                                    if (tu.userId.equals(AbleApplication.userId)) {
                                        tu.schoolName = AbleApplication.config.getUser("schoolIdName");
                                    } else {
                                        tu.schoolName = "";
                                    }
                                } else {
                                    tu.schoolName = tj.schoolName;
                                }
                                if (tj.className == null) {
                                    tu.className = "";
                                } else {
                                    tu.className = tj.className;
                                }
                                tu.createTime = String.valueOf(tj.msgTime);
                                tu.score = tj.qId;
                                talks.add(tu);
                                if (talks.size() == 500) {
                                    break;
                                }
                            }
                            if (radiogroup.getCheckedRadioButtonId() == R.id.left_ask) {
                                // Shown first and hidden again below when talks has entries, so
                                // the empty image ends up visible only when nothing is listed.
                                no_quest_list.setVisibility(View.VISIBLE);
                                no_danmu_list.setVisibility(View.INVISIBLE);

                                if (talks != null && talks.size() > 0) {
                                    // Switches the ask list to stick to the bottom once, after it
                                    // first holds 3 or more entries. The flag keeps it from being
                                    // reapplied on later refreshes.
                                    if (!StackFromBottomAsk && talks.size() >= 3) {
                                        StackFromBottomAsk = true;
                                        asklist.setStackFromBottom(true);
                                        asklist.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                                    }
                                    asklist.setVisibility(View.VISIBLE);
                                    no_quest_list.setVisibility(View.INVISIBLE);
                                    talkAdapter.setData(talks, 1);
                                } else {
                                    asklist.setVisibility(View.INVISIBLE);
                                }
                            }
                        } else {
                            if (radiogroup.getCheckedRadioButtonId() == R.id.left_ask) {
                                if (talks == null || talks.size() <= 0) {
                                    no_quest_list.setVisibility(View.VISIBLE);
                                    asklist.setVisibility(View.INVISIBLE);
                                }
                            }
                        }
                    } else {
                        if (radiogroup.getCheckedRadioButtonId() == R.id.left_ask) {
                            if (talks == null || talks.size() <= 0) {
                                no_quest_list.setVisibility(View.VISIBLE);
                                asklist.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                    break;
              
                case 2:
                    pd.dismiss();
                    msg.arg1 = -1;
                    no_vote_live.setVisibility(View.GONE);
                    votes.clear();
                    VoteListResponse vlr = gson.fromJson((String) msg.obj, vlrType);
                    if (vlr != null && vlr.voteList != null && vlr.voteList.size() > 0) {
                        for (VoteMess v : vlr.voteList) {
                            // Only votes of type "1" are listed. Others in the response are
                            // dropped.
                            if ("1".equals(v.type)) {
                                votes.add(v);
                            }
                        }
                        systemTime = vlr.systemTime;
                        if (radiogroup.getCheckedRadioButtonId() == R.id.right) {
                            adapter.setData(votes, vlr.systemTime);
                        }
                    } else {
                        // Shown only when the response carries no votes at all. If every vote is
                        // filtered out, the list is empty but this image stays hidden.
                        no_vote_live.setVisibility(View.VISIBLE);
                    }
                    votelist.onLoadFinal();
                    break;
               
                case 3:
                    pd.dismiss();
                    IdsResponse ir = gson.fromJson(msg.obj.toString(), idsType);
                    if (ir != null && ir.problems != null && !TextUtils.isEmpty(ir.problems.problemIds)) {
                        ids = ir.problems.problemIds.split(",");
                        centerTv1_re.setText("1 /");
                        centerTv2_re.setText(" " + ids.length);
                        voteview.getProblem(ids[0], 4);
                        // Returning here skips pdVideo.dismiss() and super.handleMessage(). The
                        // first problem is requested with what 4, and that reply continues the
                        // flow.
                        return false;
                    }
                    break;
              
                case 4:
                    msg.arg1 = -1;
                    if (myScrollview1 != null) {
                        myScrollview1.onRefreshComplete();
                    }
                    pd.dismiss();
                    // -1 means no problem has been shown yet, so this response is position 0.
                    // Otherwise the index moves only when isChange was set: proState 1 steps back
                    // and 2 steps forward. isChange is cleared afterwards, whether or not parsing
                    // succeeded.
                    if (index == -1) {
                        index = 0;
                    } else {
                        if (isChange) {
                            if (proState == 1) {
                                index = index - 1;
                            } else if (proState == 2) {
                                index = index + 1;
                            }
                        }
                    }
                    ProblemResponse pr = gson.fromJson(msg.obj.toString(), proType);
                    if (pr != null && pr.optionList != null) {
                        optionInfo = pr.optionList;
                        optionInfo.done = "";
                        if (pr.optionList.answers != null && !TextUtils.isEmpty(pr.optionList.answers.userAnswer)) {
                            optionInfo.done = pr.optionList.answers.userAnswer;
                        }

                        // Unlike case 8, this path also calls intPercent() before building the
                        // question.
                        initResult(msg.obj.toString());
                        intPercent();
                        initQuestion();
                        centerTv1_re.setText((index + 1) + " /");
                    }
                    isChange = false;
                    break;
               
                case 5:
                    pd.dismiss();
                    isRefList = true;
                    doCount = 0;
                    JsonSubmit submit = gson.fromJson(msg.obj.toString(), JsonSubmit.class);
                    // A false type means voting is closed. Stored answers are kept and no result
                    // is shown. A null submit throws and is swallowed by the outer catch.
                    if (!submit.type) {
                        cancelToast(-1);
                        showToast("投票已关闭");
                        break;
                    }
                    // Removes each locally stored answer so a later vote starts blank.
                    for (int i = 0; i < ids_stu.length; i++) {
                        AbleApplication.config.clearDelete(getKey(ids_stu[i]));
                    }
                    vote_stu_layout.setVisibility(View.GONE);
                    initVoteResult();
                    initResultInfo(vm_stu.stuOrTea);
                    voteResultLayout.setVisibility(View.VISIBLE);
                    isVoteMake = false;
                    isVoteResult = true;
                    cancelToast(-1);
                    showToast("投票成功");
                    // Reloads the survey's problem ids with what 3, so the result view is refilled
                    // from the server.
                    voteview.getIDs(vm_stu.teachSurveyid, liveinfo, 3);
                    break;
                
                case 6:
                    pd.dismiss();
                    msg.arg1 = -1;
                    if (myScrollview1 != null) {
                        myScrollview1.onRefreshComplete();
                    }
                    // index_stu advances on every response, so replies must arrive one per problem
                    // and in order. -1 maps the first reply to position 0.
                    if (index_stu == -1) {
                        index_stu = 0;
                    } else {
                        index_stu = index_stu + 1;
                    }
                    ProblemResponse pr1 = gson.fromJson(msg.obj.toString(), proType);
                    if (pr1 != null && pr1.optionList != null) {
                        optionInfo_stu = pr1.optionList;
                        optionInfo_stu.done = "";
                        ois.add(optionInfo_stu);
                        initQuestionChoose();
                        centerTv1_stu.setText((index_stu + 1) + " /");
                    }
                    // isValue makes this completion check run for one response only and then
                    // switches it off.
                    if (isValue) {
                        for (int i = 0; i < ids_stu.length; i++) {
                            if (!TextUtils.isEmpty(AbleApplication.config.getPicMess(getKey(ids_stu[i]), ""))) {
                                doCount++;
                            }
                        }
                        // Integer division: with 3 problem ids, 3 answered gives 3/3 = 1 and
                        // enables submit, while 2 gives 0. doCount is reset only after a submit
                        // (case 5), so a second counting pass over 3 answered ids reaches 6/3 = 2
                        // and leaves submit disabled.
                        if (ids_stu.length > 0 && doCount / ids_stu.length == 1) {
                            vote_submit.setClickable(true);
                            vote_submit.setBackgroundResource(R.drawable.vote_submit_done_corner);
                        } else {
                            vote_submit.setClickable(false);
                            vote_submit.setBackgroundResource(R.drawable.vote_submit_corner);
                        }
                        isValue = false;
                    }
                    break;
            
                case 7:
                    IdsResponse ir1 = gson.fromJson(msg.obj.toString(), idsType);
                    if (ir1 != null && ir1.problems != null && !TextUtils.isEmpty(ir1.problems.problemIds)) {
                        ids_stu = ir1.problems.problemIds.split(",");
                        centerTv1_stu.setText("1 /");
                        centerTv2_stu.setText(" " + ids_stu.length);
                        voteview.getProblemChoose(0, ids_stu, 6);
                        return false;
                    }
                    break;
             
                case 8:
                    msg.arg1 = -1;
                    if (myScrollview1 != null) {
                        myScrollview1.onRefreshComplete();
                    }
                    if (index == -1) {
                        index = 0;
                    } else {
                        if (isChange) {
                            if (proState == 1) {
                                index = index - 1;
                            } else if (proState == 2) {
                                index = index + 1;
                            }
                        }
                    }
                    ProblemResponse pr2 = gson.fromJson(msg.obj.toString(), proType);
                    if (pr2 != null && pr2.optionList != null) {
                        optionInfo = pr2.optionList;
                        optionInfo.done = "";
                        if (pr2.optionList.answers != null && !TextUtils.isEmpty(pr2.optionList.answers.userAnswer)) {
                            optionInfo.done = pr2.optionList.answers.userAnswer;
                        }
                        initResult(msg.obj.toString());
                        initQuestion();
                        centerTv1_re.setText((index + 1) + " /");
                    }
                    isChange = false;
                    break;
            
                case 9:
                    msg.arg1 = -1;
                    break;
              
                case 10:
                    sendData();
                    break;
              
                case 11:
                    cancelToast(-1);
                    showSatisfaction = false;
                    fl_examine.setVisibility(View.GONE);
                    showToast("满意度调查提交成功，谢谢");
                    isSurvey = true;
                    break;
               
                case 12:
                    msg.arg1 = -1;
                    // Sign-in success is read from the raw response text containing "200"
                    // anywhere. Otherwise arg1 = 12 routes to signPostSave() after the switch.
                    if (msg.obj.toString().contains("200")) {
                        isWatched = true;
                        isSigned = true;
                    } else {
                        msg.arg1 = 12;
                    }
                    break;
               
                case 13:
                    msg.arg1 = -1;
                    LiveLineJson llj = gson.fromJson(msg.obj.toString(), LiveLineJson.class);
                    if (llj != null && llj.rt != null) {
                        uuid = llj.rt.uuid;
                        // startTime() runs before the lines are read, so it runs even when no
                        // lines arrive.
                        startTime();
                        if (llj != null && llj.rt != null && llj.rt.lines != null && llj.rt.lines.size() > 0) {
                            // Lines are appended, not replaced, so a repeated response adds
                            // duplicates.
                            lines.addAll(llj.rt.lines);
                        }
                        if (isLandscape && lines != null && lines.size() > 0) {
                            llCurrentStream.setVisibility(View.VISIBLE);
                        } else {
                            llCurrentStream.setVisibility(View.GONE);
                        }
                        changeStreamUrl();
                        // The first line flagged lineDefault wins. streamIndex is 1-based: 1 to 8
                        // highlight the matching stream button, and higher values highlight none.
                        // If no line is default, urlVideo keeps its earlier value.
                        for (int i = 0; i < lines.size(); i++) {
                            if (lines.get(i).lineDefault == true) {
                                urlVideo = lines.get(i).lineUrl;
                                streamIndex = i + 1;
                                if (streamIndex == 1) {
                                    normalOne.setTextColor(Color.parseColor("#000000"));
                                    normalOne.setBackgroundResource(R.drawable.live_stream_shape_white);
                                } else if (streamIndex == 2) {
                                    normalTwo.setTextColor(Color.parseColor("#000000"));
                                    normalTwo.setBackgroundResource(R.drawable.live_stream_shape_white);
                                } else if (streamIndex == 3) {
                                    innerOne.setTextColor(Color.parseColor("#000000"));
                                    innerOne.setBackgroundResource(R.drawable.live_stream_shape_white);
                                } else if (streamIndex == 4) {
                                    innerTwo.setTextColor(Color.parseColor("#000000"));
                                    innerTwo.setBackgroundResource(R.drawable.live_stream_shape_white);
                                } else if (streamIndex == 5) {
                                    testNormalOne.setTextColor(Color.parseColor("#000000"));
                                    testNormalOne.setBackgroundResource(R.drawable.live_stream_shape_white);
                                } else if (streamIndex == 6) {
                                    testNormalTwo.setTextColor(Color.parseColor("#000000"));
                                    testNormalTwo.setBackgroundResource(R.drawable.live_stream_shape_white);
                                } else if (streamIndex == 7) {
                                    testInnerOne.setTextColor(Color.parseColor("#000000"));
                                    testInnerOne.setBackgroundResource(R.drawable.live_stream_shape_white);
                                } else if (streamIndex == 8) {
                                    testInnerTwo.setTextColor(Color.parseColor("#000000"));
                                    testInnerTwo.setBackgroundResource(R.drawable.live_stream_shape_white);
                                }
                                tvStream.setText(lines.get(i).lineName);
                                isWifi();
                                break;
                            }
                        }
                    } else {
                        if (!isFinishing()) {
                            // A response without rt is treated as no playable stream and shows
                            // dialog 1, unless the activity is closing.
                            showNameDialog(1);
                        }
                    }
                    if (isWatched) {
                        setSignProgress(100f);
                        vSigned.setVisibility(View.VISIBLE);
                        tvProgress.setVisibility(View.GONE);
                    } else {
                        setSignProgress(M);
                        vSigned.setVisibility(View.GONE);
                        tvProgress.setVisibility(View.VISIBLE);
                    }
                    break;
              
                case 14:
                    msg.arg1 = -1;
                    InvestigateJson ij = gson.fromJson(msg.obj.toString(), InvestigateJson.class);
                    if (ij != null && ij.rt != null) {
                        investigate = ij.rt;
                        // isShare is forced to 1 right before the check, so whenever rt is present
                        // the share button is shown.
                        ij.isShare = 1;
                        if (ij.isShare != null && ij.isShare == 1) {
                            shareBtn.setVisibility(View.VISIBLE);
                        } else {
                            shareBtn.setVisibility(View.GONE);
                        }
                    } else {
                        investigate = 0;
                        shareBtn.setVisibility(View.GONE);
                    }
                    try {
                        if (null != shareBtn && shareBtn.getVisibility() == View.VISIBLE) {
                            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) svStreamUrl
                                    .getLayoutParams();
                            // setMargins takes pixels. The wider right margin (90 vs 55) makes
                            // room for the visible share button beside the stream list.
                            lp.setMargins(0, 0, 90, 0);
                            svStreamUrl.setLayoutParams(lp);
                        } else {
                            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) svStreamUrl
                                    .getLayoutParams();
                            lp.setMargins(0, 0, 55, 0);
                            svStreamUrl.setLayoutParams(lp);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Unboxes investigate, which both branches above set to non-null. States 1 and
                    // 2 count as already surveyed and hide the survey panel.
                    mSurveyState = investigate;
                    if (mSurveyState == 1 || mSurveyState == 2) {
                        isSurvey = true;
                        fl_examine.setVisibility(View.GONE);
                    } else {
                        isSurvey = false;
                    }
                    break;
            
                case 15:
                    msg.arg1 = -1;
                    ChangeLineJson clj = gson.fromJson(msg.obj.toString(), ChangeLineJson.class);
                    if (clj != null && !TextUtils.isEmpty(clj.rt)) {
                        urlVideo = clj.rt;
                        rd.streamName = "hls";
                        rd.streamType = "4";
                        // isflag suppresses restarting playback. The new URL is still stored and
                        // the report fields updated.
                        if (null != mediaPlayerView && !isflag) {
                            mediaPlayerView.playByUrl(urlVideo, true);
                        }
                    } else {
                        cancelToast(-1);
                        showToast("流地址为空");
                    }
                    break;
               
                case 18:
                    msg.arg1 = -1;
                    cancelToast(-1);
                    break;
               
                case 19:
                    msg.arg1 = -1;
                    cancelToast(-1);
                    break;

                
                case 20:
                    IMInfojson IMjson = gson.fromJson(msg.obj.toString(), new TypeToken<IMInfojson>() {}.getType());
                    if (IMjson != null && IMjson.rt != null) {
                        accountType = IMjson.rt.accountType;
                        bannedType = IMjson.rt.bannedType;
                        groupId = IMjson.rt.groupId;
                        identifier = IMjson.rt.identifier;
                        sdkAppID = IMjson.rt.sdkAppID;
                        userSig = IMjson.rt.userSig;
                        // initIm() runs only while num is 0. Otherwise the credentials are just
                        // stored.
                        if (0 == num) {
                            initIm();
                        }
                    }
                    break;
                    
                case 22:
                    History hJson = gson.fromJson(msg.obj.toString(), History.class);
                    // A null parse result throws here and is swallowed by the outer catch.
                    if (!TextUtils.isEmpty(hJson.rt)) {
                        String[] history = hJson.rt.split(",");
                        if (history.length > 0) {
                            // Each history entry counts as 60 seconds watched, against the course
                            // length converted from ms to seconds, as a percentage. Example: 30
                            // entries in a 3,600,000 ms course gives 30*60/3600*100 = 50. Under
                            // 1000 ms the divisor becomes 0 and the float result is Infinity, not
                            // an exception.
                            M = 1.0f * (history.length * 60) / (courseContinueTime / 1000) * 100;
                            setSignProgress(M);
                        }
                        for (int i = 0; i < history.length; i++) {
                            // The set keeps each history entry as a string, so duplicates
                            // collapse.
                            watchTimesSet.add(history[i]);
                        }
                    } else {
                        M = 0f;
                        setSignProgress(0f);
                    }
                    break;
             
                case 23:
                    // Watch history is posted only for attendance courses (isAttendance 1) with
                    // student info present.
                    if (1 == isAttendance && null != liveinfo.studentInfo) {
                        setLiveWatchHistory();
                    }
                    break;
              
                case 24:
                    // Counts down on every tick regardless of the tab, but the button is updated
                    // only while the ask tab is shown.
                    sendAskTime--;
                    if (radiogroup.getCheckedRadioButtonId() == R.id.left_ask) {
                        if (sendAskTime > 0) {
                            btn_ask_send.setText((sendAskTime) + "(s)");
                            // setBackground needs API 16. Older devices use the deprecated
                            // setBackgroundDrawable.
                            if (Build.VERSION.SDK_INT >= 16) {
                                btn_ask_send.setBackground(getResources()
                                        .getDrawable(R.drawable.my_not_ask_shapr));
                            } else {
                                btn_ask_send.setBackgroundDrawable(getResources().getDrawable(R.drawable.my_not_ask_shapr));
                            }
                        } else if (sendAskTime == 0) {
                            btn_ask_send.setOnClickListener(this);
                            btn_ask_send.setText("提交");
                            // The active background returns at 0 only when the input already has
                            // text.
                            if (!TextUtils.isEmpty(et_ask.getText().toString())) {
                                if (Build.VERSION.SDK_INT >= 16) {
                                    btn_ask_send.setBackground(getResources()
                                            .getDrawable(R.drawable.my_ask_shapr));
                                } else {
                                    btn_ask_send.setBackgroundDrawable(getResources().getDrawable(R.drawable.my_ask_shapr));
                                }

                            }
                        }
                    }
                    break;
            }
            // Cases that handled a response set arg1 to -1, so these fallbacks are skipped. Any
            // other arg1 value left by the sender selects the matching fallback, which resets the
            // empty-state views or retries.
            if (msg.arg1 == 1) {
                pd.dismiss();
                if (radiogroup.getCheckedRadioButtonId() == R.id.left_ask) {
                    if (talks == null || talks.size() <= 0) {
                        no_quest_list.setVisibility(View.VISIBLE);
                        asklist.setVisibility(View.INVISIBLE);
                    }
                }
            } else if (msg.arg1 == 2) {
                pd.dismiss();
                if (votes == null || votes.size() <= 0) {
                    no_vote_live.setVisibility(View.VISIBLE);
                }
            } else if (msg.arg1 == 4 || msg.arg1 == 6 || msg.arg1 == 8) {
                if (myScrollview1 != null) {
                    myScrollview1.onRefreshComplete();
                }
            } else if (msg.arg1 == 12) {
                signPostSave("" + liveinfo.liveId);
                isSigned = false;
            } else if (msg.arg1 == 13) {
                if (!isFinishing()) {
                    showNameDialog(1);
                }
                // Consumes the message, skipping pdVideo.dismiss() and super.handleMessage().
                return true;
            } else if (msg.arg1 == 14) {
                investigate = 0;
                shareBtn.setVisibility(View.GONE);
            } else if (msg.arg1 == 15) {
                if (!isFinishing()) {
                    showNameDialog(2);
                }
                return true;
            } else if (msg.arg1 == 18) {
                // Returns before pdVideo.dismiss() and the base handler.
                return false;
            } else if (msg.arg1 == 19) {
                return false;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        pdVideo.dismiss();
        return super.handleMessage(msg);
    }

    // Gson models: field names must match the response keys, so renaming one silently leaves it
    // null.
    private class AskListJson {
        private String rt;
    }

    private class JsonSubmit {
        public boolean type;
    }

    public class TextJson {
        public String className;
        public long msgTime;
        public String msgUUID;
        public String realName;
        public String schoolName;
        public String isDelete;
        public String userId;
        public String userPhotoPath;
        public String msgType;
        public String qId;
        public String qType;
    }

    // Field names keep the capitalisation of the message keys for Gson mapping.
    public class ContentMsg {
        public MsgContentJson MsgContent;
        public String MsgType;
    }

    private class StringJson {
        private String msgBody;
    }

    private class ChangeLineJson {
        private String rt;
    }

    private class LiveLineJson {
        private LiveLine rt;
    }

    private class InvestigateJson {
        private String introduce;
        private Integer isShare;
        private Integer rt;
    }

    public class History {
        public String rt;
    }

    public class IMInfojson {
        public IMInfo rt;
    }

    public class IdsResponse {
        public VoteView.Problem problems;
    }

    public class ProblemResponse {
        public VoteView.OptionInfo optionList;
    }

    public class VoteListResponse {
        public long systemTime;
        public ArrayList<VoteMess> voteList;
    }

}
