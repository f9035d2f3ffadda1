/*
 * Holds the URL, parameters and paging state for one repeatable request and hands them to
 * ThreadPoolUtils together with its own Handler, whose messages come back to handleMessage. There
 * the result code becomes a toast and an OnResultBackListener call. Callers set the URL, params
 * and optional paging and cache first, then call sendRequest. Each success advances page, so the
 * next sendRequest(false) asks for the following page. A success on the first page is stored in
 * SharedPreferences under a key made from the url and the openCache value, and getCache rebuilds
 * the same key to read it.
 */
package com.ralnoto.wisdomtree.frame;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;

import java.util.HashMap;

public class Request implements Handler.Callback {
	private HashMap<String, String> params;// 请求参数
	private String url;// 请求地址
	private Context ctx;
	private SharedPreferences sharePreferences;
	private Handler handler;
	private String pageKey;// 页数参数
	private int page;// 当前页
	private int pageSize;// 每页条数
	/**
	 * Remembers the starting page so sendRequest(true) and isFirstPage can go back to it.
	 */
	private int firstPage;
	/**
	 * Counts successes since the last reset and feeds getTatol.
	 */
	private int number;// 实际返回总条数
	private String cacheKey;// 是否开启缓存数据
	private OnResultBackListener listener;
	private int arg1;
	private int arg2;

	public Request(Context ctx, String cacheFileName, OnResultBackListener listener) {
		this.ctx = ctx;
		this.listener = listener;
		this.params = new HashMap<String, String>();
		// Handler(Callback) binds to the calling thread's Looper, so the constructor must run on a
		// thread that has one.
		this.handler = new Handler(this);
		this.sharePreferences = ctx.getSharedPreferences(cacheFileName, Context.MODE_PRIVATE);
	}

	/**
	 * 设置当前分页信息
	 * 
	 * @param pageKey
	 * @param pageSizeKey
	 * @param page
	 * @param pageSize
	 */
	public void setPageInfo(String pageKey, String pageSizeKey, int page, int pageSize) {
		this.pageKey = pageKey;
		this.page = page;
		this.pageSize = pageSize;
		this.firstPage = page;

		// The page size goes into params once and stays there for every later request.
		if (pageSizeKey != null)
			params.put(pageSizeKey, String.valueOf(pageSize));
	}

	/**
	 * 是否是第一页
	 * 
	 * @return
	 */
	public boolean isFirstPage() {
		return page == firstPage ? true : false;
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (listener != null) {
			switch (msg.what) {
			case -1:// 超时
				showToast("网络超时！");
				listener.onFail(msg);
				break;

			case -3:// 没网
				showToast("当前没有网络！");
				listener.onFail(msg);
				break;

			case -2:// 失败，未被拦截时提示返回信息
				// For -2 the listener decides: the server message is shown only when onFail
				// returns false and msg.obj is not null. For -1, -3 and -4 the toast is always
				// shown and onFail's result is ignored.
				if (!listener.onFail(msg)) {
					if (msg.obj != null) {
						showToast(msg.obj.toString());
					}
				}
				break;

			case -4:// json解析异常
				showToast("服务器返回数据格式异常！");
				listener.onFail(msg);
				break;

			case 1:// 成功
				// Checked before page++, so it tests the page that just came back; with firstPage
				// 1, only the first response is cached.
				if (cacheKey != null && page == firstPage) {
					setJsonContent(cacheKey, msg.obj.toString());
				}
				// Incremented before onSuccess so that getTatol inside the listener already counts
				// this page.
				number++;
				listener.onSuccess(msg);
				page++;
				break;
			}
		}
		return false;
	}

	private void showToast(String msg) {
		Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
	}

	// 保存json数据
	private void setJsonContent(String key, String json) {
		if (url != null && key != null && json != null) {
			// The stored key is the hash of url + ":" + key; for example, url "u" and key "k"
			// store under String.valueOf("u:k".hashCode()), so the same key under another url does
			// not collide in the map.
			key = String.valueOf(new StringBuilder(url).append(":").append(key).toString().hashCode());
			sharePreferences.edit().putString(key, json).commit();
		}
	}

	// 获取json缓存数据
	private String getJsonContent(String key, String defValue) {
		if (url != null && key != null) {
			key = String.valueOf(new StringBuilder(url).append(":").append(key).toString().hashCode());
			return sharePreferences.getString(key, defValue);
		}
		return null;
	}

	/**
	 * 设置url
	 * 
	 * @param url
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * 设置请求参数
	 * 
	 * @param name
	 * @param content
	 */
	public void setParam(String name, String content) {
		params.put(name, content);
	}

	/**
	 * 要开卷以那个参数值为key的缓存
	 * 
	 * @param key
	 */
	public void openCache(String key) {
		cacheKey = key;
	}

	/**
	 * 获取缓存
	 * 
	 * @param key
	 * @param defValue
	 * @return
	 */
	public String getCache(String key, String defValue) {
		return getJsonContent(key, defValue);
	}

	/**
	 * 设置handleMessage方法中的msg的arg1 和 arg2的值
	 * 
	 * @param arg1
	 * @param arg2
	 */
	public void setArg1And2(int arg1, int arg2) {
		this.arg1 = arg1;
		this.arg2 = arg2;
	}

	/**
	 * 发请求
	 * 
	 * @param shouldChangePage
	 *            ture:切换到第一页 ； false:从当前页请求
	 */
	public void sendRequest(boolean shouldChangePage) {
		if (url == null) {
			showToast("请求地址为null");
			return;
		}

		if (pageKey != null) {
			if (shouldChangePage) {
				// Resets paging. For example, with firstPage 1 and two earlier successes page is
				// 3; passing true sends page=1 and sets number back to 0.
				page = firstPage;
				number = 0;
			}
			// Params persist between calls, so this overwrites the previous page value; without a
			// pageKey no page parameter is sent at all.
			params.put(pageKey, String.valueOf(page));
		}
		ThreadPoolUtils.execute(handler, url, params, 1, arg1, arg2);
	}

	/**
	 * 返回的实际总条数
	 * 
	 * @return
	 */
	public int getTatol() {
		// An estimate, not the real item count: 3 successes with pageSize 20 give 60 even if the
		// last page was short.
		return number * pageSize;
	}

	public interface OnResultBackListener {
		// 请求成功
		public void onSuccess(Message msg);

		// 请求失败 return: true - 代表拦截掉了 ,false - 没被拦截
		public boolean onFail(Message msg);
	}
}
