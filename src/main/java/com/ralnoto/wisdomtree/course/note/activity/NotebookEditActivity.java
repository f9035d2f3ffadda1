/*
 * Edits a notebook's name, cover picture, linked course and share switch, starting from a
 * NotebookInfo passed in the intent. Confirming needs a non-empty name. If a picture was picked,
 * it is uploaded first, and the upload reply (what 4) supplies the cover URL for the update
 * request; otherwise the existing URL is sent. The update reply (what 0) copies the on-screen
 * values back into the NotebookInfo, returns it with result 2, and finishes. The course picker is
 * built from the user's study list, with a "no linked course" entry first.
 */
package com.ralnoto.wisdomtree.course.note.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.entity.MyCourse;
import com.ralnoto.wisdomtree.entity.NotebookInfo;
import com.ralnoto.wisdomtree.login.MyCourseUtils;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.utils.DisplayUtil;
import com.ralnoto.wisdomtree.utils.FileUtil;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.utils.UpLoadUtils;
import com.ralnoto.wisdomtree.widget.MySlipSwitch;
import com.ralnoto.wisdomtree.widget.PageTop;
import com.ralnoto.wisdomtree.widget.PhotoDialog;
import com.baidu.mobstat.StatService;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class NotebookEditActivity extends BaseActivity implements View.OnClickListener {
    private PageTop pt;
    private ImageView noter_img;
    private TextView txt_cne_conercourse;
    private EditText nameEditText;
    private NotebookInfo info;
    private String updateNoterInfo = IP.ONLINE + "/onlineSchool/app/modifyNoteName";
    private RelativeLayout choose_img, noteBookAss;
    private MySlipSwitch share = null;
    private String noteId = "";
    private String courseId = "";
    /**
     * Current cover URL: taken from the incoming info and replaced by the URL returned from an
     * upload.
     */
    private String url = "";
    private PhotoDialog photoDialog = null;
    /**
     * Set only after a picture is picked or taken; if non-empty, confirming uploads it before the
     * update.
     */
    private String filePath;
    private AlertDialog.Builder builder;
    private List<MyCourse> courseInfos;
    private String[] items;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.course_notebook_edit);
        photoDialog = new PhotoDialog(NotebookEditActivity.this);
        courseInfos = MyCourseUtils.getMyStudyList(this);
        // When no study list is available, builder stays null and tapping the course row only
        // shows a "no related courses" toast.
        if (courseInfos != null) {
            // One entry longer than the course list: index 0 means no course and index i maps to
            // course i-1. With 3 courses there are 4 items, and picking 2 selects
            // courseInfos.get(1).
            items = new String[courseInfos.size() + 1];
            for (int i = 0; i <= courseInfos.size(); i++) {
                if (i == 0) {
                    items[i] = "无关联课程";
                } else {
                    items[i] = courseInfos.get(i - 1).courseName;
                }
            }

            builder = new AlertDialog.Builder(NotebookEditActivity.this);
            builder.setTitle("选择课程名称");
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == 0) {
                        txt_cne_conercourse.setText("");
                        // An empty courseId makes updateNotebook leave the courseId parameter out.
                        courseId = "";
                    } else {
                        txt_cne_conercourse.setText(courseInfos.get(which - 1).courseName);
                        courseId = courseInfos.get(which - 1).courseId;
                    }
                }
            });
        }

        noter_img = (ImageView) findViewById(R.id.noter_img);
        nameEditText = (EditText) findViewById(R.id.course_note_editbook_nametext);
        txt_cne_conercourse = (TextView) findViewById(R.id.txt_cne_conercourse);
        choose_img = (RelativeLayout) findViewById(R.id.choose_img);
        noteBookAss = (RelativeLayout) findViewById(R.id.course_note_editbook_ass);
        share = (MySlipSwitch) findViewById(R.id.course_note_editbook_sharebookSlipswitch);
        share.setImageResource(R.drawable.switch_open, R.drawable.switch_close, R.drawable.switch_choose);
        if (getIntent() != null) {
            info = (NotebookInfo) getIntent().getSerializableExtra("NotebookInfo");
            noteId = info.id;
            courseId = info.courseId;
            // For source 1, the cover and course rows get no click listener and the name field is
            // disabled, so only the share switch can change.
            if (1 != info.source) {
                choose_img.setOnClickListener(this);
                noteBookAss.setOnClickListener(this);
                nameEditText.setEnabled(true);
            } else {
                nameEditText.setEnabled(false);
            }
            if (info.isShare == 0) {
                share.updateSwitchState(false);
            } else {
                share.updateSwitchState(true);
            }
            if (!TextUtils.isEmpty(info.coverURL)) {
                url = info.coverURL;
                AbleApplication.iLoader.displayImage(info.coverURL, noter_img);
            }
            txt_cne_conercourse.setText(info.courceName);
            // The placeholder name "未命名" is shown as an empty field, so the user has to type a
            // real name before confirming.
            if ("未命名".equals(info.name)) {
                nameEditText.setText("");
            } else {
                nameEditText.setMaxEms(8);
                nameEditText.setSingleLine(true);
                nameEditText.setText(info.name);
            }
        }
        // The listener only shows a toast; the switch state is read again when the request is
        // built and when the reply arrives.
        share.setOnSwitchListener(new MySlipSwitch.OnSwitchListener() {

            @Override
            public void onSwitched(boolean isSwitchOn) {
                if (isSwitchOn) {
                    showToast("开");
                } else {
                    showToast("关");
                }
            }
        });
        pt = (PageTop) findViewById(R.id.pt);
        pt.setText("笔记本设置");
        pt.setRightBtn1(R.drawable.vote_uncheck, this);
    }

    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    public boolean handleMessage(Message msg) {
        Intent intent;
        switch (msg.what) {
            // Update succeeded: info is rebuilt from the screen fields, not from the server reply,
            // and then handed back to the caller.
            case 0:
                showToast("修改成功");
                intent = new Intent();
                info.id = noteId;
                info.name = nameEditText.getText().toString();
                info.courseId = courseId;
                info.courceName = txt_cne_conercourse.getText().toString();
                info.userId = AbleApplication.userId;
                info.userName = AbleApplication.config.getUser("realName");
                if (share.getSwitchState()) {
                    info.isShare = 1;
                } else {
                    info.isShare = 0;
                }
                // A null url is stored as an empty string.
                info.coverURL = url == null ? "" : url;
                intent.putExtra("NotebookInfo", info);
                setResult(2, intent);
                finish();
                pd.dismiss();
                break;
            case 4:
                // Upload succeeded: msg.obj holds the new cover URL, which is kept and sent with
                // the update.
                url = msg.obj.toString();
                updateNotebook(url);
                break;
            case 5:
                showToast("笔记本封面上传失败");
                break;
        }
        return super.handleMessage(msg);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rightBtn1:
                // The progress dialog is shown first and dismissed again if the name check fails.
                pd.show();
                if (TextUtils.isEmpty(nameEditText.getText().toString().trim())) {
                    showToast("请填写笔记本名称");
                    pd.dismiss();
                    break;
                }
                if (!TextUtils.isEmpty(filePath)) {
                    uploadImg();
                } else {
                    updateNotebook(url);
                }
                break;
            case R.id.choose_img:
                photoDialog.showDialog();
                break;
            case R.id.course_note_editbook_ass:
                if (builder != null) {
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                } else {
                    showToast("没有相关课程");
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Request code 2 reads the picked picture from data. Request code 1 reads the path
            // saved under "imagePath". A result code of 0 (cancelled) leaves filePath and the
            // preview unchanged.
            if (requestCode == 2 && resultCode != 0) {
                filePath = FileUtil.queryPicture(this, data);
                // The preview is decoded at 70 dp square, converted to pixels for this screen.
                noter_img.setImageBitmap(FileUtil.getBitmap(filePath, DisplayUtil.dip2px(this, 70), DisplayUtil.dip2px(this, 70)));
            } else if (requestCode == 1 && resultCode != 0) {
                filePath = AbleApplication.config.getPicMess("imagePath", "");
                noter_img.setImageBitmap(FileUtil.getBitmap(filePath, DisplayUtil.dip2px(this, 70), DisplayUtil.dip2px(this, 70)));
            }
        } catch (Exception e) {
            // Any failure while reading the picture is only logged, and the earlier preview and
            // filePath stay.
            e.printStackTrace();
        }
    }

    /**
     * The parameter shadows the field: the upload branch passes the new URL, and confirming
     * without a picture passes the field.
     */
    private void updateNotebook(String url) {
        pd.show();
        hashMap.clear();
        hashMap.put("noteId", noteId);
        hashMap.put("name", nameEditText.getText().toString());
        if (!TextUtils.isEmpty(courseId)) {
            hashMap.put("courseId", courseId);
        }
        if (share.getSwitchState()) {
            hashMap.put("isShare", "1");
        } else {
            hashMap.put("isShare", "0");
        }
        // The URL is sent even when empty.
        hashMap.put("url", url);
        ThreadPoolUtils.execute(handler, updateNoterInfo, hashMap, 0);
    }

    public void uploadImg() {
        File file = new File(filePath);
        HashMap<String, File> files = new HashMap<String, File>();
        // The upload key is the user id followed by the current millisecond time and ".png".
        files.put(AbleApplication.userId + System.currentTimeMillis() + ".png", file);
        // handleMessage takes the outcome of this upload as what 4 (URL in obj) or what 5 (failure
        // toast).
        UpLoadUtils.upLoadFile(this, handler, files, 0, 0);
    }
}
