/*
 * Builds and drives a note panel for a course page: a chapter title, a note editor with
 * save-and-close, and a pull-to-refresh note list backed by the shared nis list. Callers fill nis
 * with setNotes or add, then call notifyDataSetChanged so the adapter redraws and the list footer
 * state is set. Scroll callbacks trigger loading more at the bottom and start a one-second timer.
 * After about five quiet seconds the timer scrolls back to the remembered postion and reports that
 * scrolling is allowed again. User actions are forwarded to the listener fields, which the host
 * sets.
 */
package com.ralnoto.wisdomtree.course.note.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.course.note.adapter.ViewNoteListAdapter;
import com.ralnoto.wisdomtree.widget.MyListView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class NoteCourseList implements View.OnClickListener,
		ViewNoteListAdapter.OnLookVideoListener, AdapterView.OnItemClickListener,
		MyListView.OnFootClickListener, AbsListView.OnScrollListener, MyListView.OnRefreshListener {
	private View v;
	private View mSaveLayout;
	private TextView mSaveAndClose;
	private MyListView noteList;
	private LinearLayout allnote;
	private EditText mNoteContent;
	private TextView mTime;
	private Context con;
	private TextView chaptername;
	/**
	 * The same list instance is handed to the adapter, so changes here show only after the adapter
	 * is notified.
	 */
	public ArrayList<Note> nis;
	private ViewNoteListAdapter adapter;
	public toActivityListener tListener;
	public addNoteListener aListener;
	public onFootListener fListener;
	public onScrollListener sListener;
	public onItemListener iListener;
	public onRefreshListener oListener;
	public onScrollChangedListener scListener;
	public onLookVideoListener lListener;
	
	private SaveNoteListener saveListener;

	private int postion;

	/**
	 * Handler() binds to the thread that builds this object, so timer messages apply the selection
	 * on that thread; the row selected is one past the note index sent.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			noteList.setSelection(msg.what + 1);
			super.handleMessage(msg);
		}
	};
	private boolean isOnRefresh;
	public interface SaveNoteListener{
		void save(String content);
	}

	public NoteCourseList(Context con) {
		this.con = con;
		v = View.inflate(this.con, R.layout.view_note_course_list, null);
		nis = new ArrayList<Note>();
		initView();
	}

	public View getView() {
		return v;
	}

	/** 清除便签编辑器的焦点 */
	public void clearNoteForcus() {
		mNoteContent.clearFocus();
	}

	/** 切换保存区域的显示状态 */
	public void changeSaveRegionState(boolean b) {
		if (mSaveLayout != null) {
			if (b) {
				mSaveLayout.setVisibility(View.VISIBLE);
			} else {
				mSaveLayout.setVisibility(View.GONE);
			}
		}
	}

	private void initView() {
		mTime = (TextView) v.findViewById(R.id.time);
		mSaveAndClose = (TextView) v.findViewById(R.id.save_and_close);
		mSaveLayout = v.findViewById(R.id.addlayout);
		mNoteContent = (EditText) v.findViewById(R.id.noteContent);
		chaptername =(TextView) v.findViewById(R.id.chaptername);
		allnote=(LinearLayout) v.findViewById(R.id.allnote);
		allnote.setOnClickListener(this);
		mSaveAndClose.setOnClickListener(this);
		noteList = (MyListView) v.findViewById(R.id.noteList);
		adapter = new ViewNoteListAdapter(con, nis);
		adapter.setOnLookVideoListener(this);
		noteList.setAdapter(adapter);
		noteList.setOnItemClickListener(this);
		noteList.setOnFootClickListener(this);
		noteList.setonRefreshListener(this);
		noteList.setOnScrollListener(this);
		// The status bar height falls back to 23dp when the platform dimension is not found.
		int height = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 23, con.getResources()
						.getDisplayMetrics());
		int resourceId = con.getResources().getIdentifier("status_bar_height",
				"dimen", "android");
		if (resourceId > 0) {
			height = con.getResources().getDimensionPixelSize(resourceId);
		}
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.layout);
		ViewGroup.LayoutParams params = layout
				.getLayoutParams();
		// The list area is two-thirds of the screen height minus the status bar and a further
		// 90dp.
		params.height = (int) (AbleApplication.sHeight / 3 * 2 - height - TypedValue
				.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90, con
						.getResources().getDisplayMetrics()));
	}

	private int type;

	/**
	 * The page type is kept in type: 0 marks the list as fully loaded, and 1 lets a scroll to the
	 * bottom request more notes.
	 */
	public void notifyDataSetChanged(int pageType) {
		this.type = pageType;
		setVisibleView(nis.size(), pageType);
	}

	public void clearData() {
		if (nis.size() != 0) {
			nis.clear();
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Formats seconds as zero-padded HH:MM:SS, e.g. 3725 gives 01:02:05; zero or negative gives
	 * 00:00:00.
	 */
	public String getTime(int time) {
		String t = "";
		if (time > 0) {
			if (time / 3600 < 10) {
				t += "0" + time / 3600;
			} else {
				t += time / 3600;
			}
			t += ":";
			if (time / 60 % 60 < 10) {
				t += "0" + time / 60 % 60;
			} else {
				t += time / 60 % 60;
			}
			t += ":";
			if (time % 60 < 10) {
				t += "0" + time % 60;
			} else {
				t += time % 60;
			}
		} else {
			t = "00:00:00";
		}
		return t;
	}

	public void onRefreshComplete() {
		noteList.onRefreshComplete();
	}

	
	 public void setChapterName(CharSequence s){
		 chaptername.setText(s);
	 }

	/**
	 * Besides scrolling now, the index is kept so the idle timer can return to it later.
	 */
	public void setSelection(int i) {
		handler.sendEmptyMessage(i);
		postion = i;
	}

	public String[] getVideoTime() {
		String[] ss = new String[nis.size()];
		for (int i = 0; i < nis.size(); i++) {
			ss[i] = nis.get(i).videoTime;
		}
		return ss;
	}

	public int[] getVideoTimes() {
		int[] ss = new int[nis.size()];
		for (int i = 0; i < nis.size(); i++) {
			ss[i] = getIntTime(nis.get(i).videoTime);
		}
		return ss;
	}

	/**
	 * Returns the index of the first note whose time is later than s, e.g. times 0, 60, 120 with
	 * s=90 give 2; when no note is later it returns 0.
	 */
	public int getVideoTimePostion(int s) {
		int[] ss = new int[nis.size()];
		for (int i = 0; i < nis.size(); i++) {
			ss[i] = getIntTime(nis.get(i).videoTime);
			if (ss[i] > s) {
				return i;
			}
		}

		return 0;
	}

	/**
	 * Parses HH:MM:SS into seconds, e.g. "01:02:05" gives 3725; any parse error, too few parts or
	 * null input is caught and gives 0.
	 */
	public int getIntTime(String videotime) {
		int tt = 0;
		try {
			tt = Integer.parseInt(videotime.split(":")[0]) * 3600
					+ Integer.parseInt(videotime.split(":")[1]) * 60
					+ Integer.parseInt(videotime.split(":")[2]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tt;
	}

	public void setVisibleView(int size, int pageType) {
		if (size > 0) {
			noteList.setVisibility(View.VISIBLE);
			adapter.notifyDataSetChanged();
			if (pageType == 0) {
				noteList.onLoadFinal();
			} else {
				noteList.onLoadComplete();
			}
		} else {
			noteList.setVisibility(View.GONE);
		}
	}

	/**
	 * A page type of 0 replaces the current notes. A position of -1 appends, and any other
	 * position inserts there. The adapter is not notified here.
	 */
	public void setNotes(ArrayList<Note> nis, int pageType, int position) {
		if (pageType == 0) {
			this.nis.clear();
		}
		if (position == -1) {
			this.nis.addAll(nis);
		} else {
			this.nis.addAll(position, nis);
		}
	}

	public void add(int position, Note ni) {
		if (position == -1) {
			this.nis.add(ni);
		} else {
			this.nis.add(position, ni);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.allnote:
			if (tListener != null) {
				tListener.toActivity(allnote);
			}
			break;
		// A save listener, when set, takes the editor text and the add-note listener is then
		// skipped.
		case R.id.save_and_close:
			if(saveListener!=null){
				saveListener.save(mNoteContent.getText().toString());
			}else if(aListener!=null){
				aListener.addNote();
			}
			break;
		default:
			break;
		}
	}

	public void setSaveListener(SaveNoteListener saveListener) {
		this.saveListener=saveListener;
	}

	public void setTime(String t) {
		mTime.setText(t);
	}

	/**
	 * Footer click; fListener must be set before the footer can be clicked.
	 */
	@Override
	public void onClick() {
		fListener.onFoot();
	}

	public interface addNoteListener {
		void addNote();
	}

	public interface toActivityListener {
		void toActivity(View v);
	}

	public void setAddNoteListener(addNoteListener aListener) {
		this.aListener = aListener;
	}

	public void setToActivityListener(toActivityListener tListener) {
		this.tListener = tListener;
	}

	public void setOnLookVideoListener(onLookVideoListener lListener) {
		this.lListener = lListener;
	}

	public interface onLookVideoListener {
		void onLookVideo(View v);
	}

	public interface onFootListener {
		void onFoot();
	}

	public interface onScrollListener {
		void onScroll(boolean isCanScroll);
	}

	@Override
	public void OnLookVideo(View v) {
		// The view's tag holds its Note; its index is kept so the timer can scroll back to it, and
		// indexOf gives -1 if the note is absent.
		Note n = (Note) v.getTag();
		postion = nis.indexOf(n);
		lListener.onLookVideo(v);
	}

	/**
	 * Sums measured heights plus dividers of the first posion rows, building a fresh row view for
	 * each through the adapter.
	 */
	public int getHeight(int posion) {
		int totalHeight = 0;
		for (int i = 0; i < posion; i++) {
			View listItem = adapter.getView(i, null, noteList);
			listItem.measure(0, 0);
			int list_child_item_height = listItem.getMeasuredHeight()
					+ noteList.getDividerHeight();
			// 统计所有子项的总高度
			totalHeight += list_child_item_height;
		}
		return totalHeight;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		iListener.onItemClick(parent, view, position, id);
	}

	public interface onItemListener {
		void onItemClick(AdapterView<?> parent, View view, int position,
				long id);
	}

	public void setOnItemListener(onItemListener iListener) {
		this.iListener = iListener;
	}

	public void setOnFootListener(onFootListener fListener) {
		this.fListener = fListener;
	}

	public void setOnRefreshListener(onRefreshListener oListener) {
		this.oListener = oListener;
	}

	public void setOnScrollChangedListener(onScrollChangedListener scListener) {
		this.scListener = scListener;
	}

	public void setOnScrollListener(onScrollListener sListener) {
		this.sListener = sListener;
	}

	public interface onRefreshListener {
		void onRefresh();
	}

	public interface onScrollChangedListener {
		void onScrollChanged(AbsListView view, int scrollState);
	}

	private boolean isCanScroll = true;

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		// At rest at the last row on a type 1 page, more notes are requested unless the stop
		// followed a pull-to-refresh; the refresh flag is then cleared and the countdown restarts.
		case SCROLL_STATE_IDLE:
			// 当不滚动时
			// 判断滚动到底部

			if (!isOnRefresh
					&& view.getLastVisiblePosition() == view.getCount() - 1
					&& type == 1) {
				fListener.onFoot();
			}
			isOnRefresh=false;
			times = 0;
			start();
			break;
		case SCROLL_STATE_TOUCH_SCROLL:
			// A finger drag stops the countdown, so the list is not pulled back while the user
			// scrolls.
			cancel();
			break;
		case SCROLL_STATE_FLING:
			// A fling marks scrolling as disallowed until the timer runs out; sListener must be
			// set by then.
			isCanScroll = false;
			sListener.onScroll(isCanScroll);
			break;
		}
	}

	int times = 0;
	Timer timer;
	TimerTask timertask;

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	public void start() {
		// Earlier timers are always released first, and a fresh Timer and task are built each
		// time.
		cancel();
		if (timer == null) {
			timer = new Timer();
		}
		if (timertask == null) {
			timertask = new TimerTask() {
				@Override
				public void run() {

					// Runs on the timer thread every second from the start, so the sixth run,
					// about five seconds in, passes the limit.
					times++;
					if (times > 5) {
						isCanScroll = true;
						handler.sendEmptyMessage(postion);
						sListener.onScroll(isCanScroll);
						// Inside the task, cancel() is TimerTask.cancel, which stops only this
						// task; the Timer itself is released by the next outer cancel().
						cancel();
					}
				}
			};
		}
		timer.schedule(timertask, 0, 1000);
	}

	/**
	 * Stops and drops both the Timer and its task; it is safe to call when neither exists.
	 */
	public void cancel() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (timertask != null) {
			timertask.cancel();
			timertask = null;
		}
	}

	@Override
	public void onRefresh() {
		oListener.onRefresh();
		// Marks the refresh so that the next idle stop at the bottom does not also request more
		// notes.
		isOnRefresh = true;
	}
}
