/*
 * Shows a location on a map in one of two modes, chosen from the `gpsWd`/`gpsJd` extras. When both
 * are 0, it zooms in, enables the my-location layer and starts the location client; each fix
 * overwrites latitude, longitude and `addStr` and re-centres the map. Otherwise it places a marker
 * at the given point. Only the first mode offers the send button, which returns the last fix as
 * `latitude`, `longitude` and `address` extras with `RESULT_OK`. Lifecycle methods forward pause,
 * resume and destroy to the MapView and statistics.
 */
package com.ralnoto.wisdomtree.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.widget.PageTop;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mobstat.StatService;

/**
 * 进入地图页面
 * 
 */
public class MapActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Created in both modes but started only in locate mode; `onDestroy` stops it either way.
	 */
	private LocationClient mLocClient = null;// 定位相关
	private double latitude;// 纬度
	private double longitude;// 经度
	/**
	 * Stays null until the first fix arrives.
	 */
	private String addStr;// 地理位置
	private PageTop pt;
	private MapView mView;
	private BaiduMap mBaiduMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_activity);
		pt = (PageTop) findViewById(R.id.pt);
		mView = (MapView) findViewById(R.id.mv);
		pt.setText("位置信息");
		latitude = getIntent().getDoubleExtra("gpsWd", 0.0);// 纬度
		longitude = getIntent().getDoubleExtra("gpsJd", 0.0);// 经度
		mBaiduMap = mView.getMap();
		mLocClient = new LocationClient(this);
		// 如果对应的经纬度没有，就去拿当前的经纬度
		if (latitude == 0 && longitude == 0) {
			pt.setRightText("发送", this);
			MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(20);
			mBaiduMap.setMapStatus(msu);
			// 开启定位图层
			mBaiduMap.setMyLocationEnabled(true);
			mLocClient.registerLocationListener(myListener);
			LocationClientOption option = new LocationClientOption();
			option.setOpenGps(true);// 打开gps
			option.setCoorType("bd09ll"); // 设置坐标类型
			// Requests a fix every 1000 ms, so the fields keep changing until the user presses
			// send.
			option.setScanSpan(1000);
			option.setIsNeedAddress(true);
			mLocClient.setLocOption(option);
			mLocClient.start();
		} else {
			// 描绘坐标
			LatLng llA = new LatLng(latitude, longitude);
			OverlayOptions ooA = new MarkerOptions().position(llA)
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.bd_option)).zIndex(4).draggable(true);
			mBaiduMap.addOverlay(ooA);
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(llA, 20);
			mBaiduMap.animateMapStatus(u);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.rightText) {
			// Reuses the launching intent, so its original extras go back with the result
			// alongside the new ones.
			Intent intent = getIntent();
			intent.putExtra("latitude", latitude);
			intent.putExtra("longitude", longitude);
			intent.putExtra("address", addStr);
			// Before the first fix, latitude and longitude are still 0 and address is null.
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// 退出时销毁定位
		if (mLocClient != null) {
			mLocClient.stop();
		}
		// 关闭定位图层
		if (mBaiduMap != null) {
			mBaiduMap.setMyLocationEnabled(false);
		}
		if (mView != null) {
			mView.onDestroy();
			// Nulling `mView` makes a late `onReceiveLocation` return early and stops
			// `onPause`/`onResume` from touching the destroyed view.
			mView = null;
		}
		super.onDestroy();

	}

	@Override
	protected void onPause() {
		if (mView != null) {
			mView.onPause();
		}
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		if (mView != null) {
			mView.onResume();
		}
		super.onResume();
		StatService.onResume(this);
	}

	// 定位SDK监听函数
	public MyLocationListenner myListener = new MyLocationListenner();

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || mView == null)
				return;
			// The fix's accuracy radius feeds the location layer; the same coordinates are saved
			// into the fields that `onClick` returns.
			MyLocationData locData = new MyLocationData.Builder().accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(2).latitude(location.getLatitude()).longitude(location.getLongitude()).build();
			latitude = location.getLatitude();
			longitude = location.getLongitude();
			addStr = location.getAddrStr();
			mBaiduMap.setMyLocationData(locData);
			LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
			// Moves only the centre, keeping the zoom of 20 set in `onCreate`.
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
			mBaiduMap.animateMapStatus(u);
		}
	}
}
