/*
 * Binds each LiveInfo in the list to a row that shows several things: an optional date header, the
 * time, the course name, the school and speaker, a live flag, a coloured divider and a state
 * label. getCount reassigns every item's cutLine from four fixed colours each time it runs, and
 * getView then reads that colour for the divider. The state label is shown only for a logged-in
 * user on a course whose status is not "-1". Its text and colour come from a nested decision over
 * the item's map fields, the live type and the configured account.
 */
package com.ralnoto.wisdomtree.livecourse.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.entity.LiveInfo;
import com.ralnoto.wisdomtree.utils.FileUtil;

import java.util.ArrayList;
import java.util.Date;

public class LiveCourseAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<LiveInfo> list;
    /**
     * Four ARGB colours that setCutLineColorFlag cycles through by list position.
     */
    private int[] color = {0xFFFD5F5E, 0xFFFFC77D, 0xFF3AE3BC, 0xFFBE90DE};
    private int black;
    private int red;
    private int green;

    public LiveCourseAdapter(Context context, ArrayList<LiveInfo> list) {
        this.context = context;
        this.list = list;
        // Resolved once here, so each getView call reuses these colour ints instead of looking up
        // resources.
        black = context.getResources().getColor(R.color.text_color9);
        red = context.getResources().getColor(R.color.red);
        green = context.getResources().getColor(R.color.course_text);
    }


    @Override
    public int getCount() {
        // Recolours the whole list before reporting its size, so rows added or reordered since the
        // last call get their position-based colour before getView reads info.cutLine.
        setCutLineColorFlag();
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        LiveInfo info = list.get(i);
        if (view == null) {
            // Recycled rows are reused as they are, and every child view is looked up again below
            // on each bind.
            view = View.inflate(context, R.layout.adapter_live_course, null);
        }
        TextView dateTv = (TextView) view.findViewById(R.id.dateTv);
        TextView timeTv = (TextView) view.findViewById(R.id.timeTv);
        View cutLine = view.findViewById(R.id.cutLine);
        TextView liveName = (TextView) view.findViewById(R.id.liveName);
        TextView liveInfo = (TextView) view.findViewById(R.id.liveInfo);
        View liveFlag = view.findViewById(R.id.liveFlag);
        if (info.isShowDate) {
            // The "today" prefix appears only when showDate is exactly the string getShowDate
            // gives for the current date, so both must use the same format.
            String today = FileUtil.getShowDate(new Date());
            if (today.equals(info.showDate)) {
                dateTv.setText("今天" + '\t' + info.showDate);
            } else {
                dateTv.setText(info.showDate);
            }
            dateTv.setVisibility(View.VISIBLE);
        } else {
            dateTv.setVisibility(View.GONE);
        }
        timeTv.setText(info.showTime);
        liveName.setText(info.liveName);
        liveInfo.setText(info.schoolName + info.speakerName);
        if ("1".equals(info.status)) {
            liveFlag.setVisibility(View.VISIBLE);
        } else {
            liveFlag.setVisibility(View.GONE);
        }
        cutLine.setBackgroundColor(info.cutLine);

        TextView state = (TextView) view.findViewById(R.id.state);
        // Without a logged-in user id, or with status "-1", the label is hidden and none of the
        // map-based states below are evaluated.
        if (AbleApplication.userId == null || "-1".equals(info.status)) {
            state.setVisibility(View.GONE);
        } else {
            state.setVisibility(View.VISIBLE);
            // A missing map is treated like a course whose audit is closed: red "cannot apply".
            if (info.map == null) {
                state.setText("旁听状态：不可申请");
                state.setTextColor(red);
            } else {
                //老师
                if (info.map.teaCount == 1) {
                    state.setText("点击直接进入");
                    state.setTextColor(black);
                } else {
                    //学生
                    if (info.map.stuCount == 1) {
                        state.setText("已报名，可直接进入");
                        state.setTextColor(black);
                    } else {
                        // Live type "3" lets anyone who is neither teacher nor enrolled student
                        // enter directly, before any audit rule is checked.
                        if ("3".equals(info.liveType)) {
                            state.setText("点击直接进入");
                            state.setTextColor(black);
                        } else {
                            if ("2000".equals(AbleApplication.config.getAccount())) {
                                state.setText("已报名，可直接进入");
                                state.setTextColor(black);
                            } else {
                                // No task (taskId -1) or no allowJoin value both count as audit
                                // not allowed.
                                if (info.map.taskId == -1 || TextUtils.isEmpty(info.map.allowJoin)) {
                                    state.setText("旁听状态：不可申请");
                                    state.setTextColor(red);
                                } else {
                                    //allowJoin是否允许旁听1:允许  0:不允许
                                    if ("0".equals(info.map.allowJoin)) {
                                        state.setText("旁听状态：不可申请");
                                        state.setTextColor(red);
                                    } else if ("1".equals(info.map.allowJoin)) {
                                        //allowType 审批方式 1:人工审核  0:自动同意
                                        if ("1".equals(info.map.allowType)) {
                                            //1:待审核  2:审批通过
                                            if ("1".equals(info.map.applyStatus)) {
                                                state.setText("旁听状态：审核中");
                                                state.setTextColor(red);
                                            } else if ("2".equals(info.map.applyStatus)) {
                                                state.setText("旁听状态：已通过申请");
                                                state.setTextColor(green);
                                            } else {
                                                state.setText("旁听状态：可申请");
                                                state.setTextColor(green);
                                            }
                                        } else {
                                            //2:审批通过
                                            if ("2".equals(info.map.applyStatus)) {
                                                state.setText("旁听状态：已同意，点击进入");
                                                state.setTextColor(green);
                                            } else {
                                                // Under automatic approval the only limit is
                                                // capacity; for example, allowNum 30 with
                                                // applyAgreeNum 29 shows "can apply" in green, and
                                                // 30 shows "full" in red.
                                                if (info.map.applyAgreeNum < info.map.allowNum) {
                                                    state.setText("旁听状态：可申请");
                                                    state.setTextColor(green);
                                                } else {
                                                    state.setText("旁听状态：人数已满");
                                                    state.setTextColor(red);
                                                }

                                            }

                                        }
                                    }
                                }
                            }
                        }
                    }
                }


            }
        }
        return view;
    }

    /**
     * Gives position 0 the first colour, 1 the second and so on, wrapping after four; six items
     * get indexes 0,1,2,3,0,1. An empty list leaves nothing to colour.
     */
    private void setCutLineColorFlag() {
        int length = 4;
        int flag = 0;
        for (LiveInfo info : list) {
            info.cutLine = color[flag];
            flag++;
            if (flag == length) {
                flag = 0;
            }
        }
    }
}
