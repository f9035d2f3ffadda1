package com.ralnoto.wisdomtree.login.utils;

import com.ralnoto.wisdomtree.newstudent.StudentInfoActivity;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * Orders schools by name in Chinese (pinyin) order.
 */
public class ZhongWenComparator implements Comparator<StudentInfoActivity.School> {

	private Collator collator = Collator.getInstance(Locale.CHINA);

	public int compare(StudentInfoActivity.School o1, StudentInfoActivity.School o2) {
		return collator.compare(o1.name, o2.name);
	}
}
