/*
 * Shows one note with its comment thread, lets the user post comments, praise or unpraise the
 * note, and edit, delete or drop a collected note. onCreate builds the header from the Note passed
 * in the intent, then fires the detail request and, if the note has comments, the first comment
 * page. Each request method clears the shared hashMap, fills it and hands it to ThreadPoolUtils
 * with an integer code; handleMessage switches on that code to update the Note fields and the
 * header views. The activity reports back with result 4 when something changed (isRef set), 5 when
 * nothing did, and 7 with the note's video time when the user taps that time.
 */
package com.ralnoto.wisdomtree.course.note.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.course.note.adapter.NoteDetailLiveAdapter;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.utils.DisplayUtil;
import com.ralnoto.wisdomtree.utils.EmojiFilter;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.widget.HtmlView;
import com.ralnoto.wisdomtree.widget.MyAlertDialog;
import com.ralnoto.wisdomtree.widget.MyListView;
import com.baidu.mobstat.StatService;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;

public class NoteDetailLiveActivity extends BaseActivity implements android.view.View.OnClickListener {

    /**
     * Every endpoint shares the IP.ONLINE base and differs only in its path.
     */
    private String            noteDetailUrl   = IP.ONLINE + "/onlineSchool/app/noteApp/findNoteContentDetial";
private String            commentListUrl  = IP.ONLINE
                                                  + "/onlineSchool/app/noteApp/findNoteContentCommentList";
private String            commentUrl      = IP.ONLINE + "/onlineSchool/app/noteApp/commentNoteContent";
private String            operaUrl        = IP.ONLINE + "/onlineSchool/app/noteApp/noteContentOpera";
private String            delUrl          = IP.ONLINE + "/onlineSchool/app/noteApp/deleteNoteContent";
/**
 * Comment paging state: pageIndex starts at 1 and grows by one per footer tap, and pageSize also
 * decides when the list is complete.
 */
private int               pageIndex       = 1;
private int               pageSize        = 20;
private ImageButton       leftBtn;
private HtmlView          con;
private Button            bcBtn;
private EditText          bcEt;
private TextView          rightBtn1;
private TextView          praisecount;
private Note              note;
private MyListView        mlv;
private InputMethodManager manager;
private LinearLayout      dopraise;
private View              ispraise;
private NoteDetailLiveAdapter adapter;
private ArrayList<Com>    list;
private TextView          count;
/**
 * Set once a comment is posted or the note is edited, so leaving returns result 4 instead of 5.
 */
private boolean           isRef           = false;
private MyAlertDialog     dialog;
private PopupWindow       popup;

protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.course_note_detail2);
    manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    note = (Note) getIntent().getSerializableExtra("Note");

    list = new ArrayList<Com>();
    TextView centerTv1 = (TextView) findViewById(R.id.centerTv1);
    rightBtn1 = (TextView) findViewById(R.id.rightBtn1);
    centerTv1.setText("笔记详情");
    centerTv1.setVisibility(View.VISIBLE);
    // The action button is shown only when the note names an owner: the owner gets the edit label,
    // anyone else the delete label.
    if (note != null && !TextUtils.isEmpty(note.userId)) {
        if (note.userId.equals(AbleApplication.userId)) {
            rightBtn1.setText("编辑");
        } else {
            rightBtn1.setText("删除");
        }
        rightBtn1.setOnClickListener(this);
        rightBtn1.setVisibility(View.VISIBLE);

    } else {
        rightBtn1.setOnClickListener(null);
        rightBtn1.setVisibility(View.INVISIBLE);
    }

    leftBtn = (ImageButton) findViewById(R.id.leftBtn);
    leftBtn.setOnClickListener(this);

    RelativeLayout rl = (RelativeLayout) findViewById(R.id.rl);
    View line = findViewById(R.id.line);
    rl.setVisibility(View.VISIBLE);
    line.setVisibility(View.VISIBLE);

    bcBtn = (Button) findViewById(R.id.btn);
    bcBtn.setOnClickListener(this);

    bcEt = (EditText) findViewById(R.id.et);

    getNoteDetail();

    mlv = (MyListView) findViewById(R.id.lv);
    // A footer tap asks for the next page; the reply is appended because only page 1 clears the
    // list.
    mlv.setOnFootClickListener(new MyListView.OnFootClickListener() {

        @Override
        public void onClick() {
            pageIndex++;
            getCommentList();

        }
    });

    LinearLayout head = (LinearLayout) View.inflate(this, R.layout.course_note_detail_live_head, null);
    TextView time = (TextView) head.findViewById(R.id.time);
    TextView fromuser = (TextView) head.findViewById(R.id.fromuser);
    // Keeps characters 2 through 15, so createTime must hold at least 16 characters; for a
    // year-month-day hour:minute:second value this drops the first two year digits and the
    // seconds.
    time.setText(note.createTime.subSequence(2, 16));
    dopraise = (LinearLayout) head.findViewById(R.id.dopraise);
    dopraise.setOnClickListener(this);
    // Praise stays disabled until the detail reply (case 1) has told whether the user already
    // praised the note.
    dopraise.setClickable(false);
    ispraise = head.findViewById(R.id.ispraise);
    praisecount = (TextView) head.findViewById(R.id.praisecount);
    LinearLayout video_time = (LinearLayout) head.findViewById(R.id.video_time);
    TextView tv_video_time = (TextView) head.findViewById(R.id.tv_video_time);
    // Jumping to the video time ends this screen with result 7, carrying the time and whether
    // anything changed.
    video_time.setOnClickListener(new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.putExtra("videoTime", note.videoTime);
            intent.putExtra("isRef", isRef);
            setResult(7, intent);
            finish();
        }
    });
    tv_video_time.setText(note.videoTime);
    con = (HtmlView) head.findViewById(R.id.content);
    if (!TextUtils.isEmpty(note.content)) {
        String content = HtmlView.getTextFromHtml(note.content);
        String[] urls = HtmlView.getImgSrcs(note.content);
        con.setContent(content, urls);
        con.setVisibility(View.VISIBLE);

    }
    // The collected-from line is hidden for the user's own notes and when there is no source user
    // name.
    if (note.userId.equals(AbleApplication.userId) || TextUtils.isEmpty(note.userName)) {
        fromuser.setVisibility(View.GONE);

    } else {
        fromuser.setText("收藏自	" + note.userName);
        fromuser.setVisibility(View.VISIBLE);
    }
    count = (TextView) head.findViewById(R.id.count);
    count.setText(note.noteContentCommentCount + "");
    mlv.addHeaderView(head);
    adapter = new NoteDetailLiveAdapter(this, list);
    mlv.setAdapter(adapter);
    // With zero comments no list request is sent and the footer is put straight into its finished
    // state.
    if(note.noteContentCommentCount!=0){
        getCommentList();
    }else{
        mlv.onLoadFinal();
    }
}
/**
 * The dialog is built on the first call and reused afterwards; type 5 removes a collected note
 * through operaNote, type 6 deletes the note outright.
 */
private void showEditDialog(String msg, final int type) {
    if (dialog == null) {
        dialog = new MyAlertDialog.Builder(this).setTitle("温馨提示").setMessage("确认" + msg + "本条笔记吗？")
                .setNegativeButton("取消", null).setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (type == 5) {
                            operaNote(5);
                        } else if (type == 6) {
                            delBj();
                        }

                    }
                }).create();
    }
    dialog.show();

}
protected void onDestroy() {
    super.onDestroy();
}

protected void onResume() {
    super.onResume();
    StatService.onResume(this);
}

protected void onPause() {
    super.onPause();
    StatService.onPause(this);
}
/**
 * Tagged 1, the code handleMessage reads the detail reply under; it needs both the current user
 * and the note content id.
 */
private void getNoteDetail() {
    hashMap.clear();
    hashMap.put("userId", AbleApplication.userId);
    hashMap.put("noteContentId", note.noteContentId);
    ThreadPoolUtils.execute(handler, noteDetailUrl, hashMap, 1);
}
/**
 * Tagged 2; pageIndex and pageSize go as strings, e.g. the second page of 20 sends "2" and "20".
 */
private void getCommentList() {
    hashMap.clear();
    hashMap.put("noteContentId", note.noteContentId);
    hashMap.put("pageIndex", pageIndex + "");
    hashMap.put("pageSize", pageSize + "");
    ThreadPoolUtils.execute(handler, commentListUrl, hashMap, 2);
}
/**
 * Tagged 3; the reply bumps the comment count and reloads page 1.
 */
private void commentNote(String msg) {
    hashMap.clear();
    hashMap.put("userId", AbleApplication.userId);
    hashMap.put("noteContentId", note.noteContentId);
    hashMap.put("content", msg);
    ThreadPoolUtils.execute(handler, commentUrl, hashMap, 3);
}
/**
 * Tagged 4 with the type as an extra value, which handleMessage reads back as arg1: 3 praises, 4
 * unpraises, 5 removes a collected note. Only 5 is remapped, so type 5 sends operaType "2" while
 * type 3 sends "3".
 */
private void operaNote(int type) {
    hashMap.clear();
    hashMap.put("userId", AbleApplication.userId);
    hashMap.put("noteContentId", note.noteContentId);
    hashMap.put("noteContentNoteId", note.noteId);
    hashMap.put("noteId", note.noteId);
    // removing a collected note is sent as opera type 2
    hashMap.put("operaType", (type == 5 ? 2 : type) + "");
    hashMap.put("content", note.content);
    ThreadPoolUtils.execute(handler, operaUrl, hashMap, 4, type);

}
/**
 * Shows the progress dialog before sending; the reply under code 5 dismisses it and closes the
 * screen.
 */
private void delBj() {
    pd.show();
    hashMap.clear();
    hashMap.put("noteId", note.noteId);
    hashMap.put("noteContentId", note.noteContentId);
    ThreadPoolUtils.execute(handler, delUrl, hashMap, 5);

}
public boolean handleMessage(Message msg) {
    switch (msg.what) {
        case 1:
            // Copies only the per-user flags and counts from the reply into the note already held,
            // leaving its content and ids unchanged.
            JsonDetail json = gson.fromJson((String) msg.obj, new TypeToken<JsonDetail>() {
            }.getType());
            note.ifCollection = json.result.ifCollection;
            note.ifPraise = json.result.ifPraise;
            note.praiseCount = json.result.praiseCount;
            note.conmmentCount = json.result.conmmentCount;
            // ifPraise of 1 selects the red praised look; any other value selects the default
            // look.
            if (note.ifPraise == 1) {
                dopraise.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.shape_notedetail_head_praise_red));
                ispraise.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_praise));
                praisecount.setTextColor(getResources().getColor(R.color.red));

            } else {
                dopraise.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.shape_notedetail_head_praise));
                ispraise.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_praise_default));
                praisecount.setTextColor(getResources().getColor(R.color.small_black));
            }
            praisecount.setText(note.praiseCount + "");
            // Praise becomes tappable only now, once its state is known.
            dopraise.setClickable(true);
            break;
        case 2:
            JsonComList jcl = gson.fromJson((String) msg.obj,
                    new TypeToken<JsonComList>() {
                    }.getType());
            // Page 1 replaces the list so a reload after posting shows no duplicates.
            if (pageIndex == 1) {
                list.clear();
            }
            list.addAll(jcl.result);
            // A short page means the server has no more: e.g. 7 of 20 ends loading, while a full
            // 20 leaves the footer ready for another page.
            if (jcl.result.size() < pageSize) {
                mlv.onLoadFinal();
            } else {
                mlv.onLoadComplete();
            }
            mlv.onRefreshComplete();
            adapter.notifyDataSetChanged();

            break;
        // The comment was accepted: the count is raised locally and the list is reloaded from page
        // 1 so the new comment appears.
        case 3:
            pd.dismiss();
            note.noteContentCommentCount++;
            count.setText(note.noteContentCommentCount + "");
            isRef = true;
            pageIndex = 1;
            getCommentList();
            break;
        case 4:
            // arg1 holds the operaNote type: 3 turns the praise on and adds one, 4 turns it off
            // and subtracts one, 5 means the collected note was removed and the screen closes.
            if (msg.arg1 == 3) {
                dopraise.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.shape_notedetail_head_praise_red));
                ispraise.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_praise));
                praisecount.setTextColor(getResources().getColor(R.color.red));
                note.praiseCount++;
                note.ifPraise = 1;
                praisecount.setText(note.praiseCount + "");
                // Re-enabled here because the tap handler disabled praise while the request was
                // running.
                dopraise.setClickable(true);
            } else if (msg.arg1 == 4) {
                dopraise.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.shape_notedetail_head_praise));
                ispraise.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_praise_default));
                praisecount.setTextColor(getResources().getColor(R.color.small_black));
                note.praiseCount--;
                note.ifPraise = 0;
                praisecount.setText(note.praiseCount + "");
                dopraise.setClickable(true);
            } else if (msg.arg1 == 5) {
                pd.dismiss();
                showToast("删除笔记成功！");
                setResult(4);
                finish();
            }

            break;
        case 5:
            pd.dismiss();
            showToast("删除笔记成功！");
            setResult(4);
            finish();
            break;
        case 6:
            pd.dismiss();
            showToast("修改成功！");
            setResult(4);
            finish();
            break;

    }
    return super.handleMessage(msg);
}
/**
 * Gson wrapper for the detail reply, whose payload sits under the key result.
 */
private class JsonDetail {
    public Note result;
}
/**
 * Gson wrapper for a comment page; result holds that page's rows.
 */
private class JsonComList {
    public ArrayList<Com> result;
}
/**
 * One comment row as parsed from JSON; every field is kept as a string, counts and flags included.
 */
public class Com implements Serializable {

    private static final long serialVersionUID = 1L;
    public String             noteId;
    public String             noteContentId;
    public String             userId;

    public String             content;

    public String             dataIds;

    public String             userName;

    public String             userPic;

    public String             videoTime;

    public String             noteContentType;

    public String             noteContentCount;

    public String             noteContentCommentCount;

    public String             noteContentPraiseCount;

    public String             noteContentCollectionCount;

    public String             updateTime;

    public String             createTime;

    public String             ifCollection;

    public String             praiseCount;

    public String             ifPraise;

    public String             conmmentCount;
    public String 			activityScore;
    public String 			shareFlag;

}
/**
 * Drop-down with edit and delete entries anchored below the given view, both routed to this
 * activity's onClick.
 */
private void showPopMenu(View v) {
    ViewGroup view = (ViewGroup) View.inflate(this, R.layout.menu_note_update_detele, null);
    view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

    TextView updatenote = (TextView) view.findViewById(R.id.updatenote);
    TextView deletenote = (TextView) view.findViewById(R.id.deletenote);

    updatenote.setOnClickListener(this);
    deletenote.setOnClickListener(this);

    popup = new PopupWindow(this);
    // Fixed size of 60 by 95 dp, converted to pixels, then shifted up 11 dp to sit closer to the
    // anchor.
    popup.setWidth(DisplayUtil.dip2px(this, 60));
    popup.setHeight(DisplayUtil.dip2px(this, 90 + 5));
    // A background plus outside-touchable and focusable lets a tap outside the popup close it.
    popup.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
    popup.setContentView(view);
    popup.setTouchable(true);
    popup.setOutsideTouchable(true);
    popup.setFocusable(true);
    popup.showAsDropDown(v, 0, -DisplayUtil.dip2px(this, 11));

}
public void onClick(View v) {
    switch (v.getId()) {

        // Same result choice as the back key: 4 if something changed, else 5.
        case R.id.leftBtn:
            if (isRef) {
                setResult(4);
            } else {
                setResult(5);
            }
            finish();
            break;
        case R.id.rightBtn1:
            // The owner gets the edit/delete menu; for a note from another user the button offers
            // only removal of the collected copy.
            if (!TextUtils.isEmpty(note.userId)) {
                if (note.userId.equals(AbleApplication.userId)) {
                    showPopMenu(rightBtn1);
                } else {
                    showEditDialog("删除收藏的", 5);
                }
            }
            break;
        case R.id.btn:
            // Emoji are rejected before the empty check, and the field is cleared and the keyboard
            // hidden only when a comment is actually sent.
            String text = bcEt.getText().toString();
            if (EmojiFilter.containsEmoji(text)){
                showToast("含有特殊符号，请重新输入");
            } else if (TextUtils.isEmpty(text)) {
                showToast("请输入内容");
            } else {
                pd.show();
                bcEt.setText("");
                commentNote(text);
                manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
            break;
        case R.id.dopraise:
            // Disabled until the reply in case 4 re-enables it, so repeated taps cannot send
            // overlapping praise requests.
            dopraise.setClickable(false);
            if (note.ifPraise == 1) {
                operaNote(4);
            } else {
                operaNote(3);
            }
            break;
        case R.id.deletenote:
            popup.dismiss();

            // The user's own note, or one with no source user name, is deleted (type 6); otherwise
            // only the collected copy is removed (type 5).
            if (note.userId.equals(AbleApplication.userId) || TextUtils.isEmpty(note.userName)) {
                showEditDialog("删除", 6);
            } else {
                showEditDialog("删除收藏的", 5);
            }

            break;
        case R.id.updatenote:
            popup.dismiss();
            Intent intent = new Intent();
            // The edit screen receives the current note and answers through onActivityResult with
            // request code 102.
            intent.setClass(this, NoteDetailUpdateActivity.class);
            intent.putExtra("note", note);
            startActivityForResult(intent, 102);

            break;
    }

}
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Result 100 from the edit screen carries the edited note, which replaces the current one; the
    // content is redrawn and isRef set so the caller refreshes.
    if (requestCode == 102 && resultCode == 100) {
        Note no = (Note) data.getSerializableExtra("note");
        note = no;
        updateHeadView();
        isRef = true;
    }
    super.onActivityResult(requestCode, resultCode, data);
}
/**
 * Redraws only the content view from note.content, splitting the HTML into text and image sources;
 * empty content clears and hides it.
 */
private void updateHeadView() {
    if (!TextUtils.isEmpty(note.content)) {
        String content = HtmlView.getTextFromHtml(note.content);
        String[] urls = HtmlView.getImgSrcs(note.content);
        con.setContent(content, urls);
        con.setVisibility(View.VISIBLE);
    } else {
        con.setContent("", null);
        con.setVisibility(View.GONE);
    }

}
public boolean dispatchTouchEvent(MotionEvent ev) {
    // Any touch-down hides the soft keyboard when a focused view with a window exists, then the
    // event goes on as usual.
    if (ev.getAction() == MotionEvent.ACTION_DOWN) {
        // 每次按下时，隐藏键盘
        // 隐藏键盘
        if (this.getCurrentFocus() != null && this.getCurrentFocus().getWindowToken() != null) {
            manager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    return super.dispatchTouchEvent(ev);
}
public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back is handled on key-down with the same 4-or-5 result as the left button, so the caller
    // learns whether anything changed.
    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
        if (isRef) {
            setResult(4);
        } else {
            setResult(5);
        }
        finish();
        return false;
    } else {
        return super.onKeyDown(keyCode, event);
    }
}
}
