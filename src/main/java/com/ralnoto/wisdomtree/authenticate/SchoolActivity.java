/*
 * Lets the user search a paged list of schools, pick one, and then fetches that school's colleges
 * before opening AuthenticateActivity with both. searchSchool fills the shared request map and
 * posts it to a thread pool; replies come back through the handler to handleMessage, where what 1
 * rebuilds or extends the school list and what 2 collects colleges and launches the next screen.
 * page, keyword and schoolInfo are shared by the listeners, the handler and the adapter, so each
 * new search resets page to 1 before calling searchSchool. A result of 100 from the next screen is
 * passed back up and closes this one.
 */
package com.ralnoto.wisdomtree.authenticate;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.authenticate.AuthenticateActivity.CollegeInfo;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.widget.MyListView;
import com.ralnoto.wisdomtree.widget.MyListView.OnFootClickListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择学校
 *
 */
public class SchoolActivity extends BaseActivity implements OnClickListener {

    /**
     * Clear button beside the search box; it is visible only while the box holds text.
     */
    private View clearView;

    private MyListView mListView;

    /**
     * The adapter holds this same list instance, so changing it and then calling
     * notifyDataSetChanged refreshes the rows.
     */
    private ArrayList<SchoolInfo> schools;

    private SchoolAdapter adapter;

    /**
     * page is 1-based and sent as the page parameter; if page is still 1 when a reply arrives,
     * handleMessage replaces the list instead of appending to it.
     */
    private int page;
    /**
     * Also the end-of-data test: a reply shorter than this ends paging.
     */
    private int pageSize;

    /**
     * School the user last tapped; the adapter highlights its row and it is sent on to
     * AuthenticateActivity. A keyboard search sets it back to null.
     */
    private SchoolInfo schoolInfo;

    /**
     * Null until the first college reply that has a list; each tap clears it, so if a later reply
     * has no rt, an empty list or null is sent on.
     */
    private ArrayList<CollegeInfo> collegeInfoList;

    private EditText searchContent;
    /**
     * Sent as schoolNameKey; when it is empty or null, no name filter is sent.
     */
    private String keyword;

    /**
     * 消息标识：1学校列表，2学院列表
     */
    private final int code1 = 1, code2 = 2;

    private final String urlSchool = IP.HXAPP
            + "/appstudent/appserver/studentRegister/findSchool";
    /**
     * Intent extra; when it equals "1", closing with the close button or back finishes without
     * setting result 100.
     */
    private String from;

    /**
     * Starts at the first page with 20 schools per request.
     */
    public SchoolActivity() {
        super();
        page = 1;
        pageSize = 20;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school);
        // initDate must run first, because initView hands the list view the adapter that initDate
        // creates.
        initDate();
        initView();
    }

    private void initDate() {
        from = getIntent().getStringExtra("from");
        schools = new ArrayList<SchoolInfo>();
        adapter = new SchoolAdapter(this, schools);
    }

    private void initView() {
        searchContent = (EditText) findViewById(R.id.et_serachContent);
        searchContent.setOnClickListener(this);
        clearView = findViewById(R.id.v_clean_ev);
        findViewById(R.id.v_clean_ev).setOnClickListener(this);
        findViewById(R.id.close).setOnClickListener(this);
        findViewById(R.id.sure).setOnClickListener(this);

        searchContent.setOnEditorActionListener(new OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // Only the keyboard's search action starts a new search from page 1; other actions
                // return false so the system handles them.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Clearing the selection means no row stays highlighted in the new results.
                    schoolInfo = null;
                    hideKeyboard();
                    keyword = searchContent.getText().toString();
                    page = 1;
                    searchSchool();
                    return true;
                }
                return false;
            }
        });

        searchContent.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void afterTextChanged(Editable s) {
                String content = s.toString();
                // Emptying the box, by typing or by the clear button, reruns the unfiltered search
                // from page 1; non-empty text only shows the clear button and waits for the search
                // key.
                if (TextUtils.isEmpty(content)) {
                    clearView.setVisibility(View.GONE);
                    // 监听清空搜索框的变化
                    keyword = searchContent.getText().toString();
                    page = 1;
                    searchSchool();
                } else {
                    clearView.setVisibility(View.VISIBLE);
                }
            }
        });

        mListView = (MyListView) findViewById(R.id.lv);
        mListView.setAdapter(adapter);
        mListView.setOnFootClickListener(new OnFootClickListener() {
            @Override
            public void onClick() {
                // The footer loads the next page; handleMessage appends it because page is no
                // longer 1.
                page++;
                searchSchool();
            }
        });
        mListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The clicked position is one ahead of the index in schools, so tapping position 1
                // selects schools[0].
                schoolInfo = schools.get(position - 1);

                if (schoolInfo == null) {
                    cancelToast(-1);
                    showToast("请选择学校");
                    return;
                }

                // BaseActivity.handleMessage dismisses this dialog when the college reply arrives.
                pd.show();
                // Clearing the previous school's colleges keeps them from being sent on if this
                // reply has no list.
                if (collegeInfoList != null) {
                    collegeInfoList.clear();
                }
                AuthenticateUtil.getCollege(handler, hashMap, schoolInfo.schoolId,
                        code2);
                // Redraws the rows so the new selection gets its highlight.
                adapter.notifyDataSetChanged();
            }
        });
        // First load: page 1 and no keyword.
        searchSchool();
    }

    /**
     * 隐藏键盘
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(searchContent, InputMethodManager.RESULT_SHOWN);
        imm.hideSoftInputFromWindow(searchContent.getWindowToken(), 0);
    }

    /**
     * 搜索学校
     */
    public void searchSchool() {
        // The map is shared with the college request, so it is cleared first; this also drops
        // schoolNameKey when keyword is empty.
        hashMap.clear();
        hashMap.put("page", page + "");
        hashMap.put("pageSize", pageSize + "");
        if (!TextUtils.isEmpty(keyword))
            hashMap.put("schoolNameKey", keyword);
        ThreadPoolUtils.execute(handler, urlSchool, hashMap, 1, code1);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.v_clean_ev) {
            searchContent.setText("");
            // 监听清空搜索框的变化
            keyword = searchContent.getText().toString();
            page = 1;
            searchSchool();
        } else if (v.getId() == R.id.close) {
            // Unless opened with from "1", result 100 tells the caller to close too;
            // onActivityResult passes up the same code.
            if(!"1".equals(from))
                setResult(100);
            finish();
        } else if (v.getId() == R.id.sure) {

        } else if (v.getId() == R.id.et_serachContent) {

        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == code1) {
            // The reply's JSON text is in msg.obj; Gson maps its rt array to SchoolInfo objects.
            SchoolResponse json = gson.fromJson(msg.obj.toString(),
                    SchoolResponse.class);
            // Setting arg1 to -1 keeps the arg1 == 2 branch below from also opening
            // AuthenticateActivity for this message.
            msg.arg1 = -1;
            if (page == 1 && schools != null)
                schools.clear();

            if (json != null && json.rt != null) {
                for (SchoolInfo s : json.rt) {
                    // Entries without a schoolId are skipped, because the adapter compares ids to
                    // find the highlighted row.
                    if (s != null && !TextUtils.isEmpty(s.schoolId))
                        schools.add(s);
                }
                // The end test uses the reply size before entries are skipped. With pageSize 20, a
                // reply of 12 marks the last page, while 20 entries with 3 skipped still lets the
                // footer load more. A null reply or a null rt also ends paging.
                if (json.rt.size() < pageSize)
                    mListView.onLoadFinal();
                else
                    mListView.onLoadComplete();
            } else
                mListView.onLoadFinal();
            if (adapter != null)
                adapter.notifyDataSetChanged();
            adapter.notifyDataSetChanged();
        } else if (msg.what == code2) {
            CollegeResponse collegeResponse = gson.fromJson(msg.obj.toString(),
                    CollegeResponse.class);
            msg.arg1 = -1;
            // If rt is missing, collegeInfoList keeps what onItemClick left, an empty list or
            // null, and the next screen still opens.
            if (collegeResponse != null && collegeResponse.rt != null) {
                collegeInfoList = new ArrayList<CollegeInfo>();
                for (CollegeInfo c : collegeResponse.rt) {
                    if (c != null && !TextUtils.isEmpty(c.id)
                            && !TextUtils.isEmpty(c.name))
                        collegeInfoList.add(c);
                }
            }

            Intent intent = new Intent(SchoolActivity.this,
                    AuthenticateActivity.class);
            intent.putExtra("schoolInfo", schoolInfo);
            intent.putExtra("collegeInfoList", collegeInfoList);
            // Request code 100 is the one onActivityResult checks.
            startActivityForResult(intent, 100);
        }

        // Any other message that arrives with arg1 equal to 2 opens AuthenticateActivity with the
        // current selection and colleges.
        if (msg.arg1 == 2) {
            Intent intent = new Intent(SchoolActivity.this,
                    AuthenticateActivity.class);
            intent.putExtra("schoolInfo", schoolInfo);
            intent.putExtra("collegeInfoList", collegeInfoList);
            startActivityForResult(intent, 100);
        }

        // The base class dismisses the progress dialog and shows toasts for the negative error
        // codes.
        return super.handleMessage(msg);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When the next screen finishes with 100, this screen closes too and forwards 100 to its
        // own caller.
        if (requestCode == 100
                && resultCode == 100) {
            setResult(100);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Matches the close button: result 100 unless from is "1", then finish; the default
            // back handling still runs afterwards.
            if(!"1".equals(from))
                setResult(100);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Gson target for the school reply; only the rt list is read.
     */
    private class SchoolResponse {
        public List<SchoolInfo> rt;
    }

    /**
     * Serializable so it can travel as the schoolInfo Intent extra.
     */
    public class SchoolInfo implements Serializable {
        private static final long serialVersionUID = 1L;
        public String schoolId;
        public String name;
        public String image;
    }

    public class SchoolAdapter extends BaseAdapter {

        private Context ctx;
        private ArrayList<SchoolInfo> schools;

        public SchoolAdapter(Context ctx, ArrayList<SchoolInfo> schools) {
            super();
            this.ctx = ctx;
            this.schools = schools;
        }

        @Override
        public int getCount() {
            return schools.size();
        }

        @Override
        public Object getItem(int position) {
            return schools.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            SchoolInfo s = schools.get(position);
            SchoolHolder sh;
            // A recycled row keeps its holder in the view tag, which avoids another inflate and
            // findViewById.
            if (v == null) {
                v = View.inflate(ctx, R.layout.adapter_choose_school, null);
                sh = new SchoolHolder();
                sh.schoolName = (TextView) v.findViewById(R.id.schoolName);
                v.setTag(sh);
            } else {
                sh = (SchoolHolder) v.getTag();
            }

            if (!TextUtils.isEmpty(s.name))
                sh.schoolName.setText(s.name);
            // Every row sets its background, because a recycled view would otherwise keep the
            // selected row's color.
            if (schoolInfo != null && schoolInfo.schoolId.equals(s.schoolId)) {
                v.setBackgroundColor(0xFFEAEFF4);
            } else {
                v.setBackgroundColor(0xFFFFFFFF);
            }

            return v;
        }
    }

    private class SchoolHolder {
        private TextView schoolName;
    }

    /**
     * Gson target for the college reply; an entry is kept only if both its id and name are
     * non-empty.
     */
    public class CollegeResponse {
        public List<CollegeInfo> rt;
    }

}
