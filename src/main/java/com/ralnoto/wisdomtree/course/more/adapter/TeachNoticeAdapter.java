/*
 * Lists teaching notices in course_share_item rows. Each TeachNoticeInfo fills the author photo, a
 * time-and-name line, an optional title, and an HtmlView body whose image taps go to the listener
 * given to the constructor. It also shows a teacher badge when userType is "1", and a preview of
 * the first comment with the comment count. Line limits are set once when a row is inflated. The
 * other fields are set again on each bind, so reused rows do not keep values from an earlier
 * notice.
 */
package com.ralnoto.wisdomtree.course.more.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.entity.ShareInfo;
import com.ralnoto.wisdomtree.entity.TeachNoticeInfo;
import com.ralnoto.wisdomtree.entity.CList;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.utils.StringToImg;
import com.ralnoto.wisdomtree.widget.HtmlView;
import com.ralnoto.wisdomtree.widget.NoteImageView.OnImageClickListener;

import java.util.ArrayList;

public class TeachNoticeAdapter extends BaseAdapter {
    private ArrayList<TeachNoticeInfo> infos;
    private Context ctx;
    private OnImageClickListener listener;

    public TeachNoticeAdapter(Context ctx, ArrayList<TeachNoticeInfo> infos, OnImageClickListener listener) {
        this.ctx = ctx;
        this.infos = infos;
        this.listener = listener;
    }

    public int getCount() {
        return infos.size();
    }

    /**
     * getItem returns null and getItemId returns 0 for every position.
     */
    public ShareInfo getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        TeachNoticeInfo info = infos.get(position);
        if (convertView == null) {
            convertView = View.inflate(ctx, R.layout.course_share_item, null);
            HtmlView hv = (HtmlView) convertView.findViewById(R.id.hv);
            // The body is cut to three lines and the first comment to two, each ending in an
            // ellipsis. Set only at inflation, these limits stay on the view when it is reused.
            hv.getTextView().setMaxLines(3);
            hv.getTextView().setEllipsize(TextUtils.TruncateAt.END);
            TextView one = (TextView) convertView.findViewById(R.id.first);
            one.setMaxLines(2);
            one.setEllipsize(TextUtils.TruncateAt.END);
        }
        ImageView img = (ImageView) convertView.findViewById(R.id.frame_image_view);
        if (info.photoUrl != null) {
            AbleApplication.iLoader.displayImage(
                    info.photoUrl.startsWith("http://") ? info.photoUrl : IP.BASE_IMG + info.photoUrl, img);
        } else {
            // With no photo, the loader is still called, with a null address.
            AbleApplication.iLoader.displayImage(null, img);
        }
        TextView name = (TextView) convertView.findViewById(R.id.name);
        String str = info.days + "&nbsp;&nbsp;来自：&nbsp;" + "<font color=#17B592>" + info.realName + "</font>";
        name.setText(Html.fromHtml(str));
        TextView title = (TextView) convertView.findViewById(R.id.title);
        // A null or empty title hides the title view. VISIBLE is set explicitly because a reused
        // row may have hidden it.
        if (TextUtils.isEmpty(info.title)) {
            title.setVisibility(View.GONE);
        } else {
            title.setVisibility(View.VISIBLE);
            title.setText(info.title);
        }
        HtmlView hv = (HtmlView) convertView.findViewById(R.id.hv);
        // The image-tap listener is set again on each bind.
        hv.setOnImageClickListener(listener);
        hv.setContent(info.text, info.imgs);
        View teacher = convertView.findViewById(R.id.teacherImg);
        // Compared as the string "1", so a null userType hides the badge.
        if ("1".equals(info.userType)) {
            teacher.setVisibility(View.VISIBLE);
        } else {
            teacher.setVisibility(View.GONE);
        }
        View com = convertView.findViewById(R.id.com);
        // The preview shows only when the comment list has at least one entry. The count shown is
        // commentCount as given, not the size of the list.
        if (info.comments != null && info.comments.CList != null && info.comments.CList.size() != 0) {
            com.setVisibility(View.VISIBLE);
            TextView count = (TextView) convertView.findViewById(R.id.commentCount);
            count.setText(info.commentCount + "条评论");
            CList cd = info.comments.CList.get(0);
            TextView one = (TextView) convertView.findViewById(R.id.first);
            // The commenter's name is followed by a full-width colon and the comment in grey
            // markup. The whole string is passed to StringToImg.formatString with the context.
            String first = cd.commentRealName + "：" + "<font color=#999999>" + cd.comment + "</font>";
            one.setText(StringToImg.formatString(first, ctx));
        } else {
            // Hidden explicitly because a reused row may have shown a preview for an earlier
            // notice.
            com.setVisibility(View.GONE);
        }
        return convertView;
    }
}
