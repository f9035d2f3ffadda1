/*
 * Shows a notice screen whose title, message and list depend on the "from" extra. With "1" it
 * downloads every school, drops those whose ids arrived in importSchool, and lists the rest under
 * letter headings. With "2" it lists the passed course names under a message naming the school,
 * and with "3" it shows only a message and hides the list frame. In mode "1" the adapter is built
 * over the still-empty schools list, and handleMessage later fills that same list object and
 * refreshes the adapter. The confirm text and the back key both finish with result code 111, and
 * tapping the message opens the online service screen.
 */
package com.ralnoto.wisdomtree.newstudent;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.entity.NoCourse;
import com.ralnoto.wisdomtree.login.OnlineServiceActivity;
import com.ralnoto.wisdomtree.login.SortAdapter;
import com.ralnoto.wisdomtree.login.utils.CharacterParser;
import com.ralnoto.wisdomtree.login.utils.PinyinComparator;
import com.ralnoto.wisdomtree.login.utils.SideBar;
import com.ralnoto.wisdomtree.login.utils.SortModel;
import com.ralnoto.wisdomtree.login.utils.ZhongWenComparator;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;

import java.util.ArrayList;
import java.util.Collections;

public class NoCourseInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The tv message ends in a coloured link phrase, and a tap anywhere on it opens customer
     * service.
     */
    private TextView title, rightText, tv;
    private ArrayList<NoCourse> noCourseList;
    /**
     * Course names copied from noCourseList in the same order; only mode "2" fills it.
     */
    private String[] courseName;
    private ListView country_lvcountry;
    private TextView dialog;
    private SortAdapter adapter;
    private SideBar sidebar;
    /**
     * The list handed to the adapter; in mode "1" it is the same instance as schools, so rows
     * added later appear after notifyDataSetChanged.
     */
    private ArrayList<SortModel> SourceDateList;
    private CharacterParser characterParser;
    private PinyinComparator pinyinComparator;
    private ZhongWenComparator zhongWenComparator;
    private FrameLayout frame;
    private String schoolName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_course_info);
        // initData must run first because initView reads from, courseName and schools, which it
        // sets.
        initData();
        initView();
    }

    private void initData() {
        Intent intent = getIntent();
        from = intent.getStringExtra("from");

        // The literal comes first, so a missing extra matches no branch instead of throwing.
        if ("1".equals(from)) {
            // The lists are created before the request so handleMessage can clear and add to them
            // when the reply arrives.
            allSchools = new ArrayList<>();
            newList = new ArrayList<>();
            schools = new ArrayList<>();
            // Ids of schools to leave out of the list; handleMessage allows this to be null.
            importSchool = ((ArrayList<Integer>) intent.getSerializableExtra
                    ("importSchool"));
            getSchoolList();
        } else if ("2".equals(from)) {
            noCourseList = ((ArrayList<NoCourse>) intent.getSerializableExtra("nocourselist"));
            schoolName = intent.getStringExtra("schoolName");
            if (noCourseList != null) {
                courseName = new String[noCourseList.size()];
                for (int i = 0; i < noCourseList.size(); i++) {
                    courseName[i] = noCourseList.get(i).courseName;
                }
            }
        }
    }

    private void initView() {
        title = (TextView) findViewById(R.id.title);
        rightText = (TextView) findViewById(R.id.rightText);
        if ("1".equals(from)) {
            title.setText("未导入选课数据学校名单");
        } else {
            title.setText("温馨提示");
        }
        rightText.setText("确定");
        rightText.setOnClickListener(this);
        tv = ((TextView) findViewById(R.id.tv));
        tv.setOnClickListener(this);
        // Html.fromHtml turns the font tag into a coloured span, so only "联系客服" is tinted while
        // the whole view stays clickable.
        if ("2".equals(from)) {
            tv.setText(Html.fromHtml(schoolName + "的以下课程还没有导入选课学生名单，我们会督促学校发送选课信息，两天后再来试试吧，如有其他问题请<font color=#00c896>联系客服</font>"));
        } else if ("3".equals(from)) {
            tv.setText(Html.fromHtml("未检测到您的课程选课信息，请先完成选课，如有问题请<font color=#00c896>联系客服</font>"));
            // Mode "3" has no list below, so the message is larger and centred.
            tv.setTextSize(15);
            tv.setGravity(Gravity.CENTER_HORIZONTAL);
        } else {
            tv.setText(Html.fromHtml("以下学校还没有把选课信息导入智慧树，我们会督促学校发送选课信息，两天后再来试试吧。如有其他问题，请<font color=#00c896>联系客服</font>"));
        }

        frame= (FrameLayout) findViewById(R.id.frame);
        // The sidebar, list and adapter are set up only outside mode "3"; in that mode these
        // fields stay null and the frame is hidden.
        if (!"3".equals(from)) {

            characterParser = CharacterParser.getInstance();
            pinyinComparator = new PinyinComparator();
            sidebar = (SideBar) findViewById(R.id.sidebar);
            dialog = (TextView) findViewById(R.id.dialog);
            sidebar.setTextView(dialog);

            // 设置右侧触摸监听
            sidebar.setOnTouchingLetterChangedListener(new SideBar
                    .OnTouchingLetterChangedListener() {

                @Override
                public void onTouchingLetterChanged(String s) {
                    // 该字母首次出现的位置
                    int position = adapter.getPositionForSection(s.charAt(0));
                    if (position != -1) {
                        country_lvcountry.setSelection(position);
                    }
                }
            });

            country_lvcountry = (ListView) findViewById(R.id.country_lvcountry);
            // Item taps are accepted but do nothing.
            country_lvcountry.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                }
            });
            if ("2".equals(from)) {
                // Mode "2" builds and sorts its rows locally right away; mode "1" reuses schools,
                // which is filled and sorted when the server replies.
                SourceDateList = filledData(courseName);
                Collections.sort(SourceDateList, pinyinComparator);
            } else {
                SourceDateList = schools;
            }
            adapter = new SortAdapter(this, SourceDateList);
            country_lvcountry.setAdapter(adapter);
        } else {
            frame.setVisibility(View.GONE);
        }
    }


    private ArrayList<StudentInfoActivity.School> allSchools;
    private final String schoolUrl = IP.HXAPP + "/appstudent/appserver/studentRegister/findAllSchool";
    private String from;
    //所有学校
    private class SchoolJson {
        private ArrayList<StudentInfoActivity.School> rt;
    }

    /**
     * newList holds every named school as a sort model; schools is the subset not in importSchool
     * and is what the adapter shows.
     */
    private ArrayList<SortModel> newList;
    private ArrayList<Integer> importSchool;
    private ArrayList<SortModel> schools;

    private void getSchoolList() {
        // No request parameters; the reply comes back as a message with what 1, handled in
        // handleMessage.
        ThreadPoolUtils.execute(handler, schoolUrl, null, 1);
    }

    /**
     * Turns each name into a SortModel whose letter is the upper-cased first character of its
     * pinyin. A leading 《 is skipped, so a pinyin starting "《shu" gives "S". Anything that is not
     * a single A–Z letter becomes "#".
     */
    private ArrayList<SortModel> filledData(String[] date) {
        ArrayList<SortModel> mSortList = new ArrayList<>();

        for (int i = 0; i < date.length; i++) {
            SortModel sortModel = new SortModel();
            sortModel.setName(date[i]);
            //汉字转换成拼音
            String pinyin = characterParser.getSelling(date[i]);
            String sortString;
            if (pinyin.startsWith("《")) {
                sortString = pinyin.substring(1, 2).toUpperCase();
            } else {
                sortString = pinyin.substring(0, 1).toUpperCase();
            }

            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                sortModel.setSortLetters(sortString.toUpperCase());
            } else {
                sortModel.setSortLetters("#");
            }

            mSortList.add(sortModel);
        }
        return mSortList;

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rightText:
                // The same result code as the back key, so the caller sees both exits alike.
                setResult(111);
                finish();
                break;
            case R.id.tv:
                Intent it = new Intent();
                it.setClass(this, OnlineServiceActivity.class);
                startActivity(it);
                break;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 1) {
            SchoolJson schoolJson = gson.fromJson(msg.obj.toString(), SchoolJson.class);
            // If rt is null or empty, allSchools keeps its earlier contents (empty on first load),
            // and the steps below still run over it.
            if (schoolJson.rt != null && schoolJson.rt.size() > 0) {
                // Earlier entries are dropped so allSchools reflects only this reply, minus
                // schools with empty names.
                allSchools.clear();
                //剔除名称为空的学校
                for (int i = 0; i < schoolJson.rt.size(); i++) {
                    if (!TextUtils.isEmpty(schoolJson.rt.get(i).name)) {
                        allSchools.add(schoolJson.rt.get(i));
                    }
                }
            }
            pinyinComparator = new PinyinComparator();
            zhongWenComparator = new ZhongWenComparator();
            // Collections.sort is stable, so schools that tie under the pinyin sort below keep
            // this Chinese-name order.
            Collections.sort(allSchools, zhongWenComparator);
            for (int i = 0; allSchools != null && i < allSchools.size(); i++) {
                SortModel sm = new SortModel();
                if (allSchools.get(i)!=null&&!TextUtils.isEmpty(allSchools.get(i).name)) {
                    sm.setName(allSchools.get(i).name);

                    String sortString;
                    // The heading letter comes from the server's letter field, not from pinyin.
                    // "b" becomes "B", while an empty value or a multi-character one such as "bj"
                    // ends up as "#".
                    if (!TextUtils.isEmpty(allSchools.get(i).letter)) {
                        sortString = allSchools.get(i).letter.toUpperCase();
                    } else {
                        sortString = "#";
                    }
                    // 正则表达式，判断首字母是否是英文字母
                    if (sortString.matches("[A-Z]")) {
                        sm.setSortLetters(sortString.toUpperCase());
                    } else {
                        sm.setSortLetters("#");
                    }
                    sm.setSchoolId(allSchools.get(i).schoolId);
                    newList.add(sm);
                }
            }
            Collections.sort(newList, pinyinComparator);

            //剔除当前用户已经导入的学校
            String ids = "";
            for (int i = 0; importSchool != null && i < importSchool.size(); i++) {
                ids += "," + importSchool.get(i);
            }
            ids += ",";
            SortModel sortModel=null;
            for (int a = 0; newList != null && a < newList.size(); a++) {
                 sortModel = newList.get(a);
                // schoolId is trimmed, so spaces around the server's id do not stop a match.
                if (!ids.contains("," + sortModel.schoolId.trim() + ",")) {
                    schools.add(sortModel);
                }
            }
            // The adapter holds the same schools list, so refreshing it shows the filtered rows.
            adapter.notifyDataSetChanged();
        }
        return super.handleMessage(msg);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The result is set before finish so the caller receives 111; super still gets the key
        // afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(111);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
