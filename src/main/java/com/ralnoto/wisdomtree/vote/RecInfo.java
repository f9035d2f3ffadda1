/*
 * Serializable data holder for one recruit, with its name, its id and its list of classes; each
 * class carries an id, a name and a checked flag.
 */
package com.ralnoto.wisdomtree.vote;

import java.io.Serializable;
import java.util.ArrayList;

public class RecInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	
	// 招聘名称
	public String recruitName;
	
	// 招聘id
	public String recruitId;
	
	//  班级列表
	public ArrayList<RecClass> classes;
	
	/**
	 * Inner, non-static class, so every RecClass instance needs an enclosing RecInfo to be
	 * created.
	 */
	public class RecClass implements Serializable{
		private static final long serialVersionUID = 1L;
		public String classId;
		public String className;
		public boolean isChecked;
	}
}
