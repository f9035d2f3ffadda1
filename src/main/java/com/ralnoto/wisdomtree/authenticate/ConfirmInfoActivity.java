/*
 * A confirmation form where the student checks the school, name, student number, college and
 * enrollment year that arrive as Intent extras. Year and college are both chosen from one shared
 * picker panel. Tapping or focusing their fields hides the keyboard, sets isData and shows the
 * matching NumberPicker, and sureBtn copies the selection into the field and closes the panel.
 * onCreate must call initDate before initView, because the view setup uses the extras and the year
 * range that initDate prepares. The back key closes an open picker panel first, and a result of
 * 100 from a child screen is passed back up.
 */
package com.ralnoto.wisdomtree.authenticate;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.BaseActivity;
import com.ralnoto.wisdomtree.utils.DisplayUtil;
import com.ralnoto.wisdomtree.utils.TimeHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class ConfirmInfoActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener {

    private EditText schoolContent;
    private EditText nameContent;
    private EditText studyCodeContent;
    private EditText collegeContent;
    private EditText timeContent;
    private TextView goManual;
    private TextView manualCancel;
    private InputMethodManager imm;
    private TextView infoTextView;
    private LinearLayout pickerLayout;
    private NumberPicker datePicker;
    private NumberPicker collegePicker;
    /**
     * The year currently chosen on datePicker. It starts at maxValue, follows the wheel, and is
     * copied into studentYear only when sureBtn is pressed.
     */
    private int yearValue;
    /**
     * True while the panel shows the year picker and false while it shows the college picker;
     * sureBtn uses it to decide which value to commit.
     */
    private boolean isData;
    /**
     * Together with maxValue this bounds the year wheel to the current year and the five years
     * before it, which is six values.
     */
    private int minValue;
    private int maxValue;
    private SchoolActivity.SchoolInfo schoolInfo;
    private String studentName;
    private String studentCode;
    private String studentYear;
    /**
     * The height in pixels of the picker divider line, worked out from 0.5 dp.
     */
    private int result;
    private ArrayList<AuthenticateActivity.CollegeInfo> collegeInfoList;
    private AuthenticateActivity.CollegeInfo collegeInfo;
    private String[] collegeNames;
    private LinearLayout collegeLayout;
    /**
     * The selected index into both collegeInfoList and collegeNames, which hold entries in the
     * same order.
     */
    private int collegeValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_info);
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        // initView reads the fields that initDate fills, so this order must be kept.
        initDate();
        initView();
    }

    private void initView() {
        findViewById(R.id.close_btn).setOnClickListener(this);
        schoolContent = (EditText) findViewById(R.id.schoolContent);
        // schoolInfo is null when the extra is missing, and then the school field stays blank.
        if (schoolInfo != null) {
            schoolContent.setText(schoolInfo.name);
        }
        nameContent = (EditText) findViewById(R.id.nameContent);
        nameContent.setOnFocusChangeListener(this);
        nameContent.setOnClickListener(this);
        if (!TextUtils.isEmpty(studentName)) {
            nameContent.setText(studentName);
            // Puts the cursor after the prefilled name.
            nameContent.setSelection(studentName.length());
        }
        studyCodeContent = (EditText) findViewById(R.id.studyCodeContent);
        if (!TextUtils.isEmpty(studentCode)) {
            studyCodeContent.setText(studentCode);
        }
        collegeContent = (EditText) findViewById(R.id.collegeContent);
        collegeContent.setOnFocusChangeListener(this);
        collegeContent.setOnClickListener(this);
        collegeLayout = (LinearLayout) findViewById(R.id.collegeLayout);
        timeContent = (EditText) findViewById(R.id.timeContent);
        timeContent.setOnFocusChangeListener(this);
        timeContent.setOnClickListener(this);
        timeContent.setText(studentYear);
        goManual = (TextView) findViewById(R.id.goManual);
        goManual.setOnClickListener(this);
        manualCancel = (TextView) findViewById(R.id.manualCancel);
        manualCancel.setOnClickListener(this);
        manualCancel.setText(Html.fromHtml("过几天看看，<font color=#00c896>取消</font>"));
        infoTextView = (TextView) findViewById(R.id.infoTextView);
        findViewById(R.id.sureBtn).setOnClickListener(this);
        pickerLayout = (LinearLayout) findViewById(R.id.pickerLayout);

        datePicker = (NumberPicker) findViewById(R.id.datePicker);
        collegePicker = (NumberPicker) findViewById(R.id.collegePicker);
        datePicker.setMinValue(minValue);
        datePicker.setMaxValue(maxValue);

        // Only a non-empty, all-digit studentYear inside the range is preselected. A year outside
        // the range or a non-numeric value shows maxValue on the wheel, and yearValue keeps the
        // maxValue set in initDate.
        if (!TextUtils.isEmpty(studentYear) && studentYear.matches("^[0-9]*$")) {
            int year = Integer.valueOf(studentYear);
            if (year >= minValue && year <= maxValue) {
                datePicker.setValue(year);
                yearValue = year;
            } else {
                datePicker.setValue(maxValue);
            }
        } else {
            datePicker.setValue(maxValue);
        }
        datePicker.setWrapSelectorWheel(false);
        // Reflection sets the private divider drawable and height of both pickers. If a field does
        // not exist, the exception is printed and the pickers keep their default look.
        try {

            Field mSelectionDivider = datePicker.getClass().getDeclaredField("mSelectionDivider");
            mSelectionDivider.setAccessible(true);
            mSelectionDivider.set(datePicker, new ColorDrawable(getResources().getColor(R.color.list_divider)));

            Field mSelectionDivider2 = datePicker.getClass().getDeclaredField("mSelectionDividerHeight");
            mSelectionDivider2.setAccessible(true);
            mSelectionDivider2.set(datePicker, result);


            Field mSelectionDivider3 = collegePicker.getClass().getDeclaredField("mSelectionDivider");
            mSelectionDivider3.setAccessible(true);
            mSelectionDivider3.set(collegePicker, new ColorDrawable(getResources().getColor(R.color.list_divider)));

            Field mSelectionDivider4 = collegePicker.getClass().getDeclaredField("mSelectionDividerHeight");
            mSelectionDivider4.setAccessible(true);
            mSelectionDivider4.set(collegePicker, result);


        } catch (Exception e) {
            e.printStackTrace();
        }

        collegePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                collegeValue = newVal;
            }
        });

        datePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {

                yearValue = numberPicker.getValue();
            }
        });


        // Blocking descendant focus keeps the picker's internal text field from taking focus and
        // opening the keyboard.
        datePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        collegePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        // Without a college list the whole college row is hidden and collegePicker is never
        // filled.
        if (collegeInfoList == null || collegeInfoList.size() == 0) {
            collegeLayout.setVisibility(View.GONE);
        } else {
            if (collegeInfo != null) {
                collegeContent.setText(collegeInfo.name);
            }
            setCollegePickerInfo();
        }
    }

    private void initDate() {
        Intent mIntent = getIntent();
        studentName = mIntent.getStringExtra("studentName");
        studentCode = mIntent.getStringExtra("studentCode");
        studentYear = mIntent.getStringExtra("studentYear");
        schoolInfo = (SchoolActivity.SchoolInfo) mIntent.getSerializableExtra("schoolInfo");
        collegeInfo = (AuthenticateActivity.CollegeInfo) mIntent.getSerializableExtra("collegeInfo");
        collegeInfoList = (ArrayList<AuthenticateActivity.CollegeInfo>) mIntent.getSerializableExtra("collegeInfoList");

        // The digit string returned by TimeHelper.getStringTime becomes the top year. If it is not
        // all digits, minValue, maxValue and yearValue stay 0.
        String mDate = TimeHelper.getStringTime();
        if (mDate.matches("^[0-9]*$")) {
            maxValue = Integer.valueOf(mDate);
            minValue = maxValue - 5;
            yearValue = maxValue;
        }
        // For example, on a screen with a density of 2, 0.5 dp becomes 1 px.
        result = DisplayUtil.dip2px(this, 0.5f);
    }

    /**
     * Fills the wheel labels from the college names. collegeValue points to the last entry whose
     * name equals the prefilled college, and keeps its previous value, 0 at first, if none
     * matches.
     */
    private void setCollegePickerInfo() {
        if (collegeInfoList == null || collegeInfoList.size() == 0) {
            return;
        } else {
            collegeNames = new String[collegeInfoList.size()];
            for (int i = 0; i < collegeInfoList.size(); i++) {
                collegeNames[i] = collegeInfoList.get(i).name;
                if (collegeInfo != null) {
                    if (!TextUtils.isEmpty(collegeInfo.name) && collegeInfo.name.equals(collegeNames[i])) {
                        collegeValue = i;
                    }
                }
            }
            // The range is set before setDisplayedValues, because NumberPicker needs at least
            // maxValue − minValue + 1 labels.
            collegePicker.setMaxValue(collegeNames.length - 1);
            collegePicker.setMinValue(0);
            collegePicker.setDisplayedValues(collegeNames);
            collegePicker.setValue(collegeValue);
            collegePicker.setWrapSelectorWheel(false);
        }
    }

    /**
     * true shows the year wheel and false shows the college wheel; either way the shared panel
     * becomes visible.
     */
    private void setPickerInfo(boolean flag) {
        if (flag) {
            datePicker.setVisibility(View.VISIBLE);
            collegePicker.setVisibility(View.GONE);
            infoTextView.setText("入学年份");
        } else {
            datePicker.setVisibility(View.GONE);
            collegePicker.setVisibility(View.VISIBLE);
            infoTextView.setText("学院");
        }
        pickerLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Trims the name and code into the fields, then checks for emoji, an empty name, an empty code
     * and an empty year in that order. Only the first failing check shows a toast, after any
     * earlier toast is cancelled. When every check passes, the method does nothing else.
     */
    private void doIsCorrect() {

        studentName = nameContent.getText().toString().trim();
        studentCode = studyCodeContent.getText().toString().trim();

        if (AuthenticateActivity.isEmoji(studentName) || AuthenticateActivity.isEmoji(studentCode)) {
            cancelToast(-1);
            showToast("不支持表情符号,重新输入");
        } else if (TextUtils.isEmpty(studentName)) {
            cancelToast(-1);
            showToast("请输入姓名");
        } else if (TextUtils.isEmpty(studentCode)) {
            cancelToast(-1);
            showToast("请输入学号");
        } else if (TextUtils.isEmpty(studentYear)) {
            cancelToast(-1);
            showToast("请选择入学年份");
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.close_btn) {
            finish();
        } else if (v.getId() == R.id.manualCancel) {
            finish();
        } else if (v.getId() == R.id.timeContent) {
            imm.hideSoftInputFromWindow(timeContent.getWindowToken(), 0);
            isData = true;
            setPickerInfo(true);
        } else if (v.getId() == R.id.collegeContent) {
            imm.hideSoftInputFromWindow(collegeContent.getWindowToken(), 0);
            isData = false;
            setPickerInfo(false);
        } else if (v.getId() == R.id.goManual) {
            doIsCorrect();
        } else if (v.getId() == R.id.sureBtn) {
            // The panel is hidden first, then the value of the active picker is committed.
            pickerLayout.setVisibility(View.GONE);
            if (!isData) {
                if (collegeInfoList != null && collegeInfoList.size() > 0) {
                    // The bounds checks keep collegeValue inside both arrays. collegeInfo is
                    // updated even when the names differ, but the field text changes only when the
                    // list entry's name matches the label shown.
                    if (collegeValue < collegeInfoList.size()) {
                        collegeInfo = collegeInfoList.get(collegeValue);
                        if (collegeNames != null && collegeNames.length > 0) {
                            if (collegeValue < collegeNames.length) {
                                if (collegeInfo.name.equals(collegeNames[collegeValue])) {
                                    collegeContent.setText(collegeInfo.name);
                                }
                            }
                        }
                    }
                }
            } else {
                // Concatenating with "" turns the int year into the string shown in the field and
                // checked by doIsCorrect.
                studentYear = "" + yearValue;
                timeContent.setText(studentYear);
            }
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Focus moving onto or away from the name field closes any open picker panel.
        if (v.getId() == R.id.nameContent) {
            pickerLayout.setVisibility(View.GONE);
        } else if (v.getId() == R.id.collegeContent) {
            // Handling focus as well as clicks lets the first tap, which only gives focus, open
            // the picker just like later taps, which arrive as clicks.
            if (hasFocus) {
                imm.hideSoftInputFromWindow(collegeContent.getWindowToken(), 0);
                isData = false;
                setPickerInfo(false);
            }
        } else if (v.getId() == R.id.timeContent) {
            if (hasFocus) {
                imm.hideSoftInputFromWindow(timeContent.getWindowToken(), 0);
                isData = true;
                setPickerInfo(true);
            }
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Returning false after hiding the panel keeps the activity open, so a second back press
        // is needed to leave.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN) && (pickerLayout != null) && (pickerLayout.getVisibility() == View.VISIBLE)) {
            pickerLayout.setVisibility(View.GONE);
            result = false;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A child screen finishing with code 100 for request 100 makes this screen return 100 as
        // well and close.
        if (requestCode == 100 && resultCode == 100) {
            setResult(100);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
