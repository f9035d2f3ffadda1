/*
 * Describes one bottom tab: its unchecked and checked image resource ids, its label, and two ARGB
 * text colors.
 */
package com.ralnoto.wisdomtree.entity;

public class BottomItem {
	/** 未选中图片id */
	public int uncheckImgResId;
	/** 选中图片id */
	public int checkImgResId;
	public String text;
	/**
	 * These defaults stay until setTextColor replaces both.
	 */
	public int uncheckTextColor = 0xff9aa2a1;
	public int checkTextColor = 0xff00c896;
	
	public BottomItem(int uncheckImgResId, int checkImgResId, String text) {
		this.uncheckImgResId = uncheckImgResId;
		this.checkImgResId = checkImgResId;
		this.text = text;
	}
	
	public void setTextColor(int uncheckTextColor, int checkTextColor){
		this.uncheckTextColor = uncheckTextColor;
		this.checkTextColor = checkTextColor;
	}
}
