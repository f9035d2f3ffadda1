/*
 * Shows a page whose top bar is titled with the courseName intent extra, sets result 1 each time
 * it resumes, and closes on back.
 */
package com.ralnoto.wisdomtree.score;

import android.os.Bundle;
import android.view.KeyEvent;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.widget.PageTop;
import com.baidu.mobstat.StatService;

public class MyScoreInfoActivity extends BaseActivity {
    private PageTop pt;
    private String course;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_score_info);

        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
        // Because the result is set here, it is already 1 by the time the screen closes, however
        // the user leaves.
        setResult(1);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    private void initView() {
        course = getIntent().getStringExtra("courseName");

        pt = (PageTop) findViewById(R.id.pt);
        pt.setText(course);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean value;
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            finish();
            value = true;
        } else {
            value = super.onKeyDown(keyCode, event);
        }
        return value;
    }
}
