/*
 * Shows a course search screen: a list of hot keywords when the box is empty, and a list of
 * matching courses after a search. Hot keywords are fetched at most once per calendar day and
 * otherwise read from SharedPreferences, while each search result is also cached and re-read when
 * a course-refresh broadcast arrives. Network replies come back through the inherited handler and
 * are told apart by msg.what in handleMessage, then parsed with the inherited gson into the hots
 * and courseDetList lists that back the two adapters. Tapping a course opens its intro screen; any
 * result from that screen finishes this one.
 */
package com.ralnoto.wisdomtree.course.course.activity.introfragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.course.course.activity.CourseDirectoryNewActivity;
import com.ralnoto.wisdomtree.course.homework.activity.CustomDialog;
import com.ralnoto.wisdomtree.entity.HotCourseJson;
import com.ralnoto.wisdomtree.entity.MainCourseJson;
import com.ralnoto.wisdomtree.login.MyCourseUtils;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.receiver.Action;
import com.ralnoto.wisdomtree.utils.SharedPreferenceUtil;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.widget.MyListView;
import com.baidu.mobstat.StatService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class SearchProgressActivity extends BaseActivity implements View.OnClickListener {
    private EditText serachContent;
    private TextView ivHot, ivNocourse;
    private MyListView lvHotWords, lvSearchCourse;
    /**
     * Registered in onCreate for course-refresh broadcasts and unregistered in onDestroy.
     */
    private BroadcastReceiver isLoginReceiver;

    private ArrayList<HotWords.Rt> hots;
    private HotWordsAdapterr hotAdapter;
    private HotWordsAdapter hotCourseAdapter;
    private String jsonHot;
    /**
     * Reply arrives in handleMessage as what == 1.
     */
    private final String hotWordsUrl = IP.HXAPP + "/app-web-service/appserver/student/getMainKeywords";
    /**
     * Reply arrives in handleMessage as what == 2.
     */
    private final String hotCourseUrl = IP.HXAPP + "/app-web-service/appserver/student/wordsSearch";
    private View vClear;
    /**
     * Course from the last signUpCallBack, read when the end-course dialog's positive button is
     * clicked.
     */
    private MainCourseJson.CourseDet signUpInfo;
    private CustomDialog customDialog;
    private ArrayList<MainCourseJson.CourseDet> courseDetList;
    /**
     * SharedPreferences key holding the raw JSON of the latest search reply, reused by the refresh
     * receiver.
     */
    private final String cacheKey = "allCourseList1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_progress);
        // On a refresh broadcast, the cached search JSON is parsed again so each course's myCourse
        // value is looked up afresh, then the course list is redrawn.
        isLoginReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String cachedCourseJson = SharedPreferenceUtil.getString(cacheKey, "", SearchProgressActivity.this);
                if (!TextUtils.isEmpty(cachedCourseJson)) {
                    resolveJson(cachedCourseJson);
                }
                hotCourseAdapter.notifyDataSetChanged();
            }
        };
        Action.setOnCourseRefreshSuccessReceiver(this, isLoginReceiver);
        // initView must run first because initData attaches adapters to the list views that
        // initView looks up.
        initView();
        initData();
    }

    private void getHotWords() {
        // The request map is shared and inherited, so it is cleared to drop any keywords left over
        // from a search.
        hashMap.clear();
        ThreadPoolUtils.execute(handler, hotWordsUrl, hashMap, 1, 1);
    }

    /**
     * An empty keyword only shows a toast; otherwise the hot-word views are hidden, the result
     * list is shown, and the keyword is sent as the only request parameter.
     */
    private void getHotCourse(String keywords) {
        if (TextUtils.isEmpty(keywords)) {
            showToast("您没有输入");
        } else {
            lvHotWords.setVisibility(View.GONE);
            ivHot.setVisibility(View.GONE);
            lvSearchCourse.setVisibility(View.VISIBLE);
            hashMap.clear();
            hashMap.put("keywords", keywords);
            ThreadPoolUtils.execute(handler, hotCourseUrl, hashMap, 2, 2);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1: {
                jsonHot = msg.obj.toString();
                SharedPreferenceUtil.putString("CourseHotWords", jsonHot, this);
                getHotWordsFromJson(jsonHot);
                break;
            }
            case 2: {
                // arg1 is overwritten here before the message is passed on to super.handleMessage.
                msg.arg1 = -1;
                String hotCourseJson = msg.obj.toString();
                SharedPreferenceUtil.putString(cacheKey, hotCourseJson, this);
                resolveJson(hotCourseJson);
                lvSearchCourse.onLoadFinal();
                lvSearchCourse.onRefreshComplete();
                hotCourseAdapter.notifyDataSetChanged();
                break;
            }
        }
        return super.handleMessage(msg);
    }

    /**
     * Replaces courseDetList with the reply's rt entries and toggles the no-course label: an empty
     * or missing rt leaves the list empty and shows the label. Callers must call
     * notifyDataSetChanged themselves.
     */
    private void resolveJson(String hotCourseJson) {
        HotCourseJson courseJson = gson.fromJson(hotCourseJson, HotCourseJson.class);
        courseDetList.clear();
        if (courseJson.rt != null && courseJson.rt.size() > 0) {
            ivNocourse.setVisibility(View.GONE);
            for (MainCourseJson.CourseDet hotCourse : courseJson.rt) {
                // Each course is marked with the user's own record for it, if any, which
                // signUpCallBack later uses to choose which screen to open.
                hotCourse.myCourse = MyCourseUtils.isMyCourseByCourseId(SearchProgressActivity.this, hotCourse.courseId);
                courseDetList.add(hotCourse);
            }
        } else {
            ivNocourse.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears hots before refilling it, so a reply with no rt empties the list instead of keeping
     * old words; it also ends the list's loading state and redraws it.
     */
    private void getHotWordsFromJson(String jsonHot) {
        HotWords hot = gson.fromJson(jsonHot, HotWords.class);
        hots.clear();
        if (hot.rt != null && hot.rt.size() > 0) {
            for (HotWords.Rt hotWords : hot.rt) {
                hots.add(hotWords);
            }
        }
        lvHotWords.onLoadFinal();
        lvHotWords.onRefreshComplete();
        hotAdapter.notifyDataSetChanged();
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isLoginReceiver != null) {
            unregisterReceiver(isLoginReceiver);
        }
    }

    /**
     * Hot words are refreshed once per day: the formatted date is stored under TodayData. If none
     * is stored, or the stored one differs from today, today is saved and the words are fetched.
     * If it matches, the cached words are used, and they are fetched only when that cache is
     * empty.
     */
    @SuppressLint("SimpleDateFormat")
    private void initData() {
        hots = new ArrayList<HotWords.Rt>();
        courseDetList = new ArrayList<MainCourseJson.CourseDet>();
        hotAdapter = new HotWordsAdapterr();
        // The course adapter receives this activity twice, presumably as context and as the owner
        // of the public callbacks below; it shares courseDetList by reference.
        hotCourseAdapter = new HotWordsAdapter(this, courseDetList, this);
        lvHotWords.setAdapter(hotAdapter);
        lvSearchCourse.setAdapter(hotCourseAdapter);
        // Only the day part of the date is formatted, so any two times on the same day produce
        // equal strings.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日");
        Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
        String today = formatter.format(curDate);
        String cacheData = SharedPreferenceUtil.getString("TodayData", "", SearchProgressActivity.this);
        if (!TextUtils.isEmpty(cacheData)) {
            if (!today.equals(cacheData)) {
                SharedPreferenceUtil.putString("TodayData", today, SearchProgressActivity.this);
                getHotWords();
            } else {
                jsonHot = SharedPreferenceUtil.getString("CourseHotWords", "", SearchProgressActivity.this);
                if (!TextUtils.isEmpty(jsonHot)) {
                    getHotWordsFromJson(jsonHot);
                } else {
                    getHotWords();
                }
            }
        } else {
            SharedPreferenceUtil.putString("TodayData", today, SearchProgressActivity.this);
            getHotWords();
        }
    }

    private void initView() {
        serachContent = (EditText) findViewById(R.id.et_serachContent);
        ivNocourse = (TextView) findViewById(R.id.iv_nocourse);
        ivHot = (TextView) findViewById(R.id.tv_hot);
        vClear = findViewById(R.id.v_clean_ev);
        findViewById(R.id.v_clean_ev).setOnClickListener(this);
        // Only the IME search action starts a search and returns true to consume the event; other
        // actions return false for default handling.
        serachContent.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean editFocus = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideKeyboard();
                    getHotCourse(serachContent.getText().toString());
                    editFocus = true;
                }
                return editFocus;
            }
        });
        serachContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String content = s.toString();
                // Clearing the text returns to the hot-word view and hides the clear button and
                // the no-course label; any text just shows the clear button.
                if (TextUtils.isEmpty(content)) {
                    lvHotWords.setVisibility(View.VISIBLE);
                    ivHot.setVisibility(View.VISIBLE);
                    lvSearchCourse.setVisibility(View.GONE);
                    vClear.setVisibility(View.GONE);
                    ivNocourse.setVisibility(View.GONE);
                } else {
                    vClear.setVisibility(View.VISIBLE);
                }
            }
        });
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        lvSearchCourse = (MyListView) findViewById(R.id.lv_search);
        lvHotWords = (MyListView) findViewById(R.id.lv_hot_words);
        lvSearchCourse.moveFootView();
        lvHotWords.moveFootView();
        lvHotWords.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position is reduced by one to index hots, so position 1 maps to the
                // first hot word.
                HotWords.Rt rt = hots.get(position-1);
                final String hw = rt.hotWords;
                if (!TextUtils.isEmpty(hw)) {
                    // The caret is moved to the end of the filled-in word before the search
                    // starts.
                    serachContent.setText(hw);
                    serachContent.setSelection(hw.length());
                    getHotCourse(hw);
                }
            }
        });
        lvSearchCourse.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions outside 1..size, such as a row that is not a course, are ignored.
                if ((position - 1) < courseDetList.size() && position - 1 >= 0) {
                    MainCourseJson.CourseDet info = courseDetList.get(position - 1);
                    Intent intent = new Intent();
                    intent.setClass(SearchProgressActivity.this, CourseIntroActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("CourseDetInfo", info);
                    intent.putExtra("reportType", info.reportType);
                    intent.putExtras(bundle);
                    // Request code 100 is checked in onActivityResult.
                    startActivityForResult(intent, 100);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_cancel) {
            hideKeyboard();
            finish();
        } else if (v.getId() == R.id.v_clean_ev) {
            serachContent.setText("");
        } else if (v.getId() == R.id.positiveButton) {
            Intent intent1 = new Intent(this, CourseDirectoryNewActivity.class);
            intent1.putExtra("MyCourse", signUpInfo.myCourse);
            startActivity(intent1);
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(serachContent, InputMethodManager.SHOW_FORCED);
        imm.hideSoftInputFromWindow(serachContent.getWindowToken(), 0);
    }

    public void loadMoreCallBack(String type) {

    }

    private void showEndCourseDialog(MainCourseJson.CourseDet dto) {
        initDialog();
        customDialog.show("温馨提示", 2, dto, false, "已结束的课程不记录学习进度和成绩哦！");
    }

    /**
     * Builds the dialog once and reuses it; it cannot be dismissed by touching outside.
     */
    private void initDialog() {
        if (customDialog == null) {
            customDialog = new CustomDialog(this).setBackgroundColor(getResources().getColor(android.R.color.white)).setOnPositiveButtonClickListener(this);
            customDialog.setCanceledOnTouchOutside(false);
        }
    }

    /**
     * Courses the user already has go to the directory screen, unless handleStudyState leaves
     * courseState at 3, in which case the end-course dialog is shown instead. Courses without a
     * user record go to the intro screen, as a list tap does.
     */
    public void signUpCallBack(MainCourseJson.CourseDet info) {
        signUpInfo = info;
        if (info.myCourse != null) {
            CourseStatusUtil.handleStudyState(info.myCourse, System.currentTimeMillis());
            if (info.myCourse.courseState == 3) {
                showEndCourseDialog(info);
            } else {
                Intent intent = new Intent();
                intent.setClass(this, CourseDirectoryNewActivity.class);
                intent.putExtra("MyCourse", info.myCourse);
                startActivityForResult(intent, 100);
            }
        } else {
            Intent intent = new Intent();
            intent.setClass(this, CourseIntroActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("CourseDetInfo", info);
            intent.putExtra("reportType", info.reportType);
            intent.putExtras(bundle);
            startActivityForResult(intent, 100);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a result of 100 for request 100 is passed back to the caller; the activity finishes
        // whatever the result.
        if (requestCode == 100 && resultCode == 100) {
            setResult(100);
        }
        finish();
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Gson model of the hot-words reply: a status, a message and an rt array of objects with a
     * hotWords string.
     */
    class HotWords {
        public String status;
        public String msg;
        public ArrayList<Rt> rt;

        public class Rt {
            public String hotWords;
        }
    }

    /**
     * Adapter over hots that reuses convertView when given and shows each entry's hotWords text.
     */
    private class HotWordsAdapterr extends BaseAdapter {
        @Override
        public Object getItem(int position) {
            return hots.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getCount() {
            return hots.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(SearchProgressActivity.this, R.layout.activity_search_progress_item, null);
            }
            TextView content = (TextView) convertView.findViewById(R.id.content);
            content.setText(hots.get(position).hotWords);
            return convertView;
        }
    }
}
