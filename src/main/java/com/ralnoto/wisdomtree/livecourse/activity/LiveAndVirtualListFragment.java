/*
 * Loads the signed-in user's live sessions from the server and shows them sorted by planned start
 * time, then routes a tapped session to the right screen or meeting. Requests go out through
 * ThreadPoolUtils with the shared handler and hashMap, and every reply comes back into
 * handleMessage by its message code: 2 for the list, 4 for the countdown tick, 5 for the meeting
 * info. The last list reply stores isTestAccount, advanceJoinTime and tHelper, and toActivity
 * reads them, so a tap is only routed correctly after a list has loaded. Sessions the user has
 * already confirmed are remembered in the "LIVE_LIVEID" preference as comma-separated
 * "liveId-userId" pairs, which lets later taps skip the notice dialog.
 */
package com.ralnoto.wisdomtree.livecourse.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseFragment;
import com.ralnoto.wisdomtree.course.homework.activity.CustomDialog;
import com.ralnoto.wisdomtree.livecourse.utils.LiveReplayInfo;
import com.ralnoto.wisdomtree.livecourse.utils.ZhumuUtils;
import com.ralnoto.wisdomtree.login.LoginActivity;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.receiver.Action;
import com.ralnoto.wisdomtree.receiver.WifiBroadCastReceiver;
import com.ralnoto.wisdomtree.rsa.LocalRSAHelper;
import com.ralnoto.wisdomtree.utils.SharedPreferenceUtil;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.utils.TimeHelper;
import com.ralnoto.wisdomtree.widget.MyAlertDialog;
import com.ralnoto.wisdomtree.widget.MyListView;
import com.baidu.mobstat.StatService;
import com.google.gson.reflect.TypeToken;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

/**
 * 直播列表
 */
public class LiveAndVirtualListFragment extends BaseFragment implements
	AdapterView.OnItemClickListener ,View.OnClickListener{
    /**
     * Entries shown by the adapter; the adapter is built on this same instance, so clearing and
     * refilling it and then calling notifyDataSetChanged updates the list on screen.
     */
    private ArrayList<LiveReplayInfo> list2;
    private BroadcastReceiver receiver;
    private MyListView mlv;
    private WifiBroadCastReceiver wifiReceiver;
    private LiveAndVirtualListAdapter adapter;
    private ZhumuUtils zhumuUtils;
    /**
     * Session last tapped, set in onItemClick; toActivity, signPost, flag and onClick all read it,
     * so they must run only after a tap.
     */
    private LiveReplayInfo info;
    private Toast toastIv;
    private int isTestAccount;
    private TimeHelper tHelper;
    private boolean advanceJoin;
    private Dialog examDialog;
    private TextView sure;
    private ExamThread examThread;
    private MyAlertDialog signDialog;
    private String signUrl =IP.HXAPP+"/appstudent/student/live/userMeetCourseSign";
    /**
     * Index into list2 of the tapped row, which is the list view position minus one;
     * onActivityResult uses it to update that entry.
     */
    private int clickPosition;
    private Integer isInnerSchool;
    private String advanceJoinTime;
    private CustomDialog customDialog;
    private String mess;
    /**
     * The j value from flag, kept so the dialog's positive button in onClick opens the session
     * with the same argument.
     */
    private int index2;
    /**
     * Countdown seconds, written by ExamThread on a pool thread and by the dialog listeners, and
     * read by handler case 4; setting it to -1 ends the thread's loop.
     */
    private int second;
    private String messCheck;
    private MyAlertDialog codeDialog;
    private final String LIVE_U =IP.HXAPP+"/appstudent/student/live/getLiveList";
    private final int code5=5;
    private final int code6=6;
    private View emptyView;
    private SharedPreferenceUtil util;
    /**
     * Parses planStartTime; "kk" takes hours from 1 to 24, and Locale.CHINA fixes the locale used
     * for parsing.
     */
    private SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.CHINA);
    /**
     * Makes onStart load the list automatically only the first time; later loads come from
     * pull-to-refresh, broadcasts or handler codes.
     */
    private boolean isLoadPagerList = true;
    /**
     * 缓存key
     */
    private final String cacheKey2="RecommentStateList";
    private int pools=0;
    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// A preference file named after this class holds the raw JSON of the last list reply under
	// cacheKey2.
	util = new SharedPreferenceUtil(ctx,getClass().getName(),Context.MODE_PRIVATE);
	// ZhumuUtils shares this fragment's handler and hashMap, so its replies reach handleMessage
	// and it uses the same request map as getRecommendLive and signPost.
	zhumuUtils=new ZhumuUtils(ctx, handler,hashMap);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	    Bundle savedInstanceState) {
	View inflate = inflater.inflate(R.layout.activity_recom, container, false);
	mlv = (MyListView) inflate.findViewById(R.id.mlv);
	emptyView=inflate.findViewById(R.id.empty);
	list2 = new ArrayList<>();
	// advanceJoinTime is still null at this point; handleJsonString2 passes the server value on
	// through setAdvanceJoinTime.
	adapter = new LiveAndVirtualListAdapter(ctx, list2,advanceJoinTime);
	mlv.setOnItemClickListener(this);
	mlv.setonRefreshListener(new MyListView.OnRefreshListener() {
	    @Override
	    public void onRefresh() {
	    	getRecommendLive();
	    }
	});
	mlv.moveFootView();
	mlv.setAdapter(adapter);
	// Reloads the list whenever login status changes; the null check keeps the connectivity
	// receiver from being registered twice if the view is recreated. Both receivers are
	// unregistered in onDestroy.
	registerReceiver();
	if (wifiReceiver == null) {
	    wifiReceiver =new WifiBroadCastReceiver(handler);
	    IntentFilter filter=new IntentFilter();
	    filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
	    ctx.registerReceiver(wifiReceiver, filter);
	}
	return inflate;
    }
    @Override
    public void onStart() {
    	super.onStart();
    	if (isLoadPagerList) {
			isLoadPagerList = false;
			getRecommendLive();
		}
    }
	
	private void getRecommendLive() {
		// The map is shared with other requests, so it is cleared first to drop their parameters;
		// without a userId the request is sent with no parameters at all.
		hashMap.clear();
	    if (AbleApplication.userId != null)
		hashMap.put("userId", AbleApplication.userId);
	    // The reply comes back as message code 2, which caches it and parses it.
	    ThreadPoolUtils.execute(handler, LIVE_U, hashMap,2);
	}
    
    /**
     * Writes each planStartTime as epoch milliseconds into t, then sorts in ascending order; an
     * entry whose time fails to parse keeps whatever t already held.
     */
    private void sortByliveTime(ArrayList<LiveReplayInfo> list){
    	for (LiveReplayInfo liveInfo : list) {
    		try {
				liveInfo.t=mFormat.parse(liveInfo.planStartTime).getTime();
			} catch (ParseException e) {
				e.printStackTrace();
			} 
		}
    	Collections.sort(list, new SortByliveTime());
    }
    private class SortByliveTime implements Comparator<LiveReplayInfo>{

		@Override
		public int compare(LiveReplayInfo o1, LiveReplayInfo o2) {
			// Compares explicitly instead of casting a long difference to int, which could
			// overflow; for t values 1000 and 2000 the result is -1, so the earlier session sorts
			// first.
			return o1.t>o2.t?1:o1.t==o2.t?0:-1;
		}
    	
    }
    
    @Override
    public void onStop() {
	// Dismisses the sign-in dialog when the fragment stops, so it does not outlive a hidden
	// screen.
	if (signDialog != null) {
	    signDialog.dismiss();
	    signDialog = null;
	}
	super.onStop();
    }

    private void registerReceiver() {
	if (receiver == null) {
	    receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			getRecommendLive();
		}
	    };
	}
	Action.setLoginStatusChangeReceiver(ctx, receiver);
    }

	/**
	 * A null parse shows the empty view and keeps the previous list and settings. Otherwise the
	 * account flags and join time are replaced even when rt is empty, null entries and entries
	 * without planStartTime are dropped, and tHelper is rebuilt from the reply's currentTime for
	 * toActivity's join-window check.
	 */
	private void handleJsonString2(String string) {
	    Json rj=gson.fromJson(string, Json.class);
	    if (rj==null) {
		emptyView.setVisibility(View.VISIBLE);
		return;
	    }
	    isTestAccount=rj.isTestAccount;
	    isInnerSchool=rj.isInnerSchool;
	    advanceJoinTime=rj.advanceJoinTime;
	    adapter.setAdvanceJoinTime(advanceJoinTime);
	    list2.clear();
	    if (rj!=null&&(rj.rt!=null)&&(!rj.rt.isEmpty())) {
		emptyView.setVisibility(View.GONE);
    		for (int i = 0; i < rj.rt.size(); i++) {
    			LiveReplayInfo info=rj.rt.get(i);
    			if (info!=null&&!TextUtils.isEmpty(info.planStartTime)) {
    				list2.add(info); 
    			}
    		}
    		if (list2.isEmpty()) {
			emptyView.setVisibility(View.VISIBLE);
    		}else {
    			sortByliveTime(list2);
    		}
		// The adapter is only notified in this branch; when rt is missing or empty, list2 is
		// cleared but the adapter is not told.
		adapter.notifyDataSetChanged();
	    }else {
		emptyView.setVisibility(View.VISIBLE);
	    }
	    tHelper=new TimeHelper(rj.currentTime);
	}

    @Override
    public boolean handleMessage(Message msg) {
    	// Code 2 is the list reply, 4 is a countdown tick, 5 is meeting info from ZhumuUtils,
    	// codes 0 and 1 trigger a reload, and -3 stops the refresh and footer.
    	switch (msg.what) {
    	    case -200:
    		if (getActivity() != null && !getActivity().isFinishing())
    		    dialog.show();
    		break;
    	    case -3:
    		mlv.onRefreshComplete();
    		mlv.setFootVisibility(View.GONE);
    		break;
    	    case 0:
	    	case 1:	
    		getRecommendLive();
    		break;
    	    case 2:
    		String string = msg.obj.toString();
    		    util.setJsonContent(cacheKey2, string);
    		handleJsonString2(string);
    		break;
    	    case 4:
    		// Shows the label with the remaining seconds, for example "(3s)" at second 3; at 0 the
    		// button turns green, is enabled, and the label loses the count.
    		sure.setText(messCheck+"("+second+"s"+")");
    		if (second == 0) {
    		    sure.setTextColor(Color.parseColor("#17B592"));
    		    sure.setEnabled(true);
    		    sure.setText(messCheck);
    		}
    		break;
    	    case 5:
    		// Clearing arg1 stops the check after the switch from calling toActivity a second time
    		// for this message.
    		msg.arg1=-1;
    		ZoomResponse zr = gson.fromJson(msg.obj.toString(), ZoomResponse.class);
    		int isEnter=0;
    		// isEnter 1 joins the meeting at once. Otherwise, when both counts are present and
    		// there is space (for example currentCount 30, totalCount 50), the user is signed in
    		// and shown a prompt whose "我知道了" button joins; a full room (50 of 50), missing counts
    		// or a missing reply fall back to toActivity.
    		if (zr!=null&&(zr.rt!=null)&&(zr.rt.isEnter!=null)) {
    		    if (zr.rt.isEnter!=null) {
    			isEnter = zr.rt.isEnter;
    		    }else {
    			toActivity();
    		    }
    		    final String meetingId = zr.rt.meetingId;
    		    if (isEnter==1) {
    			zhumuUtils.joinZhuMuMeeting(meetingId);	
    		    }else {
    			if (zr.rt.currentCount!=null&&zr.rt.totalCount!=null) {
    			    if (zr.rt.currentCount<zr.rt.totalCount) {
    				// Signs in for the tapped session; the reply comes back as code 6, which the
    				// switch ignores.
    				signPost(String.valueOf(info.liveId));
    				new  MyAlertDialog.Builder(ctx)
    					.setTitle("温馨提示")
    					.setMessage("欢迎进入直播互动区，你可以与老师近距离视频语音互动，还可以举手提问题哦")
    					.setButtonColor(R.color.small_black, -1, R.color.common).setGravity(Gravity.LEFT).setPositiveButton("取消", null).setNegativeButton("我知道了", new DialogInterface.OnClickListener() {
    					    @Override
    					    public void onClick(DialogInterface dialog, int which) {
    						zhumuUtils.joinZhuMuMeeting(meetingId);
    					    }
    					}).show();
    			    }else {
    				toActivity();
    			    }
    			}else {
    			    toActivity();
    			}
    		    }
    		}else {
    	    	    toActivity();
    		}
    		break;
    	    default:
    		break;
    	    }
		// Any message tagged with arg1 5 is routed to the tapped session's screen after the
		// switch.
		if (msg.arg1 == 5) {
			toActivity();
		}
		if (getActivity() != null && !getActivity().isFinishing()&& getDialog() != null)
		    getDialog().show();
		// Every handled message ends the pull-to-refresh spinner.
		mlv.onRefreshComplete();
		return super.handleMessage(msg);
	    }

    
    /**
     * Test accounts go straight to ZhumuUtils' target. A status "0" session opens only if tHelper
     * says the time planStartTime minus advanceJoinTime seconds has come (a 10:00:00 start with
     * "600" opens from 09:50:00); otherwise, or if parsing fails, NotlivingActivity is shown.
     * Status "2" only shows a toast. Students then get the notice in flag, and other users who
     * have a permissionMge get a code prompt.
     */
    private void toActivity(){
	Intent it = new Intent();
	if (isTestAccount==1) {
	    zhumuUtils.toActivity(it, isTestAccount, info, 0);
	    startActivity(it);
	}else {
	    if ("0".equals(info.status)) {
		advanceJoin=false;
		try {
		    long adTime=mFormat.parse(info.planStartTime).getTime()-(1000L*Integer.parseInt(advanceJoinTime));
		    if (tHelper.isTimeTo(adTime)) {
			advanceJoin=true;
		    }else {
			advanceJoin=false;
		    }
		} catch (NumberFormatException e) {
		    e.printStackTrace();
		} catch (ParseException e) {
		    e.printStackTrace();
		}
		if (!advanceJoin) {
		    it.setClass(ctx, NotlivingActivity.class);
		    it.putExtra("livename", info.liveName);
		    it.putExtra("teachername", info.speakerName);
		    it.putExtra("planStartTime", info.planStartTime);
		    it.putExtra("livepic", info.logoPic);
		    it.putExtra("liveId", String.valueOf(info.liveId));
		    startActivity(it);
		    return;
		}
	    }else {
		if ("2".equals(info.status)) {
		    showToast("直播已结束");
		    return;
		}
	    }
	    if (info.isStudent==1) {
		// Both flags at 0 select notice 1, which says online viewing earns no score; every other
		// case, including null flags, selects notice 2 with j 1.
		if (info.studentInfo.isWatchOnline!=null&&info.studentInfo.isWatchOnline==0&&info.studentInfo.isAgreeLeave!=null&&info.studentInfo.isAgreeLeave==0) {
		    flag(1, 0);
		}else {
		    flag(2, 1);
		}
	    }else {
		if (!TextUtils.isEmpty(info.permissionMge)) {
		    inputCodeDialog(info , info.permissionMge);
		}else {
		    zhumuUtils.toActivity(it, isTestAccount, info, 0);
		    startActivity(it);
		}
	    }
	}
    }

    @Override
    public void onResume() {
	super.onResume();
	// Baidu page statistics must be paired with StatService.onPause.
	StatService.onResume(this);
    }

    @Override
    public void onPause() {
	super.onPause();
	StatService.onPause(this);
    }

    @Override
    public void onDestroy() {
	// Both receivers were registered on ctx, so they are unregistered there before the fragment
	// goes away.
	if (receiver != null)
	    ctx.unregisterReceiver(receiver);
	if (wifiReceiver!=null) {
	    ctx.unregisterReceiver(wifiReceiver);
	}
	super.onDestroy();
	
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
	// Row 0 is not an entry and is ignored. Position p maps to list2[p-1], so with 3 entries
	// position 3 is accepted and position 4 is rejected.
	if (position==0||(list2.size()<position)) {
	    return;
	}
	// Guests are asked to log in instead of opening a session.
	if (AbleApplication.userId == null) {
	    go2Login();
	    return;
	}
	
	clickPosition = position - 1;
	info = list2.get(clickPosition);
	if (info == null || (TextUtils.isEmpty(info.status))){
		return;
	}
	// For liveType "1", meeting info is fetched first and handled under code 5; other types are
	// routed directly.
	if ("1".equals(info.liveType)) {
		zhumuUtils.getZoomInfo(info.liveId,code5,null);
	} else {
		toActivity();
	}
    }
    /**
     * 见面课签到
     */
    public void signPost(String liveCourseId) {
	try {
	    hashMap.clear();
	    hashMap.put("userId", AbleApplication.userId);
	    hashMap.put("recruitId", info.recruitId);
	    hashMap.put("liveCourseId", liveCourseId);
	    hashMap.put("secretStr",
		    LocalRSAHelper.encrypt(AbleApplication.userId + info.recruitId+ liveCourseId));
	    hashMap.put("appLive", "1");
	    hashMap.put("versionKey", "1");
	    ThreadPoolUtils.execute(handler,signUrl,hashMap,code6,code6);
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }
    
    /**
     * Creates one CustomDialog the first time and reuses it; this fragment is its positive-button
     * listener, so confirming lands in onClick. Nothing is shown if the activity is gone or
     * finishing.
     */
    private void showDialog(String title, int witch, Object obj,boolean isCancele,
    	    CharSequence... message) {
    	if (getActivity() != null && !getActivity().isFinishing()) {
    	    if (customDialog == null) {
    		customDialog = new CustomDialog(ctx).setBackgroundColor(getResources().getColor(android.R.color.white))
    		.setOnPositiveButtonClickListener(this);
    		customDialog.setCancelable(true);
    		customDialog.setCanceledOnTouchOutside(false);
    	    }
    	    customDialog.setShowTime(5);
    	    customDialog.show(title, witch, obj, isCancele, message);
    	}
        }

    /**
     * i picks the notice text and j is stored in index2 for onClick. If "LIVE_LIVEID" already
     * contains liveId-userId (for example "12-u1,15-u1" holds 15 for user u1), the session opens
     * without the dialog.
     */
    private void flag(int i,final int j){
	if (i==1) {
	    mess = "按照学校要求,本次见面课需要到指定教室上课,在线观看没有分数哦!";
	}else {
    	    mess = "观看本次直播,进度达到80%就可获得见面课得分";
	}
	messCheck = "我知道了";
	index2 = j;
	String liveIdInfo = SharedPreferenceUtil.getString("LIVE_LIVEID", "", ctx);
	if (!TextUtils.isEmpty(liveIdInfo)) {
	    String[] s = liveIdInfo.split(",");
	    if (s != null && s.length > 0) {
		for (int m = 0; m < s.length; m++) {
		    if (s[m].equals(info.liveId + "-" + AbleApplication.userId)) {
			Intent it = new Intent();
			zhumuUtils.toActivity(it, 0, info, j);
			startActivity(it);
			return;
		    }
		}
	    }
	}
	showDialog("温馨提示",100,null,true,mess);
    }
    
    /**
     * Uses request code 101; onActivityResult treats result 99 for it as a successful login and
     * refreshes the list.
     */
    private void go2Login() {
	new MyAlertDialog.Builder(ctx)
		.setMessage("你还未登录，是否现在去登录?")
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
			Intent it = new Intent();
			it.setClass(ctx, LoginActivity.class);
			startActivityForResult(it,101);
		    }
		}).setNegativeButton("取消", null).create().show();
    }

    /**
     * code is JSON whose "code" field must exactly equal the typed text; an empty entry only shows
     * a toast. Either way the keyboard is hidden and the dialog closed.
     */
    private void inputCodeDialog(final LiveReplayInfo info ,final String code){
	final EditText etCode=new EditText(ctx);
	etCode.setHint("请输入验证码");
	if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
		etCode.setBackground(null);
	}else {
		etCode.setBackgroundDrawable(null);	
	}
	final InputMethodManager imm=(InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
	codeDialog = new MyAlertDialog.Builder(ctx)
		.setView(etCode)
		.setWidth(5)
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
			imm.hideSoftInputFromWindow(etCode.getWindowToken(), 0);
			codeDialog.dismiss();
		    }
		}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
		    
		    private String valueCode;

		    @Override
		    public void onClick(DialogInterface dialog, int which) {
			valueCode=etCode.getText().toString();
			Code c=gson.fromJson(code.toString(), new TypeToken<Code>(){}.getType());
			if (!TextUtils.isEmpty(valueCode)) {
			    if (c.code.equals(valueCode)) {
				Intent it = new Intent();
				zhumuUtils.toActivity(it, isTestAccount, info, 0);
				startActivity(it);
				}else{
				showToast("验证码输入错误");	
				}
			}else {
			    showToast("请输入验证码");
			}
			imm.hideSoftInputFromWindow(etCode.getWindowToken(), 0);
			codeDialog.dismiss();
		    }
		}).create();
	codeDialog.show();
    }
    
    
    /**
     * A session already in "LIVE_LIVEID" opens at once. Otherwise a full-screen dialog shows the
     * HTML message; if islate is false the button stays disabled while a five-second countdown
     * runs. Pressing the button records the session, then opens it with size.
     */
    private void showExamDialog(final String info, boolean islate,final LiveReplayInfo liveInfo, final int size) {
	final String liveIdInfo = SharedPreferenceUtil.getString("LIVE_LIVEID", "", ctx);
	if (!TextUtils.isEmpty(liveIdInfo)) {
	    String[] s = liveIdInfo.split(",");
	    if (s != null && s.length > 0) {
		for (int i = 0; i < s.length; i++) {
		    if (s[i].equals(liveInfo.liveId + "-" + AbleApplication.userId)) {
			if (examDialog != null) {
			    examDialog.dismiss();
			    examDialog = null;
			}
			Intent it = new Intent();
			zhumuUtils.toActivity(it, 0, liveInfo, size);
			startActivity(it);
			return;
		    }
		}
	    }
	}
	examDialog = new Dialog(ctx, R.style.dialogStyle);
	View v = View.inflate(ctx, R.layout.live_and_backwatch_dialog, null);
	TextView mess = (TextView) v.findViewById(R.id.mess_live);
	sure = (TextView) v.findViewById(R.id.sure_live);
	mess.setText(Html.fromHtml(info));
	if (islate) {
	    sure.setTextColor(Color.parseColor("#17B592"));
	    sure.setEnabled(true);
	    sure.setText(messCheck);
	}else {	
	    sure.setEnabled(false);
	}
	sure.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		if (TextUtils.isEmpty(liveIdInfo)) {
		    SharedPreferenceUtil.putString("LIVE_LIVEID", liveInfo.liveId + "-"
			    + AbleApplication.userId, ctx);
		    
		} else {
		    // Appends ",liveId-userId" so existing entries are kept.
		    SharedPreferenceUtil.putString("LIVE_LIVEID", liveIdInfo + "," + liveInfo.liveId + "-"
			    + AbleApplication.userId, ctx);
		}
		if (examDialog != null) {
		    examDialog.dismiss();
		    examDialog = null;
		}
		Intent it = new Intent();
		zhumuUtils.toActivity(it, 0, liveInfo, size);
		startActivity(it);
	    }
	});
	examDialog.setContentView(v, new ViewGroup.LayoutParams(AbleApplication.sWidth, AbleApplication.sHeight));
	  examDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
	
	  // Ending the dialog in either way sets second to -1, which stops ExamThread's loop.
	  @Override public void onDismiss(DialogInterface dialog) { second = -1; } });
	  examDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
	 
	  @Override public void onCancel(DialogInterface dialog) { second = -1;
	 
	  } });
	examDialog.show();
	if (!islate) {
	    second = 5;
	    examThread= new ExamThread(4);
	    ThreadPoolUtils.execute(examThread);
	}
    
    }
    /**
     * Posts its message code every second while second is at least 0: starting from 5 it posts at
     * 5, 4, 3, 2, 1 and 0 (six ticks), then stops after second drops to -1.
     */
    private class ExamThread implements Runnable{
	int what=4;
	public ExamThread(int what) {
	    this.what=what;
	}
	@Override
	public void run() {
	    while (second>-1) {
		try {
		    handler.sendEmptyMessage(what);
		    Thread.sleep(1000);
		    second--;
		} catch (InterruptedException e) {
		    e.printStackTrace();
		}
	    }
	}
	
    }
    /**
     * Positive button of the notice dialog: records liveId-userId in "LIVE_LIVEID" so flag skips
     * the dialog next time, then opens the session with the stored index2.
     */
    @Override
    public void onClick(View v) {
    	if (v.getId() == R.id.positiveButton) {	
    		String liveIdInfo = SharedPreferenceUtil.getString("LIVE_LIVEID", "", ctx);
    		if (TextUtils.isEmpty(liveIdInfo)) {
			SharedPreferenceUtil.putString("LIVE_LIVEID", info.liveId + "-"
				+ AbleApplication.userId, ctx);
	
    		} else {
			SharedPreferenceUtil.putString("LIVE_LIVEID", liveIdInfo + "," + info.liveId + "-"
				+ AbleApplication.userId, ctx);
    		}
    		Intent it = new Intent();
    		zhumuUtils.toActivity(it, 0, info, index2);
    		startActivity(it);
    	}
        }
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Result 300 marks the tapped entry's attendance as done in the adapter's list, after
	    // checking clickPosition is within list2.
	    if (resultCode==300) {
		if (clickPosition>=0 && clickPosition<=list2.size()-1) {
		    LiveReplayInfo liveInfo = adapter.list.get(clickPosition);
		    if (liveInfo!=null&&liveInfo.studentInfo!=null) {
			liveInfo.studentInfo.isDoAttendance=1;
			adapter.notifyDataSetChanged();
		    }
		}
	    }else {
		if (requestCode==101&&resultCode==99) {
		    AbleApplication.isLogin=true;
		    mlv.doRefresh();
		}
	    }
	    super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Builds a centered toast with an icon followed by text in a LinearLayout; orientation is a
	 * LinearLayout orientation constant.
	 */
	@SuppressLint({ "NewApi", "ShowToast" })
	public void showImageToast(Context context, String message, int imgResId, int orientation) {
	    toastIv=Toast.makeText(context, "", Toast.LENGTH_SHORT);
	    toastIv.setGravity(Gravity.CENTER, 0, 0);
	    LinearLayout toastLayout=new LinearLayout(context);
	    toastLayout.setOrientation(orientation);
	    toastLayout.setGravity(Gravity.CENTER_VERTICAL);
	    toastLayout.setPadding(10, 16, 10, 16);
	    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
		toastLayout.setBackground(getResources().getDrawable(R.drawable.shape_toast));
	    }else{
	    	toastLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_toast));
	    }
	    ImageView imageView=new ImageView(context);
	    imageView.setImageResource(imgResId);
	    toastLayout.addView(imageView);
	    TextView textView=new TextView(context);
	    textView.setText(message);
	    textView.setTextColor(getResources().getColor(R.color.white));
	    toastLayout.addView(textView);
	    toastIv.setView(toastLayout);
	    toastIv.show();
	}
	
	/**
	 * Shape of the list reply; Gson fills private fields by name as well as public ones.
	 */
	private class Json{
	    private Integer isInnerSchool;
	    public ArrayList<LiveReplayInfo> rt;
	    public int isTestAccount;
	    private String advanceJoinTime;
	    public long currentTime;
	}
	public class Json2{
	    public String rt;
	    public String msg;
	    public String status;
	}
	/**
	 * Shape of the code-5 meeting-info reply.
	 */
	public class ZoomResponse{
	    public Zoom rt;
	}
	/**
	 * Shape of permissionMge, parsed in inputCodeDialog.
	 */
	public class Code{
	    public String code;
	}
	public class Zoom{
	    public Integer isEnter;
	    public String meetingId;
	    public Integer totalCount;
	    public Integer currentCount;
	}
}
