/*
 * Holds one question as a serializable tree up to three levels deep. The top-level question has
 * its own options and file lists plus a list of Child questions; each Child has its own options,
 * files and a list of ThirdChild questions. Every level keeps its own realAnswer, userAnswer,
 * analysis and an isChange flag that starts false. Each nested class serializes its own fields
 * along with the enclosing question.
 */
package com.ralnoto.wisdomtree.entity;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.util.List;

public class QuestionInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String dataId;
	public String realAnswer;
	public String qscore;
	public String listent;
	public String acquire;
	public String analysis;
	public String firstid;// 题型ID
	public String firstname;// 题型名称
	public List<Option> optionList;
	public List<FileData> dataList;
	public String imgUrl;
	public String imgName;
	public String imgSuffix;
	public String imgNameSuffix; 
	public String comments;

	//b.  inputtype     输入类型   题型属性类型为单选，文本输入框为 单选，其余为 多选
	public String inputtype;
	public String remark;//备注
	public String firsttype;//问题大类
	public String questionTypeName;//问题大类  
	public String userAnswer;
	public List<Child> childList;
	public List<FileData> firstFileList;

	public boolean isChange = false;
	
	/**
	 * Option is a non-static inner class, so it is created through an existing question (q.new
	 * Option()), and serializing it also writes that enclosing QuestionInfo; the outer class must
	 * therefore stay Serializable.
	 */
	public class Option implements Serializable {
		private static final long serialVersionUID = 1L;
		public String content;
		public String optionid;
		public String sort;
	}

	public class FileData implements Serializable {
		private static final long serialVersionUID = 1L;
		public String suffix;
		public String name;
		public String url ;
		public String id ;
		/**
		 * Marked transient, so a FileData read back from serialized form always has a null bitmap,
		 * which has to be set again before use.
		 */
		public transient Bitmap bitmap;
	}

	public class Child implements Serializable {//大题下的小体
		private static final long serialVersionUID = 1L;
		public String secid;
		public String name;
		public String imgUrl;
		public String imgName;
		public String imgNameSuffix;
		public String imgSuffix;
		public String remark;//备注
		//	b.  inputtype     输入类型   题型属性类型为单选，文本输入框为 单选，其余为 多选
		public String inputtype;

		public String jihua;
		public String shiji;

		public String analysis;
		public String dataId;
		public String realAnswer;
		
		public String sectype;
		public String qTypeName;
		public String userAnswer;
		/**
		 * Each Child keeps its own change flag, apart from the parent question's isChange.
		 */
		public boolean isChange = false;
		public List<Option> optionList;
		public List<FileData> dataList;
		
		public List<ThirdChild> thirdchild;//小题下的子题
		public List<FileData> secFileList;
	}

	public class ThirdChild implements Serializable {//小体下的子题
		private static final long serialVersionUID = 1L;
		public String thirdid;
		public String name;
		public String imgUrl;
		public String imgName;
		public String imgNameSuffix;
		public String imgSuffix;
		public String jihua;
		public String shiji;
		public String dataId;

		public String qTypeName;
		public String analysis;
		public String realAnswer;
		public String userAnswer;
		public boolean isChange = false;
		public List<FileData> dataList;

	}

}
