/*
 * Holds a class's school, recruit and class ids plus its name as strings; MyCourse.MyClass extends
 * it.
 */
package com.ralnoto.wisdomtree.entity;

import java.io.Serializable;

public class MyClass implements Serializable{

	private static final long serialVersionUID = 8260058825884933151L;
	public String schoolId, recruitId, classId, className;
	
}
