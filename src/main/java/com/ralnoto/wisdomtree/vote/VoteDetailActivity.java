/*
 * Shows each student's answer to one problem, with a header of votes cast over class size.
 * onCreate reads the intent extras, init builds the header and binds VoteDetailAdapter to the
 * ansInfo list, and getProblemInfo posts problemId and recruitId to the answer-info URL through
 * ThreadPoolUtils using code 1. The case 1 branch of handleMessage parses msg.obj, puts
 * multi-choice answers in letter order, and refills ansInfo; the adapter reads that same list. The
 * rightBtn1 click opens a popup listing every row's class name.
 */
package com.ralnoto.wisdomtree.vote;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.widget.MyListView;
import com.ralnoto.wisdomtree.widget.PageTop;
import com.baidu.mobstat.StatService;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class VoteDetailActivity extends BaseActivity implements View.OnClickListener {
    private PageTop pt;
    private MyListView mlv;
    private TextView tv;
    private PopupWindow pop;
    private VoteDetailAdapter adapter;
    private ArrayList<AnswerInfo> ansInfo;
    private ViewGroup viewGroup;
    /**
     * These defaults are overwritten in onCreate by intent extras, which can be null; init sets
     * "0" again in that case.
     */
    private String problemId, recruitId, voteNum = "0", stuCount = "0";
    private final String urlAnswer = IP.ONLINE
            + "/onlineSchool/app/findAnswerInfo";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vote_datail);
        // The extras must be read before init, because init builds the header text from voteNum
        // and stuCount.
        problemId = getIntent().getStringExtra("problemId");
        stuCount = getIntent().getStringExtra("stuCount");
        recruitId = getIntent().getStringExtra("recruitId");
        voteNum = getIntent().getStringExtra("voteNum");
        init();
        // pd stays visible until handleMessage dismisses it in case 1 or case 2.
        pd.show();
        getProblemInfo();
    }

    private void init() {
        ansInfo = new ArrayList<AnswerInfo>();
        adapter = new VoteDetailAdapter(this, ansInfo);
        pt = (PageTop) findViewById(R.id.title);
        pt.setText("投票详情");
        tv = (TextView) findViewById(R.id.top_tv);
        // getStringExtra returns null for a missing extra, so these defaults keep the header from
        // showing "null".
        if (voteNum == null) {
            voteNum = "0";
        }
        if (stuCount == null) {
            stuCount = "0";
        }
        // With voteNum "12" and stuCount "40", the header renders as 投票人数：12 / 40, with 12 in red
        // and 40 in green.
        String text = "投票人数：<font color='#df5d5d'>" + voteNum + "</font>&nbsp"
                + "/" + "&nbsp<font color='#008573'>" + stuCount + "</font>";
        tv.setText(Html.fromHtml(text));
        mlv = (MyListView) findViewById(R.id.mlv);
        mlv.setAdapter(adapter);
    }

    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    };

    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    private void getProblemInfo() {
        // hashMap is shared and reused across requests, so clearing it first keeps earlier
        // parameters out of this request.
        hashMap.clear();
        hashMap.put("probleId", problemId);
        hashMap.put("recruitId", recruitId);
        ThreadPoolUtils.execute(handler, urlAnswer, hashMap, 1);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                pd.dismiss();
                // Gson fills Json.answerInfo from the reply text. When that list is null, the only
                // step taken is onLoadFinal.
                Json json = gson.fromJson(
                        msg.obj.toString(), new TypeToken<Json>() {
                        }.getType());
                if (json.answerInfo != null) {
                    // Clearing before refilling keeps a repeated reply from duplicating rows.
                    ansInfo.clear();
                    for (int i = 0; i < json.answerInfo.size(); i++) {
                        String ans = json.answerInfo.get(i).answer;
                        // 多选题排序 A B C D EF H.........
                        if (ans.contains(",")) {
                            // Each pair is compared by first character only, and j is swapped with
                            // k whenever j's character is greater. After all passes the array is
                            // in descending order; for example, "C,A,B" ends up as [C, B, A].
                            String[] strSort = ans.split(",");
                            for (int j = 0; j < strSort.length; j++) {
                                for (int k = 0; k < strSort.length; k++) {
                                    if (strSort[j].charAt(0) > (strSort[k].charAt(0))) {
                                        String temp = strSort[j];
                                        strSort[j] = strSort[k];
                                        strSort[k] = temp;
                                    }
                                }
                            }
                            ans = "";
                            // Walking the descending array backwards gives ascending order, joined
                            // by single spaces with no trailing space. For example, "C,A,B"
                            // becomes "A B C".
                            for (int n = strSort.length - 1; n >= 0; n--) {
                                ans += strSort[n];
                                if (n != 0)
                                    ans += " ";
                            }
                            // The sorted text is written back into the AnswerInfo, so the adapter
                            // displays the reordered form.
                            json.answerInfo.get(i).answer = ans;
                        }
                        ansInfo.add(json.answerInfo.get(i));
                    }
                    adapter.notifyDataSetChanged();
                    // onLoadFinal is called whether or not the reply carried answers.
                    mlv.onLoadFinal();
                } else {
                    mlv.onLoadFinal();
                }
                break;
            // Dismisses the dialog, returns RESULT_OK to the calling screen, and closes this one.
            case 2:
                pd.dismiss();
                setResult(RESULT_OK);
                finish();
                break;
        }
        // Every message, whatever its code, is also passed to the base handler.
        return super.handleMessage(msg);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rightBtn1:
                // claName stays empty when there are no rows, and usePopup then shows "暂无班级信息".
                // Otherwise the final value joins all class names with commas, e.g. "X,Y".
                String claName = "";
                if (ansInfo.size() != 0) {
                    StringBuffer buf = new StringBuffer();
                    for (int i = 0; i < ansInfo.size(); i++) {
                        buf.append(ansInfo.get(i).className);
                        if (i != ansInfo.size() - 1) {
                            buf.append(",");
                        }
                        claName = buf.toString();
                    }
                }
                usePopup(claName);
                break;
        }
    }

    @SuppressLint("InlinedApi")
    private void usePopup(String chr) {
        // The content view and the PopupWindow are rebuilt on every click, and pop is replaced by
        // the new window.
        viewGroup = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.pop,
                null);
        viewGroup.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView tv = (TextView) viewGroup.findViewById(R.id.tv);
        if (chr != null && !chr.isEmpty()) {
            tv.setText(chr);
        } else {
            tv.setText("暂无班级信息");
        }
        pop = new PopupWindow(this);
        pop.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // The transparent background, outside touch, and focus together let a tap outside the
        // popup dismiss it.
        pop.setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));
        pop.setContentView(viewGroup);
        pop.setTouchable(true);
        pop.setOutsideTouchable(true);
        pop.setFocusable(true);
        // The popup is anchored directly below the title bar.
        pop.showAsDropDown(pt);
    }

    /**
     * Mirrors the reply's shape, in which answerInfo is a list of per-student rows.
     */
    private class Json {
        public ArrayList<AnswerInfo> answerInfo;
    }

    public class AnswerInfo {
        public String answer, userName, className;
        public boolean isMore = false;
    }
}
