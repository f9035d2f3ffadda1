package com.ralnoto.wisdomtree.livecourse.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.livecourse.utils.VoteView;
import com.ralnoto.wisdomtree.livecourse.utils.VoteView.Option;
import com.ralnoto.wisdomtree.livecourse.utils.VoteView.OptionInfo;
import com.ralnoto.wisdomtree.vlc.VlcMediaPlayerView;
import com.ralnoto.wisdomtree.vote.VoteMess;
import com.ralnoto.wisdomtree.widget.MyScrollview1;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"HandlerLeak", "SimpleDateFormat"})
public class LiveSystemVideoPlayerActivityOld extends BaseActivity implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener, View.OnTouchListener, LiveCourseSystemTalkAdapter.OnLiveClickListener,
        SurfaceHolder.Callback, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
        DialogInterface.OnKeyListener, TextWatcher, VlcMediaPlayerView.MediaPlayStatusClickListener {
    private String[] ids, ids_stu;
    private RelativeLayout vote, voteResultLayout;
    private ArrayList<OptionInfo> ois;
    private int index; //当前处于哪一道题
    private int doCount;
    //投票
    private LinearLayout leftBtn_re;
    private TextView vote_submit, number_re, centerTv1_re, centerTv2_re;
    private MyScrollview1 myScrollview1;//滚动

    private LinearLayout questionLayout;
    private LinearLayout questionPercent, layout1, layout2, layout3, layout4;

    private TextView text1, text2, text3, text4;

    private TextView percent1, percent2, percent3, percent4;
    private ImageButton rightBtn2_re, rightBtn1_re;

    private OptionInfo optionInfo, optionInfo_stu;
    private VoteView voteview;
    private boolean isteavote;
    private String type;
    private VoteMess vm_stu;
    private LinearLayout preView;
    private int uncheck_stu;
    private int check_stu;
    private int index_stu;


    /**
     * 单选项目
     */
    private LinearLayout singleViewChoose(final int indexI) {
        // For single choice, preView holds the one highlighted option row. On rebuild it is preset
        // to the row whose id is in done, so the next click can clear it.
        final Option o = optionInfo_stu.optionInfo.get(indexI);
        final LinearLayout ov = (LinearLayout) View.inflate(this, R.layout.vote_option_item, null);
        final TextView option1 = (TextView) ov.findViewById(R.id.option1);
        final TextView option2 = (TextView) ov.findViewById(R.id.option2);

        if (ois.get(index_stu).done.contains(o.optionId)) {
            option1.setBackgroundResource(R.drawable.vote_percent_oval);
            option2.setTextColor(check_stu);

            preView = ov;
        }
        // 65 is 'A', so option 0 is labelled A and option 2 is labelled C.
        char c = Character.toChars(indexI + 65)[0];
        option1.setText(String.valueOf(c));
        option2.setText(Html.fromHtml(o.content));

        ov.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A click on the row that is already selected does nothing, so a single-choice
                // answer can be changed but not cleared.
                if (preView != ov) {
                    if (preView != null) {
                        TextView option1 = (TextView) preView.findViewById(R.id.option1);
                        TextView option2 = (TextView) preView.findViewById(R.id.option2);
                        option1.setBackgroundResource(R.drawable.vote_question_option_oval);
                        option2.setTextColor(uncheck_stu);

                    }
                    option1.setBackgroundResource(R.drawable.vote_percent_oval);
                    option2.setTextColor(check_stu);
                    preView = ov;

                    // doCount rises only on the first answer to this question. Later changes
                    // replace the id and leave the count as it is.
                    if (TextUtils.isEmpty(ois.get(index_stu).done)) {
                        doCount++;
                    }
                    ois.get(index_stu).done = o.optionId;
                    AbleApplication.config.setPicMess(getKey(ids_stu[index_stu]), o.optionId);
                    int count = 0;
                    if (ids_stu != null) {
                        for (int i = 0; i < ids_stu.length; i++) {
                            String vote = AbleApplication.config.getPicMess(getKey(ids_stu[i]), "");
                            if (!TextUtils.isEmpty(vote)) {
                                count++;
                            }
                        }
                        if (count == ids_stu.length) {
                            vote_submit.setClickable(true);
                            vote_submit.setBackgroundResource(R.drawable.vote_submit_done_corner);
                        } else {
                            vote_submit.setClickable(false);
                            vote_submit.setBackgroundResource(R.drawable.vote_submit_corner);
                        }
                    }
                }
            }
        });
        return ov;
    }

    /**
     * 多选项目
     */
    private LinearLayout moreViewChoose(final int indexI) {
        final Option o = optionInfo_stu.optionInfo.get(indexI);
        final LinearLayout ov = (LinearLayout) View.inflate(this, R.layout.vote_option_item, null);
        final TextView option1 = (TextView) ov.findViewById(R.id.option1);
        final TextView option2 = (TextView) ov.findViewById(R.id.option2);

        if (ois.get(index_stu).done.contains(o.optionId)) {
            option1.setBackgroundResource(R.drawable.vote_percent_oval);
            option2.setTextColor(check_stu);
        } else {
            option1.setBackgroundResource(R.drawable.vote_question_option_oval);
            option2.setTextColor(uncheck_stu);
        }
        char c = Character.toChars(indexI + 65)[0];
        option1.setText(Html.fromHtml(c + ""));
        option2.setText(Html.fromHtml(o.content));
        ov.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The check uses contains on the joined string, so a selected option is matched by
                // substring and not by exact id.
                if (ois.get(index_stu).done.contains(o.optionId)) {
                    option1.setBackgroundResource(R.drawable.vote_question_option_oval);
                    option2.setTextColor(uncheck_stu);
                    // done holds the chosen ids as ",id1,id2" with a leading comma. Removing ",id"
                    // and storing substring(1) keeps that form: ",a,b" minus b gives ",a", which
                    // is saved as "a".
                    ois.get(index_stu).done = ois.get(index_stu).done.replace("," + o.optionId, "");
                    if (TextUtils.isEmpty(ois.get(index_stu).done)) {
                        // doCount counts questions that have a non-empty answer. It drops only
                        // when the last choice is removed, and it never goes below zero.
                        doCount = doCount == 0 ? 0 : (doCount - 1);
                        // A question with no choices left loses its stored entry, so the submit
                        // check below treats it as unanswered.
                        AbleApplication.config.clearDelete(getKey(ids_stu[index_stu]));
                    } else {
                        AbleApplication.config.setPicMess(getKey(ids_stu[index_stu]), ois.get(index_stu).done
                                .substring(1, ois.get(index_stu).done.length()));
                    }
                } else {
                    option1.setBackgroundResource(R.drawable.vote_percent_oval);
                    option2.setTextColor(check_stu);

                    if (TextUtils.isEmpty(ois.get(index_stu).done)) {
                        doCount++;
                    }
                    // Appending ",id" keeps the leading comma that the substring(1) calls below
                    // strip before saving.
                    ois.get(index_stu).done += "," + o.optionId;
                    AbleApplication.config.setPicMess(getKey(ids_stu[index_stu]), ois.get(index_stu).done
                            .substring(1, ois.get(index_stu).done.length()));
                }
                // Submit becomes clickable only when every id in ids_stu has a non-empty stored
                // answer. This is recounted from config and not taken from doCount.
                int count = 0;
                if (ids_stu != null) {
                    for (int i = 0; i < ids_stu.length; i++) {
                        String vote = AbleApplication.config.getPicMess(getKey(ids_stu[i]), "");
                        if (!TextUtils.isEmpty(vote)) {
                            count++;
                        }
                    }
                    if (count == ids_stu.length) {
                        vote_submit.setClickable(true);
                        vote_submit.setBackgroundResource(R.drawable.vote_submit_done_corner);
                    } else {
                        vote_submit.setClickable(false);
                        vote_submit.setBackgroundResource(R.drawable.vote_submit_corner);
                    }
                }
            }
        });
        return ov;

    }


    /**
     * 生成所有答案的 JSON 字符串
     */
    private String getJsonPath() {
        // Builds a JSON array with one object per id in ids_stu order, and it is built by plain
        // string joining. A question with no stored answer gets answerId "". For example, ids
        // {"7","9"} answered "a" and not at all give
        // [{"id":"7","answerId":"a"},{"id":"9","answerId":""}].
        String jp = "[";
        for (int i = 0; i < ids_stu.length; i++) {
            if (i != 0) {
                jp += ",";
            }
            String vote = AbleApplication.config.getPicMess(getKey(ids_stu[i]), "");
            jp += "{" + "\"id\":" + "\"" + ids_stu[i] + "\",\"answerId\":" + "\"" + vote + "\"}";
        }
        jp += "]";
        return jp;
    }

    /**
     * 生成Key
     */
    private String getKey(String id) {
        // The key joins user, survey and question id, so stored answers for another user or survey
        // never share an entry.
        return AbleApplication.userId + "_" + vm_stu.teachSurveyid + "_" + id + "_vote";
    }

    private void initVoteResult() {
        voteResultLayout.removeAllViews();

        // v1 holds the count, question and percent sections. It goes inside the scroll view so
        // pull-to-refresh can reload them.
        View v = View.inflate(this, R.layout.voteresult_layout, null);
        final View v1 = View.inflate(this, R.layout.voteresult_layout_child, null);
        leftBtn_re = (LinearLayout) v.findViewById(R.id.leftBtn_re);
        leftBtn_re.setOnClickListener(this);
        centerTv1_re = (TextView) v.findViewById(R.id.centerTv1_re);
        centerTv2_re = (TextView) v.findViewById(R.id.centerTv2_re);
        rightBtn1_re = (ImageButton) v.findViewById(R.id.rightBtn1_re);
        rightBtn1_re.setOnClickListener(this);
        rightBtn2_re = (ImageButton) v.findViewById(R.id.rightBtn2_re);
        rightBtn2_re.setOnClickListener(this);
        number_re = (TextView) v1.findViewById(R.id.number_re);
        myScrollview1 = (MyScrollview1) v.findViewById(R.id.myscrollview1);
        questionLayout = (LinearLayout) v1.findViewById(R.id.questionLayout);
        questionPercent = (LinearLayout) v1.findViewById(R.id.questionPercent);

        myScrollview1.addChild(v1, 1);
        myScrollview1.setOnRefreshListener(new MyScrollview1.OnRefreshListener1() {
            // 下拉回弹数据加载
            @Override
            public void onRefresh() {
                refreshResult();
            }
        });

        // The voter count starts at 0 until initResult fills it.
        number_re.setText(Html.fromHtml("当前投票人数:&nbsp;&nbsp;<font color=" + "'#008573'>" + 0 + "&nbsp;人</font>"));
        voteResultLayout.addView(v);
        isteavote = true;

    }

    private void initResultInfo(String isTeacher) {
        // "0" maps to "2". Any other value, null included, maps to "1".
        type = "0".equals(isTeacher) ? "2" : "1";
    }


    private void refreshResult() {
        // index is -1 when no question is current. The failure branch ends the pull-to-refresh
        // itself.
        if (ids != null && ids.length > 0 && index != -1)
            voteview.getProblemLocal(index, ids, 8);
        else {
            myScrollview1.onRefreshComplete();
            showToast("获取数据失败");
        }
    }

    private void initResult(String obj) {
        try {
            JSONObject ol = new JSONObject(obj).getJSONObject("optionList");

            // With no answers object the count shows 0 and the stored per-option values stay
            // unchanged.
            if (ol.isNull("answers")) {
                number_re.setText(Html.fromHtml("当前投票人数:&nbsp;&nbsp;<font color=" + "'#008573'>" + 0 + "&nbsp;人</font>"));
            } else {

                number_re.setText(Html.fromHtml("当前投票人数:&nbsp;&nbsp;<font color=" + "'#008573'>" + optionInfo.voteNum + "&nbsp;人</font>"));

                JSONObject answers = ol.getJSONObject("answers");

                Iterator it = answers.keys();
                // Old values are cleared before refilling, so an option missing from answers does
                // not keep a stale count.
                optionInfo.answers.clearValue();

                while (it.hasNext()) {
                    String key = it.next().toString();
                    String myAnswer = answers.get(key).toString();
                    for (int j = 0; j < optionInfo.optionInfo.size(); j++) {
                        Option o = optionInfo.optionInfo.get(j);
                        // The "userAnswer" entry is skipped. Any other key is stored under the
                        // optionsOrder of the first option whose id it contains.
                        if (!"userAnswer".equals(key) && key.contains(o.optionId)) {
                            optionInfo.answers.setValue(Integer.parseInt(o.optionsOrder), myAnswer);
                            break;
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void intPercent() {
        questionPercent.removeAllViews();
        // Options are laid out four per row. size is the number of full rows and index is the
        // remainder; this local index hides the question index field. For example, 6 options give
        // size 1 and index 2, which makes two rows.
        int size = optionInfo.optionInfo.size() / 4;
        int index = optionInfo.optionInfo.size() % 4;
        // getLetterValue returns "letter,count" pairs joined by "-". Only the count half is used
        // for the figures shown.
        String[] l = optionInfo.answers.getLetterValue(optionInfo.optionInfo.size()).split("-");
        int[] numbers = new int[l.length];

        String[] letters = new String[l.length];

        for (int i = 0; i < numbers.length; i++) {
            numbers[i] = Integer.parseInt(l[i].split(",")[1]);
            letters[i] = l[i].split(",")[0];
        }

        // One extra row is added for a partial remainder. With no options the loop runs zero
        // times.
        for (int i = 0; index == 0 ? i < size : i < size + 1; i++) {
            View v = View.inflate(this, R.layout.percent_question, null);
            text1 = (TextView) v.findViewById(R.id.text1);
            text2 = (TextView) v.findViewById(R.id.text2);
            text3 = (TextView) v.findViewById(R.id.text3);
            text4 = (TextView) v.findViewById(R.id.text4);

            percent1 = (TextView) v.findViewById(R.id.percent1);
            percent2 = (TextView) v.findViewById(R.id.percent2);
            percent3 = (TextView) v.findViewById(R.id.percent3);
            percent4 = (TextView) v.findViewById(R.id.percent4);

            layout1 = (LinearLayout) v.findViewById(R.id.layout1);
            layout2 = (LinearLayout) v.findViewById(R.id.layout2);
            layout3 = (LinearLayout) v.findViewById(R.id.layout3);
            layout4 = (LinearLayout) v.findViewById(R.id.layout4);

            text1.setText(Html.fromHtml(Character.toChars(65 + i * 4)[0] + ""));

            text2.setText(Html.fromHtml(Character.toChars(66 + i * 4)[0] + ""));

            text3.setText(Html.fromHtml(Character.toChars(67 + i * 4)[0] + ""));

            text4.setText(Html.fromHtml(Character.toChars(68 + i * 4)[0] + ""));

            // When voteNum is empty or "0", all four cells show 0票 whatever the counts say.
            if (!TextUtils.isEmpty(optionInfo.voteNum) && !"0".equals(optionInfo.voteNum)) {
                // Each cell is filled only when the option exists, so the last row's cells past
                // the end keep their layout text.
                if (i * 4 < numbers.length) {
                    // Counts of 10000 or more are shown in 万 with one decimal, rounded half up:
                    // 12345 shows as 1.2万票 and 15000 as 1.5万票.
                    if (numbers[i * 4] < 10000)
                        percent1.setText(numbers[i * 4] + "票");
                    else
                        percent1.setText(new BigDecimal(1.0f * numbers[i * 4] / 10000).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue() + "万票");
                }
                if (i * 4 + 1 < numbers.length) {
                    if (numbers[i * 4 + 1] < 10000)
                        percent2.setText(numbers[i * 4 + 1] + "票");
                    else
                        percent2.setText(new BigDecimal(1.0f * numbers[i * 4 + 1] / 10000).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue() + "万票");
                }
                if (i * 4 + 2 < numbers.length) {
                    if (numbers[i * 4 + 2] < 10000)
                        percent3.setText(numbers[i * 4 + 2] + "票");
                    else
                        percent3.setText(new BigDecimal(1.0f * numbers[i * 4 + 2] / 10000).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue() + "万票");
                }
                if (i * 4 + 3 < numbers.length) {
                    if (numbers[i * 4 + 3] < 10000)
                        percent4.setText(numbers[i * 4 + 3] + "票");
                    else
                        percent4.setText(new BigDecimal(1.0f * numbers[i * 4 + 3] / 10000).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue() + "万票");
                }
            } else {
                percent1.setText("0票");
                percent2.setText("0票");
                percent3.setText("0票");
                percent4.setText("0票");
            }
            // Only the last row hides its unused cells: a remainder of 1 shows one cell, 2 shows
            // two, 3 shows three, and 0 means a full row of four.
            if (i == (index == 0 ? size - 1 : size)) {
                if (index == 1) {
                    layout1.setVisibility(View.VISIBLE);
                    layout2.setVisibility(View.INVISIBLE);
                    layout3.setVisibility(View.INVISIBLE);
                    layout4.setVisibility(View.INVISIBLE);
                }
                if (index == 2) {
                    layout1.setVisibility(View.VISIBLE);
                    layout2.setVisibility(View.VISIBLE);
                    layout3.setVisibility(View.INVISIBLE);
                    layout4.setVisibility(View.INVISIBLE);
                }
                if (index == 3) {
                    layout1.setVisibility(View.VISIBLE);
                    layout2.setVisibility(View.VISIBLE);
                    layout3.setVisibility(View.VISIBLE);
                    layout4.setVisibility(View.INVISIBLE);
                }
                if (index == 0) {
                    layout1.setVisibility(View.VISIBLE);
                    layout2.setVisibility(View.VISIBLE);
                    layout3.setVisibility(View.VISIBLE);
                    layout4.setVisibility(View.VISIBLE);
                }
            }

            questionPercent.addView(v);
        }
    }

    private void initQuestion() {
        questionLayout.removeAllViews();
        View v = View.inflate(this, R.layout.vote_question, null);
        TextView questionType = (TextView) v.findViewById(R.id.questionType);
        // Only problemType "2" (single) and "3" (multiple) get a title and option rows. Any other
        // type shows an empty heading and no options.
        if ("2".equals(optionInfo.problemType)) {
            if (!TextUtils.isEmpty(optionInfo.problemTitle)) {
                // Question numbers are shown 1-based from the 0-based index.
                questionType.setText(Html.fromHtml((index + 1) + "." + optionInfo.problemTitle + "（单选）"));
            } else {
                questionType.setText(Html.fromHtml((index + 1) + ".（单选）"));

            }
        } else if ("3".equals(optionInfo.problemType)) {
            if (!TextUtils.isEmpty(optionInfo.problemTitle)) {
                questionType.setText(Html.fromHtml((index + 1) + "." + optionInfo.problemTitle + "（多选）"));
            } else {
                questionType.setText(Html.fromHtml((index + 1) + ".（多选）"));
            }
        }

        questionType.setTextColor(Color.parseColor("#cccccc"));


        questionLayout.addView(v);
        for (int i = 0; i < optionInfo.optionInfo.size(); i++) {
            if ("2".equals(optionInfo.problemType)) {
                questionLayout.addView(singleView(i));

            } else if ("3".equals(optionInfo.problemType)) {
                questionLayout.addView(moreView(i));
            }
        }
        if (index == 0) {
            rightBtn2_re.setImageResource(R.drawable.vote_last);
        } else {
            rightBtn2_re.setImageResource(R.drawable.vote_last);
        }
        if (index == ids.length - 1) {
            rightBtn1_re.setImageResource(R.drawable.vote_next);
        } else {
            rightBtn1_re.setImageResource(R.drawable.vote_next);
        }

    }

    // This is a read-only option row for the result view. Unlike singleViewChoose, it has no click
    // handler and no selection state.
    private LinearLayout singleView(int indexI) {
        final Option o = optionInfo.optionInfo.get(indexI);
        LinearLayout ov = (LinearLayout) View.inflate(this, R.layout.vote_option_item, null);
        TextView option1 = (TextView) ov.findViewById(R.id.option1);
        TextView option2 = (TextView) ov.findViewById(R.id.option2);
        char c = Character.toChars(indexI + 65)[0];
        option1.setText(String.valueOf(c));
        option2.setText(Html.fromHtml(o.content));
        return ov;
    }

    // Same as singleView. The result view shows multiple-choice options without selection marks.
    private LinearLayout moreView(int indexI) {
        final Option o = optionInfo.optionInfo.get(indexI);
        LinearLayout ov = (LinearLayout) View.inflate(this, R.layout.vote_option_item, null);
        TextView option1 = (TextView) ov.findViewById(R.id.option1);
        TextView option2 = (TextView) ov.findViewById(R.id.option2);
        char c = Character.toChars(indexI + 65)[0];
        option1.setText(String.valueOf(c));
        option2.setText(Html.fromHtml(o.content));
        return ov;
    }

}
