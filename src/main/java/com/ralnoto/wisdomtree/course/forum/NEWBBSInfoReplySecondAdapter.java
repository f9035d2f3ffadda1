/*
 * Binds second-level replies under a forum comment into list rows. Each row shows avatar, name,
 * time, a school or class line, inline images, attachments and the text body. getView looks its
 * views up directly on each call, rebuilds the attachment view, and writes the author fallback and
 * cleaned content back into the comment. When any attachment has an audio suffix, the text body is
 * left empty instead of rendered.
 */
package com.ralnoto.wisdomtree.course.forum;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import java.util.Arrays;

public class NEWBBSInfoReplySecondAdapter extends BaseAdapter {
    private GlideUtils.CropCircleTransformation mCircleTransformation;

    private Context context;
    private ArrayList<BBSComment> list;
    private MyPictureView1.OnPictureListener opListener;
    private int dp80;

    public NEWBBSInfoReplySecondAdapter(Context ctx, ArrayList<BBSComment> list, MyPictureView1.OnPictureListener opListener) {
        super();
        this.list = list;
        this.opListener = opListener;
        this.context = ctx;
        dp80 = ctx.getResources().getDimensionPixelSize(R.dimen.px160);
        mCircleTransformation=new GlideUtils.CropCircleTransformation(context);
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

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        BBSComment comment = list.get(position);
        // A reply may carry its author only in userDtoApp. It is copied into user, which the rest
        // of the method reads.
        if (null == comment.user) {
            comment.user = comment.userDtoApp;
        }
        if (view == null) {
            view = View.inflate(context, R.layout.item_bbsinfo_detail_body_second, null);
        }
        ImageView iv = (ImageView) view.findViewById(R.id.fiv);
        if (null != comment.user.headPicUrl) {
            // Both schemes are matched with contains, and any other URL is taken as relative and
            // prefixed with IP.BASE_IMG. A null URL cancels a pending load on the reused view
            // before the default picture is shown.
            if (comment.user.headPicUrl.contains("http://") || comment.user.headPicUrl.contains("https://"))
                Glide.with(context).load(comment.user.headPicUrl).asBitmap().placeholder(R.drawable.pic_headpic_default).error(R.drawable.pic_headpic_default).transform(mCircleTransformation).into(iv);
            else
                Glide.with(context).load(IP.BASE_IMG+comment.user.headPicUrl).asBitmap().placeholder(R.drawable.pic_headpic_default).error(R.drawable.pic_headpic_default).transform(mCircleTransformation).into(iv);
        } else {
            Glide.clear(iv);
            iv.setImageResource(R.drawable.pic_headpic_default);
        }
        TextView name_reply = (TextView) view.findViewById(R.id.name_reply);
        name_reply.setText(comment.user.realName);
        TextView time_reply = (TextView) view.findViewById(R.id.time_reply);
        time_reply.setText(DateFormat.format("MM月dd kk:mm", comment.createTimeLong));
        TextView school_class_name = (TextView) view.findViewById(R.id.school_class_name);
        // The line shows the school name if there is one, otherwise the class name, and it is
        // hidden when both are empty.
        if (TextUtils.isEmpty(comment.stuSchoolName)) {
            if (TextUtils.isEmpty(comment.stuClassName))
                school_class_name.setVisibility(View.GONE);
            else {
                school_class_name.setVisibility(View.VISIBLE);
                school_class_name.setText(comment.stuClassName);
            }
        } else {
            school_class_name.setVisibility(View.VISIBLE);
            school_class_name.setText(comment.stuSchoolName);
        }
        MyPictureView2 pictureView = (MyPictureView2) view.findViewById(R.id.pictureView);
        pictureView.setUserW(dp80);
        // Written back into the comment, so repeat binds start from the cleaned text.
        comment.content = comment.content.replace("_ewebeditor_pa_src", "");
        String[] paths = HtmlView.getImgSrcs(comment.content);
        // Cleared on each bind to drop images left by a recycled row, and made visible only when
        // the body has img sources.
        pictureView.clearView();
        if (null != paths && paths.length > 0) {
            pictureView.setVisibility(View.VISIBLE);
            pictureView.addNetPicture(paths);
        }
        LinearLayout pictureView1 = (LinearLayout) view.findViewById(R.id.pictureView1);
        pictureView1.removeAllViews();
        // A new attachment view is made on each bind, tagged with the row position and comment id
        // for opListener.
        MyPictureView1 mpv1 = new MyPictureView1(context);
        pictureView1.addView(mpv1);
        mpv1.setOnPictureListener(opListener);
        mpv1.setHaveDel(false);
        mpv1.setIsDel(false);
        mpv1.setFlag(position);
        mpv1.setId(comment.id + "");
        mpv1.setUserW(dp80);
        boolean haveAudio = false;
        if (comment.bbsDataApps != null && comment.bbsDataApps.size() > 0) {
            pictureView1.setVisibility(View.VISIBLE);
            for (int i = 0; i < comment.bbsDataApps.size(); i++) {
                DTO dto = comment.bbsDataApps.get(i);
                mpv1.setName(dto.name,dto.suffix);
                if (null != dto.url) {
                    if (dto.url.startsWith("http://") || dto.url.startsWith("https://"))
                        mpv1.addNetPicture(dto.url);
                    else
                        mpv1.addNetPicture(IP.BASE_IMG + dto.url);
                }
                // The list is split on commas, and the normalised suffix must equal one entry
                // exactly. For example, ".AMR" becomes "amr" and matches, while "m" matches none.
                if (!haveAudio && Arrays.asList("mp3,rm,3gp,swf,wma,asf,wav,aac,mp3pro,vqf,cd,md,midi,mod,vorbis,aif,aiff,au,cda,cmf,dsp,s3u,rmi,mpc,ogg,amr"
                        .split(",")).contains(dto.suffix.replace(".", "").toLowerCase())) {
                    haveAudio = true;
                }
            }
        } else {
            pictureView1.setVisibility(View.GONE);
        }
        TextView content_bbsinfo = (TextView) view.findViewById(R.id.content_bbsinfo_body_second);
        // An audio attachment or empty content leaves the body blank but still visible. Otherwise
        // tags are stripped, &nbsp; becomes a space and the rest is decoded as HTML.
        if (!haveAudio && !TextUtils.isEmpty(comment.content)) {
            content_bbsinfo.setText(Html.fromHtml((HtmlView.getTextFromHtml(comment.content)).replace("&nbsp;"," ")));
            content_bbsinfo.setVisibility(View.VISIBLE);
        } else {
            content_bbsinfo.setText("");
            content_bbsinfo.setVisibility(View.VISIBLE);
        }
        return view;
    }
}
