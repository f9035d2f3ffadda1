/*
 * Renders question rows for a course: asker avatar and name, date, teacher badge, answer count,
 * praise state and count, solved state, and the topic text. Each bind looks up its views afresh
 * with findViewById instead of caching them. Taps on the praise area go through the adapter's own
 * onClick. It reads back an action type from the view's content description and the row position
 * from its tag, then passes both to the QuestionListener given to setListener. Without a listener,
 * taps are ignored.
 */
package com.ralnoto.wisdomtree.course.course.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.entity.QueInfo;
import com.ralnoto.wisdomtree.utils.StringToImg;

import java.util.ArrayList;

public class QueAdapter extends BaseAdapter implements View.OnClickListener {
    private Context context;
    private ArrayList<QueInfo> questions;
    private QuestionListener listener;


    public QueAdapter(Context context, ArrayList<QueInfo> questions) {
        this.context = context;
        this.questions = questions;
    }

    public void setListener(QuestionListener mListener){

        this.listener = mListener;
    }

    @Override
    public int getCount() {
        return questions.size();
    }

    @Override
    public QueInfo getItem(int position) {
        return questions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        QueInfo q = questions.get(position);
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.comment_item, null);

        }

        ImageView head = (ImageView) convertView.findViewById(R.id.fiv)
                .findViewById(R.id.frame_image_view);
        AbleApplication.iLoader.displayImage(q.userAskedBy.headPic, head);
        TextView name = (TextView) convertView.findViewById(R.id.name);
        name.setText(q.userAskedBy.name);
        TextView time = (TextView) convertView.findViewById(R.id.time);
        // Keeps the first 10 characters, so createTimeStr must be at least that long or substring
        // throws.
        time.setText(q.createTimeStr.substring(0, 10));
        View isTeacher = convertView.findViewById(R.id.isTeacher);
        if(q.teacherAnswer){
            isTeacher.setVisibility(View.VISIBLE);
        }else{
            isTeacher.setVisibility(View.GONE);
        }
        TextView comment = (TextView) convertView.findViewById(R.id.comment);
        // Caps the shown count at 999: 42 shows "42", while 1200 shows "999".
        comment.setText(q.answersCount<999?q.answersCount+"":999+"");

        LinearLayout praiseL=(LinearLayout)convertView.findViewById(R.id.praiseL);
        praiseL.setOnClickListener(this);
        // The content description carries the action type (here always "1") and the tag carries
        // the row position. onClick parses both back, so a tap on row 3 calls praiseOrNoOnClick(1,
        // 3).
        praiseL.setContentDescription("1");
        praiseL.setTag(position);
        View praiseImg = convertView.findViewById(R.id.praiseImg);
        if(q.approveAndOppose==0){
            praiseImg.setBackgroundResource(R.drawable.praise_icon_b);
        }else{
            praiseImg.setBackgroundResource(R.drawable.praise_icon_a);
        }
        TextView praise = (TextView) convertView.findViewById(R.id.praise);
        praise.setText(q.approveCount<999?q.approveCount+"":999+"");
        TextView isSolve = (TextView) convertView.findViewById(R.id.isSolve);
        // A null or empty isSelected marks the question unsolved in grey; any other value marks it
        // solved, with text color 0xff008573.
        if (q.isSelected == null
                || "".equals(q.isSelected)) {
            isSolve.setText("待解决");
            isSolve.setTextColor(0xff999999);
        } else {
            isSolve.setText("已解决");
            isSolve.setTextColor(0xff008573);
        }
        TextView content = (TextView) convertView.findViewById(R.id.content);
        content.setText(StringToImg.formatString(q.topic, context));

        return convertView;
    }

    @Override
    public void onClick(View v) {
        if(listener!=null){
            listener.praiseOrNoOnClick(Integer.parseInt(v.getContentDescription().toString()),(int)v.getTag());
        }
    }

    public interface QuestionListener{
        public void praiseOrNoOnClick(int type,int position);
    }

}
