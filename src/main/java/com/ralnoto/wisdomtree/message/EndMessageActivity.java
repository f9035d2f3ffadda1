/*
 * Shows the user's read study messages in a pull-to-refresh list that loads more pages when the
 * footer is tapped and lets the user delete a message. intView wires the list and starts the first
 * load. Refresh and footer taps both call getMessage, whose reply comes back to handleMessage with
 * what code1; there the items are parsed into messageList and the adapter is told to redraw.
 * Deletes go through deleteMessage with the row index attached and come back as code3. pageNo and
 * messageList are shared by the request and reply paths, so a refresh must reset pageNo to 0
 * before asking for data.
 */
package com.ralnoto.wisdomtree.message;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.entity.MyCourse;
import com.ralnoto.wisdomtree.login.MyCourseUtils;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.widget.MyListView1;
import com.baidu.mobstat.StatService;

import java.util.ArrayList;
import java.util.List;

public class EndMessageActivity extends BaseActivity implements View.OnClickListener {
    private List<MessageEntity> messageList;
    private NewMessageAdapter adapter;
    private MyListView1 mListView;
    private TextView titleName;
    private LinearLayout noMessageLayout;

    private long clickTime;
    private final String urlMessage = IP.HXAPP + "/app-web-service/student/message/getStudyMessages";
    private final String urlDelMsg = IP.HXAPP + "/app-web-service/appserver/base/deleteBaseMsgs";
    /**
     * Row index of the last delete tap, saved when the tap is handled and compared with the index
     * echoed in the reply.
     */
    private int position;
    /**
     * Matches a tag opened by 【 or [ and closed by ] or 】, with a lazy run of letters, digits, CJK
     * characters or the listed punctuation between them; for example, the title "【通知】Exam" becomes
     * "Exam".
     */
    private final String bracketTagRegex = "([【]|[\\[])([\u4E00-\u9FA5a-zA-Z0-9]|[.]|" + "[\\/,。`~·、《》<>，；;‘’''“”?（）()-_=+!@#$%&*￥\"\\？\\[\\]\\^])*?" + "([\\]]|[】])";
    /**
     * code1 tags list replies and code3 tags delete replies in handleMessage.
     */
    private final int code1 = 1;
    private final int code2 = 2;
    private final int code3 = 3;
    private final int code4 = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_message);
        intDate();
        intView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this); //起始页面统计
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this); //结束页面统计
    }

    /**
     * 初始化数据
     **/
    private void intDate() {
        messageList = new ArrayList<>();
        // The last argument is the flag NewMessageActivity passes as isNewMessage; here it is
        // fixed to false.
        adapter = new NewMessageAdapter(this, this, messageList, false);
    }

    /**
     * 初始化控件
     **/
    private void intView() {
        findViewById(R.id.leftBtn).setOnClickListener(this);
        titleName = (TextView) findViewById(R.id.titleName);
        noMessageLayout = (LinearLayout) findViewById(R.id.noMessageLayout);
        titleName.setText("消息");
        mListView = (MyListView1) findViewById(R.id.messegeListView);
        mListView.setAdapter(adapter);
        mListView.setMessageListener(adapter.getMessageListener());

        mListView.setonRefreshListener(new MyListView1.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh restarts from page 1: pageNo is reset so the reply clears the old
                // rows, and the footer stays final until the reply decides whether more pages
                // exist.
                mListView.onLoadFinal();
                pageNo = 0;
                getMessage();
            }
        });
        mListView.setOnFootClickListener(new MyListView1.OnFootClickListener() {
            @Override
            public void onClick() {
                // A footer tap asks for the page after the last one loaded, using the pageNo that
                // the last successful reply advanced.
                getMessage();
            }
        });
        // Starts the first load through the list's refresh path.
        mListView.doRefresh();
    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        // A click within 1500 ms of the last accepted click is ignored, and clickTime changes only
        // when a click gets through; for example, clicks at 0, 1000 and 1600 ms run the first and
        // the third.
        if (System.currentTimeMillis() - clickTime < 1500) {
            return;
        } else {
            clickTime = System.currentTimeMillis();
        }
        if (v.getId() == R.id.leftBtn) {
            finish();
        } else if (v.getId() == R.id.msgDelete) {//删除
            // The delete button's tag holds its row index.
            position = (int) v.getTag();
            MessageEntity msgInfo = messageList.get(position);
            deleteMessage(msgInfo.id, position);
        } else if (v.getId() == R.id.myScrollVie) {//消息详情
            // The row's tag is the adapter's ViewHolder, and its position is checked against the
            // current list size before use.
            NewMessageAdapter.ViewHolder holder = (NewMessageAdapter.ViewHolder) v.getTag();
            if (holder.position < messageList.size()) {
                MessageEntity msgInfo = messageList.get(holder.position);
                // Only custom messages (fromType -1) open the detail screen; a tap on any other
                // type does nothing here.
                if (msgInfo.fromType == -1) {//自定义消息
                    Intent intent = new Intent(this, MessageDetailActivity.class);
                    intent.putExtra("messageEntity", msgInfo);
                    startActivity(intent);
                }
            }
        }
    }

    private int pageNo = 0;
    private int pageSize = 20;

    /**
     * 获取消息
     **/
    private void getMessage() {
        // No request is sent when no user id is set.
        if (!TextUtils.isEmpty(AbleApplication.userId)) {
            hashMap.clear();
            hashMap.put("userId", AbleApplication.userId);
            // pageNo counts the pages already loaded, so the page sent is pageNo + 1: 0 after a
            // refresh asks for page 1, and 2 asks for page 3. isRead is fixed to 1, the value
            // NewMessageActivity sends when it is not in new-message mode.
            hashMap.put("page", pageNo + 1 + "");
            hashMap.put("pageSize", pageSize + "");
            hashMap.put("isRead", "1");
            ThreadPoolUtils.execute(handler, urlMessage, hashMap, code1, code1);
        }
    }

    /**
     * 删除消息
     **/
    private void deleteMessage(String groupIds, int position) {
        // hashMap is cleared because other requests share it; the row index travels with the
        // request so the code3 reply knows which row to drop.
        pd.show();
        hashMap.clear();
        hashMap.put("groupIds", groupIds);
        ThreadPoolUtils.execute(handler, urlDelMsg, hashMap, code3, code3, position);
    }


    /**
     * 数据处理
     **/
    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == code1) {//刷新消息列表
            mListView.onRefreshComplete();
            // The reply text is parsed with NewMessageActivity's response type, and a null rt is
            // treated as no data.
            NewMessageActivity.MessageResponse msgr = gson.fromJson(msg.obj.toString(), NewMessageActivity.MessageResponse.class);
            // Setting arg1 to -1 keeps the network-failure branch at the end of this method from
            // running for this reply.
            msg.arg1 = -1;//加载失败不在提示网络错误
            if (msgr.rt != null) {
                // Post-increment: a reply to page 1 sees 0, clears the old rows and leaves pageNo
                // at 1 for the next footer request.
                if (pageNo++ == 0) {
                    messageList.clear();
                }
                // A short page ends paging. With pageSize 20, a page of 7 items shows the final
                // footer, while a page of exactly 20 keeps loading enabled.
                if (msgr.rt.size() < pageSize) {
                    mListView.onLoadFinal();
                } else {
                    mListView.onLoadComplete();
                }
                for (int i = 0; i < msgr.rt.size(); i++) {
                    MessageEntity msginfo = msgr.rt.get(i);
                    // Bracket tags are stripped from the titles of all messages except custom
                    // ones.
                    if (msginfo.title != null && msginfo.fromType != -1) {
                        msginfo.title = msginfo.title.replaceAll(bracketTagRegex, "");
                    }
                    // param holds extra JSON whose shape depends on fromType: 8 is an invite, 2 a
                    // forum reply and 4 a homework submission; other types keep only the raw
                    // string.
                    if (!TextUtils.isEmpty(msginfo.param)) {
                        if (msginfo.fromType == 8) {//邀约
                            msginfo.inviteInfo = gson.fromJson(msginfo.param, MessageEntity.InviteInfo.class);
                        } else if (msginfo.fromType == 2) {//回复评论
                            msginfo.bbsInfo = gson.fromJson(msginfo.param, MessageEntity.BBSInfo.class);
                            // For a forum reply, claId is replaced with the class id of the user's
                            // own course for that recruit id, when such a course is found.
                            MyCourse myCourse = MyCourseUtils.isMyStudyCourseByRecruitId(this, msginfo.bbsInfo.recruitId);
                            if (myCourse != null) {
                                msginfo.bbsInfo.claId = myCourse.classId;
                            }
                        } else if (msginfo.fromType == 4) {//作业提交成功
                            msginfo.homeworkInfo = gson.fromJson(msginfo.param, MessageEntity.HomeworkInfo.class);
                        }
                    }
                    messageList.add(msginfo);
                }
                // The empty view follows the whole list, not just this page.
                noMessageLayout.setVisibility(messageList.isEmpty() ? View.VISIBLE : View.GONE);
            } else {
                // With no rt, paging stops and pageNo is not advanced. On the first page the old
                // rows are cleared and the empty view is shown; on later pages the loaded rows
                // stay.
                mListView.onLoadFinal();
                if (pageNo == 0) {
                    messageList.clear();
                    noMessageLayout.setVisibility(View.VISIBLE);
                } else {
                    noMessageLayout.setVisibility(View.GONE);
                }
            }
            adapter.notifyDataSetChanged();
        } else if (msg.what == code3) {
            msg.arg1 = -1;
            // arg2 is the row index sent with the delete. An index past the end returns early with
            // nothing removed; otherwise both branches remove that same index.
            if (msg.arg2 >= messageList.size()) {//防止数量过大报异常
                return false;
            } else if (msg.arg2 == position) {
                messageList.remove(position);
            } else {
                messageList.remove(msg.arg2);
            }
            showToast("删除成功");
            adapter.notifyDataSetChanged();
        }
        // Reached only for replies whose what is neither code1 nor code3, since those reset arg1.
        // On page 0 it shows the empty view and ends the refresh; otherwise it resets the footer.
        if (msg.arg1 == 1) {//网络请求失败提示
            if (pageNo == 0) {
                noMessageLayout.setVisibility(View.VISIBLE);
                mListView.onRefreshComplete();
            } else {
                noMessageLayout.setVisibility(View.GONE);
                mListView.onLoadComplete();
            }
        } else if (msg.arg1 == 2) {
        } else if (msg.arg1 == 3) {
        }
        // Every path hands the message to BaseActivity, except the out-of-range delete, which
        // returns false early.
        return super.handleMessage(msg);
    }
}
