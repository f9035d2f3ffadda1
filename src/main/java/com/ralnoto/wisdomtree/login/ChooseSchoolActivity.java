/*
 * School picker that pages through a server-side school search and returns the chosen school to
 * its caller. Each searchSchool call sends page, pageSize and an optional keyword. handleMessage
 * appends the reply to schools, the same list the adapter shows, and advances page for the next
 * load-more request. A new search must reset page to 1 so that its reply clears the old list.
 * Tapping a row remembers its id, name and letter. The sure button returns them with result code
 * 100, passing codeNums and psws from the launching intent back unchanged.
 */
package com.ralnoto.wisdomtree.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.newstudent.StudentInfoActivity;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.widget.MyListView;

import java.util.ArrayList;

public class ChooseSchoolActivity extends BaseActivity implements View.OnClickListener {

    private String searchSchoolUrl = IP.HXAPP + "/appstudent/appserver/studentRegister/findSchool";

    private static final int code1 = 1;

    private MyListView lv;

    private ChooseSchoolAdapter adapter;

    private ArrayList<StudentInfoActivity.School> schools;

    /**
     * 1-based page for the next request. handleMessage increments it on every reply and clears the
     * list first when it is 1.
     */
    private int page = 1;

    private int pageSize = 20;

    private EditText serachContent;

    private View vClear;

    /**
     * Current selection. It is cleared when the search field is tapped, so pressing sure after
     * that returns no school.
     */
    private String schoolId;

    private String schoolName;

    private String schoolLetter;

    private String codeNums;

    private String psws;

    /**
     * Search filter; when it is null or empty, no schoolNameKey is sent and all schools are
     * listed.
     */
    private String keyword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_school);
        initData();
        initView();
        // Initial unfiltered search, since keyword is still null here.
        searchSchool();
    }

    private void initData() {
        schools = new ArrayList<StudentInfoActivity.School>();
        Intent it = getIntent();
        codeNums = it.getStringExtra("codeNums");
        psws = it.getStringExtra("psws");
    }

    private void initView() {
        //实例化控件
        serachContent = (EditText) findViewById(R.id.et_serachContent);
        serachContent.setOnClickListener(this);
        vClear = findViewById(R.id.v_clean_ev);
        findViewById(R.id.v_clean_ev).setOnClickListener(this);
        findViewById(R.id.close).setOnClickListener(this);
        findViewById(R.id.sure).setOnClickListener(this);
        //键盘上的搜索操作
        serachContent.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action runs a filtered search, starting again from
                // page 1.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideKeyboard();
                    keyword = serachContent.getText().toString();
                    page = 1;
                    searchSchool();
                    return true;
                }
                return false;
            }

        });
        //内容改变的时候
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
                // Typing does not search. Only emptying the field reruns the unfiltered search
                // from page 1, and the clear button shows whenever there is text.
                if (TextUtils.isEmpty(content)) {
                    vClear.setVisibility(View.GONE);
                    keyword = serachContent.getText().toString();
                    page = 1;
                    searchSchool();
                } else {
                    vClear.setVisibility(View.VISIBLE);
                }
            }
        });
        lv = (MyListView) findViewById(R.id.lv);
        adapter = new ChooseSchoolAdapter(this, schools);
        lv.setAdapter(adapter);
        // The footer click loads the next page using the current keyword and page.
        lv.setOnFootClickListener(new MyListView.OnFootClickListener() {

            @Override
            public void onClick() {
                searchSchool();
            }
        });
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row positions are one ahead of the list indices: position 1 reads
                // schools.get(0).
                schoolId = schools.get(position - 1).schoolId;
                schoolName = schools.get(position - 1).name;
                schoolLetter = schools.get(position - 1).letter;
            }
        });
    }

    /**
     * 搜索学校
     */
    public void searchSchool() {
        hashMap.clear();
        hashMap.put("page", page + "");
        hashMap.put("pageSize", pageSize + "");
        if (!TextUtils.isEmpty(keyword)) {
            hashMap.put("schoolNameKey", keyword);
        }
       ThreadPoolUtils.execute(handler,searchSchoolUrl, hashMap, code1, code1);
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(serachContent, InputMethodManager.SHOW_FORCED);
        imm.hideSoftInputFromWindow(serachContent.getWindowToken(), 0);
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == code1) {
            if (page == 1) {
                schools.clear();
            }
            page++;
            Json json = gson.fromJson(msg.obj.toString(), Json.class);
            // page has already advanced before this check, and on a non-200 status the adapter is
            // not refreshed.
            if (!"200".equals(json.status)) {
                lv.onLoadFinal();
                return false;
            }
            if (json.rt == null || json.rt.size() == 0) {
                lv.onLoadFinal();
            } else {
                for (int i = 0; i < json.rt.size(); i++) {
                    // Entries without a name are dropped. The page-size test below counts the raw
                    // reply, so a full 20-entry reply that includes some nameless schools still
                    // allows another page.
                    if (!TextUtils.isEmpty(json.rt.get(i).name)) {
                        schools.add(json.rt.get(i));
                    }
                }
                // For example, a reply of 7 entries with pageSize 20 ends paging, while exactly 20
                // entries keep the footer loadable.
                if (json.rt.size() < pageSize) {
                    lv.onLoadFinal();
                } else {
                    lv.onLoadComplete();
                }
            }
            adapter.notifyDataSetChanged();
        }
        return super.handleMessage(msg);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.v_clean_ev) {
            // setText("") fires the TextWatcher's empty branch, which already resets page and runs
            // an unfiltered search.
            serachContent.setText("");
            keyword = serachContent.getText().toString();
            page = 1;
        } else if (v.getId() == R.id.close) {
            setResult(100);
            finish();
        } else if (v.getId() == R.id.sure) {
            Intent it = new Intent();
            // codeNums and psws go back in both branches; the school extras are added only when a
            // row was chosen.
            if (!TextUtils.isEmpty(schoolId)) {
                it.putExtra("schoolId", schoolId);
                it.putExtra("schoolName", schoolName);
                it.putExtra("schoolLetter", schoolLetter);
                it.putExtra("codeNums", codeNums);
                it.putExtra("psws", psws);
                setResult(100, it);
            } else {
                it.putExtra("codeNums", codeNums);
                it.putExtra("psws", psws);
                setResult(100, it);
            }
            finish();
        } else if (v.getId() == R.id.et_serachContent) {
            schoolId = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and close both return code 100 with no data, so the caller gets neither a school
        // nor codeNums and psws.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(100);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 内部类json
     */
    private class Json {
        private ArrayList<StudentInfoActivity.School> rt;
        private String status;
    }
}
