package com.ralnoto.wisdomtree.study.model;

import java.io.Serializable;

/**
 * Description: 学生个人成绩
 */
public class StudentScore implements Serializable {

	/**
	 * Fixed version id; changing it stops previously serialized scores from deserializing.
	 */
	private static final long	serialVersionUID	= 1L;

	//过程成绩
	public double				processScore;

	//期末成绩
	public double				examScore;

	//线下考试成绩
	public String				makeExamScore;

	//总成绩
	public double				totalScore;

	//最终成绩
	public Integer				finalScore;

	//线下面授成绩
	public double				meetScore;

	//作业活动得分
	public double				workScore;

	//webSpace活动得分
	public double				bbsScore;

}
