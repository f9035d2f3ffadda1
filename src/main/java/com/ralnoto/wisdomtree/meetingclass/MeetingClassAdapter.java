/*
 * Binds a list of MeetingClassInfo.LiveList entries to list rows, reusing inflated rows through a
 * ViewHolder stored as the row's tag. getView fills null flags with 0, shows a course-name header,
 * loads the speaker avatar through Glide with a circle crop, and splits planStartTime into date
 * and time text. It then picks one of three visibility layouts from status and the flags. When an
 * entry has back videos and isExpand is set, initVideoItemView fills a nested layout with child
 * rows. Those rows are cached in the holder, wired to the shared onClick listener, and tagged with
 * a "position-index" string.
 */
package com.ralnoto.wisdomtree.meetingclass;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.entity.MeetingClassInfo;
import com.ralnoto.wisdomtree.livecourse.utils.LiveSystemInfo;
import com.ralnoto.wisdomtree.livecourse.utils.TimeUtils;
import com.ralnoto.wisdomtree.utils.GlideUtils;
import com.bumptech.glide.Glide;

import java.math.BigDecimal;
import java.util.ArrayList;

public class MeetingClassAdapter extends BaseAdapter {
    /**
     * Held by reference, so getCount and getItem read the caller's list directly; a null list
     * makes getCount throw.
     */
    private ArrayList<MeetingClassInfo.LiveList> liveList;
    private Context ctx;
    /**
     * Attached to each child video row created in initVideoItemView, not to the outer row.
     */
    private View.OnClickListener onClick;
    /**
     * Passed with planStartTime to timeToThisTime when deciding the status "0" layout;
     * setAdvanceJoinTime can replace it between binds.
     */
    private String advanceJoinTime;
    private TimeUtils timeUtil;
    /**
     * One transformation instance is shared by every avatar load in this adapter.
     */
    private GlideUtils.CropCircleTransformation circleTransformation;
    public MeetingClassAdapter(Context context,ArrayList<MeetingClassInfo.LiveList> liveList,
                               View.OnClickListener onClick , String advanceJoinTime) {
        super();
        this.liveList = liveList;
        ctx = context;
        this.onClick = onClick;
        this.advanceJoinTime = advanceJoinTime;
        timeUtil = TimeUtils.getInstance();
        circleTransformation = new GlideUtils.CropCircleTransformation(ctx);
    }

    public int getCount() {
        return liveList.size();
    }

    public Object getItem(int position) {
        return liveList.get(position);
    }

    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order rather than the entry itself.
        return position;
    }

    public View getView(int position, View v, ViewGroup parent) {
        final ViewHolder holde;
        // Only a fresh row is inflated and given a new holder. A recycled row keeps whatever
        // visibility and text its previous entry left, so each branch below sets the views it
        // relies on.
        if (v == null) {
            v = View.inflate(ctx, R.layout.adapter_meetingclass_item, null);
            holde = new ViewHolder();
            holde.ll_coursename = (LinearLayout) v.findViewById(R.id.ll_coursename);
            holde.tv_coursename = (TextView) v.findViewById(R.id.tv_coursename);
            holde.tv_livecourse_theme = (TextView) v.findViewById(R.id.tv_livecourse_theme);
            holde.sceneSignin = (TextView) v.findViewById(R.id.scene_signin);
            holde.ivHeardPic = (ImageView) v.findViewById(R.id.iv_heard_pic);
            holde.tvTeacherName = (TextView) v.findViewById(R.id.tv_teacher_name);
            holde.rl = (RelativeLayout) v.findViewById(R.id.rl_live_tag);
            holde.tvStartTime = (TextView) v.findViewById(R.id.tv_start_time);
            holde.date = (TextView) v.findViewById(R.id.date);
            holde.ivGit = (ImageView) v.findViewById(R.id.iv_git);
            holde.signed_tv = (TextView) v.findViewById(R.id.signed_tv);
            holde.line1 = v.findViewById(R.id.line1);
            holde.sign = (RelativeLayout) v.findViewById(R.id.sign);
            holde.tv_nosign = (TextView) v.findViewById(R.id.tv_nosign);
            holde.tv_signed = (TextView) v.findViewById(R.id.tv_signed);
            holde.tv_signed_locale = (TextView) v.findViewById(R.id.tv_signed_locale);
            holde.zhibo = (RelativeLayout) v.findViewById(R.id.zhibo);
            holde.videoLayout = (LinearLayout) v.findViewById(R.id.videoLayout);
            v.setTag(holde);
        } else {
            holde = (ViewHolder) v.getTag();
        }
        MeetingClassInfo.LiveList liveInfo = liveList.get(position);

        // Null flags are written back as 0 on the entry itself, because the later comparisons such
        // as isWatchOnline == 1 unbox these values and would throw on null.
        if(liveInfo.isWatchOnline == null) liveInfo.isWatchOnline=0;
        if(liveInfo.isAgreeLeave == null) liveInfo.isAgreeLeave=0;
        if(liveInfo.isDoAttendance == null) liveInfo.isDoAttendance=0;
        if(liveInfo.isCourseEnd == null) liveInfo.isCourseEnd=0;

        // index is used as a position into liveList, not as this row's position. Only an entry
        // whose index is 0 shows the header, with the courseName of liveList.get(0); any other
        // valid index hides the whole header layout.
        if(liveInfo.index!=null&&
                (liveList!=null&&liveList.size()>0)&&
                (liveInfo.index<liveList.size()&&liveList.get(liveInfo.index).courseName!=null)){
            if(liveInfo.index!=0){
                holde.ll_coursename.setVisibility(View.GONE);
            }else{
                holde.ll_coursename.setVisibility(View.VISIBLE);
                holde.tv_coursename.setVisibility(View.VISIBLE);
                holde.tv_coursename.setText(liveList.get(liveInfo.index).courseName);
            }
        }else{
            holde.tv_coursename.setVisibility(View.GONE);
        }
        //直播主题
        if (liveInfo.index != null) {
            //直播主题
            holde.tv_livecourse_theme.setText(liveInfo.liveName);
        }
        //直播讲师
        if (liveInfo.speakerName != null) {
            holde.tvTeacherName.setText(liveInfo.speakerName);
        }
        // A speakerName containing an ASCII comma, a full-width comma or an enumeration comma
        // counts as several speakers and gets the shared teachers icon instead of a photo.
        if (liveInfo.speakerName != null && (liveInfo.speakerName.contains(",") || liveInfo.speakerName.contains("，") || liveInfo.speakerName.contains("、"))) {
            Glide.with(ctx).load(R.drawable.icon_teachers).asBitmap().transform(circleTransformation).into(holde.ivHeardPic);
        } else {

            // A single speaker with an image URL loads it, with unlogin_head as placeholder and
            // error image; a null or empty URL loads unlogin_head directly.
            if (!TextUtils.isEmpty(liveInfo.speakerHeaderImg)) {
                Glide.with(ctx).load(liveInfo.speakerHeaderImg).asBitmap().transform(circleTransformation).placeholder(R.drawable.unlogin_head).error(R.drawable.unlogin_head).into(holde.ivHeardPic);
            } else {
                Glide.with(ctx).load(R.drawable.unlogin_head).asBitmap().transform(circleTransformation).into(holde.ivHeardPic);
            }
        }
        //时间戳
        if (liveInfo.planStartTime != null && liveInfo.planStartTime.length() > 17) {
            holde.date.setText(liveInfo.planStartTime.substring(5, 11).replace("-", "/"));
            holde.tvStartTime.setText(liveInfo.planStartTime.substring(11, 16));
        }

        //初始化回放视频列表

        holde.videoLayout.removeAllViews();
        if (liveInfo.backVideos!=null&&liveInfo.backVideos.size()>0){
            // Rows with back videos are rebuilt only when expanded. Collapsing hides the layout
            // and makes the divider INVISIBLE so it keeps its space.
            if (liveInfo.isExpand){
                initVideoItemView(holde , liveInfo , position );
                holde.videoLayout.setVisibility(View.VISIBLE);
                holde.line1.setVisibility(View.VISIBLE);
            }else {
                holde.videoLayout.setVisibility(View.GONE);
                holde.line1.setVisibility(View.INVISIBLE);
            }
        }
        // Status "2" hides the live and date areas and shows the sign area, where setStatus makes
        // exactly one of the three sign labels visible.
        if (("2").equals(liveInfo.status)) {
            holde.sceneSignin.setVisibility(View.GONE);
            holde.zhibo.setVisibility(View.GONE);
            holde.sign.setVisibility(View.VISIBLE);
            holde.date.setVisibility(View.GONE);
            holde.signed_tv.setVisibility(View.GONE);
            // Watching online or approved leave, without attendance, shows the not-signed label.
            // Its text switches to the in-progress wording as soon as any back video has a
            // positive watchTime.
            if (liveInfo.isWatchOnline == 1||liveInfo.isAgreeLeave==1) {
                if (liveInfo.isDoAttendance == 1) {
                    setStatus(holde, View.VISIBLE, View.GONE, View.GONE);
                } else {
                    setStatus(holde, View.GONE, View.VISIBLE, View.GONE);
                    holde.tv_nosign.setText("未签到");
                    if (liveInfo.backVideos!=null&&liveInfo.backVideos.size()>0){
                        for (int i = 0; i < liveInfo.backVideos.size(); i++) {
                            if (liveInfo.backVideos.get(i).watchTime != null && liveInfo.backVideos.get(i).watchTime > 0) {
                                holde.tv_nosign.setText("签到未完成");
                                break;
                            } else {
                                holde.tv_nosign.setText("未签到");
                            }
                        }
                    }
                }
            } else {
                // Entries neither watched online nor on leave show either the signed label plus
                // sceneSignin, or only the on-site label.
                if (liveInfo.isDoAttendance == 1) {
                    setStatus(holde, View.VISIBLE, View.GONE, View.GONE);
                    holde.sceneSignin.setVisibility(View.VISIBLE);
                } else {
                    setStatus(holde, View.GONE, View.GONE, View.VISIBLE);
                    holde.sceneSignin.setVisibility(View.GONE);
                }
            }
        } else if ("0".equals(liveInfo.status) && !timeUtil.timeToThisTime(liveInfo.planStartTime , advanceJoinTime)) {
            holde.sign.setVisibility(View.GONE);
            if (liveInfo.isWatchOnline==0){
                holde.sceneSignin.setVisibility(View.VISIBLE);
            }else{
                holde.sceneSignin.setVisibility(View.GONE);
            }
            holde.date.setVisibility(View.VISIBLE);
            holde.zhibo.setVisibility(View.VISIBLE);
            holde.rl.setVisibility(View.GONE);
            holde.signed_tv.setVisibility(View.GONE);
            holde.tvStartTime.setVisibility(View.VISIBLE);
        } else {
            holde.sign.setVisibility(View.GONE);
            holde.zhibo.setVisibility(View.VISIBLE);
            holde.rl.setVisibility(View.VISIBLE);
            Glide.with(ctx).load(R.drawable.yinbo).centerCrop().into(holde.ivGit);
            holde.tvStartTime.setVisibility(View.GONE);
            // signed_tv appears only when attendance is done and isWatchOnline is 0.
            if (liveInfo.isDoAttendance == 1&&liveInfo.isWatchOnline==0) {
                holde.signed_tv.setVisibility(View.VISIBLE);
            }else{
                holde.signed_tv.setVisibility(View.GONE);
            }
            holde.date.setVisibility(View.GONE);
            if (liveInfo.isWatchOnline == 0) {
                holde.sceneSignin.setVisibility(View.VISIBLE);
            } else {
                holde.sceneSignin.setVisibility(View.GONE);
            }
        }
        return v;
    }

    /**
     * Each argument is a View visibility constant for the signed, not-signed and on-site labels,
     * in that order.
     */
    private void setStatus(ViewHolder h, int signed, int nosign, int signedLocale) {
        h.tv_signed.setVisibility(signed);
        h.tv_nosign.setVisibility(nosign);
        h.tv_signed_locale.setVisibility(signedLocale);
    }

    /**
     * Child rows are reused by index from h.views, which only grows. Surplus cached rows from a
     * longer earlier entry are simply not re-added, since getView already cleared the layout.
     */
    private void initVideoItemView(ViewHolder h, MeetingClassInfo.LiveList info , int position) {
        if (h.views == null) {
            h.views = new ArrayList<View>();
        }
        for (int i = 0 ; i < info.backVideos.size() ; i ++) {
            View item;
            HolderItem hi;
            if (i < h.views.size()) {
                item = h.views.get(i);
                // The child holder is stored under tag_0 so that tag_1 stays free for the position
                // string set below.
                hi = (HolderItem) item.getTag(R.id.tag_0);
            } else {
                item = View.inflate(ctx, R.layout.live_replay_fragment_item_child, null);
                item.setOnClickListener(onClick);
                hi = new HolderItem();
                hi.line2 = item.findViewById(R.id.line2);
                hi.videoName = (TextView) item.findViewById(R.id.videoName);
                hi.tv_sign_status = (TextView) item.findViewById(R.id.tv_sign_status);
                hi.iv_sign_status = (ImageView) item.findViewById(R.id.iv_sign_status);
                item.setTag(R.id.tag_0, hi);
                h.views.add(item);
            }

            // Videos are named after the live entry with a 1-based suffix; the third video of
            // "Talk" reads "Talk-3".
            hi.videoName.setText(info.liveName + "-" + (i+1));

            LiveSystemInfo.BackVideo bv = info.backVideos.get(i);
            //在线观看或请假时显示签到状态，否则隐藏
            if(info.index != null &&
                    (liveList != null && liveList.size() > 0) &&
                    (info.index < liveList.size() && liveList.get(info.index) != null )&&
                    info.isWatchOnline!=null&&(info.isWatchOnline == 1||info.isAgreeLeave == 1)){
                //如果直接签到直播间成功,签到状态显示签到成功
                if(info.isDoAttendance == 1) {
                    hi.tv_sign_status.setVisibility(View.GONE);
                    hi.iv_sign_status.setVisibility(View.VISIBLE);
                }else{
                    // The zero-duration guard keeps the division below from producing infinity or
                    // NaN. A null video or a zero duration shows "0%".
                    if(bv != null && bv.duration != 0) {
                        float watchStatus = 0;
                        try {
                            // Percentage is watchTime × 6000 / duration, for example 30 and 3600
                            // give 50.0. A null watchTime throws when unboxed, is caught, and
                            // leaves watchStatus at 0.
                            watchStatus = bv.watchTime * 60.0F * 100.0F / bv.duration;
                        } catch (Exception e) {
                        }
                        // Going through the float's string form rounds the printed value half-up,
                        // so 79.4 gives 79 and 0.5 gives 1.
                        int progress = (new BigDecimal(String.valueOf(watchStatus))).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                        hi.iv_sign_status.setVisibility(View.GONE);
                        // Values at or below 0 show "0%", values below 80 show the rounded percent
                        // (0.4 shows "0%", 79.6 shows "80%"), and 80 or more shows the icon
                        // instead.
                        if(watchStatus <= 0){
                            hi.tv_sign_status.setVisibility(View.VISIBLE);
                            hi.tv_sign_status.setText("0%");
                        } else if(watchStatus > 0 && watchStatus < 1) {
                            hi.tv_sign_status.setVisibility(View.VISIBLE);
                            hi.tv_sign_status.setText(progress + "%");
                        } else if(watchStatus >= 1 && watchStatus < 80) {
                            hi.tv_sign_status.setVisibility(View.VISIBLE);
                            hi.tv_sign_status.setText(progress + "%");
                        } else {
                            hi.tv_sign_status.setVisibility(View.GONE);
                            hi.iv_sign_status.setVisibility(View.VISIBLE);
                        }
                    }else{
                        hi.tv_sign_status.setVisibility(View.VISIBLE);
                        hi.iv_sign_status.setVisibility(View.GONE);
                        hi.tv_sign_status.setText("0%");
                    }
                }
            }else{
                hi.tv_sign_status.setVisibility(View.GONE);
                hi.iv_sign_status.setVisibility(View.GONE);
            }
            // The divider is hidden only under the last child so the list has no trailing line.
            if(i == info.backVideos.size() - 1) {
                hi.line2.setVisibility(View.GONE);
            } else {
                hi.line2.setVisibility(View.VISIBLE);
            }

            // Tag under tag_1 combines the outer position and the video index, so the second row's
            // third video carries "1-2".
            item.setTag(R.id.tag_1, position + "-" + i);
            h.videoLayout.addView(item);
        }
    }
    /**
     * Per-child-row view references, stored on each child under tag_0.
     */
    private class HolderItem {
        private TextView videoName;
        private ImageView iv_sign_status;
        private TextView tv_sign_status;
        private View line2;
    }
    /**
     * Holds the outer row's views plus views, the child rows cached for reuse across binds of this
     * recycled row.
     */
    public static class ViewHolder {
        public LinearLayout ll_coursename;
        public TextView tv_coursename;
        public TextView tv_livecourse_theme, tvTeacherName, tvStartTime, date, signed_tv, tv_signed, tv_nosign, tv_signed_locale,sceneSignin;
        public ImageView ivHeardPic, ivGit;
        public RelativeLayout rl, sign, zhibo;
        private LinearLayout videoLayout;
        private ArrayList<View> views;
        private View line1;
    }

    /**
     * Only binds after this call see the new value; rows already on screen keep their layout until
     * rebound.
     */
    public void setAdvanceJoinTime(String advanceJoinTime){
        this.advanceJoinTime = advanceJoinTime;
    }
}
