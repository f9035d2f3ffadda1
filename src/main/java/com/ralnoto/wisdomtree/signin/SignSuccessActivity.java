/*
 * Confirmation screen after a QR-code sign-in: shows the course and task names from the launching
 * intent. Its button opens MeetSignActivity for the same taskId and closes this screen, so Back
 * does not return here.
 */
package com.ralnoto.wisdomtree.signin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.widget.PageTop;
import com.baidu.mobstat.StatService;

public class SignSuccessActivity extends BaseActivity implements View.OnClickListener{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sign_success);
        init();
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }

    private void init() {
        Intent it = getIntent();
        String course = it.getStringExtra("courseName");
        String task = it.getStringExtra("taskName");
        PageTop pt = (PageTop) findViewById(R.id.title);
        pt.setText("二维码签到");
        TextView courseName = (TextView) findViewById(R.id.courseName);
        TextView taskName = (TextView) findViewById(R.id.taskName);
        Button signList = (Button) findViewById(R.id.signList);
        signList.setOnClickListener(this);
        courseName.setText(course);
        taskName.setText(task);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.signList) {
            Intent it = new Intent(this, MeetSignActivity.class);
            // The taskId extra received by this activity is forwarded unchanged; if it is absent,
            // null is passed.
            it.putExtra("taskId", getIntent().getStringExtra("taskId"));
            startActivity(it);
            finish();
        }
    }
}
