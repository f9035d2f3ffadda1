package com.ralnoto.wisdomtree.setting;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.login.StartActivity;
import com.ralnoto.wisdomtree.utils.TimeHelper;
import com.baidu.mobstat.StatService;

/**
 * 关于页面
 */
public class AboutWisdomActivity extends BaseActivity implements View.OnClickListener{
	
	//版权声明
	private TextView rightInfo;
	
	//联系客服
	private TextView goPhone;
	
	//关于界面
	private TextView aboutInfo;
	
	//版本号
	private TextView versionInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById call below, or those lookups find no
		// views.
		this.setContentView(R.layout.about_wisdom);
		
		this.findViewById(R.id.closeView).setOnClickListener(this);
		this.findViewById(R.id.updateInfo).setOnClickListener(this);
		
		rightInfo = (TextView) this.findViewById(R.id.rightInfo);
		rightInfo.setText("Copyright \u00a9 2003-"+TimeHelper.getStringTime()+" Example Learning.All Rights Reserved");
		
		goPhone = (TextView) this.findViewById(R.id.goPhone);
		goPhone.setOnClickListener(this);
		aboutInfo = (TextView) this.findViewById(R.id.aboutInfo);
		aboutInfo.setText("示例学习网是目前全球最大的学分课程共享平台，在国内拥有超过1900多所名优高校的优质课程资源,覆盖超过1000万大学生。示例学习网帮助高校间实现跨校课程共享和学分互认，完成跨校选课修读！\n我们不断努力，让学习更高效、更便捷。让教育多一些公平，学习少一些困惑！");
		aboutInfo.setOnClickListener(this);
		versionInfo = (TextView) this.findViewById(R.id.versionInfo);
		// StartActivity.version may still be null, for example if this page opens before the
		// version data is loaded. In that case the version label keeps its text from the layout
		// instead of throwing.
		if(StartActivity.version!=null){
			versionInfo.setText("version\t\t"+StartActivity.version.verName);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.closeView:
			this.finish();
			break;
		case R.id.goPhone:
			// ACTION_VIEW with a tel: URI opens the dialer with the number filled in, so the user
			// still has to place the call.
			Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse("tel:4000000000"));
			startActivity(intent);
			break;
		case R.id.updateInfo:
			Intent i = new Intent(this,HistoryUpdateActivity.class);
			startActivity(i);
			break;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// StatService needs matching onResume and onPause calls to time how long this page is
		// shown.
		StatService.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
