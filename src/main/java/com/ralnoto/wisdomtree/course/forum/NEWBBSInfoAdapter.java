/*
 * Binds the comments of a forum thread into list rows. Each row shows the author's avatar, name,
 * time and school or class, badges for thread starter and teacher, inline images from the HTML
 * body, attached files and a praise count. getView reuses a view holder per row, rebuilds the
 * attachment view on each bind, and writes small normalisations back into the comment itself.
 * Praise taps are reported through OnPriseClickListener with the row position, while taps on the
 * text are forwarded to the parent ListView as item clicks.
 */
package com.ralnoto.wisdomtree.course.forum;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.course.note.activity.DTO;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.utils.GlideUtils;
import com.ralnoto.wisdomtree.widget.HtmlView;
import com.ralnoto.wisdomtree.widget.MyPictureView1;
import com.ralnoto.wisdomtree.widget.MyPictureView2;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class NEWBBSInfoAdapter extends BaseAdapter implements View.OnClickListener {
    private Context context;
    private ArrayList<BBSComment> list;
    private MyPictureView1.OnPictureListener opListener;
    /**
     * User id of the thread starter; rows whose author id equals it show the louzhu badge. While
     * it is null, the badge appears only on rows whose author id is also null.
     */
    public String TzUserId;
    private int praiseColor;
    private int unPraiseColor;
    private int dp80;
    private OnPriseClickListener listener;
    private GlideUtils.CropCircleTransformation mCircleTransformation;
    public NEWBBSInfoAdapter(Context ctx, ArrayList<BBSComment> list, MyPictureView1.OnPictureListener opListener) {
        super();
        context = ctx;
        this.list = list;
        this.opListener = opListener;
        unPraiseColor = ctx.getResources().getColor(R.color.min_black);
        praiseColor = ctx.getResources().getColor(R.color.green_color);
        this.context = ctx;
        dp80 = ctx.getResources().getDimensionPixelSize(R.dimen.px160);
        mCircleTransformation=new GlideUtils.CropCircleTransformation(ctx);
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
        return position;
    }

    @SuppressLint("DefaultLocale")
    @Override
    public View getView(final int position, View view, final ViewGroup parent) {
        final BBSComment comment = list.get(position);
        // A comment may carry its author in userDtoApp instead of user. Copying it over lets the
        // rest of getView read user only, and the copy stays on the comment for later binds.
        if (null == comment.user) {
            comment.user = comment.userDtoApp;
        }

        NEWBBSInfoHolder holder;
        if (view == null) {
            view = View.inflate(context, R.layout.item_bbsinfo_detail_body, null);
            holder = new NEWBBSInfoHolder();
            holder.mpv1 = (LinearLayout) view.findViewById(R.id.pictureView);
            holder.pictureView2 = (MyPictureView2) view.findViewById(R.id.pictureView2);
            holder.content = (TextView) view.findViewById(R.id.content_bbsinfo_body);
            holder.iv = (ImageView) view.findViewById(R.id.icon_reply);
            holder.name = (TextView) view.findViewById(R.id.name_reply);
            holder.time = (TextView) view.findViewById(R.id.time);
            holder.sc = (TextView) view.findViewById(R.id.sc);
            holder.teacher = view.findViewById(R.id.isteacher_reply);
            holder.louzhu = view.findViewById(R.id.islouzhu_reply);
            holder.i_view = view.findViewById(R.id.i_view);
            holder.count = (TextView) view.findViewById(R.id.i_tv);
            holder.praise = view.findViewById(R.id.praise);
            // One listener, the adapter itself, serves every praise button; the row is identified
            // by the tag that is refreshed on each bind.
            holder.praise.setOnClickListener(this);
            view.setTag(holder);
        } else {
            holder = (NEWBBSInfoHolder) view.getTag();
        }
        // The marker is removed before image sources are read. Because the result is written back,
        // later binds of the same comment find nothing left to remove.
        comment.content = comment.content.replace("_ewebeditor_pa_src", "");
        String[] paths = HtmlView.getImgSrcs(comment.content);
        holder.pictureView2.setUserW(dp80);
        // Cleared on every bind so images from a recycled row do not remain. It is made visible
        // only when the body contains at least one img source.
        holder.pictureView2.clearView();
        if (null != paths && paths.length > 0) {
            holder.pictureView2.setVisibility(View.VISIBLE);
            holder.pictureView2.addNetPicture(paths);
        }

        // A fresh MyPictureView1 is built on each bind and carries the row position as flag and
        // the comment id, so opListener can tell which comment an attachment belongs to.
        holder.mpv1.removeAllViews();
        MyPictureView1 mpv1 = new MyPictureView1(context);
        holder.mpv1.addView(mpv1);
        mpv1.setOnPictureListener(opListener);
        mpv1.setHaveDel(false);
        mpv1.setIsDel(false);
        mpv1.setFlag(position);
        mpv1.setId(comment.id + "");
        mpv1.setUserW(dp80);
        boolean haveAudio = false;
        if (comment.bbsDataApps != null && comment.bbsDataApps.size() > 0) {
            holder.mpv1.setVisibility(View.VISIBLE);
            for (int i = 0; i < comment.bbsDataApps.size(); i++) {
                DTO dto = comment.bbsDataApps.get(i);
                mpv1.setName(dto.name,dto.suffix);
                mpv1.setFileIndex(i);
                // Absolute http or https URLs are used as they are; relative ones are prefixed,
                // e.g. "/a/b.png" becomes IP.BASE_IMG + "/a/b.png".
                if (null != dto.url) {
                    if (dto.url.startsWith("http://") || dto.url.startsWith("https://"))
                        mpv1.addNetPicture(dto.url);
                    else
                        mpv1.addNetPicture(IP.BASE_IMG + dto.url);
                }
                // The suffix is stripped of dots and lowercased before the lookup, so ".MP3" is
                // checked as "mp3".
                if (!haveAudio && "mp3,rm,3gp,swf,wma,asf,wav,aac,mp3pro,vqf,cd,md,midi,mod,vorbis,aif,aiff,au,cda,cmf,dsp,s3u,rmi,mpc,ogg,amr"
                        .contains(dto.suffix.replace(".", "").toLowerCase())) {
                    haveAudio = true;
                }
            }
        } else {
            holder.mpv1.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(comment.content)) {
            // Tags are stripped first and &nbsp; becomes a space before Html.fromHtml decodes the
            // remaining entities.
            holder.content.setText(Html.fromHtml(HtmlView.getTextFromHtml(comment.content).replace("&nbsp;", " ")));
            holder.content.setVisibility(View.VISIBLE);
        } else {
            holder.content.setText("");
            holder.content.setVisibility(View.VISIBLE);
        }
        // A click on the text becomes an item click on the parent, which must be a ListView for
        // the casts to hold. The position passed is the adapter position plus two, so row 0 is
        // reported as 2, together with the id the ListView gives for that position.
        final View finalView = view;
        holder.content.setTag(position);
        holder.content.setOnClickListener(this);
        holder.content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                ((ListView)parent).performItemClick(finalView, position+2, ((ListView)parent).getItemIdAtPosition(position+2));
            }
        });
        // A null avatar URL clears any pending Glide load on the recycled ImageView before the
        // default is set, so a picture from an earlier row cannot land on this one.
        if (null != comment.user.headPicUrl) {
            if (comment.user.headPicUrl.contains("http://") || comment.user.headPicUrl.startsWith("https://")) {
                Glide.with(context).load(comment.user.headPicUrl).asBitmap().placeholder(R.drawable.pic_headpic_default).error(R.drawable.pic_headpic_default).transform(mCircleTransformation).into(holder.iv);
            } else
                Glide.with(context).load(IP.BASE_IMG+comment.user.headPicUrl).asBitmap().placeholder(R.drawable.pic_headpic_default).error(R.drawable.pic_headpic_default).transform(mCircleTransformation).into(holder.iv);
        } else {
            Glide.clear(holder.iv);
            holder.iv.setImageResource(R.drawable.pic_headpic_default);
        }

        holder.name.setText(comment.user.realName);
        holder.time.setText(DateFormat.format("MM月dd kk:mm", comment.createTimeLong));
        // The school name wins; the class name is shown only when the school name is empty.
        if (TextUtils.isEmpty(comment.stuSchoolName))
            holder.sc.setText(comment.stuClassName);
        else
            holder.sc.setText(comment.stuSchoolName);
        if (TextUtils.equals(comment.user.id, TzUserId))
            holder.louzhu.setVisibility(View.VISIBLE);
        else
            holder.louzhu.setVisibility(View.GONE);
        if (comment.isTeacher == 2)
            holder.teacher.setVisibility(View.VISIBLE);
        else
            holder.teacher.setVisibility(View.GONE);
        holder.praise.setTag(position);
        // praiseState 0 draws the empty thumb in the plain colour, and 1 draws the filled thumb in
        // green.
        if (comment.praiseState == 0) {
            holder.i_view.setBackgroundResource(R.drawable.icon_zan_small);
            holder.count.setTextColor(unPraiseColor);
        } else if (comment.praiseState == 1) {
            holder.i_view.setBackgroundResource(R.drawable.smallzan);
            holder.count.setTextColor(praiseColor);
        }
        // Negative counts are shown as 0, e.g. -3 displays "0".
        holder.count.setText((comment.praiseCount <= 0 ? 0 : comment.praiseCount) + "");
        return view;
    }

    private class NEWBBSInfoHolder {
        private LinearLayout mpv1;
        private MyPictureView2 pictureView2;
        private TextView content;
        private TextView count;
        private TextView name;
        private TextView time;
        private TextView sc;
        private View teacher;
        private View louzhu;
        private View i_view;
        private View praise;
        private ImageView iv;
    }

    public void setOnPriseClickListener(OnPriseClickListener listener) {
        this.listener = listener;
    }

    public interface OnPriseClickListener {
        void onPriseClickListener(int flag, View view);
    }

    /**
     * Receives praise-button clicks. The tag is the row position set in getView, so the listener
     * gets that position and the tapped view; without a registered listener the tap is ignored.
     */
    @Override
    public void onClick(View v) {
        if (null != listener) {
            listener.onPriseClickListener((int) v.getTag(), v);
        }
    }
}
