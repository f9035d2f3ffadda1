/*
 * Screen for creating a forum board: the user types a name and a description, a class is fixed,
 * and the form is posted to the board save endpoint. onCreate reads course, recruit, role and
 * class list from the launching Intent. Teachers (isTeacher "2") pick a class through a dialog,
 * while other users get bbsClassIds straight from the Intent. onClick validates the input and
 * calls creatPlate, which fills the shared hashMap and runs the request on the thread pool.
 * handleMessage parses the reply and hands the new board back to the caller before closing.
 */
package com.ralnoto.wisdomtree.course.forum;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.entity.MyClass;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.utils.EmojiFilter;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.widget.PageTop;
import com.baidu.mobstat.StatService;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class NEWBBSCreateTalkPlateActivity extends BaseActivity implements View.OnClickListener {
    private String name;
    private String description;
    private Intent intent;
    private String courseId;
    private String recruitId;
    private String isTeacher;
    private ArrayList<MyClass> classes;
    String[] clasId;
    String[] clasName;
    private EditText title;
    private EditText content;
    private String url = IP.ONLINE + "/onlineSchool/app/saveOrUpdateBBSGroup";
    private Type type = new TypeToken<CreateResult>() {
    }.getType();
    /**
     * Class id sent with the form. It stays null until a class is picked or supplied by the
     * Intent, and onClick refuses to submit while it is null.
     */
    private String bbsClassIds;
    private TextView select_plate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forum_topic_new);
        PageTop pt = (PageTop) findViewById(R.id.pt);
        pt.setRightBtn1(R.drawable.btn_sure, this);
        pt.setLeftBtn(R.drawable.cancle, pt);
        intent = getIntent();
        courseId = intent.getStringExtra("courseId");
        recruitId = intent.getStringExtra("recruitId");
        isTeacher = intent.getStringExtra("isTeacher");
        classes = (ArrayList<MyClass>) intent.getSerializableExtra("classes");
        title = (EditText) findViewById(R.id.title_topic);
        content = (EditText) findViewById(R.id.content_topic);
        pt.setText("新建板块");
        title.setHint("请输入板块名称");
        content.setHint("请输入板块说明");
        // Only teachers see the class picker. classes must be non-null here or size() throws, so
        // the caller has to pass the classes extra for this role.
        if ("2".equals(isTeacher)) {
            select_plate = (TextView) findViewById(R.id.select_plate);
            select_plate.setVisibility(View.VISIBLE);
            select_plate.setText("选择班级");
            select_plate.setOnClickListener(this);
            clasName = new String[classes.size()];
            clasId = new String[classes.size()];
            for (int i = 0, j = classes.size(); i < j; i++) {
                clasName[i] = classes.get(i).className;
                clasId[i] = classes.get(i).classId;
            }
        } else {
            bbsClassIds = intent.getStringExtra("bbsClassIds");
        }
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

    private void creatPlate() {
        // The map is cleared first so keys from an earlier request do not carry into this one. The
        // keys are the dotted form-field names of the board and post objects.
        hashMap.clear();
        hashMap.put("bbsGroupDto.name", name);
        hashMap.put("bbsGroupDto.recruit.id", recruitId);
        hashMap.put("bbsGroupDto.user.id", AbleApplication.userId);
        hashMap.put("bbsGroupDto.classes.id", bbsClassIds);
        hashMap.put("bbsGroupDto.course.courseId", courseId);
        hashMap.put("bbsDto.content", description);
        ThreadPoolUtils.execute(handler, url, hashMap, 1);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                pd.dismiss();
                showToast("创建成功！");
                // Case 1 expects msg.obj to hold the JSON reply string. The created board is
                // returned under extra "data" with result code 500, so the caller must check for
                // that code.
                CreateResult createResult = gson.fromJson((String) msg.obj, type);
                Intent result = new Intent();
                result.putExtra("data", createResult.bbsGroupDtoApp);
                setResult(500, result);
                finish();
                break;
        }
        return super.handleMessage(msg);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rightBtn1:
                name = title.getText().toString().trim();
                description = content.getText().toString().trim();
                // The checks run in order: emoji, then emptiness, then class. The first one that
                // fails shows a toast and stops submission, so an emoji in the description is
                // reported even when the title is empty.
                if (EmojiFilter.containsEmoji(name) || EmojiFilter.containsEmoji(description)){
                    showToast("暂不支持表情，请重新输入");
                    return;
                }
                if (TextUtils.isEmpty(name) || TextUtils.isEmpty(description)) {
                    showToast("请填写完整！");
                    break;
                }
                if (null == bbsClassIds) {
                    showToast("请先选择班级！");
                    break;
                }
                // The progress dialog is shown before the request and dismissed in handleMessage
                // once the reply arrives.
                pd.show();
                creatPlate();
                break;
            case R.id.select_plate:
                new AlertDialog.Builder(this).setTitle("选择班级").setItems(clasName, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the index of the tapped row. clasName was built in classes
                        // order, so the same index picks the matching class id and name.
                        bbsClassIds = classes.get(which).classId;
                        select_plate.setText(classes.get(which).className);
                        dialog.dismiss();
                    }
                }).show();
                break;
        }
    }

    /**
     * Shape of the JSON reply; only bbsGroupDtoApp is read.
     */
    public class CreateResult {
        public Plate.BbsGroupDtoApp bbsGroupDtoApp;
    }
}
