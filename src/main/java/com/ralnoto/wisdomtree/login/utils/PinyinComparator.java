/*
 * Sorts SortModel items by ascending sort letter and places every item whose letter is "#" after
 * all others; two "#" items compare equal.
 */
package com.ralnoto.wisdomtree.login.utils;

import java.util.Comparator;

public class PinyinComparator implements Comparator<SortModel> {
	public int compare(SortModel o1, SortModel o2) {
		if (o2.getSortLetters().equals("#")) {
			return o1.getSortLetters().equals("#") ? 0 : -1;
		} else if (o1.getSortLetters().equals("#")) {
			return 1;
		} else {
			return o1.getSortLetters().compareTo(o2.getSortLetters());
		}
	}
}
