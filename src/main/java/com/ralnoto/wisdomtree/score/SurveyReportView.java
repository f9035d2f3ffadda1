/*
 * Builds the answer rows for one survey question inside a given LinearLayout and keeps the
 * question's answer and other fields in step with taps and typing. initSingle builds lettered
 * one-choice rows and initMore builds lettered multi-choice rows whose answer is a
 * comma-terminated id list. initComment builds unlettered choice rows followed by a six-line
 * comment box. Each method writes qs.answer and qs.other directly and reports them through
 * OnSurveyContentListener, and initSingle and initMore also call changeState when the question
 * moves between having no answer at all and having one. setOSCListener must be called before any
 * row is tapped or text is typed, because every handler calls the listener without a null check.
 */
package com.ralnoto.wisdomtree.score;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;

public class SurveyReportView {

    /**
     * The currently selected row's letter bubble and text for initSingle and initComment. These
     * are instance fields, not locals, so the handlers of every row built by those methods on this
     * instance read and write the same pair.
     */
    private TextView number;
    private TextView option;
    private Context context;
    private OnSurveyContentListener oscListener;
    private int green;
    private int black6;
    /**
     * One slot per row built by initMore, plus a final slot for the other row when it exists. The
     * click handlers index these fields at tap time, so they use whatever arrays the latest
     * initMore call stored.
     */
    private TextView[] numbers;
    private TextView[] options;
    private InputMethodManager imm;

    /**
     * Resolves the two colours and the input method service once, and every handler below reuses
     * them.
     */
    public SurveyReportView(Context con) {
        this.context = con;
        green = con.getResources().getColor(R.color.course_text);
        black6 = con.getResources().getColor(R.color.text_color6);
        imm = (InputMethodManager) con.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public void setOSCListener(OnSurveyContentListener linstener) {
        this.oscListener = linstener;
    }

    public void initSingle(final SurveyReportActivity.QuestionSurery qs, LinearLayout optionLayout) {
        // The selection ends up at the row whose id equals qs.answer, at the other row when
        // qs.other holds text, or stays null when neither applies.
        number = null;
        option = null;
        // The other row and its input are inflated before the loop because each option row's click
        // handler unfocuses and clears this same input. This happens even when the other row is
        // never added to the layout.
        View ov = View.inflate(context, R.layout.activity_surveyreport_option, null);
        final TextView onum = (TextView) ov.findViewById(R.id.number);
        final EditText input = (EditText) ov.findViewById(R.id.input);
        for (int i = 0; i < qs.problemOptionsList.size(); i++) {
            final SurveyReportActivity.ProblemOption po = qs.problemOptionsList.get(i);
            View v = View.inflate(context, R.layout.activity_surveyreport_option, null);
            final TextView num = (TextView) v.findViewById(R.id.number);
            final TextView opt = (TextView) v.findViewById(R.id.option);
            // Turns the row index into a letter label: index 0 is 'A', 1 is 'B', and so on.
            char c = (char) ('A' + i);
            num.setText(String.valueOf(c));
            opt.setText(po.content);
            if (!TextUtils.isEmpty(qs.answer) && qs.answer.equals(po.optionId)) {
                num.setBackgroundResource(R.drawable.oval_green);
                opt.setTextColor(green);
                number = num;
                option = opt;
            } else {
                num.setBackgroundResource(R.drawable.oval_gray);
                opt.setTextColor(black6);
            }
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Making the input unfocusable takes focus away from it. When the other row is
                    // set up, this fires its focus listener and hides the soft keyboard.
                    input.setFocusable(false);
                    input.setFocusableInTouchMode(false);
                    if (number != num) {// 如果点击的不是当前选择的
                        if (number != null) {// 移除之前的选择
                            number.setBackgroundResource(R.drawable.oval_gray);
                            option.setTextColor(black6);
                        }

                        // The listener is told only when the question had neither a chosen option
                        // nor other text, so moving from one option to another does not repeat the
                        // call.
                        if (TextUtils.isEmpty(qs.answer) && TextUtils.isEmpty(qs.other))
                            oscListener.changeState(true);
                        num.setBackgroundResource(R.drawable.oval_green);
                        opt.setTextColor(green);
                        number = num;// 保存该选项
                        option = opt;
                        // 返回结果
                        qs.answer = po.optionId;
                        oscListener.updateContent(qs.answer);
                        // Picking an option discards the other text. When the TextWatcher is
                        // attached, input.setText runs it, which stores "" and calls updateOther,
                        // and the next line reports "" once more.
                        qs.other = "";
                        input.setText(qs.other);
                        oscListener.updateOther(qs.other);
                    }
                }
            });
            optionLayout.addView(v);
        }
        if (!TextUtils.isEmpty(qs.isExtraOptions) && "1".equals(qs.isExtraOptions)) {// 有其他选项
            final TextView opt = (TextView) ov.findViewById(R.id.option);
            input.setVisibility(View.VISIBLE);
            // The "other" row takes the letter after the last option. With 3 options it gets
            // 'D'.
            char c = (char) ('A' + qs.problemOptionsList.size());
            onum.setText(String.valueOf(c));
            // The other row shows only its letter and the EditText. Its option TextView is hidden
            // but still stored as option, so the deselection code can recolour it like any other
            // row.
            opt.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(qs.other)) {// 之前已经填写过
                onum.setBackgroundResource(R.drawable.oval_green);
                // The text is restored before the TextWatcher is attached below, so restoring it
                // triggers no listener call.
                input.setText(qs.other);
                number = onum;
                option = opt;
            } else {
                onum.setBackgroundResource(R.drawable.oval_gray);
            }

            ov.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If the input already has focus, dropping its focusability clears that focus.
                    // The requestFocus that follows is then a fresh focus change, and the focus
                    // listener runs again and shows the keyboard.
                    if (input.isFocused()) {
                        input.setFocusable(false);
                        input.setFocusableInTouchMode(false);
                    }
                    input.setFocusable(true);
                    input.setFocusableInTouchMode(true);
                    input.requestFocus();

                    if (number != null) {// 移除之前的选择
                        number.setBackgroundResource(R.drawable.oval_gray);
                        option.setTextColor(black6);
                    }
                    // A chosen option has already cleared qs.other. Switching to the other row
                    // therefore leaves the question unanswered until text is typed, at which point
                    // afterTextChanged sends changeState(true).
                    if (!TextUtils.isEmpty(qs.answer))
                        oscListener.changeState(false);

                    onum.setBackgroundResource(R.drawable.oval_green);
                    number = onum;
                    option = opt;
                    // 返回结果
                    qs.answer = "";
                    oscListener.updateContent(qs.answer);
                }
            });
            // Tapping the text field itself selects the other row the same way tapping the row
            // does, but without the focus toggle.
            input.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    input.setFocusable(true);
                    input.setFocusableInTouchMode(true);
                    input.requestFocus();

                    if (number != null) {// 移除之前的选择
                        number.setBackgroundResource(R.drawable.oval_gray);
                        option.setTextColor(black6);
                    }
                    if (!TextUtils.isEmpty(qs.answer))
                        oscListener.changeState(false);

                    onum.setBackgroundResource(R.drawable.oval_green);
                    number = onum;
                    option = opt;
                    // 返回结果
                    qs.answer = "";
                    oscListener.updateContent(qs.answer);
                }
            });

            input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Gaining focus by any route counts as choosing the other row, so the same
                    // deselect-and-clear steps run here too.
                    if (hasFocus) {
                        if (number != null) {// 移除之前的选择
                            number.setBackgroundResource(R.drawable.oval_gray);
                            option.setTextColor(black6);
                        }
                        if (!TextUtils.isEmpty(qs.answer))
                            oscListener.changeState(false);

                        onum.setBackgroundResource(R.drawable.oval_green);
                        number = onum;
                        option = opt;
                        // 返回结果
                        qs.answer = "";
                        oscListener.updateContent(qs.answer);
                        // 显示软键盘
                        imm.showSoftInput(input, 0);
                    } else {
                        // 隐藏软键盘
                        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                    }
                }
            });
            // 监听输入文字，更改按钮状态
            input.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The trimmed text decides only whether the field counts as filled. The
                    // untrimmed text is what gets stored, so whitespace-only input is kept as "".
                    String mess = s.toString().trim();
                    // Only the step between blank and filled matters. For example, typing " " then
                    // " a" with no option chosen leaves other "" after the first key, then calls
                    // changeState(true) and stores " a" after the second. Clearing the field later
                    // calls changeState(false).
                    if (TextUtils.isEmpty(qs.other)) {
                        if (!TextUtils.isEmpty(mess)) {
                            if (TextUtils.isEmpty(qs.answer))
                                oscListener.changeState(true);
                            qs.other = s.toString();
                        } else {
                            qs.other = "";
                        }
                    } else {
                        if (TextUtils.isEmpty(mess)) {
                            if (TextUtils.isEmpty(qs.answer))
                                oscListener.changeState(false);
                            qs.other = "";
                        } else
                            qs.other = s.toString();
                    }
                    oscListener.updateOther(qs.other);
                    // Moves the cursor to the end of the text after every edit.
                    input.setSelection(s.toString().length());
                    input.setCursorVisible(true);
                }
            });
            optionLayout.addView(ov);
        }
    }

    public void initMore(final SurveyReportActivity.QuestionSurery qs, LinearLayout optionLayout) {
        if (!TextUtils.isEmpty(qs.isExtraOptions)
                && "1".equals(qs.isExtraOptions)) {
            // With three options and the other row, both arrays get length 4, and index 3 holds
            // the other row.
            numbers = new TextView[qs.problemOptionsList.size() + 1];
            options = new TextView[qs.problemOptionsList.size() + 1];
        } else {
            numbers = new TextView[qs.problemOptionsList.size()];
            options = new TextView[qs.problemOptionsList.size()];
        }
        View ov = View.inflate(context, R.layout.activity_surveyreport_option, null);
        // The other row's views go into the last slot before the loop. Without the other row, that
        // slot is also the last option's index, so the loop overwrites it. For example, with 3
        // options slot 2 ends up holding the third option's row.
        numbers[numbers.length - 1] = (TextView) ov.findViewById(R.id.number);
        options[options.length - 1] = (TextView) ov.findViewById(R.id.option);
        final EditText input = (EditText) ov.findViewById(R.id.input);
        for (int i = 0; i < qs.problemOptionsList.size(); i++) {
            final int indexI = i;
            final SurveyReportActivity.ProblemOption po = qs.problemOptionsList.get(i);
            View v = View.inflate(context, R.layout.activity_surveyreport_option, null);
            numbers[i] = (TextView) v.findViewById(R.id.number);
            options[i] = (TextView) v.findViewById(R.id.option);
            char c = (char) ('A' + i);
            numbers[i].setText(String.valueOf(c));
            options[i].setText(po.content);
            // Membership is tested on the comma-joined id list, with commas bounding each id.
            if (!TextUtils.isEmpty(qs.answer) && ("," + qs.answer).indexOf("," + po.optionId + ",") != -1) {
                numbers[i].setBackgroundResource(R.drawable.oval_green);
                options[i].setTextColor(green);
            } else {
                numbers[i].setBackgroundResource(R.drawable.oval_gray);
                options[i].setTextColor(black6);
            }
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    input.setFocusable(false);
                    input.setFocusableInTouchMode(false);
                    // 判断在不在选择中
                    if (("," + qs.answer).indexOf("," + po.optionId + ",") == -1) {
                        // 不存在
                        numbers[indexI].setBackgroundResource(R.drawable.oval_green);
                        options[indexI].setTextColor(green);
                        // Ids are appended with a trailing comma, so an empty answer plus id 5
                        // gives "5,".
                        qs.answer = qs.answer + po.optionId + ",";// 当前添加的选项
                        // 更改可点击状态
                        oscListener.updateContent(qs.answer);
                        // The answer equals just this id only when it was empty before the tap. So
                        // this is the first choice, and it is reported only if no other text
                        // already counted as an answer.
                        if (qs.answer.equals(po.optionId + ",") && TextUtils.isEmpty(qs.other)) {
                            oscListener.changeState(true);
                        }
                    } else {
                        // 存在
                        numbers[indexI].setBackgroundResource(R.drawable.oval_gray);
                        options[indexI].setTextColor(black6);
                        // For example, ",3,5," with ",5," replaced by "," gives ",3,", and
                        // substring(1) leaves "3,". Removing the only id turns ",5," into ",",
                        // which leaves "".
                        qs.answer = ("," + qs.answer).replace("," + po.optionId + ",", ",").substring(1);
                        oscListener.updateContent(qs.answer);
                        if (TextUtils.isEmpty(qs.answer) && TextUtils.isEmpty(qs.other))
                            oscListener.changeState(false);// 已全部移除
                    }
                }
            });
            optionLayout.addView(v);
        }
        if (!TextUtils.isEmpty(qs.isExtraOptions)
                && "1".equals(qs.isExtraOptions)) {// 有其他选项
            input.setVisibility(View.VISIBLE);
            char c = (char) ('A' + qs.problemOptionsList.size());
            numbers[numbers.length - 1].setText(String.valueOf(c));
            options[options.length - 1].setVisibility(View.GONE);
            if (!TextUtils.isEmpty(qs.other)) {// 之前已经填写过
                numbers[numbers.length - 1]
                        .setBackgroundResource(R.drawable.oval_green);
                options[options.length - 1].setTextColor(green);
                input.setText(qs.other);
            } else {
                numbers[numbers.length - 1].setBackgroundResource(R.drawable.oval_gray);
                options[options.length - 1].setTextColor(black6);
            }
            // In multi-choice mode the other row adds to the chosen ids rather than replacing
            // them. Tapping it only focuses the input and colours the row, and qs.answer is left
            // unchanged.
            ov.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    input.setFocusable(true);
                    input.setFocusableInTouchMode(true);
                    input.requestFocus();
                    numbers[numbers.length - 1].setBackgroundResource(R.drawable.oval_green);
                    options[options.length - 1].setTextColor(green);

                }
            });
            input.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    input.setFocusable(true);
                    input.setFocusableInTouchMode(true);
                    input.requestFocus();
                    numbers[numbers.length - 1].setBackgroundResource(R.drawable.oval_green);
                    options[options.length - 1].setTextColor(green);
                }
            });

            // Focus changes here affect only colour and the keyboard. The watcher below never
            // recolours the row, so its label stays green even after the text is cleared.
            input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        numbers[numbers.length - 1].setBackgroundResource(R.drawable.oval_green);
                        options[options.length - 1].setTextColor(green);
                        // 显示软键盘
                        imm.showSoftInput(input, 0);
                    } else {
                        // 隐藏软键盘
                        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                    }
                }
            });
            // 监听输入文字，更改按钮状态
            input.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Same blank/filled tracking as in initSingle. changeState depends on the id
                    // list being empty, because chosen options already count as an answer on their
                    // own.
                    String mess = s.toString().trim();
                    if (TextUtils.isEmpty(qs.other)) {
                        if (!TextUtils.isEmpty(mess)) {
                            if (TextUtils.isEmpty(qs.answer))
                                oscListener.changeState(true);
                            qs.other = s.toString();
                        } else {
                            qs.other = "";
                        }
                    } else {
                        if (TextUtils.isEmpty(mess)) {
                            if (TextUtils.isEmpty(qs.answer))
                                oscListener.changeState(false);
                            qs.other = "";
                        } else
                            qs.other = s.toString();
                    }
                    oscListener.updateOther(qs.other);
                    input.setSelection(s.toString().length());
                    input.setCursorVisible(true);
                }
            });
            optionLayout.addView(ov);
        }
    }

    /**
     * The choice rows get no letter labels and use the vote_check and vote_uncheck drawables.
     * Tapping a row replaces qs.answer with that row's id.
     */
    public void initComment(final SurveyReportActivity.QuestionSurery qs, LinearLayout optionLayout) {
        number = null;
        option = null;
        for (int i = 0; i < qs.problemOptionsList.size(); i++) {
            final SurveyReportActivity.ProblemOption po = qs.problemOptionsList.get(i);
            View v = View.inflate(context, R.layout.activity_surveyreport_option, null);
            final TextView num = (TextView) v.findViewById(R.id.number);
            final TextView opt = (TextView) v.findViewById(R.id.option);
            opt.setText(po.content);
            // qs.answer must be non-null here, since equals is called on it directly without the
            // emptiness check used in initSingle.
            if (qs.answer.equals(po.optionId)) {
                num.setBackgroundResource(R.drawable.vote_check);
                opt.setTextColor(green);
                number = num;
                option = opt;
            } else {
                num.setBackgroundResource(R.drawable.vote_uncheck);
                opt.setTextColor(black6);
            }
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (number != num) {// 如果点击的不是当前选择的
                        if (number != null) {// 移除之前的选择
                            number.setBackgroundResource(R.drawable.vote_uncheck);
                            option.setTextColor(black6);
                        }
                        num.setBackgroundResource(R.drawable.vote_check);
                        opt.setTextColor(green);
                        number = num;// 保存该选项
                        option = opt;
                        // 返回结果
                        qs.answer = po.optionId;
                        oscListener.updateContent(qs.answer);
                    }
                }
            });
            optionLayout.addView(v);
        }
        // The last row hides both labels and shows only the input, turned into a six-line comment
        // box.
        View ov = View.inflate(context, R.layout.activity_surveyreport_option, null);
        final EditText input = (EditText) ov.findViewById(R.id.input);
        ov.findViewById(R.id.number).setVisibility(View.GONE);
        ov.findViewById(R.id.option).setVisibility(View.GONE);
        input.setVisibility(View.VISIBLE);
        input.setLines(6);
        input.setMaxLines(6);
        input.setHint("留下对这门课程或者讲课老师的评语");
        input.setGravity(Gravity.LEFT);
        if (!TextUtils.isEmpty(qs.other)) {// 之前已经填写过
            input.setText(qs.other);
        }
        // 监听输入文字，更改按钮状态
        input.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The comment text is stored and reported, but it never calls changeState, so it
                // does not affect whether the question counts as answered.
                String mess = s.toString().trim();
                if (TextUtils.isEmpty(qs.other)) {
                    if (!TextUtils.isEmpty(mess)) {
                        qs.other = s.toString();
                    } else {
                        qs.other = "";
                    }
                } else {
                    if (TextUtils.isEmpty(mess)) {
                        qs.other = "";
                    } else
                        qs.other = s.toString();
                }
                oscListener.updateOther(qs.other);
                input.setSelection(s.toString().length());
                input.setCursorVisible(true);
            }
        });
        optionLayout.addView(ov);
    }

    /**
     * Receives every change the rows make to a question.
     */
    public interface OnSurveyContentListener {
        /**
         * Receives an option id, a comma-terminated id list, or "" when the other row is chosen in
         * single-choice mode.
         */
        void updateContent(String answer);

        void updateOther(String other);

        /**
         * Receives true when the first choice or the first non-blank other text arrives on an
         * empty question, and false when the last one is removed.
         */
        void changeState(boolean answered);

    }
}
