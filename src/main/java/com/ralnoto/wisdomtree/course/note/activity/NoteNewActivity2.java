/*
 * Text-only screen for adding a note tied to a lesson video and a video time. It posts the text
 * with the note, lesson, video and course ids and the video time in one request, then closes when
 * the reply arrives. The caller gets result code 3 after a save. It gets 5 when the user leaves
 * without saving, whether by the title back button, the hardware back key or a confirmed discard.
 * Saving is refused when the note id is empty or "0".
 */
package com.ralnoto.wisdomtree.course.note.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.widget.MyAlertDialog;
import com.ralnoto.wisdomtree.widget.PageTop;
import com.baidu.mobstat.StatService;

import java.text.SimpleDateFormat;
import java.util.Date;

public class NoteNewActivity2 extends BaseActivity implements View.OnClickListener {
    // 标题栏
    private PageTop title;
    // 布局添加
    private LinearLayout layout;
    private EditText noteContent;
    // 笔记本ID
    private String noteId;
    private String lessonId;
    private String lessonVideoId;
    private String courseId;
    // 输入法管理器
    private InputMethodManager imm;
    private Note note;
    /**
     * Passed through from the starting intent and sent as it is; null if the caller left it out.
     */
    private String videoTime;
    private final String urlNewNote = IP.ONLINE + "/onlineSchool/app/noteApp/saveNoteContent";
    public String urlDirectory = IP.ONLINE + "/CreateCourse/app/findPCourseCatalog";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.course_note_new);
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // StatService.onResume and onPause are paired, so the statistics service sees when this
        // page is shown and left.
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    @SuppressLint("SimpleDateFormat")
    private void init() {
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        note = new Note();
        note.dataIds = "";
        Intent intent = getIntent();
        title = (PageTop) findViewById(R.id.title);
        title.getLeftBtn().setOnClickListener(this);
        title.setRightBtn1(R.drawable.btn_sure, this);
        layout = (LinearLayout) findViewById(R.id.layout);
        layout.setOnClickListener(this);
        noteContent = (EditText) findViewById(R.id.noteContent);
        title.setText("新建笔记");
        TextView time = (TextView) findViewById(R.id.time);
        time.setText(new SimpleDateFormat("yyyy年MM月dd日 HH:mm").format(new Date()));
        noteId = intent.getStringExtra("noteId");
        lessonId = intent.getStringExtra("lessonId");
        lessonVideoId = intent.getStringExtra("lessonVideoId");
        courseId = intent.getStringExtra("courseId");
        videoTime = intent.getStringExtra("videoTime");

    }

    // 判断文字是否为空
    private boolean isContentNull() {
        String con = noteContent.getText().toString().replaceAll(" ", "");
        // Text made only of spaces counts as empty; the saved text keeps its spaces.
        if (TextUtils.isEmpty(con)) {
            pd.dismiss();
            showToast("笔记未添加任何内容");
            return true;
        } else {
            note.content = noteContent.getText().toString();
            return false;
        }
    }

    // 新建笔记
    private void addNewNote() {
        hashMap.clear();
        hashMap.put("noteId", noteId);
        hashMap.put("lessonId", lessonId);
        hashMap.put("lessonVideoId", lessonVideoId);
        hashMap.put("courseId", courseId);
        hashMap.put("videoTime", videoTime);
        hashMap.put("userId", AbleApplication.userId);
        hashMap.put("content", note.content);
        // No attachments are ever sent from this screen.
        hashMap.put("dataDtos", null);
        // Tag 1 matches case 1 in handleMessage.
        ThreadPoolUtils.execute(handler, urlNewNote, hashMap, 1);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
        // The reply body is not parsed; any message 1 counts as success and returns result code 3.
        case 1:
            pd.dismiss();
            showToast("添加笔记成功！");
            setResult(3);
            finish();
            break;
        }
        return super.handleMessage(msg);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.leftBtn) {
            // Result code 5 marks leaving without saving; the back key and the discard dialog set
            // the same code.
            setResult(5);
            finish();
        } else if (v.getId() == R.id.rightBtn1) {
            // An empty or "0" notebook id stops the request, and only a toast is shown.
            if(TextUtils.isEmpty(noteId)||"0".equals(noteId)){
                showToast("数据有问题，创建失败");
            }else{
                if (!isContentNull()) {
                    pd.show();
                    addNewNote();
                }   
            }
        } else if (v.getId() == R.id.layout) {
            noteContent.requestFocus();
            imm.showSoftInput(noteContent, InputMethodManager.SHOW_FORCED);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            String con = noteContent.getText().toString();
            // Text with only spaces is not empty here, so the user is still asked before
            // discarding.
            if (TextUtils.isEmpty(con)) {
                setResult(5);
                finish();
            } else {
                showFinishDialog();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 确认是否放弃编辑 对话框
     */
    private void showFinishDialog() {
        new MyAlertDialog.Builder(this).setTitle("确定放弃编辑？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                setResult(5);
                finish();
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An OK result for request code 5 also closes this screen.
        if (requestCode == 5 && resultCode == Activity.RESULT_OK) {
            finish();
        }
    }
}
