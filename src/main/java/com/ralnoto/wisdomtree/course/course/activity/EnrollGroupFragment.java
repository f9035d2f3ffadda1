/*
 * Switches between two tabs, a course introduction and a course directory, which share the
 * cotainer view. Each tab's fragment is added on its first selection, and after that it is shown
 * or hidden, so its state is kept. The index field skips a tab that is already selected. Key
 * presses go to a registered listener before the default handling, and one result from request 101
 * closes this screen with result 1.
 */
package com.ralnoto.wisdomtree.course.course.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.BaseFragment;
import com.ralnoto.wisdomtree.entity.CourseInfo;

/**
 * 课程介绍与课程目录切换
 */
public class EnrollGroupFragment extends FragmentActivity implements View.OnClickListener {

    private View introduce;
    private View iView;
    private TextView iTv;

    private View teachData;
    private View tView;
    private TextView tTv;

    public TextView enroll;
    public View bottom;

    private FragmentManager manager;
    /**
     * Starts at -1 so the first setChecked call, made from onCreate, always runs.
     */
    private int index = -1;

    /**
     * colorPress marks the selected tab's text and color the unselected one. Both are read once in
     * onCreate.
     */
    private int colorPress, color;

    /**
     * Public so other code can set it. Until it is non-null, the directory tab cannot be selected.
     */
    public CourseInfo info;
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_need_enroll);
        manager = getSupportFragmentManager();
        intent = new Intent();

        colorPress = getResources().getColor(R.color.course_text);
        color = getResources().getColor(R.color.text_color6);

        Intent in = getIntent();
        intent.putExtra("courseId", in.getStringExtra("courseId"));
        intent.putExtra("courseName", in.getStringExtra("courseName"));

        bottom = findViewById(R.id.bottom);
        enroll = (TextView) findViewById(R.id.enroll);

        introduce = findViewById(R.id.introduce);
        iView = findViewById(R.id.i_view);
        iTv = (TextView) findViewById(R.id.i_tv);

        teachData = findViewById(R.id.teach_data);
        tView = findViewById(R.id.t_view);
        tTv = (TextView) findViewById(R.id.t_tv);

        introduce.setOnClickListener(this);
        teachData.setOnClickListener(this);
        // Selects the introduction tab at start, which adds IntroduceFragment.
        onClick(introduce);
    }

    private void setChecked(int index) {
        // Selecting the current tab again does nothing. For example, pressing introduce while
        // index is 0 makes no fragment transaction.
        if (this.index != index) {
            if (index == 0) {
                iView.setBackgroundResource(R.drawable.course_info_press);
                iTv.setTextColor(colorPress);
                tView.setBackgroundResource(R.drawable.course_a_up);
                tTv.setTextColor(color);

                BaseFragment f = (BaseFragment) manager.findFragmentByTag("IntroduceFragment");
                // On first selection the fragment is created and added under its tag, so
                // changeStateListener is not called on it. Later selections find it by tag and
                // show it instead.
                if (f == null) {
                    manager.beginTransaction().add(R.id.cotainer, new IntroduceFragment(), "IntroduceFragment").commit();
                } else {
                    manager.beginTransaction().show(f).commit();
                    f.changeStateListener(true);
                }
                // The other tab's fragment is hidden rather than removed and is told it went
                // inactive. If it was never created there is nothing to hide.
                f = (BaseFragment) manager.findFragmentByTag("CourseDirectoryFragment");
                if (f != null) {
                    manager.beginTransaction().hide(f).commit();
                    f.changeStateListener(false);
                }

            } else {
                tView.setBackgroundResource(R.drawable.course_a_press);
                tTv.setTextColor(colorPress);
                iView.setBackgroundResource(R.drawable.course_info);
                iTv.setTextColor(color);

                BaseFragment f = (BaseFragment) manager.findFragmentByTag("CourseDirectoryFragment");
                if (f == null) {
                    // Mirrors the introduction branch: the directory fragment is added once, then
                    // shown and notified on later selections.
                    manager.beginTransaction().add(R.id.cotainer, new CourseDirectoryFragment(), "CourseDirectoryFragment").commit();
                } else {
                    manager.beginTransaction().show(f).commit();
                    f.changeStateListener(true);
                }

                f = (BaseFragment) manager.findFragmentByTag("IntroduceFragment");
                if (f != null) {
                    manager.beginTransaction().hide(f).commit();
                    f.changeStateListener(false);
                }
            }
            // The index is only updated once both fragments are in their new visibility.
            this.index = index;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.introduce:
                setChecked(0);
                break;
            case R.id.teach_data:
                // A tap on the directory tab is ignored while info is null, so the introduction
                // stays selected.
                if (info != null) {
                    setChecked(1);
                }
                break;
        }
    }

    public interface OnKeyDownListener {
        boolean onKeyListener(int keyCode, KeyEvent event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 101 returning result code 1 or 2 closes this screen, and it passes result 1
        // back to the caller. Other results fall through to the default handling.
        if (requestCode == 101 && (resultCode == 1 || resultCode == 2)) {
            setResult(1);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A listener that returns true consumes the key, for example to handle Back itself.
        // Otherwise the default behaviour runs.
        if (listener != null && listener.onKeyListener(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private OnKeyDownListener listener;

    /**
     * Only one listener is held, and a new call replaces the previous one.
     */
    public void setKeyDownListener(OnKeyDownListener listener) {
        this.listener = listener;
    }

}
