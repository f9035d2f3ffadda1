/*
 * Shows one forum topic with its hot and newest comment lists, and lets the user comment, reply,
 * praise, delete, report and, as an admin, ban users. Each server call refills the inherited
 * hashMap and starts ThreadPoolUtils.execute with a request code. handleMessage later applies the
 * response to the topic or to the two lists that SmallTreeContentAdapter shows. One reply editor
 * serves every target: its target is held in type, the send button's tags and
 * mFirstReply/mSecondReply, set when the editor opens and read when Send is pressed. Topic changes
 * go back to the caller through setResult, with 1000 for updates or 1001 after deletion.
 */
package com.ralnoto.wisdomtree.newforum;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewCompat;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.newforum.bean.SmallTreeBaseReply;
import com.ralnoto.wisdomtree.newforum.bean.SmallTreeFirstReply;
import com.ralnoto.wisdomtree.newforum.bean.SmallTreeSecondReply;
import com.ralnoto.wisdomtree.newforum.bean.SmallTreeTopic;
import com.ralnoto.wisdomtree.newforum.utils.TimeUtil;
import com.ralnoto.wisdomtree.utils.EmojiFilter;
import com.ralnoto.wisdomtree.utils.GlideUtils;
import com.ralnoto.wisdomtree.utils.GsonUtil;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.widget.MyListView;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * Implements MyListView's footer-click and pull-to-refresh callbacks, which drive paging of the
 * newest list.
 */
public class SmallTreeContentActivity extends BaseActivity implements View.OnClickListener,
		MyListView.OnFootClickListener, MyListView.OnRefreshListener {

	/**
	 * Endpoint URLs, each built on IP.HXAPP; each is posted with the shared hashMap and paired
	 * with one request code below.
	 */
	private String HOT_LIST_URL = IP.HXAPP + "/appstudent/student/bbs/getHotCommentList";
	private String NEWEST_LIST_URL = IP.HXAPP + "/appstudent/student/bbs/getPostNewCommentList";
	private String SAVE_FIRST_COMMENT = IP.HXAPP + "/appstudent/student/bbs/saveFirstComment";
	private String SAVE_SECOND_COMMENT = IP.HXAPP + "/appstudent/student/bbs/saveSecondComment";
	private String ZAN_REPLY = IP.HXAPP + "/appstudent/student/bbs/praiseComment";
	private String ZAN_REPLY_CANCLE = IP.HXAPP + "/appstudent/student/bbs/cancelPraiseComment";
	private String DELETE_SECOND_REPLY = IP.HXAPP + "/appstudent/student/bbs/delSecondComment";
	private String DELETE_FIRST_REPLY = IP.HXAPP + "/appstudent/student/bbs/delFirstComment";
	private String CANCEL_GAG_URL = IP.HXAPP + "/appstudent/student/bbs/cancelBanUserTalking";
	private String GAG_URL = IP.HXAPP + "/appstudent/student/bbs/banUserTalking";
	private String ZAN_TZ = IP.HXAPP + "/appstudent/student/bbs/praisePost";
	private String ZAN_TZ_CANCLE = IP.HXAPP + "/appstudent/student/bbs/cancelPraisePost";
	private String DELETE_TZ = IP.HXAPP + "/appstudent/student/bbs/delPost";

	/** 热评列表 **/
	private ArrayList<SmallTreeFirstReply> hotCommentList;
	/** 最新列表 **/
	private ArrayList<SmallTreeFirstReply> newestCommentList;
	/**
	 * Request codes passed twice to each ThreadPoolUtils.execute call. handleMessage matches
	 * responses on msg.what with the literal numbers 1 to 14 and on msg.arg1 with these fields, so
	 * the two sets of values must stay equal.
	 */
	private final int code1 = 1, code2 = 2, code3 = 3, code4 = 4, code5 = 5, code6 = 6, code7 = 7, code8 = 8,
			code9 = 9, code10 = 10, code11 = 11, code12 = 12, code13 = 13, code14 = 14;
	/**
	 * page counts from 1: onClick() advances it and onRefresh() resets it. Handler case 2 replaces
	 * the newest list only when page is 1 and appends otherwise. pageSize is sent with each
	 * request and also decides whether more pages exist.
	 */
	private int page = 1;
	private int pageSize = 20;
	/**
	 * Values for type: REPLY_FIRST posts a comment on the topic, and REPLY_SECOND posts a reply
	 * under a comment, whether to the comment itself or to one of its replies.
	 */
	private final int REPLY_FIRST = 0;
	private final int REPLY_SECOND = 1;
	/**
	 * 回复类型 REPLY_FIRST和 REPLY_SECOND
	 */
	private int type = REPLY_FIRST;

	private InputMethodManager mIm;
	private MyListView mListView;
	private ImageView mShouqiBtn;
	private Button mSendBtn;
	private EditText mContentEdt;
	private LinearLayout mClick2Reply;
	private LinearLayout mClick2Zan;
	private LinearLayout mClickReplyLayout;
	private RelativeLayout mWriteLayout;
	private View mShadow;
	private TextView mTopicZanCount;
	private TextView mTopicCommentCount;
	private SmallTreeTopic mTopic;
	private SmallTreeContentAdapter mAdapter;
	/** 点赞 Icon **/
	private ImageView mTopicZanIcon;
	private ClipboardManager mClipboardManager;
	private BBsPopupWindow mBBsPopupWindow;
	private CustomGridView mGridView;
	private String mSchoolId;
	/**
	 * Holder of the row last long-pressed; the popup's copy, delete, report and ban actions read
	 * its content view and currentPosition at click time.
	 */
	private SmallTreeContentAdapter.MyViewHolder mCurrentHolder;
	private OnReplySecondClickListener mReplySecondClickListener;
	/**
	 * 二级评论长按弹出的 BBsPopupWindow
	 */
	private BBsPopupWindow mSecondReplyPopup;
	private BBSDialog mDeleteBBsDialog;
	private BBSDialog mGagBBsDialog;
	/**
	 * Reply whose author is being banned or unbanned. It is kept in a field because the ban dialog
	 * is built once, and its buttons and handler cases 9 and 10 read it after the call that set
	 * it.
	 */
	private SmallTreeBaseReply gagOrNotGagReply;
	private BBSDialog mUnloginDialog;
	/**
	 * Deferred hide of mShadow posted by shadowAnimation(false); kept so that a later show can
	 * cancel it.
	 */
	private Runnable mRunnable;
	/**
	 * Id of the target the editor was last opened for; showWriteTzLayout keeps the draft text only
	 * when the same id is opened again.
	 */
	private String preToReplyId;
	/**
	 * Answered reply and its parent comment from the last reply-to-reply send; handler case 5
	 * reads them to fill the new reply and to find the list it goes into.
	 */
	private SmallTreeSecondReply mSecondReply;
	private SmallTreeFirstReply mFirstReply;
	/**
	 * Reply whose praise or unpraise request is pending; handler cases 6 and 13 change its state
	 * and count.
	 */
	private SmallTreeBaseReply mZanReply;
	private GlideUtils.CropCircleTransformation circleTransformation;
	private ImageView mHeadViewGagIconView;

	/**
	 * initData must run first because it reads the topic that initView and initTZ display.
	 * initListener runs last because it attaches to views, and to mAdapter, created in initView.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_small_tree_content);
		mIm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mClipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		circleTransformation = new GlideUtils.CropCircleTransformation(getApplicationContext());
		mSchoolId = AbleApplication.config.getUser("schoolId");
		initData();
		initView();
		initListener();
	}

	/**
	 * These two list objects go to SmallTreeContentAdapter in initView and are afterwards only
	 * cleared, added to or removed from, never reassigned.
	 */
	private void initData() {
		hotCommentList = new ArrayList<SmallTreeFirstReply>();
		newestCommentList = new ArrayList<SmallTreeFirstReply>();
		mTopic = (SmallTreeTopic) getIntent().getSerializableExtra("topic");
		// Without a topic extra no comments are requested.
		if (mTopic != null) {
			getHotCommentList();
			getNewestCommentList();
		}
	}

	/**
	 * 获取热评列表
	 * 
	 */
	private void getHotCommentList() {
		// hashMap is shared by every request, so it is cleared first; userId is sent only when
		// someone is logged in. Hot comments are not paged, and this request shows no progress
		// dialog.
		hashMap.clear();
		if (!TextUtils.isEmpty(AbleApplication.userId)) {
			hashMap.put("userId", AbleApplication.userId);
		}
		hashMap.put("postId", mTopic.id + "");
		ThreadPoolUtils.execute(handler, HOT_LIST_URL, hashMap, code1, code1);
	}

	/**
	 * 获取最新列表
	 */
	private void getNewestCommentList() {
		// Sends the current page; handler case 2 replaces the newest list for page 1 and appends
		// later pages.
		pd.show();
		hashMap.clear();
		if (!TextUtils.isEmpty(AbleApplication.userId)) {
			hashMap.put("userId", AbleApplication.userId);
		}
		hashMap.put("postId", mTopic.id + "");
		hashMap.put("page", page + "");
		hashMap.put("pageSize", pageSize + "");
		ThreadPoolUtils.execute(handler, NEWEST_LIST_URL, hashMap, code2, code2);
	}

	private void initView() {
		mShadow = findViewById(R.id.shadow);
		NewForumTopView topView = (NewForumTopView) findViewById(R.id.new_forum_top);
		topView.setSubTitle(null);
		topView.setFirstTitle("正文");
		// The left button first closes an open editor instead of leaving, matching the back-key
		// handling in onKeyDown.
		topView.setLeftButtonListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mWriteLayout.getVisibility() == View.VISIBLE) {
					mWriteLayout.setVisibility(View.GONE);
					shadowAnimation(false);
					if (getCurrentFocus() != null) {
						mIm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
					}
				} else {
					if (getCurrentFocus() != null) {
						mIm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
					}
					finish();
				}
			}
		});
		// 15dp converted to pixels for the report button's padding; at density 2 this is 30px.
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15,
				getResources().getDisplayMetrics());
		// The report entry is offered only to logged-in users. It opens BBsReportActivity with
		// type true and the topic, whereas the comment popups send type false with a reply.
		if (!TextUtils.isEmpty(AbleApplication.userId)) {
			topView.setRightButtonVisibile(true);
			topView.setRightButtonDrawable(R.drawable.jubao);
			topView.getRightButton().setPadding(padding, padding, padding, padding);
			topView.setRightButtonListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(SmallTreeContentActivity.this, BBsReportActivity.class);
					intent.putExtra("type", true);
					intent.putExtra("topic", mTopic);
					startActivity(intent);
				}
			});
		}
		// The topic body is a list header, so every position seen by the item listeners is shifted
		// by getHeaderViewsCount before it reaches the adapter.
		LinearLayout headView = (LinearLayout) View.inflate(SmallTreeContentActivity.this,
				R.layout.small_tree_content_headview, null);
		initTZ(headView);
		mListView = (MyListView) findViewById(R.id.list_view);
		mListView.setOnFootClickListener(this);
		mListView.setonRefreshListener(this);
		mAdapter = new SmallTreeContentAdapter(this, hotCommentList, newestCommentList, mTopic);
		mListView.setAdapter(mAdapter);
		mListView.addHeaderView(headView);
		mShouqiBtn = (ImageView) findViewById(R.id.shouqi);
		mSendBtn = (Button) findViewById(R.id.sendTz);
		mContentEdt = (EditText) findViewById(R.id.edittext);
		mWriteLayout = (RelativeLayout) findViewById(R.id.write_tz_region);
		mClick2Reply = (LinearLayout) findViewById(R.id.click2reply);
		mClick2Zan = (LinearLayout) findViewById(R.id.click2zan);
		mClickReplyLayout = (LinearLayout) findViewById(R.id.click_reply_region);
		// Limits comments and replies to 500 characters.
		mContentEdt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(500) });
		initPopupwindow();
	}

	/**
	 * Fills the header with the topic's author, time, text, images and counts, and wires the
	 * topic's delete and praise controls.
	 */
	private void initTZ(LinearLayout view) {
		// The author is matched by comparing user ids as strings. Only the author sees the delete
		// control, and its confirm dialog is built on first use.
		if (TextUtils.equals(AbleApplication.userId, "" + mTopic.userId)) {
			view.findViewById(R.id.diandiandian).setVisibility(View.GONE);
			view.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mDeleteBBsDialog == null) {
						initdeleteBBsDialog();
					}
					mDeleteBBsDialog.show();

				}
			});
		} else {
			view.findViewById(R.id.delete).setVisibility(View.GONE);
		}
		mTopicCommentCount = (TextView) view.findViewById(R.id.comment);
		upDateTopicCommentCount();
		mTopicZanCount = (TextView) view.findViewById(R.id.zan);
		mTopicZanIcon = (ImageView) view.findViewById(R.id.zan_layout);
		upDateTopicZanCountAndState(false);
		mTopicZanIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// When nobody is logged in, only a toast appears. Otherwise ifPraise picks the
				// call: code14 withdraws a praise and code11 adds one. The counter and icon change
				// only when handleMessage sees success.
				if (TextUtils.isEmpty(AbleApplication.userId)) {
					showToast("登录后才可以点赞哦");
				} else {
					pd.show();
					hashMap.clear();
					hashMap.put("userId", AbleApplication.userId);
					hashMap.put("postId", mTopic.id + "");
					if (mTopic.ifPraise) {
						ThreadPoolUtils.execute(handler, ZAN_TZ_CANCLE, hashMap, code14, code14);
					} else {
						ThreadPoolUtils.execute(handler, ZAN_TZ, hashMap, code11, code11);
					}
				}
			}
		});

		ImageView headPicView = (ImageView) view.findViewById(R.id.head_pic);
		// Avatar values containing an http or https scheme are loaded as given; others are treated
		// as paths under IP.BASE_IMG. Both cases fall back to the default head picture.
		if (mTopic.avatar != null) {
			if (mTopic.avatar.contains("http://") || mTopic.avatar.contains("https://")) {
				Glide.with(this).load(mTopic.avatar).asBitmap().transform(circleTransformation)
						.placeholder(R.drawable.pic_headpic_default).error(R.drawable.pic_headpic_default).into(headPicView);
			} else {
				Glide.with(this).load(IP.BASE_IMG + mTopic.avatar).asBitmap().transform(circleTransformation)
						.placeholder(R.drawable.pic_headpic_default).error(R.drawable.pic_headpic_default).into(headPicView);
			}

		}
		mHeadViewGagIconView = (ImageView) view.findViewById(R.id.gag_state);
		// banTalkingStatu drives the ban badge; checkIsLouZhuGagStateChange updates the same view
		// after a ban change.
		if (mTopic.banTalkingStatu) {
			mHeadViewGagIconView.setVisibility(View.VISIBLE);
		} else {
			mHeadViewGagIconView.setVisibility(View.GONE);
		}
		// 是否是管理员的标志
		ImageView isManager = (ImageView) view.findViewById(R.id.isManager);
		TextView name = (TextView) view.findViewById(R.id.name);
		TextView schoolView = (TextView) view.findViewById(R.id.school);
		// Admin posts show the shared admin name, colour and school from NewForumFragment instead
		// of the author's own. Color.parseColor throws if adminNameColor is not a valid colour
		// string. For other posts, an empty schoolName hides the school line.
		if (mTopic.ifManager) {
			isManager.setVisibility(View.VISIBLE);
			name.setText(NewForumFragment.adminName);
			name.setTextColor(Color.parseColor(NewForumFragment.adminNameColor));
			// 显示学校名称
			schoolView.setVisibility(View.VISIBLE);
			schoolView.setText(NewForumFragment.adminSchool);
		} else {
			isManager.setVisibility(View.GONE);
			name.setText(mTopic.userName);
			name.setTextColor(Color.parseColor("#333333"));
			// 显示学校名称
			if (TextUtils.isEmpty(mTopic.schoolName)) {
				schoolView.setVisibility(View.GONE);
			} else {
				schoolView.setText(mTopic.schoolName);
			}
		}
		// Falls back to the raw createTime text when TimeUtil yields an empty string.
		String timeAfterFormat = TimeUtil.formatTime(mTopic.createTime);
		if (!TextUtils.isEmpty(timeAfterFormat)) {
			((TextView) view.findViewById(R.id.time)).setText(timeAfterFormat);
		} else {
			((TextView) view.findViewById(R.id.time)).setText(mTopic.createTime);
		}
		TextView contentView = ((TextView) view.findViewById(R.id.content));
		// No line limit, so the full topic text is shown in the header.
		contentView.setMaxLines(Integer.MAX_VALUE);
		if (TextUtils.isEmpty(mTopic.content)) {
			contentView.setVisibility(View.GONE);
		} else {
			((TextView) view.findViewById(R.id.content)).setText(mTopic.content);
		}
		mGridView = (CustomGridView) view.findViewById(R.id.gridview);
		// The image grid appears only when the topic has pictures.
		if (mTopic.listData == null || mTopic.listData.size() == 0) {
			mGridView.setVisibility(View.GONE);
		} else {
			// The grid itself takes no focus, clicks or pressed state. Its adapter is set with
			// image clicks enabled and no limit on the picture count.
			mGridView.setFocusable(false);
			mGridView.setClickable(false);
			mGridView.setEnabled(false);
			mGridView.setPressed(false);
			ViewGroup.LayoutParams gdParams = mGridView.getLayoutParams();
			((LinearLayout.LayoutParams) gdParams).leftMargin = 5;
			((LinearLayout.LayoutParams) gdParams).rightMargin = 0;

			WindowManager windowMgr = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			// Each cell is square, a third of the screen width after 50dp of margins: at 1080px
			// wide and density 3, (1080 − 150) / 3 = 310px.
			int screenWith = windowMgr.getDefaultDisplay().getWidth();
			int picWidth = (int) ((screenWith - TypedValue
					.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics())) / 3);
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(picWidth, picWidth);
			ArrayList<String> urlList = new ArrayList<String>();
			for (SmallTreeTopic.DataDto dto : mTopic.listData) {
				urlList.add(dto.url);
			}
			MyGridViewAdapter2 gridViewAdapter = new MyGridViewAdapter2(this, urlList, params);
			gridViewAdapter.setImageClickable(true);
			gridViewAdapter.setLimitPicNum(false);
			mGridView.setAdapter(gridViewAdapter);
		}
	}

	/**
	 * Confirming posts the topic and user id with code12. On success, handler case 12 sets result
	 * 1001 and closes the screen.
	 */
	private void initdeleteBBsDialog() {
		mDeleteBBsDialog = new BBSDialog(SmallTreeContentActivity.this);
		mDeleteBBsDialog.setRightBtnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mTopic != null) {
					pd.show();
					hashMap.clear();
					hashMap.put("postId", mTopic.id + "");
					hashMap.put("userId", AbleApplication.userId);
					ThreadPoolUtils.execute(handler, DELETE_TZ, hashMap, code12, code12);
				}
			}
		});
	}

	/**
	 * Shows mTopic.commentCount; called at setup and after a comment is added (case 3) or deleted
	 * (case 8).
	 */
	private void upDateTopicCommentCount() {
		if (mTopicCommentCount != null) {
			mTopicCommentCount.setText(mTopic.commentCount + "");
		}

	}

	/**
	 * isDoAnimation is true only after a server change (cases 11 and 14), and the animation runs
	 * only when the topic is now praised.
	 */
	private void upDateTopicZanCountAndState(boolean isDoAnimation) {
		if (mTopicZanCount != null && mTopicZanIcon != null) {
			mTopicZanCount.setText(mTopic.praiseCount + "");
			if (mTopic.ifPraise) {
				mTopicZanIcon.setImageResource(R.drawable.bt_zan1_new);
				if (isDoAnimation) {
					PraiseAnimatorHelper.doPraiseAnimator(mTopicZanIcon);
				}
			} else {
				mTopicZanIcon.setImageResource(R.drawable.bt_zan_new);
			}
		}
	}

	/**
	 * Long-press menu for first-level comments. It is built once and reused, so each action reads
	 * its row from mCurrentHolder at click time.
	 */
	private void initPopupwindow() {
		mBBsPopupWindow = new BBsPopupWindow(this);
		mBBsPopupWindow.setOnBBsPopupWindowClickListener(new BBsPopupWindow.OnBBsPopupWindowClickListener() {

			@Override
			public void onBBsPopupWindowClick(View v, int type) {
				if (mCurrentHolder != null) {
					switch (type) {
					// Copies the text currently shown in the row's content view, not a field of
					// the reply object.
					case 1: // 复制
						mClipboardManager.setPrimaryClip(ClipData.newPlainText(null, mCurrentHolder.content.getText()));
						break;
					// The reply's getReplyZanId is sent as firstCommentId. The row position goes
					// along as an extra argument, so handler case 8 can find the row again through
					// msg.arg2.
					case 2: // 删除
						if (mAdapter.getItem(mCurrentHolder.currentPosition) instanceof SmallTreeBaseReply) {
							pd.show();
							hashMap.clear();
							hashMap.put("userId", AbleApplication.userId);
							hashMap.put("firstCommentId",
									((SmallTreeBaseReply) mAdapter.getItem(mCurrentHolder.currentPosition)).getReplyZanId() + "");
							ThreadPoolUtils.execute(handler, DELETE_FIRST_REPLY, hashMap, code8, code8,
									mCurrentHolder.currentPosition);
						}
						break;
					case 3: // 举报
						if (mAdapter.getItem(mCurrentHolder.currentPosition) instanceof SmallTreeBaseReply) {
							Intent intent = new Intent(SmallTreeContentActivity.this, BBsReportActivity.class);
							intent.putExtra("reply", (SmallTreeBaseReply) mAdapter.getItem(mCurrentHolder.currentPosition));
							intent.putExtra("type", false);
							startActivity(intent);
						}
						break;
					// Ban toggle, only for admins and first-level comments: a banned author is
					// unbanned at once, otherwise the ban dialog opens.
					case 4:
						if (NewForumFragment.isAdmin) {
							if (mAdapter.getItem(mCurrentHolder.currentPosition) instanceof SmallTreeFirstReply) {
								SmallTreeFirstReply firstReply = (SmallTreeFirstReply) mAdapter
										.getItem(mCurrentHolder.currentPosition);
								if (firstReply.ifBanTalking) {// 被禁言者， 现在要取消禁言
									cancelGag(firstReply);
								} else {
									gag(firstReply);
								}
							}
						}

						break;

					default:
						break;
					}
				}

			}
		});
	}

	/**
	 * The dialog is built on the first call only. Its buttons read gagOrNotGagReply rather than
	 * the parameter, so later calls with other replies still reach the right user.
	 */
	private void gag(SmallTreeBaseReply reply) {
		gagOrNotGagReply = reply;
		if (mGagBBsDialog == null) {
			mGagBBsDialog = new BBSDialog(SmallTreeContentActivity.this);
			mGagBBsDialog.setContent("确定要禁言该同学吗");
			mGagBBsDialog.setRightBtnText("永久禁言");
			mGagBBsDialog.setMiddBtnVisibile(true);
			mGagBBsDialog.setMiddBtnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The middle button sends a 7-day ban for the stored reply's author, with
					// code10.
					showToast("禁言7天");
					pd.show();
					hashMap.clear();
					hashMap.put("banUserId", gagOrNotGagReply.getUserId() + "");
					hashMap.put("days", "7");
					ThreadPoolUtils.execute(handler, GAG_URL, hashMap, code10, code10);
				}
			});
			mGagBBsDialog.setRightBtnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					pd.show();
					hashMap.clear();
					hashMap.put("banUserId", gagOrNotGagReply.getUserId() + "");
					// The right button sends days as -1 instead of a day count; elsewhere a banDay
					// of -1 is likewise handled apart from positive day counts.
					hashMap.put("days", "-1");
					ThreadPoolUtils.execute(handler, GAG_URL, hashMap, code10, code10);
				}
			});
		}
		mGagBBsDialog.show();
	}

	/**
	 * Unbanning needs no confirmation; the reply is stored so handler case 9 can clear its ban
	 * flag.
	 */
	private void cancelGag(SmallTreeBaseReply reply) {
		gagOrNotGagReply = reply;
		pd.show();
		hashMap.clear();
		hashMap.put("banUserId", reply.getUserId() + "");
		ThreadPoolUtils.execute(handler, CANCEL_GAG_URL, hashMap, code9, code9);
	}

	private void initListener() {
		mShouqiBtn.setOnClickListener(this);
		mSendBtn.setOnClickListener(this);
		mClick2Reply.setOnClickListener(this);
		mClick2Zan.setOnClickListener(this);
		// Tapping a comment row opens the editor to reply to that comment, for logged-in users who
		// are not banned.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (!TextUtils.isEmpty(AbleApplication.userId)) {
					// Header rows come first, so subtracting their count gives the adapter
					// position; negative positions and rows of view type 0 take no reply.
					position -= mListView.getHeaderViewsCount();
					SmallTreeFirstReply firstReply = (SmallTreeFirstReply) mAdapter.getItem(position);
					if (position < 0 || mAdapter.getItemViewType(position) == 0) {
						return;
					}
					if (NewForumFragment.banDay == -1) {
						showToast("你已经被永久禁言啦!哭吧>_<");
					} else if (NewForumFragment.banDay > 0) {
						showToast("你已经被禁言啦!还有" + NewForumFragment.banDay + "天,忍忍吧>_<");
					} else {
						type = REPLY_SECOND;
						// The send button's tag holds the adapter position as an Integer. onClick
						// uses the tag's type to tell this case apart from a reply to a reply.
						mSendBtn.setTag(position);
						String hintName;
						if (firstReply.ifManager) {
							hintName = NewForumFragment.adminName;
						} else {
							hintName = firstReply.userName;
						}
						// The comment id becomes the editor's target id, so the draft survives
						// reopening the editor for the same comment.
						showWriteTzLayout(hintName, "" + firstReply.id);
					}
				}

			}
		});
		// Always returns true, so a long press is never also handled as a click.
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				position -= mListView.getHeaderViewsCount();
				if (mAdapter.getItemViewType(position) == 0 || position < 0) {
					return true;
				}
				if (view.getTag() instanceof SmallTreeContentAdapter.MyViewHolder) {
					mCurrentHolder = (SmallTreeContentAdapter.MyViewHolder) view.getTag();
					if (mCurrentHolder != null) {
						if (mCurrentHolder.content != null) {
							// Popup offsets, for example at density 3 with a content view 120px
							// tall: y = 120 + 150 = 270 and x = 90. showAsDropDown with -x, -y
							// then places the menu 90px left of the content and 150px above its
							// top.
							int y = (int) (mCurrentHolder.content.getHeight() + TypedValue.applyDimension(
									TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics()));
							int x = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30,
									getResources().getDisplayMetrics());
							// Menu buttons depend on the user. With nobody logged in, delete and
							// report are hidden. An admin gets delete and the ban toggle. The
							// comment's author gets delete, and anyone else gets report.
							if (TextUtils.isEmpty(AbleApplication.userId)) {
								mBBsPopupWindow.setDeleteBtnVisiable(false);
								mBBsPopupWindow.setReportBtnVisiable(false);
							} else {
								SmallTreeFirstReply firstReply = (SmallTreeFirstReply) mAdapter.getItem(position);
								if (NewForumFragment.isAdmin) {
									mBBsPopupWindow.addAdminIcon();
									mBBsPopupWindow.setDeleteBtnVisiable(true);
									mBBsPopupWindow.setReportBtnVisiable(false);
									if (((SmallTreeFirstReply) mAdapter.getItem(position)).ifBanTalking) {
										mBBsPopupWindow.setGagBtnText("取消禁言");
									} else {
										mBBsPopupWindow.setGagBtnText("禁言");
									}
								} else if (TextUtils.equals(AbleApplication.userId, "" + firstReply.userId)) {
									mBBsPopupWindow.setDeleteBtnVisiable(true);
									mBBsPopupWindow.setReportBtnVisiable(false);
								} else {
									mBBsPopupWindow.setDeleteBtnVisiable(false);
									mBBsPopupWindow.setReportBtnVisiable(true);
								}
							}

							mBBsPopupWindow.showAsDropDown(mCurrentHolder.content, -x, -y);
						}
					}
				}

				return true;
			}
		});
		// Listener handed to the adapter for taps and long presses on second-level replies inside
		// a comment row.
		mReplySecondClickListener = new OnReplySecondClickListener() {
			// Holds the reply last long-pressed, because the second-level popup's listener is
			// created once and reads this field when a menu item is chosen.
			private SmallTreeSecondReply mSecondReply2;

			@Override
			public void onReplySecondClick(SmallTreeFirstReply firstReply, SmallTreeSecondReply secondReply) {
				if (!TextUtils.isEmpty(AbleApplication.userId)) {
					if (NewForumFragment.banDay == -1) {
						showToast("你已经被永久禁言啦!哭吧>_<");
					} else if (NewForumFragment.banDay > 0) {
						showToast("你已经被禁言啦!还有" + NewForumFragment.banDay + "天,忍忍吧>_<");
					} else {
						type = REPLY_SECOND;
						// Two tags carry the target: the default tag holds the reply being
						// answered, and the R.id.sendTz key holds its parent comment, read back in
						// onClick under the same key.
						mSendBtn.setTag(secondReply);
						mSendBtn.setTag(R.id.sendTz, firstReply);
						String hintName;
						if (secondReply.ifManager) {
							hintName = NewForumFragment.adminName;
						} else {
							hintName = secondReply.userName;
						}
						// The reply's commentId is the editor target id used for keeping drafts.
						showWriteTzLayout(hintName, "" + secondReply.commentId);
					}
				}

			}

			@Override
			public void onReplySecondLongClick(SmallTreeFirstReply firstReply, SmallTreeSecondReply secondReply, View item) {
				this.mSecondReply2 = secondReply;
				if (mSecondReplyPopup == null) {
					mSecondReplyPopup = new BBsPopupWindow(SmallTreeContentActivity.this);
					mSecondReplyPopup.setOnBBsPopupWindowClickListener(new BBsPopupWindow.OnBBsPopupWindowClickListener() {

						@Override
						public void onBBsPopupWindowClick(View v, int type) {
							switch (type) {
							case 1:
								// Copies the reply's stored content text.
								mClipboardManager.setPrimaryClip(ClipData.newPlainText(null, mSecondReply2.content));
								break;
							case 2:
								pd.show();
								hashMap.clear();
								// Second-level deletion sends the reply's commentId. On success,
								// case 7 requests a full list refresh instead of editing the lists
								// locally.
								hashMap.put("secondCommentId", mSecondReply2.commentId + "");
								hashMap.put("userId", AbleApplication.userId);
								ThreadPoolUtils.execute(handler, DELETE_SECOND_REPLY, hashMap, code7, code7);
								break;
							case 3:
								Intent intent = new Intent(SmallTreeContentActivity.this, BBsReportActivity.class);
								intent.putExtra("reply", mSecondReply2);
								intent.putExtra("type", false);
								startActivity(intent);
								break;
							case 4:
								if (NewForumFragment.isAdmin) {
									if (mSecondReply2.ifBanTalking) {// 被禁言者， 现在要取消禁言
										cancelGag(mSecondReply2);
									} else {
										gag(mSecondReply2);
									}
								}
								break;

							default:
								break;
							}

						}
					});
				}
				if (item instanceof BBsSecondReplyItem) {
					if (((BBsSecondReplyItem) item).mContent != null) {
						TextView content = ((BBsSecondReplyItem) item).mContent;
						int y = (int) (content.getHeight() + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
								getResources().getDisplayMetrics()));
						int x = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30,
								getResources().getDisplayMetrics());
						// Here admin is checked before login, so an admin always gets delete and
						// the ban toggle.
						if (NewForumFragment.isAdmin) {
							mSecondReplyPopup.addAdminIcon();
							mSecondReplyPopup.setDeleteBtnVisiable(true);
							mSecondReplyPopup.setReportBtnVisiable(false);
							if (secondReply.ifBanTalking) {
								mSecondReplyPopup.setGagBtnText("取消禁言");
							} else {
								mSecondReplyPopup.setGagBtnText("禁言");
							}
						} else if (TextUtils.isEmpty(AbleApplication.userId)) {
							mSecondReplyPopup.setReportBtnVisiable(false);
							mSecondReplyPopup.setDeleteBtnVisiable(false);
						} else if (TextUtils.equals(AbleApplication.userId, "" + secondReply.userId)) {
							mSecondReplyPopup.setReportBtnVisiable(false);
							mSecondReplyPopup.setDeleteBtnVisiable(true);
						} else {
							mSecondReplyPopup.setReportBtnVisiable(true);
							mSecondReplyPopup.setDeleteBtnVisiable(false);
						}
						mSecondReplyPopup.showAsDropDown(content, -x, -y);
					}
				}
			}
		};
		mAdapter.setReplyClickListener(mReplySecondClickListener);
	}

	/**
	 * Handles the collapse button, the reply bar, the praise bar and the send button.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shouqi:
			if (getCurrentFocus() != null) {
				mIm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
			}
			mWriteLayout.setVisibility(View.GONE);
			shadowAnimation(false);
			break;
		case R.id.click2reply:
			// Without login the reply bar opens an information dialog with one middle button,
			// built on first use.
			if (TextUtils.isEmpty(AbleApplication.userId)) {
				if (mUnloginDialog == null) {
					mUnloginDialog = new BBSDialog(this);
					mUnloginDialog.setLeftBtnVisibile(false);
					mUnloginDialog.setRightBtnVisibile(false);
					mUnloginDialog.setMiddBtnVisibile(true);
					mUnloginDialog.setMiddBtnColor(getResources().getColor(R.color.common));
					mUnloginDialog.setMiddBtnText("我知道了");
					mUnloginDialog.setContent("您需要登录后再进行此操作");
				}
				mUnloginDialog.show();
			} else {
				// The reply bar targets the topic itself, with a hint built from the author's
				// name, or the admin name for admin posts.
				type = REPLY_FIRST;
				String hintName;
				if (mTopic.ifManager) {
					hintName = NewForumFragment.adminName;
				} else {
					hintName = mTopic.userName;
				}
				showWriteTzLayout(hintName, "" + mTopic.id);
			}

			break;
		case R.id.click2zan:
			showToast("点击点赞按钮");
			break;
		case R.id.sendTz:
			// Rejects empty and whitespace-only text; the text actually sent is not trimmed.
			if (TextUtils.isEmpty(mContentEdt.getText().toString())
					|| TextUtils.isEmpty(mContentEdt.getText().toString().trim())) {
				showToast("您还未输入评论内容");
			} else {
				// type chooses the request. REPLY_FIRST posts a comment with code3, and
				// REPLY_SECOND posts to SAVE_SECOND_COMMENT with parentId set to the comment;
				// schoolId is added only when one is stored.
				if (type == REPLY_FIRST) {
					hashMap.clear();
					hashMap.put("userId", AbleApplication.userId);
					hashMap.put("postId", mTopic.id + "");
					hashMap.put("content", mContentEdt.getText().toString());
					if (!TextUtils.isEmpty(mSchoolId)) {
						hashMap.put("schoolId", mSchoolId);
					}
					pd.show();
					ThreadPoolUtils.execute(handler, SAVE_FIRST_COMMENT, hashMap, code3, code3);
				} else {
					// An Integer tag means a reply to a comment; its position is passed along so
					// that case 4 can find the parent row.
					if (mSendBtn.getTag() instanceof Integer) {
						int position = (Integer) mSendBtn.getTag();
						SmallTreeFirstReply firstReply = (SmallTreeFirstReply) mAdapter.getItem(position);
						hashMap.clear();
						hashMap.put("userId", AbleApplication.userId);
						hashMap.put("postId", mTopic.id + "");
						hashMap.put("parentId", firstReply.id + "");
						hashMap.put("content", mContentEdt.getText().toString());
						if (!TextUtils.isEmpty(mSchoolId)) {
							hashMap.put("schoolId", mSchoolId);
						}
						pd.show();
						ThreadPoolUtils.execute(handler, SAVE_SECOND_COMMENT, hashMap, code4, code4, position);
					} else if (mSendBtn.getTag() instanceof SmallTreeSecondReply) {
						// A reply tag means a reply to a reply. toUserId names that reply's
						// author, and the pair is kept in mSecondReply and mFirstReply for case 5.
						mSecondReply = (SmallTreeSecondReply) mSendBtn.getTag();
						mFirstReply = (SmallTreeFirstReply) mSendBtn.getTag(R.id.sendTz);
						hashMap.clear();
						hashMap.put("content", mContentEdt.getText().toString());
						hashMap.put("userId", AbleApplication.userId);
						hashMap.put("postId", mTopic.id + "");
						hashMap.put("parentId", mFirstReply.id + "");
						hashMap.put("toUserId", mSecondReply.userId + "");
						if (!TextUtils.isEmpty(mSchoolId)) {
							hashMap.put("schoolId", mSchoolId);
						}
						pd.show();
						ThreadPoolUtils.execute(handler, SAVE_SECOND_COMMENT, hashMap, code5, code5);
					}
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * NewForumFragment.banDay blocks the editor: -1 and any positive value each show a toast, and
	 * every other value opens it.
	 */
	private void showWriteTzLayout(String hintName, String id) {
		if (NewForumFragment.banDay == -1) {
			showToast("你已经被永久禁言啦!哭吧>_<");
		} else if (NewForumFragment.banDay > 0) {
			showToast("你已经被禁言啦!还有" + NewForumFragment.banDay + "天,忍忍吧>_<");
		} else {
			// The draft is cleared only when the target id changes.
			if (!TextUtils.equals(preToReplyId, id)) {
				mContentEdt.setText("");
			}
			preToReplyId = id;
			if (type == REPLY_FIRST) {
				mContentEdt.setHint("评论" + hintName);
			} else {
				mContentEdt.setHint("回复" + hintName);
			}
			mWriteLayout.setVisibility(View.VISIBLE);
			// The panel grows from a pivot 230dp down. It starts at zero height and full
			// transparency and reaches full size over 600ms, since scaleYBy and alphaBy each add 1
			// to the zero values just set.
			mWriteLayout.setPivotY(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 230, getResources()
					.getDisplayMetrics()));
			mWriteLayout.setScaleY(0.0f);
			mWriteLayout.setAlpha(0.0f);
			ViewCompat.animate(mWriteLayout).scaleYBy(1.0f).setDuration(600).alphaBy(1.0f);
			// Focus is requested before showSoftInput, so the keyboard opens for mContentEdt.
			mContentEdt.requestFocus();
			mShadow.setVisibility(View.VISIBLE);
			mShadow.setAlpha(0.0f);
			shadowAnimation(true);
			mIm.showSoftInput(mContentEdt, 0);
		}
	}

	/**
	 * A footer tap loads the next page of newest comments; the hot list is not reloaded.
	 */
	@Override
	public void onClick() {
		page++;
		getNewestCommentList();
	}

	/**
	 * Pull-to-refresh restarts at page 1 and reloads both lists, so case 2 then replaces the
	 * newest list instead of appending.
	 */
	@Override
	public void onRefresh() {
		page = 1;
		getHotCommentList();
		getNewestCommentList();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the ban and login dialogs are closed here, through the inherited closeDialog.
		closeDialog(mGagBBsDialog);
		closeDialog(mUnloginDialog);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result 1000 for request 1000 carries zanReplyList, replies with their new praise state
		// and count, which are applied to the matching entries here. Result 1001 asks for a full
		// list refresh instead.
		if (requestCode == 1000 && resultCode == 1000) {
			if (data.getSerializableExtra("zanReplyList") instanceof ArrayList) {
				ArrayList<SmallTreeBaseReply> zanList = (ArrayList<SmallTreeBaseReply>) data
						.getSerializableExtra("zanReplyList");
				for (SmallTreeBaseReply baseReply : zanList) {
					// A first-level reply's state is copied into the matching entry of each list.
					// After updateTwoList both entries may be one object, in which case setting it
					// twice is harmless.
					if (baseReply.isFirstReply()) {
						SmallTreeFirstReply reply = (SmallTreeFirstReply) baseReply;
						for (SmallTreeFirstReply hotReply : hotCommentList) {
							if (hotReply.id == reply.id) {
								hotReply.setZanState(reply.getZanState());
								hotReply.setZanCount(reply.getZanCount());
								break;
							}
						}
						for (SmallTreeFirstReply newReply : newestCommentList) {
							if (newReply.id == reply.id) {
								newReply.setZanState(reply.getZanState());
								newReply.setZanCount(reply.getZanCount());
								break;
							}
						}
						// Hot membership follows the praise count: a hot comment now at 9 is
						// dropped, and one not yet hot that reaches 10 joins while the hot list
						// has fewer than 5 entries. For example, a comment rising from 9 to 10
						// while 3 are hot becomes the fourth.
						boolean hasComment = false;
						for (int i = 0; hotCommentList != null && i < hotCommentList.size(); i++) {
							if (hotCommentList.get(i).id == reply.id) {
								hasComment = true;
								if (reply.getZanCount() == 9) {// 减时候
									hotCommentList.remove(i);
								}
								break;
							} else {
								hasComment = false;
							}
						}
						if (!hasComment) {// 加的时候
							if (reply.getZanCount() == 10 && hotCommentList != null && hotCommentList.size() < 5) {
								hotCommentList.add(reply);
								updateTwoList();
							}
						}
					} else {
						// Second-level replies are located through parentId in each list and then
						// by commentId; isBreak stops the outer loop once a match has been
						// updated.
						SmallTreeSecondReply reply = (SmallTreeSecondReply) baseReply;
						boolean isBreak = false;
						for (SmallTreeFirstReply hotReply : hotCommentList) {
							if (isBreak) {
								break;
							}
							if (hotReply.id == reply.parentId) {
								for (SmallTreeSecondReply hotSecondReply : hotReply.secondCommentList) {
									if (hotSecondReply.commentId == reply.commentId) {
										hotSecondReply.setZanState(reply.getZanState());
										hotSecondReply.setZanCount(reply.getZanCount());
										isBreak = true;
										break;
									}
								}
							}
						}
						isBreak = false;
						for (SmallTreeFirstReply newReply : newestCommentList) {
							if (isBreak) {
								break;
							}
							if (newReply.id == reply.parentId) {
								for (SmallTreeSecondReply hotSecondReply : newReply.secondCommentList) {
									if (hotSecondReply.commentId == reply.commentId) {
										hotSecondReply.setZanState(reply.getZanState());
										hotSecondReply.setZanCount(reply.getZanCount());
										isBreak = true;
										break;
									}
								}
							}
						}
					}
				}
				mAdapter.notifyDataSetChanged();
			}
		} else if (requestCode == 1000 && resultCode == 1001) {
			mListView.doRefresh();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press closes an open editor; otherwise the default handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0) {
			if (mWriteLayout.getVisibility() == View.VISIBLE) {
				mWriteLayout.setVisibility(View.GONE);
				shadowAnimation(false);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// A visible mShadow means the editor is open. A touch above the panel's top edge closes it
		// and hides the keyboard, and the event is not passed on to the views.
		if (mShadow.getVisibility() == View.VISIBLE) {// 表示评论输入框已经出现了
			int[] location = new int[2];
			mWriteLayout.getLocationInWindow(location);
			if (ev.getRawY() < location[1]) {
				mWriteLayout.setVisibility(View.GONE);
				shadowAnimation(false);
				if (mIm.isActive()) {
					mIm.hideSoftInputFromWindow(this.getWindow().getDecorView().getWindowToken(), 0);
				}
				return false;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 将最新列表中与热评相同的评论替换为热评列表中的同一对象
	 */
	private void updateTwoList() {
		// Makes a comment that appears in both lists a single object, so a praise or ban change
		// made through one row also shows in the other. Runs after each load of either list and
		// after a praise pushes a comment into the hot list.
		if (!hotCommentList.isEmpty() && !newestCommentList.isEmpty()) {
			for (SmallTreeFirstReply firstReplyHot : hotCommentList) {
				for (int i = 0; i < newestCommentList.size(); i++) {
					if (firstReplyHot.id == newestCommentList.get(i).id) {
						newestCommentList.remove(i);
						newestCommentList.add(i, firstReplyHot);
						break;
					}
				}
			}
		}

	}

	@Override
	public boolean handleMessage(Message msg) {
		// Responses to requests that showed pd stop the refresh indicator and close pd, whether
		// they succeed or fail; code1 requests never show pd.
		if (msg.arg1 == code2 || msg.arg1 == code3 || msg.arg1 == code4 || msg.arg1 == code5 || msg.arg1 == code6
				|| msg.arg1 == code8 || msg.arg1 == code11 || msg.arg1 == code12 || msg.arg1 == code13
				|| msg.arg1 == code14) {
			mListView.onRefreshComplete();
			pd.dismiss();
		}
		// Each case below matches one request by its number. A case returns true only on success;
		// anything else falls through to the failure handling after the switch.
		switch (msg.what) {
		case 1:
			// The hot list is replaced, even by an empty result, and then merged with the newest
			// list through updateTwoList.
			if (msg.obj != null) {
				Json3 json = GsonUtil.parseJsonToBean((String) msg.obj, Json3.class);
				if (json != null) {
					hotCommentList.clear();
					if (json.rt != null && json.rt.size() > 0) {
						hotCommentList.addAll(json.rt);
					}
					mAdapter.notifyDataSetChanged();
					updateTwoList();
				}
				return true;
			}
			break;
		case 2:
			if (msg.obj != null) {
				Json3 json = GsonUtil.parseJsonToBean((String) msg.obj, Json3.class);
				if (json != null) {
					if (json.rt != null) {
						ArrayList<SmallTreeFirstReply> list = json.rt;
						if (page == 1) {
							newestCommentList.clear();
							newestCommentList.addAll(list);
						} else {
							newestCommentList.addAll(list);
						}
						// Load-more state, with pageSize 20: a first page of 12 or a later page of
						// 5 ends paging through onLoadFinal. A full page of 20 calls
						// onLoadComplete, so the footer can load more.
						if (newestCommentList.size() < pageSize) {
							this.mListView.onLoadFinal();
						} else {
							if (list.size() < pageSize) {
								this.mListView.onLoadFinal();
							} else {
								this.mListView.onLoadComplete();
							}
						}
						mAdapter.notifyDataSetChanged();
						updateTwoList();
						// An empty newest list also ends paging.
						if (newestCommentList != null && newestCommentList.size() == 0) {
							this.mListView.onLoadFinal();
						}
					}
				}
				return true;
			}
			break;
		case 3:
			if (msg.obj != null) {
				Json4 json = GsonUtil.parseJsonToBean((String) msg.obj, Json4.class);
				if (json != null) {
					if (json.rt != null) {
						SmallTreeFirstReply firstReply = json.rt;
						// Integer.valueOf expects the stored schoolId to be numeric and throws
						// otherwise.
						if (!TextUtils.isEmpty(mSchoolId)) {
							firstReply.schoolId = Integer.valueOf(mSchoolId);
						}
						// Display fields of the new comment are filled from the stored user
						// profile, or from the admin identity when the user is an admin.
						firstReply.avatar = AbleApplication.config.getUser("headPic");
						firstReply.ifManager = NewForumFragment.isAdmin;
						if (NewForumFragment.isAdmin) {
							firstReply.userName = NewForumFragment.adminName;
							firstReply.schoolName = NewForumFragment.adminSchool;
						} else {
							firstReply.userName = AbleApplication.config.getUser("realName");
							firstReply.schoolName = AbleApplication.config.getUser("schoolIdName");
						}
						// The new comment goes to the top of the newest list. The topic's comment
						// count rises, and the updated topic is returned to the caller with result
						// 1000.
						newestCommentList.add(0, firstReply);
						mAdapter.notifyDataSetChanged();
						mListView.setSelection(2);
						mWriteLayout.setVisibility(View.GONE);
						shadowAnimation(false);
						mContentEdt.setText("");
						showToast("发送成功");
						mTopic.commentCount += 1;
						upDateTopicCommentCount();
						setResult(1000, new Intent().putExtra("topic", mTopic));
						return true;
					}
				}
			}
			break;
		case 4:
			if (msg.obj != null) {
				Json2 json = GsonUtil.parseJsonToBean((String) msg.obj, Json2.class);
				if (json != null) {
					if (json.rt != null) {
						SmallTreeSecondReply secondReply = json.rt;
						if (!TextUtils.isEmpty(mSchoolId)) {
							secondReply.schoolId = Integer.valueOf(mSchoolId);
						}
						json.rt.avatar = AbleApplication.config.getUser("headPic");
						json.rt.ifManager = NewForumFragment.isAdmin;
						if (NewForumFragment.isAdmin) {
							json.rt.userName = NewForumFragment.adminName;
							json.rt.schoolName = NewForumFragment.adminSchool;
						} else {
							json.rt.userName = AbleApplication.config.getUser("realName");
							json.rt.schoolName = AbleApplication.config.getUser("schoolIdName");
						}
						// msg.arg2 is the position sent with the request and locates the parent
						// comment; the new reply is placed first in its secondCommentList.
						SmallTreeFirstReply firstReply = (SmallTreeFirstReply) mAdapter.getItem(msg.arg2);
						if (firstReply.secondCommentList == null) {
							firstReply.secondCommentList = new ArrayList<SmallTreeSecondReply>();
						}
						firstReply.secondCommentList.add(0, json.rt);
						mAdapter.notifyDataSetChanged();
						mWriteLayout.setVisibility(View.GONE);
						shadowAnimation(false);
						mContentEdt.setText("");
						showToast("发送成功");
						return true;
					}
				}
			}
			break;
		case 5:
			if (msg.obj != null) {
				Json2 json = GsonUtil.parseJsonToBean((String) msg.obj, Json2.class);
				if (json != null) {
					if (json.rt != null) {
						SmallTreeSecondReply secondReply = json.rt;
						if (!TextUtils.isEmpty(mSchoolId)) {
							secondReply.schoolId = Integer.valueOf(mSchoolId);
						}
						json.rt.avatar = AbleApplication.config.getUser("headPic");
						json.rt.ifManager = NewForumFragment.isAdmin;
						// toUserId and toUserName come from the answered reply stored in
						// mSecondReply at send time, using the admin name when that reply came
						// from an admin.
						json.rt.toUserId = mSecondReply.userId;
						if (mSecondReply.ifManager) {
							json.rt.toUserName = NewForumFragment.adminName;
						} else {
							json.rt.toUserName = mSecondReply.userName;
						}

						if (NewForumFragment.isAdmin) {
							json.rt.userName = NewForumFragment.adminName;
							json.rt.schoolName = NewForumFragment.adminSchool;
						} else {
							json.rt.userName = AbleApplication.config.getUser("realName");
							json.rt.schoolName = AbleApplication.config.getUser("schoolIdName");
						}
						if (mFirstReply.secondCommentList == null) {
							mFirstReply.secondCommentList = new ArrayList<SmallTreeSecondReply>();
						}
						mFirstReply.secondCommentList.add(0, json.rt);
						mAdapter.notifyDataSetChanged();
						mWriteLayout.setVisibility(View.GONE);
						shadowAnimation(false);
						mContentEdt.setText("");
						showToast("发送成功");
						return true;
					}
				}
			}
			break;
		case 6:
			if (msg.obj != null) {
				// Success is detected by a fixed success text appearing in the raw response,
				// without parsing it.
				if (((String) msg.obj).contains("请求成功")) {
					// The change is applied only while the reply is still unpraised, so it is
					// never counted twice. A first-level reply reaching exactly 10 joins the hot
					// list while that list has fewer than 5 entries.
					if (mZanReply != null && !mZanReply.getZanState()) {
						mZanReply.setZanState(true);
						mZanReply.setZanCount(mZanReply.getZanCount() + 1);
						if (mZanReply.isFirstReply()) {
							if (mZanReply.getZanCount() == 10) {
								if (hotCommentList.size() < 5) {
									hotCommentList.add((SmallTreeFirstReply) mZanReply);
								}
							}

						}
						mAdapter.notifyDataSetChanged();
						return true;
					}
				}
			}
			break;
		case 7:
			if (msg.obj != null) {
				if (((String) msg.obj).contains("请求成功")) {
					mListView.doRefresh();
					showToast("删除成功");
					return true;
				}
			}
			break;

		case 8:
			if (msg.obj != null) {
				if (((String) msg.obj).contains("请求成功")) {
					// msg.arg2 is the adapter position sent with the delete request from the
					// popup.
					int position = msg.arg2;
					if (mAdapter.getItem(position) instanceof SmallTreeBaseReply) {
						// With no hot section, every reply row belongs to the newest list. Otherwise
						// adapter positions up to hotCommentList.size() count as hot rows, and a hot
						// reply is also removed from the newest list. Every deletion lowers the
						// topic's comment count.
						Object item = mAdapter.getItem(position);
						if (hotCommentList.size() != 0 && position <= hotCommentList.size()) {
							hotCommentList.remove(item);
						}
						newestCommentList.remove(item);
						mTopic.commentCount -= 1;
						upDateTopicCommentCount();
						setResult(1000, new Intent().putExtra("topic", mTopic));
					}
					mAdapter.notifyDataSetChanged();
					showToast("删除成功");
					return true;
				}
			}
			break;
		case 9:
			if (msg.obj != null) {
				if (((String) msg.obj).contains("请求成功")) {
					mListView.doRefresh();
					// The affected reply's ban flag is changed locally and mirrored to the topic
					// header when that user wrote the topic; a list refresh is also requested.
					gagOrNotGagReply.setGagState(false);
					checkIsLouZhuGagStateChange();
					showToast("取消禁言成功");
					return true;
				}
			}
			break;
		case 10:
			if (msg.obj != null) {
				if (((String) msg.obj).contains("请求成功")) {
					mListView.doRefresh();
					gagOrNotGagReply.setGagState(true);
					checkIsLouZhuGagStateChange();
					showToast("禁言成功");
					return true;
				}
			}
			break;
		case 11:
			if (msg.obj != null) {
				if (((String) msg.obj).contains("请求成功")) {
					// Guarded by ifPraise, so a repeated success is not counted twice; the new
					// topic state is returned to the caller.
					if (mTopic != null && !mTopic.ifPraise) {
						mTopic.ifPraise = true;
						mTopic.praiseCount += 1;
						upDateTopicZanCountAndState(true);
						setResult(1000, new Intent().putExtra("topic", mTopic));
						return true;
					}
				}
			}
			break;
		case 12:
			if (msg.obj != null) {
				if (((String) msg.obj).contains("请求成功")) {
					showToast("删除成功");
					// Result code 1001 is set before the screen closes, distinct from the 1000
					// used for topic updates.
					setResult(1001);
					this.finish();
					return true;
				}
			}
			break;

		case 13:
			if (msg.obj != null) {
				if (((String) msg.obj).contains("请求成功")) {
					if (mZanReply != null && mZanReply.getZanState()) {
						mZanReply.setZanState(false);
						mZanReply.setZanCount(mZanReply.getZanCount() - 1);
						if (mZanReply.isFirstReply()) {
							// Unpraising a first-level reply down to exactly 9 removes it from the
							// hot list, matched by id.
							if (mZanReply.getZanCount() == 9) {
								if (!hotCommentList.isEmpty()) {
									for (int i = 0; i < hotCommentList.size(); i++) {
										if (((SmallTreeFirstReply) mZanReply).id == hotCommentList.get(i).id) {
											hotCommentList.remove(i);
											break;
										}
									}
								}
							}
						}
						mAdapter.notifyDataSetChanged();
						return true;
					}
				}
			}
			break;
		case 14:
			if (msg.obj != null) {
				if (((String) msg.obj).contains("请求成功")) {
					if (mTopic != null && mTopic.ifPraise) {
						mTopic.ifPraise = false;
						mTopic.praiseCount -= 1;
						upDateTopicZanCountAndState(true);
						setResult(1000, new Intent().putExtra("topic", mTopic));
						return true;
					}
				}
			}
			break;
		default:
			break;
		}

		// Reached only when a case did not succeed. code1 failures are dropped silently. For
		// sends, a failure toast appears when the text holds emoji, as checked by EmojiFilter.
		// code7, code9 and code10 close pd, code11 and code12 report failure, and everything else
		// goes to the inherited handler.
		if (msg.arg1 == code1) {
			return true;
		} else if (msg.arg1 == code2) {
		} else if (msg.arg1 == code3 || msg.arg1 == code4 || msg.arg1 == code5) {
			if (!TextUtils.isEmpty(mContentEdt.getText()) && EmojiFilter.containsEmoji(mContentEdt.getText())) {
				showToast("发送失败");
				return true;
			}
		} else if (msg.arg1 == code7 || msg.arg1 == code9 || msg.arg1 == code10) {
			pd.dismiss();
		} else if (msg.arg1 == code11) {
			showToast("点赞失败");
		} else if (msg.arg1 == code12) {
			showToast("删除失败");
		}
		return super.handleMessage(msg);
	}

	/**
	 * The topic author is matched by the string form of user ids; the header's ban badge then
	 * follows banTalkingStatu.
	 */
	private void checkIsLouZhuGagStateChange() {
		if (TextUtils.equals(gagOrNotGagReply.getUserId() + "", mTopic.userId + "")) {
			mTopic.banTalkingStatu = gagOrNotGagReply instanceof SmallTreeFirstReply
					? ((SmallTreeFirstReply) gagOrNotGagReply).ifBanTalking
					: ((SmallTreeSecondReply) gagOrNotGagReply).ifBanTalking;
		}
		if (mHeadViewGagIconView != null && mTopic.banTalkingStatu) {
			mHeadViewGagIconView.setVisibility(View.VISIBLE);
		} else {
			mHeadViewGagIconView.setVisibility(View.GONE);
		}
	}

	/**
	 * Gson targets for server responses; rt holds each response's payload, a list or a single
	 * item.
	 */
	public class Json {
		public String msg;
		public long currentTime;
		public ArrayList<SmallTreeTopic> rt;
	}

	public class Json2 {
		public long currentTime;
		public SmallTreeSecondReply rt;
	}

	public class Json3 {
		public long currentTime;
		public ArrayList<SmallTreeFirstReply> rt;
	}

	public class Json4 {
		public long currentTime;
		public SmallTreeFirstReply rt;
	}

	/**
	 * state is the reply's current praise state: true sends an unpraise with code13, and false a
	 * praise with code6. The reply is kept in mZanReply for the response handler.
	 */
	public void praiseReply(SmallTreeBaseReply reply, boolean state) {
		mZanReply = reply;
		hashMap.clear();
		hashMap.put("commentId", reply.getReplyZanId() + "");
		hashMap.put("userId", AbleApplication.userId);
		pd.show();
		if (state) {
			ThreadPoolUtils.execute(handler, ZAN_REPLY_CANCLE, hashMap, code13, code13);
		} else {
			ThreadPoolUtils.execute(handler, ZAN_REPLY, hashMap, code6, code6);
		}
	}

	/**
	 * Implemented in initListener and given to the adapter through setReplyClickListener.
	 */
	public interface OnReplySecondClickListener {
		void onReplySecondClick(SmallTreeFirstReply firstReply, SmallTreeSecondReply item);

		void onReplySecondLongClick(SmallTreeFirstReply firstReply, SmallTreeSecondReply secondReply, View item);
	}

	/**
	 * Fades mShadow in or out over 500ms. Hiding posts mRunnable to set GONE once the fade ends.
	 * Showing removes any pending mRunnable, otherwise a show right after a hide would be hidden
	 * again 500ms later.
	 */
	public void shadowAnimation(boolean isShow) {
		if (mShadow != null) {
			if (isShow) {
				if (mRunnable != null) {
					handler.removeCallbacks(mRunnable);
				}
				mShadow.setVisibility(View.VISIBLE);
				ViewCompat.animate(mShadow).alpha(1.0f).setDuration(500).start();
			} else {
				ViewCompat.animate(mShadow).alpha(0.0f).setDuration(500).start();
				if (mRunnable == null) {
					mRunnable = new Runnable() {

						@Override
						public void run() {
							mShadow.setVisibility(View.GONE);
						}
					};
				}
				handler.postDelayed(mRunnable, 500);
			}
		}
	}

}
