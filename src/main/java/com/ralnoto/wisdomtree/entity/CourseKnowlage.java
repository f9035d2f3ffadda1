/*
 * Defines knowledge cards as a chain: CourseCard has a title and content, ChapterCard adds a
 * chapter id, and LessonCard adds a lesson id on top.
 */
package com.ralnoto.wisdomtree.entity;

import java.io.Serializable;

public class CourseKnowlage implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Inner classes keep a reference to their CourseKnowlage, which is serialized along with them.
	 */
	public class CourseCard implements Serializable {
		private static final long serialVersionUID = 1L;
		public String title;// 卡片标题
		public String content;// 卡片内容
	}

	public class ChapterCard extends CourseCard implements Serializable {
		private static final long serialVersionUID = 1L;
		public String chapterId;// 章节id
	}

	public class LessonCard extends ChapterCard implements Serializable {
		private static final long serialVersionUID = 1L;
		public String lessonId;// 小节id
	}
}
