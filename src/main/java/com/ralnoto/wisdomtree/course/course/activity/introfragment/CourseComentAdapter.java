/*
 * Adapter for a course's comments that recycles rows through a ViewHolder kept in each row's tag.
 * It fills the name, creation time and text from the CommentDto at the position, and loads the
 * commenter's photo with Glide cropped to a circle, showing unlogin_head as the placeholder. The
 * list is held by reference, so the owner appends to it and then calls notifyDataSetChanged.
 */
package com.ralnoto.wisdomtree.course.course.activity.introfragment;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.entity.JsonComment.CommentDto;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.utils.GlideUtils.CropCircleTransformation;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * 课程的评论列表
 */
public class CourseComentAdapter extends BaseAdapter {
    private ArrayList<CommentDto> commentList;
    private Context ctx;
    /**
     * Built once and shared by every row's image request.
     */
    private CropCircleTransformation circleTransformation;

    public CourseComentAdapter(Context ctx, ArrayList<CommentDto> commentList) {
        this.ctx = ctx;
        this.commentList = commentList;
        circleTransformation = new CropCircleTransformation(ctx);
    }

    @Override
    public int getCount() {
        return commentList.size();
    }

    @Override
    public Object getItem(int position) {
        return commentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id does not follow a comment when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holde;
        // A new row is inflated and its views looked up once; a recycled row takes the holder from
        // its tag.
        if (convertView == null) {
            holde = new ViewHolder();
            convertView = View.inflate(ctx, R.layout.course_comment_item, null);

            holde.ivCommenterIcon = (ImageView) convertView.findViewById(R.id.iv_commenter_icon);
            holde.tvCommentRealName= (TextView) convertView.findViewById(R.id.tv_comment_real_name);
            holde.tvCreateTimeStr= (TextView) convertView.findViewById(R.id.tv_create_time_str);
            holde.tvCommentContent= (TextView) convertView.findViewById(R.id.tv_comment_content);
            convertView.setTag(holde);
        } else {
            holde = (ViewHolder) convertView.getTag();
        }
        CommentDto comment = commentList.get(position);

        holde.tvCommentRealName.setText(comment.commentRealName);
        // comment.comment must be non-null, since its time and text are read directly.
        holde.tvCreateTimeStr.setText(comment.comment.createTimeStr);
        holde.tvCommentContent.setText(comment.comment.comment);

        if(!TextUtils.isEmpty(comment.photoUrl) && !comment.photoUrl.startsWith("http://") && !comment.photoUrl.startsWith("https://")){
            comment.photoUrl = IP.BASE_IMG +comment.photoUrl;
        }
        Glide.with(ctx).load(comment.photoUrl).asBitmap().transform(circleTransformation).placeholder(R.drawable.unlogin_head).into(holde.ivCommenterIcon);

        return convertView;
    }
    static class ViewHolder {
        public ImageView ivCommenterIcon;
        public TextView tvCommentContent;
        public TextView tvCommentRealName;
        public TextView tvCreateTimeStr;

    }

}
