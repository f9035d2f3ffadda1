/*
 * Entry screen of check-in with two choices: one goes to MainGroupActivity, the other starts
 * check-in at StudentInfoActivity. If a user id is already set, check-in first asks to log out
 * through a dialog, and only on confirm does it log out and continue. The screen finishes whenever
 * it navigates away.
 */
package com.ralnoto.wisdomtree.newstudent;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.login.AppSystem;
import com.ralnoto.wisdomtree.login.MainGroupActivity;
import com.ralnoto.wisdomtree.widget.MyAlertDialog;
import com.baidu.mobstat.StatService;

public class EntranceActivity extends Activity implements View.OnClickListener {
    private MyAlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newstudent_activity_entrance);
        findViewById(R.id.iv1).setOnClickListener(this);
        findViewById(R.id.iv3).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this); // 百度统计
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this); // 百度统计
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.iv1:
                intent = new Intent(this, MainGroupActivity.class);
                break;
            case R.id.iv3:
                // A non-null userId is treated as a logged-in session, which must end before
                // check-in can start.
                if (AbleApplication.userId == null) {
                    intent = new Intent(this, StudentInfoActivity.class);
                } else {
                    // Returning keeps this screen open behind the dialog instead of reaching
                    // startActivity and finish below.
                    exitInofDialog();
                    return;
                }
                break;
        }
        startActivity(intent);
        // Finishing means back from the next screen does not land here again.
        finish();
    }

    private void exitInofDialog() {
        // Built lazily once; later clicks reuse the same dialog.
        if (dialog == null) {
            dialog = new MyAlertDialog.Builder(this).setMessage("你需要退出当前账号\n才能继续完成跨校共享课程报到")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Logs out before opening StudentInfoActivity, so that screen starts
                            // with no userId set.
                            AppSystem.loginOut(EntranceActivity.this);
                            Intent intent = new Intent(EntranceActivity.this, StudentInfoActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }).setNegativeButton("取消", null).create();
        }
        dialog.show();
    }
}
