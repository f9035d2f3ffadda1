/*
 * Serializable container grouping four related info objects for one exam, each held in a public
 * field.
 */
package com.ralnoto.wisdomtree.course.homework.activity;

import java.io.Serializable;

public class Exam implements Serializable{
	private static final long serialVersionUID = 7476685157669385717L;
	public ExamInfo examInfoDto;
	public StudentExamInfo studentExamInfoDto;
	public StuCorrectInfo stuCorrectInfoDto;
	public TransactionInfo transactionInfoDto;
	 
}
