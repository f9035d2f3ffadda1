/*
 * Shows the user's study messages in a paged pull-to-refresh list, either unread or read depending
 * on the isNewMessage extra, and lets the user mark a message read, delete it, or accept or refuse
 * a course invite. Each action fills the shared hashMap and sends it through ThreadPoolUtils with
 * a what code (1 list, 2 mark read, 3 delete, 4 invite) and the row index, and handleMessage
 * processes the reply. A successful invite answer chains into a mark-read request, and the
 * isRefresh flag makes that reply reload the whole list from page 1 instead of removing one row.
 * setResult reports 100 to the caller after a plain mark-read and 200 after an invite.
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

import org.json.JSONException;
import org.json.JSONObject;

public class NewMessageActivity extends BaseActivity implements View.OnClickListener {
    private List<MessageEntity> messageList;
    private NewMessageAdapter adapter;
    private MyListView1 mListView;
    /**
     * Read once from the launching intent: true lists unread messages (isRead=0) and leaves the
     * title unchanged, while false lists read messages under the title "消息".
     */
    private boolean isNewMessage;
    private TextView titleName;
    private LinearLayout noMessageLayout;

    private long clickTime;
    private final String urlMessage = IP.HXAPP + "/app-web-service/student/message/getStudyMessages";
    private final String urlIsRead = IP.HXAPP + "/app-web-service/student/message/changeIsRead";
    private final String urlDelMsg = IP.HXAPP + "/app-web-service/appserver/base/deleteBaseMsgs";
    private String urlInvite = IP.ONLINE + "/onlineSchool/app/updateInviteStatus";
    /**
     * Row index of the last tapped row for a read, delete or invite action; each reply carries its
     * own index in arg2, and code4 adopts that index.
     */
    private int position;
    /**
     * The same bracket-tag pattern as in the read-message screen; for example, "[作业]Chapter 1"
     * becomes "Chapter 1".
     */
    private final String bracketTagRegex = "([【]|[\\[])([\u4E00-\u9FA5a-zA-Z0-9]|[.]|" + "[\\/,。`~·、《》<>，；;‘’''“”?（）()-_=+!@#$%&*￥\"\\？\\[\\]\\^])*?" + "([\\]]|[】])";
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
        // Defaults to false when the extra is absent, which gives the read-message list.
        isNewMessage = getIntent().getBooleanExtra("isNewMessage", false);
        messageList = new ArrayList<>();
        // The adapter gets the same flag, so the rows match the list's mode.
        adapter = new NewMessageAdapter(this, this, messageList, isNewMessage);
    }

    /**
     * 初始化控件
     **/
    private void intView() {
        findViewById(R.id.leftBtn).setOnClickListener(this);
        titleName = (TextView) findViewById(R.id.titleName);
        noMessageLayout = (LinearLayout) findViewById(R.id.noMessageLayout);

        if (!isNewMessage) {
            titleName.setText("消息");
        }

        mListView = (MyListView1) findViewById(R.id.messegeListView);
        mListView.setAdapter(adapter);
        mListView.setMessageListener(adapter.getMessageListener());

        mListView.setonRefreshListener(new MyListView1.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh resets pageNo so that its reply clears the old rows before the first
                // page is added.
                mListView.onLoadFinal();
                pageNo = 0;
                getMessage();
            }
        });
        mListView.setOnFootClickListener(new MyListView1.OnFootClickListener() {
            @Override
            public void onClick() {
                getMessage();
            }
        });
        mListView.doRefresh();
    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        // Clicks less than 1500 ms after the last accepted one are dropped, and only an accepted
        // click moves clickTime.
        if (System.currentTimeMillis() - clickTime < 1500) {
            return;
        } else {
            clickTime = System.currentTimeMillis();
        }
        if (v.getId() == R.id.leftBtn) {
            finish();
        } else if (v.getId() == R.id.messageBtn) {//设置已读
            // The index is checked against the list size before use, since the row may be stale
            // after a reload.
            position = (int) v.getTag();
            if (position < messageList.size()) {
                MessageEntity msginfo = messageList.get(position);
                setIsRead(msginfo, position);
            }

        } else if (v.getId() == R.id.msgDelete) {//删除
            position = (int) v.getTag();
            MessageEntity msgInfo = messageList.get(position);
            deleteMessage(msgInfo.id, position);
        } else if (v.getId() == R.id.myScrollVie) {//消息详情
            // The row's ViewHolder is stored as its tag; only custom messages (fromType -1) open
            // the detail screen.
            NewMessageAdapter.ViewHolder holder = (NewMessageAdapter.ViewHolder) v.getTag();
            if (holder.position < messageList.size()) {
                MessageEntity msgInfo = messageList.get(holder.position);
                if (msgInfo.fromType == -1) {//自定义消息
                    Intent intent = new Intent(this, MessageDetailActivity.class);
                    intent.putExtra("messageEntity", msgInfo);
                    startActivity(intent);
                }
            }
        } else if (v.getId() == R.id.agreeTextView) {//接受
            // Accept sends result 1 and refuse sends result 2; both read the inviteInfo that was
            // parsed from param when the list loaded.
            position = (int) v.getTag();
            MessageEntity msgInfo = messageList.get(position);
            actionCourse(msgInfo, 1, position);
        } else if (v.getId() == R.id.refuseTextView) {//拒绝
            position = (int) v.getTag();
            MessageEntity msgInfo = messageList.get(position);
            actionCourse(msgInfo, 2, position);
        }
    }

    private int pageNo = 0;
    private int pageSize = 20;

    /**
     * 获取消息
     **/
    private void getMessage() {
        if (!TextUtils.isEmpty(AbleApplication.userId)) {
            hashMap.clear();
            hashMap.put("userId", AbleApplication.userId);
            // page is pageNo + 1, because pageNo counts the pages already loaded; for example, 0
            // after a refresh asks for page 1.
            hashMap.put("page", pageNo + 1 + "");
            hashMap.put("pageSize", pageSize + "");
            // The mode picks the filter: isRead=0 in new-message mode and 1 otherwise.
            if (isNewMessage) {
                hashMap.put("isRead", "0");
            } else {
                hashMap.put("isRead", "1");
            }
            ThreadPoolUtils.execute(handler, urlMessage, hashMap, code1, code1);
        }
    }

    /**
     * 消息设为已读
     **/
    private void setIsRead(MessageEntity msginfo, int position) {
        // The progress dialog is skipped while the activity is finishing, but the request is still
        // sent, together with the message's fromType and the row index for the code2 reply.
        if (!isFinishing() && msginfo != null) {
            pd.show();
        }
        hashMap.clear();
        hashMap.put("id", msginfo.id);
        hashMap.put("userId", AbleApplication.userId);
        hashMap.put("fromType", msginfo.fromType + "");
        ThreadPoolUtils.execute(handler, urlIsRead, hashMap, code2, code2, position);
    }

    /**
     * 删除消息
     **/
    private void deleteMessage(String groupIds, int position) {
        // hashMap is shared by every request, so it is cleared before the delete parameters are
        // added.
        pd.show();
        hashMap.clear();
        hashMap.put("groupIds", groupIds);
        ThreadPoolUtils.execute(handler, urlDelMsg, hashMap, code3, code3, position);
    }

    /**
     * 接受邀约或者拒绝邀请
     **/
    private void actionCourse(MessageEntity msgInfo, int type, int position) {
        if (!isFinishing()) {
            pd.show();
        }

        hashMap.clear();
        // Only an accept (type 1) adds claId and courseName; both types send the inviter, user,
        // recruitId, uuId and result.
        if (type == 1) {
            hashMap.put("claId", msgInfo.inviteInfo.claId);
            hashMap.put("courseName", msgInfo.inviteInfo.courseName);
        }
        hashMap.put("inviterId", msgInfo.inviteInfo.inviterId);
        hashMap.put("userId", AbleApplication.userId);
        hashMap.put("recruitId", msgInfo.inviteInfo.recruitId);
        hashMap.put("uuId", msgInfo.inviteInfo.uuId);
        hashMap.put("result", type + "");

        ThreadPoolUtils.execute(handler, urlInvite, hashMap, code4, code4, position);
    }

    /**
     * Set after a successful invite answer so that the next code2 reply reloads the list instead
     * of removing one row; that reply clears it again.
     */
    private boolean isRefresh;

    /**
     * 数据处理
     **/
    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == code1) {//刷新消息列表
            mListView.onRefreshComplete();
            MessageResponse msgr = gson.fromJson(msg.obj.toString(), MessageResponse.class);
            // With arg1 at -1, the failure block near the end of this method is skipped.
            msg.arg1 = -1;//加载失败不在提示网络错误
            if (msgr.rt != null) {
                // A reply to page 1 sees 0 here and clears the old rows; pageNo then holds the
                // number of pages loaded.
                if (pageNo++ == 0) {
                    messageList.clear();
                }
                // Fewer than pageSize (20) items means the last page, so the footer is set final;
                // a full page keeps loading enabled.
                if (msgr.rt.size() < pageSize) {
                    mListView.onLoadFinal();
                } else {
                    mListView.onLoadComplete();
                }
                for (int i = 0; i < msgr.rt.size(); i++) {
                    MessageEntity msginfo = msgr.rt.get(i);
                    if (msginfo.title != null && msginfo.fromType != -1) {
                        msginfo.title = msginfo.title.replaceAll(bracketTagRegex, "");
                    }
                    // param is parsed by fromType: 8 into inviteInfo, which the accept and refuse
                    // buttons need; 2 into bbsInfo, which gets the user's class id when the course
                    // is found; and 4 into homeworkInfo.
                    if (!TextUtils.isEmpty(msginfo.param)) {
                        if (msginfo.fromType == 8) {//邀约
                            msginfo.inviteInfo = gson.fromJson(msginfo.param, MessageEntity.InviteInfo.class);
                        } else if (msginfo.fromType == 2) {//回复评论
                            msginfo.bbsInfo = gson.fromJson(msginfo.param, MessageEntity.BBSInfo.class);
                            MyCourse myCourse = MyCourseUtils.isMyStudyCourseByRecruitId(this, msginfo.bbsInfo.recruitId);
                            if (myCourse!=null){
                                msginfo.bbsInfo.claId=myCourse.classId;
                            }
                        } else if (msginfo.fromType == 4) {//作业提交成功
                            msginfo.homeworkInfo = gson.fromJson(msginfo.param, MessageEntity.HomeworkInfo.class);
                        }
                    }
                    messageList.add(msginfo);
                }
                noMessageLayout.setVisibility(messageList.isEmpty() ? View.VISIBLE : View.GONE);
            } else {
                // An absent rt ends paging without advancing pageNo; the old rows are dropped only
                // when this was the first page.
                mListView.onLoadFinal();
                if (pageNo == 0) {
                    messageList.clear();
                    noMessageLayout.setVisibility(View.VISIBLE);
                } else {
                    noMessageLayout.setVisibility(View.GONE);
                }
            }
            adapter.notifyDataSetChanged();
        } else if (msg.what == code2) {//设置已读之后执行
            msg.arg1 = -1;
            // After an invite answer, the list reloads from page 1 and the caller gets 200, and
            // the row removal below is skipped.
            if (isRefresh) {
                isRefresh = false;
                pageNo = 0;
                getMessage();
                setResult(200);
                return false;
            }
            // Otherwise the row at arg2 is removed, unless that index is past the end; then the
            // caller gets 100 and the empty view follows the remaining rows.
            if (msg.arg2 >= messageList.size()) {//防止数量过大报异常
                return false;
            } else if (msg.arg2 == position) {
                messageList.remove(position);
            } else {
                messageList.remove(msg.arg2);
            }
            setResult(100);
            if (messageList != null) {
                if (messageList.size() > 0) {
                    noMessageLayout.setVisibility(View.GONE);
                } else {
                    noMessageLayout.setVisibility(View.VISIBLE);
                }
            }
            adapter.notifyDataSetChanged();
        } else if (msg.what == code3) {
            msg.arg1 = -1;
            // The delete reply removes the row index sent with the request, and an index past the
            // end returns early.
            if (msg.arg2 >= messageList.size()) {//防止数量过大报异常
                return false;
            } else if (msg.arg2 == position) {
                messageList.remove(position);
            } else {
                messageList.remove(msg.arg2);
            }
            showToast("删除成功");
            adapter.notifyDataSetChanged();
        } else if (msg.what == code4) {//接受或拒绝邀约
            msg.arg1 = -1;
            MessageEntity msginfo = null;
            // The reply's own index replaces position, so a tap on another row in the meantime
            // does not redirect this result.
            if (msg.arg2 != position) {
                position = msg.arg2;
            }
            if (position < messageList.size()) {
                msginfo = messageList.get(position);
            }
            if (msginfo == null) {
                return false;
            }
            int functionName = 0;
            try {
                JSONObject obj = new JSONObject(msg.obj.toString());
                // The reply is a JSON object keyed by the invite's recruitId, and a value of 1
                // means success. A missing key or bad JSON throws, which leaves functionName at 0,
                // so nothing follows.
                functionName = obj.getInt(msginfo.inviteInfo.recruitId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (functionName == 1) {//执行成功
                // Success sends a mark-read for the same row, and isRefresh makes that reply
                // reload the list.
                setIsRead(msginfo, msg.arg2);
                isRefresh = true;
                return false;
            }
        }
        // Only replies that did not reset arg1 reach this block; the first page shows the empty
        // view, while later pages only reset the footer.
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
        // Paths that return false early, such as a stale index or a chained request, skip
        // BaseActivity's handling.
        return super.handleMessage(msg);
    }

    /**
     * Gson target for the list reply; only rt is read, and a null rt counts as no data. The
     * read-message screen uses it too.
     */
    public class MessageResponse {
        public String status;
        public String msg;
        public ArrayList<MessageEntity> rt;
    }

}
