package com.ralnoto.wisdomtree.teacher;

import android.os.Bundle;
import android.view.KeyEvent;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.BaseFragmentGroupActivity;
import com.ralnoto.wisdomtree.course.forum.ForumFragment;

import java.util.ArrayList;

/**
 * @description
 *              TODO(教师端课程主界面：论坛、学习进度、批阅、事务处理四个tab)
 *              Fragment counterpart of GroupActivity. The tabs read courseId, courseName,
 *              classes, isTeacher and recruitId from this activity's intent.
 */
public class TeacherGroupFragment extends BaseFragmentGroupActivity {

	private ArrayList<Tab> tabs;
	private OnKeyDownListener listener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tabs = new ArrayList<Tab>();
		tabs.add(new Tab("论坛", new int[] { R.drawable.form_unpress, R.drawable.form_press },
				"ForumFragment", ForumFragment.class));
		tabs.add(new Tab("学习进度", new int[] { R.drawable.progress_unpress, R.drawable.progress_press },
				"ProgressFragment", ProgressFragment.class));
		tabs.add(new Tab("批阅", new int[] { R.drawable.py_unpress, R.drawable.py_press },
				"ReadOverListFragment", ReadOverListFragment.class));
		tabs.add(new Tab("事务处理", new int[] { R.drawable.sw_unpress, R.drawable.sw_press },
				"AffairFragment", AffairFragment.class));
		init(tabs, 0);
	}

	/**
	 * Lets the shown tab close its own panels on back first. A hidden tab passes null here.
	 */
	public void setListener(OnKeyDownListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A listener returning true has consumed the back key, so the screen stays open.
		if (keyCode == KeyEvent.KEYCODE_BACK && listener != null && listener.onKeyListener()) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public interface OnKeyDownListener {
		boolean onKeyListener();

		boolean changeStateListener(boolean isShow);
	}
}
