/*
 * Serializable list of chapter entries, each with an id, a name, a chapter number in text form and
 * an ask count, held as non-static inner objects.
 */
package com.ralnoto.wisdomtree.course.forum;

import java.io.Serializable;
import java.util.ArrayList;

public class Chapter implements Serializable{
	private static final long serialVersionUID = 1L;
	public class ChapterDtoApps implements Serializable{
		private static final long serialVersionUID = 1L;
		public int id;
		public String name;
		public String chineseOrderNumber;
		public int askCount;
	}
	public ArrayList<ChapterDtoApps> chapterDtoApps;
}
