/*
 * Lists ChangeClassInfo rows in which one class at a time is marked as chosen, and reports taps
 * through an ApplyListener. Tapping a row's check image moves the checked style from the previous
 * row to this one and calls the listener with false. Tapping its refresh view calls the listener
 * with true. The adapter keeps the chosen item and the image and text views that currently carry
 * the checked style, so getView can restyle rows as their views are reused.
 */
package com.ralnoto.wisdomtree.course.more.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.entity.ChangeClassInfo;

import java.util.ArrayList;

public class ApplyChangeClassDetailAdapter extends BaseAdapter {
    private ArrayList<ChangeClassInfo> ccis;
    private LayoutInflater li;
    /**
     * The check image and name text last given the checked style; the click handler resets these
     * two before styling the new row.
     */
    private View curImg;
    private TextView curText;
    /**
     * The selected class, kept so each row's style can be set again when its view is reused.
     */
    private ChangeClassInfo curCci;
    private ApplyListener listener;

    public void setListener(ApplyListener listener) {
        this.listener = listener;
    }

    public ApplyChangeClassDetailAdapter(Context ctx, ArrayList<ChangeClassInfo> ccis) {
        this.ccis = ccis;
        li = LayoutInflater.from(ctx);
    }

    @Override
    public int getCount() {
        return ccis.size();
    }

    @Override
    public Object getItem(int position) {
        return ccis.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        // There is no holder here, so the child views are looked up on every bind.
        if (convertView == null) {
            convertView = li.inflate(R.layout.course_more_applychangeclass_detail_item, null);
        }
        final ChangeClassInfo cci = ccis.get(position);
        final TextView className = (TextView) convertView.findViewById(R.id.className);
        final View img = convertView.findViewById(R.id.img);
        View refresh = convertView.findViewById(R.id.refresh);
        className.setText(cci.name);
        // Compared by identity, so the selection follows the same object, not an equal copy. A
        // reused view that showed the chosen row is reset to the unchecked style in the else
        // branch.
        if (cci == curCci) {
            img.setBackgroundResource(R.drawable.checked);
            className.setTextColor(parent.getResources().getColor(R.color.course_text));
            // Pointing curImg at the view that now shows the chosen item means the next tap resets
            // this view and not one that now shows another class.
            curImg = img;
            curText = className;
        } else {
            img.setBackgroundResource(R.drawable.check);
            className.setTextColor(parent.getResources().getColor(R.color.text_color3));
        }
        img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (curImg != null) {
                    curImg.setBackgroundResource(R.drawable.check);
                    curText.setTextColor(parent.getResources().getColor(R.color.text_color3));
                }
                img.setBackgroundResource(R.drawable.checked);
                className.setTextColor(parent.getResources().getColor(R.color.course_text));
                curImg = img;
                curText = className;
                curCci = cci;
                // setListener must have been called before a tap reaches here.
                listener.applyListener(false, cci);
            }
        });
        refresh.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A refresh tap does not change which class is chosen.
                listener.applyListener(true, cci);
            }
        });
        return convertView;
    }

    public interface ApplyListener {
        public void applyListener(boolean isRefresh, ChangeClassInfo cci);
    }

}
