/*
 * Limits an EditText to numC characters by replacing its input filters with one length filter.
 */
package com.ralnoto.wisdomtree.course.forum;

import android.text.InputFilter;
import android.widget.EditText;

public class TextViewContentNumberHelper {

	/**
	 * 设置输入框字数的限制
	 */
	public static void setTzContentNum(EditText editText, int numC) {
		editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				numC)// 这里配置了要限制字符的字数
				});
	}
}
