/*
 * Binds LiveSystemInfo replay entries to expandable rows. Each row has a cover image loaded with
 * Glide, a title whose size depends on its length, a course and speaker line, and a score badge
 * that students see. When an entry has back videos and isExpand is set, a child row is added for
 * each video, showing the watched percentage or a completion icon. Each row Holder caches its
 * inflated child views and re-adds them on every bind, so children are inflated only when a row
 * needs more than it has seen before. Every child shares the listener passed in and is tagged with
 * its row and video index.
 */
package com.ralnoto.wisdomtree.livecourse.adapter;

import android.content.Context;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.livecourse.utils.LiveSystemInfo;
import com.bumptech.glide.Glide;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;

public class LiveRepalyAdapter extends BaseAdapter {
    private ArrayList<LiveSystemInfo> replayInfos;
    private Context ctx;
    private View.OnClickListener onClickListener;
    private int[] colors;
    private boolean isWatched;

    public LiveRepalyAdapter(Context ctx, View.OnClickListener onClickListener, ArrayList<LiveSystemInfo> replayInfos) {
        this.onClickListener = onClickListener;
        this.replayInfos = replayInfos;
        // Cycled by position in getView: row 5 uses index 5 % 4 = 1.
        colors = new int[]{0xFFFD5F5E, 0xFFFFC77D, 0xFF3AE3BC, 0xFFBE90DE};
        this.ctx = ctx;
    }

    @Override
    public int getCount() {
        return replayInfos.size();
    }

    @Override
    public Object getItem(int i) {
        return replayInfos.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.livereplay_item_new, null);
            holder = new Holder();
            holder.liveItem = (ImageView) convertView.findViewById(R.id.live_item);
            holder.liveName = (TextView) convertView.findViewById(R.id.live_name);
            holder.teaName = (TextView) convertView.findViewById(R.id.teaName);
            holder.signin = (TextView) convertView.findViewById(R.id.has_score);
            holder.noVideo = (RelativeLayout) convertView.findViewById(R.id.no_video);
            holder.videoLayout = (LinearLayout) convertView.findViewById(R.id.videoLayout);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        LiveSystemInfo liveSystemInfo = replayInfos.get(position);
        // Replaces null attendance flags with 0 so the later == 1 comparisons never unbox a null.
        if (liveSystemInfo.studentInfo != null) {
            if (liveSystemInfo.studentInfo.isWatchOnline == null) {
                liveSystemInfo.studentInfo.isWatchOnline = 0;
            }
            if (liveSystemInfo.studentInfo.isAgreeLeave == null) {
                liveSystemInfo.studentInfo.isAgreeLeave = 0;
            }
            if (liveSystemInfo.studentInfo.isDoAttendance == null) {
                liveSystemInfo.studentInfo.isDoAttendance = 0;
            }
            if (liveSystemInfo.studentInfo.isCourseEnd == null) {
                liveSystemInfo.studentInfo.isCourseEnd = 0;
            }
        }
        // When there is no logo, the default drawable is loaded explicitly so a recycled ImageView
        // does not keep the previous row's cover.
        if (!TextUtils.isEmpty(liveSystemInfo.logoPic)) {
            Glide.with(ctx).load(liveSystemInfo.logoPic)
                    .placeholder(R.drawable.live_back_background)
                    .error(R.drawable.live_back_background)
                    .into(holder.liveItem);
        } else {
            Glide.with(ctx).load(R.drawable.live_back_background).into(holder.liveItem);
        }

        holder.liveName.setText(liveSystemInfo.liveName);
        // Title size steps down with character count: up to 18 gives 17dip, 19–23 gives 14dip,
        // 24–28 gives 12dip, and longer gives 10dip, so a 20-character name is drawn at 14dip.
        if (holder.liveName.length() <= 18) {
            holder.liveName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        } else if (holder.liveName.length() > 18 && holder.liveName.length() <= 23) {
            holder.liveName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        } else if (holder.liveName.length() > 23 && holder.liveName.length() <= 28) {
            holder.liveName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        } else {
            holder.liveName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        }

        TextPaint paint = holder.liveName.getPaint();
        paint.setFakeBoldText(true);
        // With no course name only the speaker is shown; otherwise the line reads "course -
        // speaker".
        if (TextUtils.isEmpty(liveSystemInfo.courseName)) {
            holder.teaName.setText(liveSystemInfo.speakerName);
        } else {
            holder.teaName.setText(liveSystemInfo.courseName + " - " + liveSystemInfo.speakerName);
        }
        // Only students with studentInfo get a badge. If they watched online or had leave
        // approved, the badge shows either score earned or a prompt to watch the replay. Otherwise
        // it depends on attendance and then on whether the course has ended, which picks between
        // not earned and waiting for the teacher's score.
        if (liveSystemInfo.isStudent == 1 && liveSystemInfo.studentInfo != null) {
            if (liveSystemInfo.studentInfo.isWatchOnline == 1 || liveSystemInfo.studentInfo.isAgreeLeave == 1) {
                if (liveSystemInfo.studentInfo.isDoAttendance == 1) {
                    holder.signin.setVisibility(View.VISIBLE);
                    holder.signin.setText("已获得见面课得分");
                    holder.signin.setBackgroundResource(R.drawable.corner_livereplay_hasscore);
                } else {
                    holder.signin.setVisibility(View.VISIBLE);
                    holder.signin.setText("未获得见面课得分，请观看回放");
                    holder.signin.setBackgroundResource(R.drawable.corner_livereplay_noscore);
                }
            } else {
                if (liveSystemInfo.studentInfo.isDoAttendance == 1) {
                    holder.signin.setVisibility(View.VISIBLE);
                    holder.signin.setText("已获得见面课得分");
                    holder.signin.setBackgroundResource(R.drawable.corner_livereplay_hasscore);
                } else {
                    if (liveSystemInfo.studentInfo.isCourseEnd == 1) {
                        holder.signin.setVisibility(View.VISIBLE);
                        holder.signin.setText("未获得见面课得分");
                        holder.signin.setBackgroundResource(R.drawable.corner_livereplay_noscore);
                    } else {
                        holder.signin.setVisibility(View.VISIBLE);
                        holder.signin.setText("等待老师录入成绩");
                        holder.signin.setBackgroundResource(R.drawable.corner_livereplay_score);
                    }

                }

            }
        } else {
            holder.signin.setVisibility(View.GONE);
        }


        int color = colors[position % colors.length];
        // Cleared first because cached child views are added again below, and a view that still
        // has a parent cannot be added to another layout.
        holder.videoLayout.removeAllViews();
        // No back videos shows the no-video placeholder; child rows are built only for an expanded
        // entry that has videos.
        if (liveSystemInfo.backVideos == null || liveSystemInfo.backVideos.size() <= 0) {
            holder.noVideo.setVisibility(View.VISIBLE);
        } else {
            holder.noVideo.setVisibility(View.GONE);
            if (liveSystemInfo.isExpand) {
                if (liveSystemInfo.backVideos != null && liveSystemInfo.backVideos.size() > 0) {
                    initVideoItemView(holder, liveSystemInfo, parent.getContext(), color, position, liveSystemInfo.isStudent);
                    holder.videoLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.videoLayout.setVisibility(View.GONE);
                }
            } else {
                holder.videoLayout.setVisibility(View.GONE);
            }
        }
        return convertView;
    }


    /**
     * Fills holder.videoLayout with one child per back video, named "liveName-n" from 1. Children
     * come from holder.views where possible, and the cache grows only when this row needs more
     * than it already has. color and flag come from the row position; flag becomes part of each
     * child's tag.
     */
    private void initVideoItemView(Holder holder, LiveSystemInfo replayInfo, Context ctx, int color, int flag, int isStudent) {
        if (holder.views == null) {
            holder.views = new ArrayList<>();
        }
        View childView;
        HolderItem holderItem;

        LiveSystemInfo.StudentInfo studentInfo = replayInfo.studentInfo;
        for (int i = 0; i < replayInfo.backVideos.size(); i++) {
            // Reuses a cached child and its HolderItem; a new child is inflated, given the shared
            // listener once and cached at index i.
            if (i < holder.views.size()) {
                childView = holder.views.get(i);
                holderItem = (HolderItem) childView.getTag(R.id.tag_0);
            } else {
                childView = View.inflate(ctx, R.layout.livereplay_item_child_new, null);
                childView.setOnClickListener(onClickListener);
                holderItem = new HolderItem();
                holderItem.line2 = childView.findViewById(R.id.line2);
                holderItem.videoName = (TextView) childView.findViewById(R.id.videoName);
                holderItem.tv_sign_status = (TextView) childView.findViewById(R.id.tv_sign_status);
                holderItem.iv_sign_status = (ImageView) childView.findViewById(R.id.iv_sign_status);
                childView.setTag(R.id.tag_0, holderItem);
                holder.views.add(childView);
            }

            holderItem.videoName.setText(replayInfo.liveName + "-" + (i + 1));
            LiveSystemInfo.BackVideo backVideo = replayInfo.backVideos.get(i);
            // Per-video progress is shown only when the student watched online or had leave
            // approved; otherwise both indicators are hidden.
            if (studentInfo != null && studentInfo.isWatchOnline != null && (studentInfo.isWatchOnline == 1 || studentInfo.isAgreeLeave == 1)) {
                if (replayInfo.studentInfo != null && replayInfo.studentInfo.isDoAttendance == 1) {
                    holderItem.tv_sign_status.setVisibility(View.GONE);
                    holderItem.iv_sign_status.setVisibility(View.VISIBLE);
                } else {
                    // A zero duration is shown as "0%" directly; dividing by it would give
                    // Infinity or NaN, which new BigDecimal cannot parse.
                    if (backVideo == null || backVideo.duration == 0) {
                        holderItem.tv_sign_status.setVisibility(View.VISIBLE);
                        holderItem.iv_sign_status.setVisibility(View.GONE);
                        holderItem.tv_sign_status.setText("0%");
                    } else {
                        float scale = 0.00f;
                        try {
                            // watchTime is scaled by 60 before the percentage is taken: watchTime
                            // 3 with duration 300 gives 3 × 60 × 100 / 300 = 60, shown as "60%".
                            scale = backVideo.watchTime * 60.0f * 100.0f / backVideo.duration;
                        } catch (Exception e) {

                        }
                        // Rounds half up through the decimal string: 0.5 becomes 1 and 79.5
                        // becomes 80. A scale of 79.5 is still below 80, so it shows "80%" rather
                        // than the icon.
                        int percentage = new BigDecimal(String.valueOf(scale)).setScale(0, RoundingMode.HALF_UP).intValue();
                        holderItem.iv_sign_status.setVisibility(View.GONE);
                        if (scale <= 0) {
                            holderItem.tv_sign_status.setVisibility(View.VISIBLE);
                            holderItem.tv_sign_status.setText("0%");
                        } else if (scale > 0 && scale < 1) {
                            holderItem.tv_sign_status.setVisibility(View.VISIBLE);
                            holderItem.tv_sign_status.setText(percentage + "%");
                        } else if (scale >= 1 && scale < 80) {
                            //2、1-80的，显示百分比
                            holderItem.tv_sign_status.setVisibility(View.VISIBLE);
                            holderItem.tv_sign_status.setText(percentage + "%");
                        } else {
                            //3、80已上，显示图标
                            holderItem.tv_sign_status.setVisibility(View.GONE);
                            holderItem.iv_sign_status.setVisibility(View.VISIBLE);
                        }
                    }
                }

            } else {
                holderItem.tv_sign_status.setVisibility(View.GONE);
                holderItem.iv_sign_status.setVisibility(View.GONE);
            }


            // Non-students never see progress, whatever the branch above decided.
            if (isStudent != 1) {
                holderItem.tv_sign_status.setVisibility(View.GONE);
                holderItem.iv_sign_status.setVisibility(View.GONE);
            }


            // The divider is hidden only under the last video; it is set again on every bind
            // because children are reused across rows.
            if (i == replayInfo.backVideos.size() - 1) {
                holderItem.line2.setVisibility(View.GONE);
            } else {
                holderItem.line2.setVisibility(View.VISIBLE);
            }

            // Records row position and video index, for example "2-0" for the first video of row
            // 2, on the view that carries the shared listener.
            childView.setTag(R.id.tag_1, flag + "-" + i);
            holder.videoLayout.addView(childView);

        }
    }

    /**
     * View references for one child video row, stored on that child under tag_0.
     */
    private class HolderItem {
        private View line2;
        private TextView videoName;
        private ImageView iv_sign_status;
        private TextView tv_sign_status;
    }

    /**
     * View references for one replay row, kept as the row's tag; views caches that row's child
     * video views across binds.
     */
    private class Holder {
        private ImageView liveItem;
        private TextView liveName;
        private TextView teaName;
        private TextView signin;
        private LinearLayout videoLayout;
        private ArrayList<View> views;
        private RelativeLayout noVideo;
    }
}
