/*
 * Shows a month grid of 42 day cells (six weeks starting on a Sunday) for the parent calendar
 * screen, marks the days that have schedule entries, and lists the selected day's entries below
 * the grid. Each day cell carries an id from 0 to 41 and its yyyy-MM-dd date in the content
 * description. Those dates are the keys into the map loaded from the server, and they also give
 * the start and end of each query. Month changes, the today button and a returned edit result all
 * end in getCalendarData. Its response, handled in handleMessage, replaces the map, repaints the
 * indicators and rebuilds the selected day's list. Tapping an entry opens CalendarNewActivity
 * through the parent activity.
 */
package com.ralnoto.wisdomtree.calendar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.entity.CalendarInfo;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.widget.PageTop;
import com.baidu.mobstat.StatService;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * 日历月视图界面
 */
public class CalenderMonthActivity extends BaseActivity {

	private LayoutInflater inflater;
	/**
	 * Shared by init and changeMonthListener. After setDaysViewByChangeMonth has walked it across
	 * the grid, it sits on the day after the last cell, so each month change first resets it.
	 */
	private Calendar calendar = Calendar.getInstance();
	/** 星期显示布局：周日、周一...周六 */
	private LinearLayout weeksView;

	/** 日视图根布局，每个 cell 设置自己的 id ，一共 42 个 日期cell */
	private LinearLayout daysView;

	/** 月视图界面下，选中的那一天的日程数据 */
	private LinearLayout scheduleViews;

	/** 标题 */
	private TextView calTitle;

	/** 当前年份，月份 */
	private int year, month;
	/** 每一天的日程数据，key 为 yyyy-MM-dd */
	private HashMap<String, ArrayList<CalendarInfo>> map;
	/** 今天日期：yyyy-MM-dd */
	private String today;

	/**
	 * Title bar owned by the parent CalenderGroupActivity; only its second right button is set
	 * here.
	 */
	private PageTop pt;

	/** 上一个月 下一个月监听 */
	private OnClickListener changeMonthListener;

	/**
	 * Previous and next month buttons; both share changeMonthListener, which tells them apart by
	 * view id.
	 */
	private View last, next;

	/** 当前选中的天的 cell */
	private LinearLayout checkedDayView;

	/** 点击某天 cell 的监听 */
	private OnClickListener dayClickListener;
	/** 今天的 cell */
	private LinearLayout todayView;

	/** 日程数据加载接口 */
	private String url;

	/**
	 * Reflective type of Json, built once in init so gson can fill the generic map in rt.
	 */
	private Type type;

	/** 启动详情activity意图 */
	private Intent intent;

	/** item 点击监听 */
	private OnClickListener itemClickListener;

	/** gson 解析用的 json，里面是按日期分组的 map */
	public class Json {
		/**
		 * Maps yyyy-MM-dd day keys to that day's entries; handleMessage stores it as map.
		 */
		public HashMap<String, ArrayList<CalendarInfo>> rt;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calender_month);
		// Same endpoint as CalenderTodayActivity; here the queried range spans the whole 42-day
		// grid.
		url = IP.ONLINE + "/onlineSchool/app/queryCalendar";
		// init must run first: getCalendarData reads the dates of cells 0 and 41, which exist only
		// after initDaysView has built the grid.
		init();
		getCalendarData();
	}

	private void init() {

		// The cast requires this activity to be hosted inside CalenderGroupActivity; the today
		// button lives on its shared title bar.
		pt = ((CalenderGroupActivity) getParent()).pt;
		pt.setRightBtn2(R.drawable.icon_today, new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The grid is rebuilt from scratch with a fresh Calendar, so initDaysView marks
				// today's cell as checked again. year and month must be set before that call,
				// because its text colours compare each cell's month with this.month.
				daysView.removeAllViews();
				Calendar calendar = Calendar.getInstance();
				year = calendar.get(Calendar.YEAR);
				month = calendar.get(Calendar.MONTH);
				setCalendarTitle();
				initDaysView(calendar);
				getCalendarData();
			}
		});

		today = dateFormat(calendar);

		year = calendar.get(Calendar.YEAR);

		month = calendar.get(Calendar.MONTH);

		type = new TypeToken<Json>() {
		}.getType();

		inflater = LayoutInflater.from(this);
		weeksView = (LinearLayout) findViewById(R.id.weeksView);
		daysView = (LinearLayout) findViewById(R.id.daysView);
		scheduleViews = (LinearLayout) findViewById(R.id.scheduleView);
		calTitle = (TextView) findViewById(R.id.cal_title);

		changeMonthListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Resets the shared calendar to the 1st of the shown month, since the last grid
				// walk left it past the final cell; without this the month step would start from
				// the wrong month.
				calendar.set(year, month, 1);
				switch (v.getId()) {
				case R.id.next:
					calendar.add(Calendar.MONTH, 1);
					break;
				case R.id.last:
					calendar.add(Calendar.MONTH, -1);
					break;
				}
				year = calendar.get(Calendar.YEAR);
				month = calendar.get(Calendar.MONTH);
				setCalendarTitle();
				setDaysViewByChangeMonth(calendar);
				getCalendarData();
			}
		};

		dayClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The content description holds the cell's yyyy-MM-dd date, set in initDaysView or
				// setDaysViewByChangeMonth.
				String clickDay = v.getContentDescription().toString();

				// Today's cell keeps its own highlight. The previously checked cell is reset to
				// the plain background only when it is not today, and the clicked cell gets the
				// selection background only when it is not today.
				if (checkedDayView != null) {
					String checkedDay = checkedDayView.getContentDescription()
							.toString();
					if (!today.equals(checkedDay)) {
						checkedDayView.getChildAt(0).setBackgroundColor(
								0xfff6f6f6);
					}
				}
				if (!clickDay.equals(today)) {
					((LinearLayout) v).getChildAt(0).setBackgroundColor(
							0xffbebebe);
				}

				// Remembered so handleMessage can rebuild this day's list after a reload.
				checkedDayView = (LinearLayout) v;
				setScheduleView(clickDay);
			}
		};
		intent = new Intent(this, CalendarNewActivity.class);
		itemClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag is the CalendarInfo attached in getScheduleView; the reused intent's
				// extras are overwritten on each click.
				CalendarInfo info = (CalendarInfo) v.getTag();
				intent.putExtra("CalendarInfo", info);
				intent.putExtra("from", "update");
				// Launched through the parent activity with request code 2.
				getParent().startActivityForResult(intent, 2);
			}
		};

		last = findViewById(R.id.last);
		last.setOnClickListener(changeMonthListener);
		next = findViewById(R.id.next);
		next.setOnClickListener(changeMonthListener);

		setCalendarTitle();
		initWeeksView();
		// initDaysView moves the Calendar it is given, hence a fresh instance rather than the
		// calendar field.
		initDaysView(Calendar.getInstance());
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	/**
	 * yyyy-MM-dd
	 */
	private String dateFormat(Calendar calendar) {
		// Produces the key format shared by content descriptions, the today field, the query range
		// and the map keys.
		return DateFormat.format("yyyy-MM-dd", calendar.getTime()).toString();
	}

	/**
	 * 设置标题时间
	 */
	private void setCalendarTitle() {
		// month is zero-based, so the + 1 makes March show as 3.
		calTitle.setText(year + "年" + (month + 1) + "月");
	}

	/**
	 * 周日、周一...周六
	 */
	private void initWeeksView() {
		// Each column is one seventh of sWidth, and header cells are half that height; for
		// example, 1080 gives 154 by 77.
		int cHight = AbleApplication.sWidth / 7;
		LinearLayout.LayoutParams weekParams = new LinearLayout.LayoutParams(
				cHight, cHight / 2);
		LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		String[] weeks = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };
		for (String s : weeks) {
			LinearLayout week = new LinearLayout(this);
			week.setLayoutParams(weekParams);
			// The 1-pixel left and bottom padding lets the outer background show as grid lines
			// around the label.
			week.setPadding(1, 0, 0, 1);
			week.setBackgroundColor(0xffbebebe);
			TextView tv = new TextView(this);
			tv.setLayoutParams(tvParams);
			tv.setText(s);
			tv.setBackgroundColor(0xffe5e5e5);
			tv.setTextSize(12);
			tv.setGravity(Gravity.CENTER);
			if (s.equals("周六") || s.equals("周日")) {
				tv.setTextColor(0xffdf5d5d);
			} else {
				tv.setTextColor(0xff333333);
			}
			week.addView(tv);
			weeksView.addView(week);
		}
	}

	/**
	 * 这里一共有 42 个日期 cell
	 */
	private void initDaysView(Calendar calendar) {

		// Day cells are square, one seventh of sWidth on each side.
		int cHight = AbleApplication.sWidth / 7;

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		/**
		 * 确定第一行开始的周日
		 */
		getStartDay(calendar);
		// After getStartDay, the calendar sits on the Sunday that opens the first row. id counts 0
		// to 41 across six rows of seven, and the other methods look cells up by these ids.
		int id = 0;
		for (int i = 0; i < 6; i++) {
			LinearLayout view = new LinearLayout(this);
			view.setOrientation(LinearLayout.HORIZONTAL);
			view.setLayoutParams(params);
			for (int x = 0; x < 7; x++) {
				/**
				 * calendar_cell
				 */
				LinearLayout cell = (LinearLayout) inflater.inflate(
						R.layout.calendar_cell, null);
				/**
				 * 这里的cell 是一个垂直的 linearlayout
				 */
				cell.setLayoutParams(new LinearLayout.LayoutParams(cHight,
						cHight));

				/**
				 * 如果是上个月 下个月就用另一种文字颜色
				 */
				TextView dayTv = (TextView) cell.findViewById(R.id.tv);

				// This local month shadows the field; cells outside this.month get the other-month
				// text colour.
				int month = calendar.get(Calendar.MONTH);

				dayTv.setText(calendar.get(Calendar.DAY_OF_MONTH) + "");
				if (month == this.month) {
					dayTv.setTextColor(0xff333333);
				} else {
					dayTv.setTextColor(0xff999999);
				}

				// Today's cell is highlighted wherever it falls in the grid, including the leading
				// or trailing days of a neighbouring month, and it becomes the checked day.
				if (isToDay(calendar)) {
					cell.getChildAt(0).setBackgroundColor(0xff008573);
					dayTv.setTextColor(0xfff6f6f6);
					checkedDayView = cell;
					todayView = cell;
				}

				cell.setOnClickListener(dayClickListener);

				cell.setContentDescription(dateFormat(calendar));

				cell.setId(id);
				id++;

				// Advances one day per cell, so the 42 cells always cover six consecutive weeks.
				calendar.add(Calendar.DAY_OF_MONTH, 1);

				view.addView(cell);
			}
			daysView.addView(view);
		}
	}

	/**
	 * 上一个月 下一个月
	 */
	private void setDaysViewByChangeMonth(Calendar calendar) {
		// Clears the selection. It is set again only if today lies inside the newly shown month;
		// otherwise no day list appears after the reload.
		checkedDayView = null;
		scheduleViews.removeAllViews();
		getStartDay(calendar);
		// Reuses the 42 cells built by initDaysView and only relabels them. Every background is
		// reset so that an earlier selection or today highlight does not linger.
		for (int i = 0; i < 42; i++) {
			LinearLayout cell = (LinearLayout) daysView.findViewById(i);
			TextView dayTv = (TextView) cell.findViewById(R.id.tv);

			int month = calendar.get(Calendar.MONTH);

			dayTv.setText(calendar.get(Calendar.DAY_OF_MONTH) + "");
			if (month == this.month) {
				// Unlike initDaysView, this highlights today only when it belongs to the shown
				// month.
				if (isToDay(calendar)) {
					cell.getChildAt(0).setBackgroundColor(0xff008573);
					dayTv.setTextColor(0xfff6f6f6);
					checkedDayView = cell;
				} else {
					cell.getChildAt(0).setBackgroundColor(0xfff6f6f6);
					dayTv.setTextColor(0xff333333);
				}
			} else {
				cell.getChildAt(0).setBackgroundColor(0xfff6f6f6);
				dayTv.setTextColor(0xff999999);
			}
			cell.setContentDescription(dateFormat(calendar));
			calendar.add(Calendar.DAY_OF_MONTH, 1);
		}
	}

	private boolean isToDay(Calendar calendar) {
		return dateFormat(calendar).equals(today);
	}

	/**
	 * 确定某个月显示的第一个周日
	 * 
	 * @return 返回yyyy-MM-dd 格式
	 */
	private String getStartDay(Calendar calendar) {
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so stepping back day - 1 days
		// lands on the Sunday on or before the 1st. A month starting on a Wednesday (4) steps back
		// 3 days; one starting on a Sunday (1) stays put.
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		int day = calendar.get(Calendar.DAY_OF_WEEK);
		calendar.add(Calendar.DAY_OF_MONTH, -day + 1);
		return DateFormat.format("yyyy-MM-dd", calendar.getTime()).toString();
	}

	/**
	 * 设置日程标记点：有重要日程为红点，否则为黑点
	 */
	private void setCalendarView() {
		// Days with no key in map keep their current indicator, and an empty list clears it.
		// Otherwise a single entry with isImportant 1 is enough to make it red instead of black.
		for (int i = 0; i < 42; i++) {
			LinearLayout cell = (LinearLayout) daysView.findViewById(i);

			String day = cell.getContentDescription().toString();
			ArrayList<CalendarInfo> infos = map.get(day);
			View point = cell.findViewById(R.id.indicate);
			if (infos != null) {
				if (infos.size() != 0) {
					int it = 0;
					for (CalendarInfo info : infos) {
						if (info.isImportant == 1) {
							it += 1;
						}
					}
					if (it > 0) {
						point.setBackgroundResource(R.drawable.point_red);
					} else {
						point.setBackgroundResource(R.drawable.point_black);
					}
				} else {
					point.setBackgroundColor(0x00ffffff);
				}
			}
		}
	}

	/**
	 * 设置月视图日程信息
	 */
	private void setScheduleView(String day) {

		scheduleViews.removeAllViews();
		// Old rows are removed first in every case; nothing is added before the first response
		// arrives or for a day without an entry.
		if (map == null) {
			return;
		}
		ArrayList<CalendarInfo> infos = map.get(day);
		if (infos == null) {
			return;
		}

		for (CalendarInfo info : infos) {
			scheduleViews.addView(getScheduleView(info, day));
		}
	}

	/**
	 * 获取某个时间下的日程视图
	 */
	public View getScheduleView(CalendarInfo info, String dayKey) {
		View view = inflater.inflate(R.layout.calendar_today_lv_item, null);
		view.setOnClickListener(itemClickListener);
		TextView task = (TextView) view.findViewById(R.id.task_type);
		TextView time = (TextView) view.findViewById(R.id.task_time);
		task.setText("课程任务");
		task.setTextColor(0xff17b592);
		// isImportant 0 gets the plain time colour; any other value gets the highlight colour.
		if (info.isImportant == 0) {
			time.setTextColor(0xff999999);
		} else {
			time.setTextColor(0xfffd5f5e);
		}
		if (info.isTimeLimit == 0) {
			time.setText("全天");
		} else {
			// Timed entries show the hours and minutes after the T in calendarDate; for example,
			// T09:30:00 gives 09:30.
			String[] s = info.calendarDate.split("T")[1].split(":");
			time.setText(s[0] + ":" + s[1]);
		}
		View rightView = view.findViewById(R.id.view);
		// Entries without an id lose their arrow and stop responding. setClickable(false) must
		// come after setOnClickListener, which makes the view clickable again.
		if (info.id == null) {
			rightView.setVisibility(View.GONE);
			view.setClickable(false);
		} else {
			rightView.setVisibility(View.VISIBLE);
		}
		TextView content = (TextView) view.findViewById(R.id.content);
		content.setText(info.content);
		content.setTextColor(0xff262626);

		// The tag carries the entry to itemClickListener.
		view.setTag(info);

		return view;
	}

	private void getCalendarData() {
		pd.show();
		hashMap.clear();
		// The range runs from the first to the last grid cell, so the neighbouring-month days
		// shown in the grid are queried too.
		String start = daysView.findViewById(0).getContentDescription()
				.toString();
		String end = daysView.findViewById(41).getContentDescription()
				.toString();
		// hashMap was cleared above, so no parameter from an earlier request remains; pd is
		// dismissed in handleMessage case 1.
		hashMap.put("usersId", AbleApplication.userId);
		hashMap.put("startTime", start);
		hashMap.put("endTime", end);
		// The final 1 matches case 1 in handleMessage.
		ThreadPoolUtils.execute(handler, url, hashMap, 1);
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			pd.dismiss();
			// The response replaces the whole map. Indicators are then repainted and, if a day is
			// checked, its list is rebuilt from the new data.
			Json json = gson.fromJson((String) msg.obj, type);
			map = json.rt;
			setCalendarView();

			if (checkedDayView != null) {
				setScheduleView(checkedDayView.getContentDescription()
						.toString());
			}

			break;
		default:
			break;
		}
		return super.handleMessage(msg);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only resultCode 1 reloads the current grid range.
		if (resultCode == 1) {
			getCalendarData();
		}
	}
}
