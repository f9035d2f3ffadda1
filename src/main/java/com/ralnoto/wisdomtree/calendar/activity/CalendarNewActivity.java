/*
 * Creates, edits or deletes one calendar entry. onCreate takes an optional CalendarInfo and a
 * "from" mode from the intent, builds the time, date and repeat dialogs, fills the form, and
 * snapshots screenState into origState. Leaving through the left button or Back saves: mode "new"
 * calls addCalendar and "update" calls updateCalendar. The delete button calls delCalendar. Each
 * request goes through the shared hashMap with code 1, 2 or 3, and handleMessage then dismisses
 * the progress dialog, shows a toast, sets result 1 and closes.
 */
package com.ralnoto.wisdomtree.calendar.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.entity.CalendarInfo;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.utils.ThreadPoolUtils;
import com.ralnoto.wisdomtree.widget.PageTop;
import com.baidu.mobstat.StatService;

import java.util.Calendar;

public class CalendarNewActivity extends BaseActivity implements View.OnClickListener{
	private PageTop pt;
	private EditText contentEt;
	private Button del;
	private RelativeLayout setTime,setRepeat,setDate;
	private View importantView;
	private TextView dateTv,time,repeat;
	/**
	 * Importance toggle state. Each change also swaps the background of importantView so the two
	 * stay in step.
	 */
	private boolean isChecked = false;
	/**
	 * The index into this array is the repeatType sent to the server and the checked item of the
	 * repeat dialog.
	 */
	private String[] reType = {"从不","每天","每月","每周"};

	private AlertDialog selectTime,repeatDialog;
	private TimePickerDialog timePicker;
	private DatePickerDialog datePicker;
	private Intent intent;
	private CalendarInfo info;
	private String from;
	/**
	 * Snapshot of screenState taken at the end of onCreate, used by updateCalendar to tell whether
	 * anything changed.
	 */
	private String origState;
	
	//网络请求
	private String newUrl = IP.ONLINE+"/onlineSchool/app/addCalendar";
	private String delUrl = IP.ONLINE+"/onlineSchool/app/deleteCalendar";
	private String updateUrl = IP.ONLINE+"/onlineSchool/app/updateCalendar";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendar_new);
		
		pt = (PageTop) findViewById(R.id.pt);
		findViewById(R.id.leftBtn).setOnClickListener(this);

		
		contentEt = (EditText) findViewById(R.id.content);
		setTime = (RelativeLayout) findViewById(R.id.setTime);
		setDate = (RelativeLayout) findViewById(R.id.setDate);
		setRepeat = (RelativeLayout) findViewById(R.id.setRepeat);
		importantView = findViewById(R.id.importantView);
		dateTv = (TextView) findViewById(R.id.dateTv);
		time = (TextView) findViewById(R.id.time);
		repeat = (TextView) findViewById(R.id.repeat);
		del = (Button) findViewById(R.id.del);
		del.setOnClickListener(this);
		
		importantView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isChecked){
					importantView.setBackgroundResource(R.drawable.switch_close);
					isChecked = false;
				}else{
					importantView.setBackgroundResource(R.drawable.switch_open);
					isChecked = true;
				}
			}
		});
		
		selectTime = new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setTitle("提示").setMessage("选择操作？").create();
		selectTime.setButton("取消时间", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// This exact text is the marker that addCalendar and updateCalendar check to save
				// an untimed entry at 00:00 with isTimeLimit 0.
				time.setText("不限制");
			}
		});
		selectTime.setButton2("选择时间",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				timePicker.show();
			}
		});
		timePicker = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
				@Override
				public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
					String hour,mini;
					// Zero-padding keeps the label in HH:mm form. For example, hour 9 and minute 5
					// give "09:05".
					if(hourOfDay < 10){
						hour = "0"+hourOfDay;
					}else{
						hour = String.valueOf(hourOfDay);
					}
					
					if(minute < 10){
						mini = "0"+minute;
					}else{
						mini = String.valueOf(minute);
					}
					
					time.setText(hour+":"+mini);
				}
			}, 0, 0, true);
		
		intent = getIntent();
		info = (CalendarInfo) intent.getSerializableExtra("CalendarInfo");
		from = intent.getStringExtra("from");
		
		// With no entry in the intent, a blank entry dated today is used instead.
		if(info == null){
			info = new CalendarInfo();
			info.calendarDate = DateFormat.format("yyyy-MM-dd", Calendar.getInstance().getTime()).toString();
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("重复类型");
		builder.setIcon(android.R.drawable.ic_dialog_info);
		// Sets isChecked from the entry before origState is taken, so the stored importance does
		// not count as an edit.
		setImportantChecked(info.isImportant);
		// The entry's repeatType is the item checked at first. A choice writes straight back to
		// info.repeatType, which screenState includes.
		builder.setSingleChoiceItems(reType, info.repeatType, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				repeat.setText(reType[which]);
				info.repeatType = which;
				repeatDialog.dismiss();
			}
		});
		repeatDialog = builder.create();
		
		setTime.setOnClickListener(this);
		setRepeat.setOnClickListener(this);
		setDate.setOnClickListener(this);
		
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		datePicker = new DatePickerDialog(this, 
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						// monthOfYear is zero-based, hence the +1. For example, monthOfYear 2 and
						// dayOfMonth 5 give "-03-05".
						dateTv.setText(year + "-" + getStringTime(monthOfYear + 1) + "-" + getStringTime(dayOfMonth));		
					}
		}, year, month, day);
		
		if(info.id == null){//新建
			pt.setText("新建日程");
			dateTv.setText(DateFormat.format("yyyy-MM-dd", calendar));
			del.setVisibility(View.GONE);
		}else{
			pt.setText("日程详情");
			pt.setLeftBtn(R.drawable.btn_back, this);
			contentEt.setText(info.content);
			// Stored dates put a "T" between day and time. arr[0] is the day, and arr[1] is shown
			// only when isTimeLimit is 1; otherwise the time label keeps its layout text.
			String[] arr = info.calendarDate.split("T");
			dateTv.setText(arr[0]);
			if(info.isTimeLimit == 1){
				time.setText(arr[1]);
			}
			// repeatType must be 0 to 3, or this lookup throws.
			repeat.setText(reType[info.repeatType]);
			del.setText("删除");
		}
		// The snapshot is taken after every field is filled, so opening and leaving without edits
		// sends no update.
		origState = screenState();
		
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
	private String screenState(){
		// Content is not part of this string; updateCalendar compares it separately against
		// info.content.
		return dateTv.getText() + "|" + time.getText() + "|" + info.repeatType + "|" + isChecked;
	}

	//不足两位时补零
	private String getStringTime(int time){
		// For example, 7 gives "07" and 12 gives "12".
		return time <= 9 ? "0"+time : new StringBuilder().append(time).toString();
	}
	
	private void setImportantChecked(int checked){
		// Any nonzero value counts as important.
		if(checked == 0){
			isChecked = false;
			importantView.setBackgroundResource(R.drawable.switch_close);
		}else{
			isChecked = true;
			importantView.setBackgroundResource(R.drawable.switch_open);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftBtn:
			// With a "from" other than "new" or "update", the left button does nothing.
			if("new".equals(from)){
				addCalendar();
			}else if("update".equals(from)){
				updateCalendar();
			}
			break;
		case R.id.del:
			delCalendar();
			break;
		case R.id.setDate:
			datePicker.show();
			break;
		case R.id.setTime:
			selectTime.show();
			break;
		case R.id.setRepeat:
			repeatDialog.show();
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// In new or update mode, Back saves instead of closing directly. The save path finishes
		// the screen itself, either at once or after the reply. Other modes fall through to the
		// default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if("new".equals(from)){
				addCalendar();
				return true;
			}else if("update".equals(from)){
				updateCalendar();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	private void addCalendar(){
		Editable con = contentEt.getText();
		// Empty content closes the screen without a request, so a blank new entry is dropped.
		if((con != null) && (!"".equals(con.toString()))){
			pd.show();
			hashMap.clear();
			hashMap.put("usersId", AbleApplication.userId);
			hashMap.put("content", con.toString());
			if(isChecked){
				hashMap.put("isImportant", "1");
			}else{
				hashMap.put("isImportant", "0");
			}
			hashMap.put("repeatType", String.valueOf(info.repeatType));
			
			String dateTime = dateTv.getText().toString();
			String sTime = time.getText().toString();
			// An untimed entry is sent as the date plus " 00:00", which the detail screen treats
			// as having no time.
			if("不限制".equals(sTime)){
				hashMap.put("calendarDate", dateTime + " 00:00");
				hashMap.put("isTimeLimit", "0");
			}else{
				hashMap.put("calendarDate", dateTime + " " +sTime);
				hashMap.put("isTimeLimit", "1");
			}
			
			ThreadPoolUtils.execute(handler, newUrl, hashMap, 1);
		}else{
			finish();
		}
	}
	
	private void delCalendar(){
		pd.show();
		hashMap.clear();
		hashMap.put("usersId", AbleApplication.userId);
		// Code 2 routes the reply to the delete case of handleMessage.
		hashMap.put("id", info.id);
		ThreadPoolUtils.execute(handler, delUrl, hashMap, 2);
	}
	
	private void updateCalendar(){
		// An update is sent only when the content, date, time, repeat type or importance differs
		// from what was shown on opening. Otherwise the screen closes without a request.
		if(contentEt.getText().toString().equals(info.content) && screenState().equals(origState)){
			finish();
		}else{
			info.content = contentEt.getText().toString();
			pd.show();
			hashMap.clear();
			hashMap.put("id", info.id);
			hashMap.put("usersId", AbleApplication.userId);
			hashMap.put("content", info.content);
			
			
			if(isChecked){
				hashMap.put("isImportant", "1");
				info.isImportant = 1;
			}else{
				hashMap.put("isImportant", "0");
				info.isImportant = 0;
			}
			hashMap.put("repeatType", String.valueOf(info.repeatType));
			
			String dateTime = dateTv.getText().toString();
			String sTime = time.getText().toString();
			if("不限制".equals(time.getText().toString())){
				info.calendarDate = dateTime + "T00:00";
				hashMap.put("calendarDate", dateTime + " 00:00");
				info.isTimeLimit = 0;
			}else{
				hashMap.put("calendarDate", dateTime + " " +sTime);
				info.isTimeLimit = 1;
			}
			
			// Sends the 0 or 1 set in the branch above, which keeps the request and info in step.
			hashMap.put("isTimeLimit", String.valueOf(info.isTimeLimit));
			ThreadPoolUtils.execute(handler, updateUrl, hashMap, 3);
		}
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			pd.dismiss();
			showToast("新建成功");
			setResult(1);
			finish();
			break;
		case 2:
			pd.dismiss();
			showToast("删除成功");
			setResult(1);
			finish();
			break;
		case 3:
			pd.dismiss();
			showToast("修改成功");
			setResult(1);
			finish();
			break;
		}
		return super.handleMessage(msg);
	}
}
