/*
 * A lighter exam model: the header, the student's identity fields and a list of InfoQuestions that
 * carry scores but no options or children. Unlike ReadExam, it is not Serializable.
 */
package com.ralnoto.wisdomtree.teacher;

import java.util.ArrayList;

/**
 * @description
 *              TODO(试卷)
 */
public class ReadExamInfo {

	public ExamDtoInfo examDto;

	public class ExamDtoInfo {
		public String type;
		public String examId;
		public String name;
		/**
		 * The only int in the model; every other field is a string.
		 */
		public int isEnd;
		public String totalScore;
		public String stuScore;
		public ArrayList<InfoQuestions> questions;
		public String stuClassName;
		public String stuRealName;
		public String stuSmallPicUrl;
		public String stuState;
		public String problemNum;

	}

	public class InfoQuestions {
		public String qid;
		public String qTypeId;
		public String qTypeName;
		public String qName;
		public String qScore;
		public String qStuScore;
	}
}
