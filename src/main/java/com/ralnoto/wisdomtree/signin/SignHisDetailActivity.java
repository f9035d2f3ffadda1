/*
 * Shows one sign-in location. It reads addr, gpsWd and gpsJd from the launching intent and writes
 * the address into a text view. It then centres a map at zoom 19 on a location marker at those
 * coordinates. The map view is paused, resumed and destroyed along with the activity.
 */
package com.ralnoto.wisdomtree.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.widget.PageTop;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mobstat.StatService;
import com.baidu.platform.comapi.basestruct.GeoPoint;

public class SignHisDetailActivity extends Activity {
	private MapView mView;
	private PageTop pt;
	private TextView addr;
	private MapController mControl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sign_his_detail_activity);
		Intent intent = getIntent();
		addr = (TextView) findViewById(R.id.addrTv);
		addr.setText(intent.getStringExtra("addr"));
		pt = (PageTop) findViewById(R.id.pt);
		pt.setText("签到详情");
		mView = (MapView) findViewById(R.id.mv);
		mView.setBuiltInZoomControls(true);
		mControl = mView.getController();
		mControl.setZoom(19);
		MyLocationOverlay myLocationOverlay = new MyLocationOverlay(mView);
		LocationData locData = new LocationData();
		locData.direction = 2;
		// gpsWd holds the latitude and gpsJd the longitude, both as double extras; a missing extra
		// defaults to 0.
		locData.latitude = intent.getDoubleExtra("gpsWd", 0);
		locData.longitude = intent.getDoubleExtra("gpsJd", 0);
		myLocationOverlay.setData(locData);
		mView.getOverlays().add(myLocationOverlay);
		mView.refresh();
		// Converted to microdegrees; for example, 30.5 becomes 30500000.
		GeoPoint gPoint = new GeoPoint((int) (locData.latitude * 1e6), (int) (locData.longitude * 1e6));
		mControl.animateTo(gPoint);
	}
	
	@Override
	protected void onDestroy() {
		mView.destroy();
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		mView.onPause();
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		mView.onResume();
		super.onResume();
		StatService.onResume(this);
	}

}
