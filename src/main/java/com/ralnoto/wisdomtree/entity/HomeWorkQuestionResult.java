/*
 * Serializable result for one homework question: the real and user answers, an int deduction,
 * remarks, float score and total, and lists that reuse QuestionInfo's nested FileData, Option and
 * Child types.
 */
package com.ralnoto.wisdomtree.entity;


import java.io.Serializable;
import java.util.List;

public class HomeWorkQuestionResult implements Serializable {

	private static final long serialVersionUID = 1L;

	public String realAnswer;
	public String userAnswer;
	public String type;
	public String firsttype;
	public int deduct;
	public String remark;
	public String comments;
	public List<QuestionInfo.FileData> dataList;
	public List<QuestionInfo.Option> optionList;
	public List<QuestionInfo.Child> childList;
	public List<QuestionInfo.FileData> fileList;

	public String num;
	public String content;
	/**
	 * Floats allow fractional points such as 2.5 out of 5.
	 */
	public float score;// --得分
	public float total;
	public String sort;
	public String article;// 题型
}
