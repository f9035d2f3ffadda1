/*
 * Binds notes to video-note rows, keeping a Holder under tag_0 so recycled rows skip the view
 * lookups, and the Note under tag_1. Tapping the video time label passes that label, whose tag is
 * the Note, to the OnLookVideoListener if one is set. Content text is cut to three lines with a
 * trailing ellipsis.
 */
package com.ralnoto.wisdomtree.course.note.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.course.note.activity.Note;
import com.ralnoto.wisdomtree.widget.HtmlView;

import java.util.ArrayList;

public class ViewNoteListAdapter extends BaseAdapter implements View.OnClickListener {
    private ArrayList<Note> nis;
    private LayoutInflater inflater;
    private OnLookVideoListener listener;

    public interface OnLookVideoListener {
        void OnLookVideo(View v);
    }

    public void setOnLookVideoListener(OnLookVideoListener listener) {
        this.listener = listener;
    }

    public ViewNoteListAdapter(Context context, ArrayList<Note> nis) {
        inflater = LayoutInflater.from(context);
        this.nis = nis;
    }

    @Override
    public int getCount() {
        return nis.size();
    }

    @Override
    public Object getItem(int position) {
        return nis.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        Note ni = nis.get(position);
        // Holder and note use separate tag keys so both survive recycling without overwriting each
        // other.
        Holder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.course_note_list_video, null);
            holder = new Holder();
            holder.tv_video_time = (TextView) view.findViewById(R.id.tv_video_time);
            holder.time = (TextView) view.findViewById(R.id.time);
            holder.fromuser = (TextView) view.findViewById(R.id.fromuser);
            holder.count = (TextView) view.findViewById(R.id.count);
            holder.content = (HtmlView) view.findViewById(R.id.content);

            view.setTag(R.id.tag_0, holder);
        } else {
            holder = (Holder) view.getTag(R.id.tag_0);
        }
        view.setTag(R.id.tag_1, ni);
        // The listener receives the label view, not the row, and reads the Note from this tag.
        holder.tv_video_time.setTag(ni);
        holder.tv_video_time.setOnClickListener(this);
        holder.tv_video_time.setText(ni.videoTime);
        // Shows characters 2 through 15 of createTime, so the string must be at least 16
        // characters long.
        holder.time.setText(ni.createTime.subSequence(2, 16));
        // Compared against the global AbleApplication.userId; only other users' notes with a name
        // show the collected-from line.
        if (!ni.userId.equals(AbleApplication.userId) && !TextUtils.isEmpty(ni.userName)) {
            holder.fromuser.setText("收藏自\t" + ni.userName);
            holder.fromuser.setVisibility(View.VISIBLE);
        } else {
            holder.fromuser.setVisibility(View.GONE);
        }
        holder.count.setText(ni.noteContentCommentCount + "");


        if (!TextUtils.isEmpty(ni.content)) {
            String con = HtmlView.getTextFromHtml(ni.content);
            String[] urls = HtmlView.getImgSrcs(ni.content);
            // Ellipsis and line limit are applied on every bind before the content is set.
            holder.content.getTextView().setEllipsize(TextUtils.TruncateAt.END);
            holder.content.getTextView().setMaxLines(3);
            holder.content.setContent(con, urls);
            holder.content.setVisibility(View.VISIBLE);
        } else {
            // Empty content is cleared as well as hidden, so a recycled row does not keep the
            // previous note's text and images.
            holder.content.setContent("", new String[]{});
            holder.content.setVisibility(View.GONE);
        }


        return view;
    }


    /**
     * Caches the row's views; created once per inflated row and stored under tag_0.
     */
    private class Holder {
        private TextView tv_video_time;
        private TextView time;
        private TextView fromuser;
        private TextView count;
        private HtmlView content;
    }

    @Override
    public void onClick(View v) {
        // Taps do nothing until a listener has been set.
        if (listener != null) {
            listener.OnLookVideo(v);
        }
    }

}
