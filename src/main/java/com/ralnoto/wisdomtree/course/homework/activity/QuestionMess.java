/*
 * Plain holder for one question's fields, its options, and its question and answer files, with no
 * logic. Option and FileData are inner classes, so constructing one needs an enclosing
 * QuestionMess.
 */
package com.ralnoto.wisdomtree.course.homework.activity;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class QuestionMess {

	public int queType;

	public String id, name, type, dataId, listenUrl, realAnswer, queTypeName, score, userAnswer, uanswer, stuScore, chooseType;

	public ArrayList<Option> os;

	public boolean haveChild = false;

	public ArrayList<FileData> queFile;

	public ArrayList<FileData> ansFile;

	public class Option {
		public String content, sort, id;

		/**
		 * Arguments come in the order id, content, sort, which is not the field order.
		 */
		public Option(String id, String content, String sort) {
			this.content = content;
			this.sort = sort;
			this.id = id;
		}
	}

	public class FileData {
		public String id, name, suffix, url;

		public Bitmap bitmap;

		public FileData(String id, String name, String suffix, String url) {
			this.id = id;
			this.name = name;
			this.suffix = suffix;
			this.url = url;
		}

		public boolean isLocal = false;
	}
}
