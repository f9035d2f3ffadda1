/*
 * Shows the discussion boards of a course and lets the user open a board, pick one for a new
 * topic, create one or delete their own. The "from" extra picks the mode: "main" browses and can
 * create, and "newtopic" returns the chosen board with result 300. Lists load in pages through
 * ThreadPoolUtils, whose reply comes back to handleMessage as what 1; a delete reply comes back as
 * what 2. Up to three fixed groups sit before the board rows, so click positions are mapped by
 * offsets that differ by mode. Any change sets isChange, and leaving then reports result 400.
 */
package com.ralnoto.wisdomtree.course.forum;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.entity.MyClass;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.widget.MyAlertDialog;
import com.ralnoto.wisdomtree.widget.MyListView;
import com.ralnoto.wisdomtree.widget.PageTop;
import com.baidu.mobstat.StatService;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class NewBBSTalkPlateActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {
	// 刷新
	private MyListView myListView;
	// 板块集合
	public ArrayList<Plate.BbsGroupDtoApp> plates;
	// 长按选中待删除的版块
	Plate.BbsGroupDtoApp bbsGroupDtoApps;
	// 系统
	private Plate.RecruitGroup recruitGroup;
	// 在线
	private Plate.OnlineServiceGroup onlineServiceGroup;
	// 授课老师
	private Plate.ChapterGroup chapterGroup;
	private NEWBBSTalkPlateAdapter adapter;
	// 版块列表地址
	private String bbsUrl = IP.ONLINE + "/onlineSchool/app/findBBSGroupList2";
	// 删除版块地址
	private String urlDelete = IP.ONLINE
			+ "/onlineSchool/app/deleteBBSGroup";
	/**
	 * Gson target type for the list reply; the whole JSON body is parsed into one Plate.
	 */
	private Type type = new TypeToken<Plate>() {
	}.getType();
	/**
	 * One-based page index sent as pageBean.index; each reset to 1 makes the next reply replace
	 * the list instead of appending to it.
	 */
	private int page = 1;
	private int pageSize = 20;
	private String recruitId;
	private String bbsClassIds;
	private String from;
	private ArrayList<MyClass> classes;
	private String assType;
	private String isTeacher;
	private String courseId;
	/**
	 * Boolean flag read from the extras, separate from the isTeacher string; only the
	 * TopicSelectActivity launch forwards it.
	 */
	private boolean teacher;
	// 版块列表是否有改动，返回时通知上一页面
	private boolean isChange = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_talk_plate);
		init();
		// 显示dialog
		pd.show();
		getBBSList();
	}

	/**
	 * Reads every launch extra once, so later requests and forwarded intents reuse these fields.
	 * Only the "main" mode gets the add button, whose click reaches onClick as rightBtn1.
	 */
	private void init() {
		PageTop pt = (PageTop) findViewById(R.id.pt_talk_plate);
		pt.findViewById(R.id.leftBtn).setOnClickListener(this);
		Intent intent = getIntent();
		from = intent.getStringExtra("from");
		classes = (ArrayList<MyClass>) intent.getSerializableExtra("classes");
		assType = intent.getStringExtra("assType");
		isTeacher = intent.getStringExtra("isTeacher");
		teacher=intent.getBooleanExtra("teacher", false);
		if ("main".equals(from)) {
			pt.setRightBtn1(R.drawable.btn_add_green, this);
			pt.setText("讨论板块");
		} else if ("newtopic".equals(from)) {
			pt.setText("选择板块");
		}
		recruitId = intent.getStringExtra("recruitId");
		bbsClassIds = intent.getStringExtra("bbsClassIds");
		courseId = intent.getStringExtra("courseId");
		// 集合初始化
		plates = new ArrayList<>();
		myListView = (MyListView) findViewById(R.id.lv_talk_plate);
		myListView.setHeaderDividersEnabled(false);
		// 不让他显示刷新布局
		myListView.setRefreshable(false);
		myListView.setOnItemClickListener(this);
		myListView.setOnItemLongClickListener(this);
		// Clicking the footer asks for the next page; handleMessage then appends that page to
		// plates.
		myListView.setOnFootClickListener(new MyListView.OnFootClickListener() {

			@Override
			public void onClick() {
				page += 1;
				getBBSList();
			}
		});
		adapter = new NEWBBSTalkPlateAdapter(this, from);
		myListView.setAdapter(adapter);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// 页面开启时，调用此方法
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 页面结束时，调用此方法
		StatService.onPause(this);
	}

	/**
	 * The parameter map is shared with deleteBBS, so it is cleared first to keep a delete id out
	 * of a list request.
	 */
	public void getBBSList() {
		pd.show();
		hashMap.clear();
		// 版块所属的课程ID
		hashMap.put("bbsGroupDto.recruit.id", recruitId);
		// 版块所属的班级ID
		hashMap.put("bbsGroupDto.classIds", bbsClassIds);
		// 当前登录用户的ID
		hashMap.put("bbsGroupDto.user.id", AbleApplication.userId);
		hashMap.put("pageBean.index", "" + page);
		hashMap.put("pageBean.count", "" + pageSize);
		ThreadPoolUtils.execute(handler, bbsUrl, hashMap, 1);
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			// On the first page the list is emptied and the fixed groups are replaced, but a group
			// missing from the reply keeps its earlier value.
			Plate json = gson.fromJson((String) msg.obj, type);
			if (page == 1) {
				plates.clear();
				if (json.recruitGroup != null)
					recruitGroup = json.recruitGroup;
				if (json.onlineServiceGroup != null)
					onlineServiceGroup = json.onlineServiceGroup;
				if (json.chapterGroup != null)
					chapterGroup = json.chapterGroup;
			}
			plates.addAll(json.bbsGroupDtoApps);
			// A short page ends paging: with pageSize 20, a reply of 13 boards calls onLoadFinal,
			// while a full 20 calls onLoadComplete and leaves the footer able to request page 2.
			if (json.bbsGroupDtoApps.size() < pageSize) {
				myListView.onLoadFinal();
			} else {
				myListView.onLoadComplete();
			}
			adapter.setData(plates, recruitGroup, chapterGroup,
					onlineServiceGroup, from);
			break;
		case 2:
			// bbsGroupDtoApps is the row picked in onItemLongClick, so the same object is removed
			// locally without reloading the list.
			showToast("删除成功");
			isChange = true;
			// 删除结果集里的BbsGroup
			plates.remove(bbsGroupDtoApps);
			// 刷新
			adapter.notifyDataSetChanged();
			break;

		default:
			break;
		}
		return super.handleMessage(msg);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back acts like the top-left button: result 400 is set only when boards changed, so the
		// caller can tell whether to refresh.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (isChange)
				setResult(400);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case -3:
			myListView.onRefreshComplete();
			break;
		case R.id.leftBtn:
			if (isChange)
				setResult(400);
			finish();
			break;
		case R.id.rightBtn1:
			// 跳转创建新版块
			Intent intent = new Intent(this,
					NEWBBSCreateTalkPlateActivity.class);
			intent.putExtra("recruitId", recruitId);
			intent.putExtra("bbsClassIds", bbsClassIds);
			intent.putExtra("courseId", courseId);
			intent.putExtra("classes", classes);
			intent.putExtra("isTeacher", isTeacher);
			startActivityForResult(intent, 500);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result 500 is checked for any request code and reloads from page 1. Request 400 with
		// result 300 is a chapter-group choice, passed straight back to the caller in "newtopic"
		// mode.
		if (resultCode == 500) {
			// 创建新版块成功
			page = 1;
			getBBSList();
			isChange = true;
		} else if (requestCode == 400 && resultCode == 300 ) {
			// 选择版块成功，回传结果
			if("newtopic".equals(from)){
				setResult(300, data);
				finish();
			}
		} else if (requestCode == 100 && resultCode == 100) {
			// 版块话题数量减少
			String bbsGroupId = data.getStringExtra("bbsGroupId");
			// Ids are compared as strings because the extra is a string; with no match, no count
			// changes but the list still redraws.
			for (int i = 0; i < plates.size(); i++) {
				if (("" + plates.get(i).id).equals(bbsGroupId)) {
					Plate.BbsGroupDtoApp dtoApp = plates.get(i);
					dtoApp.count--;
					break;
				}
			}
			adapter.notifyDataSetChanged();
		} else if (requestCode == 100 && resultCode == 110) {
			// 话题页面返回，刷新列表
			page = 1;
			getBBSList();
			isChange = true;
		} else if (requestCode == 100 && resultCode == 111) {
			// 话题页面返回，刷新列表
			page = 1;
			getBBSList();
			isChange = true;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int postion,
			long id) {
		// A disabled row view is ignored. In "newtopic" mode the rows are header, chapter group,
		// online group, then boards, so board rows start at position 3.
		boolean isSucess = false;
		Intent intent = new Intent();
		//判断发起页面跳转到本页面跳到选择话题
		if ("newtopic".equals(from) && view.isEnabled()) {
			// The chapter group needs its own picker; its choice comes back as request 400 and is
			// passed on by onActivityResult.
			if (chapterGroup != null && postion == 1) {
				//授课老师版块
				intent.setClass(this,
						NewBBSChapterGroupActivity.class);
				intent.putExtra("bbsGroupId", "" + chapterGroup.id);
				intent.putExtra("bbsClassId", ""
						+ chapterGroup.classId);
				intent.putExtra("name", chapterGroup.name);
				intent.putExtra("recruitId", recruitId);
				intent.putExtra("bbsClassIds", bbsClassIds);
				intent.putExtra("from", from);
				startActivityForResult(intent, 400);
			} else if (onlineServiceGroup != null && postion == 2) {
				//在线服务（讨论区）
				intent.putExtra("bbsGroupId", "" + onlineServiceGroup.id);
				intent.putExtra("bbsClassId", ""
						+ onlineServiceGroup.classId);
				intent.putExtra("name", onlineServiceGroup.name);
				intent.putExtra("recruitId", recruitId);
				intent.putExtra("bbsClassIds", bbsClassIds);
				intent.putExtra("from", from);
				setResult(300, intent);
				finish();
			} else if (plates != null && postion > 2) {
				// Example: position 5 in "newtopic" mode maps to plates.get(2), the third board.
				intent.putExtra("bbsGroupId", "" + plates.get(postion - 3).id);
				intent.putExtra("bbsClassId", ""
						+ plates.get(postion - 3).classId);
				intent.putExtra("name", plates.get(postion - 3).name);
				intent.putExtra("chapOrplate", "plate");
				setResult(300, intent);
				finish();
			} else {
				showToast("选择失败");
			}
		}else if ("main".equals(from)&&view.isEnabled()){
			// 进入讨论板块
			if (recruitGroup != null && postion == 1) {
				// 课程简介
				intent.putExtra("bbsGroupId", "" + recruitGroup.id);
				intent.putExtra("name", recruitGroup.name);
				intent.putExtra("recruitId", recruitId);
				intent.putExtra("courseId", courseId);
				// Only the course-intro row sets this type, which distinguishes it in
				// TopicSelectActivity from the other rows that open the same screen.
				intent.setType("recruitGroup");
				isSucess = true;
			} else if (chapterGroup != null && postion == 2) {
				// 授课老师
				intent.setClass(this,
						NewBBSChapterGroupActivity.class);
				intent.putExtra("bbsGroupId", "" + chapterGroup.id);
				intent.putExtra("name", chapterGroup.name);
				intent.putExtra("recruitId", recruitId);
				intent.putExtra("isTeacher", isTeacher);
				intent.putExtra("courseId", courseId);
				intent.putExtra("bbsClassIds", bbsClassIds);
				intent.putExtra("classes", classes);
				intent.putExtra("from", from);
				intent.putExtra("assType", assType);
				// Returning here skips the shared TopicSelectActivity launch below, because this
				// row opens a different screen.
				startActivityForResult(intent, 100);
				return;
			} else if (onlineServiceGroup != null && postion == 3) {
				// 在线服务
				intent.putExtra("bbsGroupId", "" + onlineServiceGroup.id);
				intent.putExtra("name", onlineServiceGroup.name);
				intent.putExtra("courseId", courseId);
				intent.putExtra("recruitId", recruitId);
				isSucess = true;
			} else if (plates != null && postion > 3) {
				// 版块
				intent.putExtra("bbsGroupId", "" + plates.get(postion - 4).id);
				intent.putExtra("name", plates.get(postion - 4).name);
				isSucess = true;
			}
			// Extras common to the course-intro, online and board rows are added once here;
			// results come back as request 100 with result 100, 110 or 111.
			if (isSucess) {
				// 跳转
				intent.setClass(this,
						TopicSelectActivity.class);
				intent.putExtra("recruitId", recruitId);
				intent.putExtra("isTeacher", isTeacher);
				intent.putExtra("courseId", courseId);
				intent.putExtra("bbsClassIds", bbsClassIds);
				intent.putExtra("teacher", teacher);
				intent.putExtra("classes", classes);
				intent.putExtra("assType", assType);
				intent.putExtra("from", from);
				startActivityForResult(intent, 100);
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Positions before the first plate row are the header and the fixed groups, and
		// cannot be deleted.
		int offset = "newtopic".equals(from) ? 3 : 4;
		// Positions below the offset are the header or the fixed groups, so only board rows can be
		// deleted.
		if (position < offset) {
			showToast("此板块不能删除！");
		} else {
			bbsGroupDtoApps = plates.get(position - offset);
			if (bbsGroupDtoApps.user == null && bbsGroupDtoApps.userDtoApp ==null ) {
				showToast("您没有权限");
			} else {
				// Either creator field may carry the owner, so userDtoApp is copied into user and
				// the id check below reads a single field.
				if (bbsGroupDtoApps.user == null
						&& bbsGroupDtoApps.userDtoApp != null) {
					bbsGroupDtoApps.user = bbsGroupDtoApps.userDtoApp;
				}
				// 只有版块创建者有权限删除其创建的版块
				if (bbsGroupDtoApps.user.id.equals(AbleApplication.userId)) {
					// 跳出对话框,确定删除吗?
					new MyAlertDialog.Builder(NewBBSTalkPlateActivity.this).setTitle("提示信息")
							.setMessage("确定删除此论坛？")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									pd.show();
									// The delete request starts only after confirmation; its reply
									// arrives as what 2 and removes the stored row.
									deleteBBS();
								}
							})
							.setNegativeButton("取消", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).show();
				} else {
					showToast("您没有权限");
				}
			}
		}
		return true;
	}

	/**
	 * Sends only the id of the row picked on long press; the shared parameter map is cleared first
	 * so list parameters are not sent with it.
	 */
	private void deleteBBS() {
		hashMap.clear();
		hashMap.put("bbsGroupDto.id", bbsGroupDtoApps.id + "");
		ThreadPoolUtils.execute(handler, urlDelete, hashMap, 2);
	}
}
