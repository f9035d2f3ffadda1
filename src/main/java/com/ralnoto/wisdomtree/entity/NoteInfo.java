package com.ralnoto.wisdomtree.entity;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.util.ArrayList;

public class NoteInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	public String noteContentId;// 笔记ID
	public String content;// 笔记内容
	public String createTime;// 创建时间
	public String updateTime;// 更新时间
	public String praiseCount;// 点赞量
	public String treadCount;// 踩量
	public int supplementCount;// 追加笔记量
	/**
	 * Starts as an empty string rather than null when the note has no images.
	 */
	public String dataIds = "";// 笔记图片ID，逗号分隔

	public ArrayList<ChapterTag> noteContentChapterLessonDtos;// 章节标签

	public ArrayList<CustomTag> noteContentTagDtos;// 自定义标签

	public ArrayList<DataApp> dataApps;// 笔记图片列表

	/**
	 * This class and the two below are non-static, so instances need an enclosing NoteInfo.
	 */
	public class ChapterTag implements Serializable {// 章节标签

		private static final long serialVersionUID = 1L;
		public String id;// 章节标签ID，无需关注
		public String noteContentId;// 笔记ID
		public Integer chapterOrderNumber;// 章序号
		public Integer lessonOrderNumber;// 节序号
		public String chapterId;// 章ID
		public String lessonId;// 节ID
		/**
		 * A second lesson number, kept as a string beside the Integer lessonOrderNumber.
		 */
		public String number;// 节序号
	}

	public class CustomTag implements Serializable {// 自定义标签

		private static final long serialVersionUID = 1L;
		public String id;// 自定义标签ID，无需关注
		public String noteContentId;// 笔记ID
		public String name;// 标签名字
	}

	public class DataApp implements Serializable {// 笔记图片列表

		private static final long serialVersionUID = 1L;
		/**
		 * Links this entry to the imgId that appears inside the note content.
		 */
		public String interfaceDataId;// 图片ID，在笔记内容的imgId上关联
		public String dataId;// 数据库操作专用ID
		public String url;// 原图地址（JPG）
		public String thumbnailUrl;// 缩略图图片地址（JPG）
		public transient Bitmap localBitmap;// 本地图片，用于编辑笔记页
		public String localPath;// 图片本地路径
	}
}
