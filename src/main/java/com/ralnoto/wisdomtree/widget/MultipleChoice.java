/*
 * Shows one multiple-choice answer row: the question id, a type label, the score and one lettered
 * check box per option. Boxes start checked from the stored answer. getValue, from CustomValue,
 * joins the checked boxes into one string. Only the AnswerInfo constructor builds the row; with
 * the other constructors checkBoxGroup and answerInfo stay null.
 */
package com.ralnoto.wisdomtree.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.entity.AnswerInfo;

/**
 * 多选题
 */
public class MultipleChoice extends LinearLayout implements CustomValue {
	private CheckBoxGroupFlowLayout checkBoxGroup;
	private AnswerInfo answerInfo;

	public MultipleChoice(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MultipleChoice(Context context) {
		super(context);
	}

	public MultipleChoice(Context context, AnswerInfo answerInfo) {
		super(context);
		this.answerInfo = answerInfo;
		setOrientation(HORIZONTAL);
		TextView qNumber = new TextView(context);
		qNumber.setTextColor(Color.RED);
		qNumber.setText(answerInfo.qid);
		TextView qType = new TextView(context);
		qType.setTextColor(0xFF008573);
		qType.setText(" 多选题 ");
		TextView qScore = new TextView(context);
		qScore.setTextColor(0xFF008573);
		qScore.setText("(" + answerInfo.score + ")分 ");

		checkBoxGroup = new CheckBoxGroupFlowLayout(context);

		// optionNumber must parse as an integer, or Integer.valueOf throws NumberFormatException;
		// example: "4" with answer "A,C" gives boxes A to D, with A and C checked.
		int number = Integer.valueOf(answerInfo.optionNumber);
		String[] checked = answerInfo.answer.split(",");
		for (int j = 1; j <= number; j++) {
			CheckBox button = new CheckBox(context);
			// Letters run from 'A' for j = 1 upward.
			char itemText = (char) ('A' + j - 1);
			button.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
			button.setBackgroundResource(R.drawable.check_box_selector);
			button.setText(String.valueOf(itemText));
			button.setGravity(Gravity.CENTER);
			button.setTextColor(Color.WHITE);
			for (int i = 0; i < checked.length; i++) {
				if (checked[i].equals(String.valueOf(itemText))) {
					button.setChecked(true);
				}
			}
			checkBoxGroup.addView(button);
		}
		setBackgroundResource(R.drawable.item_bg);
		setGravity(Gravity.CENTER_VERTICAL);

		addView(qNumber);
		addView(qType);
		addView(qScore);
		addView(checkBoxGroup);
	}

	@Override
	public String getValue() {
		// Example: exam "e1", sheetId "s2" with A and C checked gives "e1@T@s2@T@A,C"; with
		// nothing checked the result is null.
		String str = answerInfo.exam + "@T@" + answerInfo.sheetId;
		String checks = null;
		int child = checkBoxGroup.getChildCount();
		for (int i = 0; i < child; i++) {
			CheckBox box = (CheckBox) checkBoxGroup.getChildAt(i);
			if (box.isChecked()) {
				if (checks == null) {
					checks = "@T@" + box.getText();
				} else {
					checks += ("," + box.getText());
				}
			}
		}
		if (checks == null) {
			return null;
		}
		str = str + checks;
		return str;
	}

}
