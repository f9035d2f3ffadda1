/*
 * Data model for an exam record: top-level string fields, an ExamDto holding the exam header and
 * its list of Questions, and under each question lists of QOption, QDatasStr and nested QChildren.
 * Every class implements Serializable. The nested classes are inner rather than static, so
 * serializing one of them also writes the ReadExam that encloses it.
 */
package com.ralnoto.wisdomtree.teacher;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * @description
 *              TODO(试卷参数)
 */
public class ReadExam implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Scores, counts and ids are kept as strings throughout; the only int fields are qDataId and
	 * qRScore.
	 */
	public String result;
	public String size;
	public String stuExamId;
	public String lateState;

	public String nextStuExamId;
	public String beforeStuExamId;
	public String index;

	public ExamDto examDto;

	public class ExamDto implements Serializable {
		private static final long serialVersionUID = 1L;
		public String examId;
		public String name;
		public String type;
		public String problemNum;
		public String totalScore;
		public String stuScore;

		public ArrayList<Questions> questions;
	}

	public class Questions implements Serializable {
		private static final long serialVersionUID = 1L;
		public String qid;
		public String qTypeId;
		public String qName;
		public String qTypeName;
		public String qScore;
		public String qStuScore;

		public String qResult;
		
		public String stuResult;
		public String discussId;
		public String discuss;
		
		public String qRComment;
		public String answerId;
		
		public String[] qRComments;
		/**
		 * An int array, unlike the string score fields beside it.
		 */
		public int[] qRScores;

		public ArrayList<QOption> qOptions;
		
		public ArrayList<QDatasStr> qDatasStr;
		public ArrayList<QDatasStr> qstuDatas;
		
		public ArrayList<QChildren> qChildren;
		
		public QData qData;
		
		/**
		 * Defaults to -1 rather than 0 when no value is assigned.
		 */
		public int qRScore = -1;

	}

	public class QData implements Serializable {
		private static final long serialVersionUID = 1L;
		//还没数据
	}
	public class QChildren implements Serializable {
		private static final long serialVersionUID = 1L;
		public String qid;
		public String qName;
		public String qResult;
		public String stuResult;
		public String discussId;
		public String discuss;
		public String qTypeName;
		public String answerId;
		
		public String qTypeId;
		public String qScore;
		public String qStuScore;
		
		public ArrayList<QOption> qOptions;
		public ArrayList<QDatasStr> qDatasStr;
		public ArrayList<QDatasStr> qstuDatas;
		/**
		 * This list has the same type as its holder, so child questions can nest to any depth.
		 * Questions reaches this tree through its own qChildren.
		 */
		public ArrayList<QChildren> qChildren;
	}
	public class QOption implements Serializable {
		private static final long serialVersionUID = 1L;
		public String opid;
		public String opContent;
		public String opIsRight;//是否为正确答案
		public String opSort;//选项序号
	}
	public class QDatasStr implements Serializable {
		private static final long serialVersionUID = 1L;
		public int qDataId;
		public String qDataName;
		public String qDataUrl;
		public String qDataSort;
		public String qDataSuffix;
	}
}
