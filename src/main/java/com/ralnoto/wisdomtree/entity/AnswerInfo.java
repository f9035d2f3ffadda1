/*
 * Holds one question, answer sheet or answer record. Its string fields start as "" rather than
 * null, answerInfos nests further records of the same type, and fileInfos lists the attached
 * files.
 */
package com.ralnoto.wisdomtree.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class AnswerInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String exam = "";
	public String sheetId = "";
	public String optionNumber = "";
	public String realAnswer = "";
	public String answers = "";
	public String answer = "";
	public String qid = "";
	public String type = "";
	public String paperContent = "";
	public String paperAnswer = "";
	public String score = "";
	public String yourScore = "";
	public String remainingTime = "";
	public ArrayList<AnswerInfo> answerInfos = new ArrayList<>();
	public ArrayList<FileInfo> fileInfos = new ArrayList<>();
}
