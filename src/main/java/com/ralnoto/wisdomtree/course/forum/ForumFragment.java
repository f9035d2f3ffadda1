/*
 * Shows a course's discussion topics in five tabs: all, school, class, mine and collected. Each
 * tab has its own ArrayList, ForumAdapter, MyListView and page counter. A request is built in the
 * shared hashMap and sent through ThreadPoolUtils with a numeric tag, and handleMessage switches
 * on msg.what to parse the Gson reply. A reply for page 1 replaces a list and a later page is
 * appended; the selected tab's list or the notopic image is then shown. bbsType records the chosen
 * tab and steers paging, refresh, item taps and audio lookups. Results from child screens either
 * patch counters in place or reload the lists from page one; the school tab first needs its
 * school's class ids, fetched by getMySchoolClass.
 */
package com.ralnoto.wisdomtree.course.forum;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseFragment;
import com.ralnoto.wisdomtree.entity.MyClass;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.utils.ShowImageUtil;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.widget.MyListView;
import com.ralnoto.wisdomtree.widget.MyPictureView1;
import com.ralnoto.wisdomtree.widget.PageTop;
import com.baidu.mobstat.StatService;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * One instance listens for the tab buttons, list item taps, pull-to-refresh and footer load-more
 * of all five lists, the per-topic callbacks of all five adapters, and the picture and audio
 * callbacks. Every callback dispatches on bbsType, not on which list or adapter fired it.
 */
public class ForumFragment extends BaseFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, MyListView.OnRefreshListener,
		MyListView.OnFootClickListener, ForumAdapter.NEWBBSListener,
		MyPictureView1.OnPictureListener, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener {

	/**
	 * One list view per tab. The tab code and handleMessage make the one matching bbsType visible
	 * and set the others to GONE.
	 */
	private MyListView mlv_allforum, mlv_myschool, mlv_myclass, mlv_myforum,
			mlv_mycollforum;

	/**
	 * rb1 to rb5 are the tab buttons. flagN is tab N's underline and tvN its label, recoloured in
	 * onClick when the tab changes.
	 */
	private View rb1, rb2, rb3, rb4, rb5;
	private View flag1, flag2, flag3, flag4, flag5;
	private TextView tv1, tv2, tv3, tv4, tv5;
	/**
	 * Shown in place of the current tab's list whenever that list holds no topics.
	 */
	private ImageView notopic;

	/**
	 * The view whose praise button was tapped. It stays unclickable until the praise reply is
	 * handled in handleMessage case 5.
	 */
	private View item;

	/**
	 * Data for the five tabs. Each list is handed to its adapter in initView, and the code mutates
	 * a list and then calls that adapter's notifyDataSetChanged.
	 */
	private ArrayList<NEWBBSTopic> listAll;
	private ArrayList<NEWBBSTopic> listSchool;
	private ArrayList<NEWBBSTopic> listClass;
	private ArrayList<NEWBBSTopic> listMy;
	private ArrayList<NEWBBSTopic> listMyColl;

	/**
	 * mAdapter serves listMy, allAdapter serves listAll, scAdapter serves listSchool, clAdapter
	 * serves listClass and collAdapter serves listMyColl.
	 */
	private ForumAdapter mAdapter, allAdapter, scAdapter, clAdapter,
			collAdapter;

	private String recruitId;
	private String courseId;
	/**
	 * Holds "2" when the intent flag isTeacher is true and "1" otherwise, as set in init; it is
	 * passed on unchanged to every child screen.
	 */
	private String isTeacher;
	/**
	 * bbsClassIds is the comma-joined list of class ids from the launching intent and filters the
	 * class tab. allclassIds is the comma-joined list of the school's class ids from the case 7
	 * reply and filters the school tab.
	 */
	private String bbsClassIds, schoolId, allclassIds;

	/**
	 * All topic lists use this one endpoint. They differ only in the tabType, classIds and page
	 * parameters.
	 */
	private String bbsUrl2 = IP.ONLINE
			+ "/onlineSchool/app/findBBSList2";
	private String urlPraise = IP.ONLINE
			+ "/onlineSchool/app/setOrCancelPraise";
	private String urlClass = IP.ONLINE
			+ "/onlineSchool/app/findClassListBySchoolId";

	/**
	 * Optional filters, added to a topic request only when they are non-null.
	 */
	private String chapterId;
	private String bbsGroupId;

	/**
	 * The selected tab: 1 all, 2 school, 3 class, 4 mine, 5 collected. It starts on the all tab.
	 */
	private int bbsType = 1;
	/**
	 * isRefreshN records that tab N has had its first load, so returning to that tab reuses the
	 * data it already has instead of fetching again.
	 */
	private boolean isRefresh2 = false;
	private boolean isRefresh3 = false;
	private boolean isRefresh4 = false;
	private boolean isRefresh5 = false;
	/**
	 * pageN is the 1-based page index of tab N. When the reply arrives with the index still at 1,
	 * handleMessage clears the list before filling it.
	 */
	private int page1 = 1;
	private int page2 = 1;
	private int page3 = 1;
	private int page4 = 1;
	private int page5 = 1;
	/**
	 * A reply with fewer items than this marks the last page. For example, 13 items call
	 * onLoadFinal, while exactly 20 call onLoadComplete and keep load-more available.
	 */
	private int pageSize = 20;
	/**
	 * The single Gson target type for every reply. The inner Json class carries whichever array
	 * the endpoint fills.
	 */
	private Type type = new TypeToken<Json>() {
	}.getType();
	private ArrayList<MyClass> classes;

	/**
	 * Id of the tab button last selected. onClick compares against it so that tapping the current
	 * tab again does not restyle it or reload it.
	 */
	private int checkedId;

	/**
	 * Set while a praise request is pending and cleared when reply 5 is handled.
	 */
	private boolean priseY = false;
	private ShowImageUtil showImageUtil;
	/**
	 * Passed as bbsGroupId when the new-topic screen is opened.
	 */
	private String id;

	/**
	 * A single player shared by all audio attachments. onStop stops and resets it, and onDestroy
	 * releases it.
	 */
	private MediaPlayer mp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created once here and reused by every onAudioClick, which resets it before each new
		// source.
		mp = new MediaPlayer();
		showImageUtil = new ShowImageUtil(ctx);

		// The lists exist before onCreateView runs initView, so every adapter is built on a
		// non-null list.
		listAll = new ArrayList<NEWBBSTopic>();
		listSchool = new ArrayList<NEWBBSTopic>();
		listClass = new ArrayList<NEWBBSTopic>();
		listMy = new ArrayList<NEWBBSTopic>();
		listMyColl = new ArrayList<NEWBBSTopic>();

		// init runs in onCreate, before onCreateView, so schoolId is already known when the school
		// tab's visibility is decided.
		init();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The StatService calls in onResume and onPause bracket the time the page is visible, for
		// statistics.
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	public void onStop() {
		// Stop followed by reset puts the player back in the idle state, so a later audio tap can
		// set a new data source on it.
		if (mp != null) {
			mp.stop();
			mp.reset();
		}
		super.onStop();
	}

	@Override
	public void onDestroy() {
		if (mp != null) {
			// After release the player cannot be used again; it is only released on destroy.
			mp.release();
		}
		showImageUtil.desDialog();
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The list views must be found before initView, because initView attaches adapters to them
		// and starts the first load.
		View view = inflater.inflate(R.layout.fragment_forum2, null);
		mlv_allforum = (MyListView) view.findViewById(R.id.mlv_allforum);
		mlv_myschool = (MyListView) view.findViewById(R.id.mlv_myschool);
		mlv_myclass = (MyListView) view.findViewById(R.id.mlv_myclass);
		mlv_myforum = (MyListView) view.findViewById(R.id.mlv_myforum);
		mlv_mycollforum = (MyListView) view.findViewById(R.id.mlv_mycollforum);
		notopic = (ImageView) view.findViewById(R.id.notopic);
		// initView also shows the dialog and requests page 1 of the all tab, so only that tab is
		// loaded eagerly.
		initView();

		PageTop pt = (PageTop) view.findViewById(R.id.top);
		pt.setText("话题广场");
		pt.setRightBtn1(R.drawable.btn_add_green, this);
		pt.setRightBtn2(R.drawable.btn_filter_green, this);

		rb1 = view.findViewById(R.id.rb1);
		rb2 = view.findViewById(R.id.rb2);
		// With no school id, or the value "-1", the school tab button and its list are hidden
		// altogether.
		if (TextUtils.isEmpty(schoolId) || "-1".equals(schoolId)) {
			rb2.setVisibility(View.GONE);
			mlv_myschool.setVisibility(View.GONE);
		}
		rb3 = view.findViewById(R.id.rb3);
		rb4 = view.findViewById(R.id.rb4);
		rb5 = view.findViewById(R.id.rb5);

		flag1 = view.findViewById(R.id.flag1);
		flag2 = view.findViewById(R.id.flag2);
		flag3 = view.findViewById(R.id.flag3);
		flag4 = view.findViewById(R.id.flag4);
		flag5 = view.findViewById(R.id.flag5);

		tv1 = (TextView) view.findViewById(R.id.tv1);
		tv2 = (TextView) view.findViewById(R.id.tv2);
		tv3 = (TextView) view.findViewById(R.id.tv3);
		tv4 = (TextView) view.findViewById(R.id.tv4);
		tv5 = (TextView) view.findViewById(R.id.tv5);

		rb1.setOnClickListener(this);
		rb2.setOnClickListener(this);
		rb3.setOnClickListener(this);
		rb4.setOnClickListener(this);
		rb5.setOnClickListener(this);

		// Marks the all tab as selected without restyling it. A tap on rb1 then skips its guarded
		// branch until another tab has been chosen.
		checkedId = R.id.rb1;
		mlv_allforum.setVisibility(View.VISIBLE);

		return view;
	}

	/**
	 * 初始化
	 */
	public void init() {
		// Reads the course context from the host activity's intent; getActivity must be non-null
		// here.
		Intent intent = getActivity().getIntent();
		courseId = intent.getStringExtra("courseId");
		recruitId = intent.getStringExtra("recruitId");
		schoolId = intent.getStringExtra("schoolId");
		classes = (ArrayList<MyClass>) intent.getSerializableExtra("classes");
		// The boolean extra becomes the string form "2" or "1" that is later put into every child
		// intent.
		isTeacher = intent.getBooleanExtra("isTeacher", false) ? "2" : "1";

		// Joins the class ids and drops the trailing comma; for example, ids 12 and 15 give
		// "12,15". With no classes, bbsClassIds stays null.
		if (classes != null && classes.size() != 0) {
			StringBuffer sb = new StringBuffer();
			for (MyClass mc : classes) {
				sb.append(mc.classId + ",");
			}
			bbsClassIds = sb.deleteCharAt(sb.length() - 1).toString();
		}

	}

	/**
	 * 初始化view
	 */
	public void initView() {
		// Every list uses this fragment as its item, refresh and footer listener. onItemClick,
		// onRefresh and onClick() then pick the data by bbsType.
		mlv_allforum.setOnItemClickListener(this);
		mlv_allforum.setonRefreshListener(this);
		mlv_allforum.setOnFootClickListener(this);

		mlv_myforum.setOnItemClickListener(this);
		mlv_myforum.setonRefreshListener(this);
		mlv_myforum.setOnFootClickListener(this);

		mlv_mycollforum.setOnItemClickListener(this);
		mlv_mycollforum.setonRefreshListener(this);
		mlv_mycollforum.setOnFootClickListener(this);

		mlv_myschool.setOnItemClickListener(this);
		mlv_myschool.setonRefreshListener(this);
		mlv_myschool.setOnFootClickListener(this);

		mlv_myclass.setOnItemClickListener(this);
		mlv_myclass.setonRefreshListener(this);
		mlv_myclass.setOnFootClickListener(this);

		// Each adapter wraps one tab's list and reports per-topic taps back through onBBSClick.
		allAdapter = new ForumAdapter(listAll, ctx, this);
		mAdapter = new ForumAdapter(listMy, ctx, this);
		scAdapter = new ForumAdapter(listSchool, ctx, this);
		clAdapter = new ForumAdapter(listClass, ctx, this);
		collAdapter = new ForumAdapter(listMyColl, ctx, this);

		allAdapter.setOnNEWBBSListener(this);
		scAdapter.setOnNEWBBSListener(this);
		mAdapter.setOnNEWBBSListener(this);
		clAdapter.setOnNEWBBSListener(this);
		collAdapter.setOnNEWBBSListener(this);

		mlv_allforum.setAdapter(allAdapter);
		mlv_myforum.setAdapter(mAdapter);
		mlv_mycollforum.setAdapter(collAdapter);
		mlv_myschool.setAdapter(scAdapter);
		mlv_myclass.setAdapter(clAdapter);

		// Shows the progress dialog for the first load of the all tab; the other tabs load the
		// first time they are selected.
		dialog.show();
		getBBSList1();
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.rightBtn1:// 话题
			if (checkedId != R.id.rightBtn1) {
				// Opens the new-topic screen with request code 300. A result of 600 reloads tabs 1
				// to 4 in onActivityResult.
				intent = new Intent(getActivity(), NewBBSTopicActivity.class);
				intent.putExtra("isTeacher", isTeacher);
				intent.putExtra("stuClassId", bbsClassIds);
				intent.putExtra("courseId", courseId);
				intent.putExtra("recruitId", recruitId);
				intent.putExtra("bbsClassIds", bbsClassIds);
				intent.putExtra("bbsGroupId", id);
				intent.putExtra("from", "new");
				startActivityForResult(intent, 300);
			}
			break;
		case R.id.rightBtn2:// 筛选
			if (checkedId != R.id.rl_talk_plate) {
				// Opens the board filter with request code 400. A result of 400 reloads tabs 1 to
				// 4.
				intent = new Intent(getActivity(),
						NewBBSTalkPlateActivity.class);
				intent.putExtra("from", "main");
				intent.putExtra("recruitId", recruitId);
				intent.putExtra("courseId", courseId);
				intent.putExtra("isTeacher", isTeacher);
				intent.putExtra("classes", classes);
				intent.putExtra("assType", "4");
				intent.putExtra("bbsClassIds", bbsClassIds);
				startActivityForResult(intent, 400);
			}
			break;
		case R.id.rb1:// 全部
			// bbsType is set before the guard, so a tap on the tab that is already selected still
			// points paging and refresh at it.
			bbsType = 1;
			if (checkedId != R.id.rb1) {
				tv1.setTextColor(ctx.getResources().getColor(R.color.common));
				flag1.setBackgroundResource(R.color.common);
				tv2.setTextColor(ctx.getResources()
						.getColor(R.color.small_black));
				flag2.setBackgroundResource(R.color.transparent);
				tv3.setTextColor(ctx.getResources()
						.getColor(R.color.small_black));
				flag3.setBackgroundResource(R.color.transparent);
				tv4.setTextColor(ctx.getResources()
						.getColor(R.color.small_black));
				flag4.setBackgroundResource(R.color.transparent);
				tv5.setTextColor(ctx.getResources()
						.getColor(R.color.small_black));
				flag5.setBackgroundResource(R.color.transparent);
				checkedId = R.id.rb1;
				mlv_myschool.setVisibility(View.GONE);
				mlv_myclass.setVisibility(View.GONE);
				mlv_myforum.setVisibility(View.GONE);
				mlv_mycollforum.setVisibility(View.GONE);
				// The visibility choice uses whatever listAll holds right now. handleMessage makes
				// the same choice again after each reply arrives.
				if (mlv_allforum != null) {
					if (listAll != null && listAll.size() > 0) {
						mlv_allforum.setVisibility(View.VISIBLE);
						notopic.setVisibility(View.GONE);
					} else {
						mlv_allforum.setVisibility(View.GONE);
						notopic.setVisibility(View.VISIBLE);
					}
				}
				allAdapter.setData(listAll);
			}
			break;
		case R.id.rb2:// 学校
			bbsType = 2;
			if (checkedId != R.id.rb2) {
				tv2.setTextColor(ctx.getResources().getColor(R.color.common));
				flag2.setBackgroundResource(R.color.common);
				tv1.setTextColor(ctx.getResources()
						.getColor(R.color.small_black));
				flag1.setBackgroundResource(R.color.transparent);
				tv3.setTextColor(ctx.getResources()
						.getColor(R.color.small_black));
				flag3.setBackgroundResource(R.color.transparent);
				tv4.setTextColor(ctx.getResources()
						.getColor(R.color.small_black));
				flag4.setBackgroundResource(R.color.transparent);
				tv5.setTextColor(ctx.getResources()
						.getColor(R.color.small_black));
				flag5.setBackgroundResource(R.color.transparent);
				checkedId = R.id.rb2;
				mlv_allforum.setVisibility(View.GONE);
				mlv_myclass.setVisibility(View.GONE);
				mlv_myforum.setVisibility(View.GONE);
				mlv_mycollforum.setVisibility(View.GONE);
				// The school tab needs the school's class ids first. getMySchoolClass fetches them
				// as reply 7, and that handler starts the first topic load.
				if (schoolId == null || "".equals(schoolId)) {
					showToast("您暂时没有学校");
					listSchool.clear();
					scAdapter.setData(listSchool);
					mlv_myschool.onLoadFinal();
				} else {
					// The reply arrives asynchronously, so the visibility below reflects only the
					// topics already in listSchool.
					getMySchoolClass();
					if (mlv_myschool != null) {
						if (listSchool != null && listSchool.size() > 0) {
							mlv_myschool.setVisibility(View.VISIBLE);
							notopic.setVisibility(View.GONE);
						} else {
							mlv_myschool.setVisibility(View.GONE);
							notopic.setVisibility(View.VISIBLE);
						}
					}
				}
			}
			break;
		case R.id.rb3:// 班级
			bbsType = 3;
			if (checkedId != R.id.rb3) {
				tv3.setTextColor(ctx.getResources().getColor(R.color.common));
				flag3.setBackgroundResource(R.color.common);
				tv1.setTextColor(ctx.getResources()
						.getColor(R.color.small_black));
				flag1.setBackgroundResource(R.color.transparent);
				tv2.setTextColor(ctx.getResources()
						.getColor(R.color.small_black));
				flag2.setBackgroundResource(R.color.transparent);
				tv4.setTextColor(ctx.getResources()
						.getColor(R.color.small_black));
				flag4.setBackgroundResource(R.color.transparent);
				tv5.setTextColor(ctx.getResources()
						.getColor(R.color.small_black));
				flag5.setBackgroundResource(R.color.transparent);
				checkedId = R.id.rb3;
				mlv_allforum.setVisibility(View.GONE);
				mlv_myschool.setVisibility(View.GONE);
				mlv_myforum.setVisibility(View.GONE);
				mlv_mycollforum.setVisibility(View.GONE);
				// On the first visit only, the class topics are fetched. Later visits reuse
				// listClass until a pull-to-refresh or a child result reloads it.
				if (!isRefresh3) {
					dialog.show();
					getBBSList3();
					isRefresh3 = true;
				}
				if (mlv_myclass != null) {
					if (listClass != null && listClass.size() > 0) {
						mlv_myclass.setVisibility(View.VISIBLE);
						notopic.setVisibility(View.GONE);
					} else {
						mlv_myclass.setVisibility(View.GONE);
						notopic.setVisibility(View.VISIBLE);
					}
				}
				clAdapter.setData(listClass);
			}
			break;
		case R.id.rb4:// 我的
			bbsType = 4;
			// Unlike tabs 1 to 3, tabs 4 and 5 make their list visible before the guard; the empty
			// check inside the guard may hide it again.
			mlv_allforum.setVisibility(View.GONE);
			mlv_myschool.setVisibility(View.GONE);
			mlv_myclass.setVisibility(View.GONE);
			mlv_mycollforum.setVisibility(View.GONE);
			mlv_myforum.setVisibility(View.VISIBLE);
			if (checkedId != R.id.rb4) {
				tv4.setTextColor(ctx.getResources().getColor(R.color.common));
				flag4.setBackgroundResource(R.color.common);
				tv1.setTextColor(ctx.getResources()
						.getColor(R.color.small_black));
				flag1.setBackgroundResource(R.color.transparent);
				tv2.setTextColor(ctx.getResources()
						.getColor(R.color.small_black));
				flag2.setBackgroundResource(R.color.transparent);
				tv3.setTextColor(ctx.getResources()
						.getColor(R.color.small_black));
				flag3.setBackgroundResource(R.color.transparent);
				tv5.setTextColor(ctx.getResources()
						.getColor(R.color.small_black));
				flag5.setBackgroundResource(R.color.transparent);
				checkedId = R.id.rb4;
				if (!isRefresh4) {
					dialog.show();
					getBBSList4();
					isRefresh4 = true;
				}
				if (mlv_myforum != null) {
					if (listMy != null && listMy.size() > 0) {
						mlv_myforum.setVisibility(View.VISIBLE);
						notopic.setVisibility(View.GONE);
					} else {
						mlv_myforum.setVisibility(View.GONE);
						notopic.setVisibility(View.VISIBLE);
					}
				}
				mAdapter.setData(listMy);
			}
			break;
		case R.id.rb5:// 收藏
			bbsType = 5;
			mlv_allforum.setVisibility(View.GONE);
			mlv_myschool.setVisibility(View.GONE);
			mlv_myclass.setVisibility(View.GONE);
			mlv_myforum.setVisibility(View.GONE);
			mlv_mycollforum.setVisibility(View.VISIBLE);
			if (checkedId != R.id.rb5) {
				tv5.setTextColor(ctx.getResources().getColor(R.color.common));
				flag5.setBackgroundResource(R.color.common);
				tv1.setTextColor(ctx.getResources()
						.getColor(R.color.small_black));
				flag1.setBackgroundResource(R.color.transparent);
				tv2.setTextColor(ctx.getResources()
						.getColor(R.color.small_black));
				flag2.setBackgroundResource(R.color.transparent);
				tv3.setTextColor(ctx.getResources()
						.getColor(R.color.small_black));
				flag3.setBackgroundResource(R.color.transparent);
				tv4.setTextColor(ctx.getResources()
						.getColor(R.color.small_black));
				flag4.setBackgroundResource(R.color.transparent);
				checkedId = R.id.rb5;
				if (!isRefresh5) {
					dialog.show();
					// Collected topics use tabType 7 through the generic getBBSList, and their
					// reply is handled as case 8.
					getBBSList(7, 5, page5);
					isRefresh5 = true;
				}
				if (mlv_mycollforum != null) {
					if (listMyColl != null && listMyColl.size() > 0) {
						mlv_mycollforum.setVisibility(View.VISIBLE);
						notopic.setVisibility(View.GONE);
					} else {
						mlv_mycollforum.setVisibility(View.GONE);
						notopic.setVisibility(View.VISIBLE);
					}
				}
				allAdapter.setData(listMyColl);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 100/100: reloads tabs 1 to 4 from their first page.
		if (requestCode == 100 && resultCode == 100) {
			page1 = 1;
			getBBSList1();
			page2 = 1;
			getBBSList2();
			page3 = 1;
			getBBSList3();
			page4 = 1;
			getBBSList4();
		} else if (requestCode == 100 && resultCode == 101) {
			int id = data.getIntExtra("id", -1);
			NEWBBSTopic.LastReply lr = (NEWBBSTopic.LastReply) data
					.getSerializableExtra("data");
			for (int i = 0; i < listAll.size(); i++) {
				if (id == listAll.get(i).id) {
					listAll.get(i).replayCount++;
					listAll.get(i).lastReply = lr;
					break;
				}
			}
			for (int i = 0; i < listSchool.size(); i++) {
				if (id == listSchool.get(i).id) {
					listSchool.get(i).replayCount++;
					listSchool.get(i).lastReply = lr;
					break;
				}
			}
			for (int i = 0; i < listClass.size(); i++) {
				if (id == listClass.get(i).id) {
					listClass.get(i).replayCount++;
					listClass.get(i).lastReply = lr;
					break;
				}
			}
			for (int i = 0; i < listMy.size(); i++) {
				if (id == listMy.get(i).id) {
					listMy.get(i).replayCount++;
					listMy.get(i).lastReply = lr;
					break;
				}
			}
			allAdapter.notifyDataSetChanged();
			mAdapter.notifyDataSetChanged();
			scAdapter.notifyDataSetChanged();
			clAdapter.notifyDataSetChanged();
		} else if (requestCode == 100 && resultCode == 102) {
			int id = data.getIntExtra("id", -1);
			int praiseState = data.getIntExtra("praiseState", -1);
			for (NEWBBSTopic topic : listAll) {
				if (topic.id == id) {
					if (praiseState == 0 && praiseState != topic.praiseState) {
						topic.praiseState = 0;
						topic.praiseCount--;
					} else if (praiseState == 1
							&& praiseState != topic.praiseState) {
						topic.praiseState = 1;
						topic.praiseCount++;
					}
					allAdapter.notifyDataSetChanged();
					break;
				}
			}
			for (NEWBBSTopic topic : listSchool) {
				if (topic.id == id) {
					if (praiseState == 0 && praiseState != topic.praiseState) {
						topic.praiseState = 0;
						topic.praiseCount--;
					} else if (praiseState == 1
							&& praiseState != topic.praiseState) {
						topic.praiseState = 1;
						topic.praiseCount++;
					}
					scAdapter.notifyDataSetChanged();
					break;
				}
			}
			for (NEWBBSTopic topic : listClass) {
				if (topic.id == id) {
					if (praiseState == 0 && praiseState != topic.praiseState) {
						topic.praiseState = 0;
						topic.praiseCount--;
					} else if (praiseState == 1
							&& praiseState != topic.praiseState) {
						topic.praiseState = 1;
						topic.praiseCount++;
					}
					clAdapter.notifyDataSetChanged();
					break;
				}
			}
			for (NEWBBSTopic topic : listMy) {
				if (topic.id == id) {
					if (praiseState == 0 && praiseState != topic.praiseState) {
						topic.praiseState = 0;
						topic.praiseCount--;
					} else if (praiseState == 1
							&& praiseState != topic.praiseState) {
						topic.praiseState = 1;
						topic.praiseCount++;
					}
					mAdapter.notifyDataSetChanged();
					break;
				}
			}
			for (NEWBBSTopic topic : listMyColl) {
				if (topic.id == id) {
					if (praiseState == 0 && praiseState != topic.praiseState) {
						topic.praiseState = 0;
						topic.praiseCount--;
					} else if (praiseState == 1
							&& praiseState != topic.praiseState) {
						topic.praiseState = 1;
						topic.praiseCount++;
					}
					collAdapter.notifyDataSetChanged();
					break;
				}
			}
		} else if (requestCode == 100 && resultCode == 103) {// 编辑话题
			String topicId = data.getStringExtra("topicId");
			String isRefined = data.getStringExtra("isRefined");
			String isTop = data.getStringExtra("isTop");
			for (int i = 0; i < listAll.size(); i++) {
				if (topicId.equals("" + listAll.get(i).id)) {
					listAll.get(i).isRefined = Integer.parseInt(isRefined);
					listAll.get(i).isTop = Integer.parseInt(isTop);
					allAdapter.notifyDataSetChanged();
					break;
				}
			}
			for (int i = 0; i < listSchool.size(); i++) {
				if (topicId.equals("" + listSchool.get(i).id)) {
					listSchool.get(i).isRefined = Integer.parseInt(isRefined);
					listSchool.get(i).isTop = Integer.parseInt(isTop);
					scAdapter.notifyDataSetChanged();
					break;
				}
			}
			for (int i = 0; i < listClass.size(); i++) {
				if (topicId.equals("" + listClass.get(i).id)) {
					listClass.get(i).isRefined = Integer.parseInt(isRefined);
					listClass.get(i).isTop = Integer.parseInt(isTop);
					clAdapter.notifyDataSetChanged();
					break;
				}
			}
			for (int i = 0; i < listMy.size(); i++) {
				if (topicId.equals("" + listMy.get(i).id)) {
					listMy.get(i).isRefined = Integer.parseInt(isRefined);
					listMy.get(i).isTop = Integer.parseInt(isTop);
					mAdapter.notifyDataSetChanged();
					break;
				}
			}
		} else if (requestCode == 200 && resultCode == 200) {
			bbsClassIds = data.getStringExtra("bbsClassIds");
			page1 = 1;
			getBBSList1();
			page2 = 1;
			getBBSList2();
			page3 = 1;
			getBBSList3();
			page4 = 1;
			getBBSList4();
		} else if (requestCode == 400 && resultCode == 400) {
			page1 = 1;
			getBBSList1();
			page2 = 1;
			getBBSList2();
			page3 = 1;
			getBBSList3();
			page4 = 1;
			getBBSList4();
		} else if (requestCode == 300 && resultCode == 600) {
			page1 = 1;
			getBBSList1();
			page2 = 1;
			getBBSList2();
			page3 = 1;
			getBBSList3();
			page4 = 1;
			getBBSList4();
		} else if (resultCode == 109) {
			int id = data.getIntExtra("id", -1);
			for (int i = 0; i < listAll.size(); i++) {
				if (id == listAll.get(i).id) {
					listAll.get(i).browseCount++;// 浏览数+1
					break;
				}
			}
			for (int i = 0; i < listSchool.size(); i++) {
				if (id == listSchool.get(i).id) {
					listSchool.get(i).browseCount++;
					break;
				}
			}
			for (int i = 0; i < listClass.size(); i++) {
				if (id == listClass.get(i).id) {
					listClass.get(i).browseCount++;
					break;
				}
			}
			for (int i = 0; i < listMy.size(); i++) {
				if (id == listMy.get(i).id) {
					listMy.get(i).browseCount++;
					break;
				}
			}
			for (int i = 0; i < listMyColl.size(); i++) {
				if (id == listMyColl.get(i).id) {
					listMyColl.get(i).browseCount++;
					break;
				}
			}

			allAdapter.notifyDataSetChanged();
			mAdapter.notifyDataSetChanged();
			scAdapter.notifyDataSetChanged();
			clAdapter.notifyDataSetChanged();
			collAdapter.notifyDataSetChanged();
		} else if (resultCode == 110) {
			page1 = 1;
			getBBSList1();
			page2 = 1;
			getBBSList2();
			page3 = 1;
			getBBSList3();
			page4 = 1;
			getBBSList4();
			page5 = 1;
			getBBSList(7, 5, page5);
		} else if (resultCode == 11) {
			int id = data.getIntExtra("id", -1);
			for (int i = 0; i < listAll.size(); i++) {
				if (id == listAll.get(i).id) {
					listAll.get(i).browseCount++;
					break;
				}
			}
			for (int i = 0; i < listSchool.size(); i++) {
				if (id == listSchool.get(i).id) {
					listSchool.get(i).browseCount++;
					break;
				}
			}
			for (int i = 0; i < listClass.size(); i++) {
				if (id == listClass.get(i).id) {
					listClass.get(i).browseCount++;
					break;
				}
			}
			for (int i = 0; i < listMy.size(); i++) {
				if (id == listMy.get(i).id) {
					listMy.get(i).browseCount++;
					break;
				}
			}
			for (int i = 0; i < listMyColl.size(); i++) {
				if (id == listMyColl.get(i).id) {
					listMyColl.get(i).browseCount++;
					break;
				}
			}
			allAdapter.notifyDataSetChanged();
			mAdapter.notifyDataSetChanged();
			scAdapter.notifyDataSetChanged();
			clAdapter.notifyDataSetChanged();
			collAdapter.notifyDataSetChanged();
			page5 = 1;
			getBBSList(7, 5, page5);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 根据学校id 得到班级id列表
	 */
	public void getMySchoolClass() {
		hashMap.clear();
		hashMap.put("idsStr", schoolId);
		ThreadPoolUtils.execute(handler, urlClass, hashMap, 7);
	}

	/**
	 * 获取话题广场列表1
	 */
	public void getBBSList1() {
		// hashMap is shared by every request, so it is cleared first to drop the parameters of the
		// previous call.
		hashMap.clear();
		hashMap.put("bbsDto.bbsShare.recruit.id", recruitId);
		hashMap.put("bbsDto.user.id", AbleApplication.userId);
		if (bbsGroupId != null)
			hashMap.put("bbsDto.bbsShare.bbsGroup.id", bbsGroupId);
		if (chapterId != null)
			hashMap.put("bbsDto.bbsShare.chapter.id", chapterId);
		// tabType 1 with no class ids serves the all tab, and its reply is tagged 1.
		hashMap.put("queryFilterBBS.tabType", "1");
		hashMap.put("pageBean.index", "" + page1);
		hashMap.put("pageBean.count", "" + pageSize);
		ThreadPoolUtils.execute(handler, bbsUrl2, hashMap, 1);
	}

	/**
	 * 获取话题广场列表2
	 */
	public void getBBSList2() {
		hashMap.clear();
		hashMap.put("bbsDto.bbsShare.recruit.id", recruitId);
		// The school tab filters by allclassIds, built from the case 7 reply. If that reply has
		// not arrived yet, the field is still null.
		hashMap.put("bbsDto.classIds", allclassIds);
		hashMap.put("bbsDto.user.id", AbleApplication.userId);
		if (bbsGroupId != null)
			hashMap.put("bbsDto.bbsShare.bbsGroup.id", bbsGroupId);
		if (chapterId != null)
			hashMap.put("bbsDto.bbsShare.chapter.id", chapterId);
		hashMap.put("queryFilterBBS.tabType", "1");
		hashMap.put("pageBean.index", "" + page2);
		hashMap.put("pageBean.count", "" + pageSize);
		ThreadPoolUtils.execute(handler, bbsUrl2, hashMap, 2);
	}

	/**
	 * 获取话题广场列表3
	 */
	public void getBBSList3() {
		hashMap.clear();
		hashMap.put("bbsDto.bbsShare.recruit.id", recruitId);
		// The class tab filters by the user's own classes from the launching intent, and its reply
		// is tagged 3.
		hashMap.put("bbsDto.classIds", bbsClassIds);
		hashMap.put("bbsDto.user.id", AbleApplication.userId);
		if (bbsGroupId != null)
			hashMap.put("bbsDto.bbsShare.bbsGroup.id", bbsGroupId);
		if (chapterId != null)
			hashMap.put("bbsDto.bbsShare.chapter.id", chapterId);
		hashMap.put("queryFilterBBS.tabType", "1");
		hashMap.put("pageBean.index", "" + page3);
		hashMap.put("pageBean.count", "" + pageSize);
		ThreadPoolUtils.execute(handler, bbsUrl2, hashMap, 3);
	}

	/**
	 * 获取话题广场列表
	 */
	public void getBBSList4() {
		hashMap.clear();
		hashMap.put("bbsDto.bbsShare.recruit.id", recruitId);
		hashMap.put("bbsDto.user.id", AbleApplication.userId);
		if (bbsGroupId != null)
			hashMap.put("bbsDto.bbsShare.bbsGroup.id", bbsGroupId);
		if (chapterId != null)
			hashMap.put("bbsDto.bbsShare.chapter.id", chapterId);
		// tabType 2 with no class filter serves the mine tab, and its reply is tagged 4.
		hashMap.put("queryFilterBBS.tabType", "2");
		hashMap.put("pageBean.index", "" + page4);
		hashMap.put("pageBean.count", "" + pageSize);
		ThreadPoolUtils.execute(handler, bbsUrl2, hashMap, 4);
	}

	/**
	 * 获取话题广场列表
	 */
	public void getBBSList(int tabType, int position, int page) {
		// The generic form adds allclassIds for position 2 and bbsClassIds for position 3; other
		// positions send no class filter. Every reply is tagged 8, which handleMessage treats as
		// the collected tab, and every shown call passes position 5.
		hashMap.clear();
		hashMap.put("bbsDto.bbsShare.recruit.id", recruitId);
		if (position == 2) {
			hashMap.put("bbsDto.classIds", allclassIds);
		} else if (position == 3) {
			hashMap.put("bbsDto.classIds", bbsClassIds);
		}
		hashMap.put("bbsDto.user.id", AbleApplication.userId);
		if (bbsGroupId != null)
			hashMap.put("bbsDto.bbsShare.bbsGroup.id", bbsGroupId);
		if (chapterId != null)
			hashMap.put("bbsDto.bbsShare.chapter.id", chapterId);
		hashMap.put("queryFilterBBS.tabType", "" + tabType);
		hashMap.put("pageBean.index", "" + page);
		hashMap.put("pageBean.count", "" + pageSize);
		ThreadPoolUtils.execute(handler, bbsUrl2, hashMap, 8);
	}

	@Override
	public boolean handleMessage(android.os.Message msg) {
		if (mlv_allforum != null) {
			mlv_allforum.onRefreshComplete();
		}
		if (mlv_myschool != null) {
			mlv_myschool.onRefreshComplete();
		}
		if (mlv_myclass != null) {
			mlv_myclass.onRefreshComplete();
		}
		if (mlv_myforum != null) {
			mlv_myforum.onRefreshComplete();
		}
		if (mlv_mycollforum != null) {
			mlv_mycollforum.onRefreshComplete();
		}
		switch (msg.what) {
		case 1:
			try {
				// Exceptions in this case are caught and ignored, so a reply that cannot be parsed
				// ends the case quietly and the visibility step after the switch still runs.
				Json json1 = gson.fromJson((String) msg.obj, type);
				if (json1 != null) {
					// On page 1 the reply replaces the list; on later pages it is appended.
					if (page1 == 1) {
						listAll.clear();
					}
					for (int i = 0; i < json1.bbsDtoApps.size(); i++) {
						json1.bbsDtoApps.get(i).recruitId = recruitId;
						// createTimeLong is turned into a month-day/hour:minute label; for
						// example, 3 March at 14:05 becomes "03-03/14:05".
						json1.bbsDtoApps.get(i).createTime = DateFormat.format(
								"MM-dd/kk:mm",
								json1.bbsDtoApps.get(i).createTimeLong)
								.toString();
						// Topics whose group type is 5 are left out of every tab's list.
						if (json1.bbsDtoApps.get(i).bbsGroup.type != 5) {
							listAll.add(json1.bbsDtoApps.get(i));
						}
					}
					if (page1 == 1) {
						if (listAll.size() == 0) {
							mlv_allforum.setHeaderDividersEnabled(false);
						} else {
							mlv_allforum.setHeaderDividersEnabled(true);
							notopic.setVisibility(View.GONE);
						}
					}
					allAdapter.notifyDataSetChanged();
					mlv_allforum.onRefreshComplete();
					// The raw reply count, taken before filtering, is compared with pageSize. With
					// 20 returned, load-more stays on even if some topics were dropped; with 7
					// returned, paging ends.
					if (json1.bbsDtoApps.size() < pageSize) {
						mlv_allforum.onLoadFinal();
					} else {
						mlv_allforum.onLoadComplete();
					}
				}
			} catch (Exception e) {
			}
			break;
		case 2:
			// School tab reply: page 1 replaces listSchool and later pages append, as in case 1.
			Json json2 = gson.fromJson((String) msg.obj, type); // 学校
			if (page2 == 1) {
				listSchool.clear();
			}
			for (int i = 0; i < json2.bbsDtoApps.size(); i++) {
				json2.bbsDtoApps.get(i).recruitId = recruitId;
				json2.bbsDtoApps.get(i).createTime = DateFormat.format(
						"MM-dd/kk:mm", json2.bbsDtoApps.get(i).createTimeLong)
						.toString();
				if (json2.bbsDtoApps.get(i).bbsGroup.type != 5) {
					listSchool.add(json2.bbsDtoApps.get(i));
				}
			}
			if (page2 == 1) {
				if (listSchool.size() == 0) {
					mlv_myschool.setHeaderDividersEnabled(false);
				} else {
					mlv_myschool.setHeaderDividersEnabled(true);
				}
			}
			scAdapter.notifyDataSetChanged();
			mlv_myschool.onRefreshComplete();
			if (json2.bbsDtoApps.size() < pageSize) {
				mlv_myschool.onLoadFinal();
			} else {
				mlv_myschool.onLoadComplete();
			}
			break;
		case 3:
			// Class tab reply, handled like the school tab but into listClass and mlv_myclass.
			Json json3 = gson.fromJson((String) msg.obj, type); // 班级
			if (page3 == 1) {
				listClass.clear();
			}
			for (int i = 0; i < json3.bbsDtoApps.size(); i++) {
				json3.bbsDtoApps.get(i).recruitId = recruitId;
				json3.bbsDtoApps.get(i).createTime = DateFormat.format(
						"MM-dd/kk:mm", json3.bbsDtoApps.get(i).createTimeLong)
						.toString();
				if (json3.bbsDtoApps.get(i).bbsGroup.type != 5) {
					listClass.add(json3.bbsDtoApps.get(i));
				}
			}
			if (page3 == 1) {
				if (listClass.size() == 0) {
					mlv_myclass.setHeaderDividersEnabled(false);
				} else {
					mlv_myclass.setHeaderDividersEnabled(true);
				}
			}
			clAdapter.notifyDataSetChanged();
			mlv_myclass.onRefreshComplete();
			if (json3.bbsDtoApps.size() < pageSize) {
				mlv_myclass.onLoadFinal();
			} else {
				mlv_myclass.onLoadComplete();
			}
			break;
		case 4:
			// Mine tab reply, filling listMy and mlv_myforum with the same page and filter rules.
			Json json4 = gson.fromJson((String) msg.obj, type); // 我的
			if (page4 == 1) {
				listMy.clear();
			}
			for (int i = 0; i < json4.bbsDtoApps.size(); i++) {
				json4.bbsDtoApps.get(i).recruitId = recruitId;
				json4.bbsDtoApps.get(i).createTime = DateFormat.format(
						"MM-dd/kk:mm", json4.bbsDtoApps.get(i).createTimeLong)
						.toString();
				if (json4.bbsDtoApps.get(i).bbsGroup.type != 5) {
					listMy.add(json4.bbsDtoApps.get(i));
				}
			}
			if (page4 == 1) {
				if (listMy.size() == 0) {
					mlv_myforum.setHeaderDividersEnabled(false);
				} else {
					mlv_myforum.setHeaderDividersEnabled(true);
				}
			}
			mAdapter.notifyDataSetChanged();
			mlv_myforum.onRefreshComplete();
			if (json4.bbsDtoApps.size() < pageSize) {
				mlv_myforum.onLoadFinal();
			} else {
				mlv_myforum.onLoadComplete();
			}
			break;
		case 5:
			// Praise reply. The tapped view is enabled again and the reply body is not read.
			// msg.arg1 is compared with topic ids, matching the id that doPraise passes last to
			// ThreadPoolUtils.
			priseY = false;
			item.setClickable(true);
			for (int i = 0; listAll != null && i < listAll.size(); i++) {
				NEWBBSTopic topic = listAll.get(i);
				if (topic.id == msg.arg1) {
					// Each copy of the topic in every list is flipped. For example, state 0 with
					// count 4 becomes state 1 with count 5, and the reverse subtracts one. A topic
					// present in three lists shows the toast three times.
					topic.praiseState = topic.praiseState == 0 ? 1 : 0;
					topic.praiseCount = topic.praiseState == 1 ? topic.praiseCount + 1
							: topic.praiseCount - 1;
					showToast(topic.praiseState == 1 ? "点赞成功" : "已取消赞");
				}
			}
			for (int i = 0; listSchool != null && i < listSchool.size(); i++) {
				NEWBBSTopic topic = listSchool.get(i);
				if (topic.id == msg.arg1) {
					topic.praiseState = topic.praiseState == 0 ? 1 : 0;
					topic.praiseCount = topic.praiseState == 1 ? topic.praiseCount + 1
							: topic.praiseCount - 1;
					showToast(topic.praiseState == 1 ? "点赞成功" : "已取消赞");
				}
			}
			for (int i = 0; listClass != null && i < listClass.size(); i++) {
				NEWBBSTopic topic = listClass.get(i);
				if (topic.id == msg.arg1) {
					topic.praiseState = topic.praiseState == 0 ? 1 : 0;
					topic.praiseCount = topic.praiseState == 1 ? topic.praiseCount + 1
							: topic.praiseCount - 1;
					showToast(topic.praiseState == 1 ? "点赞成功" : "已取消赞");
				}
			}
			for (int i = 0; listMy != null && i < listMy.size(); i++) {
				NEWBBSTopic topic = listMy.get(i);
				if (topic != null && topic.id == msg.arg1) {
					topic.praiseState = topic.praiseState == 0 ? 1 : 0;
					topic.praiseCount = topic.praiseState == 1 ? topic.praiseCount + 1
							: topic.praiseCount - 1;
					showToast(topic.praiseState == 1 ? "点赞成功" : "已取消赞");
				}
			}
			for (int i = 0; listMyColl != null && i < listMyColl.size(); i++) {
				NEWBBSTopic topic = listMyColl.get(i);
				if (topic.id == msg.arg1) {
					topic.praiseState = topic.praiseState == 0 ? 1 : 0;
					topic.praiseCount = topic.praiseState == 1 ? topic.praiseCount + 1
							: topic.praiseCount - 1;
					showToast(topic.praiseState == 1 ? "点赞成功" : "已取消赞");
				}
			}
			allAdapter.notifyDataSetChanged();
			scAdapter.notifyDataSetChanged();
			clAdapter.notifyDataSetChanged();
			mAdapter.notifyDataSetChanged();
			collAdapter.notifyDataSetChanged();
			break;
		case 7:
			// Joins the ids of the school's classes. An empty classList gives "", while a null
			// classList leaves allclassIds as it was.
			Json json7 = gson.fromJson((String) msg.obj, type); // 学校的班级列表
			if (json7.classList != null) {
				StringBuffer sb7 = new StringBuffer();
				for (MySchoolClass msc : json7.classList) {
					sb7.append(msc.id + ",");
				}
				allclassIds = sb7.length() > 0 ? sb7.deleteCharAt(
						sb7.length() - 1).toString() : "";
			}
			// With no class ids, the school tab is emptied and its footer marked final. Otherwise
			// the first school topic load starts, but only once, guarded by isRefresh2.
			if (allclassIds == null || "".equals(allclassIds)) {
				listSchool.clear();
				scAdapter.setData(listSchool);
				mlv_myschool.onLoadFinal();
			} else {
				if (!isRefresh2) {
					// The dialog is shown only while the activity is alive and not finishing,
					// since this reply can arrive after the user has left.
					if (getActivity() != null && !getActivity().isFinishing()
							&& dialog != null)
						dialog.show();
					getBBSList2();
					isRefresh2 = true;
				}
			}
			scAdapter.setData(listSchool);
			break;
		case 8:
			// Collected tab reply, from getBBSList's tag 8, filling listMyColl and mlv_mycollforum
			// with the same page and filter rules.
			Json json5 = gson.fromJson((String) msg.obj, type); // 收藏
			if (page5 == 1) {
				listMyColl.clear();
			}
			for (int i = 0; i < json5.bbsDtoApps.size(); i++) {
				json5.bbsDtoApps.get(i).recruitId = recruitId;
				json5.bbsDtoApps.get(i).createTime = DateFormat.format(
						"MM-dd/kk:mm", json5.bbsDtoApps.get(i).createTimeLong)
						.toString();
				if (json5.bbsDtoApps.get(i).bbsGroup.type != 5) {
					listMyColl.add(json5.bbsDtoApps.get(i));
				}
			}
			if (page5 == 1) {
				if (listMyColl.size() == 0) {
					mlv_mycollforum.setHeaderDividersEnabled(false);
				} else {
					mlv_mycollforum.setHeaderDividersEnabled(true);
				}
			}
			collAdapter.notifyDataSetChanged();
			mlv_mycollforum.onRefreshComplete();
			if (json5.bbsDtoApps.size() < pageSize) {
				mlv_mycollforum.onLoadFinal();
			} else {
				mlv_mycollforum.onLoadComplete();
			}
			break;
		}

		// Runs after every reply, so the selected tab shows its list or the empty image even when
		// the reply belonged to another tab.
		if (bbsType == 1) {// 全部
			if (mlv_allforum != null) {
				if (listAll != null && listAll.size() > 0) {
					mlv_allforum.setVisibility(View.VISIBLE);
					notopic.setVisibility(View.GONE);
				} else {
					mlv_allforum.setVisibility(View.GONE);
					notopic.setVisibility(View.VISIBLE);
				}
			}
		} else if (bbsType == 2) {// 学校
			if (mlv_myschool != null) {
				if (listSchool != null && listSchool.size() > 0) {
					mlv_myschool.setVisibility(View.VISIBLE);
					notopic.setVisibility(View.GONE);
				} else {
					mlv_myschool.setVisibility(View.GONE);
					notopic.setVisibility(View.VISIBLE);
				}
			}
		} else if (bbsType == 3) {// 班级
			if (mlv_myclass != null) {
				if (listClass != null && listClass.size() > 0) {
					mlv_myclass.setVisibility(View.VISIBLE);
					notopic.setVisibility(View.GONE);
				} else {
					mlv_myclass.setVisibility(View.GONE);
					notopic.setVisibility(View.VISIBLE);
				}
			}
		} else if (bbsType == 4) {// 我的
			if (mlv_myforum != null) {
				if (listMy != null && listMy.size() > 0) {
					mlv_myforum.setVisibility(View.VISIBLE);
					notopic.setVisibility(View.GONE);
				} else {
					mlv_myforum.setVisibility(View.GONE);
					notopic.setVisibility(View.VISIBLE);
				}
			}
		} else if (bbsType == 5) {// 收藏
			if (mlv_mycollforum != null) {
				if (listMyColl != null && listMyColl.size() > 0) {
					mlv_mycollforum.setVisibility(View.VISIBLE);
					notopic.setVisibility(View.GONE);
				} else {
					mlv_mycollforum.setVisibility(View.GONE);
					notopic.setVisibility(View.VISIBLE);
				}
			}
		}

		// Case 5 has already cleared priseY before this point.
		if (priseY && msg.what == 5) {
			priseY = false;
			item.setClickable(true);
		}

		return super.handleMessage(msg);
	}

	@Override
	public void onBBSClick(NEWBBSTopic b, int type, View item) {
		Intent intent;
		switch (type) {
		case 1:// 赞
			priseY = true;
			// Keeps the tapped view and disables it until handleMessage case 5 enables it again,
			// so it cannot send a second praise request meanwhile.
			this.item = item;
			item.setClickable(false);
			doPraise(b.id);
			break;

		case 2:// 回复数
			intent = new Intent(ctx, NEWBBSInfoActivity.class);
			intent.putExtra("isTeacher", isTeacher);
			intent.putExtra("classes", classes);
			intent.putExtra("NEWBBSTopic", b);
			intent.putExtra("assType", "4");
			intent.putExtra("courseId", courseId);
			intent.putExtra("recruitId", recruitId);
			intent.putExtra("bbsId", b.id + "");
			startActivityForResult(intent, 100);
			break;
		case 3:// 最后回复人
			intent = new Intent(ctx, NEWBBSInfoReplySecondActivity.class);
			intent.putExtra("isTeacher", isTeacher);
			intent.putExtra("classes", classes);
			intent.putExtra("lastReply", b.lastReply);
			// Reads the user of the last reply, so this path needs b.lastReply and its user to be
			// non-null.
			intent.putExtra("topic.user.id", b.lastReply.user.id);
			intent.setType("lastReply");
			intent.putExtra("bbsId", b.id + "");
			startActivityForResult(intent, 100);
			break;

		default:
			break;
		}
	}

	/**
	 * Sends the topic id, the user id and type "1" to the set-or-cancel endpoint, with the topic
	 * id as an extra argument. The local state is flipped in case 5 whatever the reply says.
	 */
	public void doPraise(int id) {
		dialog.show();
		hashMap.clear();
		hashMap.put("bbsPraise.bbs.id", String.valueOf(id));
		hashMap.put("bbsPraise.userId", AbleApplication.userId);
		hashMap.put("type", "1");
		ThreadPoolUtils.execute(handler, urlPraise, hashMap, 5, id);
	}

	@Override
	public void onClick() {
		if (bbsType == 1) {
			page1++;
			getBBSList1();
		} else if (bbsType == 2) {
			page2++;
			getBBSList2();
		} else if (bbsType == 3) {
			page3++;
			getBBSList3();
		} else if (bbsType == 4) {
			page4++;
			getBBSList4();
		} else if (bbsType == 5) {
			page5++;
			getBBSList(7, 5, page5);
		}
	}

	@Override
	public void onRefresh() {
		if (bbsType == 1) {
			page1 = 1;
			getBBSList1();
		} else if (bbsType == 2) {
			page2 = 1;
			getBBSList2();
		} else if (bbsType == 3) {
			page3 = 1;
			getBBSList3();
		} else if (bbsType == 4) {
			page4 = 1;
			getBBSList4();
		} else if (bbsType == 5) {
			page5 = 1;
			getBBSList(7, 5, page5);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 0 is the list header, so position n maps to list index n-1; for example,
		// position 3 opens the third topic. Taps beyond the list's size are ignored.
		if (position != 0) {
			Intent intent = new Intent(ctx, NEWBBSInfoActivity.class);
			NEWBBSTopic topic = null;

			if (bbsType == 1) {
				if (listAll.size() <= position - 1)
					return;
				topic = listAll.get(position - 1);
			} else if (bbsType == 2) {
				if (listSchool.size() <= position - 1)
					return;
				topic = listSchool.get(position - 1);
			} else if (bbsType == 3) {
				if (listClass.size() <= position - 1)
					return;
				topic = listClass.get(position - 1);
			} else if (bbsType == 4) {
				if (listMy.size() <= position - 1)
					return;
				topic = listMy.get(position - 1);
			} else if (bbsType == 5) {
				if (listMyColl.size() <= position - 1)
					return;
				topic = listMyColl.get(position - 1);
				// Tells the detail screen that it was opened from the collected tab.
				intent.putExtra("from", "Coll");
			}
			intent.putExtra("isTeacher", isTeacher);
			intent.putExtra("classes", classes);
			intent.putExtra("NEWBBSTopic", topic);
			intent.putExtra("assType", "4");
			intent.putExtra("courseId", courseId);
			intent.putExtra("recruitId", recruitId);
			intent.putExtra("bbsId", topic.id + "");
			// Request code 100 routes the detail screen's result codes 100 to 103 into
			// onActivityResult.
			startActivityForResult(intent, 100);
		}
	}

	@Override
	public boolean changeStateListener(boolean isShow) {
		return false;
	}

	@Override
	public void onUpdatePicture(int picIndex, int mpvIndex, boolean isDel,
			String id) {
	}

	@Override
	public void showPicture(Bitmap bm) {
		if (bm != null) {
			showImageUtil.showImage(bm);
		}
	}

	// ==========声音播放============
	@Override
	public void onAudioClick(int flag, int fileIndex) {
		String url = null;
		if (bbsType == 1) {
			url = listAll.get(flag).bbsDataApps.get(fileIndex).url;
			if (!url.startsWith("http://") && !url.startsWith("https://")) {
				url = IP.BASE_IMG + url;
			}
		} else if (bbsType == 2) {
			url = listSchool.get(flag).bbsDataApps.get(fileIndex).url;
			if (!url.startsWith("http://") && !url.startsWith("https://")) {
				url = IP.BASE_IMG + url;
			}
		} else if (bbsType == 3) {
			url = listClass.get(flag).bbsDataApps.get(fileIndex).url;
			if (!url.startsWith("http://") && !url.startsWith("https://")) {
				url = IP.BASE_IMG + url;
			}
		} else if (bbsType == 4) {
			url = listMy.get(flag).bbsDataApps.get(fileIndex).url;
			if (!url.startsWith("http://") && !url.startsWith("https://")) {
				url = IP.BASE_IMG + url;
			}
		} else if (bbsType == 5) {
			url = listMyColl.get(flag).bbsDataApps.get(fileIndex).url;
			if (!url.startsWith("http://") && !url.startsWith("https://")) {
				url = IP.BASE_IMG + url;
			}
		}
		// Stop and reset return the player to idle, which setDataSource requires. prepareAsync
		// then prepares without blocking, and onPrepared starts playback.
		mp.stop();
		mp.reset();
		showToast("音频准备中...");
		try {
			mp.setDataSource(url);
			mp.prepareAsync();
		} catch (Exception e) {
			showToast("文件地址有误");
			e.printStackTrace();
		}
		mp.setOnPreparedListener(this);
		mp.setOnCompletionListener(this);
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		showToast("开始播放");
		mp.start();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		showToast("播放结束");
	}

	// ===========类============

	public class MySchoolClass {
		public String id;
		public String name;
	}

	/**
	 * The Gson shape for every reply here. Topic requests fill bbsDtoApps and the school class
	 * lookup fills classList; an array missing from the reply stays null.
	 */
	public class Json {
		public ArrayList<SchoolBBSDtos> schoolBBSDtos;
		public ArrayList<MySchoolClass> classList;
		public ArrayList<MyClass> clas;
		public ArrayList<NEWBBSTopic> bbsDtoApps;
	}
}
