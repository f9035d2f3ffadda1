package com.ralnoto.wisdomtree.signin;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.widget.PageTop;
import com.baidu.mobstat.StatService;

/**
 * Tells the user that the sign-in was refused. The sign-in screen has already closed, so the
 * button leads back to the meeting list to try again.
 */
public class SignFailedActivity extends BaseActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sign_failed);
        PageTop pt = (PageTop) findViewById(R.id.title);
        pt.setText("签到失败");
        Button back = (Button) findViewById(R.id.signList);
        back.setOnClickListener(this);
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

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.signList) {
            finish();
        }
    }
}
