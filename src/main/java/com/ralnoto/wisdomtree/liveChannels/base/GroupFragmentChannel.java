/*
 * Builds the live-channel home list: a banner pager and live-count notice in the list header, a
 * hot-recommendation row and one row per salon channel in the list body, and a playback grid in
 * the footer. Loading is a chain of EventBus codes handled in onEventMainThread. The banner
 * request tagged 11 leads on to live count (2), the hot list (3), the tree image (7), salon
 * channels (4) and playback (5). Several steps skip their request and post the next code
 * themselves when the cache already holds data. Tapped items are turned into live, playback or
 * salon launches, with the tapped bean kept in a field until a student-info reply arrives. A Timer
 * advances the banner every five seconds between onResume and onPause, and pull-to-refresh clears
 * the rows and restarts the chain.
 */
package com.ralnoto.wisdomtree.liveChannels.base;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.liveChannels.adapter.LiveBannerAdapter;
import com.ralnoto.wisdomtree.liveChannels.adapter.LiveListAdapter1;
import com.ralnoto.wisdomtree.liveChannels.adapter.PlayBackAdapter;
import com.ralnoto.wisdomtree.liveChannels.bean.BackBean;
import com.ralnoto.wisdomtree.liveChannels.bean.BackBeanResponse;
import com.ralnoto.wisdomtree.liveChannels.bean.BannnerBean;
import com.ralnoto.wisdomtree.liveChannels.bean.BannnerBeanResponse;
import com.ralnoto.wisdomtree.liveChannels.bean.HotBean;
import com.ralnoto.wisdomtree.liveChannels.bean.HotRecommendBean;
import com.ralnoto.wisdomtree.liveChannels.bean.LiveCountResponse;
import com.ralnoto.wisdomtree.liveChannels.bean.LiveListBean;
import com.ralnoto.wisdomtree.liveChannels.bean.StudentInfoResponse;
import com.ralnoto.wisdomtree.liveChannels.bean.TreeImageresponse;
import com.ralnoto.wisdomtree.liveChannels.bean.TreeSalonBeanResponse;
import com.ralnoto.wisdomtree.liveChannels.bean.TreeSalonRecyclerBean;
import com.ralnoto.wisdomtree.liveChannels.bean.TreeTitle;
import com.ralnoto.wisdomtree.liveChannels.presenter.LiveListPresenter;
import com.ralnoto.wisdomtree.liveChannels.utils.CommonUtil;
import com.ralnoto.wisdomtree.liveChannels.utils.EventCenter;
import com.ralnoto.wisdomtree.liveChannels.utils.LogUtil;
import com.ralnoto.wisdomtree.liveChannels.utils.MyListView2;
import com.ralnoto.wisdomtree.liveChannels.utils.MyViewpager;
import com.ralnoto.wisdomtree.liveChannels.utils.SharedPreferencesUtils;
import com.ralnoto.wisdomtree.liveChannels.view.LivePreviewListActivity;
import com.ralnoto.wisdomtree.liveChannels.view.PlayBackActivity;
import com.ralnoto.wisdomtree.liveChannels.view.SearchActivity;
import com.ralnoto.wisdomtree.scan.GsonUtils;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.bumptech.glide.Glide;
import com.fly.refreshlibrary.view.scrollview.BounceGridView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Handles clicks from the header, footer and search bar, acts as the hot row's look callback, and
 * serves as the list's pull-to-refresh listener.
 */
public class GroupFragmentChannel extends CommonFragment<GroupFragmentChannel, LiveListPresenter> implements View.OnClickListener, LiveListAdapter1.OnClickLookListener , MyListView2.OnRefreshListener{
	private static final String TAG = GroupFragmentChannel.class.getSimpleName();
	MyListView2 mListView;
	/**
	 * Rows of the main list, shared with adapters: a hot row with flag 0 added in case 7 and one
	 * salon row with flag 1 per channel added in case 4; emptied on refresh.
	 */
	List<LiveListBean> liveLists = new ArrayList<>();
	private MyViewpager mViewPager;
	LiveListAdapter1 adapters;
	ImageView live_noti;
	private LiveBannerAdapter bannerAdapter;
	/**
	 * Each tapped item kind is kept in its own field so that its reply case (13, 17, 18, 22, 24 or
	 * 26) can launch with it once the student-info request returns; a second tap of the same kind
	 * before the reply replaces it.
	 */
	private BannnerBean bannerBean;
	private HotRecommendBean hrb;
	private TreeTitle mTreeTitle;
	private TreeSalonRecyclerBean treeSalonRecyclerBean;
	RelativeLayout live_list_count_noti_rl;
	/**
	 * Hot-batch index passed to change(); it stays within 1..3 and is reset to 1 on refresh.
	 */
	int count = 1;
	View  view_one,view_two;
	private View head;
	private View foot;
	TextView head_hot_title;
	BounceGridView live_list_grid_playback;
	List<BackBean> playBackLists = new ArrayList<>();
	PlayBackAdapter mPlayBackAdapter = null;
	TextView foot_high_back,live_list_see_all ;
	View foot_high_back_view1,foot_high_back_view2;
	private BackBean backBean;
	/**
	 * Both are null until startTimer runs and again after stopTimer, so a resume always schedules
	 * a fresh pair.
	 */
	private Timer mTimer = null;
	private TimerTask mTimerTask = null;
	boolean isPause = true;
	TextView live_list_count_noti,live_list_count_noti_text;

	@Override
	protected LiveListPresenter createPresent() {
		return new LiveListPresenter();
	}

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container) {
		return LayoutInflater.from(context).inflate(R.layout.live_list_fragment, container, false);
	}

	@Override
	protected void initViewsAndEvents() {

		// Channel name to tagline; case 4 copies the matching entry into each salon row's tag, and
		// a channel whose name is not a key gets null.
		maps.put("洞见", "凝练思想");
		maps.put("蹭课", "重回课堂");
		maps.put("读书", "悟良知");
		maps.put("倾听", "分享情怀");

		mListView = (MyListView2) view.findViewById(R.id.live_list_view_refresh);

		// Header and footer are inflated against the list for layout params but not attached, then
		// added as list header and footer; initData sets the adapter afterwards.
		head = LayoutInflater.from(context).inflate(R.layout.head_live_change, mListView, false);
		foot = LayoutInflater.from(context).inflate(R.layout.foot_live_change, mListView, false);
		mListView.addHeaderView(head);
		mListView.addFooterView(foot);
		mListView.moveFootView();
		mListView.setonRefreshListener(this);
		// Doubles the platform's default scroll friction, so flings slow down twice as fast.
		mListView.setFriction(ViewConfiguration.getScrollFriction() * 2);
		mListView.smoothScrollBy(0, 0);
		// initHead needs head and initFoot needs foot, so both run only after inflation.
		initHead();
		initFoot();
		genericFindViewById(R.id.live_banner_title_bar_search).setOnClickListener(this);
	}


	@Override
	protected void initData(Bundle savedInstanceState) {
		// The dialog stays up until case 5 closes it at the end of the load chain.
		dialog.show();
		hashMap.clear();
		// Starts the load chain: the banner request is tagged 11, and case 11 continues it.
		ThreadPoolUtils.execute(handler, RequestInter.banner, hashMap, 11, 11);
		liveLists.clear();
		// The adapter holds liveLists itself, so later cases only add rows to that list and call
		// notifyDataSetChanged.
		adapters = new LiveListAdapter1(liveLists, getActivity(), this);
		mListView.setAdapter(adapters);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stopping here and starting in onResume keeps the banner from auto-advancing while the
		// fragment is paused.
		stopTimer();
	}

	@Override
	public void onResume() {
		super.onResume();
		startTimer();
	}

	@Override
	public void onClick(View v) {
		// Each of the three registered views opens its own activity; any other id is ignored.
		switch (v.getId()) {

			case R.id.live_list_see_all:
				startActivity(new Intent(context, PlayBackActivity.class));
				break;
			case R.id.live_list_count_noti_rl:
				startActivity(new Intent(context, LivePreviewListActivity.class));
				break;
			case R.id.live_banner_title_bar_search:
				startActivity(new Intent(context, SearchActivity.class));
				break;
		}
	}

	// 换一批热门推荐
	@Override
	public void onClickLookListener(int position) {
		// position indexes liveLists, so it must be a row the adapter currently shows.
		LiveListBean liveListBean = liveLists.get(position);
		if (liveListBean != null) {
			if (liveListBean.hotRecommendLists != null) {
				liveListBean.hotRecommendLists.clear();
			}
			// count cycles 1, 2, 3: starting from 1, successive taps give 2, 3, 1, 2, and change()
			// receives the new value.
			count++;
			if (count > 3) {
				count = 1;
			}
			liveListBean.hotRecommendLists = change(count);

			// watchCount is rewritten through CommonUtil.getStringNum for display, and a null or
			// empty value becomes an empty string.
			if (liveListBean.hotRecommendLists != null && liveListBean.hotRecommendLists.size() > 0) {
				for (int i = 0; i < liveListBean.hotRecommendLists.size(); i++) {
					// duration stays in seconds: HotRecommendAdapter formats it when it binds the row.
					if (!TextUtils.isEmpty(liveListBean.hotRecommendLists.get(i).watchCount)) {
						liveListBean.hotRecommendLists.get(i).watchCount = CommonUtil.getStringNum(liveListBean.hotRecommendLists.get(i).watchCount);
					} else {
						liveListBean.hotRecommendLists.get(i).watchCount = "";
					}
				}
			}
			if(liveListBean.hotRecommendLists!=null){
				LogUtil.e("推荐大小", "" + liveListBean.hotRecommendLists.size());
			}
			// The changed bean is put back at the same position before the adapter redraws.
			liveLists.set(position, liveListBean);
			adapters.notifyDataSetChanged();
		}
	}

	@Override
	public void onRefresh() {
		// Resets the hot-batch cycle and empties the rows. It also clears the stored per-live info
		// that the tap cases look up before asking the server, then restarts the chain with the
		// banner request tagged 11.
		count=1;
		liveLists.clear();
		adapters.notifyDataSetChanged();
		hashMap.clear();
		AbleApplication.config.clearLiveListInfo();
		ThreadPoolUtils.execute(handler, RequestInter.banner, hashMap, 11, 11);
	}


	private void initFoot() {
		live_list_grid_playback = (BounceGridView) foot.findViewById(R.id.live_list_grid_playback);
		foot_high_back_view1  = foot.findViewById(R.id.foot_high_back_view1);
		foot_high_back_view2  = foot.findViewById(R.id.foot_high_back_view2);
		foot_high_back  = (TextView) foot.findViewById(R.id.foot_high_back);
		live_list_see_all  = (TextView) foot.findViewById(R.id.live_list_see_all);
		live_list_see_all.setOnClickListener(this);
	}

	private void initDataFoot(){
		// Footer visibility depends only on whether the cached playback response exists. When
		// present, its rt list replaces playBackLists and the title, dividers and see-all link
		// show. When absent, they are hidden and the previous list is kept.
		BackBeanResponse backBeanResponse = (BackBeanResponse) getCache().getAsObject("backBeanResponse1");
		if(backBeanResponse!=null){
			playBackLists.clear();
			playBackLists = backBeanResponse.rt;
			foot_high_back_view1.setVisibility(View.VISIBLE);
			foot_high_back_view2.setVisibility(View.VISIBLE);
			foot_high_back.setVisibility(View.VISIBLE);
			live_list_see_all.setVisibility(View.VISIBLE);
		}else{
			foot_high_back_view1.setVisibility(View.GONE);
			foot_high_back_view2.setVisibility(View.GONE);
			foot_high_back.setVisibility(View.GONE);
			live_list_see_all.setVisibility(View.GONE);
		}
		Log.e("精彩回放的数据*********",""+playBackLists.size());
		// A new adapter is built each time case 5 runs, so the grid always shows the current
		// playBackLists object.
		mPlayBackAdapter = new PlayBackAdapter(context,playBackLists);
		live_list_grid_playback.setAdapter(mPlayBackAdapter);
	}
	private void initHead() {
		initViewHead();
		initEventHead();
	}

	private void initEventHead() {
		// onPageSelected records the page in mBannerPosition, so the timer's next step continues
		// from a page the user swiped to, and from the reset page after a wrap.
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				mBannerPosition = position;
				setIndicator(position);

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	private void setIndicator(int position) {
		int mOldPosition = position % DEFAULT_BANNER_SIZE;
	}

	@TargetApi(23)
	private void initViewHead() {
		live_list_count_noti_rl = (RelativeLayout) head.findViewById(R.id.live_list_count_noti_rl);
		live_list_count_noti = (TextView) head.findViewById(R.id.live_list_count_noti);
		live_list_count_noti_text = (TextView) head.findViewById(R.id.live_list_count_noti_text);
		head_hot_title = (TextView) head.findViewById(R.id.head_hot_title);
		live_noti = (ImageView) head.findViewById(R.id.live_list_count_noti_image);
		view_one = head.findViewById(R.id.activity_banner_view_one);
		view_two = head.findViewById(R.id.activity_banner_view_two);

		live_list_count_noti_rl.setOnClickListener(this);
		mViewPager = (MyViewpager) head.findViewById(R.id.view_pager);
		// With clipping off, pages can draw outside their bounds and into the pager's padding;
		// together with the 15-pixel margin and two offscreen pages kept on each side,
		// neighbouring banners stay drawn beside the current one.
		mViewPager.setClipChildren(false);
		mViewPager.setClipToPadding(false);
		mViewPager.setOffscreenPageLimit(2);
		mViewPager.setPageMargin(15);
		mViewPager.setScrollable(true);

		// Only records whether a finger is down, which the timer checks to skip auto-advance;
		// returning false leaves the event to the pager so swiping still works.
		mViewPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE:
					mIsUserTouched = true;

					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					mIsUserTouched = false;
					break;
				}
				return false;
			}
		});
	}

	private void initDataHeadLiveCount(){
		// liveCount takes priority over preLiveCount: a non-null liveCount decides alone, and "0"
		// hides the notice even if preLiveCount is not zero. For example, liveCount "3" shows 3
		// with the started text and live_n icon, while liveCount null with preLiveCount "2" shows
		// 2 with the upcoming text. With no cached response or a null rt, visibility is left
		// unchanged.
		LiveCountResponse liveCountResponse = (LiveCountResponse) getCache().getAsObject("liveCountResponse");
		if(liveCountResponse!=null&&liveCountResponse.rt!=null){
			if(liveCountResponse.rt.liveCount!=null){
				if("0".equals(liveCountResponse.rt.liveCount)){
					showHideLiveCount(false);
				}else{
					showHideLiveCount(true);
					live_list_count_noti.setText(liveCountResponse.rt.liveCount);
					live_list_count_noti_text.setText("场直播已经开始，赶快去占座！");
					Glide.with(this).load(R.mipmap.live_n).asBitmap().into(live_noti);
				}
			}else if(liveCountResponse.rt.preLiveCount!=null){
				if("0".equals(liveCountResponse.rt.preLiveCount)){
					showHideLiveCount(false);
				}else{
					showHideLiveCount(true);
					live_list_count_noti.setText(liveCountResponse.rt.preLiveCount);
					live_list_count_noti_text.setText("场直播即将开始，赶快去预约吧！");
					Glide.with(this).load(R.mipmap.live_none).asBitmap().into(live_noti);
				}
			}else{
				showHideLiveCount(false);
			}
		}
	}

	/**
	 * Shows or hides the notice row together with the two views around it.
	 */
	private void showHideLiveCount(boolean blan){
		if(blan){
			live_list_count_noti_rl.setVisibility(View.VISIBLE);
			view_two.setVisibility(View.VISIBLE);
			view_one.setVisibility(View.VISIBLE);
		}else{
			live_list_count_noti_rl.setVisibility(View.GONE);
			view_two.setVisibility(View.GONE);
			view_one.setVisibility(View.GONE);
		}
	}
	private void initDataHead() {
		// Only a cached, non-empty banner list updates DEFAULT_BANNER_SIZE and bannerlists;
		// otherwise the adapter is rebuilt from the previous values.
		BannnerBeanResponse bannnerBeanResponse = (BannnerBeanResponse) getCache().getAsObject("bannnerBean");
		if (bannnerBeanResponse != null && bannnerBeanResponse.rt != null && bannnerBeanResponse.rt.size() > 0) {
			DEFAULT_BANNER_SIZE = bannnerBeanResponse.rt.size();
			for (int i = 0; i < bannnerBeanResponse.rt.size(); i++) {
				if (!TextUtils.isEmpty(bannnerBeanResponse.rt.get(i).watchCount)) {
					bannnerBeanResponse.rt.get(i).watchCount = CommonUtil.getStringNum(bannnerBeanResponse.rt.get(i).watchCount);
				} else {
					bannnerBeanResponse.rt.get(i).watchCount = "";
				}
			}
			bannerlists.clear();
			bannerlists = bannnerBeanResponse.rt;
		}
		// The adapter gets the real banner count and 100000, the same bound the timer wraps at,
		// and a fresh adapter is set on every call.
		bannerAdapter = new LiveBannerAdapter(getActivity(), bannerlists, DEFAULT_BANNER_SIZE, 100000, mViewPager);
		mViewPager.setAdapter(bannerAdapter);
	}

	private void startTimer() {
		// An existing timer and task are reused; after stopTimer both are null, so a new pair is
		// built.
		if (mTimer == null) {
			mTimer = new Timer();
		}

		// 每5秒让banner滚动到下一张图片
		if (mTimerTask == null) {
			mTimerTask = new TimerTask() {
				@Override
				public void run() {
					// This runs on the Timer thread, not the UI thread. The position update and the
					// page change are posted to the UI thread. Auto-advance is skipped while a finger
					// is down on the pager.
					if (!mIsUserTouched) {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// With 4 banners, positions advance 5, 6 and onward up to 99998.
								// The next tick computes 99999 and jumps without animation to page
								// 3, which is 4 minus 1. onPageSelected then sets mBannerPosition
								// to 3, so counting continues from there.
								mBannerPosition = (mBannerPosition + 1) % 100000;
								if (mBannerPosition == 99999) {
									mViewPager.setCurrentItem(DEFAULT_BANNER_SIZE - 1, false);
								} else {
									mViewPager.setCurrentItem(mBannerPosition);
								}
							}
						});

					}
				}
			};
		}
		// First advance comes 5 seconds after resume, then every 5 seconds.
		if (mTimer != null && mTimerTask != null)
			mTimer.schedule(mTimerTask, 5000, 5000);
	}

	private void stopTimer() {
		// A cancelled Timer or TimerTask cannot be scheduled again, so both are dropped here and
		// rebuilt by startTimer.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}

		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
	}

	@Override
	protected boolean isBindEventBusHere() {
		return true;
	}

	@Override
	@Subscribe
	public void onEventMainThread(EventCenter eventCenter) {
		// Codes 2 to 11 drive the loading chain; codes 13 to 27 launch a live, playback or salon
		// from a tapped item.
		switch (eventCenter.getEventCode()) {
			case 2:
				// A cached non-empty hot list skips the request and posts 3, the same code the
				// request carries, so both paths continue in case 3.
				HotBean hotBeanC = (HotBean) getCache().getAsObject("hotRecommendBean");
				if (hotBeanC != null && hotBeanC.hot != null && hotBeanC.hot.size() > 0) {
					Log.e(TAG, "热门推荐走的缓存");
					EventBus.getDefault().post(new EventCenter(3));
				} else {
					hashMap.clear();
					ThreadPoolUtils.execute(handler, RequestInter.hot, hashMap, 3, 3);
				}
				// The live-count notice is filled from the cached live-count response, whichever
				// path the hot list took.
				initDataHeadLiveCount();
				break;
			case 3:
				hashMap.clear();
				// Case 3 always requests the tree image, tagged 7, whether or not the hot list
				// came from cache.
				ThreadPoolUtils.execute(handler, RequestInter.treeImage, hashMap, 7, 7);
				break;
			case 4:
				// A cached non-empty playback list posts 5 at once; otherwise the first page of
				// four items is requested, tagged 5.
				BackBeanResponse backBeanResponseC = (BackBeanResponse) getCache().getAsObject("backBeanResponse1");
				if (backBeanResponseC != null && backBeanResponseC.rt != null && backBeanResponseC.rt.size() > 0) {
					EventBus.getDefault().post(new EventCenter(5));
					LogUtil.e(TAG, "精彩回放走的缓存");
				} else {
					hashMap.clear();
					hashMap.put("page", "1");
					hashMap.put("pageSize", "4");
					LogUtil.e(TAG, "精彩回放请求参数 = " + RequestInter.backLive);
					ThreadPoolUtils.execute(handler, RequestInter.backLive, hashMap, 5, 5);
				}

				// Salon rows come from the cached channel groups; if that cache is empty, no rows
				// are added and the titles are not saved.
				TreeSalonBeanResponse treeSalonBeanResponse = (TreeSalonBeanResponse) getCache().getAsObject("treeSalonBeanResponse");
				if (treeSalonBeanResponse != null) {
					mTreeTitle = new TreeTitle();
					mTreeTitle.treeTitles.clear();
					if (treeSalonBeanResponse.rt != null && treeSalonBeanResponse.rt.size() > 0) {
						for (int i = 0; i < treeSalonBeanResponse.rt.size(); i++) {
							// Each channel group becomes one row: flag 1, its channel name as
							// type, its index as type1, its tagline from maps, and its channel
							// list as recyclers.
							LiveListBean mLiveListBean = new LiveListBean();
							mLiveListBean.flag = 1;
							mLiveListBean.type = treeSalonBeanResponse.rt.get(i).channelName;
							mTreeTitle.treeTitles.add(treeSalonBeanResponse.rt.get(i).channelName);
							mLiveListBean.type1 = i;
							mLiveListBean.tag = maps.get(treeSalonBeanResponse.rt.get(i).channelName);
							if (treeSalonBeanResponse.rt.get(i) != null && treeSalonBeanResponse.rt.get(i).channel != null && treeSalonBeanResponse.rt.get(i).channel.size() > 0) {
								for (int j = 0; j < treeSalonBeanResponse.rt.get(i).channel.size(); j++) {
									// duration stays in seconds: TreeRecyclerViewAdapter formats it when it binds the row.
									if (!TextUtils.isEmpty(treeSalonBeanResponse.rt.get(i).channel.get(j).watchCount)) {
										// watchCount and planStartTime are rewritten for display
										// on the beans taken from the cache, with empty values set
										// to empty strings.
										treeSalonBeanResponse.rt.get(i).channel.get(j).watchCount = CommonUtil.getStringNum(treeSalonBeanResponse.rt.get(i).channel.get(j).watchCount);
									} else {
										treeSalonBeanResponse.rt.get(i).channel.get(j).watchCount = "";
									}

									if (!TextUtils.isEmpty(treeSalonBeanResponse.rt.get(i).channel.get(j).planStartTime)) {
										treeSalonBeanResponse.rt.get(i).channel.get(j).planStartTime = CommonUtil.formatDateTime1(treeSalonBeanResponse.rt.get(i).channel.get(j).planStartTime);
									} else {
										treeSalonBeanResponse.rt.get(i).channel.get(j).planStartTime = "";
									}
								}
							}
							mLiveListBean.recyclers.clear();
							mLiveListBean.recyclers = treeSalonBeanResponse.rt.get(i).channel;
							liveLists.add(mLiveListBean);
						}
						LogUtil.e("树下沙龙数据不为空", "*&&*&&&&&&&&&&&&&&&&&&&&&&&&%%%%%%%%%%%%%*********************" + treeSalonBeanResponse.rt.size());
					} else {
						LogUtil.e("树下沙龙数据为空", "树下沙龙数据为空");
					}
					adapters.notifyDataSetChanged();
					// Channel titles are saved both to the cache under mTreeTitle and to shared
					// preferences under sh_child.
					getCache().put("mTreeTitle", mTreeTitle);
					SharedPreferencesUtils.putStrListValue("sh_child", mTreeTitle.treeTitles);

				}

				break;
			case 5:
				// End of the load chain: the refresh spinner and the dialog shown in initData are
				// closed, then the footer is filled.
				mListView.onRefreshComplete();
				dialog.dismiss();
				initDataFoot();
				break;
			case 7:
				TreeSalonBeanResponse treeSalonBeanResponseC = (TreeSalonBeanResponse) getCache().getAsObject("treeSalonBeanResponse");
				// A cached non-empty salon list posts 4 at once; otherwise channel data is
				// requested, tagged 4, with the fixed parameters below.
				if (treeSalonBeanResponseC != null && treeSalonBeanResponseC.rt != null && treeSalonBeanResponseC.rt.size() > 0) {
					LogUtil.e(TAG, "树下子列表走的缓存");
					EventBus.getDefault().post(new EventCenter(4));
				} else {
					hashMap.clear();
					hashMap.put("channelName", "1");
					hashMap.put("page", "1");
					hashMap.put("pageSize", "1");
					ThreadPoolUtils.execute(handler, RequestInter.tree, hashMap, 4, 4);
				}

				TreeImageresponse treeImageresponse = (TreeImageresponse) getCache().getAsObject("treeImageresponse");

				// The hot row is added only when the cached hot list is non-empty. Its count and
				// image come from the cached tree image when that exists, and Long.valueOf needs
				// watchCount to be plain digits or it throws.
				HotBean hotBean = (HotBean) getCache().getAsObject("hotRecommendBean");
				if (hotBean != null && hotBean.hot != null && hotBean.hot.size() > 0) {
					for (int i = 0; i < hotBean.hot.size(); i++) {
						if (!TextUtils.isEmpty(hotBean.hot.get(i).watchCount)) {
							hotBean.hot.get(i).watchCount = CommonUtil.getStringNum(hotBean.hot.get(i).watchCount);
						} else {
							hotBean.hot.get(i).watchCount = "";
						}
					}
					LiveListBean mLiveListBean = new LiveListBean();
					mLiveListBean.hotRecommendLists.clear();
					mLiveListBean.hotRecommendLists = hotBean.hot;
					mLiveListBean.flag = 0;
					if (treeImageresponse != null && treeImageresponse.rt != null) {
						if (!TextUtils.isEmpty(treeImageresponse.rt.watchCount)) {
							mLiveListBean.count = CommonUtil.numberWithDelimiter(Long.valueOf(treeImageresponse.rt.watchCount));
						} else {
							mLiveListBean.count = "";
						}
						mLiveListBean.image = treeImageresponse.rt.logoPic;
					}
					liveLists.add(mLiveListBean);
					adapters.notifyDataSetChanged();
					// The header's hot title is shown only when the hot row was added.
					head_hot_title.setVisibility(View.VISIBLE);
				}else{
					head_hot_title.setVisibility(View.GONE);
				}
				break;
			case 11:
				hashMap.clear();
				// Banner data is in: live count is requested, tagged 2, and the banner pager is
				// rebuilt from cache.
				ThreadPoolUtils.execute(handler, RequestInter.liveCount, hashMap, 2, 2);
				initDataHead();
				break;

			//回放
			case 13:
				// Reply to the request made in case 14; launches playback for the hrb stored
				// there.
				StudentInfoResponse sir = (StudentInfoResponse) getCache().getAsObject("StudentInfoResponse");
				liveJumpUtil.JumpBack(sir, hrb.recruitId, Integer.parseInt(hrb.liveId), hrb.liveName, hrb.videoSize);
				break;
			case 14:
				// Tap cases 14, 16, 19, 21, 23 and 25 share one pattern: store the bean, look up
				// saved student info under liveId plus -live or -back, and launch at once when
				// found. Otherwise student info is requested with type 1 for live or 2 for
				// playback, tagged with the matching reply case. liveId must parse as an int or
				// Integer.parseInt throws.
				hrb = (HotRecommendBean) eventCenter.getData();
				String json13 = AbleApplication.config.getLiveListInfo(hrb.liveId+"-back");
				if (!TextUtils.isEmpty(json13)){
					StudentInfoResponse sir13= GsonUtils.toObject(json13, StudentInfoResponse.class);
					liveJumpUtil.JumpBack(sir13, hrb.recruitId, Integer.parseInt(hrb.liveId), hrb.liveName, hrb.videoSize);
				}else {
					hashMap.clear();
					hashMap.put("userId", AbleApplication.userId);
					hashMap.put("liveId", hrb.liveId);
					hashMap.put("type", "2");
					ThreadPoolUtils.execute(handler, RequestInter.findStudent, hashMap, 13, 13);
				}
				break;

			//开启沙龙
			case 15:
				// Salon launches in 15, 20 and 27 need no student info and pass the item's
				// duration instead.
				hrb = (HotRecommendBean) eventCenter.getData();
				liveJumpUtil.JumpShaLong(hrb.recruitId, Integer.parseInt(hrb.liveId), hrb.liveName, hrb.duration, hrb.videoSize);
				break;

			//开启直播
			case 16:
				// Live launch of a BannnerBean; reply case 17 reads bannerBean, so a later banner
				// tap before the reply changes what is launched.
				bannerBean = (BannnerBean) eventCenter.getData();
				String json15 = AbleApplication.config.getLiveListInfo(bannerBean.liveId + "-live");
				if (!TextUtils.isEmpty(json15)){
					StudentInfoResponse sir15 = GsonUtils.toObject(json15, StudentInfoResponse.class);
					liveJumpUtil.JumpLive(sir15, bannerBean.recruitId, Integer.parseInt(bannerBean.liveId), bannerBean.liveName, bannerBean.planStartTime, bannerBean.planEndTime, bannerBean.logoPic, bannerBean.speakerName, bannerBean.status);
				}else {
					hashMap.clear();
					hashMap.put("userId", AbleApplication.userId);
					hashMap.put("liveId", bannerBean.liveId);
					hashMap.put("type", "1");
					ThreadPoolUtils.execute(handler, RequestInter.findStudent, hashMap, 17, 17);
				}
				break;
			case 17:
				// Reply to case 16: the student info is read from the cache under
				// StudentInfoResponse.
				StudentInfoResponse sir1 = (StudentInfoResponse) getCache().getAsObject("StudentInfoResponse");
				liveJumpUtil.JumpLive(sir1, bannerBean.recruitId, Integer.parseInt(bannerBean.liveId), bannerBean.liveName, bannerBean.planStartTime, bannerBean.planEndTime, bannerBean.logoPic, bannerBean.speakerName, bannerBean.status);
				break;
			case 18:
				StudentInfoResponse sir2 = (StudentInfoResponse) getCache().getAsObject("StudentInfoResponse");
				liveJumpUtil.JumpBack(sir2, bannerBean.recruitId, Integer.parseInt(bannerBean.liveId), bannerBean.liveName, bannerBean.videoSize);
				break;
			case 19:
				bannerBean = (BannnerBean) eventCenter.getData();
				String json18 = AbleApplication.config.getLiveListInfo(bannerBean.liveId + "-back");
				// The answer comes back as event 18, which uses the bannerBean stored here.
				if (!TextUtils.isEmpty(json18)){
					StudentInfoResponse sir18 = GsonUtils.toObject(json18, StudentInfoResponse.class);
					liveJumpUtil.JumpBack(sir18, bannerBean.recruitId, Integer.parseInt(bannerBean.liveId), bannerBean.liveName, bannerBean.videoSize);
				}else {

					hashMap.clear();
					hashMap.put("userId", AbleApplication.userId);
					hashMap.put("liveId", bannerBean.liveId);
					hashMap.put("type", "2");
					ThreadPoolUtils.execute(handler, RequestInter.findStudent, hashMap, 18, 18);
				}
				break;
			case 20:
				bannerBean = (BannnerBean) eventCenter.getData();
				liveJumpUtil.JumpShaLong(bannerBean.recruitId, Integer.parseInt(bannerBean.liveId), bannerBean.liveName, bannerBean.duration, bannerBean.videoSize);
				break;
			case 21:
				// Playback of a BackBean; case 22 answers it using backBean.
				backBean = (BackBean) eventCenter.getData();
				String json20 = AbleApplication.config.getLiveListInfo(backBean.liveId + "-back");
				if (!TextUtils.isEmpty(json20)){
					StudentInfoResponse sir20 = GsonUtils.toObject(json20, StudentInfoResponse.class);
					liveJumpUtil.JumpBack(sir20, backBean.recruitId, Integer.parseInt(backBean.liveId), backBean.liveName, backBean.videoSize);
				}else {
				hashMap.clear();
				hashMap.put("userId", AbleApplication.userId);
				hashMap.put("liveId", backBean.liveId);
				hashMap.put("type", "2");
				ThreadPoolUtils.execute(handler, RequestInter.findStudent, hashMap, 22, 22);
				}
				break;
			case 22:
				StudentInfoResponse sir3 = (StudentInfoResponse) getCache().getAsObject("StudentInfoResponse");
				liveJumpUtil.JumpBack(sir3, backBean.recruitId, Integer.parseInt(backBean.liveId), backBean.liveName, backBean.videoSize);
				break;
			case 23:
				// Live launch of a salon item; case 24 answers it using treeSalonRecyclerBean.
				treeSalonRecyclerBean = (TreeSalonRecyclerBean) eventCenter.getData();
				String json22 = AbleApplication.config.getLiveListInfo(treeSalonRecyclerBean.liveId + "-live");
				if (!TextUtils.isEmpty(json22)){
					StudentInfoResponse sir22 = GsonUtils.toObject(json22, StudentInfoResponse.class);
					liveJumpUtil.JumpLive(sir22, treeSalonRecyclerBean.recruitId, Integer.parseInt(treeSalonRecyclerBean.liveId), treeSalonRecyclerBean.liveName, treeSalonRecyclerBean.planStartTime, treeSalonRecyclerBean.planEndTime, treeSalonRecyclerBean.logoPic, treeSalonRecyclerBean.speakerName, treeSalonRecyclerBean.status);
				}else {
					hashMap.clear();
					hashMap.put("userId", AbleApplication.userId);
					hashMap.put("liveId", treeSalonRecyclerBean.liveId);
					hashMap.put("type", "1");
					ThreadPoolUtils.execute(handler, RequestInter.findStudent, hashMap, 24, 24);
				}
				break;
			case 24:
				StudentInfoResponse sir4 = (StudentInfoResponse) getCache().getAsObject("StudentInfoResponse");
				liveJumpUtil.JumpLive(sir4, treeSalonRecyclerBean.recruitId, Integer.parseInt(treeSalonRecyclerBean.liveId), treeSalonRecyclerBean.liveName, treeSalonRecyclerBean.planStartTime, treeSalonRecyclerBean.planEndTime, treeSalonRecyclerBean.logoPic, treeSalonRecyclerBean.speakerName, treeSalonRecyclerBean.status);
				break;
			case 25:
				// Playback of a salon item, answered by case 26; the field is shared with cases 23
				// and 27, so a later salon tap replaces it before the reply.
				treeSalonRecyclerBean = (TreeSalonRecyclerBean) eventCenter.getData();
				String json24 = AbleApplication.config.getLiveListInfo(treeSalonRecyclerBean.liveId + "-back");
				if (!TextUtils.isEmpty(json24)){
					StudentInfoResponse sir24 = GsonUtils.toObject(json24, StudentInfoResponse.class);
					liveJumpUtil.JumpBack(sir24, treeSalonRecyclerBean.recruitId, Integer.parseInt(treeSalonRecyclerBean.liveId), treeSalonRecyclerBean.liveName, treeSalonRecyclerBean.videoSize);
				}else {
					hashMap.clear();
					hashMap.put("userId", AbleApplication.userId);
					hashMap.put("liveId", treeSalonRecyclerBean.liveId);
					hashMap.put("type", "2");
					ThreadPoolUtils.execute(handler, RequestInter.findStudent, hashMap, 26, 26);
				}
				break;
			case 26:
				StudentInfoResponse sir5 = (StudentInfoResponse) getCache().getAsObject("StudentInfoResponse");
				liveJumpUtil.JumpBack(sir5, treeSalonRecyclerBean.recruitId, Integer.parseInt(treeSalonRecyclerBean.liveId), treeSalonRecyclerBean.liveName, treeSalonRecyclerBean.videoSize);

				break;
			case 27:
				treeSalonRecyclerBean = (TreeSalonRecyclerBean) eventCenter.getData();
				liveJumpUtil.JumpShaLong(treeSalonRecyclerBean.recruitId, Integer.parseInt(treeSalonRecyclerBean.liveId), treeSalonRecyclerBean.liveName, treeSalonRecyclerBean.duration, treeSalonRecyclerBean.videoSize);
				break;
		}
	}
}
