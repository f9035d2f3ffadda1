/*
 * Runs a two-step sign-in: locate the user on a Baidu map, then take a photo, upload it and pass
 * the collected SignInfo to SignMakeActivity. MyLocationListener fills the address and coordinates
 * into signInfo. Meanwhile a background countdown polls locationSuccese and posts UI updates
 * through handler. After a fix or a timeout, the button moves flag to step two and launches the
 * camera. The camera result starts uploadImage and a second countdown that waits for handleMessage
 * to store the photo URL, then opens SignMakeActivity, whose OK result closes this screen.
 */
package com.ralnoto.wisdomtree.signin;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.entity.SignInfo;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.utils.FileUtil;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.utils.UpLoadUtils;
import com.ralnoto.wisdomtree.widget.PageTop;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mobstat.StatService;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class SignActivity extends BaseActivity implements View.OnClickListener {
	private TextView tv1, tv2;
	private PageTop pt;
	private Button btn;
	private MapView mView;
	private MapController mControl;
	private MyLocationOverlay myLocationOverlay;
	/**
	 * Point reused for every fix; the listener sets its coordinates in microdegrees before the map
	 * animates to it.
	 */
	private GeoPoint gp;
	private int flag = 1;// flag=1:第一步，定位 flag=2：第二步，拍照

	private LocationData locData;
	private LocationClient mLocClient = null;
	/**
	 * Created with the field so it already exists when onCreate registers it with mLocClient.
	 */
	private BDLocationListener myListener = new MyLocationListener();
	/**
	 * Shared by the UI thread, the location listener and both countdown threads; locationSuccese
	 * and the upload loop poll its fields.
	 */
	private SignInfo signInfo;
	/**
	 * This is a seconds budget for the photo upload. It counts down once per second in
	 * startUpLoadImageTime and is reset to 15 each time that method starts.
	 */
	private int upLoadDelay = 15;// 上传定为15s
	/**
	 * Counts from 8 down to -1; the value -1 means the wait expired, which lets onClick move to
	 * step two without a fix.
	 */
	private int locationDelay;// 定位延迟时间

	private BMapManager mBMapMan;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created and initialised before setContentView inflates the layout's MapView; onPause,
		// onResume and onDestroy stop, start and release it.
		mBMapMan = new BMapManager(this);
		mBMapMan.init("YOUR_BAIDU_MAP_KEY", null);
		setContentView(R.layout.sign_activity);
		signInfo = new SignInfo();

		LocationClientOption option = new LocationClientOption();
		option.setAddrType("all");// 返回的定位结果包含地址信息
		option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度
		mLocClient = new LocationClient(getApplicationContext());
		mLocClient.registerLocationListener(myListener);
		mLocClient.setLocOption(option);
		// From here fixes are delivered to MyLocationListener until onDestroy stops the client.
		mLocClient.start();
		locData = new LocationData();
		locData.direction = 2;// 定位图标的方向
		// Sits at 0,0 until the first fix with an address overwrites its coordinates.
		gp = new GeoPoint(0, 0);

		// 页面初始化
		pt = (PageTop) findViewById(R.id.pt);
		mView = (MapView) findViewById(R.id.mv);
		tv1 = (TextView) findViewById(R.id.tv1);
		tv1.setText("签到步骤一：定位所在地");
		tv2 = (TextView) findViewById(R.id.tv2);
		tv2.setText("您的当前位置：正在定位...（8s）");
		btn = (Button) findViewById(R.id.btn);
		btn.setOnClickListener(this);
		// Stays unclickable until the listener gets an address or the countdown posts message 2.
		btn.setClickable(false);// 开始不可点击
		pt.setRightBtn1(R.drawable.btn_history, this);
		pt.setText("签到");

		// 定位图层
		myLocationOverlay = new MyLocationOverlay(mView);
		mView.setBuiltInZoomControls(true);
		mView.getOverlays().add(myLocationOverlay);
		mControl = mView.getController();
		mControl.setZoom(19);

		// 启动定位计时器
		startLocationTime();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the three location fields are saved, so locationSuccese still reports success after
		// recreation; onRestoreInstanceState copies them into the new SignInfo made by onCreate.
		outState.putString("sceneAddress", signInfo.sceneAddress);
		outState.putString("gpsWd", signInfo.gpsWd);
		outState.putString("gpsJd", signInfo.gpsJd);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		signInfo.sceneAddress = savedInstanceState.getString("sceneAddress");
		signInfo.gpsWd = savedInstanceState.getString("gpsWd");
		signInfo.gpsJd = savedInstanceState.getString("gpsJd");
	}

	/**
	 * 开始计时,准备检测定位成功
	 */
	private void startLocationTime() {
		locationDelay = 8;
		ThreadPoolUtils.execute(new Runnable() {
			@Override
			public void run() {
				// Each pass posts message 1, then decrements. Starting from 8, it sleeps with
				// values 7 down to 0, about eight seconds. On the ninth pass it reaches -1, posts
				// 2 and stops. A fix ends the loop earlier and leaves locationDelay at 0 or more.
				while (locationSuccese() == false) {
					handler.sendEmptyMessage(1);
					--locationDelay;
					if (locationDelay != -1) {
						Log.v("LOCATION", "定位倒计时");
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					} else {
						handler.sendEmptyMessage(2);
						break;
					}
				}
			}
		});
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Codes 1 and 2 come from the location countdown, 4 carries an uploaded image path, and 5
		// is posted when the upload countdown runs out.
		switch (msg.what) {
		case 1:
			tv2.setText("您的当前位置：正在定位……（" + locationDelay + "s）");
			break;
		case 2:
			tv2.setText("您的当前位置：定位失败，请进入下一步！");
			btn.setClickable(true);
			btn.setBackgroundResource(R.drawable.btn_selector);
			break;
		case 4:
			// 图片上传成功，返回图片地址
			String url = (String) msg.obj;
			if (url != null) {
				// Relative paths get the IP.BASE_IMG prefix; once scenePhotos is non-null, the
				// polling loop in startUpLoadImageTime ends.
				signInfo.scenePhotos = (url.startsWith("http://")) ? url : (IP.BASE_IMG + url);
				Log.v("scenePhotos", signInfo.scenePhotos);
			}
			break;
		case 5:
			showToastLong("上传签到图片失败！");
			break;
		default:
			break;
		}
		return super.handleMessage(msg);
	}

	/**
	 * 定位是否成功
	 * 
	 * @return
	 */
	private boolean locationSuccese() {
		// All three fields must be non-null; the listener sets them together, and only for a fix
		// that has an address.
		return (signInfo.gpsJd != null && signInfo.gpsWd != null && signInfo.sceneAddress != null) ? true : false;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.rightBtn1) {
			// 查看签到历史
			Intent intent = new Intent(this, SignHisActivity.class);
			startActivity(intent);
		} else if (v.getId() == R.id.btn) {
			if (flag == 1) {
				// 步骤一：确认位置
				if (locationSuccese() || locationDelay == -1) {
					flag = 2;
					tv1.setText("签到步骤二：拍摄地点照片");
					btn.setText("拍照");
				} else {
					showToast("请等待定位成功！");
				}
			} else if (flag == 2) {
				// 步骤二：拍摄照片
				if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					showToast("SD卡不可用");
					return;
				}
				FileUtil.initImagePath(null);
				Intent photoIntent = new Intent();
				photoIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
				Uri photoUri = null;
				// The camera writes the image to imageDir/sign.png, the same path uploadImage
				// reads; request code 1 routes the result to onActivityResult.
				String name = AbleApplication.config.getPicMess("imageDir", "") + "/sign.png";
				photoUri = Uri.fromFile(new File(name));
				photoIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
				startActivityForResult(photoIntent, 1);
			}
		}
	}

	/**
	 * 开始计时,等待签到图片上传完成
	 */
	private void startUpLoadImageTime() {
		upLoadDelay = 15;
		// Clearing scenePhotos makes the loop wait for this upload's URL rather than one left from
		// an earlier attempt.
		signInfo.scenePhotos = null;
		ThreadPoolUtils.execute(new Runnable() {
			@Override
			public void run() {
				while (signInfo.scenePhotos == null) {
					--upLoadDelay;
					// Trace from 15: sleeps run with values 14 down to 0, about fifteen seconds,
					// and the sixteenth pass hits -1. Both exits open SignMakeActivity, so a
					// failed upload still continues, with scenePhotos null.
					if (upLoadDelay != -1) {
						Log.v("LOCATION", "上传图片倒计时");
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					} else {
						handler.sendEmptyMessage(5);
						startSignMakeActivity();
						return;
					}
				}
				startSignMakeActivity();
			}
		});
	}

	/**
	 * 上传签到图片
	 */
	private void uploadImage() {
		pd.show();
		HashMap<String, File> files = new HashMap<String, File>();
		String path = String.valueOf(AbleApplication.config.getPicMess("imageDir", "")) + "/sign.png";
		// Asks for a compressed copy bounded by 480 and 800; an empty result falls back to the
		// original photo.
		String compressImagePath = FileUtil.getCompressImagePath(path, 480, 800);
		File compressImage;
		if (TextUtils.isEmpty(compressImagePath)) {
			compressImage = new File(path);
		} else {
			compressImage = new File(compressImagePath);
		}
		// The key joins the user id and the current milliseconds, so user "7" at 1000 ms uploads
		// as "sign71000.png".
		files.put("sign" + AbleApplication.userId + System.currentTimeMillis() + ".png", compressImage);
		// The result returns to handleMessage through handler as message 4 with the path.
		UpLoadUtils.upLoadFile(this, handler, files, 0, 0);
	}

	/**
	 * 进入签到总结页面
	 */
	private void startSignMakeActivity() {
		// Closes the progress dialog that uploadImage showed.
		pd.dismiss();
		Intent intent = new Intent(this, SignMakeActivity.class);
		intent.putExtra("signinfo", signInfo);
		startActivityForResult(intent, 2);// 签到完成后关闭本页面
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 1 is the camera and 2 is SignMakeActivity; a cancelled camera leaves step two
		// active for another try.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			// 上传图片
			uploadImage();
			startUpLoadImageTime();
		} else if (requestCode == 2 && resultCode == RESULT_OK) {
			finish();
		}
	}

	/**
	 * 监听函数，有新位置的时候，显示地址并移动地图
	 */
	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null)
				return;
			// Fixes without an address are ignored, so the button and signInfo change only with a
			// full result.
			if (location.hasAddr()) {
				tv2.setText("您的当前位置：" + location.getAddrStr());
				btn.setClickable(true);
				btn.setBackgroundResource(R.drawable.btn_selector);
				signInfo.sceneAddress = location.getAddrStr();
				locData.latitude = location.getLatitude();
				locData.longitude = location.getLongitude();
				signInfo.gpsWd = String.valueOf(locData.latitude);
				signInfo.gpsJd = String.valueOf(locData.longitude);
				// Example: latitude 39.9 becomes 39900000 microdegrees; the cast truncates any
				// remaining fraction.
				gp.setLatitudeE6((int) (locData.latitude * 1e6));
				gp.setLongitudeE6((int) (locData.longitude * 1e6));
				myLocationOverlay.setData(locData);
				mView.refresh();
				mControl.animateTo(gp);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// The location client is stopped so the listener no longer updates views, and the manager
		// is nulled so the null checks skip it afterwards.
		mView.destroy();
		// 退出时销毁定位
		mLocClient.stop();
		// 销毁地图管理器
		if (mBMapMan != null) {
			mBMapMan.destroy();
			mBMapMan = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// The map view and manager pause with the activity and restart in onResume, alongside
		// paired StatService calls.
		mView.onPause();
		if (mBMapMan != null) {
			mBMapMan.stop();
		}
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		mView.onResume();
		if (mBMapMan != null) {
			mBMapMan.start();
		}
		super.onResume();
		StatService.onResume(this);
	}

	public class RecruitResult {
		public ArrayList<RecruitInfo> rt;
	}

}
