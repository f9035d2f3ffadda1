/*
 * Feeds a flat list of lessons into a list view, one row per lesson showing a two-digit ordinal,
 * the lesson name and the video length as HH:mm:ss. Rows are recycled through a ViewHolder kept as
 * the view's tag. At most one row is highlighted: notifyDataChanged stores its position and
 * redraws, and getView paints that row green and every other row gray. The list is held by
 * reference, so the owner can refill it and then call notifyDataChanged to show the new rows.
 */
package com.ralnoto.wisdomtree.course.course.activity.introfragment;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.entity.MainCourseInfoJson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class CourseChapterAdapter extends BaseAdapter {

    private ArrayList<CourseChapterSectionFragment.LessonInfos> lessonList;
    private Context ctx;
    /**
     * Position of the highlighted row. The starting value -1 matches no position, so no row is
     * highlighted until notifyDataChanged sets one.
     */
    private int itemTag = -1;
    private int greenColor;
    private int grayColor;
    public CourseChapterAdapter(Context ctx,
                                ArrayList<CourseChapterSectionFragment.LessonInfos> lessonList,
                                MainCourseInfoJson.CourseList courseDet) {
        this.ctx = ctx;
        this.lessonList = lessonList;
        // Both colors are resolved once here so getView does not look them up for every row.
        greenColor = ctx.getResources().getColor(R.color.green_color);
        grayColor = ctx.getResources().getColor(R.color.gray_color);
    }

    @Override
    public int getCount() {
        return lessonList.size();
    }

    @Override
    public Object getItem(int position) {
        return lessonList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holde;
        // A view is inflated and its children looked up only when no recycled view is offered;
        // otherwise the holder stored as its tag is reused.
        if (convertView == null) {
            holde = new ViewHolder();
            convertView = View.inflate(ctx, R.layout.chapter_section_item_buy, null);
            holde.ivIsSee = (ImageView) convertView.findViewById(R.id.iv_issee);
            holde.tvNum = (TextView) convertView.findViewById(R.id.tv_num);
            holde.tvLessonName = (TextView) convertView.findViewById(R.id.tv_lesson_name);
            holde.tvLessonVideoTimeNo = (TextView) convertView.findViewById(R.id.tv_lesson_video_time_no);
            convertView.setTag(holde);
        } else {
            holde = (ViewHolder) convertView.getTag();
        }
        CourseChapterSectionFragment.LessonInfos lesson = getLessonListApps(position);
        // Every bound field is set on each call, because a recycled row may still carry the state
        // of another position.
        holde.ivIsSee.setVisibility(View.GONE);
        holde.tvLessonVideoTimeNo.setVisibility(View.VISIBLE);
        holde.tvLessonVideoTimeNo.setText(getStandardTime(lesson.videoSec));
        int p = position + 1;
        holde.tvLessonName.setText(lesson.name);
        // Pads single-digit ordinals: position 0 shows "01", position 8 shows "09" and position 9
        // shows "10".
        if (position < 9) {
            holde.tvNum.setText("0" + p);
        } else {
            holde.tvNum.setText("" + p);
        }
        // Both branches set all three colors, so a recycled row that was highlighted turns gray
        // again.
        if (position == itemTag) {
            holde.tvNum.setTextColor(greenColor);
            holde.tvLessonName.setTextColor(greenColor);
            holde.tvLessonVideoTimeNo.setTextColor(greenColor);
        } else {
            holde.tvNum.setTextColor(grayColor);
            holde.tvLessonName.setTextColor(grayColor);
            holde.tvLessonVideoTimeNo.setTextColor(grayColor);
        }
        return convertView;
    }

    static class ViewHolder {
        public ImageView ivIsSee;
        public TextView tvNum;
        public TextView tvLessonName;
        public TextView tvLessonVideoTimeNo;
    }


    public void notifyDataChanged(int itemTag) {
        this.itemTag = itemTag;
        notifyDataSetChanged();
    }

    public CourseChapterSectionFragment.LessonInfos getLessonListApps(int position) {
        return lessonList.get(position);
    }

    /**
     * Treats the argument as seconds, converts it to milliseconds and formats it in GMT so the
     * device time zone adds no offset; 3725 gives "01:02:05". The pattern shows only the time
     * within one day.
     */
    public String getStandardTime(long timestamp) {
        SimpleDateFormat sdf= new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+0"));
        Date date = new Date(timestamp * 1000);
        String time = sdf.format(date);
        return sdf.format(date);
    }
}
