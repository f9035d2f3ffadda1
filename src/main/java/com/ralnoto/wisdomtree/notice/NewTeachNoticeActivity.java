/*
 * Shows a paged list of teaching notices. On start it posts code1 to the handler, which fills the
 * list from the JSON cached under cache_noticeInfo and then triggers a refresh. Refresh and footer
 * clicks call getNoticeInfo to post a page request; the reply returns as code2, where page 0
 * overwrites the cache and clears the list before handleJsonString parses entries in. Tapping a
 * row opens NoticeCommentActivity with request 2001, and its result codes update, remove or
 * prepend entries in noticeInfos, the list shared with NewTeachNoticeAdapter.
 */
package com.ralnoto.wisdomtree.notice;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.entity.TeachNoticeInfo;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.widget.HtmlView;
import com.ralnoto.wisdomtree.widget.MyListView;
import com.ralnoto.wisdomtree.widget.PageTop;

import java.util.ArrayList;

public class NewTeachNoticeActivity extends BaseActivity implements
		View.OnClickListener {

	private MyListView listView;
	private NewTeachNoticeAdapter adapter;
	private ArrayList<TeachNoticeInfo> noticeInfos;

	private final String urlNotice = IP.HXAPP
			+ "/app-web-service/appserver/online/findNotice";
	/**
	 * code1 loads the cache; code2 is both the request and the reply code of the notice request.
	 */
	private final int code1 = 1, code2 = 2;

	private int pageSize = 20;
	/**
	 * Index of the last page loaded. -1 means none, so the next request asks for page 0.
	 */
	private int pageNum = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_teach_notice);
		// initData must run first, because the adapter built in initView wraps noticeInfos.
		initData();
		initView();
	}

	private void initData() {
		noticeInfos = new ArrayList<TeachNoticeInfo>();
	}

	private void initView() {
		PageTop title = (PageTop) findViewById(R.id.title);
		title.setText("通知");

		listView = (MyListView) findViewById(R.id.listView);
		adapter = new NewTeachNoticeAdapter(noticeInfos, null);
		listView.setAdapter(adapter);
		listView.setonRefreshListener(new MyListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Resetting to -1 makes getNoticeInfo ask for page 0, and the code2 reply then
				// replaces the list.
				pageNum = -1;
				getNoticeInfo();
			}
		});
		listView.setOnFootClickListener(new MyListView.OnFootClickListener() {

			@Override
			public void onClick() {
				getNoticeInfo();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
 				// List positions are one ahead of noticeInfos indexes: position 0 is ignored and
 				// position 3 opens index 2.
 				if (position <= 0 || position - 1 >= noticeInfos.size())
					return;
				TeachNoticeInfo noticeInfo = noticeInfos.get(position - 1);
				Intent intent = new Intent(NewTeachNoticeActivity.this,
						NoticeCommentActivity.class);
				intent.putExtra("TeachNoticeInfo", noticeInfo);
				startActivityForResult(intent, 2001);
			}
		});
		listView.setOnScrollStateLisenter(new MyListView.OnScrollStateLisenter() {

			@Override
			public void onScrollState(int scrollState) {
				if (adapter != null)
					adapter.setScrollState(scrollState);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});

		// Running through the handler lets the code1 branch of handleMessage load the cache and
		// start the refresh.
		handler.sendEmptyMessage(code1);
	}

	/**
	 * Gson target; only the rt array of the reply is read.
	 */
	private class NoticeInfoJResponse {
		public ArrayList<TeachNoticeInfo> rt;
	}

	private void handleJsonString(String cacheNotice) {
		NoticeInfoJResponse response = gson.fromJson(cacheNotice,
				NoticeInfoJResponse.class);
		if (response != null && response.rt != null) {
			TeachNoticeInfo noticeInfo;
			for (int i = 0; i < response.rt.size(); i++) {
				noticeInfo = response.rt.get(i);
				// Entries missing an id, title or content are dropped. Kept entries get their
				// image sources and plain text extracted once, for the adapter to use.
				if (!TextUtils.isEmpty(noticeInfo.id)
						&& !TextUtils.isEmpty(noticeInfo.title)
						&& !TextUtils.isEmpty(noticeInfo.content)) {
					if (!TextUtils.isEmpty(noticeInfo.content)) {

						noticeInfo.imgs = HtmlView
								.getImgSrcs(noticeInfo.content);
						noticeInfo.text = HtmlView
								.getTextFromHtml(noticeInfo.content);
					}
					noticeInfos.add(noticeInfo);
				}
			}
		}
		adapter.notifyDataSetChanged();
	}

	private void getNoticeInfo() {
		hashMap.clear();
		hashMap.put("noticeType", "0");
		hashMap.put("userId", AbleApplication.userId);
		hashMap.put("size", pageSize + "");
		// pageIndex is one past the last loaded page: after a refresh it is 0, then 1 on the next
		// footer click.
		hashMap.put("pageIndex", (pageNum + 1) + "");

		String source = AbleApplication.config.getUser("SOURCE");
		// A stored literal "null" is sent as an empty source, the same as no value.
		if (TextUtils.isEmpty(source) || "null".equals(source)) {
			hashMap.put("source", "");
		} else {
			hashMap.put("source", source);
		}
		hashMap.put("isTeacher", "2");
		ThreadPoolUtils.execute(handler, urlNotice, hashMap, code2, code2);
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == code1) {
			String cacheNotice = AbleApplication.config.getNoticeInfo(
					"cache_noticeInfo", "");
			noticeInfos.clear();
			if (!TextUtils.isEmpty(cacheNotice)) {
				handleJsonString(cacheNotice);
			}
			listView.doRefresh();
		} else if (msg.what == code2) {
			listView.onRefreshComplete();
			// Clearing arg1 stops the arg1 == 2 check below from acting on a reply that was
			// already handled here.
			msg.arg1 = -1;
			pageNum++;

			String cacheNotice = msg.obj.toString();
			if (pageNum == 0) {// 首次请求数据 放入缓存
				AbleApplication.config.setNoticeInfo("cache_noticeInfo",
						cacheNotice);
				noticeInfos.clear();
			}
			int num = noticeInfos.size();
			handleJsonString(cacheNotice);
			// The count of entries kept decides the footer. If 20 arrive but 2 fail the filter, 18
			// < 20 and the list is marked fully loaded.
			if (noticeInfos.size() - num < pageSize) {
				listView.onLoadFinal();
			} else {
				listView.onLoadComplete();
			}
		}
		// For messages not cleared above, an arg1 of 2 ends both the refresh and the footer
		// loading states.
		if (msg.arg1 == 2) {
			listView.onRefreshComplete();
			listView.onLoadComplete();
		}
		return super.handleMessage(msg);
	}

	@Override
	public void onClick(View v) {

	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result 2001 carries an updated notice that replaces the entry with the same id.
		if (requestCode == 2001 && resultCode == 2001) {
			TeachNoticeInfo noticeInfo = (TeachNoticeInfo) data
					.getSerializableExtra("TeachNoticeInfo");
			for (int i = 0; i < noticeInfos.size(); i++) {
				if (noticeInfo.id.equals(noticeInfos.get(i).id)) {
					noticeInfos.set(i, noticeInfo);
					break;
				}
			}
			adapter.notifyDataSetChanged();
		} else if (requestCode == 2001 && resultCode == 2002) {
			String id = data.getStringExtra("id");
			for (int i = 0; i < noticeInfos.size(); i++) {
				if (id.equals(noticeInfos.get(i).id)) {
					noticeInfos.remove(i);
					break;
				}
			}
			adapter.notifyDataSetChanged();
		} else if (requestCode == 2001 && resultCode == 2003) {
			TeachNoticeInfo noticeInfo = (TeachNoticeInfo) data
					.getSerializableExtra("TeachNoticeInfo");
			if (TextUtils.isEmpty(noticeInfo.photoUrl)) {
				noticeInfo.photoUrl = AbleApplication.config
						.getUser("headPic");
			}
			noticeInfo.imgs = HtmlView.getImgSrcs(noticeInfo.content);
			noticeInfo.text = HtmlView.getTextFromHtml(noticeInfo.content);
			noticeInfos.add(0, noticeInfo);
			adapter.notifyDataSetChanged();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
