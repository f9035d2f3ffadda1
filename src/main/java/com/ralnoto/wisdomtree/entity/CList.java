/*
 * Serializable holder for one comment's fields and an imgs array; TeachNoticeInfo.Comment keeps a
 * list of these.
 */
package com.ralnoto.wisdomtree.entity;

import java.io.Serializable;

public class CList implements Serializable {

	private static final long serialVersionUID = 1L;
	public String comment;
	public String commentRealName;
	public String photoUrl;
	public String diffDateTime;
	public String text;
	public String[] imgs;
}
