/*
 * Binds a list of forum topics to recycled forum_item rows. Each row shows the author's avatar, a
 * fresh MyPictureView1 holding the topic's attachments, and a title that may start with one or two
 * inline icons. It also shows the author, school and class, the counters, the praise state, and
 * the content text with images taken from the content HTML. Binding changes the topic itself: it
 * fills user from userDtoApp and strips a marker from content. The praise and reply buttons carry
 * the bound topic as their tag, and clicks go to the listener set through setOnNEWBBSListener with
 * type 1 or 2.
 */
package com.ralnoto.wisdomtree.course.forum;

import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.course.note.activity.DTO;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.widget.HtmlView;
import com.ralnoto.wisdomtree.widget.MyPictureView1;
import com.ralnoto.wisdomtree.widget.MyPictureView2;

import java.util.ArrayList;

public class TopicSelectAdapter extends BaseAdapter implements View.OnClickListener {
    private TopicSelectActivity ctx;
    private ArrayList<NEWBBSTopic> list;
    private MyPictureView1.OnPictureListener opListener;
    /**
     * Pixel size of the px160 dimension, passed as the user width to both picture views of every
     * row.
     */
    private int dp80;
    private TopicSelectActivity listener;
    private int type;


    public TopicSelectAdapter(ArrayList<NEWBBSTopic> list, TopicSelectActivity ctx, MyPictureView1.OnPictureListener opListener) {
        this.list = list;
        this.ctx = ctx;
        this.opListener = opListener;
        dp80 = ctx.getResources().getDimensionPixelSize(R.dimen.px160);
    }

    public void setData(ArrayList<NEWBBSTopic> list) {
        this.list = list;
        notifyDataSetChanged();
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
        // Ids are list positions, so they shift whenever setData supplies a different list.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final NEWBBSTopic topic = list.get(position);
        // Later lines dereference topic.user without a check, so either user or userDtoApp must be
        // non-null.
        if (topic.user == null) {
            topic.user = topic.userDtoApp;
        }
        // Click listeners are set only when a row is inflated, because the adapter is the one
        // shared listener; the row's current topic travels in the tags reset on every bind.
        if (view == null) {
            view = View.inflate(ctx, R.layout.forum_item, null);
            view.findViewById(R.id.praise_bbs).setOnClickListener(this);
            view.findViewById(R.id.reply_bbs).setOnClickListener(this);
        }
        ImageView img = (ImageView) view.findViewById(R.id.head_bbs).findViewById(R.id.frame_image_view);
        // An absolute http or https avatar URL is used as is, otherwise IP.BASE_IMG is prepended;
        // a null URL still calls the loader, with null.
        if (topic.user.headPicUrl != null)
            AbleApplication.iLoader.displayImage(topic.user.headPicUrl.startsWith("http://") || topic.user.headPicUrl.startsWith("https://") ? topic.user.headPicUrl : (IP.BASE_IMG + topic.user.headPicUrl), img);
        else
            AbleApplication.iLoader.displayImage(null, img);
        //初始化图片父容器
        final LinearLayout bbs_datas = (LinearLayout) view.findViewById(R.id.bbs_datas);
        // The container is emptied and given a new MyPictureView1 on each bind, so a recycled row
        // cannot keep the previous topic's attachments.
        bbs_datas.removeAllViews();
        MyPictureView1 mpv1 = new MyPictureView1(ctx);
        bbs_datas.addView(mpv1);
        mpv1.setOnPictureListener(opListener);
        mpv1.setHaveDel(false);
        mpv1.setIsDel(false);
        mpv1.setFlag(position);
        mpv1.setId(topic.id + "");
        mpv1.setUserW(dp80);
        if (topic.bbsDataApps != null && topic.bbsDataApps.size() > 0) {
            bbs_datas.setVisibility(View.VISIBLE);
            // Name and index are set for every attachment, but an attachment with a null url adds
            // no picture.
            for (int i = 0; i < topic.bbsDataApps.size(); i++) {
                DTO dto = topic.bbsDataApps.get(i);
                mpv1.setName(dto.name, dto.suffix);
                mpv1.setFileIndex(i);
                if (dto.url != null) {
                    if (dto.url.startsWith("http://") || dto.url.startsWith("https://")) {
                        mpv1.addNetPicture(dto.url);
                    } else {
                        mpv1.addNetPicture(IP.BASE_IMG + dto.url);
                    }
                }
            }
        } else {
            bbs_datas.setVisibility(View.GONE);
        }
        final MyPictureView2 pictureView = (MyPictureView2) view
                .findViewById(R.id.pictureView);

        // Re-tagged on every bind so a click on a recycled row hands over the topic now shown
        // there.
        view.findViewById(R.id.praise_bbs).setTag(topic);
        view.findViewById(R.id.reply_bbs).setTag(topic);

        // With isTop and isRefined both 0, the title is plain; a non-zero isRefined prepends the
        // img_2130837969 icon, a non-zero isTop prepends img_2130837976, and both prepend both.
        // Each icon src is the drawable id as a decimal string, which MyImageGetter parses back;
        // the title is HTML-encoded so markup in it shows as text.
        if (topic.isTop == 0) {
            if (topic.isRefined == 0) {
                initText(view, R.id.title_bbs, topic.title);
            } else {
                String text = "<img src='" + R.drawable.img_2130837969 + "'/>&nbsp;&nbsp;" + TextUtils.htmlEncode(String.valueOf(topic.title));
                initText(view, R.id.title_bbs, Html.fromHtml(text, new MyImageGetter(), null));
            }
        } else {
            if (topic.isRefined == 0) {
                String text = "<img src='" + R.drawable.img_2130837976 + "'/>&nbsp;&nbsp;" + TextUtils.htmlEncode(String.valueOf(topic.title));
                initText(view, R.id.title_bbs, Html.fromHtml(text, new MyImageGetter(), null));
            } else {
                String text = "<img src='" + R.drawable.img_2130837976 + "'/>&nbsp;&nbsp;<img src='" + R.drawable.img_2130837969 + "'/>&nbsp;&nbsp;" + TextUtils.htmlEncode(String.valueOf(topic.title));
                initText(view, R.id.title_bbs, Html.fromHtml(text, new MyImageGetter(), null));
            }
        }
        // Only the values 1 and 2 change the badge; any other value leaves whatever visibility the
        // recycled row had.
        if (topic.isTeacher == 1) {
            view.findViewById(R.id.isteacher).setVisibility(View.GONE);
        } else if (topic.isTeacher == 2) {
            view.findViewById(R.id.isteacher).setVisibility(View.VISIBLE);
        }
        initText(view, R.id.name_bbs, topic.user.realName);
        initText(view, R.id.time_bbs, topic.createTime);
        view.findViewById(R.id.school_class_name_bbs).setVisibility(View.VISIBLE);
        // A non-empty school gives "school<TAB>class", and a null class then prints as "null".
        // Otherwise a non-empty class is shown alone, and if both are empty the line is hidden.
        if (topic.stuSchoolName != null && !topic.stuSchoolName.isEmpty()) {
            initText(view, R.id.school_class_name_bbs, topic.stuSchoolName + "\t" + topic.stuClassName);
        } else if (topic.stuClassName != null && !topic.stuClassName.isEmpty()) {
            initText(view, R.id.school_class_name_bbs, topic.stuClassName);
        } else {
            view.findViewById(R.id.school_class_name_bbs).setVisibility(View.GONE);
        }
        initText(view, R.id.browse_count, topic.browseCount + "");
        initText(view, R.id.reply_count, topic.replayCount + "");
        // For praiseState 1, the filled icon is shown and the count is coloured #df5d5d through a
        // font tag; any other state shows the default icon and a plain count.
        if (topic.praiseState == 1) {
            view.findViewById(R.id.praise_icon).setBackgroundResource(
                    R.drawable.icon_praise);
            Spanned mSpannedContent = Html
                    .fromHtml("<font color=#df5d5d>" + topic.praiseCount + "</font>");
            initText(view, R.id.praise_countnum, mSpannedContent);
        } else {
            view.findViewById(R.id.praise_icon).setBackgroundResource(
                    R.drawable.icon_praise_default);
            initText(view, R.id.praise_countnum, topic.praiseCount + "");
        }

        view.findViewById(R.id.title_content).setVisibility(View.VISIBLE);
        pictureView.setVisibility(View.VISIBLE);
        pictureView.setUserW(dp80);
        // The marker is removed from the topic's own content, before image sources are read from
        // it.
        if (topic.content != null) {
            topic.content = topic.content.replace("_ewebeditor_pa_src", "");
        }
        String[] paths = topic.content == null ? null : HtmlView.getImgSrcs(topic.content);
        // Cleared on every bind, so a topic without images shows none from the row's earlier
        // topic.
        pictureView.clearView();
        if (paths != null && paths.length > 0) {
            pictureView.addNetPicture(paths);
        }


        // A null content hides the text area; otherwise the HTML is reduced to text by HtmlView.
        if (topic.content == null) {
            view.findViewById(R.id.title_content).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.title_content).setVisibility(View.VISIBLE);
            initText(view, R.id.title_content, HtmlView.getTextFromHtml(topic.content));
        }
        return view;
    }

    /**
     * Each id passed here must belong to a TextView in forum_item.
     */
    private void initText(View parent, int res, CharSequence text) {
        TextView title = (TextView) parent.findViewById(res);
        title.setText(text);
    }

    public void setOnNEWBBSListener(TopicSelectActivity listener) {
        this.listener = listener;
    }

    public interface NEWBBSListener {
        void onBBSClick(NEWBBSTopic topic, int type, View v);
    }

    /**
     * The type field keeps its last value, so an id other than the two buttons reports the type of
     * the previous click.
     */
    @Override
    public void onClick(View v) {
        if (listener != null) {
            switch (v.getId()) {
                case R.id.praise_bbs:
                    //点赞
                    type = 1;
                    break;
                case R.id.reply_bbs:
                    //回复
                    type = 2;
                    break;
                default:
                    break;
            }
            listener.onBBSClick((NEWBBSTopic) v.getTag(), type, v);
        }
    }

    private class MyImageGetter implements Html.ImageGetter {
        @Override
        public Drawable getDrawable(String source) {
            // The source is a drawable resource id written as a string; the bounds are a fixed
            // 32×32 pixels.
            Drawable drawable = ctx.getResources().getDrawable(Integer.parseInt(source));
            drawable.setBounds(0, 0, 32, 32);
            return drawable;
        }
    }
}
