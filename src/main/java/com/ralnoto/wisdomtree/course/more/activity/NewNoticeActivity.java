/*
 * Lets a teacher compose and publish a notice: pick a recruit, pick one or more of its classes,
 * enter a title and body, attach up to nine images, and optionally mark it important or send it by
 * SMS or email. Choosing a recruit fills list and recruitIndex, and the class picker builds the
 * comma-terminated classIds string; check() requires both before the confirm dialog opens. On
 * confirm, images upload one at a time, each result arriving in handleMessage as message 4 and
 * starting the next. After the last upload, sendNotice posts the form, and message 1 returns the
 * server reply to the caller with result code 2003.
 */
package com.ralnoto.wisdomtree.course.more.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.entity.MyCourse;
import com.ralnoto.wisdomtree.entity.TeachNoticeInfo;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.utils.EmojiFilter;
import com.ralnoto.wisdomtree.utils.FileUtil;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.utils.UpLoadUtils;
import com.ralnoto.wisdomtree.widget.ImageEditView;
import com.ralnoto.wisdomtree.widget.PageTop;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 发布通知
 */
public class NewNoticeActivity extends BaseActivity implements View.OnClickListener,
        DialogInterface.OnMultiChoiceClickListener, DialogInterface.OnClickListener {

    /**
     * 内容
     */
    private EditText content;
    /**
     * 标题
     */
    private EditText tag;
    /**
     * 班级名称、招生名称
     */
    private TextView classesName, recruitName;
    /**
     * 通知内容图片
     */
    private ImageEditView iev;
    /**
     * 重要
     */
    private TextView importance_tv;
    /**
     * 短信
     */
    private TextView sms_tv;
    /**
     * 邮件
     */
    private TextView email_tv;
    /**
     * 重要
     */
    private CheckBox importance_ck;
    /**
     * 短信
     */
    private CheckBox sms_ck;
    /**
     * 邮件
     */
    private CheckBox email_ck;
    /**
     * 追加图片
     */
    private View addImg;
    /**
     * 重要，短信，邮件
     */
    private View showSelect, selectView;
    /**
     * 确认发布DIALOG
     */
    private AlertDialog commitDialog;
    /**
     * 退出DIALOG
     */
    private AlertDialog dialog;
    /**
     * 选择招生
     */
    private View recruitBtn;
    /**
     * Recruits from AbleApplication.ciList with roleFlag 2 and courseState 2, in list order;
     * recruitIndex indexes into it, and it is filled only while the recruit dialog has not yet
     * been built.
     */
    private ArrayList<MyCourse> list;
    /**
     * Recruit whose classes the class picker shows; the multi-choice callback reads class ids from
     * it by position.
     */
    private MyCourse mc;
    /**
     * Recruit and class pickers, each built on first use and then reused; claDialog is rebuilt
     * after the recruit changes.
     */
    private AlertDialog reDialog, claDialog;
    /**
     * Server paths of uploaded images in upload order; null until the first upload result arrives,
     * and reset to null on each confirm.
     */
    private ArrayList<String> imgUrls;
    /**
     * 班级
     */
    private View classesBtn;
    /**
     * Scrolled to the bottom after an image is added so the new image is visible.
     */
    private ScrollView sv;
    /**
     * Set when a different recruit is chosen so the next class picker is rebuilt from that
     * recruit's classes; cleared once it is rebuilt.
     */
    private boolean isChange;
    /**
     * recruitIndex stays -1 until a recruit is picked, which check() rejects; index is the
     * position in the image path list being uploaded.
     */
    private int recruitIndex = -1, index;
    /**
     * classIds holds each selected class id followed by a comma, e.g. "12,34,"; url is the
     * endpoint the notice form is posted to.
     */
    private String classIds = "", url = IP.ONLINE + "/onlineSchool/app/saveNotice";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_notice);
        PageTop pt = (PageTop) findViewById(R.id.title);
        pt.setText("发布通知");
        pt.setRightBtn1(R.drawable.btn_sure, this);
        pt.setLeftBtn(R.drawable.cancle, this);
        tag = (EditText) findViewById(R.id.tag);
        content = (EditText) findViewById(R.id.content);
        recruitName = (TextView) findViewById(R.id.recruit_tv2);
        classesName = (TextView) findViewById(R.id.classes_tv2);
        recruitBtn = findViewById(R.id.recruit);
        recruitBtn.setOnClickListener(this);
        classesBtn = findViewById(R.id.classes);
        classesBtn.setOnClickListener(this);
        // Classes can be picked only after a recruit, and selecting one makes this row clickable.
        classesBtn.setClickable(false);
        findViewById(R.id.importance).setOnClickListener(this);
        findViewById(R.id.sms).setOnClickListener(this);
        findViewById(R.id.email).setOnClickListener(this);
        importance_tv = (TextView) findViewById(R.id.importance_tv);
        sms_tv = (TextView) findViewById(R.id.sms_tv);
        email_tv = (TextView) findViewById(R.id.email_tv);
        importance_ck = (CheckBox) findViewById(R.id.importance_ck);
        // The check boxes ignore direct taps; the surrounding rows toggle them in onClick so the
        // label colour changes along with them.
        importance_ck.setClickable(false);
        email_ck = (CheckBox) findViewById(R.id.email_ck);
        email_ck.setClickable(false);
        sms_ck = (CheckBox) findViewById(R.id.sms_ck);
        sms_ck.setClickable(false);
        addImg = findViewById(R.id.addImg);
        addImg.setOnClickListener(this);
        showSelect = findViewById(R.id.showSelect);
        showSelect.setOnClickListener(this);
        selectView = findViewById(R.id.selectView);
        iev = (ImageEditView) findViewById(R.id.iev);
        iev.setMode(2);
        sv = (ScrollView) findViewById(R.id.sv);
    }

    /**
     * Builds the form in the inherited hashMap and posts it through the thread pool with what 1,
     * so the reply reaches handleMessage case 1. Needs a selected recruit and a non-empty
     * classIds, which check() guarantees.
     */
    private void sendNotice() {
        pd.show();
        hashMap.clear();
        // SMS text is limited to the first 130 characters plus a suffix pointing readers to the
        // app; a 200-character body becomes 130 characters followed by that suffix.
        if (content.getText().length() >= 130) {
            hashMap.put("noticeShareDto.sms_content", content.getText().toString().subSequence(0, 130) + "... 请登录智慧树APP查看完整内容!");
        } else {
            hashMap.put("noticeShareDto.sms_content", content.getText().toString());
        }
        // Drops the trailing comma, so "12,34," is sent as "12,34".
        hashMap.put("noticeShareDto.classIds", classIds.substring(0, classIds.length() - 1));
        hashMap.put("noticeShareCourseDto.recruitId", list.get(recruitIndex).recruitId);
        hashMap.put("noticeShareDto.title", tag.getText().toString());
        String content = this.content.getText().toString();
        if (imgUrls != null) {
            String imgSrc;
            for (String imgUrl : imgUrls) {
                imgSrc = imgUrl.startsWith("http://") == true ? imgUrl : IP.BASE_IMG + imgUrl;
                content = content + "<img src=\"" + imgSrc + "\"/>";
            }
            Log.e("CONTENT", content);
        }
        hashMap.put("noticeShareDto.content", content);
        if (email_ck.isChecked()) {
            hashMap.put("sendEmail", "true");
        } else {
            hashMap.put("sendEmail", "false");
        }
        if (sms_ck.isChecked()) {
            hashMap.put("sendSMS", "true");
        } else {
            hashMap.put("sendSMS", "false");
        }
        // An important notice is sent as importType 2, any other as 1.
        if (importance_ck.isChecked()) {
            hashMap.put("importType", "2");
        } else {
            hashMap.put("importType", "1");
        }
        hashMap.put("userId", AbleApplication.userId);
        ThreadPoolUtils.execute(handler, url, hashMap, 1);
    }

    /**
     * Uploads the image at position index, preferring a copy compressed to 480 by 800 and falling
     * back to the original file when compression returns no path; the result comes back as message
     * 4.
     */
    private void uploadImage() {
        pd.show();
        String path = iev.getPathList().get(index);
        String str = FileUtil.getCompressImagePath(path, 480, 800);
        Log.v("LOCAL_PATH", path);
        HashMap<String, File> files = new HashMap<>();
        files.put(getFileName(path), TextUtils.isEmpty(str) ? new File(path) : new File(str));
        UpLoadUtils.upLoadFile(this, handler, files, 0, 0);
    }

    /**
     * Returns the text after the last slash, e.g. "/sdcard/DCIM/a.jpg" gives "a.jpg"; a path
     * without a slash is returned whole.
     */
    private String getFileName(String url) {
        String[] strs = url.split("/");
        return strs[strs.length - 1];
    }

    /**
     * Validates in order recruit, classes, body, then emoji in body or title, showing a toast for
     * the first failure only; an empty title is accepted.
     */
    private boolean check() {
        boolean flag = false;
        if (recruitIndex == -1) {
            showToast("请选择招生！");
        } else if (TextUtils.isEmpty(classIds)) {
            showToast("请选择班级！");
        } else if (TextUtils.isEmpty(content.getText())) {
            showToast("请填写通知内容！");
        } else {
            if (EmojiFilter.containsEmoji(content.getText().toString()) || EmojiFilter.containsEmoji(tag.getText().toString())) {
                showToast("暂不支持表情，请重新输入");
            } else {
                flag = true;
            }
        }
        return flag;
    }

    private void showCommitDialog() {
        if (commitDialog == null) {
            commitDialog = new AlertDialog.Builder(this).setMessage("确认发布通知？")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Resets the upload position and the collected paths so a second
                            // confirm starts from the first image instead of adding to an earlier
                            // run.
                            index = 0;
                            imgUrls = null;
                            if (iev.getPathList().size() != 0) {
                                uploadImage();
                            } else {
                                sendNotice();
                            }
                        }
                    }).setNegativeButton("取消", null).create();
        }
        commitDialog.show();
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                Json json = gson.fromJson(msg.obj.toString(), type);
                Intent intent = new Intent();
                intent.putExtra("TeachNoticeInfo", json.noticeShareDto);
                setResult(2003, intent);
                showToast("发布成功");
                finish();
                break;
            case 4:
                if (imgUrls == null) {
                    imgUrls = new ArrayList<>();
                }
                imgUrls.add((String) msg.obj);
                // With three images, the results for index 0 and 1 start the next upload, and the
                // result for index 2 sends the notice.
                if (index == iev.getPathList().size() - 1) {
                    sendNotice();
                } else {
                    index++;
                    uploadImage();
                }
                break;
        }
        return super.handleMessage(msg);
    }

    private void exit() {
        // Closes at once when both title and body are empty; otherwise asks before discarding the
        // draft, reusing the same dialog each time.
        if (TextUtils.isEmpty(content.getText()) && TextUtils.isEmpty(tag.getText())) {
            finish();
        } else {
            if (dialog == null) {
                dialog = new AlertDialog.Builder(this).setTitle("退出").setMessage("放弃编辑，确认退出？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }).setNegativeButton("取消", null).create();
            }
            dialog.show();
        }
    }

    /**
     * 通知内容
     */
    private class Json {
        /**
         * Filled by Gson from the field of the same name in the publish reply.
         */
        private TeachNoticeInfo noticeShareDto;

    }

    /**
     * Gson target type for the publish reply, captured with TypeToken.
     */
    private Type type = new TypeToken<Json>() {
    }.getType();

    /**
     * Builds the recruit list and picker only once. When no recruit qualifies, it shows a toast
     * and leaves reDialog null, so the list is rebuilt on the next tap.
     */
    private void showRecruitDialog() {
        if (reDialog == null) {
            list = new ArrayList<>();
            for (MyCourse mc : AbleApplication.ciList) {
                if (mc.roleFlag == 2 && mc.courseState == 2) {
                    list.add(mc);
                }
            }
            if (list.size() == 0) {
                showToast("暂无进行中的招生！");
                return;
            } else {
                String[] recruits = new String[list.size()];
                for (int i = 0; i < recruits.length; i++) {
                    recruits[i] = list.get(i).recruitName;
                }
                reDialog = new AlertDialog.Builder(this).setTitle("选择招生")
                        .setSingleChoiceItems(recruits, -1, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Picking a different recruit clears the chosen classes and flags
                                // the class picker for rebuilding; picking the same one keeps
                                // them.
                                if (recruitIndex != which) {
                                    isChange = true;
                                    classesName.setText("请选择班级");
                                    classIds = "";
                                    recruitName.setText(list.get(which).recruitName);
                                    classesBtn.setClickable(true);
                                    classesName.setTextColor(getResources().getColor(R.color.small_black));
                                }
                                recruitIndex = which;
                                dialog.dismiss();
                            }
                        }).create();
            }
        }
        reDialog.show();
    }

    /**
     * Rebuilds the picker with every item unchecked when the recruit changed or none exists yet,
     * which matches classIds having been cleared on that change. Otherwise the reused dialog keeps
     * its checks in step with classIds. A recruit whose class list is null or empty only gets a
     * toast.
     */
    private void showClassesDialog() {
        if (isChange || claDialog == null) {
            mc = list.get(recruitIndex);
            if (mc.classes == null) {
                showToast("暂无进行中的班级！");
                return;
            }
            if (mc.classes.size() != 0) {
                String[] classes = new String[mc.classes.size()];
                for (int i = 0; i < mc.classes.size(); i++) {
                    classes[i] = mc.classes.get(i).className;
                }
                claDialog = new AlertDialog.Builder(this).setTitle("选择班级")
                        .setMultiChoiceItems(classes, null, this).setPositiveButton("确定", this)
                        .setNegativeButton("取消", null).create();
                isChange = false;
            } else {
                showToast("暂无进行中的班级！");
                return;
            }
        }
        claDialog.show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        if (isChecked) {
            classIds += mc.classes.get(which).classId + ",";
        } else {
            // Removes one id by adding a leading comma so every id sits between commas: unchecking
            // 12 in "12,34," gives ",12,34,", then ",34,", then "34,".
            classIds = ("," + classIds).replace("," + mc.classes.get(which).classId + ",", ",").substring(1);
        }
        Log.v("classIds", "------" + classIds + "------");
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        String[] strs = classIds.split(",");
        Log.v("strs.length", "------" + strs.length + "------");
        if (strs.length > 1) {
            classesName.setText("选择了" + strs.length + "个班级");
        } else if (strs.length == 1 && !TextUtils.isEmpty(strs[0])) {
            for (MyCourse.MyClass cla : mc.classes) {
                if (strs[0].equals(cla.classId)) {
                    classesName.setText(cla.className);
                    break;
                }
            }
        } else {
            classesName.setText("请选择班级");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leftBtn:
                exit();
                break;
            case R.id.rightBtn1:
                if (check()) {
                    showCommitDialog();
                }
                break;
            case R.id.addImg:
                // The limit is nine images; the gallery result returns with request code 20011 to
                // onActivityResult.
                if (iev.getPathList().size() >= 9) {
                    showToast("最多发布9张图片！");
                } else {
                    Intent intent = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");
                    startActivityForResult(intent, 20011);
                }
                break;
            case R.id.showSelect:
                if (selectView.isShown()) {
                    selectView.setVisibility(View.GONE);
                } else {
                    selectView.setVisibility(View.VISIBLE);
                }
                break;
            // Each option row flips its check box and colours its label to match; sendNotice reads
            // only the check boxes.
            case R.id.importance:
                if (importance_ck.isChecked()) {
                    importance_ck.setChecked(false);
                    importance_tv.setTextColor(getResources().getColor(R.color.min_black));
                } else {
                    importance_ck.setChecked(true);
                    importance_tv.setTextColor(getResources().getColor(R.color.common));
                }
                break;
            case R.id.sms:
                if (sms_ck.isChecked()) {
                    sms_ck.setChecked(false);
                    sms_tv.setTextColor(getResources().getColor(R.color.min_black));
                } else {
                    sms_ck.setChecked(true);
                    sms_tv.setTextColor(getResources().getColor(R.color.common));
                }
                break;
            case R.id.email:
                if (email_ck.isChecked()) {
                    email_ck.setChecked(false);
                    email_tv.setTextColor(getResources().getColor(R.color.min_black));
                } else {
                    email_ck.setChecked(true);
                    email_tv.setTextColor(getResources().getColor(R.color.common));
                }
                break;
            case R.id.recruit:
                showRecruitDialog();
                break;
            case R.id.classes:
                showClassesDialog();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 20011 && resultCode == Activity.RESULT_OK) {
            String picturePath = FileUtil.queryPicture(this, data);
            Log.e("Image_url", picturePath);
            iev.addImage(new String[]{picturePath});
            sv.post(new Runnable() {

                @Override
                public void run() {
                    sv.fullScroll(ScrollView.FOCUS_DOWN);
                }
            });
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // 触屏隐藏软键盘
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }

        return super.onTouchEvent(event);
    }

    @Override
    public void finish() {
        // 隐藏软键盘
        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

        super.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                exit();
                return true;

            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

}
