/*
 * Binds a list of LiveReplayInfo items to rows of the livecourse_item_new layout for a live course
 * list. getView reuses recycled rows through a cached ViewHolder. It fills the cover image through
 * Glide, sizes the title by its length, and builds a teacher line from course and speaker names.
 * It shows the student badge and viewing mode, and then either the live badge or a formatted start
 * time. That last choice depends on TimeUtils.timeToThisTime with advanceJoinTime and on the item
 * status. The public list and advanceJoinTime are read at bind time, so changes appear only once
 * rows are rebound.
 */
package com.ralnoto.wisdomtree.livecourse.activity;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.livecourse.utils.LiveReplayInfo;
import com.ralnoto.wisdomtree.livecourse.utils.TimeUtils;
import com.ralnoto.wisdomtree.utils.img.PhotoInitUtils;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class LiveAndVirtualListAdapter extends BaseAdapter {
    public ArrayList<LiveReplayInfo> list;
    private Context ctx;
    private TimeUtils timeUtil;
    private String advanceJoinTime;
    private PhotoInitUtils photoInitUtils;

    public LiveAndVirtualListAdapter(Context context, ArrayList<LiveReplayInfo> list, String advanceJoinTime) {
        this.ctx = context;
        this.list = list;
        this.advanceJoinTime = advanceJoinTime;
        photoInitUtils = new PhotoInitUtils(context);
        // TimeUtils is obtained through getInstance rather than constructed, and this adapter
        // keeps that shared object for every row.
        timeUtil = TimeUtils.getInstance();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids follow list order and are not stable if items are
        // inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holde;
        // Only a freshly inflated row looks up its child views; they are stored in the tag so
        // recycled rows skip findViewById.
        if (convertView == null) {
            convertView = View.inflate(ctx, R.layout.livecourse_item_new, null);
            holde = new ViewHolder();
            holde.liveItem = (ImageView) convertView.findViewById(R.id.live_item);
            holde.myCourse = (TextView) convertView.findViewById(R.id.my_course);
            holde.liveName = (TextView) convertView.findViewById(R.id.live_name);
            holde.teacherName = (TextView) convertView.findViewById(R.id.teacher_name);
            holde.liveType = (RelativeLayout) convertView.findViewById(R.id.live_type);
            holde.living = (TextView) convertView.findViewById(R.id.living);
            holde.notLive = (TextView) convertView.findViewById(R.id.not_live);
            holde.learningStyle = (TextView) convertView.findViewById(R.id.learning_style);
            convertView.setTag(holde);
        } else {
            holde = (ViewHolder) convertView.getTag();
        }
        LiveReplayInfo liveInfo = list.get(position);
        // An empty logo URL loads the default background drawable directly. A failed URL load
        // falls back to the same drawable.
        if (!TextUtils.isEmpty(liveInfo.logoPic)) {
            Glide.with(ctx).load(liveInfo.logoPic).placeholder(R.drawable.live_back_background).error(R.drawable.live_back_background).into(holde.liveItem);
        } else {
            Glide.with(ctx).load(R.drawable.live_back_background).into(holde.liveItem);
        }
        holde.liveName.setText(liveInfo.liveName);


        // The title shrinks in steps as it gets longer: up to 18 characters is 17dip, up to 23 is
        // 14dip, up to 28 is 12dip, anything longer is 10dip. For example, a 20-character name is
        // drawn at 14dip.
        if (liveInfo.liveName.length() <= 18) {
            holde.liveName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        } else if (liveInfo.liveName.length() <= 23) {
            holde.liveName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        } else if (liveInfo.liveName.length() <= 28) {
            holde.liveName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        } else {
            holde.liveName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        }
        // 如果courseName为空的话，则显示老师名字
        if (TextUtils.isEmpty(liveInfo.courseName)) {
            // A speaker name of 10 or more characters is cut to its first 10 plus "...". A name of
            // exactly 10 characters therefore also gets "...".
            if (!TextUtils.isEmpty(liveInfo.speakerName) && liveInfo.speakerName.length() >= 10) {
                holde.teacherName.setText(liveInfo.speakerName.substring(0, 10) + "...");
            } else {
                holde.teacherName.setText(liveInfo.speakerName);
            }
        } else {
            // With a course name present, the line reads "course - speaker", using the same
            // 10-character truncation of the speaker.
            if (!TextUtils.isEmpty(liveInfo.speakerName) && liveInfo.speakerName.length() >= 10) {
                holde.teacherName.setText(liveInfo.courseName + " - " + liveInfo.speakerName.substring(0, 10) + "...");
            } else {
                holde.teacherName.setText(liveInfo.courseName + " - " + liveInfo.speakerName);
            }
        }

        // Only isStudent == 1 shows the my-course badge and viewing mode. Other values hide both
        // with INVISIBLE so the row layout stays the same size.
        if (liveInfo.isStudent == 1) {
            holde.myCourse.setVisibility(View.VISIBLE);
            holde.learningStyle.setVisibility(View.VISIBLE);
            // A null studentInfo or any isWatchOnline other than 1 gives the classroom-viewing
            // text rather than the online text.
            if (liveInfo.studentInfo != null && liveInfo.studentInfo.isWatchOnline == 1) {
                holde.learningStyle.setText("在线观看");
            } else {
                holde.learningStyle.setText("到指定教室观看");
            }
        } else {
            holde.myCourse.setVisibility(View.INVISIBLE);
            holde.learningStyle.setVisibility(View.INVISIBLE);
        }


        // The live badge needs timeToThisTime to return true for the planned start and advance
        // join time, and the status must not be "2". Otherwise the start time is shown instead.
        if (timeUtil.timeToThisTime(liveInfo.planStartTime, advanceJoinTime) && !"2".equals(liveInfo.status)) {
            holde.notLive.setVisibility(View.GONE);
            holde.living.setVisibility(View.VISIBLE);
        } else {
            holde.notLive.setVisibility(View.VISIBLE);
            holde.living.setVisibility(View.GONE);

            // Takes characters 5–9 as month and day, with "-" turned into 月 and 日 appended, then
            // characters 10–15. Shorter strings are shown as they are.
            if (liveInfo.planStartTime.length() >= 16) {
                // Both substring ranges end at or before index 16, so the length check above keeps
                // them in bounds.
                holde.notLive.setText(String.format("%s日%s", liveInfo.planStartTime.substring(5, 10).replace("-", "月"), liveInfo.planStartTime.substring(10, 16)));
            } else {
                holde.notLive.setText(liveInfo.planStartTime);
            }
        }
        return convertView;
    }

    /**
     * Does not notify the list, so rows already on screen keep the old result until they are
     * rebound.
     */
    public void setAdvanceJoinTime(String advanceJoinTime) {
        this.advanceJoinTime = advanceJoinTime;
    }

    /**
     * Holds the row's child views, found once per inflated row and reused each time the row is
     * recycled.
     */
    public static class ViewHolder {
        public ImageView liveItem;
        public TextView liveName;
        public TextView myCourse;
        public TextView teacherName;
        public RelativeLayout liveType;
        public TextView living;
        public TextView notLive;
        public TextView learningStyle;

    }
}
