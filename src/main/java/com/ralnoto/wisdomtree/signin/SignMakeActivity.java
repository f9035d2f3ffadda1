/*
 * Third sign-in step: takes the SignInfo passed in under "signinfo", shows whether it has a
 * location and photo, and lets the user pick a teaching task before submitting. Tapping the task
 * row fetches the task list with code 2. handleMessage turns the reply into a single-choice
 * dialog, and picking an entry copies that task's ids into signInfo. The confirm button is refused
 * until signInfo.taskId is set. After that, signPost sends every field with code 1, and a reply
 * sets RESULT_OK and closes the screen. A pool task closes the dialog after 30 seconds if the user
 * never chooses.
 */
package com.ralnoto.wisdomtree.signin;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.entity.SignInfo;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.utils.DisplayUtil;
import com.ralnoto.wisdomtree.utils.FileUtil;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.widget.PageTop;
import com.baidu.mobstat.StatService;
import com.google.gson.reflect.TypeToken;

import java.io.FileNotFoundException;
import java.util.ArrayList;

public class SignMakeActivity extends BaseActivity implements
        View.OnClickListener, DialogInterface.OnClickListener {
    private PageTop pt;
    /**
     * Submit endpoint used by signPost; the reply is handled as case 1 of handleMessage.
     */
    private String signUrl = IP.ONLINE
            + "/onlineSchool/userSignApp/saveOrUpdateSign";
    private TextView locationTv;
    private TextView promptTv;
    private ImageView signImage;
    private TextView signTask;
    private SignInfo signInfo;

    /**
     * Tasks from the latest list fetch, in the same order as the dialog rows, so a dialog index
     * selects its Task here.
     */
    private ArrayList<Task> rt;
    /**
     * The userId is appended when the activity instance is built, so the URL keeps whatever
     * AbleApplication.userId held at that moment.
     */
    private String tListUrl = IP.ONLINE
            + "/onlineSchool/app/findTeachTaskAppsOnlineByUserId?userId="
            + AbleApplication.userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sign_make_activity);
        try {
            init();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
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

    private void init() throws FileNotFoundException {
        // Required extra: init and signPost dereference signInfo without a null check.
        signInfo = (SignInfo) getIntent().getSerializableExtra("signinfo");
        pt = (PageTop) findViewById(R.id.pt);
        TextView tv = (TextView) findViewById(R.id.tv);
        tv.setText("签到步骤三：选择签到任务");
        locationTv = (TextView) findViewById(R.id.locationTv);
        if (signInfo.sceneAddress == null) {
            locationTv.setText("！当前无签到地点");
            locationTv.setTextColor(getResources().getColor(R.color.red));
        } else
            locationTv.setText("当前签到地点：" + signInfo.sceneAddress);

        promptTv = (TextView) findViewById(R.id.promptTv);
        signImage = (ImageView) findViewById(R.id.frame_image_view);
        // With a photo set, the preview is read from sign.png in the image directory, with 100dp
        // converted to pixels passed as both size arguments.
        if (signInfo.scenePhotos == null) {
            promptTv.setText("！当前无签到图片");
            promptTv.setTextColor(getResources().getColor(R.color.red));
        } else {
            signImage
                    .setImageBitmap(FileUtil.getBitmap(
                            FileUtil.getPath4Image() + "/sign.png", DisplayUtil.dip2px(this, 100), DisplayUtil.dip2px(this, 100)));
        }
        signTask = (TextView) findViewById(R.id.signTask);
        findViewById(R.id.taskView).setOnClickListener(this);
        pt.setRightBtn1(R.drawable.btn_sure, this);
        pt.setText("签到");

    }

    @Override
    public void onClick(View v) {
        // The confirm button only submits once a dialog pick has filled taskId; a null or empty
        // taskId shows a toast and sends nothing.
        if (v.getId() == R.id.rightBtn1) {
            if (TextUtils.isEmpty(signInfo.taskId))
                showToast("请选择一个签到任务！");
            else {
                pd.show();
                signPost();
            }
        } else if (v.getId() == R.id.taskView) {
            pd.show();
            // Code 2 routes the task-list reply to case 2 of handleMessage.
            ThreadPoolUtils.execute(handler, tListUrl, null, 2);
        }
    }

    private void signPost() {
        // hashMap is shared through BaseActivity, so it is cleared first and no key from an
        // earlier request goes out with this one.
        hashMap.clear();
        hashMap.put("userId", AbleApplication.userId);
        hashMap.put("userName", AbleApplication.config.getUser("account"));
        hashMap.put("realName", AbleApplication.config.getUser("realName"));
        // Optional fields that are null are sent as empty strings.
        hashMap.put("gpsJd", signInfo.gpsJd == null ? "" : signInfo.gpsJd);
        hashMap.put("gpsWd", signInfo.gpsWd == null ? "" : signInfo.gpsWd);
        hashMap.put("sceneAddress", signInfo.sceneAddress == null ? ""
                : signInfo.sceneAddress);
        hashMap.put("scenePhotos", signInfo.scenePhotos == null ? ""
                : signInfo.scenePhotos);
        hashMap.put("courseId", signInfo.courseId);
        hashMap.put("courseName", signInfo.courseName);
        hashMap.put("regCode", signInfo.regCode);
        hashMap.put("machineCode", AbleApplication.IMEI);
        hashMap.put("recruitId", signInfo.recruitId);
        hashMap.put("taskId", signInfo.taskId);
        hashMap.put("classId", signInfo.classId);
        // A signId of 0 is sent as null; any other value is sent as text, so 57 becomes "57".
        hashMap.put("signId", signInfo.signId == 0 ? null : signInfo.signId + "");
        ThreadPoolUtils.execute(handler, signUrl, hashMap, 1);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                pd.dismiss();
                showToast("签到成功！");
                setResult(RESULT_OK);
                finish();
                break;
            case 2:
                pd.dismiss();
                // Case 2 parses the reply into Json and rebuilds rt, replacing the previous list.
                Json json = gson.fromJson((String) msg.obj,
                        new TypeToken<Json>() {
                        }.getType());
                rt = json.rt;
                String[] items = new String[rt.size()];
                for (int i = 0; i < items.length; i++) {
                    Task t = rt.get(i);
                    // A row reads course-task, and a nonzero signId adds the already-signed
                    // marker, e.g. "Math-Quiz 1" versus "Math-Quiz 1(已签到)".
                    items[i] = t.courseName + "-" + t.taskName + (t.signId == 0 ? "" : "(已签到)");
                }
                //dialog
                AlertDialog taskListDialog = new AlertDialog.Builder(this).setTitle("选择签到任务").setIcon(
                        android.R.drawable.ic_dialog_info).setSingleChoiceItems(
                        items, -1, this).show();
                // The dialog opens with no preselected row (-1) and reports clicks to this
                // activity; it is handed to a pool task that may close it later.
                ThreadPoolUtils.execute(new ShutdownTaskListDialog(taskListDialog));
                break;
        }
        // Both cases fall through to the base handler's return value.
        return super.handleMessage(msg);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is the row position, which matches the index in rt because items was built in that
        // order.
        Task t = rt.get(which);
        signTask.setText(t.courseName + "-" + t.taskName);
        signInfo.courseId = t.courseId;
        signInfo.courseName = t.courseName;
        signInfo.recruitId = t.recruitId;
        signInfo.taskId = t.taskId;
        signInfo.classId = t.classId;
        // signId is carried over so signPost can send it; 0 means the task has no sign yet.
        signInfo.signId = t.signId;
        dialog.dismiss();
    }

    private class Json {
        public ArrayList<Task> rt;
    }

    private class Task {
        private String courseId;
        private String courseName;
        private String recruitId;
        private String taskId;
        private String taskName;
        private String classId;
        private int signId;
    }

    /**
     * Runs on the thread pool: it waits 30 seconds, then closes the task dialog only if it is
     * still open, so a pick made earlier is unaffected.
     */
    public class ShutdownTaskListDialog implements Runnable {
        private AlertDialog taskListDialog;

        public ShutdownTaskListDialog(AlertDialog taskListDialog) {
            this.taskListDialog = taskListDialog;
        }

        @Override
        public void run() {
            try {
                Thread.sleep(30000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // A pick already calls dismiss, so isShowing keeps this from dismissing a second time.
            if (taskListDialog != null && taskListDialog.isShowing()) {
                taskListDialog.dismiss();
            }
        }
    }

}
