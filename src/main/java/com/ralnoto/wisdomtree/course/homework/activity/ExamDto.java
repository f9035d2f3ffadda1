/*
 * Serializable response holder that pairs the course's transaction settings with the student's
 * list of Exam records.
 */
package com.ralnoto.wisdomtree.course.homework.activity;

import java.io.Serializable;
import java.util.ArrayList;

public class ExamDto implements Serializable{

	private static final long serialVersionUID = 4186204122376020434L;
	
	public TransactionSetting transactionSettingDto;
	public ArrayList<Exam> stuExamDtoList;

}
