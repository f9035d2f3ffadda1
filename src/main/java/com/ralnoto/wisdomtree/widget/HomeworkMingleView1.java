/*
 * Builds a vertical layout of numbered sub-questions for one compound homework question and
 * reports the user's answers through the inherited listener as they change. getView picks a
 * renderer for each child: a title plus single-choice rows, multiple-choice rows or a text input
 * with image and delete buttons. Child entries with sectype "3" are expanded into their
 * third-level entries, each with its own title and input. isNulls records, per secid or thirdid,
 * whether an answer is still empty, and options keeps one selection string per multiple-choice
 * child. qcount, indexO, options and isNulls keep growing across getView calls until
 * mingleClearView resets them, so reset before building another question.
 */
package com.ralnoto.wisdomtree.widget;

import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.entity.QuestionInfo.Child;
import com.ralnoto.wisdomtree.entity.QuestionInfo.Option;
import com.ralnoto.wisdomtree.entity.QuestionInfo.ThirdChild;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

public class HomeworkMingleView1 extends HomeworkBaseView {

    /**
     * Slot in options for the next multiple-choice child; it must equal options.size() when
     * getViewMore runs, because that method inserts at this index.
     */
    private int indexO;
    private Context context;
    /**
     * True while the sub-question with that id has no answer, false once it has one; keys are
     * secid for Child entries and thirdid for ThirdChild entries.
     */
    public HashMap<String, Boolean> isNulls;
    /**
     * One entry per multiple-choice child, each a run of ",optionid-sort" pieces, for example
     * ",7-1,9-3", or "" when nothing is ticked.
     */
    private ArrayList<String> options;
    /**
     * Sub-question number shown after the big-question number in each title; every rendered
     * sub-question advances it.
     */
    private int qcount=1;//大题里小题的编号

    public HomeworkMingleView1(Context context) {
        super(context);
        this.context = context;
        isNulls = new HashMap<String, Boolean>();
        options = new ArrayList<String>();
    }

    /**
     * qtype 3 renders every child as a fill-in; qtype 4 chooses by sectype ("2" for choice, "3"
     * for fill-in) and inputtype. Other qtype values add only separators.
     */
    public View getView(List<Child> childs, int qnum, int qtype) {
        LinearLayout viewLayout = new LinearLayout(context);
        viewLayout.setOrientation(LinearLayout.VERTICAL);

        for (int i = 0; i < childs.size(); i++) {
            Child c = childs.get(i);
            if (qtype == 3) {
                getTitleView(qnum, c, "填空", viewLayout);
                getViewInput(c, viewLayout);
                // getViewInput has already stored the current count in its image-button tag, so
                // incrementing afterwards gives the next input a different value.
                qcount++;
                count++;
            } else if (qtype == 4) {
                if ("2".equals(c.sectype)) {
                    if ("radio".equals(c.inputtype)) {
                        getTitleView(qnum, c, "单选", viewLayout);
                        getViewSingle(c, viewLayout);
                    } else if ("checkbox".equals(c.inputtype)) {
                        getTitleView(qnum, c, "多选", viewLayout);
                        getViewMore(c, viewLayout);
                        // Advanced only after getViewMore has used the current value for its slot
                        // and its checkbox tags.
                        indexO++;
                    }
                    qcount++;
                } else if ("3".equals(c.sectype)) {
                    // Each third-level entry's name is rewritten in place in the caller's list to
                    // carry the parent's name as a prefix. For example, a parent named "Read" and
                    // an entry named "Q1" become "Read：Q1"; an entry with an empty name takes the
                    // parent's name alone.
                    if (c.thirdchild != null && c.thirdchild.size() > 0) {
                        for (int j = 0; j < c.thirdchild.size(); j++) {
                            if(TextUtils.isEmpty(c.thirdchild.get(j).name)){
                                //如果第三层的内容为空，就讲第二层的内容全部赋给第三层
                                childs.get(i).thirdchild.get(j).name = c.name;
                            }else{
                                childs.get(i).thirdchild.get(j).name =  c.name+"："+c.thirdchild.get(j).name;
                            }
                            ThirdChild tc = childs.get(i).thirdchild.get(j);
                            getTitleView(qnum, tc, "填空", viewLayout);
                            getViewInput(tc, viewLayout);
                            qcount++;
                            count++;
                            // This separator follows every third-level entry, including the last
                            // one. The outer loop may then add another.
                            ImageView line = new ImageView(context);
                            line.setBackgroundColor(context.getResources().getColor(R.color.bebebe));
                            viewLayout.addView(line, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
                        }
                    } else {
                        getTitleView(qnum, c, "填空", viewLayout);
                        getViewInput(c, viewLayout);
                        qcount++;
                        count++;
                    }

                }
            }

            // Separators between children only, none after the last child.
            if (i != childs.size() - 1) {
                ImageView line = new ImageView(context);
                line.setBackgroundColor(context.getResources().getColor(R.color.bebebe));
                viewLayout.addView(line, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
            }
        }
        return viewLayout;
    }

    /**
     * One row per option, lettered from A. chosen[0] holds the highlighted row so that a click can
     * clear the previous highlight. It is a one-element array because the click listener can only
     * capture effectively final locals.
     */
    private void getViewSingle(Child c, LinearLayout layout) {
        isNulls.put(c.secid, true);
        final View[] chosen = new View[1];
        for (int i = 0; i < c.optionList.size(); i++) {
            final int indexI = i;
            final LinearLayout sV = (LinearLayout) View.inflate(context, R.layout.course_homework_intellligent_option, null);
            final View sel = sV.findViewById(R.id.select);
            sel.setBackgroundResource(R.drawable.vote_uncheck);
            TextView num = (TextView) sV.findViewById(R.id.option);
            // option letter derived from the index (0 = 'A')
            char ch = Character.toChars('A' + i)[0];
            num.setText(String.valueOf(ch));
            final TextView con = (TextView) sV.findViewById(R.id.content);
            con.setTag(tvs.size());
            con.setText(Html.fromHtml(c.optionList.get(i).content, new MyImageGetter(con, c.optionList.get(i).content), null));
            // A saved answer counts only if it equals an optionid exactly. userAnswer must not be
            // null here, since equals is called on it.
            if (c.userAnswer.equals(c.optionList.get(i).optionid)) {
                sel.setBackgroundResource(R.drawable.vote_check);
                num.setTextColor(check);
                con.setTextColor(check);
                chosen[0] = sV;
                isNulls.put(c.secid, false);//选择有内容
            } else {
                sel.setBackgroundResource(R.drawable.vote_uncheck);
                num.setTextColor(uncheck);
                con.setTextColor(uncheck);
            }

            if (i == c.optionList.size() - 1) sV.findViewById(R.id.line).setVisibility(View.GONE);

            sV.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Answers are locked when ei.type is "1", ei.state is "3" and ei.score is
                    // non-empty. The same check guards every edit handler in this class.
                    if ("1".equals(ei.type) && "3".equals(ei.state) && !TextUtils.isEmpty(ei.score)) {//已批阅过
                        ((BaseActivity) context).showToast("作业已经批阅，不可修改答案");
                    } else if (chosen[0] != sV) {
                        if (chosen[0] != null) {
                            chosen[0].findViewById(R.id.select).setBackgroundResource(R.drawable.vote_uncheck);
                            TextView num = (TextView) chosen[0].findViewById(R.id.option);
                            num.setTextColor(uncheck);
                            TextView con = (TextView) chosen[0].findViewById(R.id.content);
                            con.setTextColor(uncheck);
                        }
                        sel.setBackgroundResource(R.drawable.vote_check);
                        num.setTextColor(check);
                        con.setTextColor(check);
                        chosen[0] = sV;

                        isNulls.put(c.secid, false);
                        // For a single choice, the reported value is just the chosen option's id.
                        listener.optionItem(c.optionList.get(indexI).optionid, c.secid);
                    }
                }
            });
            layout.addView(sV);
        }
        // A saved answer is reported once while building, so the listener holds it even if the
        // user never clicks.
        if(!TextUtils.isEmpty(c.userAnswer)){
            listener.optionItem(c.userAnswer, c.secid);
        }
    }

    /**
     * Each checkbox is tagged with this child's options slot, so every click updates the right
     * selection string.
     */
    private void getViewMore(Child c, LinearLayout layout) {
        String content = "";
        isNulls.put(c.secid, true);
        // add inserts rather than sets, so indexO must not exceed options.size(). Resetting both
        // together in mingleClearView keeps them in step.
        options.add(indexO, "");
        for (int i = 0; i < c.optionList.size(); i++) {
            final Option op = c.optionList.get(i);
            final LinearLayout sV = (LinearLayout) View.inflate(context, R.layout.course_homework_intellligent_option, null);
            final View sel = sV.findViewById(R.id.select);
            sel.setBackgroundResource(R.drawable.cb_uncheck);
            sel.setTag(indexO);
            TextView num = (TextView) sV.findViewById(R.id.option);
            // option letter derived from the index (0 = 'A')
            char ch = Character.toChars('A' + i)[0];
            num.setText(String.valueOf(ch));
            final TextView con = (TextView) sV.findViewById(R.id.content);
            con.setTag(tvs.size());
            con.setText(Html.fromHtml(op.content, new MyImageGetter(con, op.content), null));
            // Matches the saved answer by whole option id. The lookarounds reject a match preceded
            // by a word character or hyphen, or followed by a word character. So id "1" is found
            // in "1,12" but not inside "12" or "3-1".
            if (Pattern.compile("(?<![\\w-])" + Pattern.quote(op.optionid) + "(?!\\w)").matcher(c.userAnswer).find()) {
                sel.setBackgroundResource(R.drawable.cb_check);
                num.setTextColor(check);
                con.setTextColor(check);
                int answer = Integer.parseInt(sel.getTag().toString());
                // Builds pieces in option order. For example, ticked options with ids 7 and 9 and
                // sorts 1 and 3 give ",7-1,9-3", keeping the leading comma.
                content = content + "," + op.optionid + "-" + op.sort;
                options.set(answer, content);
                isNulls.put(c.secid, false);//多选有内容
            } else {
                sel.setBackgroundResource(R.drawable.cb_uncheck);
                num.setTextColor(uncheck);
                con.setTextColor(uncheck);
            }

            if (i == c.optionList.size() - 1) sV.findViewById(R.id.line).setVisibility(View.GONE);

            sV.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if ("1".equals(ei.type) && "3".equals(ei.state) && !TextUtils.isEmpty(ei.score)) {//已批阅过
                        ((BaseActivity) context).showToast("作业已经批阅，不可修改答案");
                    } else {


                        int answer = Integer.parseInt(sel.getTag().toString());
                        String oid = op.optionid;
                        // Toggles the option. If its piece is present it is removed; otherwise it
                        // is appended at the end, so after clicks the string follows click order,
                        // not option order.
                        if (options.get(answer).indexOf("," + oid + "-" + op.sort) != -1) {
                            sel.setBackgroundResource(R.drawable.cb_uncheck);
                            TextView num = (TextView) sV.findViewById(R.id.option);
                            num.setTextColor(uncheck);
                            TextView con = (TextView) sV.findViewById(R.id.content);
                            con.setTextColor(uncheck);
                            options.set(answer, options.get(answer).replace("," + oid + "-" + op.sort, ""));
                        } else {
                            sel.setBackgroundResource(R.drawable.cb_check);
                            TextView num = (TextView) sV.findViewById(R.id.option);
                            num.setTextColor(check);
                            TextView con = (TextView) sV.findViewById(R.id.content);
                            con.setTextColor(check);
                            options.set(answer, options.get(answer) + "," + oid + "-" + op.sort);
                        }
                        // Removing the last ticked piece leaves "", which marks the question empty
                        // again.
                        if (TextUtils.isEmpty(options.get(answer))) {
                            isNulls.put(c.secid, true);
                        } else {
                            isNulls.put(c.secid, false);
                        }
                        // Reports the whole joined selection string, not just the option that was
                        // clicked.
                        listener.optionItem(options.get(answer), c.secid);
                    }
                }
            });
            layout.addView(sV);
        }
        // Reports the saved selection once while building, mirroring the single-choice case.
        if(!TextUtils.isEmpty(content)){
            listener.optionItem(content, c.secid);
        }
    }

    /**
     * Builds a fill-in row: an EditText for text, an image button handled by this view's inherited
     * click handler, and a delete button.
     */
    private void getViewInput(final Child c, LinearLayout layout) {
        LinearLayout iV = (LinearLayout) View.inflate(context, R.layout.course_homework_intellligent_question, null);
        final EditText input = (EditText) iV.findViewById(R.id.content);
        // An answer made only of spaces leaves the field blank. userAnswer must not be null.
        if (!TextUtils.isEmpty(c.userAnswer.replaceAll(" ", ""))) {
            // This strips HTML tags and named entities before editing. For example
            // "<p>12&nbsp;</p>" becomes "12".
            String regex = "</?[?a-zA-Z]+[^><]*>|&[a-zA-Z]{1,10};";
            input.setText(c.userAnswer.replaceAll(regex, ""));
            input.setSelection(input.getText().toString().length());
        }
        input.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The question counts as answered if the trimmed text is non-empty or c.imgUrl is
                // set.
                if (TextUtils.isEmpty(s.toString().trim()) && TextUtils.isEmpty(c.imgUrl)) {
                    isNulls.put(c.secid, true);
                } else {
                    isNulls.put(c.secid, false);
                }
                // The value is reported trimmed, and isNulls is judged on the trimmed text too.
                listener.optionItem(s.toString().trim(), c.secid);
                // Keeps the caret at the end of the text after each change.
                input.setSelection(s.toString().length());
            }
        });

        View show = iV.findViewById(R.id.imageDialog);
        // These tags are read by the inherited onClick. tag_2 carries the sub-question id, and
        // tag_3 carries count as it was when this row was built.
        show.setTag(R.id.tag_0, 0);
        show.setTag(R.id.tag_1, 0);
        show.setTag(R.id.tag_2, c.secid);
        show.setTag(R.id.tag_3, count);
        show.setOnClickListener(this);
        // Images already attached are reported as present once, while building.
        if(c.dataList != null && c.dataList.size() > 0){
            listener.optionBitmap(true, c.secid);
        }

        // Deleting reports the image as removed. Emptiness then depends only on the typed text,
        // whereas afterTextChanged also consults imgUrl.
        View del = iV.findViewById(R.id.del);
        del.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if ("1".equals(ei.type) && "3".equals(ei.state) && !TextUtils.isEmpty(ei.score)) {//已批阅过
                    ((BaseActivity) context).showToast("作业已经批阅，不可修改答案");
                } else {
                    if (TextUtils.isEmpty(input.getText().toString().trim())) {
                        isNulls.put(c.secid, true);
                    } else {
                        isNulls.put(c.secid, false);
                    }
                    listener.optionBitmap(false, c.secid);
                }
            }
        });
        // When locked, the text field is disabled outright, while the delete button enforces the
        // same lock inside its own handler.
        if ("1".equals(ei.type) && "3".equals(ei.state) && !TextUtils.isEmpty(ei.score)) {//已批阅过
            input.setEnabled(false);
        }
        layout.addView(iV);
    }

    /**
     * Same as the Child version, but keyed by thirdid throughout.
     */
    private void getViewInput(final ThirdChild tc, LinearLayout layout) {
        LinearLayout iV = (LinearLayout) View.inflate(context, R.layout.course_homework_intellligent_question, null);
        final EditText input = (EditText) iV.findViewById(R.id.content);
        if (!TextUtils.isEmpty(tc.userAnswer.replaceAll(" ", ""))) {
            String regex = "</?[?a-zA-Z]+[^><]*>|&[a-zA-Z]{1,10};";
            input.setText(tc.userAnswer.replaceAll(regex, ""));
            input.setSelection(input.getText().toString().length());
        }
        input.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString().trim()) && TextUtils.isEmpty(tc.imgUrl)) {
                    isNulls.put(tc.thirdid, true);
                } else {
                    isNulls.put(tc.thirdid, false);
                }
                listener.optionItem(s.toString().trim(), tc.thirdid);
                input.setSelection(s.toString().length());
            }
        });

        View show = iV.findViewById(R.id.imageDialog);
        show.setTag(R.id.tag_0, 0);
        show.setTag(R.id.tag_1, 0);
        show.setTag(R.id.tag_2, tc.thirdid);
        show.setTag(R.id.tag_3, count);
        show.setOnClickListener(this);
        if(tc.dataList != null && tc.dataList.size() > 0){
            listener.optionBitmap(true, tc.thirdid);
        }

        View del = iV.findViewById(R.id.del);
        del.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if ("1".equals(ei.type) && "3".equals(ei.state) && !TextUtils.isEmpty(ei.score)) {//已批阅过
                    ((BaseActivity) context).showToast("作业已经批阅，不可修改答案");
                } else {
                    if (TextUtils.isEmpty(input.getText().toString().trim())) {
                        isNulls.put(tc.thirdid, true);
                    } else {
                        isNulls.put(tc.thirdid, false);
                    }
                    listener.optionBitmap(false, tc.thirdid);
                }
            }
        });
        if ("1".equals(ei.type) && "3".equals(ei.state) && !TextUtils.isEmpty(ei.score)) {//已批阅过
            input.setEnabled(false);
        }
        layout.addView(iV);
    }

    /**
     * Title numbered as "qnum-qcount"; for example, question 5 with qcount 2 shows "5-2". The
     * score suffix appears only when jihua is non-empty. The HTML name is shown in a WebView,
     * which is hidden when the name is empty.
     */
    private void getTitleView(int num, Child c, String name, LinearLayout layout) {
        LinearLayout tV = (LinearLayout) View.inflate(context, R.layout.course_homework_intellligent_title, null);
        TextView qnum = (TextView) tV.findViewById(R.id.qnum);
        TextView qname = (TextView) tV.findViewById(R.id.qname);
        TextView qscore = (TextView) tV.findViewById(R.id.qscore);
        WebView wqcontent = (WebView) tV.findViewById(R.id.wcontent);
        qnum.setText(num + "-"+qcount);
        qname.setText(name);
        if(!TextUtils.isEmpty(c.jihua)){
            qscore.setText("("+c.jihua+"分)");
        }

        wqcontent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        wqcontent.getSettings().setLoadWithOverviewMode(true);
        wqcontent.getSettings().setDefaultTextEncodingName("utf-8");
        if (TextUtils.isEmpty(c.name)) {
            wqcontent.setVisibility(View.GONE);
        } else {
            wqcontent.setVisibility(View.VISIBLE);
            wqcontent.loadData(c.name, "text/html; charset=UTF-8", null);
        }
        layout.addView(tV);
    }

    /**
     * Same numbering as the Child title, but the name is passed through HtmlView.getTextFromHtml
     * and shown in a TextView. That view is hidden when the result is empty.
     */
    private void getTitleView(int num, ThirdChild tc, String name, LinearLayout layout) {
        LinearLayout tV = (LinearLayout) View.inflate(context, R.layout.course_homework_intellligent_title, null);
        TextView qnum = (TextView) tV.findViewById(R.id.qnum);
        TextView qname = (TextView) tV.findViewById(R.id.qname);
        TextView qscore = (TextView) tV.findViewById(R.id.qscore);
        TextView qcontent = (TextView) tV.findViewById(R.id.content);
        qnum.setText(num + "-"+qcount);
        qname.setText(name);
        if(!TextUtils.isEmpty(tc.jihua)){
            qscore.setText("("+tc.jihua+"分)");
        }

        String strContent = HtmlView.getTextFromHtml(tc.name);
        if (TextUtils.isEmpty(strContent)) {
            qcontent.setVisibility(View.GONE);
        } else {
            qcontent.setText(strContent);
            qcontent.setVisibility(View.VISIBLE);
        }
        layout.addView(tV);
    }

    /**
     * Resets per-question state before reuse. The inherited count is not reset here, so
     * image-button tags keep rising across questions.
     */
    public void mingleClearView(){
        indexO = 0;
        options.clear();
        isNulls.clear();
        qcount = 1;
    }
}
