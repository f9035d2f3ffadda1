package com.ralnoto.wisdomtree.livecourse.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.course.course.activity.CourseDirectoryBarrage;
import com.ralnoto.wisdomtree.livecourse.utils.LiveReplayInfo;
import com.ralnoto.wisdomtree.livecourse.utils.TalkUtils;
import com.ralnoto.wisdomtree.livecourse.utils.VoteView;
import com.ralnoto.wisdomtree.vlc.VlcMediaPlayerView;
import com.ralnoto.wisdomtree.vote.VoteMess;
import com.ralnoto.wisdomtree.widget.MyAlertDialog;
import com.ralnoto.wisdomtree.widget.MyListView;
import com.google.gson.reflect.TypeToken;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

@SuppressLint({"HandlerLeak", "SimpleDateFormat"})
public class LiveSystemVideoPlayerActivityOld extends BaseActivity implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener, View.OnTouchListener, LiveCourseSystemTalkAdapter.OnLiveClickListener,
        SurfaceHolder.Callback, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
        DialogInterface.OnKeyListener, TextWatcher, VlcMediaPlayerView.MediaPlayStatusClickListener {

    private MyListView danmulist;
    private ImageView no_danmu_list, barrageImg;

    private ArrayList<TalkUtils> danmus;

    private RadioGroup radiogroup;
    private View barrageEdit;

    private CourseDirectoryBarrage videoBarrage;
    private EditText barrageContent;


    private boolean isRefList, isVoteMake, isVoteResult, isVoteInfo;
    private LinearLayout questionLayout_stu, leftBtn_stu;


    private RelativeLayout voteResultLayout, vote_stu_layout, votelayout,
            vote_detail_layout;


    private LiveCourseSystemTalkAdapter danmuAdapter;

    private boolean isLandscape, StackFromBottomDanmu;

    private DivaideTime2 mDivaideTime2;


    private LiveReplayInfo liveinfo;

    private MyAlertDialog dialog;
    private String mess;
    private int from;

    private int streamIndex;

    // This highlights the button for streamIndex 1 to 8. Any other value changes nothing, and
    // previously highlighted buttons are not reset here.
    private void changeStyle() {
        if (streamIndex == 1) {
            normalOne.setTextColor(Color.parseColor("#FFFFFF"));
            normalOne.setBackgroundResource(R.drawable.live_stream_shape);
        } else if (streamIndex == 2) {
            normalTwo.setTextColor(Color.parseColor("#FFFFFF"));
            normalTwo.setBackgroundResource(R.drawable.live_stream_shape);
        } else if (streamIndex == 3) {
            innerOne.setTextColor(Color.parseColor("#FFFFFF"));
            innerOne.setBackgroundResource(R.drawable.live_stream_shape);
        } else if (streamIndex == 4) {
            innerTwo.setTextColor(Color.parseColor("#FFFFFF"));
            innerTwo.setBackgroundResource(R.drawable.live_stream_shape);
        } else if (streamIndex == 5) {
            testNormalOne.setTextColor(Color.parseColor("#FFFFFF"));
            testNormalOne.setBackgroundResource(R.drawable.live_stream_shape);
        } else if (streamIndex == 6) {
            testNormalTwo.setTextColor(Color.parseColor("#FFFFFF"));
            testNormalTwo.setBackgroundResource(R.drawable.live_stream_shape);
        } else if (streamIndex == 7) {
            testInnerOne.setTextColor(Color.parseColor("#FFFFFF"));
            testInnerOne.setBackgroundResource(R.drawable.live_stream_shape);
        } else if (streamIndex == 8) {
            testInnerTwo.setTextColor(Color.parseColor("#FFFFFF"));
            testInnerTwo.setBackgroundResource(R.drawable.live_stream_shape);
        }
    }

    // Index 1 and 2 each have their own notice, and any other value shows the no-sign-in notice.
    // All three use dialog code 100.
    private void flag(int index) {
        if (index == 1) {
            mess = "按照学校要求,您必须去现场上课,在线观看没有分数哦!";
        } else if (index == 2) {
            mess = "观看本次直播或回放,进度达到80%就可获得见面课得分";
        } else {
            mess = "本次直播无需签到！";
        }
        showDialog("温馨提示", 100, null, false, mess);
    }

    private boolean isSigned;

    // State 4 shows or hides the barrage input, depending on whether args[0] is "true". State 11
    // posts args[0] as a barrage. Other states do nothing. Any exception, such as one from missing
    // args, is caught and only printed.
    private void doListener(int state, Object... args) {
        try {
            switch (state) {
                case 4: // 弹幕
                    String index = args[0].toString();
                    if ("true".equals(index)) {
                        // When from is 3, the barrage UI is left as it is.
                        if (from != 3) {
                            // 0 is View.VISIBLE and 8 is View.GONE.
                            barrageEdit.setVisibility(0);
                            setShowBarrageLayout(0);
                        }
                    } else {
                        if (from != 3) {
                            setShowBarrageLayout(4);
                            barrageEdit.setVisibility(8);
                            barrageEdit.setTag("false");
                            showBarrageView(false);
                        }

                    }

                    break;
                case 11: // 发送弹幕
                    String content = args[0].toString();
                    // Only plain spaces are stripped for this check, so input made only of spaces
                    // is rejected with a toast, while a tab or newline still counts as content.
                    if (TextUtils.isEmpty(content.replace(" ", ""))) {
                        cancelToast(-1);
                        showToast("请输入发送信息！");
                    } else {

                        if (isLandscape) {
                            // The overlay receives the user's own barrage only in landscape and
                            // only when barrageImg's tag is "true".
                            String tag = barrageImg.getTag().toString();
                            if ("true".equals(tag)) {
                                videoBarrage.addMyBarrage(content);
                            }
                        }

                        TalkUtils tu = new TalkUtils();
                        tu.content = content;
                        tu.userId = AbleApplication.userId;
                        tu.fullHeadPicPath = AbleApplication.config.getUser("headPic");
                        tu.realName = AbleApplication.config.getUser("realName");

                        // The school name from the user config takes priority.
                        // liveinfo.studentInfo is used only when the config value is empty.
                        if (!TextUtils.isEmpty(AbleApplication.config.getUser("schoolIdName"))) {
                            tu.schoolName =  AbleApplication.config.getUser("schoolIdName");
                        } else if (liveinfo.studentInfo != null && !TextUtils.isEmpty(liveinfo.studentInfo.schoolName)) {
                            tu.schoolName = liveinfo.studentInfo.schoolName;
                        }
                        if (liveinfo.studentInfo != null && !TextUtils.isEmpty(liveinfo.studentInfo.className)) {
                            tu.className = liveinfo.studentInfo.className;
                        }
                        // createTime is the current epoch time in milliseconds, stored as a
                        // string.
                        tu.createTime = String.valueOf(System.currentTimeMillis());


                        if (danmus != null) {
                            // The list is capped at 50 entries: once it reaches 50, the oldest
                            // entry at index 0 is dropped before the new one is appended.
                            if (danmus.size() == 50){
                                danmus.remove(0);
                            }
                        }
                        danmus.add(tu);

                        // The talk list is refreshed only in portrait. In landscape the text goes
                        // only to the overlay and to sendDanmu.
                        if (!isLandscape) {
                            if (radiogroup.getCheckedRadioButtonId() == R.id.left
                                    && (danmus == null || danmus.size() <= 0)) {
                                no_danmu_list.setVisibility(View.VISIBLE);
                            }
                            if (danmus != null && danmus.size() > 0) {
                                danmuAdapter.setData(danmus, 3);
                                // This runs only once, when the list first reaches 3 entries; the
                                // flag stops it repeating. Transcript mode 2 is AbsListView's
                                // always-scroll mode, so new rows keep the list at the bottom.
                                if (!StackFromBottomDanmu && danmus.size() >= 3) {
                                    StackFromBottomDanmu = true;
                                    danmulist.setStackFromBottom(true);
                                    danmulist.setTranscriptMode(2);
                                }
                            }
                        }

                        sendDanmu(content);

                        // After a send, the input is hidden and cleared so the next message starts
                        // empty.
                        barrageEdit.setTag("false");
                        showBarrageView(false);
                        if (barrageContent != null) {
                            barrageContent.setText("");
                        }
                    }

                    break;


            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Confirming shows pd and then saves vm_stu's answers with request code 5. Cancelling only
    // closes the dialog.
    private void commitDialog(String mess) {
        new MyAlertDialog.Builder(this)
                .setTitle("提示").setMessage(mess)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        pd.show();
                        voteview.saveVote(getJsonPath(), vm_stu, 5);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // keyCode 4 is KeyEvent.KEYCODE_BACK. In portrait, a back press clears mDivaideTime2 and
        // sets isBack before any other handling.
        if (keyCode == 4 && !isLandscape) {
            mDivaideTime2 = null;
            isBack = true;
        }

        // 点击返回键退出全屏
        if (keyCode == 4 && event.getAction() == KeyEvent.ACTION_DOWN) {
            // For from == 2, each back press undoes one level and returns: landscape goes to
            // portrait, vote answering goes to the vote list, a vote result goes to the list, and
            // vote detail goes back to the result. Only when none of these apply does the activity
            // finish.
            if (2 == from) {
                if (isLandscape) {
                    // This is always false here, because this branch is only reached when
                    // isLandscape is true.
                    isLandscape = isLandscape ? false : true;
                    changeLauncher();
                    return false;
                }

                if (isVoteMake) { // 做投票状态
                    vote_stu_layout.setVisibility(View.GONE);
                    votelayout.setVisibility(View.VISIBLE);
                    isVoteMake = false;

                    // 清空sp
                    for (int i = 0; ids_stu != null && i < ids_stu.length; i++) {
                        String key = getKey(ids_stu[i]);
                        AbleApplication.config.clearDelete(key);
                    }
                    doCount = 0;
                    index_stu = -1;
                    if (isRefList) {
                        initVoteList();
                        pd.show();
                        voteview.getVoteList(liveinfo, 2);
                    }
                    return false;
                }
                if (isVoteResult) {
                    voteResultLayout.setVisibility(View.GONE);
                    voteResultLayout.setVisibility(View.GONE);
                    votelayout.setVisibility(View.VISIBLE);

                    isVoteResult = false;

                    index_stu = -1;
                    if (isRefList) {
                        initVoteList();
                        pd.show();
                        voteview.getVoteList(liveinfo, 2);
                    }
                    return false;
                }



                if (isVoteInfo) {
                    vote_detail_layout.setVisibility(View.GONE);
                    voteResultLayout.setVisibility(View.VISIBLE);

                    isVoteInfo = false;
                    isVoteResult = true;
                    return false;
                }

                if (isSigned) {


                        // Result code 300 tells the caller that signing took place.
                        setResult(300);
                }

                finish();
                return false;
            } else {
                if (isSigned) {

                        setResult(300);
                }
                // When from is not 2, back finishes right away, and the event still reaches
                // super.onKeyDown.
                finish();
            }

        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void OnLiveClick(TalkUtils tk, View view) {
        handMenu(tk, view);
    }


    private TextView testInnerOne, testInnerTwo, testNormalOne, testNormalTwo,
            innerOne, innerTwo, normalOne, normalTwo, centerTv1_stu,
            centerTv2_stu;
    private boolean isBack;

    @SuppressLint("NewApi")
    private void handMenu(TalkUtils tk, View view) {
    }

    // This rebinds the vote views and a new empty adapter, then fetches the list with code 2.
    // Pull-to-refresh repeats the same fetch.
    private void initVoteList() {
        voteResultLayout = (RelativeLayout) findViewById(R.id.vote_result_Layout);
        vote_stu_layout = (RelativeLayout) findViewById(R.id.vote_stu_layout);
        votelayout = (RelativeLayout) findViewById(R.id.votelayout);
        // The kk field is the hour of the day, from 1 to 24.
        sdf = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss");
        vlrType = new TypeToken<VoteListResponse>() {
        }.getType();
        votes = new ArrayList<VoteMess>();
        adapter = new LiveVoteListAdapter(this);
        votelist.setAdapter(adapter);
        votelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is skipped and the rest shift by one, so row 1 maps to votes[0].
                index = 0;
                if (position > 0) {
                    VoteMess vm = votes.get(position - 1);
                    // Anything past 19 characters is cut so the string has the same length as the
                    // "yyyy-MM-dd kk:mm:ss" pattern, which is 19 characters.
                    if (vm.endTime.length() > 19) {
                        vm.endTime = vm.endTime
                                .substring(0, 19);
                    }
                    try {
                        // A vote whose end time is before systemTime shows its result. A vote that
                        // has not started shows a toast. An open vote opens answering only when
                        // isVote is "0"; otherwise it shows the result.
                        if (sdf.parse(vm.endTime).getTime() < systemTime) {
                            initVoteResult();
                            initResultInfo(vm.stuOrTea);
                            voteview.getIDs(vm.teachSurveyid, liveinfo, 3);
                            votelayout.setVisibility(View.GONE);
                            voteResultLayout.setVisibility(View.VISIBLE);
                            isVoteResult = true;
                            voteview.getIDs(vm.teachSurveyid, liveinfo, 3);
                        } else {
                            if (sdf.parse(vm.startTime).getTime() > systemTime) {
                                showToast("暂未开始！");
                            } else {
                                if ("0".equals(vm.isVote)) {
                                    initChoose(vm);
                                    votelayout.setVisibility(View.GONE);
                                    vote_stu_layout.setVisibility(View.VISIBLE);
                                    isVoteMake = true;
                                } else {
                                    initVoteResult();
                                    initResultInfo(vm.stuOrTea);
                                    voteview.getIDs(vm.teachSurveyid, liveinfo, 3);
                                    votelayout.setVisibility(View.GONE);
                                    voteResultLayout.setVisibility(View.VISIBLE);
                                    isVoteResult = true;
                                }
                            }
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        votelist.setFootVisibility(View.GONE);
        votelist.setonRefreshListener(new MyListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pd.show();
                voteview.getVoteList(liveinfo, 2);
            }
        });
        votelayout.setVisibility(View.VISIBLE);
        // pd is shown only while the activity is not finishing, because showing a dialog on a
        // finishing activity can fail.
        if (!isFinishing()) {
            pd.show();
        }
        voteview.getVoteList(liveinfo, 2);
    }

    private Type vlrType;
    private ArrayList<VoteView.OptionInfo> ois;
    private VoteView.OptionInfo optionInfo_stu;
    private ArrayList<VoteMess> votes;
    private SimpleDateFormat sdf;
    private LiveVoteListAdapter adapter;
    private MyListView votelist;
    private long systemTime;

    // This is the shape the vote list response is parsed into through vlrType. Its systemTime is
    // the reference time used to tell open votes from ended ones.
    public class VoteListResponse {
        public long systemTime;
        public ArrayList<VoteMess> voteList;
    }

    private VoteMess vm_stu;
    private int index_stu;

    // This replaces whatever is in vote_stu_layout with a fresh answer form. Submit starts
    // unclickable, and the question ids are then requested with code 7.
    private void initChoose(VoteMess vote) {
        vm_stu = vote;
        vote_stu_layout.removeAllViews();
        View v = View.inflate(this, R.layout.vote_stu_layout, null);
        leftBtn_stu = (LinearLayout) v.findViewById(R.id.leftBtn_stu);
        leftBtn_stu.setOnClickListener(this);
        check_stu = getResources().getColor(R.color.course_text);
        uncheck_stu = getResources().getColor(R.color.text_color9);
        ois = new ArrayList<VoteView.OptionInfo>();
        vote_submit = (TextView) v.findViewById(R.id.vote_submit);
        centerTv1_stu = (TextView) v.findViewById(R.id.centerTv1_stu);
        centerTv2_stu = (TextView) v.findViewById(R.id.centerTv2_stu);
        rightBtn1_stu = (ImageButton) v.findViewById(R.id.rightBtn1_stu);
        rightBtn2_stu = (ImageButton) v.findViewById(R.id.rightBtn2_stu);
        questionLayout_stu = (LinearLayout) v.findViewById(R.id.questionLayout_stu);
        rightBtn1_stu.setOnClickListener(this);
        rightBtn2_stu.setOnClickListener(this);
        vote_submit.setBackgroundResource(R.drawable.vote_submit_corner);
        vote_submit.setOnClickListener(this);
        vote_submit.setClickable(false);
        vote_stu_layout.addView(v);
        voteview.getIDsChoose(vm_stu, 7);
    }

    private void initQuestionChoose() {
        // This runs only while index_stu is a valid position in both ois and ids_stu.
        if (index_stu <= ois.size() - 1 && index_stu <= ids_stu.length - 1) {
            // This restores the answer saved for the current question, or "" if none was saved.
            ois.get(index_stu).done = AbleApplication.config.getPicMess(getKey(ids_stu[index_stu]), "");
            questionLayout_stu.removeAllViews();
            View v = View.inflate(this, R.layout.vote_question, null);
            TextView questionType = (TextView) v.findViewById(R.id.questionType);

            // problemType "2" is single choice and "3" is multi choice. For any other type, the
            // header gets no title text and no options are added.
            if ("2".equals(optionInfo_stu.problemType)) {
                if (!TextUtils.isEmpty(optionInfo_stu.problemTitle)) {
                    // The question number is one-based: index_stu 0 is shown as "1.".
                    questionType.setText(Html.fromHtml((index_stu + 1)
                            + "." + optionInfo_stu.problemTitle + "（单选）"));
                } else {
                    questionType.setText(Html.fromHtml((index_stu + 1) + ".（单选）"));
                }
            } else if ("3".equals(optionInfo_stu.problemType)) {
                if (!TextUtils.isEmpty(ois.get(index_stu).done)) {
                    // A non-empty saved multi-choice answer gets a leading comma, so "x" becomes
                    // ",x".
                    ois.get(index_stu).done = "," + ois.get(index_stu).done;
                }
                if (!TextUtils.isEmpty(optionInfo_stu.problemTitle)) {
                    questionType.setText(Html.fromHtml((index_stu + 1)
                            + "." + optionInfo_stu.problemTitle + "（多选）"));
                } else {
                    questionType.setText(Html.fromHtml((index_stu + 1) + ".（多选）"));
                }

            }
            questionLayout_stu.addView(v);
            for (int i = 0; i < optionInfo_stu.optionInfo.size(); i++) {
                if ("2".equals(optionInfo_stu.problemType)) {
                    questionLayout_stu.addView(singleViewChoose(i));
                } else if ("3".equals(optionInfo_stu.problemType)) {
                    questionLayout_stu.addView(moreViewChoose(i));
                }
            }

            if (index_stu == 0) {
                rightBtn2_stu.setImageResource(R.drawable.vote_last);

            } else {
                rightBtn2_stu.setImageResource(R.drawable.vote_last);
            }
            if (index_stu == ids_stu.length - 1) {
                rightBtn1_stu.setImageResource(R.drawable.vote_next);
            } else {
                rightBtn1_stu.setImageResource(R.drawable.vote_next);
            }

        }
    }

    private VoteView voteview;
    private ImageButton rightBtn1_stu, rightBtn2_stu;
    private int check_stu, uncheck_stu;
    private TextView vote_submit;
    private String[] ids_stu;
    private int doCount;
    private int index;

}
