/*
 * Wraps one private SharedPreferences file as a static string key-value store. Each call looks the
 * file up by its fixed name, and writes go through commit, so the data is on disk when setValue or
 * clear returns.
 */
package com.ralnoto.wisdomtree.teacher;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * 
 * @description
 * TODO(用sharedPreferences保存配置信息数据)
 */
public class ConfigUtil {
	
	private static String name = "config_read";//prefrences文件名
	
	/**
	 * These are key names for use with setValue and getValue. They are not final, so reassigning
	 * one changes the key for every caller.
	 */
	public static String SUMSCORE = "sumscore";
	public static String SCORE = "score";
	
	public static void clear(Context con){
		SharedPreferences config = con.getSharedPreferences(name,Context.MODE_PRIVATE);
		config.edit().clear().commit();
	}
	public static void setValue(Context con,String key,String value){
		SharedPreferences config = con.getSharedPreferences(name,Context.MODE_PRIVATE);
		config.edit().putString(key, value).commit();
	}
	public static String getValue(Context con,String key){
		SharedPreferences config = con.getSharedPreferences(name,Context.MODE_PRIVATE);
		// A missing key yields an empty string, not null.
		return config.getString(key, "");
	}
	public static Map<String, ?> getAllValue(Context con){
		SharedPreferences config = con.getSharedPreferences(name,Context.MODE_PRIVATE);
		return config.getAll();
	}
}
