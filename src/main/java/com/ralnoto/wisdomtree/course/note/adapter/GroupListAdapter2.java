/*
 * Feeds an expandable list of chapter groups and also supplies the pinned group header of a
 * GroupListView. Each group's children are its note rows plus one trailing row that either offers
 * to load more notes or says there are none left. Groups are styled by their level. Note rows
 * render HTML text, attachments and an author label. Clicks on the trailing row are passed back by
 * group position to an OnMoreClickListener. A per-group click status is stored in a map for the
 * list view.
 */
package com.ralnoto.wisdomtree.course.note.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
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
import com.ralnoto.wisdomtree.widget.GroupListView;
import com.ralnoto.wisdomtree.widget.HtmlView;
import com.ralnoto.wisdomtree.widget.MyPictureView1;

import java.util.ArrayList;
import java.util.HashMap;

public class GroupListAdapter2 extends BaseExpandableListAdapter implements
        GroupListView.GroupHeaderAdapter, View.OnClickListener {

    private Context context;
    private GroupListView listView;
    private ArrayList<ChapterNote> chaps;

    /**
     * Click status per group position, written and read by the list view through
     * setGroupClickStatus and getGroupClickStatus.
     */
    @SuppressLint("UseSparseArrays")
    private HashMap<Integer, Integer> groupStatusMap = new HashMap<>();
    private OnAddClickListener mListener;
    private OnMoreClickListener ml;
    private MyPictureView1.OnPictureListener opListener;

    public GroupListAdapter2(GroupListView listView, Context context, ArrayList<ChapterNote> chaps) {
        this.listView = listView;
        this.context = context;
        this.chaps = chaps;
    }

    public void setOPListener(MyPictureView1.OnPictureListener opListener) {
        this.opListener = opListener;
    }

    /**
     * Called with childPosition -1 for a group row. A collapsed group returns 0; the last child,
     * which is the trailing row, returns 2; anything else returns 1. For an expanded group with no
     * children, childCount - 1 is -1, so the group row itself returns 2.
     */
    @Override
    public int getGroupHeaderState(int groupPosition, int childPosition) {
        final int childCount = getChildrenCount(groupPosition);
        // 0: header hidden, 2: header pushed up, 1: header visible
        if (childPosition == -1
                && !listView.isGroupExpanded(groupPosition)) {
            return 0;
        } else if (childPosition == childCount - 1) {
            return 2;
        } else {
            return 1;
        }
    }

    @Override
    public int getGroupCount() {
        return chaps.size();
    }

    /**
     * A chapter with five notes has six children, the sixth being the trailing row. An empty
     * chapter list, a null chapter or a chapter with no notes gives zero, so no trailing row is
     * shown either.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        // one extra child for the trailing "load more" row
        return chaps.size() != 0 && chaps.get(groupPosition) != null && chaps.get(groupPosition).notes.size() != 0 ? chaps.get(groupPosition).notes.size() + 1 : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return chaps.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return chaps.get(groupPosition).notes.size() != 0 ? chaps.get(groupPosition).notes.get(childPosition) : null;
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
        return true;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        ChapterNote cha = chaps.get(groupPosition);
        // Group rows are recycled, so each level branch resets text, visibility and colour itself.
        // A level other than 1, 2 or 3 keeps whatever the recycled view last showed.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.group_list_item, null);
        }
        convertView.setTag(cha);
        ImageView iv = (ImageView) convertView.findViewById(R.id.groupIcon);
        TextView tv = (TextView) convertView.findViewById(R.id.groupto);
        View add = convertView.findViewById(R.id.addnote);
        // Level 1 rows act as section titles on a wide_line background, with no icon and no count.
        if (cha.level == 1) {
            tv.setText(cha.number + "\t" + cha.chapterName);
            tv.setTextColor(context.getResources().getColor(R.color.small_black));
            iv.setVisibility(View.INVISIBLE);
            add.setVisibility(View.INVISIBLE);
            convertView.setBackgroundColor(context.getResources().getColor(R.color.wide_line));
        } else if (cha.level == 2) {
            convertView.setBackgroundColor(context.getResources().getColor(R.color.white));
            // A level-2 chapter with isLessonSmall 0 is drawn like a level-3 one, with a count and
            // an expand icon; any other value gets a plain title.
            if(cha.isLessonSmall ==0){
                tv.setText(cha.number + "\t" + cha.chapterName+"("+cha.count+"条)");
                iv.setVisibility(View.VISIBLE);
                add.setVisibility(View.INVISIBLE);
                // The group position is tagged on the add view so onClick can report which group
                // it belongs to.
                add.setTag(groupPosition);
                add.setId(R.id.addnote);
                // Expanded groups get the expand icon and the common colour, and collapsed ones
                // revert; both are set because the view may be recycled from the other state.
                if (isExpanded) {
                    iv.setImageResource(R.drawable.note_expand);
                    tv.setTextColor(context.getResources().getColor(R.color.common));
                } else {
                    iv.setImageResource(R.drawable.note_collapse);
                    tv.setTextColor(context.getResources().getColor(R.color.small_black));
                }
            }else{
                tv.setText(cha.number + "\t" + cha.chapterName);
                tv.setTextColor(context.getResources().getColor(R.color.small_black));
                iv.setVisibility(View.INVISIBLE);
                add.setVisibility(View.INVISIBLE);
            }
        } else if (cha.level == 3) {
            convertView.setBackgroundColor(context.getResources().getColor(R.color.white));
            tv.setText(cha.number + "\t" + cha.chapterName+"("+cha.count+"条)");
            iv.setVisibility(View.VISIBLE);
            add.setVisibility(View.INVISIBLE);
            add.setTag(groupPosition);
            add.setId(R.id.addnote);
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
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View view, ViewGroup parent) {
        // The trailing row is recognised by isLastChild, which matches the extra child counted in
        // getChildrenCount.
        if (isLastChild) {
            // Both child layouts share one recycler, so the view id marks which layout a view came
            // from. A view from the other layout is dropped and a fresh one is inflated.
            if (view == null || view.getId() != R.id.group_list_view) {
                view = View.inflate(context, R.layout.note_list_more, null);
            }
            // The id and the group position are set on every bind: the id for the next recycle
            // check, and the position for onClick.
            view.setId(R.id.group_list_view);
            view.setTag(groupPosition);
            TextView tv = (TextView) view.findViewById(R.id.tv);
            // Type 1 means more notes can be fetched, so the row becomes clickable; otherwise it
            // only shows the end-of-list text.
            if (chaps.get(groupPosition).type == 1) {
                tv.setText("点击加载更多");
                view.setOnClickListener((android.view.View.OnClickListener) this);
            } else {
                tv.setText("无更多笔记");
            }
        } else {
            Note ni = chaps.get(groupPosition).notes.get(childPosition);
            if (view == null || view.getId() != R.id.group_list_view1) {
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
            // Shows characters 2 to 15 of createTime, so the string must hold at least 16
            // characters or subSequence throws.
            time.setText(ni.createTime.subSequence(2, 16));
            // The author label appears only when the note's userId differs from
            // AbleApplication.userId and the note carries a user name.
            if (!ni.userId.equals(AbleApplication.userId) && !TextUtils.isEmpty(ni.userName)) {
                fromuser.setText("收藏自\t" + ni.userName);
                fromuser.setVisibility(View.VISIBLE);
            } else {
                fromuser.setVisibility(View.GONE);
            }
            HtmlView content = (HtmlView) view.findViewById(R.id.content);
            MyPictureView1 note_datas = (MyPictureView1) view.findViewById(R.id.note_datas);
            note_datas.setOnPictureListener(opListener);
            // A note row's tag is the Note itself, while a trailing row's tag is an Integer
            // position; onClick checks the id before casting the tag.
            view.setTag(ni);
            view.setId(R.id.group_list_view1);
            count.setText("" + ni.noteContentCommentCount);
            // HTML content is split into plain text and image sources for HtmlView. Empty content
            // resets the view to blank, so a recycled row shows none of its old text.
            if (!TextUtils.isEmpty(ni.content)) {
                String con = HtmlView.getTextFromHtml(ni.content);
                String[] urls = HtmlView.getImgSrcs(ni.content);
                content.setContent(con, urls);
                content.setVisibility(View.VISIBLE);
            } else {
                content.setContent("", new String[0]);
                content.setVisibility(View.GONE);
            }
            // Attachments from a previous bind are cleared first. Each DataAppDto then adds its
            // name and its picture URL, but only when dataIds is non-empty and appDtos is
            // non-null.
            note_datas.clearView();
            if (!TextUtils.isEmpty(ni.dataIds) && ni.appDtos != null) {
                for (Note.DataAppDto dto : ni.appDtos) {
                    note_datas.setName(dto.qDataName, dto.qDataSuffix);
                    note_datas.addNetPicture(dto.qDataUrl);
                }
            }
        }
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public void configureGroupHeader(View header, int groupPosition,
                                     int childPosition, int alpha) {
        // The pinned header repeats the group row's number, title and count; a level-1 header
        // keeps whatever text it already shows.
        ChapterNote groupData = (ChapterNote) getGroup(groupPosition);
        if (groupData.level != 1) {
            ((TextView) header.findViewById(R.id.groupto)).setText(groupData.number + "\t" + groupData.chapterName + "(" + groupData.count + "条)");
        }
    }

    @Override
    public void setGroupClickStatus(int groupPosition, int status) {
        groupStatusMap.put(groupPosition, status);
    }

    /**
     * A group that has never been given a status reads as 0.
     */
    @Override
    public int getGroupClickStatus(int groupPosition) {
        return groupStatusMap.containsKey(groupPosition) ? groupStatusMap
                .get(groupPosition) : 0;
    }

    /**
     * Both handled ids carry an Integer group position as their tag. For the trailing row, the
     * type 1 check is repeated before the more listener is called.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.addnote) {
            mListener.onAddClick((Integer) v.getTag());
        } else if (v.getId() == R.id.group_list_view) {
            if (chaps.get((Integer) v.getTag()).type == 1) {
                ml.onMoreClick((Integer) v.getTag());
            }
        }
    }

    public interface OnAddClickListener {
        void onAddClick(int i);
    }

    public void setOnAddClickListener(OnAddClickListener listener) {
        this.mListener = listener;
    }

    public interface OnMoreClickListener {
        void onMoreClick(int i);
    }

    public void setOnMoreClickListener(OnMoreClickListener listener) {
        this.ml = listener;
    }
}
