package com.ralnoto.wisdomtree.login.utils;

/**
 * One row of a letter-indexed list: the shown name, its first letter ("#" for a name that does
 * not start with a letter) and, for a school, its id.
 */
public class SortModel {

	private String name;
	private String sortLetters;
	public String schoolId;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	public void setSchoolId(String schoolId) {
		this.schoolId = schoolId;
	}
}
