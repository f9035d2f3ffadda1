/*
 * Shows a list of course records as rows of the item_hot_course layout, each with picture, name,
 * school and teacher, date range, introduction and a join/price label. getView reuses row views
 * through ViewHolder tags. Tapping a row's price label hands that row's course to the
 * SearchProgressActivity given to the constructor, through signUpCallBack. The constructor keeps
 * the list it is given by reference, so getCount and getView read whatever the list holds when the
 * list view asks.
 */
package com.ralnoto.wisdomtree.course.course.activity.introfragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.entity.MainCourseJson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 热招可处理 条目的 报名状态
 */
public class HotWordsAdapter extends BaseAdapter
{

    /**
     * The constructor replaces this empty list with its argument; a null argument makes getCount
     * throw NullPointerException.
     */
    private ArrayList<MainCourseJson.CourseDet> courseDetList = new ArrayList<MainCourseJson.CourseDet>();

    private Context             ctx;

    /**
     * Resolved once in the constructor and used as the price label's text colour in both the
     * joined and not-joined states.
     */
    private int                 greenColor;

    private SearchProgressActivity loadMoreInter;

    private SimpleDateFormat    sf;

    @SuppressLint ("SimpleDateFormat")
    public HotWordsAdapter(Context ctx, ArrayList<MainCourseJson.CourseDet> courseDetList, SearchProgressActivity loadMoreInter)
    {
        super();
        this.ctx = ctx;
        this.courseDetList = courseDetList;
        this.loadMoreInter = loadMoreInter;
        greenColor = ctx.getResources().getColor(R.color.green);
        sf = new SimpleDateFormat("MM/dd");
    }

    @Override
    public int getCount()
    {
        return courseDetList.size();
    }

    @Override
    public Object getItem(int position)
    {
        return courseDetList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The row index is used as the item id, so an id matches a course only while the list
        // order stays the same.
        return position;
    }

    @SuppressLint ("NewApi")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {

        ViewHolder holder;
        // A null convertView means no recycled row is available; the six child views are found
        // once and cached in a ViewHolder tag, so later reuse skips findViewById.
        if (convertView == null)
        {
            convertView = View.inflate(ctx, R.layout.item_hot_course, null);
            holder = new ViewHolder();
            holder.picImg_hot = (ImageView) convertView.findViewById(R.id.picImg_hot);
            holder.courseName_hot = (TextView) convertView.findViewById(R.id.courseName_hot);
            holder.introduceTv_hot = (TextView) convertView.findViewById(R.id.introduceTv_hot);
            holder.nameTv_hot = (TextView) convertView.findViewById(R.id.nameTv_hot);
            holder.timeTv_hot = (TextView) convertView.findViewById(R.id.timeTv_hot);
            holder.priceTv_hot = (TextView) convertView.findViewById(R.id.priceTv_hot);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        final MainCourseJson.CourseDet info = courseDetList.get(position);

        // A new listener is attached on every bind because the row may have been recycled from
        // another position; it reads the list at click time, so it sends whatever course is at
        // this position then.
        holder.priceTv_hot.setOnClickListener(new View.OnClickListener()
        {
            @SuppressLint ("ShowToast")
            @Override
            public void onClick(View v)
            {
                MainCourseJson.CourseDet courseDet = courseDetList.get(position);
                loadMoreInter.signUpCallBack(courseDet);
            }
        });

        holder.priceTv_hot.setTag(info);

        // 判断显示
        if (info.teacherName != null && info.courseSchool != null)
        {
            // Shown only when both school and teacher are present; otherwise it is cleared so a
            // recycled row does not keep an earlier course's names.
            holder.nameTv_hot.setText(info.courseSchool + "\n\n" + info.teacherName);
        }
        else
        {
            holder.nameTv_hot.setText("");
        }

        // A course counts as joined only when a user id is set and the record has myCourse. The
        // pay background is then removed, with setBackground on API 16 and above and
        // setBackgroundDrawable below.
        if (!TextUtils.isEmpty(AbleApplication.userId) && info.myCourse != null)
        { // 是否参加
            holder.priceTv_hot.setText("已加入");
            holder.priceTv_hot.setTextColor(greenColor);

            if (Build.VERSION.SDK_INT >= 16)
            {
                holder.priceTv_hot.setBackground(null);
            }
            else
            {
                holder.priceTv_hot.setBackgroundDrawable(null);
            }
        }
        else
        {
            // An empty price, "0", "0.0" or "免费" shows the free label; any other price gets the
            // yuan prefix, so "99" becomes "￥  99". The pay background is set again here because a
            // recycled row may have lost it in the joined branch.
            if (TextUtils.isEmpty(info.coursePrice) || info.coursePrice.equals("0") || info.coursePrice.equals("免费") || info.coursePrice.equals("0.0"))
            {
                holder.priceTv_hot.setText("限时免费");
            }
            else if (info.coursePrice != null)
            {
                holder.priceTv_hot.setText("￥  " + info.coursePrice);
            }
            holder.priceTv_hot.setBackgroundResource(R.drawable.btn_pay);
            holder.priceTv_hot.setTextColor(greenColor);
        }

        // 课程名称
        if (info.courseName != null)
        {
            holder.courseName_hot.setText(info.courseName);
        }
        else
        {
            holder.courseName_hot.setText("");
        }
        // 显示时间
        holder.timeTv_hot.setText(getFormatTime(info.courseSTime, info.courseETime));

        // 课程简介
        if (info.introduction != null)
        {
            holder.introduceTv_hot.setText(info.introduction);
        }
        else
        {
            holder.introduceTv_hot.setText("");
        }

        // 课程图片
        AbleApplication.iLoader.displayImage(info.convertCoursePicUrl, holder.picImg_hot);

        return convertView;

    }

    /**
     * Both arguments are millisecond timestamps written as decimal strings. Each non-empty one is
     * formatted as MM/dd, and the end goes below the start after a dash line, giving for example
     * "03/01\n-\n03/15". An empty start gives only the dash and the end date. A non-numeric string
     * makes Long.valueOf throw NumberFormatException.
     */
    @SuppressLint ("SimpleDateFormat")
    private String getFormatTime(String str_start, String str_end)
    {
        if (sf == null)
        {
            sf = new SimpleDateFormat("MM/dd");
        }
        StringBuffer b = new StringBuffer();
        if (!TextUtils.isEmpty(str_start))
        {
            b.append(sf.format(new Date(Long.valueOf(str_start))));
        }
        if (!TextUtils.isEmpty(str_end))
        {
            b.append("\n-\n" + sf.format(new Date(Long.valueOf(str_end))));
        }
        return b.toString();
    }

    /**
     * Holds a row's child views; it is stored as the row's tag so getView can rebind without
     * looking them up again.
     */
    public static class ViewHolder
    {

        public ImageView picImg_hot;
        public TextView  courseName_hot;
        public TextView  nameTv_hot;
        public TextView  timeTv_hot;
        public TextView  introduceTv_hot;
        public TextView  priceTv_hot;

    }

}
