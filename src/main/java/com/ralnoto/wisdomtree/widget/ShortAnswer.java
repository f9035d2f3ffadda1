/*
 * Builds a short-answer question in code: a title row with the question number, type label and
 * score, above an EditText prefilled with the stored answer. getValue joins the exam id, sheet id
 * and typed text with the @T@ separator. Only the AnswerInfo constructor builds children and sets
 * the fields.
 */
package com.ralnoto.wisdomtree.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.entity.AnswerInfo;

/**
 * 简答题自定义控件。
 */
public class ShortAnswer extends LinearLayout implements CustomValue {

    private AnswerInfo answerInfo;
    private EditText text;

    public ShortAnswer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShortAnswer(Context context) {
        super(context);
    }

    public ShortAnswer(Context context, AnswerInfo answerInfo) {
        super(context);

        this.answerInfo = answerInfo;

        setOrientation(LinearLayout.VERTICAL);

        LinearLayout title = new LinearLayout(context);
        TextView qNumber = new TextView(context);
        qNumber.setTextColor(Color.RED);
        qNumber.setText(answerInfo.qid);

        TextView qType = new TextView(context);
        qType.setTextColor(0xFF008573);
        qType.setText(" " + "简答题" + " ");

        TextView qScore = new TextView(context);
        qScore.setTextColor(0xFF008573);
        qScore.setText("(" + answerInfo.score + ")分 ");

        text = new EditText(context);

        setBackgroundResource(R.drawable.item_bg);
        setGravity(Gravity.CENTER_VERTICAL);

        title.addView(qNumber);
        title.addView(qType);
        title.addView(qScore);

        addView(title);

        text.setHint("请输入答案");
        text.setText(answerInfo.answer);

        addView(text);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * examId@T@sheetId@T@answer, or null when no answer is entered
     */
    @Override
    public String getValue() {
        // Example: exam 20, sheet 10 and typed text "cell wall" give "20@T@10@T@cell wall".
        String value = answerInfo.exam + "@T@" + answerInfo.sheetId;

        String temp = text.getText().toString();

        // An empty field makes the whole value null instead of a value with a blank answer. Text
        // made only of spaces is still returned as an answer.
        if (temp == null || "".equals(temp)) {
            value = null;
        } else {
            value = value + "@T@" + temp;
        }
        return value;
    }
}
