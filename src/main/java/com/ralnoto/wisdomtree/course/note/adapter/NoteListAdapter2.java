/*
 * Feeds chapter groups and their notes to a GroupListView that pins a floating group header. Each
 * group with notes gets one extra trailing child row. That row shows either a load-more prompt or
 * a no-more message. Tapping the prompt passes the group index to the registered
 * OnMoreClickListener, and setData then redraws from the same list. Note rows show time, collector
 * name, comment count, HTML text and attachments, and tapping an attachment picture opens it in
 * one reusable dialog that desDialog dismisses.
 */
package com.ralnoto.wisdomtree.course.note.adapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.course.note.activity.ChapterNote;
import com.ralnoto.wisdomtree.course.note.activity.Note;
import com.ralnoto.wisdomtree.utils.img.PhotoViewAttacher;
import com.ralnoto.wisdomtree.widget.GroupListView;
import com.ralnoto.wisdomtree.widget.HtmlView;
import com.ralnoto.wisdomtree.widget.MyPictureView1;
import com.ralnoto.wisdomtree.widget.NoteImageView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 我的笔记列表adapter
 */
@SuppressLint("SimpleDateFormat")
public class NoteListAdapter2 extends BaseExpandableListAdapter implements GroupListView.GroupHeaderAdapter, View.OnClickListener {

    /**
     * Per-group click status written by setGroupClickStatus and read by getGroupClickStatus; a
     * group that was never set reads as 0.
     */
    @SuppressLint("UseSparseArrays")
    private HashMap<Integer, Integer> groupStatusMap = new HashMap<Integer, Integer>();
    private Context context;
    /**
     * Id of the viewing user; note rows whose owner differs from it show the collected-from line.
     */
    private String userId;
    /**
     * Created lazily by showImage and reused for every picture until desDialog clears it.
     */
    private Dialog imagedialog;
    private GroupListView listView;
    /**
     * Chapter groups backing the list; the caller's list itself is held, so changes made to it
     * appear after notifyDataSetChanged.
     */
    private ArrayList<ChapterNote> chaps;
    /**
     * Called from onClick with the group index; it must be set before any load-more row is tapped,
     * since onClick calls it directly.
     */
    private OnMoreClickListener ml;

    public interface OnMoreClickListener {
        public void onMoreClick(int index);
    }

    public void setOnMoreClickListener(OnMoreClickListener ml) {
        this.ml = ml;
    }

    /**
     * The type argument is not read; the call only asks the list to redraw from the current chaps.
     */
    public void setData(int type) {
        notifyDataSetChanged();
    }

    /**
     * The image click listener argument is not stored; picture taps are routed to showImage
     * instead.
     */
    public NoteListAdapter2(GroupListView listView, Context context, ArrayList<ChapterNote> chaps,
                            NoteImageView.OnImageClickListener onImageClickListener, String userId) {
        this.listView = listView;
        this.context = context;
        this.chaps = chaps;
        this.userId = userId;
    }

    @Override
    public int getGroupHeaderState(int groupPosition, int childPosition) {
        // Example: a group with 3 notes has childCount 4, so child 3 (the load-more row) reports 2
        // and children 0 to 2 report 1; childPosition -1 on a collapsed group reports 0.
        int childCount = getChildrenCount(groupPosition);
        // 0: header hidden, 2: header pushed up, 1: header visible
        if (childPosition == -1 && !listView.isGroupExpanded(groupPosition))
            return 0;
        else if (childPosition == childCount - 1)
            return 2;
        else
            return 1;
    }

    @Override
    public int getGroupCount() {
        return chaps.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Adds one to the note count for the trailing load-more row, e.g. 3 notes give 4 children;
        // null or empty groups get no children, not even that row.
        return chaps.size() == 0 || chaps.get(groupPosition) == null || chaps.get(groupPosition).notes.size() == 0 ? 0 : chaps.get(groupPosition).notes
                .size() + 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return chaps.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Index notes.size() is the load-more row, which getChildView draws without a note.
        return chaps.get(groupPosition).notes.size() == 0 ? null : chaps.get(groupPosition).notes.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, which is why they are not reported as stable.
        return false;
    }

    /**
     * Styles the row by level. Level 1 is a plain header on the wide-line background with no icon.
     * Level 2 shows the count and icon unless isLessonSmall is nonzero. Level 3 always shows them,
     * and expanded groups use the expand icon and common color.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ChapterNote cha = chaps.get(groupPosition);
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.group_list_item, null);
        }
        // The tag holds the ChapterNote so handlers on the row can read the group data.
        convertView.setTag(cha);
        ImageView iv = (ImageView) convertView.findViewById(R.id.groupIcon);
        TextView tv = (TextView) convertView.findViewById(R.id.groupto);
        // Reset first because a recycled row may still carry the highlight color of an expanded
        // group; level 1 rows and small lessons rely on this reset.
        tv.setTextColor(context.getResources().getColor(R.color.small_black));
        if (cha.level == 1) {
            tv.setText(cha.number + "\t" + cha.chapterName);
            iv.setVisibility(View.INVISIBLE);
            convertView.setBackgroundColor(context.getResources().getColor(R.color.wide_line));
        } else if (cha.level == 2) {
            convertView.setBackgroundColor(context.getResources().getColor(R.color.white));
            if (cha.isLessonSmall == 0) {
                tv.setText(cha.number + "\t" + cha.chapterName + "(" + cha.count + "条)");
                iv.setVisibility(View.VISIBLE);
                if (isExpanded) {
                    iv.setImageResource(R.drawable.note_expand);
                    tv.setTextColor(context.getResources().getColor(R.color.common));
                } else {
                    iv.setImageResource(R.drawable.note_collapse);
                    tv.setTextColor(context.getResources().getColor(R.color.small_black));
                }
            } else {
                tv.setText(cha.number + "\t" + cha.chapterName);
                iv.setVisibility(View.INVISIBLE);
            }
        } else if (cha.level == 3) {
            convertView.setBackgroundColor(context.getResources().getColor(R.color.white));
            tv.setText(cha.number + "\t" + cha.chapterName + "(" + cha.count + "条)");
            iv.setVisibility(View.VISIBLE);
            if (isExpanded) {
                iv.setImageResource(R.drawable.note_expand);
                tv.setTextColor(context.getResources().getColor(R.color.common));
            } else {
                iv.setImageResource(R.drawable.note_collapse);
                tv.setTextColor(context.getResources().getColor(R.color.small_black));
            }
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {
        if (isLastChild) {
            // Load-more and note rows use different layouts, so the view id marks which layout a
            // recycled view holds, and a view with another id is inflated fresh.
            if (view == null || view.getId() != R.id.note_list_view) {
                view = View.inflate(context, R.layout.note_list_more, null);
            }
            view.setId(R.id.note_list_view);
            // onClick reads this group index to know which group to load more for.
            view.setTag(groupPosition);
            TextView tv = (TextView) view.findViewById(R.id.tv);
            // Type 1 marks a group with more notes to fetch, and only then is the row made
            // clickable; onClick checks type again, so a recycled row that keeps the listener does
            // nothing once the type changes.
            if (chaps.get(groupPosition).type == 1) {
                tv.setText("点击加载更多");
                view.setOnClickListener(this);
            } else {
                tv.setText("无更多笔记");
            }
        }else{
        Note ni = chaps.get(groupPosition).notes.get(childPosition);

        // Same recycle check as the load-more branch; note_list_view1 marks the note layout.
        if (view == null || view.getId() != R.id.note_list_view1) {
            view = View.inflate(context, R.layout.course_note_list_item2, null);
        }
        TextView count = (TextView) view.findViewById(R.id.count);
        LinearLayout video_time = (LinearLayout) view.findViewById(R.id.video_time);
        TextView tv_video_time = (TextView) view.findViewById(R.id.tv_video_time);
        if (TextUtils.isEmpty(ni.videoTime)) {
            video_time.setVisibility(View.GONE);
        } else {
            video_time.setVisibility(View.VISIBLE);
            tv_video_time.setText(ni.videoTime);
        }
        TextView time = (TextView) view.findViewById(R.id.time);
        TextView fromuser = (TextView) view.findViewById(R.id.fromuser);
        // Shows characters 2 through 15 of createTime, so the string must be at least 16
        // characters long.
        time.setText(ni.createTime.subSequence(2, 16));
        // The collected-from line appears only for notes owned by another user that carry a user
        // name.
        if (!ni.userId.equals(userId) && !TextUtils.isEmpty(ni.userName)) {
            fromuser.setText("收藏自\t" + ni.userName);
            fromuser.setVisibility(View.VISIBLE);
        } else {
            fromuser.setVisibility(View.GONE);
        }
        HtmlView content = (HtmlView) view.findViewById(R.id.content);
        MyPictureView1 note_datas = (MyPictureView1) view.findViewById(R.id.note_datas);
        // A fresh listener is set on each bind so a tap shows the current bitmap; only showPicture
        // acts, and it ignores null bitmaps.
        note_datas.setOnPictureListener(new MyPictureView1.OnPictureListener() {
            @Override
            public void showPicture(Bitmap bm) {
                if (bm != null) {
                    showImage(bm);
                }
            }

            @Override
            public void onUpdatePicture(int picIndex, int mpvIndex, boolean isDel, String id) {
            }


            @Override
            public void onAudioClick(int index, int id) {

            }
        });
        // The tag holds the Note for click handlers; the id is set so the next recycle check
        // recognises this layout.
        view.setTag(ni);
        view.setId(R.id.note_list_view1);
        count.setText("" + ni.noteContentCommentCount);

        if (!TextUtils.isEmpty(ni.content)) {
            // Plain text and image sources are pulled separately from the note HTML and handed to
            // HtmlView together.
            String con = HtmlView.getTextFromHtml(ni.content);
            String[] urls = HtmlView.getImgSrcs(ni.content);
            content.setContent(con, urls);
            content.setVisibility(View.VISIBLE);
        } else {
            content.setVisibility(View.GONE);
        }
        // Cleared before refilling because a recycled view still holds the previous note's
        // attachments.
        note_datas.clearView();
        // Attachments are added only when dataIds is non-empty and appDtos is present; each dto
        // adds a name with its suffix and one network picture.
        if (!TextUtils.isEmpty(ni.dataIds) && ni.appDtos != null) {
            for (Note.DataAppDto dto : ni.appDtos) {
                note_datas.setName(dto.qDataName, dto.qDataSuffix);
                note_datas.addNetPicture(dto.qDataUrl);
            }
        }
        }
        return view;
    }

    /**
     * Keeps one dialog and replaces its content each call with a new ImageView sized to the screen
     * dimensions held in AbleApplication.
     */
    private void showImage(Bitmap bm) {
        if (imagedialog == null) {
            imagedialog = new Dialog(context, R.style.dialogStyle);
        }
        ImageView image = new ImageView(context);
        image.setImageBitmap(bm);
        image.setBackgroundColor(Color.parseColor("#CC000000"));
        new PhotoViewAttacher(context, image);
        imagedialog.setContentView(image, new ViewGroup.LayoutParams(AbleApplication.sWidth, AbleApplication.sHeight));
        imagedialog.show();
    }

    /**
     * Dismisses and drops the picture dialog, so the next showImage builds a new one.
     */
    public void desDialog() {
        if (imagedialog != null) {
            imagedialog.dismiss();
            imagedialog = null;
        }
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public void configureGroupHeader(View header, int groupPosition, int childPosition, int alpha) {
        // Sets the pinned header text to number, name and count; for level 1 groups the header
        // text is left as it was, and childPosition and alpha are not read.
        ChapterNote groupData = (ChapterNote) getGroup(groupPosition);
        if (groupData.level != 1) {
            ((TextView) header.findViewById(R.id.groupto)).setText(groupData.number + "\t" + groupData.chapterName + "("
                    + groupData.count + "条)");
        }
    }

    @Override
    public void setGroupClickStatus(int groupPosition, int status) {
        groupStatusMap.put(groupPosition, status);
    }

    @Override
    public int getGroupClickStatus(int groupPosition) {
        if (groupStatusMap.containsKey(groupPosition)) {
            return groupStatusMap.get(groupPosition);
        } else {
            return 0;
        }
    }

    @Override
    public void onClick(View v) {
        // Only load-more rows carry this id and a group-index tag; type is checked again so a
        // recycled row for a finished group does nothing.
        if (v.getId() == R.id.note_list_view) {
            if (chaps.get((int) v.getTag()).type == 1) {
                ml.onMoreClick((int) v.getTag());
            }
        }
    }
}
