/*
 * Builds a date-and-time picker from up to six WheelViews inflated from R.layout.time_pick and
 * added to this LinearLayout. init() must run before the other public methods, because it looks up
 * every wheel and the title. It seeds each wheel from the current Calendar time, and it hides the
 * hour, minute and second wheels when asked. Listeners on the year and month wheels swap the day
 * wheel between four adapters of 28 to 31 days, using the Gregorian leap-year rule. getTime()
 * reads the wheel indices back and turns them into zero-padded strings.
 */
package com.ralnoto.wisdomtree.timepick;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class TimePicker extends LinearLayout {
	
	private WheelView          wv_day;
	private WheelView          wv_year;
	private WheelView          wv_month;
	private WheelView          wv_hours;
	private WheelView          wv_mins;
	private WheelView          wv_secs;
	/**
	 * The year wheel covers START_YEAR to END_YEAR inclusive, and its index is year - START_YEAR
	 * (2024 gives index 34). getTime and both listeners add START_YEAR back to recover the year.
	 */
	private int                START_YEAR = 1990, END_YEAR = 2100;
	/**
	 * Two-digit zero padding used by getTime, so 5 becomes "05". It is only assigned in init.
	 */
	private DecimalFormat      decimal;
	
	private TextView           title;
	public TimePicker(Context context){
		super(context);
	}
	
	public TimePicker(Context context, AttributeSet attrs){
		super(context, attrs);
	}
	
	/**
	 * The same array is filled and returned by every getTime call, so a later call overwrites an
	 * array an earlier caller still holds.
	 */
	private String[] times = new String[6];
	
	public void init(Context mainContext, boolean showHour, boolean showSecs){
		
		decimal = new DecimalFormat("00");
		
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based (January is 0), which matches the month wheel's index
		// directly. The checks below add 1 before looking the month up in the lists.
		final int month = calendar.get(Calendar.MONTH);
		final int day = calendar.get(Calendar.DATE);
		int hours = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		int secound = calendar.get(Calendar.SECOND);
		
		// Calendar month numbers with 31 and with 30 days, kept as strings so they can be matched
		// against String.valueOf(month + 1). February is in neither list and falls through to the
		// leap-year test.
		final String[] str_big = { "1", "3", "5", "7", "8", "10", "12" };
		final String[] str_little = { "4", "6", "9", "11" };
		final List<String> list_big = Arrays.asList(str_big);
		final List<String> list_little = Arrays.asList(str_little);
		
		// Inflated without a parent; its layout params are given when it is added at the end of
		// init.
		View parentView = LayoutInflater.from(mainContext).inflate(R.layout.time_pick, null);
		
		title = (TextView) parentView.findViewById(R.id.title);
		
		// years
		wv_year = (WheelView) parentView.findViewById(R.id.year);
		wv_year.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR));
		wv_year.setCyclic(true);
		wv_year.setLabel("年");
		wv_year.setCurrentItem(year - START_YEAR);
		
		// months
		wv_month = (WheelView) parentView.findViewById(R.id.month);
		wv_month.setAdapter(new NumericWheelAdapter(1, 12, "%02d"));
		wv_month.setCyclic(true);
		wv_month.setLabel("月");
		wv_month.setCurrentItem(month);
		
		// days
		final NumericWheelAdapter adapter28 = new NumericWheelAdapter(1, 28, "%02d");
		final NumericWheelAdapter adapter29 = new NumericWheelAdapter(1, 29, "%02d");
		final NumericWheelAdapter adapter30 = new NumericWheelAdapter(1, 30, "%02d");
		final NumericWheelAdapter adapter31 = new NumericWheelAdapter(1, 31, "%02d");
		
		wv_day = (WheelView) parentView.findViewById(R.id.day);
		wv_day.setCyclic(true);
		wv_day.setLabel("日");
		// Example: March is month 2, so "3" is found in list_big and the wheel gets 31 days.
		// February 2000 is divisible by 400, so it gets 29 days. February 1900 is divisible by 100
		// but not by 400, so it gets 28.
		if (list_big.contains(String.valueOf(month + 1))) {
			wv_day.setAdapter(adapter31);
		} else if (list_little.contains(String.valueOf(month + 1))) {
			wv_day.setAdapter(adapter30);
		} else {
			if (((year % 4 == 0) && (year % 100 != 0)) || (year % 400 == 0)) {
				wv_day.setAdapter(adapter29);
			} else {
				wv_day.setAdapter(adapter28);
			}
		}
		// The day index is zero-based, so the 15th is index 14.
		wv_day.setCurrentItem(day - 1);
		
		// hours
		wv_hours = (WheelView) parentView.findViewById(R.id.hour);
		wv_mins = (WheelView) parentView.findViewById(R.id.mins);
		// One flag controls both the hour and the minute wheels; the seconds wheel has its own
		// flag.
		if (showHour) {
			wv_hours.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
			wv_hours.setCyclic(true);
			wv_hours.setLabel("时");
			wv_hours.setCurrentItem(hours);
			
			// mins
			wv_mins.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
			wv_mins.setCyclic(true);
			wv_mins.setLabel("分");
			wv_mins.setCurrentItem(minute);
		}else{
			// GONE also removes the space these wheels would take in the layout.
			wv_hours.setVisibility(View.GONE);
			wv_mins.setVisibility(View.GONE);
		}
		
		// secs
		wv_secs = (WheelView) parentView.findViewById(R.id.secs);
		if(showSecs){
			wv_secs.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
			wv_secs.setCyclic(true);
			wv_secs.setLabel("秒");
			wv_secs.setCurrentItem(secound);
		}else{
			wv_secs.setVisibility(View.GONE);
		}
		// 添加“年”监听
		OnWheelChangedListener wheelListener_year = new OnWheelChangedListener() {
			// Only the year changed here, so the month is read from wv_month's current index.
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				int year_num = newValue + START_YEAR;
				// 判断大小月及是否闰年,用来确定"日"的数据
				if (list_big.contains(String.valueOf(wv_month.getCurrentItem() + 1))) {
					wv_day.setAdapter(adapter31);
				} else if (list_little.contains(String.valueOf(wv_month.getCurrentItem() + 1))) {
					wv_day.setAdapter(adapter30);
				} else {
					if (((year_num % 4 == 0) && (year_num % 100 != 0)) || (year_num % 400 == 0)) {
						wv_day.setAdapter(adapter29);
					} else {
						wv_day.setAdapter(adapter28);
					}
				}
			}
		};
		// 添加"月"监听
		OnWheelChangedListener wheelListener_month = new OnWheelChangedListener() {
			// newValue is the zero-based month index, so adding 1 gives the calendar month tested
			// against the lists. The year comes from wv_year's current index plus START_YEAR.
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				int month_num = newValue + 1;
				// 判断大小月及是否闰年,用来确定"日"的数据
				if (list_big.contains(String.valueOf(month_num))) {
					wv_day.setAdapter(adapter31);
				} else if (list_little.contains(String.valueOf(month_num))) {
					wv_day.setAdapter(adapter30);
				} else {
					if ((((wv_year.getCurrentItem() + START_YEAR) % 4 == 0) && ((wv_year.getCurrentItem() + START_YEAR) % 100 != 0))
						|| ((wv_year.getCurrentItem() + START_YEAR) % 400 == 0)) {
						wv_day.setAdapter(adapter29);
					} else {
						wv_day.setAdapter(adapter28);
					}
				}
			}
		};
		// The listeners are attached only after every wheel has been seeded, so the setCurrentItem
		// calls above cannot trigger them.
		wv_year.addChangingListener(wheelListener_year);
		wv_month.addChangingListener(wheelListener_month);
		
		// Full width, and height sized to the inflated content.
		this.addView(parentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}
	
	public void setTitleText(String text){
		// title is assigned only in init, so this is valid only after init has run.
		title.setText(text);
	}
	
	/**
	 * 字体大小
	 */
	public void setTextSize(int size){
		// Applied to all six wheels, including any that init hid.
		wv_year.setTextSize(size);
		wv_month.setTextSize(size);
		wv_day.setTextSize(size);
		wv_hours.setTextSize(size);
		wv_mins.setTextSize(size);
		wv_secs.setTextSize(size);
	}
	
	/**
	 * Example: year index 34, month index 2, day index 14, hour index 9 give "2024", "03", "15",
	 * "09" in slots 0 to 3. Minutes and seconds follow in slots 4 and 5.
	 */
	public String[] getTime(){
		times[0] = "" + (wv_year.getCurrentItem() + START_YEAR);
		times[1] = decimal.format(wv_month.getCurrentItem() + 1);
		times[2] = decimal.format(wv_day.getCurrentItem() + 1);
		times[3] = decimal.format(wv_hours.getCurrentItem());
		times[4] = decimal.format(wv_mins.getCurrentItem());
		times[5] = decimal.format(wv_secs.getCurrentItem());
		return times;
	}
}
