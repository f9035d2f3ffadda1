/*
 * Shows the signed-in user's messages in a paged list and lets the user open, mark read and delete
 * them. Requests go out through ThreadPoolUtils.execute. Replies come back to handleMessage, which
 * dispatches on msg.what: code1 for a page of messages, code2 for a deletion and code3 for a read
 * flag. The same codes serve as request codes for the screens opened from a row, and
 * onActivityResult handles their results. Selection for deletion lives in one comma-joined string,
 * deleteGroupIds, that clickItem, onClick, the dialog, deleteMessage and the deletion reply all
 * share.
 */
package com.ralnoto.wisdomtree.message;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.course.forum.NEWBBSInfoActivity;
import com.ralnoto.wisdomtree.course.forum.NEWBBSInfoReplySecondActivity;
import com.ralnoto.wisdomtree.entity.MyCourse;
import com.ralnoto.wisdomtree.login.MyCourseUtils;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.widget.MyAlertDialog;
import com.ralnoto.wisdomtree.widget.MyListView1;
import com.baidu.mobstat.StatService;

import java.io.Serializable;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds the message list, paging counter and selection state in fields that persist across network
 * replies and returns from child screens.
 */
public class MessageActivity extends BaseActivity implements View.OnClickListener {

    private String userId;
    /**
     * All three endpoints share the IP.HXAPP base and take form-style parameters built as string
     * maps.
     */
    private final String urlMessage = IP.HXAPP+ "/app-web-service/appserver/base/findBaseMsgs";
    private final String urlDelMsg = IP.HXAPP+ "/app-web-service/appserver/base/deleteBaseMsgs";
    private final String urlIsRead = IP.HXAPP+ "/app-web-service/appserver/base/changeIsRead";

    /**
     * Each code is used twice: as the ThreadPoolUtils reply code and, for code1 and code2, as the
     * request code of the child screen started from a row.
     */
    private final int code1 = 1;
    private final int code2 = 2;
    private final int code3 = 3;

    /**
     * The adapter is built over this same list object, so it is cleared and refilled in place,
     * never replaced.
     */
    private ArrayList<MessageInfo> msgs;
    private MyListView1 myListView;
    private MessageAdapter1 adapter;

    private TextView deleteBtn, cancelBtn;
    private ImageButton editBtn;
    private MyAlertDialog deleteDialog;// 删除对话框
    private RelativeLayout noMsgLayout;
    /**
     * Group id of the last row opened outside delete mode; onActivityResult uses it to find that
     * row again or to delete it.
     */
    private String groupId;

    /**
     * True while rows show selection boxes; the back key and the refresh listener leave this mode.
     */
    private boolean isDeleteMsg;
    /**
     * Pages received since the last refresh; the request asks for pageNo + 1, and each list reply
     * increments it.
     */
    private int pageNo = 0;
    private int pageSize = 20;// 设定每页显示的行数

    /**
     * Selected ids, each prefixed by a comma, e.g. ",12,7"; the empty string means nothing is
     * selected.
     */
    private String deleteGroupIds = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        // initData must run first because initView builds the adapter over msgs, and initView must
        // run before doRefresh because it assigns myListView.
        initData();
        initView();
        myListView.doRefresh();
        myListView.onLoadFinal();
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    protected void onStop() {
        // The dialog is created lazily in showDeleteDialog, so it may still be null here.
        closeDialog(deleteDialog);
        super.onStop();
    }

    public void initData() {
        userId = AbleApplication.userId;
        msgs = new ArrayList<MessageInfo>();
    }

    @SuppressLint("NewApi")
    public void initView() {
        findViewById(R.id.leftBtn).setOnClickListener(this);

        editBtn = (ImageButton) findViewById(R.id.editBtn);
        cancelBtn = (TextView) findViewById(R.id.cancelBtn);
        myListView = (MyListView1) findViewById(R.id.customListView);
        deleteBtn = (TextView) findViewById(R.id.deleteBtn);
        noMsgLayout = (RelativeLayout) findViewById(R.id.noMsgLayout);

        View noMsgImg = findViewById(R.id.noMsgImg);
        // The bitmap is decoded once and wrapped as a drawable right away, so the soft reference
        // is read immediately after creation.
        SoftReference<Bitmap> bm = new SoftReference<Bitmap>(
                BitmapFactory.decodeResource(getResources(),
                        R.drawable.pic_nomsg));
        // setBackground exists from API 16; older releases use setBackgroundDrawable, hence the
        // NewApi suppression.
        if (Build.VERSION.SDK_INT >= 16) {
            noMsgImg.setBackground(new BitmapDrawable(bm.get()));
        } else {
            noMsgImg.setBackgroundDrawable(new BitmapDrawable(bm.get()));
        }

        editBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        deleteBtn.setOnClickListener(this);

        adapter = new MessageAdapter1(this, msgs);
        adapter.setOnClickListener(this);
        myListView.setAdapter(adapter);
        // The list gets the adapter's own message listener so row gestures reach the adapter's
        // handling.
        myListView.setMessageListener(adapter.getMessageListener());

        myListView.setonRefreshListener(new MyListView1.OnRefreshListener() {
            @Override
            public void onRefresh() {
                cancelDelete();
                myListView.onLoadFinal();
                // Resetting pageNo makes the next request ask for page 1 and makes the reply clear
                // the old rows.
                pageNo = 0;
                getMessage();
            }
        });

        myListView.setOnFootClickListener(new MyListView1.OnFootClickListener() {
            @Override
            public void onClick() {
                // A footer tap fetches the next page using the current pageNo without resetting
                // it.
                getMessage();
            }

        });

        myListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                    int position, long id) {
                makeDelete();
                // Returning false leaves the long press unconsumed after switching to delete mode.
                return false;
            }
        });

    }

    /**
     * 让item中的checkBox显示
     */
    private void makeDelete() {
        // Shows the delete and cancel buttons, hides the edit button and tells the adapter to draw
        // selection boxes.
        isDeleteMsg = true;
        deleteBtn.setVisibility(View.VISIBLE);
        editBtn.setVisibility(View.GONE);
        cancelBtn.setVisibility(View.VISIBLE);
        adapter.updateDelete(isDeleteMsg);
    }

    /**
     * 取消删除
     */
    private void cancelDelete() {
        deleteBtn.setVisibility(View.GONE);
        editBtn.setVisibility(View.VISIBLE);
        cancelBtn.setVisibility(View.GONE);
        isDeleteMsg = false;
        // Clearing the string empties the selection; the adapter is given both the mode and the
        // empty id string.
        deleteGroupIds = "";
        adapter.updateDelete(isDeleteMsg);
        adapter.updateIds(deleteGroupIds);
    }

    /**
     * 点击列表项
     */
    private void clickItem(int position) {
        // Guards against a stale position after the list was cleared or shortened by a refresh or
        // deletion.
        if (msgs.size() > 0 && position < msgs.size()) {
            MessageInfo msg = msgs.get(position);
            if (isDeleteMsg) {
                // An invite with a type but no status has not been answered yet and cannot be
                // selected for deletion.
                if (msg.inviteInfo != null) {
                    if (TextUtils.isEmpty(msg.inviteInfo.status)
                            && !TextUtils.isEmpty(msg.inviteInfo.type)) {
                        cancelToast(Gravity.CENTER);
                        showToast("邀请未操作，不可删除");
                        return;
                    }
                }

                // Padding with commas on both sides makes id 1 not match inside 12. Toggling 12
                // off ",12,7" gives ",12,7," then ",7," after replace, and dropping the trailing
                // comma leaves ",7".
                String padded = deleteGroupIds + ",";
                String entry = "," + msg.groupId + ",";
                if (padded.contains(entry)) {
                    padded = padded.replace(entry, ",");
                    deleteGroupIds = padded.substring(0, padded.length() - 1);
                } else {
                    // Adding 9 to ",7" gives ",7,9"; with an empty selection it gives ",9".
                    deleteGroupIds = deleteGroupIds + "," + msg.groupId;
                }
                adapter.updateIds(deleteGroupIds);
            } else {
                // Kept for onActivityResult, which matches the returning screen's result to this
                // row.
                groupId = msg.groupId;
                Intent it = new Intent();
                // Forum messages (fromType 2) that are still unread (isRead 1) are marked read on
                // the server, in the cached unread counter and in the row before the post screen
                // opens.
                if (msg.fromType == 2) {// 论坛消息
                    if (msg.isRead == 1) {
                        setIsRead(msg.groupId);
                        // The unread count is cached as a string under a per-user key; it is
                        // decremented only while above zero, so it never goes negative.
                        int count = Integer.parseInt(AbleApplication.config
                                .getMessage("message_unreadCount_"
                                        + AbleApplication.userId, "0"));
                        if (count > 0) {
                            AbleApplication.config
                                    .setMessage("message_unreadCount_"
                                            + AbleApplication.userId, (count - 1)
                                            + "");
                        }
                        msgs.get(position).isRead = 0;
                        adapter.notifyDataSetChanged();
                    }

                    it.putExtra("bbsId", msg.bbsInfo.bbsId);
                    it.putExtra("groupId", msg.bbsInfo.groupId);
                    it.putExtra("recruitId", msg.bbsInfo.recruitId);
                    it.putExtra("courseId", msg.bbsInfo.courseId);
                    it.putExtra("claId", msg.bbsInfo.claId);

                    it.putExtra("message", "message");
                    // Types 1 and 3 open the post itself. Type 2 is a comment: returnType "1" also
                    // opens the post, any other value opens the second-level reply screen.
                    if ("1".equals(msg.bbsInfo.type) || "3".equals(msg.bbsInfo.type)) {
                        it.setClass(this, NEWBBSInfoActivity.class);
                    } else if ("2".equals(msg.bbsInfo.type)) {// 评论
                        it.putExtra("returnType", msg.bbsInfo.returnType);
                        if (msg.bbsInfo.returnType.equals("1")) {
                            it.setClass(this, NEWBBSInfoActivity.class);
                        } else {
                            it.setClass(this,
                                    NEWBBSInfoReplySecondActivity.class);
                        }
                    }
                    // A result code of 100 from this screen makes onActivityResult delete this
                    // message.
                    startActivityForResult(it, code2);
                } else {
                    // Every other message type opens the content screen with the whole MessageInfo
                    // passed as a serializable extra.
                    it.setClass(this, MessageContentActivity.class);
                    it.putExtra("msg", msg);
                    startActivityForResult(it, code1);
                }
            }
        }
    }

    /**
     * 显示删除信息的对话框
     */
    @SuppressLint("ResourceAsColor")
    private void showDeleteDialog() {
        if (!isFinishing()) {
            // The dialog is built once and reused; only its message text is updated on each show.
            if (deleteDialog == null) {
                deleteDialog = new MyAlertDialog.Builder(this)
                        .setTitle("删除信息")
                        .setButtonColor(R.color.small_black, Color.WHITE,
                                R.color.common)
                        .setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton("确定",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                        dialog.dismiss();
                                        // The button labelled with R.string.cancel only dismisses.
                                        // This one deletes, and only when the selection holds more
                                        // than a bare comma.
                                        if (deleteGroupIds != null
                                                && deleteGroupIds.length() > 1) {
                                            pd.show();
                                            deleteMessage();
                                        }
                                    }
                                }).create();
            }
            // Dropping the leading comma before splitting counts the ids, e.g. ",12,7,9" becomes
            // "12,7,9" and gives 3.
            int count = deleteGroupIds.substring(1, deleteGroupIds.length())
                    .split(",").length;
            deleteDialog.setMessage("确认删除这" + count + "条信息？");
            deleteDialog.show();
        }
    }

    /**
     * 获取消息
     */
    private void getMessage() {
        if (!TextUtils.isEmpty(userId)) {
            HashMap<String, String> hashMap = new HashMap<String, String>();
            hashMap.put("userId", AbleApplication.userId);
            hashMap.put("clientType", "5");
            // Pages on the server are one-based, so pageNo 0 requests page 1.
            hashMap.put("page", (pageNo + 1) + "");
            hashMap.put("pageSize", pageSize + "");
            ThreadPoolUtils.execute(handler, urlMessage, hashMap, code1, code1);
        }
    }

    /**
     * 删除消息
     */
    private void deleteMessage() {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        // The leading comma is stripped so the server receives a plain list such as "12,7".
        hashMap.put("groupIds",
                deleteGroupIds.substring(1, deleteGroupIds.length()));// groupIds的格式为：1,2,3,580,4,3
        ThreadPoolUtils.execute(handler, urlDelMsg, hashMap, code2, code2);
    }

    /**
     * 设置是否已读状态
     */
    private void setIsRead(String groupId) {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        // Only a single id is sent here, from clickItem.
        hashMap.put("groupIds", groupId);// 值可以是为1,2,3
        ThreadPoolUtils.execute(handler, urlIsRead, hashMap, code3, code3);
    }

    @Override
    public boolean handleMessage(Message msg) {
        MessageResponse msgr;
        if (msg.what == code1) { // 获取消息
            myListView.onRefreshComplete();
            msgr = gson.fromJson(msg.obj.toString(), MessageResponse.class);
            // Setting arg1 to -1 makes the arg1 checks after the branches skip, so handled replies
            // go straight to the base handler.
            msg.arg1 = -1;
            // The post-increment tests the old value: the first reply after a refresh drops the
            // old rows and any selection before adding the new page.
            if (pageNo++ == 0) {
                isDeleteMsg = false;
                deleteGroupIds = "";
                msgs.clear();
            }

            if (msgr.rt != null && msgr.rt.size() > 0) {
                // A page shorter than pageSize (under 20 rows) is treated as the last and calls
                // onLoadFinal; a full page calls onLoadComplete.
                if (msgr.rt.size() < pageSize) {
                    myListView.onLoadFinal();
                } else {
                    myListView.onLoadComplete();
                }
                MessageInfo msginfo;
                for (int i = 0; i < msgr.rt.size(); i++) {
                    msginfo = msgr.rt.get(i);
                    // A missing fromType is read as 0 (an ordinary notice), so the comparisons
                    // below, the row and the letter page can unbox it.
                    if (msginfo.fromType == null) {
                        msginfo.fromType = 0;
                    }
                    // param holds a JSON object whose shape depends on fromType: 8 is an invite, 2
                    // a forum post and 4 homework; other types keep only the raw string.
                    if (!TextUtils.isEmpty(msginfo.param)) {
                        if (msginfo.fromType == 8) {
                            msginfo.inviteInfo = gson.fromJson(msginfo.param,
                                    InviteInfo.class);
                        } else if (msginfo.fromType == 2) {// 论坛消息
                            msginfo.bbsInfo = gson.fromJson(msginfo.param,BBSInfo.class);
                            // The class id is filled in from the user's own study courses matched
                            // by recruitId; without a match claId keeps whatever the JSON held.
                            MyCourse myCourse = MyCourseUtils.isMyStudyCourseByRecruitId(this, msginfo.bbsInfo.recruitId);
                            if(myCourse != null) {
                                msginfo.bbsInfo.claId = myCourse.classId;
                            }
                        } else if (msginfo.fromType == 4) {// 作业消息
                            msginfo.homeworkInfo = gson.fromJson(msginfo.param,
                                    HomeworkInfo.class);
                        }
                    }
                    msgs.add(msginfo);
                }

                adapter.notifyDataSetChanged();
            }
            // The empty-state layout is shown whenever the list ends up empty, including after a
            // page that returned no rows.
            if (msgs.size() <= 0) {
                noMsgLayout.setVisibility(View.VISIBLE);
            } else {
                noMsgLayout.setVisibility(View.GONE);
            }
        } else if (msg.what == code2) { // 删除消息
            msg.arg1 = -1;
            ArrayList<MessageInfo> mis = new ArrayList<MessageInfo>();
            MessageInfo mi;
            // Rows whose id appears in the comma-padded selection are dropped; the rest keep their
            // order.
            String padded = deleteGroupIds + ",";
            for (int i = 0; i < msgs.size(); i++) {
                mi = msgs.get(i);
                if (!padded.contains("," + mi.groupId + ",")) {
                    mis.add(mi);
                }
            }
            // Refilled in place because the adapter holds this list object.
            msgs.clear();
            msgs.addAll(mis);
            mis.clear();
            // Leaving delete mode also clears the selection that was just deleted.
            cancelDelete();
            // Result 100 tells the caller that messages were removed. This reply comes only with
            // status 200; ThreadPoolUtils hands any other status on as BaseUtil.not200.
            setResult(100);
        } else if (msg.what == code3) { // 更新未读状态
            msg.arg1 = -1;
        }

        // These checks apply only to replies the branches above did not handle: arg1 1 ends the
        // refresh and, past the first page, the footer load, and arg1 3 returns false without the
        // base handler.
        if (msg.arg1 == 1) {
            myListView.onRefreshComplete();
            if (pageNo != 0) {
                myListView.onLoadComplete();
            }
        } else if (msg.arg1 == 3) {
            return false;
        }
        return super.handleMessage(msg);
    }

    @Override
    public void onClick(final View v) {
        if (v.getId() == R.id.leftBtn) {
            finish();
        } else if (v.getId() == R.id.editBtn) {
            // Delete mode is entered only when there is at least one message to select.
            if (msgs.size() != 0) {
                makeDelete();
            }
        } else if (v.getId() == R.id.cancelBtn) {
            cancelDelete();
        } else if (v.getId() == R.id.deleteBtn) {
            if (TextUtils.isEmpty(deleteGroupIds)) {
                cancelToast(Gravity.CENTER);
                showToast("未选中任何消息");
            } else {
                showDeleteDialog();
            }
        } else if (v.getId() == R.id.msgDelete) {
            MessageInfo msgInfo = (MessageInfo) v.getTag();
            // The row's delete button appends its id to the current selection string and deletes
            // at once, without the confirmation dialog.
            this.deleteGroupIds = deleteGroupIds + "," + msgInfo.groupId;

            if (deleteGroupIds != null && deleteGroupIds.length() > 1) {
                pd.show();
                deleteMessage();
            }
        } else if (v.getId() == 100) {// 列表项点击
            // Row views carry the adapter's Holder as tag, and its msgLayout carries the
            // MessageInfo whose position indexes msgs.
            MessageAdapter1.Holder h = (MessageAdapter1.Holder) v.getTag();
            MessageInfo msgInfo = (MessageInfo) h.msgLayout.getTag();
            clickItem(msgInfo.position);
        }
    }

    /**
     * Module 消息
     */
    public class MessageResponse {

        /**
         * Filled by Gson from the list reply; null or empty means no rows for the requested page.
         */
        public ArrayList<MessageInfo> rt;
        /**
         * 返回信息状态（‘0’：失败 ‘1’：成功）
         */
        public String status;
        /**
         * 状态描述
         */
        public String msg;

    }

    /**
     * Serializable because the whole object is passed as the "msg" extra to the content screen.
     */
    public class MessageInfo implements Serializable {

        private static final long serialVersionUID = 1L;
        /**
         * Index into msgs, read by onClick to find the tapped row.
         */
        public int position;

        public String groupId;
        /**
         * 信息摘要
         */
        public String title;
        /**
         * 消息类型(1.公告 2.论坛 3.学习圈 4.私信(作业) 5.课程 6.考试 8.邀请)
         */
        public Integer fromType;
        public String content;
        /**
         * Raw JSON decoded in handleMessage into inviteInfo, bbsInfo or homeworkInfo according to
         * fromType.
         */
        public String param;
        public String time;
        public String createTime;

        /**
         * 操作类型（0：公告 1：邀请 2：发送老师社区 3：转发社区）
         */
        public int operationType;

        /**
         * 信息所属用户
         */
        public int senderUserId; // 可能无
        /**
         * 是否已读(1未读,0已读)
         */
        public int isRead;
        /**
         * 类型为8时候 的邀请消息
         */
        public InviteInfo inviteInfo;
        /**
         * 类型为2时候，的论坛消息
         */
        public BBSInfo bbsInfo;
        /**
         * 类型为4时候，的作业消息
         */
        public HomeworkInfo homeworkInfo;

    }

    /**
     * Module 作业信息，私信
     * 
     */
    public class HomeworkInfo implements Serializable {

        /**
         * Parsed from param when fromType is 4.
         */
        private static final long serialVersionUID = 1L;
        /**
         * 和服务器约定私信类型(1:随堂视频2:作业3:班级视频4:班级作业 5:其他)，如其他，确定不可跳转
         */
        public String type;
        /**
         * 私信 作业 跳转类型 0：跳转作业列表 1：跳转作业详情
         */
        public int subType;
        /**
         * 私信 作业状态 0：未提交 1：代批 2：已批
         */
        public int status;
    }

    /**
     * Module 论坛帖子回复推送
     * 
     */
    public class BBSInfo implements Serializable {

        /**
         * Parsed from param when fromType is 2; claId may be filled in from the user's courses
         * after parsing.
         */
        private static final long serialVersionUID = 1L;
        /**
         * 帖子开始
         */
        public String groupId;
        /**
         * 帖子id
         */
        public String bbsId;
        /**
         * 论坛presson帖子：1 论坛person：2
         */
        public String type;
        /**
         * 返回的类型 1:submit 2replay
         */
        public String returnType;
        /**
         * 招生计划ID
         */
        public String recruitId;
        /**
         * 课程ID
         */
        public String courseId;
        /**
         * 班级ID
         */
        public String claId;

    }

    /**
     * Module 邀请信息User
     */
    public class InviteInfo implements Serializable {

        /**
         * Parsed from param when fromType is 8; status is later set from the content screen's
         * isAgree result.
         */
        private static final long serialVersionUID = 1L;

        /**
         * 被邀请人ID
         */
        public String userId;
        /**
         * 邀请人ID
         */
        public String inviterId;
        /**
         * 课程名称
         */
        public String courseName;
        /**
         * 班级ID
         */
        public String claId;
        /**
         * 教务招生计划
         */
        public String recruitId;
        /**
         * 类型（默认空，老师后台0） 0.后台 1.学期 2.学期推荐
         */
        public String type;

        /**
         * 推荐主键
         */
        public String uuId;

        /**
         * 邀请状态(已同意 ，已拒绝,空)
         */
        public String status;

    }

    /**
     * Carries the status and message fields of a reply without a row list.
     */
    public class DeleteResponse {
        /**
         * 返回信息状态（‘0’：失败 ‘1’：成功）
         */
        public String status;
        /**
         * 状态描述
         */
        public String msg;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The content screen returns result code 1; without data only the read flag changes, with
        // data an invite answer is applied.
        if (requestCode == code1 && resultCode == 1) {
            if (data == null) {
                // Marks the row last opened (matched by the saved groupId) as read; the loop stops
                // at the first match.
                for (int i = 0; i < msgs.size(); i++) {
                    if (groupId.equals(msgs.get(i).groupId)) {
                        msgs.get(i).isRead = 0;
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
            } else {
                int isAgree = 0;
                // isAgree 1 sets the invite status to agreed and 2 to refused; any other value
                // only marks the row read.
                for (int i = 0; i < msgs.size(); i++) {
                    if (groupId.equals(msgs.get(i).groupId)) {
                        isAgree = data.getIntExtra("isAgree", 0);
                        if (isAgree == 1) {
                            msgs.get(i).inviteInfo.status = "已同意";
                        } else if (isAgree == 2) {
                            msgs.get(i).inviteInfo.status = "已拒绝";
                        }
                        msgs.get(i).isRead = 0;
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
                // After an invite answer the whole list is reloaded from the first page.
                myListView.doRefresh();
            }
        } else if (requestCode == code2 && resultCode == 100) {
            // Replaces any selection with just the last opened message, e.g. ",12", so
            // deleteMessage sends "12".
            deleteGroupIds = "," + groupId;
            if (deleteGroupIds != null && deleteGroupIds.length() > 1) {
                pd.show();
                deleteMessage();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With delete mode on, back leaves that mode and consumes the key instead of closing the
        // screen; otherwise the key goes to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN && isDeleteMsg) {
            if (isDeleteMsg) {
                cancelDelete();
                return true;
            }
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

}
