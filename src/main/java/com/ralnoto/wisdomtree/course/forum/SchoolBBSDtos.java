/*
 * A serializable holder for school and class data: the school's id and name, a short id-and-name
 * list of classes and a detailed class list with counts, paging and signing-in fields. No code
 * shown here reads or fills it.
 */
package com.ralnoto.wisdomtree.course.forum;

import java.io.Serializable;
import java.util.ArrayList;

public class SchoolBBSDtos implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public ArrayList<ClassDtoApps> classDtoApps;
	public ArrayList<ClassDtos> classDtos;
	public int id;
	public String name;
	
	public class ClassDtos implements Serializable{
		private static final long serialVersionUID = 1L;
		
		public int allSigninCount;
		public int cacheExpiry;
		public String classId;
		public String classIds;
		public int classStuCount;
		public int classesTotal;
		public int courseId;
		public String createName;
		public String ext;
		public String id;
		public int isDelete;
		public int limit;
		public String linkId;
		public String name;
		public int offset;
		public String orderName;
		public String orderTypes;
		public int pageNo;
		public boolean pont;
		public String retention;
		public String schoolId;
		public String schoolName;
		public String signinRate;
		public String socialGroupId;
		public int stuCount;
		public int tasksCount;
		public String temporary;
	}
	
	public class ClassDtoApps implements Serializable{
		private static final long serialVersionUID = 1L;
		public int id;
		public String name;
	}
	

}
