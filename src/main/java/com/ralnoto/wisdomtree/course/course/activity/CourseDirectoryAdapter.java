/*
 * Builds the rows of a course directory list: chapter headers, lessons, sub-lessons, unit tests
 * and a final exam, picked by each entry's dType. setData inflates one view per entry up front and
 * keeps it in vs, keyed by its index as a string. getView fills that stored view instead of
 * recycling convertView, so rows never share views. Taps go to an OnDirectoryListener, while a
 * chapter's time icon opens a shared black PopupWindow with the entry's content. destory empties
 * the stored views and closes the popup.
 */
package com.ralnoto.wisdomtree.course.course.activity;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.base.BaseFragment;
import com.ralnoto.wisdomtree.widget.RoundProgressBar;

import java.util.ArrayList;
import java.util.HashMap;

public class CourseDirectoryAdapter extends BaseAdapter {
    private BaseFragment bf;
    private ArrayList<CourseDirInfo> dis;
    /**
     * Screen size is captured at construction to place and size the popup, and the course type is
     * taken from the first entry in setData.
     */
    private int width, height, cType;
    private Resources res;
    private PopupWindow pw;
    private TextView content;
    private OnDirectoryListener listener;
    /**
     * Type and id of the last studied item: a lesson or sub-lesson row whose id equals lastId
     * while lastType is 0 gets the current-item marker.
     */
    public int lastType, lastId;
    /**
     * One prebuilt row view per entry, keyed by position as a string; its size is the row count.
     */
    private HashMap<String, View> vs;

    public CourseDirectoryAdapter(BaseFragment bf, ArrayList<CourseDirInfo> dis) {
        super();
        this.bf = bf;
        this.dis = dis;
        res = bf.getResources();
        width = AbleApplication.sWidth;
        height = AbleApplication.sHeight;
        vs = new HashMap<String, View>();
    }

    /**
     * Must run before the list shows anything, since the constructor leaves vs empty and getCount
     * reads vs. The old views are dropped and every row is inflated again, which also clears any
     * current marker set earlier.
     */
    public void setData(ArrayList<CourseDirInfo> dis, int lastType, int lastId) {
        this.lastType = lastType;
        this.lastId = lastId;
        this.dis = dis;
        vs.clear();
        // An empty list leaves zero rows and keeps the previous cType.
        if (dis.size() == 0) return;
        // cType comes only from the first entry and then governs every row, for example whether
        // sub-lesson and unit test rows appear.
        cType = dis.get(0).courseType;
        for (int i = 0; i < dis.size(); i++) {
            View v = View.inflate(bf.getActivity(), R.layout.course_details_directory_item, null);
            final Holder h = new Holder();
            h.item1 = (LinearLayout) v.findViewById(R.id.item1);
            h.status1 = (ImageView) v.findViewById(R.id.status1);
            h.name1 = (TextView) v.findViewById(R.id.name1);
            h.timeLogo1 = v.findViewById(R.id.timeLogo);
            h.item2 = (LinearLayout) v.findViewById(R.id.item2);
            h.normal2 = (LinearLayout) v.findViewById(R.id.normal2);
            h.isCur2 = v.findViewById(R.id.isCur2);
            h.status2 = v.findViewById(R.id.status2);
            h.name2 = (TextView) v.findViewById(R.id.name2);
            h.timeLayout2 = (LinearLayout) v.findViewById(R.id.timeLayout);
            h.time2 = (TextView) v.findViewById(R.id.time);
            h.logonote2 = v.findViewById(R.id.logonote);
            h.item3 = (LinearLayout) v.findViewById(R.id.item3);
            h.normal3 = (LinearLayout) v.findViewById(R.id.normal3);
            h.isCur3 = v.findViewById(R.id.isCur3);
            h.status3 = v.findViewById(R.id.status3);
            h.name3 = (TextView) v.findViewById(R.id.name3);
            h.time3 = (TextView) v.findViewById(R.id.time3);
            h.item4 = (LinearLayout) v.findViewById(R.id.item4);
            h.status4 = v.findViewById(R.id.status4);
            h.text4 = (TextView) v.findViewById(R.id.text4);
            h.item5 = (LinearLayout) v.findViewById(R.id.item5);
            h.status5 = v.findViewById(R.id.status5);
            h.text5 = (TextView) v.findViewById(R.id.text5);
            // The holder is kept as the view's tag so getView can reach the child views without
            // looking them up again.
            v.setTag(h);
            vs.put(i + "", v);
        }
    }

    public void setDirectoryListener(OnDirectoryListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // Counts prebuilt views, not dis, so the two only match after setData.
        return vs.size();
    }

    @Override
    public Object getItem(int position) {
        return vs.get(position + "");
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored. Each position always gets its own stored view, and a position
        // with no stored view gets an empty placeholder View.
        View view = vs.get(position + "");
        if (view == null) view = new View(bf.getCtx());
        else {
            final Holder h = (Holder) view.getTag();
            final CourseDirInfo di = dis.get(position);
            // One of the five item layouts is shown per matched row. Rows of dType 3 or 4 when
            // cType is not 1, and any other dType, match no branch and keep the inflated layout's
            // own visibilities.
            if (di.dType == 1) {
                h.item1.setVisibility(View.VISIBLE);
                h.item2.setVisibility(View.GONE);
                h.item3.setVisibility(View.GONE);
                h.item4.setVisibility(View.GONE);
                h.item5.setVisibility(View.GONE);
                if (cType == 1) {
                    AbleApplication.iLoader.displayImage(di.imgUrl, h.status1);
                    h.name1.setText(di.txtNum + " " + di.name);
                    // The touch listener returns true for every event so the touch is consumed,
                    // and the popup opens only on ACTION_UP.
                    h.timeLogo1.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            // getRawY() minus getY() is the icon's top on screen. If its bottom
                            // lies within 70 px of the screen bottom, the popup goes 70 px above
                            // that top; within 100 px it goes 100 px above; otherwise it goes
                            // right below. With height 1920 and a 60 px icon, a top of 1800 gives
                            // a bottom of 1860, beyond 1850, so y is 1730. A top of 1780 gives
                            // 1840, beyond 1820 only, so y is 1680. A top of 1000 gives y 1060.
                            if (event.getAction() == MotionEvent.ACTION_UP) {
                                // near the bottom of the screen the popup is shifted up so it stays visible
                                if (height - 70 < event.getRawY() - event.getY() + v.getMeasuredHeight())
                                    showTime(h.timeLogo1, di.content, 0, event.getRawY() - event.getY() - 70);
                                else if (height - 100 < event.getRawY() - event.getY() + v.getMeasuredHeight())
                                    showTime(h.timeLogo1, di.content, 0, event.getRawY() - event.getY() - 100);
                                else
                                    showTime(h.timeLogo1, di.content, 0, event.getRawY() - event.getY() + v.getMeasuredHeight());
                            }

                            return true;
                        }
                    });
                } else {
                    // Outside course type 1 the header becomes a fixed label, indented by dp10
                    // because the status image is removed. The time icon is made INVISIBLE so it
                    // still holds its space.
                    h.name1.setText("课程课时");
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) h.name1.getLayoutParams();
                    params.leftMargin = getDimen(R.dimen.dp10);
                    h.name1.setLayoutParams(params);
                    h.status1.setVisibility(View.GONE);
                    h.timeLogo1.setVisibility(View.INVISIBLE);
                }
            } else if (di.dType == 2) {
                h.item1.setVisibility(View.GONE);
                h.item2.setVisibility(View.VISIBLE);
                h.item3.setVisibility(View.GONE);
                h.item4.setVisibility(View.GONE);
                h.item5.setVisibility(View.GONE);
                // learnState 0, 1 and 2 pick the status icon; any other value leaves the
                // background the layout set.
                if (di.learnState == 0) h.status2.setBackgroundResource(R.drawable.icon_look1);
                else if (di.learnState == 1)
                    h.status2.setBackgroundResource(R.drawable.icon_look3);
                else if (di.learnState == 2)
                    h.status2.setBackgroundResource(R.drawable.icon_look2);
                // The marker is only ever set here, never reset; it goes away when setData
                // rebuilds the views.
                if (lastType == 0 && lastId == di.id) {
                    h.isCur2.setBackgroundResource(R.drawable.study_cur);
                }
                h.name2.setText(di.txtNum + " " + di.name);
                h.time2.setText(di.videoSize);
                // Only video lessons show a duration and respond to taps. For other lessons the
                // click listener is removed and the status icon is hidden while keeping its space.
                if (di.isVideo) {
                    h.timeLayout2.setVisibility(View.VISIBLE);
                    h.normal2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onDirectoryClick(di);
                        }
                    });
                } else {
                    h.status2.setVisibility(View.INVISIBLE);
                    h.timeLayout2.setVisibility(View.GONE);
                    h.normal2.setOnClickListener(null);
                }
                // The note icon shows when isData is non-zero. Otherwise it is INVISIBLE rather
                // than GONE, so the row's layout does not shift.
                if (di.isData != 0)
                    h.logonote2.setVisibility(View.VISIBLE);
                else h.logonote2.setVisibility(View.INVISIBLE);
                // dType is set to 6 on the shared entry itself before it goes to the listener, and
                // set back to 2 once the listener returns.
                h.logonote2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        di.dType = 6;
                        listener.onDirectoryClick(di);
                        di.dType = 2;
                    }
                });
            } else if (di.dType == 3 && cType == 1) {
                h.item1.setVisibility(View.GONE);
                h.item2.setVisibility(View.GONE);
                h.item3.setVisibility(View.VISIBLE);
                h.item4.setVisibility(View.GONE);
                h.item5.setVisibility(View.GONE);

                if (di.learnState == 0) h.status3.setBackgroundResource(R.drawable.icon_look1);
                else if (di.learnState == 1)
                    h.status3.setBackgroundResource(R.drawable.icon_look3);
                else if (di.learnState == 2)
                    h.status3.setBackgroundResource(R.drawable.icon_look2);
                if (lastType == 0 && lastId == di.id) {
                    h.isCur3.setBackgroundResource(R.drawable.study_cur);
                }
                h.name3.setText(di.txtNum + " " + di.name);
                h.time3.setText(di.videoSize);

                h.normal3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onDirectoryClick(di);
                    }
                });
            } else if (di.dType == 4 && cType == 1) {
                h.item1.setVisibility(View.GONE);
                h.item2.setVisibility(View.GONE);
                h.item3.setVisibility(View.GONE);
                h.item4.setVisibility(View.VISIBLE);
                h.item5.setVisibility(View.GONE);
                // examState 3 and 4 both use the done icon, and only 4 appends the score after two
                // tabs. An empty score is shown as 0, and a score of 85 is shown as 85.
                if (di.examState != 3 && di.examState != 4) {
                    h.status4.setBackgroundResource(R.drawable.icon_look1);
                    h.text4.setText("单元测试");
                } else {
                    h.status4.setBackgroundResource(R.drawable.icon_look3);
                    if (di.examState == 4) {
                        if (TextUtils.isEmpty(di.examScore))
                            h.text4.setText("单元测试\t\t得分:0");
                        else h.text4.setText("单元测试\t\t得分:" + di.examScore);
                    } else h.text4.setText("单元测试");
                }

                h.item4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onDirectoryClick(di);
                    }
                });
            } else if (di.dType == 5) {
                h.item1.setVisibility(View.GONE);
                h.item2.setVisibility(View.GONE);
                h.item3.setVisibility(View.GONE);
                h.item4.setVisibility(View.GONE);
                h.item5.setVisibility(View.VISIBLE);

                // Final exam rows follow the same state rules as unit tests, but they appear
                // whatever the course type.
                if (di.examState != 3 && di.examState != 4) {
                    h.status5.setBackgroundResource(R.drawable.icon_look1);
                    h.text5.setText("结业考试");
                } else {
                    h.status5.setBackgroundResource(R.drawable.icon_look3);
                    if (di.examState == 4) {
                        if (TextUtils.isEmpty(di.examScore))
                            h.text5.setText("结业考试\t\t得分:0");
                        else h.text5.setText("结业考试\t\t得分:" + di.examScore);
                    } else h.text5.setText("结业考试");
                }
                h.item5.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An exam in state 3 that already has a score shows a toast asking the
                        // user to wait for results instead of opening the exam; every other case
                        // goes to the listener.
                        if (di.examState == 3 && !TextUtils.isEmpty(di.examScore))
                            bf.showToast("请等待成绩公布");
                        else listener.onDirectoryClick(di);
                    }
                });
            }
        }
        return view;
    }

    private int getDimen(int id) {
        return res.getDimensionPixelSize(id);
    }

    /**
     * Child views of one row, looked up once in setData and stored as the row's tag.
     */
    public class Holder {
        public View timeLogo1, logonote2, status2, status3, status4, status5;
        public ImageView status1;
        public TextView name1, name2, name3, time2, time3, text5;
        TextView text4;
        public View isCur2;
        public View isCur3;
        public LinearLayout item1, item2, item3, item4, item5;
        public LinearLayout normal2, timeLayout2, normal3;
        public RoundProgressBar rpb2, rpb3;
    }

    /**
     * The popup is created on first use and then reused, and creating it through getLayoutView is
     * what sets content, so content must not be used before this. It spans the full screen width
     * at x 0 and wraps its height. The background drawable together with outside-touchable lets a
     * touch outside dismiss it.
     */
    private void showTime(View timeLogo, String text, float xOffset, float yOffset) {
        if (pw == null) {
            pw = new PopupWindow(getLayoutView(), width, LinearLayout.LayoutParams.WRAP_CONTENT);
            pw.setFocusable(true);
            pw.setTouchable(true);
            pw.setOutsideTouchable(true);
            pw.setBackgroundDrawable(new BitmapDrawable());
        }
        content.setText(text);

        pw.showAtLocation(timeLogo, Gravity.NO_GRAVITY, (int) xOffset, (int) yOffset);
    }

    /**
     * A black horizontal bar padded by dp10 on every side, holding one centered white TextView
     * whose text size is the dp10 dimension in pixels.
     */
    private LinearLayout getLayoutView() {
        LinearLayout layout = new LinearLayout(bf.getCtx());
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setPadding(getDimen(R.dimen.dp10), getDimen(R.dimen.dp10), getDimen(R.dimen.dp10), getDimen(R.dimen.dp10));
        layout.setBackgroundColor(Color.BLACK);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        content = new TextView(bf.getCtx());
        content.setTextColor(Color.WHITE);
        content.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimen(R.dimen.dp10));
        layout.addView(content);
        return layout;
    }

    public interface OnDirectoryListener {
        public void onDirectoryClick(CourseDirInfo di);
    }

    /**
     * After this, getCount returns 0 until setData runs again. pw is only dismissed and kept, so a
     * later tap on a time icon shows the same popup again.
     */
    public void destory() {
        if (vs != null) vs.clear();
        if (pw != null) pw.dismiss();
        System.gc();
    }
}
