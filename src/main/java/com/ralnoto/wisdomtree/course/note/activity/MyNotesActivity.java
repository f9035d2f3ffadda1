/*
 * Lists the current user's courses and opens the full note outline for the course that is tapped.
 * onCreate binds the ListView to an adapter over list, then initData posts one course request
 * through ThreadPoolUtils with the inherited handler and hashMap. handleMessage treats what 1 as
 * that reply. It parses it into Json and either shows the empty placeholder or replaces list and
 * refreshes the adapter. A row tap passes courseName, courseId and recruitId to
 * NoteAllListActivity.
 */
package com.ralnoto.wisdomtree.course.note.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.entity.MyCourse;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.utils.GsonUtil;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.widget.PageTop;
import com.baidu.mobstat.StatService;

import java.util.ArrayList;

/**
 * @Description:我的笔记页面
 */
public class MyNotesActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_notes);
        mlv = (ListView) findViewById(R.id.mlv);
        pt = (PageTop) findViewById(R.id.pt);
        pt.setText("笔记");
        ll_none_note = (LinearLayout) findViewById(R.id.ll_none_note);
        mlv.setOnItemClickListener(this);
        // list must exist before setAdapter, because getCount reads list.size() as soon as the
        // adapter is attached.
        list = new ArrayList<MyCourse>();
        mAdapter = new MyAdapter();
        mlv.setAdapter(mAdapter);
        initData();
    }

    private void initData() {
        pd.show();
        // hashMap is inherited and reused for every request, so it is cleared first to drop keys
        // from any earlier call.
        hashMap.clear();
        hashMap.put("page", "1");
        // A single page of up to 1000 courses is requested, and no later page is ever asked for.
        hashMap.put("pageSize", "1000");
        hashMap.put("userId", AbleApplication.userId);
        ThreadPoolUtils.execute(handler, url, hashMap, 1, 1);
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
     * Rows are read directly from list by position. getItem returns null and getItemId returns 0
     * because nothing here calls them.
     */
    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row view is reused, and the layout is inflated only when none is
            // supplied.
            if (convertView == null) {
                convertView = View.inflate(MyNotesActivity.this, R.layout.my_note_text_item, null);
            }
            TextView tv = (TextView) convertView.findViewById(R.id.courseName);
            MyCourse info = list.get(position);
            tv.setText(info.courseName);
            return convertView;
        }
    }

    private ListView mlv;
    private PageTop pt;
    private LinearLayout ll_none_note;
    private MyAdapter mAdapter;
    private String url = IP.HXAPP + "/appstudent/student/home/getOwnAllCourses";
    private ArrayList<MyCourse> list;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MyCourse info = list.get(position);
        Intent intent = new Intent(MyNotesActivity.this, NoteAllListActivity.class);
        intent.putExtra("courseName", info.courseName);
        intent.putExtra("courseId", info.courseId);
        intent.putExtra("recruitId", info.recruitId);
        startActivity(intent);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // The progress dialog is dismissed for every message, whatever its what value.
        pd.dismiss();
        switch (msg.what) {
            case 1:
                // Setting arg1 to -1 stops the arg1 == 1 check below from showing the empty view
                // again for this reply.
                msg.arg1 = -1;
                if (msg.obj != null) {
                    Json json = GsonUtil.parseJsonToBean((String) msg.obj, Json.class);
                    // A null or empty rt shows the placeholder and leaves any rows already in list
                    // untouched.
                    if (json.rt == null || json.rt.isEmpty()) {
                        ll_none_note.setVisibility(View.VISIBLE);
                    } else {
                        ll_none_note.setVisibility(View.GONE);
                        // Clearing before addAll replaces the list instead of appending a second
                        // copy.
                        list.clear();
                        list.addAll(json.rt);
                        mAdapter.notifyDataSetChanged();
                    }
                } else {
                    // A null body is handled the same way as an empty course list.
                    ll_none_note.setVisibility(View.VISIBLE);
                }
                break;
        }
        // For messages other than what 1, an arg1 of 1 also shows the empty placeholder.
        if (msg.arg1 == 1) {
            ll_none_note.setVisibility(View.VISIBLE);
        }
        return super.handleMessage(msg);
    }

    /**
     * Gson target for the course reply. rt holds the courses; status is parsed but not read here.
     */
    class Json {
        public ArrayList<MyCourse> rt;
        public String status;
    }
}
