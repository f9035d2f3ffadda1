/*
 * Shows a header with today's day, weekday and month, and a list of today's schedule entries.
 * onCreate fills the header from the current Calendar and queries the calendar endpoint with today
 * as both start and end. handleMessage takes the list stored under today's yyyy-MM-dd key and
 * either shows it through CalendarTodayAdapter or hides the ListView when it is empty. Tapping an
 * entry that has an id opens CalendarNewActivity through the parent activity, and a result code of
 * 1 repeats the same query.
 */
package com.ralnoto.wisdomtree.calendar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.calendar.adapter.CalendarTodayAdapter;
import com.ralnoto.wisdomtree.entity.CalendarInfo;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.baidu.mobstat.StatService;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * 今日日程界面
 */
public class CalenderTodayActivity extends BaseActivity implements OnItemClickListener {

    private TextView day, week, year;

    private ListView lv;

    /**
     * yyyy-MM-dd key of the current day, fixed in onCreate; it serves both as the query range and
     * as the key that picks the list out of the response.
     */
    private String today;

    private CalendarTodayAdapter adapter;

    private Type type;

    /**
     * 当前日视图加载数据接口
     */
    private String url;

    /**
     * 启动详情activity意图
     */
    private Intent intent;

    private class Json {
        /**
         * Day keys mapped to their entries; gson fills it through type.
         */
        public HashMap<String, ArrayList<CalendarInfo>> rt;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calendar_today_activity);
        type = new TypeToken<Json>() {
        }.getType();
        intent = new Intent(this, CalendarNewActivity.class);
        url = IP.ONLINE + "/onlineSchool/app/queryCalendar";

        day = (TextView) findViewById(R.id.day);
        week = (TextView) findViewById(R.id.week);
        year = (TextView) findViewById(R.id.year);
        lv = (ListView) findViewById(R.id.lv);
        lv.setOnItemClickListener(this);

        Calendar calendar = Calendar.getInstance();
        today = DateFormat.format("yyyy-MM-dd", calendar.getTime()).toString();
        day.setText(calendar.get(Calendar.DAY_OF_MONTH) + "日");
        // getWeek turns DAY_OF_WEEK into the weekday character appended to 星期.
        week.setText("星期" + getWeek(calendar.get(Calendar.DAY_OF_WEEK)));
        // MONTH is zero-based, hence the + 1.
        year.setText(calendar.get(Calendar.YEAR) + "年" + (calendar.get(Calendar.MONTH) + 1) + "月");

        // Start and end are the same day, so the request covers only today.
        getCalendarData(today, today);

    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    /**
     * Calendar numbers Sunday as 1 through Saturday as 7; for example, 4 gives '三'. Any other
     * value falls back to '无'.
     */
    private char getWeek(int week) {
        switch (week) {
            case 1:
                return '日';
            case 2:
                return '一';
            case 3:
                return '二';
            case 4:
                return '三';
            case 5:
                return '四';
            case 6:
                return '五';
            case 7:
                return '六';
            default:
                return '无';
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                pd.dismiss();
                Json json = gson.fromJson((String) msg.obj, type);
                // The entries under today's key decide visibility: a non-empty list gets a fresh
                // adapter, and an empty one hides the ListView.
                if (json.rt.get(today).size() != 0) {
                    lv.setVisibility(View.VISIBLE);
                    adapter = new CalendarTodayAdapter(this, json.rt.get(today));
                    lv.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                } else {
                    lv.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
        return super.handleMessage(msg);
    }


    /**
     * 获取日程数据
     *
     * @param yyyyMMdd_start 开始日期，yyyy-MM-dd 格式
     * @param yyyyMMdd_end   结束日期，yyyy-MM-dd 格式
     */
    private void getCalendarData(String yyyyMMdd_start, String yyyyMMdd_end) {
        pd.show();
        // Cleared so no parameter from an earlier request remains; pd is dismissed again in
        // handleMessage case 1.
        hashMap.clear();
        hashMap.put("usersId", AbleApplication.userId);
        hashMap.put("startTime", yyyyMMdd_start);
        hashMap.put("endTime", yyyyMMdd_end);
        ThreadPoolUtils.execute(handler, url, hashMap, 1);
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {
        // The row's tag is read as the entry; rows without an id open nothing, as in the month
        // view.
        CalendarInfo info = (CalendarInfo) view.getTag();
        if (info.id != null) {
            intent.putExtra("CalendarInfo", info);
            intent.putExtra("from", "update");
            // Launched through the parent with request code 1 and from set to update; the reused
            // intent's extras are overwritten each time.
            getParent().startActivityForResult(intent, 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only resultCode 1 repeats today's query.
        if (resultCode == 1) {
            getCalendarData(today, today);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
