/*
 * Reads a ScoreRuleBean from the launching Intent under the key "scoreRuleBean", turns it into
 * title/content rows, and shows them in a MyListView through an inner adapter, with a button that
 * closes the screen. When scoreRole is 2 a single fixed row is built; otherwise buildDate builds
 * six rows from the bean's score shares and forum settings. A missing bean leaves the list empty.
 * Row contents are small HTML snippets that the adapter renders with Html.fromHtml.
 */
package com.ralnoto.wisdomtree.study;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.widget.MyListView;
import com.baidu.mobstat.StatService;

import java.util.ArrayList;
import java.util.List;

/**
 * 成绩规则说明页面
 */
public class ScoreRuleActivity extends BaseActivity implements View.OnClickListener {
    private MyListView myListView;
    private ScoreRuleAdapter adapter;
    /**
     * Filled only by intDate and buildDate before the adapter is attached, then only read by the
     * adapter, so no notifyDataSetChanged call is needed.
     */
    private List<ScoreRuleDto> list;
    private ScoreRuleBean scoreRule;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_score_rule);
        // Must run before intView, which attaches the adapter created here; reversing them would
        // pass a null adapter to the list view.
        intDate();
        intView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with StatService.onPause in onPause so the statistics library sees each visible
        // period of this page.
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    /** 初始化数据 */
    private void intDate() {
        // Null when the extra is absent; the list then stays empty and the page shows no rows.
        scoreRule = (ScoreRuleBean) getIntent().getSerializableExtra("scoreRuleBean");
        list = new ArrayList<>();
        adapter = new ScoreRuleAdapter();

        if (scoreRule != null) {
            // 旁听规则
            if (scoreRule.scoreRole == 2) {
                ScoreRuleDto scoreRuleDto = new ScoreRuleDto();
                scoreRuleDto.title = "总成绩";
                scoreRuleDto.content = "总成绩=学习进度成绩 + 章测试成绩 + 见面课成绩 + 期末考试成绩 + 论坛成绩<br><br>"
                        + "<font color=#00C896>PS.各项成绩的分值占比在课程结束后由学校教务处确定</font>";
                list.add(scoreRuleDto);
            } else {
                buildDate();
            }
        }
    }

    /** 处理数据成格式 */
    private void buildDate () {
        if (scoreRule != null) {
            // Row order is fixed by index: total, progress, chapter test, meet course, forum,
            // final exam, so the final exam row comes last even though it is fourth in the total
            // formula.
            for (int i = 0; i < 6; i++) {
                ScoreRuleDto scoreRuleDto = new ScoreRuleDto();
                if (i == 0) {
                    scoreRuleDto.title = "总成绩";
                    // The shares are doubles, so they print with a decimal part, for example a
                    // totalScore of 100 appears as "100.0"; only the forum row later strips ".0".
                    scoreRuleDto.content = "总成绩(满分" + scoreRule.totalScore + "分)=学习进度成绩(" + scoreRule.progressScoreShare
                            + "%) + 章测试成绩(" + scoreRule.chapterExamScoreShare + "%)+"
                            + "见面课成绩(" + scoreRule.meetCourseScoreShare + "%)+期末考试成绩(" + scoreRule.finalExamScoreShare
                            + "%)+论坛成绩(";

                    // isAddScore 1 shows the forum score as bonus points, for example bbsScore 5
                    // gives "附加分5.0分)"; any other non-null value shows it as a percentage share.
                    if (scoreRule.isAddScore != null) {
                        if (scoreRule.isAddScore == 1) {
                            scoreRuleDto.content = scoreRuleDto.content + "附加分" + scoreRule.bbsScore + "分)";
                        }else {
                            scoreRuleDto.content = scoreRuleDto.content + scoreRule.bbsScore + "%)";
                        }
                    }
                } else if (i == 1) {
                    scoreRuleDto.title = "学习进度成绩(" + scoreRule.progressScoreShare + "分)";
                    scoreRuleDto.content = "期末考试开始之前，观看全部课程视频、完成所有章测试，即可获得全部学习进度成绩哦！";
                } else if (i == 2) {
                    scoreRuleDto.title = "章测试成绩(" + scoreRule.chapterExamScoreShare + "分)";
                    scoreRuleDto.content = "章测试成绩=所有章测试实际得分之和/所有章测试总分*" + scoreRule.chapterExamScoreShare;
                } else if (i == 3) {
                    scoreRuleDto.title = "见面课成绩(" + scoreRule.meetCourseScoreShare + "分)";
                    scoreRuleDto.content = "按时参加所有的见面课并完成签到即可获得见面课成绩。";
                } else if (i == 4) {
                    scoreRuleDto.title = "论坛成绩(" + scoreRule.bbsScore + "分)";
                    scoreRuleDto.content = "本课程<br>"
                            + "发帖：≥" + scoreRule.postCount + "条可得" + scoreRule.postScore
                            + "分(每条帖子正文需≥" + scoreRule.postNum + "字视为有效帖)<br>"
                            + "回帖：≥" + scoreRule.returnPostCount + "条可得" + scoreRule.returnPostScore
                            + "分（字数需≥" + scoreRule.returnPostNum + "字视为有效回帖)<br>"
                            + "老师打分：" + scoreRule.teacherGardScore + "分，每帖";
                    // An empty, "0" or "0.0" teacher score gives 0 points per post; any other
                    // value gives 1 point per post.
                    if (TextUtils.isEmpty(scoreRule.teacherGardScore)
                            || "0.0".equals(scoreRule.teacherGardScore)
                            || "0".equals(scoreRule.teacherGardScore)) {
                        scoreRuleDto.content = scoreRuleDto.content
                                + "0分<br><font color=#00C896>PS.学校或老师有可能修改得分规则,解释权归学校所有。</font>";
                    } else {
                        scoreRuleDto.content = scoreRuleDto.content
                                + "1分<br><font color=#00C896>PS.学校或老师有可能修改得分规则,解释权归学校所有。</font>";
                    }
                    if (!TextUtils.isEmpty(scoreRuleDto.content)) {
                        // Null String fields concatenate as "null" and become "0"; then ".0" not
                        // followed by a digit is removed, so "10.0分" becomes "10分" while "5.05"
                        // stays unchanged.
                        scoreRuleDto.content = scoreRuleDto.content.replace("null", "0").replaceAll("\\.0(?![0-9])", "");
                    }
                } else if (i == 5) {
                    scoreRuleDto.title = "期末考试成绩（" + scoreRule.finalExamScoreShare + "分）";
                    // Scales the exam result by the total score and the exam share, for example
                    // totalScore 100 and share 40 give "[得分/满分]*100.0*40.0%".
                    scoreRuleDto.content = "期末成绩=[你的期末考试得分/期末考试试卷满分]*" + scoreRule.totalScore
                            + "*" + scoreRule.finalExamScoreShare + "%";
                }
                list.add(scoreRuleDto);
            }
        }
    }

    /** 初始化控件 */
    private void intView() {
        findViewById(R.id.closeBtn).setOnClickListener(this);
        myListView = (MyListView) findViewById(R.id.scoreRuleListView);
        myListView.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.closeBtn:
                finish();
                break;
        }
    }

    /**
     * Serves the rows of list by position; the item id is simply the position.
     */
    private class ScoreRuleAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHoler viewHoler;
            // Inflates and caches the three TextViews only for a new row; recycled rows reuse the
            // holder stored in the view tag.
            if (convertView == null) {
                viewHoler = new ViewHoler();
                convertView = View.inflate(ScoreRuleActivity.this, R.layout.item_score_rule, null);
                viewHoler.scoreTitle = (TextView) convertView.findViewById(R.id.scoreTitle);
                viewHoler.scoreTitleDescribe = (TextView) convertView.findViewById(R.id.scoreTitleDescribe);
                viewHoler.scoreContent = (TextView) convertView.findViewById(R.id.scoreContent);
                convertView.setTag(viewHoler);
            } else {
                viewHoler = (ViewHoler) convertView.getTag();
            }

            //数据
            ScoreRuleDto scoreRuleDto = list.get(position);

            // The description line shows only on the first row, and only when the student is
            // neither auditing (scoreRole 2) nor retaking (retakeStatus 1); every other case sets
            // GONE explicitly because a recycled view may still be VISIBLE.
            if (position == 0) {
                if (scoreRule != null) {
                    //重修学员或是旁听不显示
                    if (scoreRule.scoreRole != 2 && scoreRule.retakeStatus != 1) {
                        viewHoler.scoreTitleDescribe.setVisibility(View.VISIBLE);
                    } else {
                        viewHoler.scoreTitleDescribe.setVisibility(View.GONE);
                    }
                } else {
                    viewHoler.scoreTitleDescribe.setVisibility(View.GONE);
                }
            } else {
                viewHoler.scoreTitleDescribe.setVisibility(View.GONE);
            }

            viewHoler.scoreTitle.setText(scoreRuleDto.title);
            // Html.fromHtml turns the <br> and <font color> markup built in buildDate into line
            // breaks and colored text.
            viewHoler.scoreContent.setText(Html.fromHtml(scoreRuleDto.content));
            return convertView;
        }
    }

    /**
     * Holds the three TextViews of one row, stored in the row view's tag.
     */
    private class ViewHoler {
        private TextView scoreTitle, scoreTitleDescribe, scoreContent;
    }

    /**
     * One displayed row; content may hold HTML markup.
     */
    private class ScoreRuleDto {
        public String title, content;
    }
}
