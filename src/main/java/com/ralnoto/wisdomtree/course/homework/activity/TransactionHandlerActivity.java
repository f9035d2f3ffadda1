/*
 * Collects a reason from the user and submits a redo request. onCreate reads the type and the
 * exam, class and student-exam ids from the intent. Clicking the title's right text validates the
 * reason and calls applyRedo, which maps the type to a request code and sends it through ExamUtils
 * with this activity's handler. A reply with what 1 closes the activity with a result code taken
 * from the reply.
 */
package com.ralnoto.wisdomtree.course.homework.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.utils.EmojiFilter;
import com.ralnoto.wisdomtree.widget.PageTop;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Defined TODO<交易处理>
 */

public class TransactionHandlerActivity extends BaseActivity implements View.OnClickListener {

    private EditText resonEditText;
    private long lastClick;
    private String studentExamId;//学生考试id
    private String examId;//考试id
    private String recruitId;//班级id
    private int tranType;// 1 申请重做

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_handler);
        Intent intent = getIntent();
        // If the tranType extra is missing, this gives -1, which applyRedo rejects.
        tranType = intent.getIntExtra("tranType", -1);
        studentExamId = intent.getStringExtra("studentExamId");
        examId = intent.getStringExtra("examId");
        recruitId = intent.getStringExtra("recruitId");
        resonEditText = (EditText) findViewById(R.id.resonEditText);
        PageTop title = (PageTop) findViewById(R.id.title);
        title.setRightText("提交", this);
        if (tranType == 1) {
            title.setText("申请重做");
        }
    }

    private void applyRedo(String readmark) {
        // Types 2 and 3 pass this check but map to no code below, so they stop at the second
        // toast. Only type 1 reaches the request, which is sent as "12".
        if (studentExamId == null || tranType < 1 || tranType > 3) {
            showToast("缺少必要参数，请检查页面传递的参数！");
            return;
        }
        int courseTranType = 0;
        if (tranType == 1) {
            courseTranType = 12;
        }
        if (courseTranType == 0) {
            showToast("参数有问题，请检查页面传递的参数！");
            return;
        }
        pd.show();
        ExamUtils.applyRedo(handler, courseTranType + "", readmark, examId, recruitId, studentExamId, 1);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rightText) {
            // Checks run in order: empty after trimming, then emoji, then the two-second window. A
            // rejected reason does not update lastClick.
            String reson = resonEditText.getText().toString().trim();
            if (TextUtils.isEmpty(reson)) {
                showToast("请输入申请理由");
                return;
            }
            if (EmojiFilter.containsEmoji(reson)) {
                showToast("暂不支持表情，请重新输入");
                return;
            }
            // ignore repeated clicks within two seconds
            if (System.currentTimeMillis() > lastClick + 2000) {
                lastClick = System.currentTimeMillis();
                applyRedo(reson);
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 1) {
            try {
                JSONObject result = new JSONObject(msg.obj.toString());
                int type = result.getInt("type");
                // The result code is type plus one; for example, type 0 gives 1. If the reply is
                // not JSON or has no int type, the activity stays open.
                setResult(type + 1);
                finish();
            } catch (JSONException e) {
                showToast("返回数据异常！");
                e.printStackTrace();
            }
        }
        return super.handleMessage(msg);
    }
}
