/*
 * Binds each recommended course in a list to a course card row for a ListView. Each getView call
 * sizes the card header from the screen width, loads the course image and teacher avatar through
 * the shared image loader, sets the enroll, study or manage button, and fills in the text fields.
 * The course object is stored as the tag of both the button area and the row, so the ClickListener
 * set through addOnClickListener can get it from the clicked view. Avatar loads pass this adapter
 * as the ImageLoadingListener, so the finished or failed load sets the final head image through
 * FileUtil.getImageCircle.
 */
package com.ralnoto.wisdomtree.login;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.utils.FileUtil;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;

public class MainFragmentAdapter extends BaseAdapter implements View.OnClickListener, ImageLoadingListener {
    private Context ctx;
    private LayoutInflater inflater;
    private ArrayList<MainFragment.RecomCou> recomCous;
    private ClickListener listener;

    /**
     * Card width is the screen width minus 20dp converted to pixels. It is computed once, when the
     * class is loaded.
     */
    private static final int WIDTH = AbleApplication.sWidth - AbleApplication.disUtil.dip2px(20.0F);
    /**
     * Height keeps a fixed 165:319 ratio to WIDTH using integer division. For example, a WIDTH of
     * 638 gives 330.
     */
    private static final int HEIGH = WIDTH * 165 / 319;

    public MainFragmentAdapter(Context ctx, ArrayList<MainFragment.RecomCou> recomCous) {
        this.ctx = ctx;
        this.inflater = LayoutInflater.from(ctx);
        this.recomCous = recomCous;
    }

    @Override
    public int getCount() {
        return recomCous.size();
    }

    @Override
    public Object getItem(int position) {
        return recomCous.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final MainFragment.RecomCou course = recomCous.get(position);
        if (convertView == null) {
            // Rows are recycled, so every field below is set again on each bind. Otherwise a
            // reused row would keep values from an earlier course.
            convertView = inflater.inflate(R.layout.item_mainfragment_course, null);
        }
        RelativeLayout headlayout = (RelativeLayout) convertView.findViewById(R.id.headlayout);
        // The header's existing LayoutParams object is changed in place rather than replaced.
        ViewGroup.LayoutParams lp = headlayout.getLayoutParams();
        lp.width = WIDTH;
        lp.height = HEIGH;
        headlayout.invalidate();

        ImageView coursimage = (ImageView) convertView.findViewById(R.id.coursimage);
        ImageView head = (ImageView) convertView.findViewById(R.id.head_main);
        LinearLayout sign_study = (LinearLayout) convertView.findViewById(R.id.sign_study);
        sign_study.setOnClickListener(this);
        // The course tag lets onClick's listener know which course's button was pressed.
        sign_study.setTag(course);
        ImageView study = (ImageView) convertView.findViewById(R.id.study_icon);
        TextView tv_study = (TextView) convertView.findViewById(R.id.tv_study);
        TextView teacher_name = (TextView) convertView.findViewById(R.id.teacher_name);
        TextView school_name = (TextView) convertView.findViewById(R.id.school_name);
        TextView courseName = (TextView) convertView.findViewById(R.id.courseName);
        TextView courseType = (TextView) convertView.findViewById(R.id.courseType);
        TextView stuNum = (TextView) convertView.findViewById(R.id.stuNum);
        TextView isalipay = (TextView) convertView.findViewById(R.id.isalipay);

        AbleApplication.iLoader.displayImage(course.img, coursimage);
        if (TextUtils.isEmpty(course.teacherHeadPic)) {
            // Cancelling any pending load on this recycled ImageView stops a late avatar for an
            // earlier course from replacing the default image.
            AbleApplication.iLoader.cancelDisplayTask(head);
            head.setImageBitmap(FileUtil.getImageCircle(ctx, R.drawable.head_default, 5, "#ffffffff"));
        } else {
            // A value containing an http or https scheme anywhere is used as a full URL. Anything
            // else is treated as relative, so "a/b.jpg" becomes IP.BASE_IMG + "a/b.jpg".
            if (course.teacherHeadPic.contains("http://") || course.teacherHeadPic.contains("https://")) {
                AbleApplication.iLoader.displayImage(course.teacherHeadPic, head, this);
            } else {
                AbleApplication.iLoader.displayImage(IP.BASE_IMG + course.teacherHeadPic, head, this);
            }
        }
        // The button is made visible again on every bind, because the view may be a recycled row.
        sign_study.setVisibility(View.VISIBLE);
        // Courses the user already has show the study-style button; the label depends on roleFlag,
        // 2 for teacher and 1 for student. All other courses get the sign-up style.
        if (course.myCourse) {
            if (course.roleFlag == 2) {// 老师身份
                sign_study.setBackgroundResource(R.drawable.shape_study);
                study.setImageResource(R.drawable.study);
                tv_study.setText("去管理");
            } else if (course.roleFlag == 1) {// 学生身份

                sign_study.setBackgroundResource(R.drawable.shape_study);
                study.setImageResource(R.drawable.study);
                tv_study.setText("去学习");
            }
        } else {// 未学习
            sign_study.setBackgroundResource(R.drawable.shape_signup);
            study.setImageResource(R.drawable.sign_up);
            tv_study.setText("报名");
        }
        school_name.setText(course.schoolName);
        teacher_name.setText(course.teacherName);
        courseName.setText(course.courseName);
        courseType.setText(course.courseLable);
        // A null or empty count shows zero students, so the label never reads "null".
        if (course.studentCounts == null || course.studentCounts.isEmpty()) {
            stuNum.setText("0同学");
        } else {
            stuNum.setText(course.studentCounts + "同学");
        }
        // Only an exactly empty fee string shows the free label. Any other value, including null,
        // is passed to setText as is.
        if ("".equals(course.courseFee)) {
            isalipay.setText("免费");
        } else {
            isalipay.setText(course.courseFee);
        }
        convertView.setTag(course);
        return convertView;
    }

    public interface ClickListener {
        public void onEnrollClick(View v);
    }

    public void addOnClickListener(ClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored until a listener has been registered.
        if (null != listener)
            listener.onEnrollClick(v);
    }

    /**
     * Inserts addStr before the character at index. For example, replaceIndex(2, "abcd", "X")
     * returns "abXcd". The index must be between 0 and oldStr.length(), or substring throws.
     */
    public String replaceIndex(int index, String oldStr, String addStr) {
        return oldStr.substring(0, index) + addStr + oldStr.substring(index);
    }

    @Override
    public void onLoadingCancelled(String arg0, View arg1) {
    }

    /**
     * The delivered bitmap is not used. Instead the image URI, with head_default as the fallback
     * resource, is passed to FileUtil.getImageCircle, and the result replaces what the loader set.
     */
    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        ((ImageView) view).setImageBitmap(FileUtil.getImageCircle(ctx, imageUri, 5, "#ffffffff", R.drawable.head_default));
    }

    /**
     * A failed avatar load falls back to the same default head built for empty avatar URLs in
     * getView.
     */
    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        ((ImageView) view).setImageBitmap(FileUtil.getImageCircle(ctx, R.drawable.head_default, 5, "#ffffffff"));

    }

    @Override
    public void onLoadingStarted(String arg0, View arg1) {
    }
}
