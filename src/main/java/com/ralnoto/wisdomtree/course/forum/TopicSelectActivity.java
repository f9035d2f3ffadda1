/*
 * Shows a course forum's topics in two switchable lists, all topics and the user's own, each paged
 * 20 at a time from one endpoint with a different tabType filter. Requests are built in the shared
 * hashMap and sent through ThreadPoolUtils with a message code. handleMessage parses code 1 into
 * listAll and code 3 into listMy, and treats code 2 as a praise toggle. page1 and page2 count the
 * pages already loaded, and resetting one to zero makes the next response replace its list instead
 * of appending to it. Results from the detail and posting screens either patch a topic in place or
 * reset both counters and reload, and leaving reports changes with result 110.
 */
package com.ralnoto.wisdomtree.course.forum;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Message;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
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
import java.util.Iterator;

public class TopicSelectActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, MyListView.OnRefreshListener,
		MyListView.OnFootClickListener, TopicSelectAdapter.NEWBBSListener, MyPictureView1.OnPictureListener,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {

	private MyListView mlv_allforum, mlv_myforum;
	private TopicSelectAdapter allAdapter, mAdapter;

	private View rb1, rb2, flag1, flag2;

	private TextView tv1, tv2;
	private ShowImageUtil showImageUtil;

	/**
	 * Both tabs use this endpoint and differ only in the queryFilterBBS.tabType parameter.
	 */
	private String bbsUrl = IP.ONLINE + "/onlineSchool/app/findBBSList2";
	private String urlPraise = IP.ONLINE + "/onlineSchool/app/setOrCancelPraise";


	private String recruitId, bbsGroupId, courseId, chapterId, assType, isTeacher,
			from, bbsClassIds;
	/**
	 * Gson target type for the Json wrapper, reused by handleMessage for both list replies.
	 */
	private Type type = new TypeToken<Json>(){}.getType();
	/**
	 * 1 is the all-topics tab and 2 the own-topics tab. It picks which list, page counter and
	 * loader the footer, refresh, audio and result paths use.
	 */
	private int tabType = 1;

	private ArrayList<NEWBBSTopic> listAll, listMy;

	private ImageView notopic;
	private ArrayList<MyClass> classes;

	/**
	 * isRefresh is set after the first own-topics fetch from rb2, so later tab switches do not
	 * refetch. isChange is set when a new topic or result 100 triggers a reload, so leaving
	 * reports 110.
	 */
	private boolean isRefresh = false, isChange = false;

	private MediaPlayer mp;

	/**
	 * The request index is counter + 1, so page1 = 2 asks for page 3.
	 */
	private int checkedId, page1 = 0, page2 = 0, pageSize = 20;

	/**
	 * Row disabled while a praise request is in flight; priseY marks that state.
	 */
	private View item;
	private boolean priseY = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_forum);
		notopic = (ImageView) findViewById(R.id.notopic);
		listAll = new ArrayList<NEWBBSTopic>();
		listMy = new ArrayList<NEWBBSTopic>();
		showImageUtil = new ShowImageUtil(this);
		mp = new MediaPlayer();
		init();
		pd.show();
		getBBSList1();
	}

	public void init() {
		Intent it = getIntent();
		String type = it.getType();
		bbsClassIds = it.getStringExtra("bbsClassIds");
		recruitId = it.getStringExtra("recruitId");
		bbsGroupId = it.getStringExtra("bbsGroupId");
		courseId = it.getStringExtra("courseId");
		chapterId = it.getStringExtra("chapterId");
		isTeacher = it.getStringExtra("isTeacher");
		assType = it.getStringExtra("assType");
		from = it.getStringExtra("from");
		classes = (ArrayList<MyClass>) it.getSerializableExtra("classes");
		PageTop pt = (PageTop) findViewById(R.id.top);
		pt.findViewById(R.id.leftBtn).setOnClickListener(this);
		pt.setText(it.getStringExtra("name"));
		// Topics cannot be added from a "recruitGroup" intent, so the add button is hidden.
		if (type != null && "recruitGroup".equals(type)) {
			findViewById(R.id.add).setVisibility(View.GONE);
		} else {
			findViewById(R.id.add).setOnClickListener(this);
		}
		RelativeLayout rl_talk_plate = (RelativeLayout)findViewById(R.id.rl_talk_plate);
		rl_talk_plate.setVisibility(View.GONE);
		rb1 = findViewById(R.id.rb1);
		rb2 = findViewById(R.id.rb2);
		flag1 = findViewById(R.id.flag1);
		flag2 = findViewById(R.id.flag2);
		tv1 = (TextView) findViewById(R.id.tv1);
		tv2 = (TextView) findViewById(R.id.tv2);
		rb1.setOnClickListener(this);
		rb2.setOnClickListener(this);
		// Starts on rb1 to match the default tabType 1. The tab handlers compare against it to
		// skip restyling on a repeat tap.
		checkedId = R.id.rb1;

		mlv_allforum = (MyListView) findViewById(R.id.mlv_allforum);
		mlv_myforum = (MyListView) findViewById(R.id.mlv_myforum);

		mlv_allforum.setOnItemClickListener(this);
		mlv_allforum.setOnFootClickListener(this);
		mlv_myforum.setOnItemClickListener(this);
		mlv_myforum.setOnFootClickListener(this);
		// Each adapter holds its own list object, so adding to that list and notifying is enough
		// to refresh the view.
		allAdapter = new TopicSelectAdapter(listAll, this, this);
		mAdapter = new TopicSelectAdapter(listMy, this, this);
		allAdapter.setOnNEWBBSListener(this);
		mAdapter.setOnNEWBBSListener(this);
		mlv_allforum.setAdapter(allAdapter);
		mlv_myforum.setAdapter(mAdapter);
	}

	// 全部
	public void getBBSList1() {
		// The map is shared with getBBSList2 and doPraise and must be cleared, or a stale key such
		// as the chapter id would be sent again.
		hashMap.clear();
		hashMap.put("bbsDto.bbsShare.recruit.id", recruitId);
		hashMap.put("bbsDto.user.id", AbleApplication.userId);
		if (bbsGroupId != null) {
			hashMap.put("bbsDto.bbsShare.bbsGroup.id", bbsGroupId);
		}
		// A chapterId of "0" means no chapter filter, the same as null.
		if (chapterId != null && !"0".equals(chapterId)) {
			hashMap.put("bbsDto.bbsShare.chapter.id", chapterId);
		}
		hashMap.put("queryFilterBBS.tabType", "1");
		hashMap.put("pageBean.index", page1 + 1 + "");
		hashMap.put("pageBean.count", pageSize + "");
		// The reply comes back to handleMessage as message 1.
		ThreadPoolUtils.execute(handler, bbsUrl, hashMap, 1);
	}

	// 我发表的
	public void getBBSList2() {
		hashMap.clear();
		hashMap.put("bbsDto.bbsShare.recruit.id", recruitId);
		hashMap.put("bbsDto.user.id", AbleApplication.userId);
		if (bbsGroupId != null) {
			hashMap.put("bbsDto.bbsShare.bbsGroup.id", bbsGroupId);
		}
		if (chapterId != null && !"0".equals(chapterId)) {
			hashMap.put("bbsDto.bbsShare.chapter.id", chapterId);
		}
		hashMap.put("queryFilterBBS.tabType", "2");
		hashMap.put("pageBean.index", page2 + 1 + "");
		hashMap.put("pageBean.count", pageSize + "");
		// The reply comes back as message 3.
		ThreadPoolUtils.execute(handler, bbsUrl, hashMap, 3);
	}
	
	/**
	 * Only bbsDtoApps is read from the list replies.
	 */
	private class Json {
		private ArrayList<NEWBBSTopic> bbsDtoApps;
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			Json json1 = gson.fromJson((String)msg.obj, type);
			// Post-increment means the first reply after a reset sees 0 and clears the list, and
			// the counter becomes 1. The page1 == 1 checks below therefore identify that first
			// page.
			if (page1++ == 0) {
				listAll.clear();
			}
			if (json1.bbsDtoApps != null && json1.bbsDtoApps.size() != 0) {
				for (NEWBBSTopic b : json1.bbsDtoApps) {
					b.recruitId = recruitId;
					// recruitId is copied onto each topic, and createTimeLong is formatted into
					// the display string as month-day/hour:minute.
					b.createTime = DateFormat.format("MM-dd/kk:mm", b.createTimeLong)
							.toString();
					listAll.add(b);
				}
				if (page1 == 1) {
					mlv_allforum.setVisibility(View.VISIBLE);
					mlv_myforum.setVisibility(View.GONE);
					notopic.setVisibility(View.GONE);
				}
				// A short page means nothing is left. For example, 13 of 20 calls onLoadFinal,
				// while exactly 20 calls onLoadComplete and allows another footer load.
				if (json1.bbsDtoApps.size() < pageSize) {
					mlv_allforum.onLoadFinal();
				} else {
					mlv_allforum.onLoadComplete();
				}
				allAdapter.notifyDataSetChanged();
			} else {
				// An empty first page replaces both lists with the no-topic image.
				if (page1 == 1) {
					mlv_allforum.setVisibility(View.GONE);
					mlv_myforum.setVisibility(View.GONE);
					notopic.setVisibility(View.VISIBLE);
				}
				mlv_allforum.onLoadFinal();
			}
			break;
		case 2 :
			priseY = false;
			item.setClickable(true);
			for (NEWBBSTopic b : listAll) {
				// msg.arg1 carries the topic id that doPraise passed. Both lists are toggled
				// because one topic can be in both. For example, state 0 with count 5 becomes
				// state 1 with count 6.
				if (b.id == msg.arg1) {
					b.praiseState = b.praiseState == 0 ? 1 : 0;
					b.praiseCount = b.praiseState == 1 ? b.praiseCount + 1
							: b.praiseCount - 1;
					showToast(b.praiseState == 1 ? "点赞成功" : "已取消赞");
				}
			}
			for (NEWBBSTopic b : listMy) {
				if (b.id == msg.arg1) {
					b.praiseState = b.praiseState == 0 ? 1 : 0;
					b.praiseCount = b.praiseState == 1 ? b.praiseCount + 1
							: b.praiseCount - 1;
					showToast(b.praiseState == 1 ? "点赞成功" : "已取消赞");
				}
			}
			allAdapter.notifyDataSetChanged();
			mAdapter.notifyDataSetChanged();
			break;
		case 3 :
			Json json2 = gson.fromJson((String)msg.obj, type);
			if (page2++ == 0) {
				listMy.clear();
			}
			if (json2.bbsDtoApps != null && json2.bbsDtoApps.size() != 0) {
				for (NEWBBSTopic b : json2.bbsDtoApps) {
					b.recruitId = recruitId;
					b.createTime = DateFormat.format("MM-dd/kk:mm", b.createTimeLong)
							.toString();
					listMy.add(b);
				}
				// The own list is made visible only for its first page while tab 2 is showing.
				// Unlike case 1, an empty result shows no image.
				if (page2 == 1 && tabType == 2) {
					mlv_myforum.setVisibility(View.VISIBLE);
					mlv_allforum.setVisibility(View.GONE);
				}
				if (json2.bbsDtoApps.size() < pageSize) {
					mlv_myforum.onLoadFinal();
				} else {
					mlv_myforum.onLoadComplete();
				}
				mAdapter.notifyDataSetChanged();
			} else {
				mlv_myforum.onLoadFinal();
			}
			break;
		default:
			break;
		}
		if(priseY && msg.what == 2){
			priseY = false;
			item.setClickable(true);
		}
		return super.handleMessage(msg);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftBtn:
			if (isChange) {
				// Tells the caller the forum changed so it can reload.
				setResult(110);
			}
			finish();
			break;
		case R.id.rb1:
			tabType = 1;
			if (checkedId != R.id.rb1) {
				tv1.setTextColor(getResources().getColor(R.color.common));
				flag1.setBackgroundResource(R.color.common);
				tv2.setTextColor(getResources()
						.getColor(R.color.small_black));
				flag2.setBackgroundResource(R.color.transparent);
				checkedId = R.id.rb1;
				mlv_myforum.setVisibility(View.GONE);
				// The all-topics list stays hidden if it has no topics, leaving the no-topic image
				// showing.
				if (listAll.size() != 0) {
					mlv_allforum.setVisibility(View.VISIBLE);
				}
				allAdapter.setData(listAll);
			}
			break;
		case R.id.rb2:
			tabType = 2;
			// The tab views switch on every tap, before the checkedId guard.
			mlv_allforum.setVisibility(View.GONE);
			if (listMy.size() != 0) {
				mlv_myforum.setVisibility(View.VISIBLE);
			}
			if (checkedId != R.id.rb2) {
				tv2.setTextColor(getResources().getColor(R.color.common));
				flag2.setBackgroundResource(R.color.common);
				tv1.setTextColor(getResources()
						.getColor(R.color.small_black));
				flag1.setBackgroundResource(R.color.transparent);
				checkedId = R.id.rb2;
				// Own topics are fetched only the first time this tab opens. Later loads come from
				// pull-to-refresh or the footer.
				if (!isRefresh) {
					pd.show();
					getBBSList2();
					isRefresh = true;
				}
				mAdapter.setData(listMy);
			}
			break;
		case R.id.add:
			// checkedId is only ever set to rb1 or rb2, so this test always passes.
			if (checkedId != R.id.add) {
				Intent intent = new Intent(this, NewBBSTopicActivity.class);
				intent.putExtra("isTeacher", isTeacher);
				intent.putExtra("stuClassId", bbsClassIds);
				intent.putExtra("courseId", courseId);
				intent.putExtra("recruitId", recruitId);
				intent.putExtra("bbsClassIds", bbsClassIds);
				intent.putExtra("chapterId", chapterId);
				intent.putExtra("bbsGroupId", bbsGroupId);
				intent.putExtra("from", from);
				// The posting screen returns 600 for request 300, which reloads both lists below.
				startActivityForResult(intent, 300);
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		NEWBBSTopic.LastReply lr;
		// Request 100 comes from the detail screens, and result 100 resets and reloads both lists.
		if (requestCode == 100 && resultCode == 100) {
			page1 = 0;
			getBBSList1();
			page2 = 0;
			getBBSList2();
			isChange = true;
		} else if (requestCode == 100 && resultCode == 101) {
			// A new reply increments replayCount and stores the latest reply on the first matching
			// topic in each list.
			int id = data.getIntExtra("id", -1);
			lr = (NEWBBSTopic.LastReply) data.getSerializableExtra("data");
			for (int i = 0; i < listAll.size(); i++) {
				if (id==listAll.get(i).id) {
					listAll.get(i).replayCount++;
					listAll.get(i).lastReply = lr;
					break;
				}
			}
			for (int i = 0; i < listMy.size(); i++) {
				if (id==listMy.get(i).id) {
					listMy.get(i).replayCount++;
					listMy.get(i).lastReply = lr;
					break;
				}
			}
			allAdapter.notifyDataSetChanged();
			mAdapter.notifyDataSetChanged();
		} else if (requestCode == 200 && resultCode == 200) {
			bbsClassIds = data.getStringExtra("bbsClassIds");
			page1 = 0;
			getBBSList1();
			page2 = 0;
			getBBSList2();
		} else if (resultCode == 109) {
			int id = data.getIntExtra("id", -1);
			for (int i = 0; i < (tabType == 1 ? listAll : listMy).size(); i++) {
				if (id == (tabType == 1 ? listAll : listMy).get(i).id) {
					(tabType == 1 ? listAll : listMy).get(i).browseCount++;
					break;
				}
			}
			allAdapter.notifyDataSetChanged();
			mAdapter.notifyDataSetChanged();
		} else if (requestCode == 100 && resultCode == 102) {
			// Copies the praise state and count back from the detail screen and counts the view.
			int id = data.getIntExtra("id",  -1);
			int praiseState = data.getIntExtra("praiseState", 0);
			int praiseCount = data.getIntExtra("praiseCount",  0);
			for (int i = 0; i < listAll.size(); i++) {
				if (id == listAll.get(i).id) {
					listAll.get(i).browseCount++;
					listAll.get(i).praiseState = praiseState;
					listAll.get(i).praiseCount = praiseCount;
					break;
				}
			}
			for (int i = 0; i < listMy.size(); i++) {
				if (id == listMy.get(i).id) {
					listMy.get(i).browseCount++;
					listMy.get(i).praiseState = praiseState;
					listMy.get(i).praiseCount = praiseCount;
					break;
				}
			}
			allAdapter.notifyDataSetChanged();
			mAdapter.notifyDataSetChanged();
		} else if (requestCode == 300 && resultCode == 600) {
			page1 = 0;
			getBBSList1();
			page2 = 0;
			getBBSList2();
			isChange = true;
		} else if (resultCode == 110) {
			page1 = 0;
			getBBSList1();
			page2 = 0;
			getBBSList2();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key behaves like the left button.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (isChange) {
				setResult(110);
			}
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onBBSClick(NEWBBSTopic bbs, int type, View item) {
		Intent intent ;
		boolean teacher;
		switch (type) {
		case 1 :
			// The row stays unclickable until reply code 2 re-enables it.
			priseY = true;
			this.item = item;
			item.setClickable(false);
			doPraise(bbs.id);
			break;
		case 2 :
			intent = new Intent(this, NEWBBSInfoActivity.class);
			intent.putExtra("recruitId", recruitId);
			intent.putExtra("courseId", courseId);
			intent.putExtra("isTeacher", isTeacher);
			intent.putExtra("classes", classes);
			intent.putExtra("NEWBBSTopic", bbs);
			intent.putExtra("assType", assType);
			intent.putExtra("bbsId", bbs.id + "");
			startActivityForResult(intent, 100);
			break;
		case 3 :
			teacher = false;
			intent = new Intent(this, NEWBBSInfoReplySecondActivity.class);
			intent.putExtra("recruitId", recruitId);
			intent.putExtra("courseId", courseId);
			intent.putExtra("isTeacher", isTeacher);
			intent.putExtra("teacher", teacher);
			intent.putExtra("classes", classes);
			intent.putExtra("lastReply", bbs.lastReply);
			// This path reads bbs.lastReply.user.id, so it requires a topic that has a last reply.
			intent.putExtra("topic.user.id", bbs.lastReply.user.id);
			intent.setType("lastReply");
			intent.putExtra("bbsId", bbs.id + "");
			startActivityForResult(intent, 100);
			break;
		default :
			break;
		}
	}
	
	public void doPraise(int bbsId) {
		pd.show();
		hashMap.clear();
		hashMap.put("type", "1");
		hashMap.put("bbsPraise.bbs.id", String.valueOf(bbsId));
		hashMap.put("bbsPraise.userId", AbleApplication.userId);
		// bbsId is passed as an extra argument so the reply's arg1 can find the topic.
		ThreadPoolUtils.execute(handler, urlPraise, hashMap, 2, bbsId);

		}
	@Override
	public void onClick() {
		if (tabType == 1) {
			getBBSList1();
		} else {
			getBBSList2();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		// Resets only the current tab's counter, so its next reply replaces the list instead of
		// appending to it.
		if (tabType == 1) {
			page1 = 0;
		} else {
			page2 = 0;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Releases the player shared by all audio clicks.
		mp.release();
		super.onDestroy();
	}

	@Override
	public void onRefresh() {
		pd.show();
		if (tabType == 1) {
			page1 = 0;
			getBBSList1();
		} else {
			page2 = 0;
			getBBSList2();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 0 is ignored and the rest are offset by one, so position 3 opens index 2.
		if(position !=0){
			NEWBBSTopic bbs;
			if (tabType == 1 && listAll != null && listAll.size() > position - 1) {
				bbs = listAll.get(position - 1);
			} else if (tabType == 2 && listMy != null&& listMy.size() > position - 1) {
				bbs = listMy.get(position - 1);
			} else {
				return;
			}
			Intent intent = new Intent(this, NEWBBSInfoActivity.class);
			boolean sTeacher = false;
			// A user with isTeacher "2" counts as the topic's teacher when the topic's class id is
			// in classes.
			if ("2".equals(isTeacher)) {
				for (MyClass mc : classes) {
					if (mc.classId.equals(bbs.bbsClassId + "")) {
						sTeacher = true;
						break;
					}
				}
			}
			intent.putExtra("recruitId", recruitId);
			intent.putExtra("courseId", courseId);
			intent.putExtra("teacher", sTeacher);
			intent.putExtra("isTeacher", isTeacher);
			intent.putExtra("classes", classes);
			intent.putExtra("NEWBBSTopic", bbs);
			intent.putExtra("assType", assType);
			intent.putExtra("bbsId", bbs.id + "");
			startActivityForResult(intent, 100);
		}
	}

	@Override
	public void onUpdatePicture(int picIndex, int mpvIndex,
			boolean isDel, String id) {
	}

	// 查看图片
	@Override
	public void showPicture(Bitmap bm) {
		// Null bitmaps are ignored.
		if (bm != null) {
			showImageUtil.showImage(bm);
		}
	}

	// 点击录音时播放录音文件
	@Override
	public void onAudioClick(int flag, int fileIndex) {
		String url = null;
		if (tabType==1) {
			// flag is the topic's index in the current tab's list and fileIndex is the attachment.
			// Relative paths get IP.BASE_IMG prepended.
			url = listAll.get(flag).bbsDataApps.get(fileIndex).url;
			if (!url.startsWith("http://") && !url.startsWith("https://")) {
				url = IP.BASE_IMG + url;
			}
		}
		else if (tabType==2) {
			url = listMy.get(flag).bbsDataApps.get(fileIndex).url;
			if (!url.startsWith("http://") && !url.startsWith("https://")) {
				url = IP.BASE_IMG + url;
			}
		}
		// stop and reset return the shared player to idle, which setDataSource needs before a new
		// clip.
		mp.stop();
		mp.reset();
		showToast("音频准备中...");
		
		try {
			mp.setDataSource(url);
			// Preparation is asynchronous, and onPrepared starts playback.
			mp.prepareAsync();
		} catch (Exception e) {
			showToast("文件地址有误");
			e.printStackTrace();
		}
		mp.setOnPreparedListener(this);
		mp.setOnCompletionListener(this);
	}

	@Override
	public void onCompletion(MediaPlayer arg0) {
		showToast("播放结束");
	}

	@Override
	public void onPrepared(MediaPlayer arg0) {
		showToast("开始播放");
		mp.start();
	}
}
