/*
 * Builds a single-choice question in code: the question number, type label and score, followed by
 * lettered RadioButtons inside a RadioGroupFlowLayout. The options run A, B, C and on up to
 * optionNumber, and the option whose letter equals the stored answer starts checked. getValue
 * walks the buttons in order and joins the exam id, sheet id and checked letters with @T@,
 * returning null when none is checked.
 */
package com.ralnoto.wisdomtree.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.entity.AnswerInfo;

/**
 * 单选题自定义控件。
 */
public class SingleChoice extends LinearLayout implements CustomValue {

    private AnswerInfo answerInfo;
    private RadioGroupFlowLayout radioGroup;

    public SingleChoice(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SingleChoice(Context context, AnswerInfo answerInfo) {
        super(context);
        setOrientation(LinearLayout.HORIZONTAL);

        this.answerInfo = answerInfo;

        TextView qNumber = new TextView(context);
        qNumber.setTextColor(Color.RED);
        qNumber.setText(answerInfo.qid);

        TextView qType = new TextView(context);
        qType.setTextColor(0xFF008573);
        qType.setText(" " + "单选题" + " ");

        TextView qScore = new TextView(context);
        qScore.setTextColor(0xFF008573);
        qScore.setText("(" + answerInfo.score + ")分 ");

        radioGroup = new RadioGroupFlowLayout(context);

        // optionNumber must parse as an integer, or valueOf throws NumberFormatException. A value
        // of zero or less adds no buttons.
        int number = Integer.valueOf(answerInfo.optionNumber);
        for (int j = 1; j <= number; j++) {
            RadioButton button = new RadioButton(context);
            // j + 64 turns 1 into 'A' (65) and 2 into 'B', so the option labels are consecutive
            // capital letters.
            char itemText = (char) (j + 64);
            // Hides the radio circle, so the checked state shows only through the selector
            // background.
            button.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
            button.setBackgroundResource(R.drawable.check_box_selector);
            button.setText(String.valueOf(itemText));
            button.setGravity(Gravity.CENTER);
            button.setTextColor(Color.WHITE);
            // Gives each button its hash code as an id, so every child carries an id other than
            // the default.
            button.setId(button.hashCode());

            // The match is exact and case-sensitive, so a stored answer of "a" or "A,B" checks no
            // option.
            if (String.valueOf(itemText).equals(answerInfo.answer)) {
                button.setChecked(true);
            }
            radioGroup.addView(button);
        }

        setBackgroundResource(R.drawable.item_bg);

        setGravity(Gravity.CENTER_VERTICAL);

        addView(qNumber);
        addView(qType);
        addView(qScore);

        addView(radioGroup);
    }

    /**
     * [ "20@T@10@T@ABC" ]     [ "20@T@10@T@BCD,ABC" ]
     * examId@T@sheetId@T@ABCD
     */
    @Override
    public String getValue() {
        String value = answerInfo.exam + "@T@" + answerInfo.sheetId;
        String selectValue = null;

        RadioButton radioButton;
        int child = radioGroup.getChildCount();
        for (int i = 0; i < child; i++) {
            radioButton = (RadioButton) radioGroup.getChildAt(i);
            // Several checked buttons produce a comma list. For example, exam 20, sheet 10, with B
            // and D checked, gives "20@T@10@T@B,D".
            if (radioButton.isChecked()) {
                if (selectValue == null) {
                    selectValue = "@T@" + radioButton.getText();
                } else {
                    selectValue += "," + radioButton.getText();
                }
            }
        }
        if (selectValue == null) {
            return null;
        }
        return value + selectValue;
    }
}
