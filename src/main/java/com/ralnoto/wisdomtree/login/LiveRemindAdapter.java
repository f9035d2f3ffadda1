/*
 * Binds a list of LiveReplayInfo entries to live_remind_item rows and reuses inflated rows through
 * a ViewHolder kept in each row's tag. For each row it loads the logo with rounded corners through
 * Glide, sizes the live name by its length, builds a course and speaker line, and shows either the
 * online or the classroom layout.
 */
package com.ralnoto.wisdomtree.login;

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
import com.ralnoto.wisdomtree.utils.GlideUtils;
import com.ralnoto.wisdomtree.utils.img.PhotoInitUtils;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class LiveRemindAdapter extends BaseAdapter {

    private Context ctx;
    /**
     * Holds the list passed to the constructor, not a copy, and getCount and getView read it
     * directly.
     */
    public ArrayList<LiveReplayInfo> list;
    private PhotoInitUtils photoInitUtils;
    private TimeUtils timeUtil;
    private GlideUtils.RoundedCornersTransformation glideRoundTransform;

    public LiveRemindAdapter(Context context, ArrayList<LiveReplayInfo> list) {
        this.ctx = context;
        this.list = list;
        photoInitUtils = new PhotoInitUtils(context);
        timeUtil = TimeUtils.getInstance();
        // Built once here and reused for every row's image.
        glideRoundTransform = new GlideUtils.RoundedCornersTransformation(context, 20, 0);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position itself serves as the id.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holde;
        // Inflates and caches child views only for new rows; recycled rows get their holder back
        // from the tag.
        if (view == null) {
            view = View.inflate(ctx, R.layout.live_remind_item, null);
            holde = new ViewHolder();
            holde.mOnlineRl = (RelativeLayout) view.findViewById(R.id.online_rl);
            holde.mClassroomRl = (RelativeLayout) view.findViewById(R.id.classroom_rl);
            holde.mLiveName = ((TextView) view.findViewById(R.id.live_name));
            holde.mTeacherName = ((TextView) view.findViewById(R.id.teacher_name));
            holde.mLiveItem = (ImageView) view.findViewById(R.id.live_item);
            view.setTag(holde);
        } else {
            holde = (ViewHolder) view.getTag();
        }
        LiveReplayInfo liveInfo = list.get(i);
        // An empty or null logo URL loads the local background with the same rounding, so a
        // recycled row's old picture is always replaced.
        if (!TextUtils.isEmpty(liveInfo.logoPic)) {
            Glide.with(ctx).load(liveInfo.logoPic).asBitmap().transform(glideRoundTransform).placeholder(R.drawable.live_back_background).error(R.drawable.live_back_background).into(holde.mLiveItem);
        } else {
            Glide.with(ctx).load(R.drawable.live_back_background).asBitmap().transform(glideRoundTransform).into(holde.mLiveItem);
        }
        holde.mLiveName.setText(liveInfo.liveName);
        // Text shrinks as the name grows: up to 18 characters gives 17dp, up to 23 gives 14dp, up
        // to 28 gives 12dp, and longer names get 10dp, so a 20-character name shows at 14dp.
        if (liveInfo.liveName.length() <= 18) {
            holde.mLiveName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        } else if (liveInfo.liveName.length() <= 23) {
            holde.mLiveName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        } else if (liveInfo.liveName.length() <= 28) {
            holde.mLiveName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        } else {
            holde.mLiveName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        }
        // Without a course name the line is just the speaker; speaker names of 10 or more
        // characters are cut to the first 10 plus "...", so a 10-character name also gains the
        // dots.
        if (TextUtils.isEmpty(liveInfo.courseName)) {
            if (!TextUtils.isEmpty(liveInfo.speakerName) && liveInfo.speakerName.length() >= 10) {
                holde.mTeacherName.setText(liveInfo.speakerName.substring(0, 10) + "...");
            } else {
                holde.mTeacherName.setText(liveInfo.speakerName);
            }
        } else {
            // With a course name the line reads "course - speaker" with the same cut, and an empty
            // speaker leaves only the course name.
            if (!TextUtils.isEmpty(liveInfo.speakerName) && liveInfo.speakerName.length() >= 10) {
                holde.mTeacherName.setText(liveInfo.courseName + " - " + liveInfo.speakerName.substring(0, 10) + "...");
            } else {
                holde.mTeacherName.setText(TextUtils.isEmpty(liveInfo.speakerName) ? liveInfo.courseName : liveInfo.courseName + " - " + liveInfo.speakerName);
            }
        }
        // Both visibilities are set on every bind because a recycled row keeps the last item's
        // state; only a present studentInfo with isWatchOnline equal to 1 shows the online layout.
        if (liveInfo.studentInfo != null && liveInfo.studentInfo.isWatchOnline == 1) {
            holde.mOnlineRl.setVisibility(View.VISIBLE);
            holde.mClassroomRl.setVisibility(View.GONE);
        } else {
            holde.mOnlineRl.setVisibility(View.GONE);
            holde.mClassroomRl.setVisibility(View.VISIBLE);
        }
        return view;
    }

    /**
     * Caches a row's child views so that findViewById runs only when the row is first inflated.
     */
    public static class ViewHolder {
        public RelativeLayout mOnlineRl;
        public RelativeLayout mClassroomRl;
        public ImageView mLiveItem;
        public TextView mLiveName;
        public TextView mTeacherName;
    }
}
