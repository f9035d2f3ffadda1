/*
 * Shows the text of a scanned code under a fixed title, or an error hint when the Intent carries
 * no result. Statistics tracking is started and stopped in onResume and onPause.
 */
package com.ralnoto.wisdomtree.scan;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.widget.PageTop;
import com.baidu.mobstat.StatService;

public class ScanResultHandleActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scan_result_handle);
        ((PageTop) findViewById(R.id.title)).setText("扫描结果");
        TextView content = (TextView) findViewById(R.id.content);
        String result = getIntent().getStringExtra("result");
        // A missing or empty "result" extra shows a hint telling the user to check the QR code.
        if (TextUtils.isEmpty(result)) {
            content.setText("未能扫描出内容，请确定二维码是否正确！");
        } else {
            content.setText(result);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with StatService.onPause below so page time is tracked.
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }
}
