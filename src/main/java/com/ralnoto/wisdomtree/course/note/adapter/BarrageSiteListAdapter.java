/*
 * Displays a list of strings, one TextView per row, and dims the backgrounds of the earlier rows
 * when the list holds two or three entries, so the last row is always drawn fully opaque.
 */
package com.ralnoto.wisdomtree.course.note.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;

import java.util.ArrayList;

public class BarrageSiteListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<String> nbList;

    public BarrageSiteListAdapter(Context context, ArrayList<String> data) {
        inflater = LayoutInflater.from(context);
        nbList = data;
    }

    /**
     * Replaces the backing list reference and asks the attached list view to redraw; getCount and
     * getView read the new list from then on.
     */
    public void notifyData(ArrayList<String> nbList) {
        this.nbList = nbList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return nbList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertview, ViewGroup parent) {
        View view = convertview;
        if (convertview == null) {
            view = inflater.inflate(R.layout.actiity_scan_barragesite_item, null);
        }
        TextView mTv_data = (TextView) view.findViewById(R.id.mTv_data);
        mTv_data.setText(nbList.get(position).toString());
        // Alpha is reset to opaque first because a recycled row may still carry a dimmed
        // background from an earlier position.
        mTv_data.getBackground().setAlpha(255);
        // With two entries, row 0 gets alpha 120 and row 1 stays 255; with three, rows 0, 1 and 2
        // get 80, 120 and 255; with one entry or four or more, every row stays 255.
        switch (position) {
            case 0:
                if (nbList.size() == 2) {
                    mTv_data.getBackground().setAlpha(120);
                } else if (nbList.size() == 3) {
                    mTv_data.getBackground().setAlpha(80);
                }
                break;
            case 1:
                if (nbList.size() == 3) {
                    mTv_data.getBackground().setAlpha(120);
                }
                break;

        }
        return view;
    }
}
