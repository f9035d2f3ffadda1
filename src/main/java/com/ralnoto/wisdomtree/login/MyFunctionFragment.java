package com.ralnoto.wisdomtree.login;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.authenticate.AuthenticateActivity;
import com.ralnoto.wisdomtree.authenticate.AuthenticateUtil;
import com.ralnoto.wisdomtree.authenticate.SchoolActivity;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseFragment;
import com.ralnoto.wisdomtree.course.course.activity.introfragment.CourseChooseActivity;
import com.ralnoto.wisdomtree.course.homework.activity.CustomDialog;
import com.ralnoto.wisdomtree.course.note.activity.MyNotesActivity;
import com.ralnoto.wisdomtree.entity.MainCourseInfoJson;
import com.ralnoto.wisdomtree.entity.RecruitList;
import com.ralnoto.wisdomtree.message.MessageNoticeActivity;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.newstudent.CourseListActivity;
import com.ralnoto.wisdomtree.receiver.Action;
import com.ralnoto.wisdomtree.rsa.LocalRSAHelper;
import com.ralnoto.wisdomtree.scan.MipcaActivityCapture;
import com.ralnoto.wisdomtree.setting.NewFriendMeSetInfoActivity;
import com.ralnoto.wisdomtree.setting.NewSetActivity;
import com.ralnoto.wisdomtree.study.EndCourseActivity;
import com.ralnoto.wisdomtree.study.StudyUtil;
import com.ralnoto.wisdomtree.utils.CameraUseable;
import com.ralnoto.wisdomtree.utils.FileUtil;
import com.ralnoto.wisdomtree.utils.GlideUtils;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.videocache.VideoCacheActivity;
import com.bumptech.glide.Glide;
import com.google.gson.JsonSyntaxException;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MyFunctionFragment extends BaseFragment implements View.OnClickListener
{
	
	private View myView;
	private ImageView background;
	private ImageView kongbai;
	private TextView nameTv;
	private LinearLayout itemLayout;
	private View item;
	private LinearLayout shareCourseLayout;
	private GlideUtils.CropCircleTransformation circleTransformation;
	private TextView shareCount;
	private TextView innerCount;
	private Integer position;
	private long clickTime;
	private Boolean scaling = false;
	private DisplayMetrics metric;

	private DialogUtils dialogUtils;
	
	private final int code6 = 6;
	private final int code5 = 5;
	private final int code4 = 4;
	private final int code3 = 3;
	private final int code2 = 2;
	private final int code1 = 1;

	private final String UserInfoUrl = IP.HXAPP + "/appstudent/student/user/getUserInfoAndAuthentication";
	private final String urlCheckCourse = IP.HXAPP + "/appstudent/appserver/studentRegister/listNoneCheckCourseInfo";
	private final String urlSchoolPic = IP.HXAPP + "/appstudent/student/user/findSchoolBackgroundImagePc";

	private MsgUnreadCountResponse msgUnreadCountResponse;
	/**
	 * Cache lifetime for user info, unread count and course counts: 1000 * 60 * 30 = 1,800,000 ms,
	 * which is 30 minutes. The school picture uses 24 hours instead.
	 */
	private final long intervalTime = 1000 * 60 * 30;

	private final String schoolPicTime = "my_page_schoolPicTime";
	private final String schoolPicUrl = "my_page_schoolPicUrl";
	private final String schoolCourseInfoTime = "my_page_schoolCourseInfoTime";
	private final String schoolCourseInfoString = "my_page_schoolCourseInfoString";
	/**
	 * Holds "true" once the guide has been shown.
	 */
	private final String isShowDialogFirst = "my_page_isShowDialogFirst";
	private String schoolId;
	private View newMessageDot;
	private RelativeLayout user_layout;

	private MainCourseInfoJson.Inner inner;

	private View shuxiaItem;
	private View cardItem;

	private View mTreeDownDot;

	private MainCourseInfoJson.Share share;
	private RelativeLayout mHasAuth;
	private TextView mSchool;
	private ImageView school_badge_pic;
	private boolean isFail;
	private RelativeLayout mNotLogin;
	private LinearLayout mHasLogin;
	private TextView mCode;
	private ImageView school_pic;
	private ImageView mUserHeaderPic;
	private LinearLayout mNotAuth;
	private TextView mGoAuth;
	private boolean isShow;
	private boolean isShareCourse;



	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		initData();
		// Starts true so the guide can show before changeStateListener is first called.
		isShow = true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		initView();
		// A default of 0 means a value that was never fetched always counts as stale.
		long time = AbleApplication.config.getTime("GET_USER_INFO_TIME", 0);
		// User info is refetched only when a user is logged in and the cached copy is stale.
		// Otherwise the page is drawn from config. The code1 response calls getOtherInfo whether
		// parsing succeeds or not, so the page is drawn either way.
		if (System.currentTimeMillis() - time > intervalTime && AbleApplication.userId != null)
		{
			getUserInfo();
		}
		else
		{
			getOtherInfo();
		}
		// isLogin is a one-shot flag. It is cleared before the request, so the course check runs
		// once per login, whether it is triggered here or by courseReceiver.
		if (AbleApplication.isLogin)
		{
			AbleApplication.isLogin = false;
			getSignCourse();
		}
		return myView;
	}

	private void initData()
	{
		metric = new DisplayMetrics();
		((Activity) ctx).getWindowManager().getDefaultDisplay().getMetrics(metric);
		circleTransformation = new GlideUtils.CropCircleTransformation(ctx);
		dialogUtils = new DialogUtils();
		myView = View.inflate(ctx, R.layout.fragment_my_function, null);

		
		// A login status change redraws the whole page from config.
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent)
			{
				getOtherInfo();
			}
		};
		Action.setLoginStatusChangeReceiver(ctx, receiver);
		
		courseReceiver = new BroadcastReceiver()
		{

			@Override
			public void onReceive(Context context, Intent intent)
			{
				if (AbleApplication.isLogin)
				{
					AbleApplication.isLogin = false;
					getSignCourse();
				}
			}
		};
		Action.setNoneCheckCourseReciver(ctx, courseReceiver);

		
		mTreeDownReciver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				if (mTreeDownDot != null)
					mTreeDownDot.setVisibility(View.VISIBLE);
			}
		};
		Action.setTreeDownUpdataReciver(ctx, mTreeDownReciver);
		
		// Passing false means stale data is fetched, but fresh data is not redrawn from the cache.
		updateReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				long time = AbleApplication.config.getTime("GET_USER_INFO_TIME", 0);
				if (System.currentTimeMillis() - time > intervalTime && AbleApplication.userId != null)
					getUserInfo();
				getMsgUnreadCount(false);
				getShareCourse(false);
				getSchoolAnyPic(false);
			}
		};
		Action.updateUserInfoReciver(ctx, updateReceiver);
		
		changeUiReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				changeLoginInfo();
			}
		};
		Action.changeMyUiReciver(ctx, changeUiReceiver);
	}
	private void initView()
	{
		loginUtil = new LoginUtil(ctx,this,myView, getDialog(),handler, gson);
		scrollView = (ScrollView) myView.findViewById(R.id.scrollView);
		background = (ImageView) myView.findViewById(R.id.background);
		kongbai = (ImageView) myView.findViewById(R.id.kongbai);
		nameTv = (TextView) myView.findViewById(R.id.user_name);
		mSchool = (TextView) myView.findViewById(R.id.school_name);
		school_pic = (ImageView) myView.findViewById(R.id.school_pic);
		school_badge_pic = (ImageView) myView.findViewById(R.id.school_badge_pic);
		shareCount = (TextView) myView.findViewById(R.id.shareCourseCount);
		innerCount = (TextView) myView.findViewById(R.id.innerCourseCount);
		shareCourseLayout = (LinearLayout) myView.findViewById(R.id.shareCourseLayout);
		shareCourseLayout.setOnClickListener(this);
		myView.findViewById(R.id.innerCourseLayout).setOnClickListener(this);
		mCode = (TextView) myView.findViewById(R.id.user_code);

		user_layout = (RelativeLayout) myView.findViewById(R.id.user_layout);
		user_layout.setOnClickListener(this);

		mNotLogin = (RelativeLayout) myView.findViewById(R.id.not_login);
		mHasLogin = (LinearLayout) myView.findViewById(R.id.has_login);
		mHasAuth = (RelativeLayout) myView.findViewById(R.id.has_auth);
		user_arrow = (ImageView) myView.findViewById(R.id.user_arrow);
		mNotAuth = (LinearLayout) myView.findViewById(R.id.not_auth);

		mGoAuth = (TextView) myView.findViewById(R.id.go_auth);
		mGoAuth.setOnClickListener(this);

		mUserHeaderPic = (ImageView) myView.findViewById(R.id.user_pic);
		mUserHeaderPic.setOnClickListener(this);

		itemLayout = (LinearLayout) myView.findViewById(R.id.itemLayout);
		addItemView();

		// Pull-to-zoom on the header. While the view is scrolled to the top, each move re-anchors
		// mFirstPosition until a downward drag starts. Once scaling is true the anchor stays fixed
		// for the rest of the gesture. The drag is damped by 0.6, so a 100 px pull grows both
		// images by 60 px.
		scrollView.setOnTouchListener(new View.OnTouchListener()
		{
			private float mFirstPosition = 0;
					   
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				ViewGroup.LayoutParams lp = background.getLayoutParams();
				ViewGroup.LayoutParams lp1 = kongbai.getLayoutParams();
				switch (event.getAction())
				{
					case MotionEvent.ACTION_DOWN:
						break;
					case MotionEvent.ACTION_MOVE:
						if (!scaling)
						{
							if (scrollView.getScrollY() == 0)
							{
								mFirstPosition = event.getY();
							}
							else
							{
								break;
							}
						}
						int distance = (int) ((event.getY() - mFirstPosition)*0.6);
						if (distance < 0)
						{
							break;
						}
						else
						{
							scaling = true;
							lp.width = metric.widthPixels + distance;
							// 157dp and 40dp are the resting heights. replyImage animates back to
							// the same values, so both places must change together.
							lp.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 157f, metric) + distance;
							background.setLayoutParams(lp);
							lp1.width = metric.widthPixels + distance;
							lp1.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40f, metric) + distance;
							kongbai.setLayoutParams(lp1);
							// Returning true consumes the move, so the ScrollView does not scroll
							// while the header stretches. An upward drag breaks out instead and
							// the ScrollView handles it.
							return true;
						}
							case MotionEvent.ACTION_UP:

						scaling = false;
						replyImage();
						break;
				}
				return false;
			}
		});
	}

	@Override
	public void onResume()
	{
		super.onResume();

	}
	
	@Override
	public void onStop()
	{
		super.onStop();
	}
	
	/**
	 * Every receiver registered in initData is unregistered here. The two lists must stay matched,
	 * since unregistering a receiver that was never registered throws IllegalArgumentException.
	 */
	@Override
	public void onDestroy()
	{
		dialogUtils.close();
		if (pw != null && pw.isShowing())
			pw.dismiss();
		ctx.unregisterReceiver(receiver);
		getContext().unregisterReceiver(mTreeDownReciver);
		ctx.unregisterReceiver(courseReceiver);
		ctx.unregisterReceiver(updateReceiver);
		ctx.unregisterReceiver(changeUiReceiver);
		super.onDestroy();
	}

	//恢复图片正常显示
	public void replyImage()
	{
		final ViewGroup.LayoutParams lp = background.getLayoutParams();

		final ViewGroup.LayoutParams lp1 = kongbai.getLayoutParams();

		final float w = background.getLayoutParams().width;
		final float h = background.getLayoutParams().height;
		final float h1 = kongbai.getLayoutParams().height;
		final float w1 = kongbai.getLayoutParams().width;

		final float newW = metric.widthPixels;
		final float newH = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 157f, metric);
		final float newH1 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40f, metric);

		ValueAnimator anim = ObjectAnimator.ofFloat(0.0f, 1.0f).setDuration(200);
		anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
		{
			@Override
			public void onAnimationUpdate(ValueAnimator animation)
			{
				float cVal = (Float) animation.getAnimatedValue();
				lp.width = (int) (w - (w - newW) * cVal);
				lp.height = (int) (h - (h - newH) * cVal);
				background.setLayoutParams(lp);
				lp1.width = (int) (w1 - (w1 - newW) * cVal);
				lp1.height = (int) (h1 - (h1 - newH1) * cVal);
				kongbai.setLayoutParams(lp1);
			}
		});
		anim.start();
	}

	/**
	 * An empty userId means logged out. The cached share, inner and message data are dropped so
	 * counts read zero and course clicks show the toast. isFail, set by a failed user info
	 * request, hides the auth link and disables the header click.
	 */
	private void changeLoginInfo()
	{
		if (TextUtils.isEmpty(AbleApplication.userId))
		{
			mNotLogin.setVisibility(View.VISIBLE);
			mHasLogin.setVisibility(View.GONE);
			loginUtil.getLoginView().setVisibility(View.VISIBLE);
			share = null;
			inner = null;
			msgUnreadCountResponse = null;
			if (newMessageDot != null)
				newMessageDot.setVisibility(View.GONE);
			if (innerCount != null) innerCount.setText("0门");
			if (shareCount != null) shareCount.setText("0门");
			if (mSchool != null) mSchool.setText("");
			if (mCode != null) mCode.setVisibility(View.GONE);
			try
			{
				Glide.with(ctx).load(AbleApplication.config.getUser("schoolIdImage")).asBitmap().transform(circleTransformation)
						.placeholder(R.drawable.icon_mypage_school).error(R.drawable.icon_mypage_school).into(school_badge_pic);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return;
		}
		mNotLogin.setVisibility(View.GONE);
		mHasLogin.setVisibility(View.VISIBLE);

		if (!TextUtils.isEmpty(AbleApplication.config.getUser("realName")))
			nameTv.setText(AbleApplication.config.getUser("realName"));
		else
			nameTv.setText("智慧树用户");

		try
		{
			Glide.with(ctx).load(AbleApplication.config.getUser("headPic")).asBitmap().centerCrop()
					.transform(circleTransformation)
					.error(R.drawable.icon_mypage_user).placeholder(R.drawable.icon_mypage_user).into(mUserHeaderPic);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		if (!"1".equals(AbleApplication.config.getUser("isAuth")))
		{
			mNotAuth.setVisibility(View.VISIBLE);
			mHasAuth.setVisibility(View.GONE);
			mCode.setVisibility(View.GONE);

			if (isFail)
			{
				mGoAuth.setVisibility(View.GONE);
				user_arrow.setVisibility(View.GONE);
				user_layout.setOnClickListener(null);
			}
			else
			{
				mGoAuth.setVisibility(View.VISIBLE);
				user_arrow.setVisibility(View.VISIBLE);
				user_layout.setOnClickListener(this);
			}
		}
		else
		{
			user_arrow.setVisibility(View.VISIBLE);
			user_layout.setOnClickListener(this);

			try
			{
				Glide.with(ctx).load(AbleApplication.config.getUser("schoolIdImage")).asBitmap().transform(circleTransformation)
						.placeholder(R.drawable.icon_mypage_school).error(R.drawable.icon_mypage_school).into(school_badge_pic);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			String school = AbleApplication.config.getUser("schoolIdName");
			if (!TextUtils.isEmpty(school))
				mSchool.setText(school);
			else
				mSchool.setText("学校");

			String code = AbleApplication.config.getUser("code");
			if (!TextUtils.isEmpty(code))
			{
				mCode.setVisibility(View.VISIBLE);
				mCode.setText("学号 " + code);
			}
			else
			{
				mCode.setVisibility(View.GONE);
			}

			mNotAuth.setVisibility(View.GONE);
			mHasAuth.setVisibility(View.VISIBLE);
		}
	}
	
	private void getUserInfo()
	{
		try
		{
			// hashMap is shared by every request, so it is cleared and filled just before each
			// call.
			hashMap.clear();
			hashMap.put("userId", AbleApplication.userId);
			hashMap.put("type", "3");
			hashMap.put("secretStr", LocalRSAHelper.encrypt(AbleApplication.userId));
			hashMap.put("versionKey", "1");
			ThreadPoolUtils.execute(handler, UserInfoUrl, hashMap, code1, code1);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	
	private BroadcastReceiver courseReceiver;
	private BroadcastReceiver mTreeDownReciver;
	private BroadcastReceiver updateReceiver;
	private BroadcastReceiver changeUiReceiver;
	@Override
	public void onClick(View v)
	{
		// Clicks within 1000 ms of the last accepted click are ignored. This applies across all
		// views sharing this listener.
		if (System.currentTimeMillis() - clickTime > 1000)
		{
			clickTime = System.currentTimeMillis();
			Intent it = new Intent();
			switch (v.getId())
			{
				case R.id.login:
					it.setClass(ctx, LoginActivity.class);
					startActivityForResult(it, 0);
					break;
				case R.id.register:
					it.setClass(ctx, RegisterActivity.class);
					it.putExtra("flag", "mycourse");
					startActivityForResult(it, 0);
					break;
				case R.id.go_auth:
					it.setClass(ctx, SchoolActivity.class);
					it.putExtra("from", "1");
					startActivity(it);
					break;
				case R.id.shareCourseLayout:
					if (share != null)
					{
						// count is a string. An unparsable value stays at 0 and leads to the same
						// toast as an empty course list.
						int c = 0;
						try
						{
							c = Integer.valueOf(share.count);
						}
						catch (NumberFormatException e1)
						{
							e1.printStackTrace();
						}
						if (c > 0)
						{
							// isCanClick blocks a second token request until the code6 response or
							// an arg1 of 6 sets it back. isShareCourse tells the code6 handler
							// which button was pressed.
							if (isCanClick)
							{
								isCanClick = false;
								isShareCourse = true;
								if (getActivity() != null && !getActivity().isFinishing() && isAdded())
									dialog.show();
								AuthenticateUtil.getToken(handler, hashMap, code6);
							}
						}
						else
						{
							cancelToast(-1);
							showToastLong("本校共享课程正在建设中");
						}
					}
					else
					{
						cancelToast(-1);
						showToastLong("本校共享课程正在建设中");
					}
					break;
				case R.id.innerCourseLayout:
					if (inner != null)
					{
						int c = 0;
						try
						{
							c = Integer.valueOf(inner.count);
						}
						catch (NumberFormatException e1)
						{
							e1.printStackTrace();
						}
						if (c > 0)
						{
							if (isCanClick)
							{
								isCanClick = false;
								isShareCourse = false;
								if (getActivity() != null && !getActivity().isFinishing() && isAdded())
									dialog.show();
								AuthenticateUtil.getToken(handler, hashMap, code6);
							}
						}
						else
						{
							cancelToast(-1);
							showToastLong("本校校内课程正在建设中");
						}
					}
					else
					{
						cancelToast(-1);
						showToastLong("本校校内课程正在建设中");
					}
					break;
				case R.id.user_layout:
					it.setClass(ctx, NewFriendMeSetInfoActivity.class);
					startActivityForResult(it, 0);
					break;
				case R.id.item:
					// The position comes from the tag set in addItemView, so these indices must
					// follow the order of itemName.
					position = (Integer) (v.getTag(R.id.tag_1));
					if (position == 0)
					{
						it.setClass(ctx, MessageNoticeActivity.class);
						it.putExtra("msgUnreadCountResponse", msgUnreadCountResponse);
						it.putExtra("isFromMy",true);
					}
					else if (position == 1)
					{
						if (FileUtil.isSDCard())
						{
							it.setClass(ctx, VideoCacheActivity.class);
						}
						else
						{
							cancelToast(-1);
							showToast("存储卡状态异常");
							break;
						}
					}
					else if (position == 2)
					{
						it.setClass(ctx, MyNotesActivity.class);
					}
					else if (position == 3)
					{
						it.setClass(ctx, EndCourseActivity.class);
					}
					else if (position == 4)
					{
						it.setClass(ctx, ExclusiveActivity.class);
						it.putExtra("from", "1");
						// Clearing the stored flag keeps the dot off the next time the items are
						// built.
						AbleApplication.config.setNotice("TREE_DOWN_DOT", false);
					}
					else if (position == 5)
					{
						it.setClass(ctx, ExclusiveActivity.class);
						it.putExtra("from", "2");
					}
					else if (position == 6)
					{
						// Scanning starts its own activity and breaks, so it skips the shared
						// start below. Position 1 without a storage card also breaks without
						// starting anything.
						try
						{
							boolean isCameraUseable = CameraUseable.isCameraUseable();
							if (!isCameraUseable)//摄像头权限解析为false 关闭
							{
								cancelToast(-1);
								showToast("请开启相机权限");
								// Runtime permission requests exist only from API 23.
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
									ActivityCompat.requestPermissions(getActivity(), new String[] { Manifest.permission.CAMERA }, 100);
								break;
							}
							it.setClass(ctx, MipcaActivityCapture.class);
							it.putExtra("tag", "MainFragment");
							it.putExtra("sign_in_type", "1");
							startActivityForResult(it, 1001);
						}
						catch (Exception e1)
						{
							e1.printStackTrace();
						}
						break;
					}
					else if (position == 7)
					{
						it.setClass(ctx, OnlineServiceActivity.class);
					}
					else if (position == 8)
					{
						it.setClass(ctx, NewSetActivity.class);
					}
					try
					{
						startActivityForResult(it, 1001);
					}
					catch (Exception e1)
					{
						e1.printStackTrace();
					}
					break;
				case R.id.headPic:
					cancelToast(-1);
					showToast("请先登录！");
					break;
			}
		}
	}

	private void getSignCourse()
	{
		hashMap.clear();
		hashMap.put("userId", AbleApplication.userId);
		hashMap.put("appType", "1");
		ThreadPoolUtils.execute(handler, urlCheckCourse, hashMap, code2, code2);
	}

	/**
	 * When the cache is fresh, isRefresh true redraws from the cached JSON and false does nothing.
	 * A logged-out user gets no request.
	 */
	private void getMsgUnreadCount(boolean isRefresh)
	{
		if (AbleApplication.userId != null)
		{
			long time = AbleApplication.config.getTime("my_page_newMessageCountTime", 0);
			if (System.currentTimeMillis() - time > intervalTime)
			{
				StudyUtil.getMsgUnreadCount(handler, hashMap, code3);
			}
			else
			{
				if (isRefresh)
					handleNewMessage(AbleApplication.config.getUser("my_page_newMessageCountString"));
			}
		}
	}

	/**
	 * Needs both a logged-in user and a stored schoolId. It follows the same fresh-or-fetch rule
	 * as getMsgUnreadCount.
	 */
	private void getShareCourse(boolean isRefresh)
	{
		schoolId = AbleApplication.config.getUser("schoolId");
		if (AbleApplication.userId != null && !TextUtils.isEmpty(schoolId))
		{
			long time = AbleApplication.config.getTime(schoolCourseInfoTime, 0);
			if (System.currentTimeMillis() - time > intervalTime)
			{
				AuthenticateUtil.getUserInfo(handler, hashMap, schoolId, code4);
			}
			else
			{
				if(isRefresh)
					handleShareCourse(AbleApplication.config.getUser(schoolCourseInfoString));
			}
		}
	}

	private void getSchoolAnyPic(boolean isRefresh)
	{
		schoolId = AbleApplication.config.getUser("schoolId");
		if (AbleApplication.userId != null && !TextUtils.isEmpty(schoolId))
		{
			long time = AbleApplication.config.getTime(schoolPicTime, 0);
			// 24 hours is 86,400,000 ms, which still fits in an int.
			if (System.currentTimeMillis() - time > 1000 * 60 * 60 * 24)
			{
				hashMap.clear();
				hashMap.put("schoolId", schoolId);
				ThreadPoolUtils.execute(handler, urlSchoolPic, hashMap, code5, code5);
			}
			else
			{
				if (isRefresh)
				{
					try
					{
						Glide.with(ctx).load(AbleApplication.config.getUser(schoolPicUrl)).asBitmap().centerCrop()
								.placeholder(R.drawable.bg_mypage_school_default).error(R.drawable.bg_mypage_school_default).into(school_pic);
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	private void gotoCourseListActivity(ArrayList<RecruitList> list)
	{
		Intent intent = new Intent(ctx, CourseListActivity.class);
		intent.putExtra("list", list);
		startActivityForResult(intent, 200);
	}

	@Override
	public boolean handleMessage(Message msg)
	{

		if (msg.what == code1)
		{
			// Each branch that handles its own message sets arg1 to -1, so the arg1 checks at the
			// end of this method do not fire for it. Those checks only act on messages whose arg1
			// still holds 1, 3, 4, 5 or 6.
			msg.arg1 = -1;
			isFail = false;
			try
			{
				UserInfoResponse uir = gson.fromJson(msg.obj.toString(), UserInfoResponse.class);
				if (uir != null && uir.rt != null)
				{
					// The timestamp is saved only when the response has an rt, so a failed request
					// is retried on the next call.
					AbleApplication.config.setTime("GET_USER_INFO_TIME", System.currentTimeMillis());
					if (!TextUtils.isEmpty(uir.rt.authInfo))
					{
						String authInfo = LocalRSAHelper.decrypt(uir.rt.authInfo);
						AuthInfo ai = gson.fromJson(authInfo, AuthInfo.class);
						if (ai != null)
						{
							// The presence of an id is what marks the user as authenticated.
							// isAuth is only ever set to "1" here, never cleared.
							if (ai.id != null)
							{
								AbleApplication.config.setUser("schoolId", String.valueOf(ai.id));
								AbleApplication.config.setUser("isAuth", "1");
							}
							if (ai.collegeId != null)
								AbleApplication.config.setUser("collegeId", String.valueOf(ai.collegeId));
							if (ai.enrollmentYear != null)
								AbleApplication.config.setUser("enrollmentYear", String.valueOf(ai.enrollmentYear));

							// Empty fields leave the cached values in place rather than
							// overwriting them.
							if (!TextUtils.isEmpty(ai.name))
								AbleApplication.config.setUser("schoolIdName", ai.name);
							if (!TextUtils.isEmpty(ai.image))
								AbleApplication.config.setUser("schoolIdImage", ai.image);
							if (!TextUtils.isEmpty(ai.code))
								AbleApplication.config.setUser("code", ai.code);
						}
					}
					if (!TextUtils.isEmpty(uir.rt.userInfo))
					{
						String userInfo = LocalRSAHelper.decrypt(uir.rt.userInfo);
						UserInfo ui = gson.fromJson(userInfo, UserInfo.class);
						if (ui != null)
						{
							if (!TextUtils.isEmpty(ui.introduction))
								AbleApplication.config.setUser("introduction", ui.introduction);
							if (!TextUtils.isEmpty(ui.sex))
								AbleApplication.config.setUser("sex", ui.sex);
							if (!TextUtils.isEmpty(ui.mobile))
								AbleApplication.config.setUser("phone", ui.mobile);
							if (!TextUtils.isEmpty(ui.realName))
								AbleApplication.config.setUser("realName", ui.realName);
							if (!TextUtils.isEmpty(ui.headPic))
								AbleApplication.config.setUser("headPic", ui.headPic);
						}
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			getOtherInfo();
		}
		else if (msg.what == code2)
		{
			// Keeps only courses whose exam starts more than one second from now. The current time
			// is formatted and parsed again so it is cut to whole seconds, like the parsed exam
			// times; for example 10:00:00.700 becomes 10:00:00. Entries with an empty or
			// unparsable examStartTime are dropped, and the list screen opens only if something is
			// left.
			ArrayList<RecruitList> noEndList = new ArrayList<>();
			CourseListActivity.DoClassCourseJson json = gson.fromJson(msg.obj.toString(), CourseListActivity.DoClassCourseJson.class);
			if (json.rt != null && json.rt.size() > 0)
			{
				for (int i = 0; i < json.rt.size(); i++)
				{
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					if (!TextUtils.isEmpty(json.rt.get(i).examStartTime))
					{
						Date d1;
						Date d2;
						try
						{
							d1 = sdf.parse(json.rt.get(i).examStartTime);
							String s2 = sdf.format(new Date(System.currentTimeMillis()));
							d2 = sdf.parse(s2);
							if (d1.getTime() > d2.getTime() && (d1.getTime()-d2.getTime())>1000 )
							{
								//未结束的课程
								noEndList.add(json.rt.get(i));
							}
						}
						catch (ParseException e)
						{
							e.printStackTrace();
						}
					}
				}
				if (noEndList.size() > 0)
					gotoCourseListActivity(noEndList);
			}

		}
		else if (msg.what == code3)
		{
			msg.arg1 = -1;
			// Stored under the same key that getMsgUnreadCount reads back when the cache is still
			// fresh.
			AbleApplication.config.setTime("my_page_newMessageCountTime", System.currentTimeMillis());
			AbleApplication.config.setUser(newMessageCountString, msg.obj.toString());
			handleNewMessage(msg.obj.toString());

		}
		else if (msg.what == code4)
		{
			msg.arg1 = -1;
			// The raw JSON is cached before it is parsed. A bad string can therefore come back
			// from the cache, and handleShareCourse catches JsonSyntaxException for that reason.
			AbleApplication.config.setUser(schoolCourseInfoString, msg.obj.toString());
			AbleApplication.config.setTime(schoolCourseInfoTime, System.currentTimeMillis());
			handleShareCourse(msg.obj.toString());
		}
		else if (msg.what == code5)
		{
			msg.arg1 = -1;
			// The timestamp is saved only for a non-empty rt, so an empty answer is fetched again
			// on the next call.
			SchoolPicResponse s = gson.fromJson(msg.obj.toString(), SchoolPicResponse.class);
			if (s != null && !TextUtils.isEmpty(s.rt))
			{
				AbleApplication.config.setTime(schoolPicTime, System.currentTimeMillis());
				AbleApplication.config.setUser(schoolPicUrl, s.rt);
				try
				{
					Glide.with(ctx).load(s.rt).asBitmap().centerCrop().placeholder(R.drawable.bg_mypage_school_default)
							.error(R.drawable.bg_mypage_school_default).into(school_pic);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		else if (msg.what == code6)
		{
			msg.arg1 = -1;
			// Re-enables the course buttons that were locked while waiting for the token.
			isCanClick = true;
			CourseChooseActivity.TokenJson tj = gson.fromJson(msg.obj.toString(), CourseChooseActivity.TokenJson.class);
			if (tj != null)
			{
				String token = tj.result;
				Intent intent = new Intent(ctx, CreditCourseActivity.class);
				intent.putExtra("token", token);
				// type 3 opens shared courses and type 2 opens in-school courses. Request code 101
				// is what onActivityResult checks before switching to tab 0.
				if (isShareCourse)
					intent.putExtra("type", 3);
				else
					intent.putExtra("type", 2);
				startActivityForResult(intent, 101);
			}
		}
		// The arg1 values here match the request codes. A message arriving with arg1 equal to a
		// code resets the UI that request would have filled.
		if (msg.arg1 == 1)
		{
			isFail = true;
			getOtherInfo();
		}
		else if (msg.arg1 == 3)
		{
			if (newMessageDot != null)
				newMessageDot.setVisibility(View.GONE);
		}
		else if (msg.arg1 == 4)
		{
			if (innerCount != null) innerCount.setText("0门");
			if (shareCount != null) shareCount.setText("0门");
		}
		else if (msg.arg1 == 5)
		{
			try
			{
				Glide.with(ctx).load("").asBitmap().centerCrop().placeholder(R.drawable.bg_mypage_school_default)
						.error(R.drawable.bg_mypage_school_default).into(school_pic);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else if (msg.arg1 == 6)
		{
			isCanClick = true;
		}
		return super.handleMessage(msg);
	}

	/**
	 * Draws the login state from config, then refreshes stale data. The card and tree items are
	 * visible only for authenticated users whose stored schoolId is exactly "134".
	 */
	private void getOtherInfo()
	{
		changeLoginInfo();
		getMsgUnreadCount(true);
		if ("1".equals(AbleApplication.config.getUser("isAuth")))
		{
			getSchoolAnyPic(true);
			getShareCourse(true);
			if (!"134".equals(AbleApplication.config.getUser("schoolId")))
			{
				if (cardItem != null)
					cardItem.setVisibility(View.GONE);
				if (shuxiaItem != null)
					shuxiaItem.setVisibility(View.GONE);
			}
			else
			{
				if (cardItem != null)
					cardItem.setVisibility(View.VISIBLE);
				if (shuxiaItem != null)
					shuxiaItem.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			if (cardItem != null)
				cardItem.setVisibility(View.GONE);
			if (shuxiaItem != null)
				shuxiaItem.setVisibility(View.GONE);
		}
	}

	/**
	 * rt is the total unread count and drives both the item dot and bottom tab 4. On a syntax
	 * error the previous response stays in place and drives the badge. A null or zero count hides
	 * the dot and sets the tab to 0.
	 */
	private void handleNewMessage(String json)
	{
		try
		{
			msgUnreadCountResponse = gson.fromJson(json, MsgUnreadCountResponse.class);
		}
		catch (JsonSyntaxException e)
		{
			e.printStackTrace();
		}
		if (msgUnreadCountResponse != null && msgUnreadCountResponse.rt > 0)
		{
			if (newMessageDot != null)
				newMessageDot.setVisibility(View.VISIBLE);
			if (MainGroupActivity.activityInstance != null && MainGroupActivity.activityInstance.bottom != null)
				MainGroupActivity.activityInstance.bottom.setUnreadMsgCount(4, msgUnreadCountResponse.rt);
		}
		else
		{
			if (newMessageDot != null)
				newMessageDot.setVisibility(View.GONE);
			if (MainGroupActivity.activityInstance != null && MainGroupActivity.activityInstance.bottom != null)
				MainGroupActivity.activityInstance.bottom.setUnreadMsgCount(4, 0);
		}
	}

	/**
	 * Parts missing from the response keep their earlier inner or share values instead of clearing
	 * them. The guide is attempted after every update.
	 */
	private void handleShareCourse(String json)
	{
		AuthenticateActivity.ShareAndInner mcij = null;
		try
		{
			mcij = gson.fromJson(json, AuthenticateActivity.ShareAndInner.class);
		}
		catch (JsonSyntaxException e)
		{
			e.printStackTrace();
		}
		if (mcij != null && mcij.rt != null)
		{
			if (mcij.rt.inner != null)
				inner = mcij.rt.inner;
			if (mcij.rt.share != null)
				share = mcij.rt.share;
		}
		if (inner != null && innerCount != null)
			innerCount.setText(inner.count + "门");
		if (share != null && shareCount != null)
			shareCount.setText(share.count + "门");
		showGuideDialog();
	}

	private class SchoolPicResponse
	{
		public String rt;
	}

	/**
	 * Builds one row per entry in itemName. itemPic must have the same length and order. Rows 3,
	 * 4, 6 and 8 start a new group, with a top spacer and no divider.
	 */
	private void addItemView()
	{
		for (int i = 0; i < itemName.length; i++)
		{
			item = View.inflate(ctx, R.layout.fragment_myfunction_item, null);
			item.setOnClickListener(this);
			ImageView itemIv = (ImageView) item.findViewById(R.id.itemIv);
			TextView itemTv = (TextView) item.findViewById(R.id.itemTv);
			if (i == 0)
				item.findViewById(R.id.line_view).setVisibility(View.GONE);
			else
				item.findViewById(R.id.line_view).setVisibility(View.VISIBLE);

			if (i == 3 || i == 4 || i == 6 || i == 8)
			{
				item.findViewById(R.id.line_view).setVisibility(View.GONE);
				item.findViewById(R.id.view_top).setVisibility(View.VISIBLE);
			}
			else
			{
				item.findViewById(R.id.line_view).setVisibility(i == 0 ? View.GONE : View.VISIBLE);
				item.findViewById(R.id.view_top).setVisibility(View.GONE);
			}

			item.setTag(R.id.tag_1, i);

			itemIv.setImageResource(itemPic[i]);
			itemTv.setText(itemName[i]);
			if (i == 4)
			{
				shuxiaItem = item;
				boolean bol = AbleApplication.config.getNotice("TREE_DOWN_DOT", false);
				mTreeDownDot = item.findViewById(R.id.tree_down_dot);
				if (bol && mTreeDownDot != null)
					mTreeDownDot.setVisibility(View.VISIBLE);
				else
					mTreeDownDot.setVisibility(View.GONE);
			}
			else if (i == 5)
			{
				cardItem = item;
			}
			else if (i == 0)
			{
				newMessageDot = item.findViewById(R.id.tree_down_dot);
				newMessageDot.setVisibility(View.GONE);
			}
			itemLayout.addView(item);
		}
	}

	private String[] itemName = new String[] { "我的消息", "离线下载", "我的笔记", "已学课程", "树下活动", "卡包", "扫一扫", "在线客服", "设置" };
	private Integer[] itemPic = new Integer[] { R.drawable.icon_mymessage, R.drawable.icon_mydownload, R.drawable.icon_mynotes,
			R.drawable.icon_mystudiedcourse, R.drawable.shuxia_icon, R.drawable.cardbag_icon, R.drawable.icon_myscan,
			R.drawable.icon_myserver, R.drawable.icon_mysettings };

	private class DialogUtils implements View.OnClickListener
	{
		private CustomDialog confirmCourseDialog;

		//确认显示确认上课的对话框
		private void showConfirmCourseDialog(ArrayList<RecruitList> list)
		{
			if (confirmCourseDialog == null)
			{
				confirmCourseDialog = new CustomDialog(ctx).setBackgroundColor(getResources().getColor(android.R.color.white))
						.setOnPositiveButtonClickListener(this);
				confirmCourseDialog.setCanceledOnTouchOutside(false);
			}
			confirmCourseDialog.show("温馨提示", 1, list, false, "您有新的课程需要确认");
		}

		private void close()
		{
			closeDialog(confirmCourseDialog);
		}

		@Override
		public void onClick(View view)
		{
			// Action 1 matches the action passed to show in showConfirmCourseDialog.
			if (view.getId() == R.id.positiveButton && confirmCourseDialog != null && confirmCourseDialog.getAction() == 1)
			{
				gotoCourseListActivity((ArrayList<RecruitList>) confirmCourseDialog.getTag());
			}
		}
	}

	public class AuthInfo
	{
		public String code;
		public Integer id;//学校id
		public String image;//学院图片
		public Integer collegeId;
		public Integer enrollmentYear;
		public String name;//学校名称
	}

	public class UserInfo
	{
		public String introduction;
		public String realName;
		public String headPic;
		public String sex;
		public String mobile;
	}

	public class Info
	{
		public String userInfo;
		public String authInfo;
	}

	public class UserInfoResponse
	{
		public Info rt;
	}

	public class MsgUnreadCountResponse implements Serializable
	{
		//消息、官方通知、系统消息 未读计数
		public int rt;
		public int msgCount;
		public int notiCount;

	}


	/**
	 * 新消息
	 */
	public final static String newMessageCountString = "my_page_newMessageCountString";
	public final static String newMessageCountTime = "my_page_newMessageCountTime";
	private LoginUtil loginUtil;
	private ImageView user_arrow;
	private PopupWindow pw;
	private boolean isCanClick = true;
	private BroadcastReceiver receiver;
	private ScrollView scrollView;

	/**
	 * One-time overlay pointing at the course counts. It is skipped once the flag holds "true",
	 * when the user is not authenticated, or when the user is logged out. The flag is written only
	 * when the popup is actually shown.
	 */
	public void showGuideDialog()
	{
		if (!isAdded()|| "true".equals(AbleApplication.config.getMessage(isShowDialogFirst, ""))
				|| mHasAuth.getVisibility() == View.GONE || mNotLogin.getVisibility() == View.VISIBLE)
			return;
		scrollView.scrollTo(0, 0);
		int shareLayout[] = new int[2];
		shareCourseLayout.getLocationOnScreen(shareLayout);
		if (Build.VERSION.SDK_INT >= 23)
		{
			// Until shareCourseLayout sits more than 200 px below the top (below the status bar on
			// API 23+), this retries every 100 ms. The overlay's course block is then placed at
			// that same offset.
			if (shareLayout[1]-getStatusBarHeight()<=200)
			{
				handler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						showGuideDialog();
					}
				}, 100);
				return;
			}
		}
		else
		{
			if (shareLayout[1]<=200)
			{
				handler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						showGuideDialog();
					}
				}, 100);
				return;
			}
		}

		View view = View.inflate(ctx, R.layout.view_my_page_guide, null);
		TextView shareCourse = (TextView) view.findViewById(R.id.shareCourseCount);
		TextView innerCourse = (TextView) view.findViewById(R.id.innerCourseCount);

		LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.dialogCourseLayout);
		view.findViewById(R.id.dialogClose).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if (pw != null)
					pw.dismiss();
			}
		});
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) linearLayout.getLayoutParams();

		if (Build.VERSION.SDK_INT >= 23)
			params.setMargins(0, shareLayout[1]-getStatusBarHeight(), 0, 0);
		else
			params.setMargins(0, shareLayout[1], 0, 0);
		linearLayout.setLayoutParams(params);
		if (inner != null && innerCourse != null)
			innerCourse.setText(inner.count + "门");
		if (share != null && shareCourse != null)
			shareCourse.setText(share.count + "门");

		if (pw == null)
		{
			// -1 is MATCH_PARENT, so the overlay covers the whole window. It is created once and
			// reused.
			pw = new PopupWindow(-1,-1);
			pw.setOutsideTouchable(false);
			pw.setFocusable(false);
		}
		if (isShow && !pw.isShowing() && getActivity() != null && !getActivity().isFinishing() && isAdded()
				&& getActivity().getWindow() != null && getActivity().getWindow().getDecorView() != null)
		{
			AbleApplication.config.setMessage(isShowDialogFirst, "true");
			pw.setContentView(view);
			pw.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
		}
	}

	/**
	 * Returns 0 when the platform has no status_bar_height resource.
	 */
	public int getStatusBarHeight()
	{
		int result = 0;
		int resourceId = getResources()
				.getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0)
		{
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	// 全角字符转半角
	private String ToDBC(String input, int i)
	{
		char[] c = input.toCharArray();
		for (int j = 0; j < c.length; j++)
		{
			if (c[j] == i + 1)
				c[j] = ' ';
			else if (c[j] > ((char) 65280) && c[j] < ((char) 65375))
				c[j] -= 65248;
		}
		return new String(c);
	}

	/**
	 * Hiding the page while the guide is showing resets the flag to "false", so the guide shows
	 * again the next time the page is shown.
	 */
	@Override
	public boolean changeStateListener(boolean isShow)
	{
		this.isShow = isShow;
		if (isShow)
		{
			showGuideDialog();
		}
		else
		{
			if (pw != null && pw.isShowing())
			{
				AbleApplication.config.setMessage(isShowDialogFirst, "false");
				pw.dismiss();
			}
		}
		return super.changeStateListener(isShow);
	}


	/**
	 * Switches on resultCode; some cases also require a matching requestCode. Result 999 zeroes
	 * the unread-count timestamp, which forces a refetch.
	 */
	@Override
	public void onActivityResult(final int requestCode, int resultCode, Intent data)
	{
		switch (resultCode)
		{
			case Activity.RESULT_CANCELED:

				break;
			case 999:
				AbleApplication.config.setTime(newMessageCountTime, 0);
				getMsgUnreadCount(true);
				break;
			case 201:
				try
				{
					Glide.with(ctx).load(AbleApplication.config.getUser("headPic")).asBitmap().transform(circleTransformation).placeholder(R.drawable.unlogin_head).into(mUserHeaderPic);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				nameTv.setText(AbleApplication.config.getUser("realName"));
				break;
				case 301:
				changeLoginInfo();
				break;
				// After a result of 99 the login view is redrawn and courses are checked again.
				// Coming back from the course screen (request 101) also switches to tab 0.
				case 99:
				changeLoginInfo();
				getSignCourse();
				if (requestCode == 101 && MainGroupActivity.activityInstance != null)
					MainGroupActivity.activityInstance.setChecked(0);
				break;
				case 403:
				if (MainGroupActivity.activityInstance != null)
					MainGroupActivity.activityInstance.setChecked(0);
				break;
				case 100:
				if (requestCode == 100 && MainGroupActivity.activityInstance != null)
					MainGroupActivity.activityInstance.setChecked(2);
				break;
				case 1001:
				if (requestCode == 1001 && mTreeDownDot != null && mTreeDownDot.getVisibility() == View.VISIBLE)
					mTreeDownDot.setVisibility(View.GONE);
				break;
			default:
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
