/*
 * Shows one forum topic as a list header (author, text, pictures, praise and delete controls)
 * above a paged list of its replies. onCreate reads the topic from the intent, builds the adapter
 * over two shared reply lists, adds the header and requests the first reply page. Delete, praise
 * and reply-page requests all go through ThreadPoolUtils with the inherited handler, reusing the
 * inherited hashMap and progress dialog. Results come back to handleMessage, which tells them
 * apart by code. Success updates the topic in place or appends replies, and failure shows a toast.
 */
package com.ralnoto.wisdomtree.newforum;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.course.forum.BBSComment;
import com.ralnoto.wisdomtree.course.forum.NEWBBSTopic;
import com.ralnoto.wisdomtree.course.note.activity.DTO;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.newforum.bean.SmallTreeFirstReply;
import com.ralnoto.wisdomtree.utils.GlideUtils;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.widget.HtmlView;
import com.ralnoto.wisdomtree.widget.MyListView;
import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * 新版社区
 */
public class NewForumCourseContentActivity extends BaseActivity implements View.OnClickListener, MyListView.OnRefreshListener, MyListView.OnFootClickListener {

    /**
     * code1 deletes the topic, code2 praises it and code3 loads a page of replies. Each code is
     * passed to ThreadPoolUtils.execute and checked again in handleMessage.
     */
    private final int code1 = 1, code2 = 2, code3 = 3, code4 = 4, code5 = 5, code6 = 6;
    private MyListView mListView;
    private NewForumCourseContentAdapter mAdapter;
    private String stuClassId;
    private ArrayList<BBSComment> mCommentList;
    /**
     * Both lists go to the adapter by reference in initView, so handleMessage fills
     * mNewestCommentList in place and then notifies the adapter.
     */
    private ArrayList<SmallTreeFirstReply> mHotCommentList, mNewestCommentList;
    private NEWBBSTopic mTopic;
    private BBSDialog mDeleteBBsDialog;
    private TextView mZanCount;
    private ImageView mZanLayout;
    private String DEL_URL = IP.ONLINE + "/onlineSchool/app/deleteBBSOrReply2";
    private String URL_Praise = IP.ONLINE + "/onlineSchool/app/setOrCancelPraise";
    private String COM_URL = IP.ONLINE + "/onlineSchool/app/findBBSReplyList";
    /**
     * These values are sent as pageBean.index and pageBean.count. A reply page shorter than
     * pageSize marks the end of the list.
     */
    private int page = 1;
    private int pageSize = 20;
    private GlideUtils.CropCircleTransformation mCircleTransformation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_forum_course_content);
        mCircleTransformation = new GlideUtils.CropCircleTransformation(getApplicationContext());

        // initData must run before initView, since it creates the lists and reads mTopic, which
        // the adapter and header both use.
        initData();
        initView();
        initListener();
        getCommentList();

    }

    /**
     * 初始化数据
     */
    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            mTopic = (NEWBBSTopic) intent.getSerializableExtra("NEWBBSTopic");
            stuClassId = intent.getStringExtra("classId");
            // A topic may carry its author in userDtoApp instead of user; copying it over lets the
            // header read mTopic.user in either case.
            if (mTopic.user == null) {
                mTopic.user = mTopic.userDtoApp;
            }
            mCommentList = new ArrayList<>();
            mHotCommentList = new ArrayList<>();
            mNewestCommentList = new ArrayList<>();

        }
    }

    /**
     * 初始化视图
     */
    private void initView() {

        NewForumTopView newForumTopView = (NewForumTopView) findViewById(R.id.new_forum_top);
        newForumTopView.setSubTitle(null);
        newForumTopView.setFirstTitle("正文");

        mListView = (MyListView) findViewById(R.id.list_view);
        mAdapter = new NewForumCourseContentAdapter(this, mHotCommentList, mNewestCommentList, mTopic);
        mListView.setAdapter(mAdapter);
        initHeadView();

    }

    /**
     * 初始化listener
     */
    private void initListener() {
        mListView.setonRefreshListener(this);
        mListView.setOnFootClickListener(this);
    }

    /**
     * 初始化文章内容
     */
    private void initHeadView() {
        // Inflated against the list so layout params resolve, but not attached; it is added as a
        // list header at the end of this method.
        View mHeadView = LayoutInflater.from(this).inflate(R.layout.new_forum_course_content_headview, mListView, false);

        ImageView headPic = (ImageView) mHeadView.findViewById(R.id.head_pic);

        if (mTopic.user.headPicUrl != null) {
            if (mTopic.user.headPicUrl.contains("http://") || mTopic.user.headPicUrl.startsWith("https://")) {
                Glide.with(this).load(mTopic.user.headPicUrl).asBitmap().placeholder(R.drawable.pic_headpic_default)
                        .error(R.drawable.pic_headpic_default).transform(mCircleTransformation).into(headPic);
            } else {
                Glide.with(this).load(IP.BASE_IMG + mTopic.user.headPicUrl).asBitmap().placeholder(R.drawable.pic_headpic_default)
                        .error(R.drawable.pic_headpic_default).transform(mCircleTransformation).into(headPic);
            }
        }

        TextView title = (TextView) mHeadView.findViewById(R.id.title);
        title.setText(Html.fromHtml(mTopic.title));
        ImageView mGagState = (ImageView) mHeadView.findViewById(R.id.gag_state);
        TextView name = (TextView) mHeadView.findViewById(R.id.name);
        name.setText(mTopic.user.realName);
        TextView school = (TextView) mHeadView.findViewById(R.id.school);
        if (TextUtils.isEmpty(mTopic.stuSchoolName)) {
            school.setVisibility(View.GONE);
        } else {
            school.setVisibility(View.VISIBLE);
            school.setText(mTopic.stuSchoolName);
        }

        TextView time = (TextView) mHeadView.findViewById(R.id.time);
        // In Android's DateFormat, kk is the hour of day from 1 to 24.
        time.setText(DateFormat.format("MM-dd  kk:mm", mTopic.createTimeLong).toString());
        CopyableTextView content = (CopyableTextView) mHeadView.findViewById(R.id.content);
        if (TextUtils.isEmpty(mTopic.content)) {
            content.setVisibility(View.GONE);
        } else {
            content.setVisibility(View.VISIBLE);
            // The HTML body is first reduced to text by HtmlView, its &nbsp; entities are turned
            // into spaces, and the result is parsed again by Html.fromHtml.
            content.setText(Html.fromHtml(HtmlView.getTextFromHtml(mTopic.content).replace("&nbsp;", " ")));
        }
        mZanCount = (TextView) mHeadView.findViewById(R.id.zan);
        mZanCount.setText("" + mTopic.praiseCount);
        TextView comment = (TextView) mHeadView.findViewById(R.id.comment);
        comment.setText("" + mTopic.replayCount);
        FrameLayout delete = (FrameLayout) mHeadView.findViewById(R.id.delete);

        // Only the topic's author sees the delete button and can use it.
        if (TextUtils.equals(mTopic.user.id, AbleApplication.userId)) {
            delete.setVisibility(View.VISIBLE);
            delete.setOnClickListener(this);
        } else {
            delete.setVisibility(View.GONE);
        }
        LinearLayout teacherScore = (LinearLayout) mHeadView.findViewById(R.id.teacher_score);

        mZanLayout = (ImageView) mHeadView.findViewById(R.id.zan_layout);

        // Logged-out users get neither the filled icon nor a click listener. An already praised
        // topic shows the filled icon with no listener, so it cannot be praised twice from here.
        if (!TextUtils.isEmpty(AbleApplication.userId)) {
            if (mTopic.praiseState == 1) {
                mZanLayout.setImageResource(R.drawable.bt_zan1_new);
            } else {
                mZanLayout.setOnClickListener(this);
            }

        }

        CustomGridView gridview = (CustomGridView) mHeadView.findViewById(R.id.gridview);
        if (mTopic.bbsDataApps != null && mTopic.bbsDataApps.size() != 0) {
            gridview.setEnabled(false);
            gridview.setClickable(false);
            gridview.setFocusable(false);
            gridview.setPressed(false);
            // Cells are square, with three to a row after 28dp of spacing: a 1080px screen at
            // density 3 gives (1080 - 84) / 3 = 332px.
            int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
            int picWidth = (int) ((screenWidth - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28,
                    this.getResources().getDisplayMetrics())) / 3);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(picWidth, picWidth);
            MyGridViewAdapter2 gridViewAdapter = new MyGridViewAdapter2(this,
                    getPictureUrlList(mTopic.bbsDataApps), params);
            gridViewAdapter.setImageClickable(true);
            // All pictures are shown rather than just three, and tapping one opens the zoom view.
            gridViewAdapter.setLimitPicNum(false);
            gridview.setAdapter(gridViewAdapter);
        } else {
            gridview.setVisibility(View.GONE);
        }
        mListView.addHeaderView(mHeadView);
    }

    private ArrayList<String> getPictureUrlList(ArrayList<DTO> list) {
        ArrayList<String> pictureList = new ArrayList<>();
        for (DTO dto : list) {
            // Only attachments with dataType "2" and a non-null url count as pictures.
            if (TextUtils.equals(dto.dataType, "2") && dto.url != null) {
                pictureList.add(dto.url);
            }
        }
        return pictureList;
    }


    /**
     * 获取评论列表
     */
    private void getCommentList() {
        // The progress dialog is not shown once the activity is finishing. The shared hashMap is
        // cleared so that no key from an earlier request is sent with this one.
        if (!isFinishing()) {
            pd.show();
        }
        hashMap.clear();
        hashMap.put("bbsDto.id", "" + mTopic.id);
        hashMap.put("bbsDto.user.id", AbleApplication.userId);
        hashMap.put("pageBean.index", "" + page);
        hashMap.put("pageBean.count", "" + pageSize);
        ThreadPoolUtils.execute(handler, COM_URL, hashMap, code3, code3);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.delete:
                deleteTopic();
                break;
            case R.id.zan_layout:
                doPraise(mTopic);
                break;

            default:
                break;
        }

    }


    /**
     * Pull to refresh requests the current page again.
     */
    @Override
    public void onRefresh() {
        getCommentList();
    }

    /**
     * Footer clicks from MyListView do nothing here.
     */
    @Override
    public void onClick() {

    }

    private void doPraise(NEWBBSTopic topic) {

        // praiseState 0 means not yet praised; a logged-in user id is also required.
        if (mTopic.praiseState == 0 && !TextUtils.isEmpty(AbleApplication.userId)) {
            pd.show();
            hashMap.clear();
            hashMap.put("bbsPraise.bbs.id", String.valueOf(topic.id));
            hashMap.put("bbsPraise.userId", AbleApplication.userId);
            hashMap.put("type", "1");
            ThreadPoolUtils.execute(handler, URL_Praise, hashMap, code2, code2);
        }

    }

    /**
     * 删除动态
     */
    private void deleteTopic() {
        // The dialog is built once and reused. The confirm listener reads mTopic when clicked and
        // sends the group id only when the topic has a group.
        if (mDeleteBBsDialog == null) {
            mDeleteBBsDialog = new BBSDialog(this);
            mDeleteBBsDialog.setRightBtnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The reply to the delete request arrives in handleMessage as code1.
                    pd.show();
                    hashMap.clear();
                    hashMap.put("type", "1");
                    hashMap.put("bbsDto.id", "" + mTopic.id);
                    if (mTopic.bbsGroup != null) {
                        hashMap.put("bbsDto.bbsShare.bbsGroup.id", mTopic.bbsGroup.id);
                    }
                    hashMap.put("bbsDto.isShare", "" + mTopic.isShare);
                    ThreadPoolUtils.execute(handler, DEL_URL, hashMap, code1, code1);

                }
            });
        }
        mDeleteBBsDialog.show();
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean result = true;
        // The dialog is dismissed whenever arg1 matches one of the three request codes, whether or
        // not the request succeeded.
        if (msg.arg1 == code1 || msg.arg1 == code2 || msg.arg1 == code3) {
            pd.dismiss();
        }

        switch (msg.what) {
            case code1:
                // 删除帖子成功。
                Intent it = new Intent();
                it.putExtra("id", mTopic.id);
                // Result code 100 carries the deleted topic's id back to the caller, and the early
                // return skips the failure toast below.
                NewForumCourseContentActivity.this.setResult(100, it);
                finish();
                return result;
            case code2:
                // The praiseState check keeps one praise from being counted twice, and the icon
                // and count are updated locally without reloading the topic. This case always
                // returns, so the praise failure toast below fires only when what is not code2.
                if (!pd.isShowing() && mTopic.praiseState != 1) {
                    mTopic.praiseState = 1;
                    mTopic.praiseCount++;
                    mZanLayout.setImageResource(R.drawable.bt_zan1_new);
                    mZanCount.setText("" + mTopic.praiseCount);
                    PraiseAnimatorHelper.doPraiseAnimator(mZanLayout);//点赞动画
                    showToast("点赞成功");
                }

                return true;
            case code3:
                // The first page (page starts at 1 here) replaces the lists; later pages are
                // appended.
                if (page == 1) {
                    mCommentList.clear();
                    mNewestCommentList.clear();
                }
                // Ends the pull-to-refresh state before the reply is parsed.
                mListView.onRefreshComplete();

                // Gson fills the private fields of Json by reflection from the reply body.
                Json json = gson.fromJson(msg.obj.toString(),
                        new TypeToken<Json>() {
                        }.getType());

                if (json.status == 200) {
                    if (json.bbsDtoApps != null && json.bbsDtoApps.size() != 0) {
                        for (BBSComment bc : json.bbsDtoApps) {
                            bc.createTime = DateFormat.format("MM-dd/kk:mm", bc.createTimeLong).toString();
                            mCommentList.add(bc);
                            mNewestCommentList.add(toReply(bc));
                        }
                        // A full page of 20 means more may follow, so loading stays open; a page
                        // of 7 marks the end.
                        if (json.bbsDtoApps.size() < pageSize) {
                            mListView.onLoadFinal();
                        } else {
                            mListView.onLoadComplete();
                        }

                    } else {
                        mListView.onLoadFinal();
                    }
                    mAdapter.notifyDataSetChanged();
                } else {
                    mListView.onLoadFinal();
                    // A non-200 status ends paging and returns false without calling the base
                    // handler.
                    return false;
                }
                break;


        }
        // Reaching this point with arg1 still set to the delete or praise code means no success
        // case returned, so the matching failure toast is shown.
        if (msg.arg1 == code1) {
            showToast("删除失败");
        } else if (msg.arg1 == code2) {
            showToast("点赞失败");
        }

        result = super.handleMessage(msg);
        return result;
    }

    /**
     * A reply of the board as the adapter's comment row.
     */
    private SmallTreeFirstReply toReply(BBSComment bc) {
        SmallTreeFirstReply reply = new SmallTreeFirstReply();
        // Uses the same author fallback as the topic. If both fields are null, the name and avatar
        // stay unset.
        BBSComment.User user = bc.user != null ? bc.user : bc.userDtoApp;
        reply.id = bc.id;
        reply.content = bc.content;
        reply.createTime = bc.createTime;
        reply.praiseCount = bc.praiseCount;
        // Only praiseState 1 counts as praised.
        reply.ifPraise = bc.praiseState == 1;
        reply.schoolName = bc.stuSchoolName;
        if (user != null) {
            reply.userName = user.realName;
            reply.avatar = user.headPicUrl;
        }
        return reply;
    }

    private class Json {
        private int status;
        private String rt;
        private ArrayList<BBSComment> bbsDtoApps;
        private BBSComment bbsDtoApp;
    }

}
