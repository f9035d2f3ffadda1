/*
 * Defines string constants naming user fields, from id and phone through ticket, realName and
 * collegeId; the class holds no instance state.
 */
package com.ralnoto.wisdomtree.entity;

public class User {

	public static final String ID = "id";
	public static final String PHONE = "phone";
	public static final String EMAIL = "email";
	public static final String CODE = "code";
	public static final String SCHOOLID = "schoolId";
	public static final String SCHOOLIDNAME = "schoolIdName";
	/**
	 * Its value is upper case, unlike the camel-case values of the other keys, so it matches only
	 * the exact string SOURCE.
	 */
	public static final String SOURCE = "SOURCE";
	public static final String HEAD_PIC = "headPic";
	public static final String INTRODUCTON = "introduction";
	public static final String SEX = "sex";
	public static final String SCHOOLIDIMAGE = "schoolIdImage";
	public static final String SECRET = "secret";
	public static final String APPKEY = "appkey";
	public static final String ACCOUNT = "account";
	public static final String BIND_TYPE = "bindType";
	public static final String UUID = "uuid";
	public static final String IMEI = "imei";
	public static final String TICKET = "ticket";
	public static final String ISAUTH = "isAuth";
	public static final String REAL_NAME = "realName";
	public static final String ENROLLMENTYEAR = "enrollmentYear";//入学年
	public static final String COLLEGEID = "collegeId"; // 学院id

}
