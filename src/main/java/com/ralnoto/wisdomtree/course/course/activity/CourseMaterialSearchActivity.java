/*
 * Lists learning materials for a course or for the current user, with keyword search and paging,
 * and opens a tapped item according to its type. getDocuments picks the course endpoint when a
 * courseId was passed and the personal endpoint otherwise. handleMessage matches each reply by
 * request code, appends it to the list shared with the adapter, and tells the list footer whether
 * more pages remain. A search clears the list and restarts at page 1, while the footer advances
 * the page. A tap may first ask before using mobile data, then opens the item or fetches its
 * download address.
 */
package com.ralnoto.wisdomtree.course.course.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.course.course.adapter.SearchAdapter;
import com.ralnoto.wisdomtree.course.homework.activity.HomeworkVideoplayActivity;
import com.ralnoto.wisdomtree.entity.DemoInfo;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.utils.FileUtil;
import com.ralnoto.wisdomtree.utils.OpenNetFileTool;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.utils.img.TouchImageViewActivity;
import com.ralnoto.wisdomtree.widget.MyAlertDialog;
import com.ralnoto.wisdomtree.widget.MyListView;
import com.ralnoto.wisdomtree.widget.PageTop;
import com.ralnoto.wisdomtree.widget.SearchBar;
import com.baidu.mobstat.StatService;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 资料搜索
 */
public class CourseMaterialSearchActivity extends BaseActivity implements
		SearchBar.OnSearchBtnClickListener, AdapterView.OnItemClickListener {
	private Intent intent;
	private LinearLayout nodata;
	private SearchBar sb;
	private MyListView mlv;//自定义ListView
	private SearchAdapter adapter;
	private ArrayList < DemoInfo > list;
	private MyAlertDialog dialog;
	private String title;
	/**
	 * When true, initView hides the search bar, leaving only the unfiltered list.
	 */
	private boolean flag;//标识
	private String lessonId;
	private String listUrl = IP.HXAPP + "/appstudent/student/tutorial/findDataByCourseId";
	private String myUrl = IP.ONLINE + "/CreateCourse/app/findDataByuserId";
	private String pathUrl = IP.HXAPP + "/appstudent/appserver/base/findAttachmentById";
	private String courseId;
	/**
	 * The tapped item's suffix has its dots stripped and is lowercased, then matched with a
	 * substring contains. For example, ".PNG" becomes "png", which is found; a suffix that is not
	 * found shows a toast instead of opening.
	 */
	public static final String suffixType = "mp4,txt,doc,docx,xls,bmp,xlsx,jpg,jpeg,png,gif";
	private int dataType;
	/**
	 * Request codes used as the message what: code1 for the personal list, code4 for the course
	 * list and code2 for a download address.
	 */
	private final int code1 = 1;
	private final int code2 = 2;
	private final int code3 = 3;
	private final int code4 = 4;
	/**
	 * page is 1-based: the footer increments it and a search resets it to 1. A reply with fewer
	 * than pageSize (20) items marks the last page.
	 */
	private int page = 1;
	private int pageSize = 20;
	/**
	 * Search keyword, empty until the user searches. It is sent with every page request, so paging
	 * stays within the search.
	 */
	private String dataName = "";
	/**
	 * Last tapped item. The confirmation dialog is built only once, so its button reads this field
	 * and clickPosition at click time instead of values captured on the first tap.
	 */
	private DemoInfo info;
	// 最近一次点击的列表位置，供流量提示对话框使用
	private int clickPosition;
	public OpenNetFileTool openUtil;
	
	/** 初始化 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.search_listview);
		openUtil = new OpenNetFileTool(this);
		initData();
		initView();
		getDocuments();
	}
	
	/** 初始化数据 */
	private void initData() {
		intent = getIntent();
		title = intent.getStringExtra("title");
		flag = intent.getBooleanExtra("flag",false);//标识
		lessonId = intent.getStringExtra("lessonId");
		courseId = intent.getStringExtra("courseId");
		dataType = intent.getIntExtra("dataType", 0);
		list = new ArrayList < DemoInfo > ();
	}
	
	/** 初始化视图 */
	private void initView() {
		PageTop pt = (PageTop) findViewById(R.id.pt);
		pt.setText(title);
		nodata = (LinearLayout) findViewById(R.id.nodata);
		sb = (SearchBar) findViewById(R.id.search_bar);
		if (flag){
			sb.setVisibility(View.GONE);
		}
		sb.setHint("搜索资料");
		sb.setOnSearchBtnClickListener(this);
		mlv = (MyListView) findViewById(R.id.list_view);
		adapter = new SearchAdapter(this,list);
		mlv.setAdapter(adapter);
		mlv.setOnFootClickListener(new MyListView.OnFootClickListener() {
			@Override
			public void onClick() {
				page++;
				getDocuments();
			}
		});
		mlv.setOnItemClickListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// 用于数据统计
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 用于数据统计
		StatService.onPause(this);
	}
	
	/** 获取文库文档列表数据 */
	private void getDocuments() {
		if (courseId!=null){
			getCourseDocuments();
		}else{
			getMyDocuments();
		}
	}
	
	/** 获取课程章节文库的资料 */
	private void getCourseDocuments() {
		// hashMap is shared, so it is cleared first. type is always sent, and is 0 when no
		// dataType extra was passed.
		hashMap.clear();
		hashMap.put("keywords", dataName);
		hashMap.put("page", page + "");
		hashMap.put("pageSize", pageSize + "");
		hashMap.put("courseId", courseId);
		hashMap.put("type", dataType+"");
		ThreadPoolUtils.execute(handler,listUrl,hashMap,code4,code4);
	}
	
	/** 获取个人文库的资料 */
	private void getMyDocuments() {
		// The personal endpoint names its parameters dataName and pageNo. It omits dataType when
		// the value is 0, which is the default when the extra is absent.
		hashMap.clear();
		hashMap.put("dataName",dataName);
		hashMap.put("pageNo",page + "");
		hashMap.put("pageSize",pageSize + "");
		hashMap.put("userId",AbleApplication.userId );
		if (0!=dataType){
			hashMap.put("dataType",dataType + "");
		}
		ThreadPoolUtils.execute(handler,myUrl,hashMap,code1,code1);
	}
	
	/** 获取文档下载地址 */
	private void getDocUrl(String docId,int position) {
		
		// The id goes in the query string, with no parameter map. handleMessage reads position
		// back from msg.arg1 as the list index of the item to update.
		ThreadPoolUtils.execute(handler,pathUrl+"?attachmentId="+docId,null,code2,position);
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
			case code1:
				// 获取文库的相应
				msg.arg1 = -1;
				// Items are appended, so a second page adds to the first rather than replacing it.
				Json json = gson.fromJson((String) msg.obj, Json.class);
				list.addAll(json.rt.courseDataApps);
				if (json.rt.courseDataApps.size()<pageSize) {
					mlv.onLoadFinal();
				}else{
					mlv.onLoadComplete();
				}
				adapter.notifyDataSetChanged();
				if (pd.isShowing()) pd.dismiss();
				// An empty first page shows the no-data view; without a search term it also hides the search bar.
				if (page == 1 && (list==null||list.size()<1)){
					nodata.setVisibility(View.VISIBLE);
					if (TextUtils.isEmpty(dataName)) {
						sb.setVisibility(View.GONE);
					}
				} else {
					nodata.setVisibility(View.GONE);
				}
				break;
			case code2:
				// 获取文件地址
				try {
					// The local info shadows the field and is the item at the index sent by
					// getDocUrl.
					JSONObject jo = new JSONObject(msg.obj.toString());
					DemoInfo info = list.get(msg.arg1);
					String filePath = jo.getJSONObject("rt").getString("url");
					if (TextUtils.isEmpty(filePath)){
						showToast("错误的下载地址，无法下载！");
						break;
					}
					// Relative paths get the IP.BASE_IMG prefix; full http or https URLs are kept
					// as they are.
					if(!filePath.startsWith("http://") && !filePath.startsWith("https://")){
						filePath = IP.BASE_IMG+filePath;
					}
					// Caching the address on the item lets checkItem open it directly on later
					// taps, without another request.
					info.dataUrl = filePath;
					openUtil.openNetDocumentFile(info.dataUrl, info.dataName);
				} catch (JSONException e) {
					showToast("错误的下载地址，无法下载！");
					e.printStackTrace();
				}
				
				break;
			case code3:
				CourseDirectoryVideoActivityNew.IDResponse ir = gson.fromJson(msg.obj.toString(),
						CourseDirectoryVideoActivityNew.IDResponse.class);
				if (ir == null
						|| TextUtils.isEmpty(ir.letvId)) {
					showToast("找不到视频ID");
				}
				break;
			case code4:// 获取课程章节文库的资料
				msg.arg1 = -1;
				// The course endpoint returns rt as a flat array, which is copied field by field
				// into DemoInfo.
				DataResponse dr = gson.fromJson(msg.obj.toString(), DataResponse.class);
				if (dr != null && dr.rt != null && dr.rt.size() > 0) {
					for (int i = 0; i < dr.rt.size(); i++) {
						DemoInfo info = new DemoInfo();
						// Null dataId, dataSize and dataType are skipped, so they never overwrite
						// DemoInfo's defaults.
						if (dr.rt.get(i).dataId != null) {
							info.dataId = String.valueOf(dr.rt.get(i).dataId);
						}
						info.dataSrc = dr.rt.get(i).dataSrc;
						info.dataName = dr.rt.get(i).dataName;
						// A null dataUrl makes checkItem either open dataSrc or request the
						// address on the first tap.
						info.dataUrl = null;
						info.suffix = dr.rt.get(i).suffix;
						info.uploadTime = dr.rt.get(i).uploadTime;
						if (dr.rt.get(i).dataSize != null) {
							info.dataSize = dr.rt.get(i).dataSize;
						}
						if (dr.rt.get(i).dataType != null) {
							info.dataType = dr.rt.get(i).dataType;
						}
						list.add(info);
					}
					if (dr.rt.size() < pageSize) {
						mlv.onLoadFinal();
					} else {
						mlv.onLoadComplete();
					}
					adapter.notifyDataSetChanged();
					if (pd.isShowing())
						pd.dismiss();
				} else {
					mlv.onLoadFinal();
					adapter.notifyDataSetChanged();
					if (pd.isShowing())
						pd.dismiss();
				}
				if (page == 1 && (list == null || list.size() < 1)) {
					nodata.setVisibility(View.VISIBLE);
				} else {
					nodata.setVisibility(View.GONE);
				}
				break;
		}
		// code1 and code4 set arg1 to -1 above, so these branches only match other messages whose
		// arg1 is still 1 or 4 while the first page is empty. Every other message is passed on to
		// the base handler.
		if (msg.arg1 == 1 && page == 1 && (list==null||list.size()<1)) {
			nodata.setVisibility(View.VISIBLE);
			sb.setVisibility(View.GONE);
		} else if (msg.arg1 == 4 && page == 1 && (list==null||list.size()<1)) {
			nodata.setVisibility(View.VISIBLE);
		} else {
			return super.handleMessage(msg);
		}
		return false;
	}

	@Override
	public void onClick(EditText e) {
		// Page and list are reset before the request so the reply does not append to old results.
		// The reply handlers dismiss pd.
		pd.show();
		page = 1;
		list.clear();
		dataName = e.getText().toString();
		getDocuments();
	}
	
	/** 点击事件**/
	@SuppressLint("DefaultLocale")
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, final int arg2, long arg3) {
		// The tapped position is one greater than the list index, so arg2 - 1 picks the item.
		// checkItem subtracts one again when it requests an address.
		info = list.get(arg2 - 1);
		clickPosition = arg2;
		
		//解析一下后缀名，有的传过来是".pdf".有的传过来是"pdf"
		if(!suffixType.contains(info.suffix.replace(".", "").toLowerCase())){
			showToast("该文件不能查看，请到PC端查看");
		}else{
			// A getNetWork result of 1 opens the item at once. Any other value shows a dialog
			// warning about non-WiFi data use, and only its confirm button continues.
			if (FileUtil.getNetWork(CourseMaterialSearchActivity.this) == 1) {
				checkItem(info, arg2);
			} else {
				if (dialog == null) {
					dialog = new MyAlertDialog.Builder(CourseMaterialSearchActivity.this)
							.setMessage("当前网络非WIFI会产生流量，确定继续吗？")
							.setNegativeButton("取消",new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {}
							})
							.setPositiveButton("确定",new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									checkItem(info, clickPosition);
								}
							}).create();
				}
				dialog.show();
			}
		}
	}
	
	/** 检查点击项 */
	private void checkItem (DemoInfo info, int arg2) {
		if (info.dataType == 1) {
			if (info.dataUrl == null) {
				
				// If the extension taken from dataSrc equals the item's suffix, dataSrc is opened
				// directly. Otherwise the address is fetched and opened when the code2 reply
				// arrives.
				String suffix = OpenNetFileTool.getExtension(info.dataSrc,"");
				if (suffix.equals(info.suffix)){
					openUtil.openNetDocumentFile(info.dataSrc,info.dataName);
				}else{
					getDocUrl(info.dataId, arg2 - 1);
				}
			} else {
				openUtil.openNetDocumentFile(info.dataUrl,info.dataName);
			}
		} else if (info.dataType == 2) {
			// The launching intent is reused, so its original extras travel along with the new
			// ones.
			intent.setClass(CourseMaterialSearchActivity.this,TouchImageViewActivity.class);
			intent.putExtra("IMG_URL", info.dataSrc);
			startActivity(intent);
		} else if (info.dataType == 3) {
			if (TextUtils.isEmpty(info.dataSrc)) {
				showToast("视频暂无资源");
			} else {
				intent.setClass(CourseMaterialSearchActivity.this,HomeworkVideoplayActivity.class);
				intent.putExtra("videopath", info.dataSrc);
				intent.putExtra("interfaceDataId", 0);
				intent.putExtra("index", 1);
				startActivity(intent);
			}
		}
	}

	/** 内部类 */
	private class Json {
		public Rt rt;
		// 文库
		private class Rt {
			public ArrayList < DemoInfo > courseDataApps;
		}
	}

	private class DataResponse {
		private ArrayList < DataInfo > rt;
	}

	private class DataInfo {
		private Integer dataId;// 资料ID（用于获取link地址）
		private String dataName;// 资料名称
		private String dataSrc;// 真实链接
		private String suffix;// 资料后缀名
		private String uploadTime;// 上传时间
		private Integer dataSize; // 资料大小
		private Integer dataType;// 1:文档类型（word,ppt;pdf），⒉:图片类型；3:视频
		/**
		 * Parsed, but the code4 handler does not copy it into DemoInfo.
		 */
		private Integer videoTime;// 视频播放时长，视频类型才使用
	}

}
