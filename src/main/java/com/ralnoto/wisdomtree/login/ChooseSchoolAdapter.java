/*
 * List adapter that shows each school's name. It reads from the same list the activity fills, so
 * the activity's notifyDataSetChanged shows new pages without copying any data.
 */
package com.ralnoto.wisdomtree.login;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.newstudent.StudentInfoActivity;

import java.util.ArrayList;

public class ChooseSchoolAdapter extends BaseAdapter {

    private ArrayList<StudentInfoActivity.School> schools;

    private Context ctx;

    public ChooseSchoolAdapter(Context ctx, ArrayList<StudentInfoActivity.School> schools) {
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
        SchoolHolder sh;
        StudentInfoActivity.School s = schools.get(position);
        // Views are recycled with a holder kept in the tag, so findViewById runs only when a row
        // is first inflated.
        if (v == null) {
            v = View.inflate(ctx, R.layout.adapter_choose_school, null);
            sh = new SchoolHolder();
            sh.schoolName = (TextView) v.findViewById(R.id.schoolName);
            v.setTag(sh);
        } else {
            sh = (SchoolHolder) v.getTag();
        }
        // A nameless entry would leave the recycled row showing its old text; the activity drops
        // such entries before adding them.
        if (!TextUtils.isEmpty(s.name)) {
            sh.schoolName.setText(s.name);
        }
        return v;
    }


    private class SchoolHolder {
        private TextView schoolName;
    }
}
