package com.ralnoto.wisdomtree.study;

import java.io.Serializable;

/**
 * 分数规则实体类
 */
public class ScoreRuleBean implements Serializable {
	/**
	 * Sent as an Intent extra under the key "scoreRuleBean". isAddScore may be null, and scoreRole
	 * 2 switches the page to the single audit entry.
	 */
	private static final long serialVersionUID = 1L;
	/**考试开始时间*/
	public String examStartTime;
	/** 考试结束时间*/
	public String examEndTime;
	/** 总分*/
	public double totalScore;
	/** 学习进度分值占比*/
	public double progressScoreShare;
	/** 章测试分值占比*/
	public double chapterExamScoreShare;
	/** 见面课分值占比*/
	public double meetCourseScoreShare;
	/** 期末考试分值占比*/
	public double finalExamScoreShare;
	/** 论坛成绩*/
	public double bbsScore;
	/** 发帖条数*/
	public String postCount;
	/** 发帖得分*/
	public String postScore;
	/** 发帖字数*/
	public String postNum;
	/** 回复条数*/
	public String returnPostCount;
	/** 回复得分*/
	public String returnPostScore;
	/** 回复字数*/
	public String returnPostNum;
	/** 老师给分*/
	public String teacherGardScore;
	/** 论坛占分方式 1附加分*/
	public Integer isAddScore;
	/**重修状态*/
	public int retakeStatus;
	/**成绩角色 2旁听成绩*/
	public int scoreRole;
}
