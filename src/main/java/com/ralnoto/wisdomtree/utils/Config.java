/*
 * Wraps seven private SharedPreferences files behind typed getters and setters for login data,
 * exam state, course progress, live lists, video paths and messaging settings. Every setter writes
 * with commit(), so the value is on disk when the call returns; getters read from the file their
 * matching setter writes. Passwords and progress entries go through LocalRSAHelper on the way in
 * and out, and plain text is used when encryption or decryption yields nothing. The user JSON is
 * parsed with Gson into the nested private classes, then stored as one entry per field.
 */
package com.ralnoto.wisdomtree.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.rsa.LocalRSAHelper;
import com.google.gson.Gson;

import java.util.Map;

/**
 * 	config_delete 完成时间，回答的题目，视频的进度
 */
public class Config {

	/**
	 * File "config" holds tickets, the app key, IMEI and course uuid values, the account,
	 * timestamps, notices, messages, HX states, replay progress and invite counts. clear() leaves
	 * this file untouched.
	 */
	private SharedPreferences config;
	/**
	 * File "config_delete" holds user fields, passwords, note positions, video values, times and
	 * ints, course JSON and the notice cache. clear() wipes all of it.
	 */
	private SharedPreferences config_delete;
	private SharedPreferences config_live_list_info;//直播列表
	/**
	 * Progress entries, encrypted when encryption succeeds. clear() does not touch this file; only
	 * clearProMess removes entries, one key at a time.
	 */
	private SharedPreferences config_progress;
	private SharedPreferences config_videoAddress;
	/**
	 * Backed by the file "config_path4DownVideo", which holds a single "path4DownVideo" entry.
	 */
	private SharedPreferences config_downVideo;
	//考试中的文件
	private SharedPreferences config_exam_info;

	/**
	 * 属性
	 */
	public static final String currentCourseKey = "currentCourse";
	/**
	 * Literal key strings for entries that other code stores through the generic accessors below.
	 */
	public static final String loadTimeKey = "loadTimeKey";
	public static final String adMarketingTime = "adMarketingTime";//保存营销广告时间
	public static final String getAdMarketingTime = "getAdMarketingTime";//保存营销广告时间
	public static final String AUTO_PLAY = "AUTO_PLAY";//自动播放
	public static final String TREE_DOWN_DOT = "TREE_DOWN_DOT";//更新大树 是否可以下拉有小红点
    public static final String msgNewVersion="message_newVersion";//表示有新的文件，需要刷新
	/**
	 * Gson target for the "rt" object in the user JSON. Gson binds by field name, so renaming any
	 * of these fields stops it from being filled.
	 */
	private class UserInfo{
		/**
		 * 账号ID
		 */
		private String account;
		/**
		 * 昵称
		 */
		private String realName;
		/**
		 * 图像
		 */
		private String headPic;
		/**
		 * 邮箱
		 */
		private String email;
		/**
		 * 手机
		 */
		private String phone;
		private String id;
		/**
		 * 个性标签
		 */
		private String introduction;
		private String sex;
		/**
		 * 注册来源
		 */
		private String source;
		/**
		 * 用户类型
		 */
		private String bindType;
		/**
		 * 昵称认证
		 */
		private String isAuth;
	}

	private class UserInfoResponse{
		private UserInfo rt;
	}

	/**
	 * Opens every file once; the instance keeps these references for its whole life.
	 */
	public Config(Context ctx){
		config = getSp(ctx, "config");
		config_delete = getSp(ctx, "config_delete");
		config_live_list_info = getSp(ctx, "config_live_list_info");
		config_progress = getSp(ctx, "config_progress");
		config_videoAddress = getSp(ctx, "config_videoAddress");
		config_downVideo = getSp(ctx, "config_path4DownVideo");
		config_exam_info = getSp(ctx, "config_exam_info");
	}

	private SharedPreferences getSp(Context ctx, String configFile){
		return ctx.getSharedPreferences(configFile, Context.MODE_PRIVATE);
	}

	/**
	 * 设置考试时间
	 *
	 * @param key
	 * @param time
	 */
	public void setExamTime(String key, long time) {
		config_exam_info.edit().putLong(key, time).commit();
	}
	/**
	 * 取得考试时间
	 *
	 * @param key
	 * @return
	 */
	public long getExamTime(String key, long time) {
		// The second argument is the default returned when the key has never been written.
		return config_exam_info.getLong(key, time);
	}

	/**
	 * 设置考试的json
	 *
	 * @param key
	 * @param jsonString
	 */
	public void setExamJsonString(String key, String jsonString) {
		config_exam_info.edit().putString(key, jsonString).commit();
	}

	/**
	 * 取得考试的json
	 *
	 * @param key
	 * @return
	 */
	public String getExamJsonString(String key, String jsonString) {
		return config_exam_info.getString(key, jsonString);
	}

	/**
	 * 保存用户信息
	 *
	 * @param userJson
	 */
	public void setUser(String userJson) {
		// Gson returns null for null or empty input, which the check below turns into a no-op.
		// Malformed JSON throws from Gson and is not caught here.
		UserInfoResponse userInfoR = new Gson().fromJson(userJson , UserInfoResponse.class);
		if (userInfoR!=null && userInfoR.rt!=null){
			setUser("account", userInfoR.rt.account);
			setUser("email", userInfoR.rt.email);
			setUser("headPic", userInfoR.rt.headPic);
			setUser("id", userInfoR.rt.id);
			setUser("introduction", userInfoR.rt.introduction);
			setUser("phone", userInfoR.rt.phone);
			setUser("realName", userInfoR.rt.realName);
			setUser("sex", userInfoR.rt.sex);
			// This field is stored under the uppercase key "SOURCE", unlike the other fields.
			setUser("SOURCE", userInfoR.rt.source);
			setUser("bindType", userInfoR.rt.bindType);
			// The check reads through the application-wide AbleApplication.config instance rather
			// than this one. isAuth is written only while that stored value is null or empty.
			if (TextUtils.isEmpty(AbleApplication.config.getUser("isAuth"))) {
				//只有第一次设置初始值
				setUser("isAuth", userInfoR.rt.isAuth);
			}
		}
	}

	/**
	 * 设置默认头像的资源图片ID,只用于调用过来的地方用合适的图片
	 *
	 * @param ResId
	 */
	public void setDefaultImage(int ResId) {
		config_delete.edit().putInt("default_image", ResId).commit();
	}

	/**
	 * 取得默认头像的资源图片ID,只用于调用过来的地方用合适的图片
	 *
	 * @return
	 */
	public int getDefaultImageResId() {
		// -1 means no image has been set.
		return config_delete.getInt("default_image", -1);
	}

	/**
	 * 保存用户信息
	 * @param key
	 * @param value
     */
	public void setUser(String key, String value) {
		// Null and empty both become "". A later getUser therefore returns "" for a field that was
		// set empty, and null only for a key never written.
		if (TextUtils.isEmpty(value)) {
			value = "";
		}

		config_delete.edit().putString(key, value).commit();
	}

	/**
	 * 取得用户信息
	 *
	 * @param key
	 * @return
	 */
	public String getUser(String key) {
		return config_delete.getString(key, null);
	}

	/**
	 * 设置检票，检票的唯一标志符
	 *
	 * @param key
	 * @param value
	 */
	public void setTicket(String key, String value) {
		if (TextUtils.isEmpty(value)) {
			value = "";
		}

		// Same empty-to-"" rule as setUser, but the value goes to the "config" file.
		config.edit().putString(key, value).commit();
	}

	/**
	 * 取得检票
	 *
	 * @param key
	 * @return
	 */
	public String getTicket(String key) {
		return config.getString(key, null);
	}

	/**
	 * 设置appkey
	 *
	 * @param key
	 * @param value
	 */
	public void setAppkey(String key, String value) {
		if (TextUtils.isEmpty(value)) {
			value = "";
		}

		config.edit().putString(key, value).commit();
	}

	/**
	 * 取得appkey
	 *
	 * @param key
	 * @return
	 */
	public String getAppkey(String key) {
		return config.getString(key, null);
	}

	public void setIMEI(String key, String value) {
		if (TextUtils.isEmpty(value)) {
			value = "";
		}

		config.edit().putString(key, value).commit();

	}
	public void setCourseUuid(String key, String value) {
		if (TextUtils.isEmpty(value)) {
			value = "";
		}

		// Writes to "config" like setIMEI; there is no matching getter, so getTicket or getIMEI
		// can read the value back by its key.
		config.edit().putString(key, value).commit();

	}

	public String getIMEI(String key) {
		return config.getString(key, null);
	}

	/*
	* 登陆账号
	*/
	public void setAccount(String value) {
		// No empty check here. Passing null to putString removes the key, so getAccount then
		// returns null.
		config.edit().putString("account", value).commit();
	}
	public String getAccount() {
		return config.getString("account", null);
	}


	public long getTimeLong(String key, long time) {
		return config.getLong(key, time);
	}
	public void setTimeLong(String key, long time) {
		// Shares the "config" file with the ticket and app-key entries, so keys must not collide
		// with them.
		config.edit().putLong(key, time).commit();
	}

	/**
	 * 存储密码
	 * 加密后存储，加密失败时存原文
	 *
	 * @param key
	 * @param value
	 */
	public void setPassword(String key, String value) {
		String result = null;
		try {
			LocalRSAHelper.getInstance();
			result = LocalRSAHelper.encrypt(value);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!TextUtils.isEmpty(result)) {
			// Either the encrypted or the raw form may end up under the key; getPassword accepts
			// both.
			config_delete.edit().putString(key, result).commit();
		} else {
			config_delete.edit().putString(key, value).commit();
		}
	}

	/**
	 * 取得存储的密码
	 *
	 * @param key
	 * @return
	 */
	public String getPassword(String key) {
		String data = config_delete.getString(key, null);
		String result = null;
		try {
			LocalRSAHelper.getInstance();
			result = LocalRSAHelper.decrypt(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A failed or empty decryption keeps the stored string as is, which is how a raw value
		// saved by setPassword comes back unchanged.
		if (!TextUtils.isEmpty(result)) {
			data = result;
		}
		return data;
	}

	/**
	 * 存储笔记上次的位置
	 *
	 * @param key
	 * @param value
	 */
	public void setNotePosition(String key, String value){
		// No empty check, unlike setUser; the value is stored exactly as passed.
		config_delete.edit().putString(key, value).commit();
	}

	/**
	 * 取得笔记上次的位置
	 *
	 * @param key
	 * @return
	 */
	public String getNotePosition(String key){
		return config_delete.getString(key, null);
	}

	/**
	 * 存储直播的基本信息
	 *
	 * @param key
	 * @param value
     */
	public void setLiveListInfo(String key, String value){
		// Live entries have their own file so clearLiveListInfo can drop them without touching
		// other data.
		config_live_list_info.edit().putString(key, value).commit();
	}

	/**
	 * 取得直播的基本信息
	 *
	 * @param key
	 * @return
	 */
	public String getLiveListInfo(String key){
		return config_live_list_info.getString(key, null);
	}

	/**
	 * 设置通知
	 *
	 * @param key
	 * @param value
	 */
	public void setNotice(String key, boolean value){
		config.edit().putBoolean(key, value).commit();
	}

	/**
	 * 取得通知
	 *
	 * @param key
	 * @param defValue
	 * @return
	 */
	public boolean getNotice(String key, boolean defValue){
		// defValue is returned only when the key is absent.
		return config.getBoolean(key, defValue);
	}

	/**
	 * 设置消息
	 *
	 * @param key
	 * @param value
	 */
	public void setMessage(String key, String value){
		config.edit().putString(key, value).commit();
	}

	/**
	 * 取得消息
	 *
	 * @param key
	 * @param defValue
	 * @return
	 */
	public String getMessage(String key, String defValue){
		return config.getString(key, defValue);
	}

	public void setVideo(String key, String value) {
		config_delete.edit().putString(key, value).commit();
	}
	public String getVideo(String key) {
		return config_delete.getString(key, null);
	}
	public void clearDelete(String key) {
		// Removes one key from config_delete, whichever setter wrote it.
		config_delete.edit().remove(key).commit();
	}

	/**
	 * Leaves config, config_progress, config_videoAddress and config_downVideo intact.
	 */
	public void clear(){
		config_delete.edit().clear().commit();
		config_exam_info.edit().clear().commit();
		config_live_list_info.edit().clear().commit();
	}

	public void clearLiveListInfo(){
		config_live_list_info.edit().clear().commit();
	}

	public long getTime(String key) {
		// A missing key returns the current time, so callers cannot tell a stored value from the
		// default.
		return config_delete.getLong(key, System.currentTimeMillis());
	}
	public long getTime(String key, long defValue) {
		return config_delete.getLong(key, defValue);
	}
	public void setTime(String key, long time) {
		config_delete.edit().putLong(key, time).commit();
	}

	public void setInt(String key, int value) {
		// Shares config_delete with getTime and setTime; a key written as long and read as int, or
		// the reverse, makes the platform throw ClassCastException.
		config_delete.edit().putInt(key, value).commit();
	}

	public int getInt(String key, int defValue) {
		return config_delete.getInt(key, defValue);
	}
	/**
	 * 设置设备消息
	 *
	 * @param key
	 * @param value
	 */
	public void setPicMess(String key, String value){
		config_delete.edit().putString(key,value).commit();
	}
	public String getPicMess(String key,String defValue){
		return config_delete.getString(key,defValue);
	}

	/**
	 * 设置网络状态
	 *
	 * @param value
	 */
	public void setNetState(boolean value){
		config_delete.edit().putBoolean("network_state", value).commit();
	}

	/**
	 * 取得网络状态
	 *
	 * @return
	 */
	public boolean getNetState(){
		// Defaults to true when the value was never set.
		return config_delete.getBoolean("network_state", true);
	}

	/**
	 * 进度，已经看过的视频和已经做过的题目
	 * 加密后存储，加密失败时存原文
	 *
	 * @param k
	 * @param v
     */
	public void setProMess(String k, String v) {
		String result = null;
		try {
			LocalRSAHelper.getInstance();
			result = LocalRSAHelper.encrypt(v);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!TextUtils.isEmpty(result)){
			config_progress.edit().putString(k, result).commit();
		}else {
			// Without a successful encryption the raw value is stored, so getProMess must handle
			// both forms.
			config_progress.edit().putString(k, v).commit();
		}

	}
	public String getProMess(String key,String defValue){
		// defValue also goes through decrypt, and it is returned as given when that fails or
		// yields nothing.
		String data = config_progress.getString(key,defValue);
		String result = null;
		try {
			LocalRSAHelper.getInstance();
			result = LocalRSAHelper.decrypt(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!TextUtils.isEmpty(result)){
			data = result;
		}
		return data;
	}
	public Map<String, ?> getAllProMess(){
		// Returns the stored strings without decryption, so encrypted entries appear in their
		// encrypted form.
		return config_progress.getAll();
	}
	public void clearProMess(String key) {
		config_progress.edit().remove(key).commit();
	}

	/**
	 * 设置获得用户得到的课程信息，主要是课程内章节的目录信息
	 *
	 * @param json
	 */
	public void setMyCourses(String json) {
		// The key is AbleApplication.userId followed by "courseJsonInfo", so user 42 uses
		// "42courseJsonInfo". A null userId gives the prefix "null", and a different userId reads
		// a different entry.
		config_delete.edit().putString(AbleApplication.userId + "courseJsonInfo", json).commit();
	}

	/**
	 * 获得用户得到的课程信息，主要是课程内章节的目录信息
	 *
	 */
	public String getMyCourses() {
		return config_delete.getString(AbleApplication.userId + "courseJsonInfo", null);
	}

	public void clearVideoAddress() {
		config_videoAddress.edit().clear().commit();
	}

	/**
	 * 下载文件的路径
	 *
	 * @param value
     */
	public void setPath4DownVideo(String value) {
		config_downVideo.edit().putString("path4DownVideo", value).commit();
	}

	/**
	 * 取得下载文件的路径
	 *
	 * @param defValue
	 * @return
     */
	public String getPath4DownVideo(String defValue) {
		// defValue is returned until setPath4DownVideo has been called.
		return config_downVideo.getString("path4DownVideo", defValue);
	}
	/**
	 * 环信登录状态（CONNECTION_SUCCESS、CONNECTION_CONFLICT、USER_REMOVED、HXLOGIN_FAIL）
	 */
	public void setHXLoginInfo(String value) {
		config_delete.edit().putString("hx_login_info", value).commit();
	}

	public String getHXLoginInfo() {
		return config_delete.getString("hx_login_info", null);
	}

	/**
	 * 环信消息提醒状态（2为不打扰）
	 */
	public void setUserHXState(String key, int value) {
		config.edit().putInt(key, value).commit();
	}

	public int getUserHXS(String key) {
		// Returns 0 when the key is unset.
		return config.getInt(key, 0);
	}

	/**
	 * 视频播放地址
	 */
	public void setVideoAddress(String key, String value) {
		config_videoAddress.edit().putString(key, value).commit();
	}

	public String getVideoAddress(String key, String defValue) {
		// Stored in config_videoAddress, which only clearVideoAddress empties.
		return config_videoAddress.getString(key, defValue);
	}

	/**
	 * 直播回放的播放进度
	 */
	public void setLiveReplay(String key, String value) {
		config.edit().putString(key, value).commit();
	}

	public String getLiveReplay(String key, String defValue) {
		return config.getString(key, defValue);
	}

	/**
	 * 教学通知的缓存
	 */
	public void setNoticeInfo(String key, String value) {
		config_delete.edit().putString(key, value).commit();
	}

	public String getNoticeInfo(String key, String defValue) {
		return config_delete.getString(key, defValue);
	}

	/**
	 * 邀请次数（"日期:次数"），按用户存
	 */
	public void setInviteCount(String userId, String value) {
		// The key is userId + "_inviteCount", so user 7 uses "7_inviteCount". The value format is
		// whatever the caller passes.
		config.edit().putString(userId + "_inviteCount", value).commit();
	}

	public String getInviteCount(String userId) {
		return config.getString(userId + "_inviteCount", null);
	}

	public void clearInviteCount(String userId) {
		config.edit().remove(userId + "_inviteCount").commit();
	}
}
