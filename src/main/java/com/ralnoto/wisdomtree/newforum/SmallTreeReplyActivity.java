/*
 * Shows one first-level forum reply as a list header, with its second-level replies paged below
 * it. Users can praise, answer, copy, delete or report replies, and admins can also ban or unban
 * authors. Every server call goes through ThreadPoolUtils with the inherited shared hashMap and
 * handler, tagged with one of the code constants. handleMessage routes each response by that code,
 * changes mSecondReplyList or the header views, and notifies the adapter. The write region, its
 * dimming shadow and the soft keyboard are opened together by showWriteTzLayout and closed by the
 * back key, the top-left button, the collapse button or a touch above the editor. Fields such as
 * mZanReply, gagOrNotGagReply, secondReplyToReply and type remember which item the pending request
 * concerns, and setResult reports praise changes or added and deleted replies to the caller.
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
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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

public class SmallTreeReplyActivity extends BaseActivity implements MyListView.OnRefreshListener, MyListView.OnFootClickListener, View.OnClickListener
{
    /**
     * Each endpoint is the IP.HXAPP host plus a path. GET_SECOND_REPLY is posted with commentId,
     * an optional userId, page and pageSize. The others serve the praise, cancel-praise, save,
     * delete, ban and cancel-ban requests sent further down.
     */
    private String GET_SECOND_REPLY = IP.HXAPP + "/appstudent/student/bbs/findMoreSecondComment";
    private String ZAN_URL = IP.HXAPP + "/appstudent/student/bbs/praiseComment";
    private String ZAN_COMMENT_CANCLE = IP.HXAPP + "/appstudent/student/bbs/cancelPraiseComment";
    private String SAVE_SECOND_COMMENT = IP.HXAPP + "/appstudent/student/bbs/saveSecondComment";
    private String DELETE_SECOND_REPLY = IP.HXAPP + "/appstudent/student/bbs/delSecondComment";
    private String GAG_URL = IP.HXAPP + "/appstudent/student/bbs/banUserTalking";
    private String CANCEL_GAG_URL = IP.HXAPP + "/appstudent/student/bbs/cancelBanUserTalking";
    private ClipboardManager mClipboardManager;
    private Intent mIntent;
    /**
     * Holds at most one entry, the first-level reply, once it has been praised or unpraised. It is
     * returned to the caller as the "zanReplyList" extra with result 1000. It is only written
     * while hasAddOrDelete is false.
     */
    private ArrayList<SmallTreeBaseReply> zanReplyList;
    /**
     * The reply whose praise or cancel-praise request is in flight. praise sets it, the code2 and
     * code9 branches update its state and count, and bindReplyData clears it after playing the
     * animation on the matching row.
     */
    private SmallTreeBaseReply mZanReply;
    private SmallTreeFirstReply mFirstReply;
    private SmallTreeTopic mTopic;
    private MyListView mListView;
    private MyAdapter mAdapter;
    /**
     * Request tags routed back to handleMessage: 1 loads a page of second-level replies, 2
     * praises, 4 replies to the first-level reply, 5 replies to a second-level reply, 6 deletes, 7
     * bans, 8 cancels a ban, and 9 cancels a praise.
     */
    private final int code1 = 1;
    private final int code2 = 2;
    private final int code3 = 3;
    private final int code4 = 4;
    private final int code5 = 5;
    private final int code6 = 6;
    private final int code7 = 7;
    private final int code8 = 8;
    private final int code9 = 9;
    /**
     * page starts at 1, is reset by onRefresh and is incremented by the footer click. A response
     * shorter than pageSize (20 items) marks the list as fully loaded.
     */
    private int page = 1;
    private int pageSize = 20;
    private ArrayList<SmallTreeSecondReply> mSecondReplyList;
    private LinearLayout mHeadView;
    private InputMethodManager mIm;
    private Button mSendBtn;
    private RelativeLayout mWriteLayout;
    private EditText mContentEdt;
    private ImageView mShouqiBtn;
    private LinearLayout mClick2Reply;
    private ImageView mZanIcon;
    private TextView mZanCount;
    private LinearLayout mZanRegion;
    private GlideUtils.CropCircleTransformation circleTransformation;
    private BBsPopupWindow mSecondReplyPopup;
    /**
     * Set by updateReplyCount. Once it is true, praise responses stop calling setResult(1000,
     * ...), so the 1001 result set after an add or delete is not overwritten.
     */
    private boolean hasAddOrDelete = false;
    private View mShadow;
    /**
     * Id of the reply the editor last targeted. showWriteTzLayout keeps the typed draft when the
     * same id is opened again and clears the text when a different id is opened.
     */
    private String preToReplyId;
    /**
     * Delayed task that hides mShadow after its fade-out. It is kept in a field so that a later
     * fade-in can cancel it with removeCallbacks.
     */
    private Runnable mRunnable;
    private BBSDialog mUnloginDialog;
    private BBSDialog mGagBBsDialog;
    private String mSchoolId;
    private ImageView mHeadViewGagIconView;
    private int mReplyNum;
    /**
     * Set to REPLY_FIRST when the editor is opened from click2reply and to REPLY_SECOND when it is
     * opened from a list row. The send button uses it to choose between the code4 and the code5
     * request.
     */
    private int type;
    private static final int REPLY_FIRST = 1;
    private static final int REPLY_SECOND = 2;
    private NewForumTopView mTopView;

    /**
     * The system services and the school id are read before initData, because initData already
     * sends the first page request. initView and initListener then build the views and listeners
     * that the response and later clicks depend on.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_small_tree_reply);
        circleTransformation = new GlideUtils.CropCircleTransformation(this);
        mIm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        mClipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        mSchoolId = AbleApplication.config.getUser("schoolId");
        initData();
        initView();
        initListener();
    }

    /**
     * mSecondReplyList is created here before initView hands it to the adapter, so the adapter and
     * handleMessage share one list. The "firstReply" extra must be present, because
     * getAllSecondReply dereferences its id at once.
     */
    private void initData()
    {
        mSecondReplyList = new ArrayList();
        mReplyNum = getIntent().getIntExtra("replyNum", 0);
        mFirstReply = (SmallTreeFirstReply) getIntent().getSerializableExtra("firstReply");
        mTopic = (SmallTreeTopic) getIntent().getSerializableExtra("topic");
        getAllSecondReply();
    }

    /**
     * Requests the page named by the page field for the first-level reply. userId is sent only
     * when someone is logged in. The shared map is cleared first so that keys from an earlier
     * request, such as content or banUserId, are not sent again. Example: after two footer clicks
     * page is 3, so the request asks for page 3 with pageSize 20.
     */
    private void getAllSecondReply()
    {
        pd.show();
        hashMap.clear();
        hashMap.put("commentId", mFirstReply.id + "");
        if (!TextUtils.isEmpty(AbleApplication.userId))
        {
            hashMap.put("userId", AbleApplication.userId);
        }
        hashMap.put("page", page + "");
        hashMap.put("pageSize", pageSize + "");
        ThreadPoolUtils.execute(handler, GET_SECOND_REPLY, hashMap, code1, code1);
    }

    private void initView()
    {
        mShadow = findViewById(R.id.shadow);
        mTopView = (NewForumTopView) findViewById(R.id.topview);
        // The title shows the count passed in "replyNum" (0 if absent). updateReplyCount later
        // rewrites it after a send or a delete.
        mTopView.setSubTitle(null);
        mTopView.setFirstTitle("共" + mReplyNum + "条回复");
        // If the editor is open, this button only closes it together with the shadow and the
        // keyboard. Otherwise it hides the keyboard and finishes the activity, so it behaves like
        // the back key in onKeyDown, which also closes the editor first.
        mTopView.setLeftButtonListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (mWriteLayout.getVisibility() == View.VISIBLE)
                {
                    mWriteLayout.setVisibility(View.GONE);
                    shadowAnimation(false);
                    if (getCurrentFocus() != null)
                    {
                        mIm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                    }
                }
                else
                {
                    if (getCurrentFocus() != null)
                    {
                        mIm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                    }
                    finish();
                }
            }
        });
        mListView = (MyListView) findViewById(R.id.list_view);
        // The header is inflated with the list as parent but not attached, so its layout params
        // fit the list. It is added before setAdapter, which older ListView versions require.
        // Every header shifts list positions past adapter indexes, which is why the click
        // listeners subtract getHeaderViewsCount.
        mHeadView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.new_forum_reply_headview, mListView, false);
        initHeadView();
        mListView.addHeaderView(mHeadView);
        // The adapter wraps the same mSecondReplyList instance that handleMessage edits, so
        // notifyDataSetChanged is enough to show loads, inserts and removals.
        mAdapter = new MyAdapter(this, mSecondReplyList);
        mListView.setAdapter(mAdapter);
        mShouqiBtn = (ImageView) findViewById(R.id.shouqi);
        mSendBtn = (Button) findViewById(R.id.sendTz);
        mContentEdt = (EditText) findViewById(R.id.edittext);
        mWriteLayout = (RelativeLayout) findViewById(R.id.write_tz_region);
        mClick2Reply = (LinearLayout) findViewById(R.id.click2reply);
        // Caps reply text at 500 characters while typing, so longer drafts are cut before they
        // reach the send request.
        mContentEdt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(500)});
    }

    /**
     * Keeps the title count in step with local changes. Example: 12 replies becomes 13 after a
     * send and 11 after a delete. Result 1001 (without data) and hasAddOrDelete then tell the
     * caller that the reply list changed.
     */
    private void updateReplyCount(boolean isAdd)
    {
        if (isAdd)
            mReplyNum++;
        else
            mReplyNum--;
        mTopView.setFirstTitle("共" + mReplyNum + "条回复");
        setResult(1001);
        hasAddOrDelete = true;
    }

    /**
     * Fills the header rows from mFirstReply once. Later, only the praise icon and count, and the
     * ban icon, are refreshed from handleMessage and checkIsLouZhuGagStateChange.
     */
    private void initHeadView()
    {
        mHeadView.setBackgroundColor(Color.WHITE);
        TextView content = (TextView) mHeadView.findViewById(R.id.reply_content);
        ImageView headView = (ImageView) mHeadView.findViewById(R.id.head_pic);
        mHeadViewGagIconView = (ImageView) mHeadView.findViewById(R.id.gag_icon);
        ImageView adminIcon = (ImageView) mHeadView.findViewById(R.id.isManager);
        ImageView view = (ImageView) mHeadView.findViewById(R.id.isLouzhu);
        TextView name = (TextView) mHeadView.findViewById(R.id.reply_name);
        TextView schoolName = (TextView) mHeadView.findViewById(R.id.reply_schoolname);
        TextView time = (TextView) mHeadView.findViewById(R.id.reply_time);
        mZanCount = (TextView) mHeadView.findViewById(R.id.zan);
        mZanIcon = (ImageView) mHeadView.findViewById(R.id.reply_zanicon);
        View lineLong = mHeadView.findViewById(R.id.line_long);
        View lineShort = mHeadView.findViewById(R.id.lin_short);
        mZanRegion = (LinearLayout) mHeadView.findViewById(R.id.zan_click_region);
        lineShort.setVisibility(View.GONE);
        lineLong.setVisibility(View.VISIBLE);

        // Null or empty content shows a blank line. Otherwise the text is trimmed of surrounding
        // whitespace before display.
        if (TextUtils.isEmpty(mFirstReply.content))
        {
            content.setText("");
        } else
        {
            content.setText(mFirstReply.content.trim());
        }
        // Admin replies take their displayed name, name colour and school from NewForumFragment's
        // static fields instead of the reply, and the school row is always shown. For other users,
        // the school row is hidden when schoolName is empty.
        if (mFirstReply.ifManager)
        {
            name.setText(NewForumFragment.adminName);
            name.setTextColor(Color.parseColor(NewForumFragment.adminNameColor));
            schoolName.setVisibility(View.VISIBLE);
            schoolName.setText(NewForumFragment.adminSchool);
        } else
        {
            name.setText(mFirstReply.userName);
            name.setTextColor(Color.parseColor("#333333"));
            if (!TextUtils.isEmpty(mFirstReply.schoolName))
            {
                schoolName.setText(mFirstReply.schoolName);
                schoolName.setVisibility(View.VISIBLE);
            } else
            {
                schoolName.setVisibility(View.GONE);
            }
        }

        // Falls back to the raw createTime string when TimeUtil returns an empty result, so the
        // row is never blank just because formatting failed.
        String timeAfterFormat = TimeUtil.formatTime(mFirstReply.createTime);
        if (!TextUtils.isEmpty(timeAfterFormat))
        {
            time.setText(timeAfterFormat);
        } else
        {
            time.setText(mFirstReply.createTime);
        }

        mZanCount.setText(mFirstReply.praiseCount + "");
        // ifPraise is a nullable Boolean. The null check avoids unboxing null, and null counts as
        // not praised.
        if (mFirstReply.ifPraise != null && mFirstReply.ifPraise)
        {
            mZanIcon.setImageResource(R.drawable.bt_zan1_new);
        } else
        {
            mZanIcon.setImageResource(R.drawable.bt_zan_new);
        }
        if (mFirstReply.ifBanTalking)
        {
            mHeadViewGagIconView.setVisibility(View.VISIBLE);
        } else
        {
            mHeadViewGagIconView.setVisibility(View.GONE);
        }

        if (mFirstReply.avatar != null)
        {
            if (mFirstReply.avatar.contains("http://") || mFirstReply.avatar.contains("https://"))
            {
                Glide.with(this).load(mFirstReply.avatar).asBitmap().transform(circleTransformation).placeholder(R.drawable.pic_headpic_default).error(R.drawable.pic_headpic_default).into(headView);
            } else
            {
                Glide.with(this).load(IP.BASE_IMG + mFirstReply.avatar).asBitmap().transform(circleTransformation).placeholder(R.drawable.pic_headpic_default).error(R.drawable.pic_headpic_default).into(headView);
            }
        } else
        {
            Glide.with(this).load(R.drawable.pic_headpic_default).asBitmap().transform(circleTransformation).into(headView);
        }

        if (mFirstReply.ifManager)
        {
            adminIcon.setVisibility(View.VISIBLE);
        } else
        {
            adminIcon.setVisibility(View.GONE);
        }
    }

    private void initListener()
    {
        mShouqiBtn.setOnClickListener(this);
        mSendBtn.setOnClickListener(this);
        mClick2Reply.setOnClickListener(this);
        mListView.setonRefreshListener(this);
        mListView.setOnFootClickListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Row taps are ignored when logged out. i converts the list position to an adapter
                // index: with one header, position 3 gives index 2, and a tap on the header gives
                // a negative value and is skipped. The index is stored as the send button's tag
                // for the later code5 send.
                if (!TextUtils.isEmpty(AbleApplication.userId))
                {
                    int i = position - mListView.getHeaderViewsCount();
                    if (i >= 0)
                    {
                        mSendBtn.setTag(i);
                        type = REPLY_SECOND;
                        SmallTreeSecondReply item = (SmallTreeSecondReply) mAdapter.getItem(i);
                        String hintName;
                        if (item.ifManager)
                        {
                            hintName = NewForumFragment.adminName;
                        } else
                        {
                            hintName = item.userName;
                        }
                        showWriteTzLayout(hintName, item.commentId + "");
                    }
                }
            }
        });
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
            // Shared between each long press and the popup callback. The popup and its listener
            // are created only once, so the callback must read the index of the latest
            // long-pressed row from here rather than capture it.
            private int index;

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, final View view, int position, long id)
            {
                index = position - mListView.getHeaderViewsCount();
                if (index >= 0)
                {
                    if (mSecondReplyPopup == null)
                    {
                        mSecondReplyPopup = new BBsPopupWindow(SmallTreeReplyActivity.this);
                        mSecondReplyPopup.setOnBBsPopupWindowClickListener(new BBsPopupWindow.OnBBsPopupWindowClickListener()
                        {
                            @Override
                            public void onBBsPopupWindowClick(View v, int type)
                            {
                                // The row is read again at click time. getItem returns null for an
                                // index that is no longer in range, which this check covers.
                                final SmallTreeSecondReply item = (SmallTreeSecondReply) mAdapter.getItem(index);
                                if (item != null)
                                {
                                    switch (type)
                                    {
                                        // Popup actions: 1 copies the raw content, 2 deletes and
                                        // passes the row index along so the code6 branch can
                                        // remove it, 3 opens the report screen with "type" false,
                                        // and 4 toggles a ban. Action 4 does nothing unless the
                                        // current user is an admin.
                                        case 1:
                                            mClipboardManager.setPrimaryClip(ClipData.newPlainText(null, item.content));
                                            break;
                                        case 2:
                                            pd.show();
                                            hashMap.clear();
                                            hashMap.put("secondCommentId", item.commentId + "");
                                            hashMap.put("userId", AbleApplication.userId);
                                            ThreadPoolUtils.execute(handler, DELETE_SECOND_REPLY, hashMap, code6, code6, index);
                                            break;
                                        case 3:
                                            Intent intent = new Intent(SmallTreeReplyActivity.this, BBsReportActivity.class);
                                            intent.putExtra("reply", item);
                                            intent.putExtra("type", false);
                                            startActivity(intent);
                                            break;
                                        case 4:
                                            if (NewForumFragment.isAdmin)
                                            {
                                                if (item.ifBanTalking)
                                                {
                                                    cancelGag(item);
                                                } else
                                                {
                                                    gag(item);
                                                }
                                            }
                                            break;
                                    }
                                }
                            }
                        });
                    }
                    // The popup is anchored to the row's content view and shifted up by the
                    // content height plus 50dp and left by 30dp. Example at a density of 2 with
                    // content 80px tall: y = 80 + 100 = 180 and x = 60, so the popup appears 100px
                    // above the content's top edge.
                    TextView content = (TextView) view.findViewById(R.id.reply_content);
                    if (content != null)
                    {
                        int y = (int) (content.getHeight() + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics()));
                        int x = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics());
                        // Admins get delete, no report, and a ban button whose label depends on
                        // the row's current ban state. Logged-out users get neither delete nor
                        // report. Logged-in users get delete on their own replies and report on
                        // everyone else's.
                        if (NewForumFragment.isAdmin)
                        {
                            SmallTreeSecondReply item = (SmallTreeSecondReply) mAdapter.getItem(index);
                            mSecondReplyPopup.addAdminIcon();
                            mSecondReplyPopup.setDeleteBtnVisiable(true);
                            mSecondReplyPopup.setReportBtnVisiable(false);
                            if (item.ifBanTalking)
                            {
                                mSecondReplyPopup.setGagBtnText("取消禁言");
                            } else
                            {
                                mSecondReplyPopup.setGagBtnText("禁言");
                            }
                        } else if (TextUtils.isEmpty(AbleApplication.userId))
                        {
                            mSecondReplyPopup.setDeleteBtnVisiable(false);
                            mSecondReplyPopup.setReportBtnVisiable(false);//未登录不可举报
                        } else
                        {
                            SmallTreeSecondReply item = (SmallTreeSecondReply) mAdapter.getItem(index);
                            if (item != null && TextUtils.equals(AbleApplication.userId, item.userId + ""))
                            {
                                mSecondReplyPopup.setDeleteBtnVisiable(true);
                                mSecondReplyPopup.setReportBtnVisiable(false);
                            } else
                            {
                                mSecondReplyPopup.setDeleteBtnVisiable(false);
                                mSecondReplyPopup.setReportBtnVisiable(true);
                            }
                        }

                        mSecondReplyPopup.showAsDropDown(content, -x, -y);
                    }
                }
                // Returning true consumes the long press, so the row's normal click does not also
                // fire.
                return true;
            }
        });
        // The header's praise area reuses praise with mFirstReply, so one response path serves
        // both the header and the rows.
        mZanRegion.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (TextUtils.isEmpty(AbleApplication.userId))
                {
                    showToast("登陆后才可以点赞哦");
                    return;
                }
                praise(mFirstReply);
            }
        });

        // One listener serves every row. The reply comes from the view tag set in getView, and the
        // instanceof check skips views with no reply attached. The field is read when a row is
        // first inflated, so it must be assigned before the list's first layout pass.
        secondReplyZanListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (TextUtils.isEmpty(AbleApplication.userId))
                {
                    showToast("登陆后才可以点赞哦");
                    return;
                }
                if (v.getTag() != null && v.getTag() instanceof SmallTreeSecondReply)
                {
                    SmallTreeSecondReply item = (SmallTreeSecondReply) v.getTag();
                    praise(item);
                }
            }
        };
    }

    /**
     * The confirmation dialog is built once. Both of its buttons read gagOrNotGagReply rather than
     * the parameter, so a reused dialog acts on the latest reply. The middle button bans for 7
     * days, the right one sends days "-1", and both report back as code7.
     */
    private void gag(SmallTreeSecondReply reply)
    {
        gagOrNotGagReply = reply;
        if (mGagBBsDialog == null)
        {
            mGagBBsDialog = new BBSDialog(this);
            mGagBBsDialog.setContent("确定要禁言该同学吗");
            mGagBBsDialog.setRightBtnText("永久禁言");
            mGagBBsDialog.setMiddBtnVisibile(true);
            mGagBBsDialog.setMiddBtnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    showToast("禁言7天");
                    pd.show();
                    hashMap.clear();
                    hashMap.put("banUserId", gagOrNotGagReply.getUserId() + "");
                    hashMap.put("days", "7");
                    ThreadPoolUtils.execute(handler, GAG_URL, hashMap, code7, code7);
                }
            });
            mGagBBsDialog.setRightBtnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    pd.show();
                    hashMap.clear();
                    hashMap.put("banUserId", gagOrNotGagReply.getUserId() + "");
                    hashMap.put("days", "-1");
                    ThreadPoolUtils.execute(handler, GAG_URL, hashMap, code7, code7);
                }
            });
        }
        mGagBBsDialog.show();
    }

    private SmallTreeBaseReply gagOrNotGagReply;

    /**
     * Cancelling a ban needs no confirmation. gagOrNotGagReply is still stored because the code8
     * branch updates that reply's state.
     */
    private void cancelGag(SmallTreeSecondReply reply)
    {
        gagOrNotGagReply = reply;
        pd.show();
        hashMap.clear();
        hashMap.put("banUserId", reply.getUserId() + "");
        ThreadPoolUtils.execute(handler, CANCEL_GAG_URL, hashMap, code8, code8);
    }

    private View.OnClickListener secondReplyZanListener;

    /**
     * Chooses the request from the reply's current praise state: already praised goes to cancel
     * (code9), otherwise praise (code2). The local state and count change only in handleMessage
     * after the server reports success, so a failed request leaves the display as it was.
     */
    private void praise(SmallTreeBaseReply reply)
    {
        mZanReply = reply;
        pd.show();
        hashMap.clear();
        hashMap.put("commentId", reply.getReplyZanId() + "");
        hashMap.put("userId", AbleApplication.userId);
        if (reply.getZanState())//取消点赞
        {
            ThreadPoolUtils.execute(handler, ZAN_COMMENT_CANCLE, hashMap, code9, code9);
        } else//点赞
        {
            ThreadPoolUtils.execute(handler, ZAN_URL, hashMap, code2, code2);
        }
    }

    /**
     * Pull-to-refresh restarts at page 1, so the code1 branch clears the list before adding the
     * fresh page.
     */
    @Override
    public void onRefresh()
    {
        page = 1;
        getAllSecondReply();
    }

    /**
     * Footer click asks for the next page, which the code1 branch appends because page is no
     * longer 1.
     */
    @Override
    public void onClick()
    {
        page++;
        getAllSecondReply();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            // Collapses the editor and shadow but leaves the text in place. Reopening the same
            // target keeps it, because preToReplyId still matches.
            case R.id.shouqi:
                if (getCurrentFocus() != null)
                {
                    mIm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }
                mWriteLayout.setVisibility(View.GONE);
                shadowAnimation(false);
                break;
            // Logged-out users see a one-button notice dialog built on first use. Logged-in users
            // open the editor aimed at the first-level reply itself.
            case R.id.click2reply:
                if (TextUtils.isEmpty(AbleApplication.userId))
                {
                    if (mUnloginDialog == null)
                    {
                        mUnloginDialog = new BBSDialog(this);
                        mUnloginDialog.setLeftBtnVisibile(false);
                        mUnloginDialog.setRightBtnVisibile(false);
                        mUnloginDialog.setMiddBtnVisibile(true);
                        mUnloginDialog.setMiddBtnColor(getResources().getColor(R.color.common));
                        mUnloginDialog.setMiddBtnText("我知道了");
                        mUnloginDialog.setContent("您需要登录后再进行此操作");
                    }
                    mUnloginDialog.show();
                } else
                {
                    type = REPLY_FIRST;
                    String hintName;
                    if (mFirstReply.ifManager)
                    {
                        hintName = NewForumFragment.adminName;
                    } else
                    {
                        hintName = mFirstReply.userName;
                    }
                    showWriteTzLayout(hintName, mFirstReply.id + "");
                }
                break;
            case R.id.sendTz:
                // The second check rejects whitespace-only input: "   " trims to empty. Text that
                // passes is sent untrimmed.
                if (TextUtils.isEmpty(mContentEdt.getText().toString()) || TextUtils.isEmpty(mContentEdt.getText().toString().trim()))
                {
                    showToast("您还未输入评论内容");
                } else
                {
                    // A reply to the first-level reply only names it as parentId and sends no
                    // toUserId.
                    if (type == REPLY_FIRST)
                    {
                        hashMap.clear();
                        hashMap.put("userId", AbleApplication.userId);
                        hashMap.put("postId", mTopic.id + "");
                        hashMap.put("parentId", mFirstReply.id + "");
                        hashMap.put("content", mContentEdt.getText().toString());
                        if (!TextUtils.isEmpty(mSchoolId))
                        {
                            hashMap.put("schoolId", mSchoolId);
                        }
                        pd.show();
                        ThreadPoolUtils.execute(handler, SAVE_SECOND_COMMENT, hashMap, code4, code4);
                    } else if (type == REPLY_SECOND)
                    {
                        // A reply to a row needs the Integer tag set by the row tap; without it
                        // nothing is sent. secondReplyToReply is kept because the code5 branch
                        // copies its userId and display name into the new reply.
                        if (mSendBtn.getTag() != null && mSendBtn.getTag() instanceof Integer)
                        {
                            secondReplyToReply = (SmallTreeSecondReply) mAdapter.getItem((int) mSendBtn.getTag());
                            hashMap.clear();
                            hashMap.put("content", mContentEdt.getText().toString());
                            hashMap.put("userId", AbleApplication.userId);
                            hashMap.put("postId", mTopic.id + "");
                            hashMap.put("parentId", mFirstReply.id + "");
                            if (secondReplyToReply != null)
                            {
                                hashMap.put("toUserId", secondReplyToReply.userId + "");
                            }
                            if (!TextUtils.isEmpty(mSchoolId))
                            {
                                hashMap.put("schoolId", mSchoolId);
                            }
                            pd.show();
                            ThreadPoolUtils.execute(handler, SAVE_SECOND_COMMENT, hashMap, code5, code5);
                        }
                    }
                }
                break;
        }
    }

    private SmallTreeSecondReply secondReplyToReply;

    /**
     * NewForumFragment.banDay decides the outcome: -1 means a permanent ban, a positive value is
     * the number of days left, and any other value opens the editor. Example: banDay 3 only shows
     * a toast with 3 days and the editor stays closed.
     */
    private void showWriteTzLayout(String hintName, String id)
    {
        if (NewForumFragment.banDay == -1)
        {
            showToast("你已经被永久禁言啦!哭吧>_<");
        } else if (NewForumFragment.banDay > 0)
        {
            showToast("你已经被禁言啦!还有" + NewForumFragment.banDay + "天,忍忍吧>_<");
        } else
        {
            if (!TextUtils.equals(preToReplyId, id))
            {
                mContentEdt.setText("");
            }
            preToReplyId = id;
            mWriteLayout.setVisibility(View.VISIBLE);
            // The editor grows vertically from a pivot 230dp down and fades in over 600ms,
            // starting from scale 0 and alpha 0. The shadow also starts at alpha 0 so that
            // shadowAnimation can fade it in.
            mWriteLayout.setPivotY(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 230, getResources().getDisplayMetrics()));
            mWriteLayout.setScaleY(0);
            mWriteLayout.setAlpha(0);
            ViewCompat.animate(mWriteLayout).scaleYBy(1.0F).setDuration(600).alphaBy(1.0F);
            mContentEdt.setHint("回复" + hintName);
            mContentEdt.requestFocus();
            mShadow.setVisibility(View.VISIBLE);
            mShadow.setAlpha(0);
            shadowAnimation(true);
            mIm.showSoftInput(mContentEdt, 0);
        }
    }

    /**
     * List adapter for second-level replies, backed directly by the activity's mSecondReplyList.
     */
    class MyAdapter extends BaseAdapter
    {
        private Context context;

        public MyAdapter(Context context, ArrayList<SmallTreeSecondReply> list)
        {
            this.context = context;
            mList = list;
        }

        private ArrayList<SmallTreeSecondReply> mList;

        @Override
        public int getCount()
        {
            return mList.size();
        }

        /**
         * An index that is out of range yields null instead of an exception. The callers here
         * check for null or use instanceof before using the result.
         */
        @Override
        public Object getItem(int position)
        {
            Object obj = null;
            try
            {
                obj = mList.get(position);
            } catch (Exception e)
            {
            }
            return obj;
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        /**
         * Standard holder recycling: views are looked up once per inflated row, and a recycled row
         * reuses its MyHolder from the view tag.
         */
        @Override
        public View getView(final int position, View view, ViewGroup parent)
        {
            MyHolder holder = null;
            final SmallTreeSecondReply reply = (SmallTreeSecondReply) getItem(position);
            if (view == null)
            {
                view = LayoutInflater.from(context).inflate(R.layout.new_forum_second_reply_item, parent, false);
                view.setBackgroundColor(Color.parseColor("#f5f5f5"));
                holder = new MyHolder();
                holder.content = (TextView) view.findViewById(R.id.reply_content);
                holder.headView = (ImageView) view.findViewById(R.id.head_pic);
                holder.adminIcon = (ImageView) view.findViewById(R.id.isManager);
                holder.gagIcon = (ImageView) view.findViewById(R.id.gag_icon);
                holder.isLouzhu = (ImageView) view.findViewById(R.id.isLouzhu);
                holder.name = (TextView) view.findViewById(R.id.reply_name);
                holder.schoolName = (TextView) view.findViewById(R.id.reply_schoolname);
                holder.time = (TextView) view.findViewById(R.id.reply_time);
                holder.zanCount = (TextView) view.findViewById(R.id.zan);
                holder.zanIcon = (ImageView) view.findViewById(R.id.reply_zanicon);
                holder.lineLong = view.findViewById(R.id.line_long);
                holder.lineShort = view.findViewById(R.id.lin_short);
                holder.zanRegion = (LinearLayout) view.findViewById(R.id.zan_click_region);
                // The shared praise listener is attached once per inflated row. The tag set on
                // every bind below switches it to whichever reply the recycled row now shows.
                holder.zanRegion.setOnClickListener(secondReplyZanListener);
                view.setTag(holder);
            } else
            {
                holder = (MyHolder) view.getTag();
            }
            holder.currentPosition = position;
            holder.zanRegion.setTag(reply);
            bindReplyData(holder, reply);
            return view;
        }

        private void bindReplyData(MyHolder holder, SmallTreeSecondReply reply)
        {
            if (reply.ifManager)
            {
                holder.adminIcon.setVisibility(View.VISIBLE);
            } else
            {
                holder.adminIcon.setVisibility(View.GONE);
            }

            if (TextUtils.isEmpty(reply.content))
            {
                holder.content.setText(reply.content);
            } else
            {
                // Replies addressed to someone get a prefix, and only the space and the name are
                // coloured. Example: toUserName "Tom" gives the text prefix+" Tom:"+content, and
                // the span from 2 to 3+3=6 covers indexes 2 to 5 (the space and "Tom"), leaving
                // the colon uncoloured.
                if (!TextUtils.isEmpty(reply.toUserName))
                {
                    SpannableString spannableString = new SpannableString("回复 " + reply.toUserName + ":" + reply.content.trim());
                    ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#333333"));
                    spannableString.setSpan(colorSpan, 2, reply.toUserName.length() + 3, 0);
                    holder.content.setText(spannableString);
                } else
                {
                    holder.content.setText(reply.content.trim());
                }
            }
            if (reply.ifManager)
            {
                holder.name.setText(NewForumFragment.adminName);
                holder.name.setTextColor(Color.parseColor(NewForumFragment.adminNameColor));
                holder.schoolName.setText(NewForumFragment.adminSchool);
                holder.schoolName.setVisibility(View.VISIBLE);
            } else
            {
                holder.name.setText(reply.userName);
                holder.name.setTextColor(Color.parseColor("#333333"));
                if (!TextUtils.isEmpty(reply.schoolName))
                {
                    holder.schoolName.setText(reply.schoolName);
                    holder.schoolName.setVisibility(View.VISIBLE);
                } else
                {
                    holder.schoolName.setVisibility(View.GONE);
                }
            }
            String timeAfterFormat = TimeUtil.formatTime(reply.createTime);
            if (!TextUtils.isEmpty(timeAfterFormat))
            {
                holder.time.setText(timeAfterFormat);
            } else
            {
                holder.time.setText(reply.createTime);
            }
            holder.zanCount.setText(reply.praiseCount + "");
            // The praise animation plays only on the row whose id matches mZanReply, then
            // mZanReply is cleared. Later rebinds therefore do not replay it.
            if (reply.ifPraise != null && reply.ifPraise)
            {
                holder.zanIcon.setImageResource(R.drawable.bt_zan1_new);
                if (mZanReply != null && TextUtils.equals(mZanReply.getReplyZanId() + "", reply.getReplyZanId() + ""))
                {
                    PraiseAnimatorHelper.doPraiseAnimator(holder.zanIcon);
                    mZanReply = null;
                }
            } else
            {
                holder.zanIcon.setImageResource(R.drawable.bt_zan_new);
            }
            if (reply.ifBanTalking)
            {
                holder.gagIcon.setVisibility(View.VISIBLE);
            } else
            {
                holder.gagIcon.setVisibility(View.GONE);
            }
            if (reply.avatar != null)
            {
                if (reply.avatar.contains("http://") || reply.avatar.contains("https://"))
                {
                    Glide.with(context).load(reply.avatar).asBitmap().transform(circleTransformation).placeholder(R.drawable.pic_headpic_default).error(R.drawable.pic_headpic_default).into(holder.headView);
                } else
                {
                    Glide.with(context).load(IP.BASE_IMG + reply.avatar).asBitmap().transform(circleTransformation).placeholder(R.drawable.pic_headpic_default).error(R.drawable.pic_headpic_default).into(holder.headView);
                }
            } else
            {
                Glide.with(context).load(R.drawable.pic_headpic_default).asBitmap().transform(circleTransformation).into(holder.headView);
            }
            // The last row shows the long divider and every other row shows the short one.
            // currentPosition is refreshed on each getView, so recycled rows pick the correct
            // divider.
            if (holder.currentPosition == (mList.size() - 1))
            {
                holder.lineShort.setVisibility(View.GONE);
                holder.lineLong.setVisibility(View.VISIBLE);
            } else
            {
                holder.lineShort.setVisibility(View.VISIBLE);
                holder.lineLong.setVisibility(View.GONE);
            }
        }

        /**
         * Caches a row's child views so that rebinding a recycled row skips findViewById.
         * currentPosition is the index last bound to that row.
         */
        class MyHolder
        {
            public LinearLayout replyRegion;
            public TextView titleView;
            public TextView content;
            public ImageView headView;
            public ImageView adminIcon;
            public TextView name;
            public TextView schoolName;
            public TextView time;
            public TextView zanCount;
            public ImageView zanIcon;
            public View lineLong;
            public View lineShort;
            public int currentPosition;
            public LinearLayout zanRegion;
            public ImageView isLouzhu;
            public ImageView gagIcon;
        }
    }

    /**
     * Shape of the page response parsed in the code1 branch. Only rt, the list of second-level
     * replies, is read.
     */
    public class Json
    {
        public String currentTime;
        public String msg;
        public ArrayList<SmallTreeSecondReply> rt;
    }

    /**
     * Shape of the save-reply response for codes 4 and 5. rt is the newly created reply, which is
     * then completed locally with the poster's name, school and avatar.
     */
    public class Json2
    {
        public long currentTime;
        public SmallTreeSecondReply rt;
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    /**
     * Closes the two dialogs that are built only on first use. Either may still be null if it was
     * never shown.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        closeDialog(mUnloginDialog);
        closeDialog(mGagBBsDialog);
    }

    /**
     * The first back press while the editor is open only closes it and is consumed. Every other
     * case falls through to the default handling. The repeat-count check keeps a held key from
     * acting more than once.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0)
        {
            if (mWriteLayout.getVisibility() == View.VISIBLE)
            {
                mWriteLayout.setVisibility(View.GONE);
                shadowAnimation(false);
                handled = true;
            }

        }
        if (!handled)
        {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    /**
     * While the shadow is visible, a touch above the editor's top edge closes the editor, fades
     * the shadow and hides the keyboard. That touch is not passed on to the views underneath. The
     * shadow stays visible for 500ms during its fade-out, so touches above the editor in that
     * window are also swallowed.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        boolean handled = false;
        if (mShadow.getVisibility() == View.VISIBLE)
        {
            int[] location = new int[2];
            mWriteLayout.getLocationInWindow(location);
            if (ev.getRawY() < location[1])
            {
                mWriteLayout.setVisibility(View.GONE);
                shadowAnimation(false);
                //强制软键盘不显示
                if (mIm.isActive())
                {
                    mIm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                }
                handled = false;
            } else
            {
                handled = super.dispatchTouchEvent(ev);
            }
        } else
        {
            handled = super.dispatchTouchEvent(ev);
        }
        return handled;
    }

    /**
     * Routes every network response by its code. Branches that succeed return true early. Failures
     * fall through to the per-code cleanup at the end and then to the base class.
     */
    @Override
    public boolean handleMessage(Message msg)
    {
        // The progress dialog and the refresh spinner are stopped first for these codes, whether
        // the request succeeded or not. Codes 7 and 8 are dismissed only in the cleanup at the
        // end, which a successful ban or unban skips by returning earlier.
        if (msg.arg1 == code1 || msg.arg1 == code2 || msg.arg1 == code4 || msg.arg1 == code5 || msg.arg1 == code6 || msg.arg1 == code9)
        {
            pd.dismiss();
            mListView.onRefreshComplete();
        }
        switch (msg.what)
        {
            // A page arrived. Page 1 replaces the list and later pages append. Example: a 20-item
            // page leaves loading enabled, a 7-item page calls onLoadFinal. A null or unparseable
            // body also calls onLoadFinal, then the footer is hidden below.
            case code1:
                if (msg.obj != null)
                {
                    Json json = GsonUtil.parseJsonToBean((String) msg.obj, Json.class);
                    if (json != null && json.rt != null)
                    {
                        if (page == 1)
                        {
                            mSecondReplyList.clear();
                        }
                        mSecondReplyList.addAll(json.rt);
                        mAdapter.notifyDataSetChanged();
                        if (json.rt.size() < pageSize)
                        {
                            mListView.onLoadFinal();
                        } else
                        {
                            mListView.onLoadComplete();
                        }
                        return true;
                    }
                }
                mListView.onLoadFinal();
                break;
            // Praise succeeded only if the body contains the success text and mZanReply is not
            // already praised. The reply is then marked praised and its count raised by one, so 4
            // becomes 5.
            case code2:
                if (msg.obj != null)
                {
                    String json = (String) msg.obj;
                    if (json.contains("请求成功") && mZanReply != null && !mZanReply.getZanState())
                    {
                        mZanReply.setZanState(true);
                        mZanReply.setZanCount(mZanReply.getZanCount() + 1);
                        // For the header reply, the header icon and count are read back from
                        // mFirstReply, which is the object praise was called with. For a row,
                        // notifyDataSetChanged rebinds it, and bindReplyData plays the animation.
                        if (mZanReply.isFirstReply())
                        {
                            //点赞的是一级回复
                            if (mFirstReply.ifPraise != null && mFirstReply.ifPraise)
                            {
                                mZanIcon.setImageResource(R.drawable.bt_zan1_new);
                                PraiseAnimatorHelper.doPraiseAnimator(mZanIcon);
                            } else
                            {
                                mZanIcon.setImageResource(R.drawable.bt_zan_new);
                            }
                            mZanCount.setText(mFirstReply.praiseCount + "");
                        } else
                        {
                            //点赞的是二级回复
                            mAdapter.notifyDataSetChanged();
                        }
                        // Only while no reply has been added or deleted: the header reply is
                        // recorded at most once, and result 1000 carries the list back to the
                        // caller.
                        if (!hasAddOrDelete)
                        {
                            if (zanReplyList == null)
                            {
                                zanReplyList = new ArrayList<>();
                            }
                            if (mZanReply.isFirstReply() && zanReplyList.isEmpty())
                            {
                                zanReplyList.add(mZanReply);
                            }
                            mIntent = new Intent();
                            mIntent.putExtra("zanReplyList", zanReplyList);
                            setResult(1000, mIntent);
                        }
                        return true;
                    }
                }
                break;
            // A reply to the first-level reply was saved. The returned object is completed with
            // the local school id, avatar, and either the admin identity or the user's own name
            // and school before it is shown.
            case code4:
                if (msg.obj != null)
                {
                    Json2 json = GsonUtil.parseJsonToBean((String) msg.obj, Json2.class);
                    if (json != null && json.rt != null)
                    {
                        SmallTreeSecondReply secondReplyReply = json.rt;
                        if (!TextUtils.isEmpty(mSchoolId))
                        {
                            secondReplyReply.schoolId = Integer.valueOf(mSchoolId);
                        }
                        json.rt.avatar = AbleApplication.config.getUser("headPic");
                        if (NewForumFragment.isAdmin)
                        {
                            json.rt.userName = NewForumFragment.adminName;
                            json.rt.schoolName = NewForumFragment.adminSchool;
                        } else
                        {
                            json.rt.userName = AbleApplication.config.getUser("realName");
                            json.rt.schoolName = AbleApplication.config.getUser("schoolIdName");
                        }

                        // The new reply is inserted at the top of the list and the list scrolls to
                        // position 1. The editor is closed and its text cleared so the next open
                        // starts empty, and the count in the title goes up by one.
                        mSecondReplyList.add(0, json.rt);
                        mAdapter.notifyDataSetChanged();
                        mListView.setSelection(1);
                        mWriteLayout.setVisibility(View.GONE);
                        shadowAnimation(false);
                        mContentEdt.setText("");
                        showToast("发送成功");
                        updateReplyCount(true);
                        return true;
                    }
                }
                break;
            // Same as code4, but the new reply is also marked as admin or not and addressed to
            // secondReplyToReply. The admin display name is used when the target is an admin.
            case code5:
                if (msg.obj != null)
                {
                    Json2 json = GsonUtil.parseJsonToBean((String) msg.obj, Json2.class);

                    if (json != null && json.rt != null)
                    {
                        SmallTreeSecondReply secondReplyReply = json.rt;
                        if (!TextUtils.isEmpty(mSchoolId))
                        {
                            secondReplyReply.schoolId = Integer.valueOf(mSchoolId);
                        }
                        if (NewForumFragment.isAdmin)
                        {
                            json.rt.userName = NewForumFragment.adminName;
                            json.rt.schoolName = NewForumFragment.adminSchool;
                        } else
                        {
                            json.rt.userName = AbleApplication.config.getUser("realName");
                            json.rt.schoolName = AbleApplication.config.getUser("schoolIdName");
                        }
                        json.rt.avatar = AbleApplication.config.getUser("headPic");
                        json.rt.ifManager = NewForumFragment.isAdmin;
                        json.rt.toUserId = secondReplyToReply.userId;
                        if (secondReplyToReply.ifManager)
                        {
                            json.rt.toUserName = NewForumFragment.adminName;
                        } else
                        {
                            json.rt.toUserName = secondReplyToReply.userName;
                        }

                        mSecondReplyList.add(0, json.rt);
                        mAdapter.notifyDataSetChanged();
                        mListView.setSelection(1);
                        mWriteLayout.setVisibility(View.GONE);
                        shadowAnimation(false);
                        mContentEdt.setText("");
                        showToast("发送成功");
                        updateReplyCount(true);
                        return true;
                    }
                }
                break;
            // Deletion succeeded. msg.arg2 carries the row index passed with the request, and the
            // row is removed only if that index still resolves to an item. The count drops by one
            // either way.
            case code6:
                if (msg.obj != null)
                {
                    String json = (String) msg.obj;
                    if (json.contains("请求成功"))
                    {
                        int index = msg.arg2;
                        if (mAdapter.getItem(index) instanceof SmallTreeSecondReply)
                        {
                            mSecondReplyList.remove(index);
                        }
                        mAdapter.notifyDataSetChanged();
                        showToast("删除成功");
                        updateReplyCount(false);
                        return true;
                    }
                }
                break;
            // Ban succeeded. The list reloads from the server, the reply's ban flag is set, and
            // the header icon is synced in case the banned user is the first-level reply's author.
            case code7:
                if (msg.obj != null)
                {
                    String json = (String) msg.obj;
                    if (json.contains("请求成功"))
                    {
                        mListView.doRefresh();//重新加载数据
                        gagOrNotGagReply.setGagState(true);
                        checkIsLouZhuGagStateChange();
                        showToast("禁言成功");
                        return true;
                    }
                }
                break;
            // Unban succeeded. The list reloads and the header's ban icon is synced, the same as
            // the ban branch but with the flag cleared.
            case code8:
                if (msg.obj != null)
                {
                    String json = (String) msg.obj;
                    if (json.contains("请求成功"))
                    {
                        mListView.doRefresh();//重新加载数据
                        gagOrNotGagReply.setGagState(false);
                        checkIsLouZhuGagStateChange();
                        showToast("取消禁言成功");
                        return true;
                    }
                }
                break;
            // Cancel-praise succeeded only if the body contains the success text and mZanReply is
            // still praised. The count drops by one, so 5 becomes 4, and the header or the rows
            // and the caller's result are updated the same way as in the code2 branch.
            case code9:
                if (msg.obj != null)
                {
                    String json = (String) msg.obj;
                    if (json.contains("请求成功") && mZanReply != null && mZanReply.getZanState())
                    {
                        mZanReply.setZanState(false);
                        mZanReply.setZanCount(mZanReply.getZanCount() - 1);
                        if (mZanReply.isFirstReply())
                        {
                            //点赞的是一级回复
                            if (mFirstReply.ifPraise != null && !mFirstReply.ifPraise)
                            {
                                mZanIcon.setImageResource(R.drawable.bt_zan_new);
                                PraiseAnimatorHelper.doPraiseAnimator(mZanIcon);
                            } else
                            {
                                mZanIcon.setImageResource(R.drawable.bt_zan1_new);
                            }
                            mZanCount.setText(mFirstReply.praiseCount + "");
                        } else
                        {
                            //点赞的是二级回复
                            mAdapter.notifyDataSetChanged();
                        }
                        if (!hasAddOrDelete)
                        {
                            if (zanReplyList == null)
                            {
                                zanReplyList = new ArrayList<>();
                            }
                            if (mZanReply.isFirstReply() && zanReplyList.isEmpty())
                            {
                                zanReplyList.add(mZanReply);
                            }
                            mIntent = new Intent();
                            mIntent.putExtra("zanReplyList", zanReplyList);
                            setResult(1000, mIntent);
                        }
                        return true;
                    }
                }
                break;
        }
        // Failure cleanup. A failed page load hides the footer. A failed send with emoji in the
        // editor shows a failure toast and stops there. Ban and unban dismiss the progress dialog.
        if (msg.arg1 == code1)
        {
            mListView.setFootVisibility(View.GONE);
        } else if (msg.arg1 == code4 || msg.arg1 == code5)
        {
            if (!TextUtils.isEmpty(mContentEdt.getText()) && EmojiFilter.containsEmoji(mContentEdt.getText()))
            {
                showToast("发送失败");
                return true;
            }
        } else if (msg.arg1 == code7 || msg.arg1 == code8)
        {
            pd.dismiss();
        }
        return super.handleMessage(msg);
    }

    /**
     * Copies the ban flag to mFirstReply only when the banned user wrote it, comparing user ids as
     * strings. gagOrNotGagReply is only ever set from a SmallTreeSecondReply, so the cast holds.
     * The header's ban icon is then redrawn from mFirstReply.
     */
    private void checkIsLouZhuGagStateChange()
    {
        if (TextUtils.equals(gagOrNotGagReply.getUserId() + "", mFirstReply.userId + ""))
        {
            mFirstReply.ifBanTalking = ((SmallTreeSecondReply) gagOrNotGagReply).ifBanTalking;
        }
        if (mFirstReply.ifBanTalking)
        {
            mHeadViewGagIconView.setVisibility(View.VISIBLE);
        } else
        {
            mHeadViewGagIconView.setVisibility(View.GONE);
        }
    }

    /**
     * Fades the shadow in or out over 500ms. Hiding posts mRunnable to set GONE once the fade
     * ends. Showing first removes any pending runnable, so an editor reopened within 500ms keeps
     * its shadow. The single runnable instance is reused so removeCallbacks can match it.
     */
    public void shadowAnimation(boolean isShow)
    {
        if (mShadow != null)
        {
            if (isShow)
            {
                if (mRunnable != null)
                {
                    handler.removeCallbacks(mRunnable);
                }
                mShadow.setVisibility(View.VISIBLE);
                ViewCompat.animate(mShadow).alpha(1.0F).setDuration(500).start();
            } else
            {
                ViewCompat.animate(mShadow).alpha(0.0F).setDuration(500).start();
                if (mRunnable == null)
                {
                    mRunnable = new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            mShadow.setVisibility(View.GONE);
                        }
                    };
                }
                handler.postDelayed(mRunnable, 500);
            }
        }
    }
}
