/*
 * A confirmation screen that shows the course name and brief received as Intent extras, with a
 * finishView that closes it.
 */
package com.ralnoto.wisdomtree.maincourse;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.BaseActivity;

public class EnrollSuccessActivity extends BaseActivity {
    private String brief;
    private String courseName;
    private TextView courseNameTv;
    private TextView briefTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enroll_success);
        // initDate reads the extras before initView writes them into the text views.
        initDate();
        initView();
    }

    private void initView() {
        courseNameTv = (TextView) findViewById(R.id.courseName);
        findViewById(R.id.finishView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        briefTv = (TextView) findViewById(R.id.courseBrief);
        briefTv.setText(brief);
        courseNameTv.setText(courseName);
    }

    private void initDate() {
        courseName = getIntent().getStringExtra("courseName");
        brief = getIntent().getStringExtra("brief");
    }

}
