/*
 * Hosts a course's study area as four tabs (教程, 论坛, 作业, 笔记), each a fragment class with a tag and
 * a pair of icons, and opens the first tab through the base class's init. The forum unread count
 * is refreshed when the activity is created and again on each MQTT message. Key-down events go
 * first to one registered OnKeyDownListener, which can consume them before the default handling.
 */
package com.ralnoto.wisdomtree.course.course.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.BaseFragmentGroupActivity;
import com.ralnoto.wisdomtree.course.forum.ForumFragment;
import com.ralnoto.wisdomtree.course.homework.activity.HomeworkFragment;
import com.ralnoto.wisdomtree.course.note.activity.NoteListFragement2;
import com.ralnoto.wisdomtree.utils.MQTTSharedPreferences;

import java.util.ArrayList;

public class StudyGroupFragment extends BaseFragmentGroupActivity {
    public CourseDirResult cr;

    private ArrayList<Tab> tabs;
    private OnKeyDownListener listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tabs = new ArrayList<Tab>();
        int flag = getIntent().getIntExtra("isLetvPlay", 1);
        Log.v("isLetvPlay", flag + "");
        // Each Tab gets its label, the unselected then selected icon, a tag and the fragment class
        // to show.
        tabs.add(new Tab("教程", new int[]{R.drawable.couse_unpress, R.drawable.couse_press},
                "CourseDirectoryFragment", CourseDirectoryFragment.class));
        tabs.add(new Tab("论坛", new int[]{R.drawable.forum_unselected, R.drawable.forum_selected}, "ForumFragment",
                ForumFragment.class));
        tabs.add(new Tab("作业", new int[]{R.drawable.home_work_unpress, R.drawable.home_work_press},
                "HomeworkFragment", HomeworkFragment.class));
        tabs.add(new Tab("笔记", new int[]{R.drawable.noto_unpress, R.drawable.noto_press}, "NoteBookListFragment",
                NoteListFragement2.class));

        init(tabs, 0);
        MQTTSharedPreferences.getInstance().getUnreadMsgCount("bbs");
    }

    @Override
    public boolean onMqttMessageReceived(String topicName, String message) {
        MQTTSharedPreferences.getInstance().getUnreadMsgCount("bbs");
        getposition();
        return super.onMqttMessageReceived(topicName, message);
    }

    public interface OnKeyDownListener {
        boolean onKeyListener(int keyCode, KeyEvent event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A null listener or a false return falls through to the base handling.
        if (listener != null && listener.onKeyListener(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Holds a single listener; a later call replaces the earlier one.
     */
    public void setKeyDownListener(OnKeyDownListener listener) {
        this.listener = listener;
    }
}
