/*
 * Signs the user in to a meeting by location. A location client reports a position every second,
 * the map is centred on each one, and after a short wait a position that has an address is sent as
 * the sign-in. Two countdown threads run side by side. timeMap (3 s) opens signing with the
 * located position, and time (5 s) opens signing with zero coordinates and an empty address.
 * isSign is set by the first makeMapSign call, so later calls send nothing. handleMessage turns
 * the reply into an activity result in the same way as the code sign-in screen.
 */
package com.ralnoto.wisdomtree.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.widget.PageTop;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mobstat.StatService;
import com.google.gson.reflect.TypeToken;

public class MeetMapActivity extends BaseActivity implements BDLocationListener {
    private PageTop        title;
    private MapView        mapView;
    private BaiduMap       mBaiduMap;
    private LocationClient mLocClient = null;
    private MeetSignActivity.Meet meet;
    private final String   signUrl    = IP.ONLINE + "/onlineSchool/userSignApp/saveOrUpdateSign";
    /**
     * Last located position and address, written by onReceiveLocation. address stays null until a
     * fix with an address arrives.
     */
    private double         latitude, longitude;
    // Seconds left before signing without a location, and before signing with the located position
    private volatile int   time         = 5, timeMap = 3;
    /**
     * Set by the first sign-in, by back and by onDestroy. It stops the no-location countdown and
     * makes makeMapSign do nothing.
     */
    private boolean        isSign       = false;
    private String         address;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sign_meet_map);
        init();
        // Both countdowns start together, so a located sign-in is possible from about 3 s and the
        // zero-coordinate fallback only from about 5 s.
        timeDown();
        timeDownMap();
    }

    @Override
    protected void onPause() {
        if (mapView != null) {
            mapView.onPause();
        }
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    protected void onResume() {
        if (mapView != null) {
            mapView.onResume();
        }
        super.onResume();
        StatService.onResume(this);
    }

    @Override
    protected void onDestroy() {
        // Set first so the countdown loop ends and no sign-in is sent once the screen is going
        // away.
        isSign = true;
        try {
            if (mapView != null) {
                mapView.onDestroy();
                mapView = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mBaiduMap != null) {
            mBaiduMap.setMyLocationEnabled(false);
        }
        if (mLocClient != null) {
            mLocClient.stop();
            mLocClient = null;
        }
        super.onDestroy();
    }

    private void init() {
        meet = (MeetSignActivity.Meet) getIntent().getSerializableExtra("meet");
        title = (PageTop) findViewById(R.id.title);
        title.setText("\u5730\u56fe\u7b7e\u5230");
        mLocClient = new LocationClient(this);
        mapView = (MapView) findViewById(R.id.mapView);
        mBaiduMap = mapView.getMap();
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(20.0f);
        mBaiduMap.setMapStatus(msu);
        mBaiduMap.setMyLocationEnabled(true);
        mLocClient.registerLocationListener(this);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        // Positions are asked for in bd09ll coordinates, so the latitude and longitude sent to the
        // server are in that system.
        option.setCoorType("bd09ll");
        // Asks for a fix every 1000 ms, so onReceiveLocation keeps running after the countdowns
        // end and can start the sign-in itself.
        option.setScanSpan(1000);
        option.setIsNeedAddress(true);
        mLocClient.setLocOption(option);
        mLocClient.start();
    }

    private void timeDown() {
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                // Ticks once a second and posts message 2 on each tick. For example, time goes
                // from 5 to 0 in five ticks, about 5 s, and then handleMessage sends the
                // zero-coordinate sign-in.
                while (time > 0 && !isSign) {
                    try {
                        Thread.sleep(1000);
                        time--;
                        handler.sendEmptyMessage(2);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }

    private void timeDownMap() {
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                // Same countdown for the located-position path, posting message 3. Stopping after
                // a sign-in is left to makeMapSign's isSign check.
                while (timeMap > 0) {
                    try {
                        Thread.sleep(1000);
                        timeMap--;
                        handler.sendEmptyMessage(3);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }

    private void makeMapSign(String gpsWd, String gpsJd, String address) {
        // isSign is set before the request, so later timer messages and location callbacks send
        // nothing more.
        if (!isSign) {
            if (!isFinishing()) {
                pd.show();
            }
            isSign = true;
            hashMap.clear();
            hashMap.put("userId", AbleApplication.userId);
            hashMap.put("userName", AbleApplication.config.getUser("account"));
            hashMap.put("realName", AbleApplication.config.getUser("realName"));
            // Callers pass latitude as gpsWd and longitude as gpsJd.
            hashMap.put("gpsJd", gpsJd);
            hashMap.put("gpsWd", gpsWd);
            hashMap.put("sceneAddress", address);
            hashMap.put("courseId", meet.courseId);
            hashMap.put("courseName", meet.courseName);
            hashMap.put("machineCode", AbleApplication.IMEI);
            hashMap.put("recruitId", meet.recruitId);
            hashMap.put("taskId", meet.taskId);
            hashMap.put("classId", meet.classId);
            hashMap.put("signId", meet.attId);
            hashMap.put("signType", meet.signType);
            ThreadPoolUtils.execute(handler, signUrl, hashMap, 1, 1);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 1) {
            msg.arg1 = -1;
            pd.dismiss();
            SignResponse sr = gson.fromJson(msg.obj.toString(), new TypeToken<SignResponse>() {
            }.getType());
            showToast("\u7b7e\u5230\u6210\u529f");
            Intent it = new Intent();
            it.putExtra("attId", sr.rt);
            it.putExtra("taskId", meet.taskId);
            setResult(Activity.RESULT_OK, it);
            finish();
        } else if (msg.what == 2) {
            if (time <= 0) {
                makeMapSign("0", "0", "");
                // Returning here skips the arg1 check and the base handler for this fallback tick.
                return false;
            }
        } else if (msg.what == 3) {
            // A located sign-in needs both the finished countdown and an address. If no address
            // has arrived yet, onReceiveLocation signs when one does.
            if (timeMap <= 0 && address != null) {
                makeMapSign(latitude + "", longitude + "", address);
            }
        }

        if (msg.arg1 == 1) {
            Intent it = new Intent(MeetMapActivity.this, SignFailedActivity.class);
            startActivity(it);
            setResult(Activity.RESULT_FIRST_USER);
            finish();
        }

        return super.handleMessage(msg);
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        // A fix without an address is treated like no fix, so only the 5 s fallback can sign.
        if (location != null && location.hasAddr()) {
            MyLocationData locData = new MyLocationData.Builder().accuracy(location.getRadius()).direction(2f).latitude(location.getLatitude()).longitude(location.getLongitude()).build();
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            address = location.getAddrStr();
            mBaiduMap.setMyLocationData(locData);

            LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
            MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
            if (u != null) {
                mBaiduMap.animateMapStatus(u);
            }
            // After the 3 s wait, each new fix with an address tries to sign; isSign limits this
            // to one request.
            if (timeMap <= 0) {
                makeMapSign(locData.latitude + "", locData.longitude + "", address);
            }
        } else if (time <= 0) {
            makeMapSign("0", "0", "");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Set before finishing so neither countdown nor a late location fix sends a sign-in.
            isSign = true;
            setResult(Activity.RESULT_CANCELED);
            finish();
        }

        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Shape that Gson fills from the sign-in reply; only rt is read.
     */
    public class SignResponse {
        public String rt;
    }
}
