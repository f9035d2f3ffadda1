/*
 * Fills a given LinearLayout with one row per option of a QuestionInfo and tracks the user's
 * choice. getViewSingle builds single-choice rows whose clicks move the highlight from the
 * previous row. getViewMore builds multiple-choice rows whose clicks toggle a token in content.
 * Both pre-mark answers already in userAnswer and report choices through
 * CourseDirectoryVideoListener, with ext true for preselected answers and false for clicks.
 * setQuestionInfo and setCourseDirectoryVideoListener must come before either builder, which reads
 * qi and calls the listener without null checks.
 */
package com.ralnoto.wisdomtree.course.course.activity;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.entity.QuestionInfo;
import com.ralnoto.wisdomtree.widget.HtmlView;

public class CourseDirectoryVideoView {
    /**
     * Row currently highlighted in single-choice mode, or null when nothing is chosen;
     * setQuestionInfo resets it.
     */
    protected LinearLayout previous;
    private CourseDirectoryVideoListener listener;
    private LinearLayout optionLayout;
    private QuestionInfo qi;
    private int check;
    private int uncheck;
    private Context context;
    /**
     * Selected tokens for multiple choice, each written as optionid-sort followed by a comma, e.g.
     * "a-1,b-2,".
     */
    private String content = "";

    public CourseDirectoryVideoView(Context context, LinearLayout optionLayout) {
        super();
        this.context = context;
        this.optionLayout = optionLayout;

        // Resolved once so rows can switch between selected and unselected text colors without
        // repeated resource lookups.
        check = context.getResources().getColor(R.color.course_text);
        uncheck = context.getResources().getColor(R.color.text_color3);
    }

    public interface CourseDirectoryVideoListener {
        void onOptionListener(boolean ext, String ids);
    }

    public void setCourseDirectoryVideoListener(CourseDirectoryVideoListener listener) {
        this.listener = listener;
    }

    public void setQuestionInfo(QuestionInfo qi) {
        previous = null;
        this.qi = qi;
    }

    public void getViewSingle() {
        // Old rows are cleared, so each call shows exactly the options now in qi.
        optionLayout.removeAllViews();
        for (int i = 0; i < qi.optionList.size(); i++) {
            final QuestionInfo.Option op = qi.optionList.get(i);
            final LinearLayout layout = (LinearLayout) View.inflate(context,
                    R.layout.view_course_details_directory_video_item, null);
            final View sel = layout.findViewById(R.id.select);
            sel.setBackgroundResource(R.drawable.vote_uncheck);

            final TextView num = (TextView) layout.findViewById(R.id.option);
            // Letter from the index: 0 gives 'A', 2 gives 'C'.
            char ch = (char) ('A' + i);
            char[] ca = Character.toChars(ch);
            String letter = String.valueOf(ca[0]);
            num.setText(letter);
            final TextView con = (TextView) layout.findViewById(R.id.content);
            // The option's content is overwritten with the converted text, so building the rows
            // again converts the already converted value.
            op.content = HtmlView.getTextFromHtml(op.content);
            con.setText(Html.fromHtml(op.content));

            // Single choice compares userAnswer with the whole option id; a match highlights the
            // row and reports it at once with ext true.
            if (!TextUtils.isEmpty(qi.userAnswer) && qi.userAnswer.equals(op.optionid)) {
                sel.setBackgroundResource(R.drawable.vote_check);
                num.setTextColor(check);
                con.setTextColor(check);
                previous = layout;
                listener.onOptionListener(true, op.optionid);
            }

            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Clicking the highlighted row does nothing, so a single choice can be changed
                    // but never cleared.
                    if (previous != layout) {
                        if (previous != null) {
                            previous.findViewById(R.id.select).setBackgroundResource(R.drawable.vote_uncheck);
                            TextView num = (TextView) previous.findViewById(R.id.option);
                            num.setTextColor(uncheck);
                            TextView con = (TextView) previous.findViewById(R.id.content);
                            con.setTextColor(uncheck);
                        }
                        sel.setBackgroundResource(R.drawable.vote_check);
                        num.setTextColor(check);
                        con.setTextColor(check);
                        previous = layout;
                        listener.onOptionListener(false, op.optionid);
                    }

                }
            });
            optionLayout.addView(layout);
        }

    }

    public void getViewMore() {
        // Resetting content keeps tokens from an earlier build out of this one.
        content = "";
        optionLayout.removeAllViews();
        for (int i = 0; i < qi.optionList.size(); i++) {
            final QuestionInfo.Option op = qi.optionList.get(i);
            final LinearLayout layout = (LinearLayout) View.inflate(context,
                    R.layout.view_course_details_directory_video_item, null);
            final View sel = layout.findViewById(R.id.select);
            sel.setBackgroundResource(R.drawable.cb_uncheck);

            final TextView num = (TextView) layout.findViewById(R.id.option);
            char ch = (char) ('A' + i);
            char[] ca = Character.toChars(ch);
            String letter = String.valueOf(ca[0]);
            num.setText(letter);
            final TextView con = (TextView) layout.findViewById(R.id.content);
            op.content = HtmlView.getTextFromHtml(op.content);
            con.setText(Html.fromHtml(op.content));

            // Preselection looks for the whole id in the comma list userAnswer. The initial ext
            // true report fires after the last option if any option is preselected, carrying all
            // tokens.
            if (!TextUtils.isEmpty(qi.userAnswer) && ("," + qi.userAnswer + ",").indexOf("," + op.optionid + ",") != -1) {
                sel.setBackgroundResource(R.drawable.cb_check);
                num.setTextColor(check);
                con.setTextColor(check);
                previous = layout;
                content += op.optionid + "-" + op.sort + ",";
            }
            if (i == qi.optionList.size() - 1 && !TextUtils.isEmpty(content)) {
                listener.onOptionListener(true, content);
            }
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // A click toggles by exact token search in content and removes only the exact
                    // token. Every click reports the full content with ext false.
                    if (("," + content).indexOf("," + op.optionid + "-" + op.sort + ",") != -1) {
                        sel.setBackgroundResource(R.drawable.cb_uncheck);
                        num.setTextColor(uncheck);
                        con.setTextColor(uncheck);
                        // With content "a-1,b-2,", removing a-1 turns ",a-1,b-2," into ",b-2," and
                        // substring(1) drops the added comma, leaving "b-2,".
                        content = ("," + content).replace("," + op.optionid + "-" + op.sort + ",", ",").substring(1);
                    } else {
                        sel.setBackgroundResource(R.drawable.cb_check);
                        num.setTextColor(check);
                        con.setTextColor(check);
                        // Tokens are appended in click order, not option order, each with its
                        // trailing comma.
                        content += op.optionid + "-" + op.sort + ",";
                    }
                    listener.onOptionListener(false, content);

                }
            });
            optionLayout.addView(layout);
        }

    }
}
