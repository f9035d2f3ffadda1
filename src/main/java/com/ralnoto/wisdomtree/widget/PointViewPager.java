/*
 * Shows an endlessly looping, auto-advancing banner made of a ViewPager and a row of indicator
 * dots, both found in an inflated layout. Pages come either from Banner items, which
 * MyPagerAdapter draws as ImageViews, or from the caller's own Views, which ViewsPagerAdapter
 * serves. Both adapters report Integer.MAX_VALUE pages and reduce each position modulo the real
 * count. start installs an adapter, rebuilds the dots through setPoint and runs a Handler loop in
 * which handleMessage advances one page every 4000 ms; touches pause and resume that loop. A
 * setViews call must come before the matching updateData, because refresh uses the handler and
 * adapter that setViews creates.
 */
package com.ralnoto.wisdomtree.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.entity.MainCourseInfoJson;
import com.ralnoto.wisdomtree.utils.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

public class PointViewPager extends FrameLayout
        implements Handler.Callback, ViewPager.OnPageChangeListener {
    private ViewPager vp;
    private LinearLayout point;
    /**
     * Set only by the Banner form of setViews; the Banner form of updateData writes its new list
     * into it.
     */
    private MyPagerAdapter adapter;

    private ArrayList<MainCourseInfoJson.Banner> vpList;

    //指示点大小
    private int width;
    /**
     * handleMessage scrolls only when this exceeds 1, and onPageSelected uses it as the modulo
     * divisor.
     */
    private int size;  //实际数量

    /**
     * Overwritten from the ViewPager before every auto-advance, so its starting value is never
     * read.
     */
    private int currentPage = 0;   //初始值
    /**
     * Created lazily by start and shared by the timer loop, touch handling and stopThread; it
     * stays null until the first setViews.
     */
    public Handler handler;//用于定时切换

    public PointViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PointViewPager(Context context) {
        super(context);
        init();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //遍历在viewgroup中的子控件，对子控件进行测量
        for (int i = 0; i < getChildCount(); i++) {
            View childAt = getChildAt(i);
            // Each child is measured with this view's own specs before the FrameLayout pass runs.
            childAt.measure(widthMeasureSpec, heightMeasureSpec);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    private void init() {
        View.inflate(getContext(), R.layout.point_view_pager, this);
        vp = (ViewPager) findViewById(R.id.vp);
        point = (LinearLayout) findViewById(R.id.point);

        // The default dot diameter is 9dp, and the same value is the gap after each dot; setWidth
        // changes it only for dots built afterwards.
        width = DisplayUtil.dip2px(getContext(), 9);

    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                if (size > 1) {
                    // sendEmptyMessageDelayed leaves arg1 at 0, so every timer message passes this
                    // check.
                    if (msg.arg1 >= 0) {
                        // Reads the live item so that a swipe by the user is taken into account;
                        // for example, item 15 moves to 16.
                        currentPage = vp.getCurrentItem();
                        vp.setCurrentItem(currentPage + 1);
                    }
                    // Re-posting here keeps the loop going; with one item or none the chain stops
                    // until a later start or touch-up posts again.
                    handler.sendEmptyMessageDelayed(1, 4000);
                }
                break;
            default:
                break;
        }
        return false;
    }

    private void setPoint(int size) {
        this.size = size;

        // An empty list returns after the old dots are cleared. It also never reaches
        // getChildAt(0) on an empty row.
        point.removeAllViews();
        if (size == 0) return;

        // Each dot is width by width with a right margin of width, so 9dp dots sit 9dp apart;
        // every dot starts with the default shape.
        for (int i = 0; i < size; i++) {
            View view = new View(getContext());
            view.setLayoutParams(new LinearLayout.LayoutParams(width, width));
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
            params.setMargins(0, 0, width, 0);
            view.setBackgroundResource(R.drawable.shape_circle_default);
            point.addView(view);
        }
        // The first dot is selected to match the item that start shows first.
        point.getChildAt(0).setBackgroundResource(R.drawable.shape_circle_selected);
    }

    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * Pads the dot row by 8dp on every side and pins it to the bottom-right corner; these rules
     * take effect only under a RelativeLayout parent.
     */
    public void setPointPosition() {
        if (null == point) return;
        //确定Points的位置，距离父容器的右边8，底边的距离为8.(根据UI设计可以自己修改)
        point.setPadding(DisplayUtil.dip2px(getContext()
                        .getApplicationContext(), 8),
                DisplayUtil.dip2px(getContext().getApplicationContext(), 8),
                DisplayUtil.dip2px(getContext().getApplicationContext(), 8),
                DisplayUtil.dip2px(getContext().getApplicationContext(), 8));

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        //将布局排到父布局的右边
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        //将布局排到父布局的底边
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        point.setLayoutParams(layoutParams);

    }

    @Override
    public void onPageScrollStateChanged(int position) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Maps the virtual page to a real index; for example, size 3 and position 16 give dot 1.
        // Every dot is repainted so that only that one shows the selected shape.
        int index = position % size;
        for (int i = 0; i < size; i++) {
            if (i != index) {
                point.getChildAt(i).setBackgroundResource(R.drawable.shape_circle_default);
            } else {
                point.getChildAt(index).setBackgroundResource(R.drawable.shape_circle_selected);
            }
        }
    }

    public void setViews(ArrayList<MainCourseInfoJson.Banner> vpList, OnVPItemClickListener imageClickLister) {
        this.vpList = vpList;
        // Each call wraps the list in a new MyPagerAdapter.
        adapter = new MyPagerAdapter(vpList, imageClickLister);
        start(adapter, vpList.size());
    }

    /** Shows the pages of either form, builds the dots and starts the auto-scroll. */
    private void start(PagerAdapter pagerAdapter, int size) {
        // Kept across calls so that stopThread and touch handling share a single Handler.
        if (handler == null) handler = new Handler(this);

        vp.setOnPageChangeListener(this);

        vp.setAdapter(pagerAdapter);
        // The dots are built before setCurrentItem so that onPageSelected finds a child for every
        // index.
        setPoint(size);

        // Clears any earlier timer so that repeated setViews calls do not run two loops at once.
        handler.removeCallbacksAndMessages(null);
        handler.sendEmptyMessageDelayed(1, 4000);

        // Starts five rounds into the virtual range so the user can swipe backwards at once; with
        // 3 items this is item 15, which is real item 0 and matches the selected first dot.
        vp.setCurrentItem(size * 5);
    }

    /**
     * 停止自动翻页（界面销毁时调用）
     */
    public void stopThread() {
        // Drops every pending advance; a later touch-up or start posts a new one.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
    }

    public void updateData(ArrayList<MainCourseInfoJson.Banner> vpList) {
        this.vpList = vpList;
        // The adapter keeps its own list reference, so the list is replaced there too before
        // refresh.
        adapter.vpList = vpList;
        refresh(vpList.size());
    }

    /** Rebuilds the dots and the pages of either form after their data changed. */
    private void refresh(int size) {
        // The dots are rebuilt for the new count. The first advance then follows after 50 ms
        // rather than 4000, and later ones keep the 4000 ms rhythm from handleMessage.
        setPoint(size);
        handler.removeCallbacksAndMessages(null);
        handler.sendEmptyMessageDelayed(1, 50);
        // Both adapters return POSITION_NONE, so this drops and re-creates every live page from
        // the new data.
        vp.getAdapter().notifyDataSetChanged();
    }

    /**
     * ViewsPagerAdapter reads this field directly, so updateData only needs to swap the reference.
     */
    private List<View> pageViews;

    /**
     * The older form: the caller's own page Views (a LinearLayout per page, tagged with its item).
     * A click hands the page View itself to the listener.
     */
    public void setViews(List<View> views, OnVPItemClickListener imageClickLister) {
        pageViews = views;
        start(new ViewsPagerAdapter(imageClickLister), views.size());
    }

    public void updateData(List<View> views) {
        pageViews = views;
        refresh(views.size());
    }

    private class ViewsPagerAdapter extends PagerAdapter implements View.OnClickListener {
        private OnVPItemClickListener listener;

        ViewsPagerAdapter(OnVPItemClickListener listener) {
            this.listener = listener;
        }

        @Override
        public int getCount() {
            // An empty or missing list yields no pages, which keeps instantiateItem from taking a
            // modulo by zero.
            return pageViews != null && pageViews.size() > 0 ? Integer.MAX_VALUE : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A page View has one parent: it moves to whichever virtual page shows it now.
            View page = pageViews.get(position % pageViews.size());
            if (page.getParent() != null)
                ((ViewGroup) page.getParent()).removeView(page);
            page.setOnClickListener(this);
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // A View still in the list is left in place because it may already serve another
            // virtual position; only Views dropped by updateData are removed here.
            if (!pageViews.contains(object)) container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClick(v);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Before the first setViews there is no timer to pause.
        if (handler == null) return super.dispatchTouchEvent(ev);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A finger down cancels every pending advance, so the page does not move under the
                // user.
                handler.removeCallbacksAndMessages(null);
                break;
            case MotionEvent.ACTION_UP:
                // Lifting the finger restarts the 4000 ms countdown from zero.
                handler.sendEmptyMessageDelayed(1, 4000);
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    public class MyPagerAdapter extends PagerAdapter implements View.OnClickListener {
        private ArrayList<MainCourseInfoJson.Banner> vpList;
        private OnVPItemClickListener listener;

        public MyPagerAdapter(ArrayList<MainCourseInfoJson.Banner> mlist, OnVPItemClickListener listener) {
            this.vpList = mlist;
            this.listener = listener;
        }

        @Override
        public int getCount() {
            if (vpList != null && vpList.size() > 0)
                return Integer.MAX_VALUE;
            return 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Reduces the virtual position to a real index; for example, position 7 with 3 banners
            // gives 1.
            position = position % vpList.size();
            // A fresh ImageView is built for each page, so nothing is reused between positions.
            ImageView iv = new ImageView(getContext());
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            iv.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            MainCourseInfoJson.Banner bannerInfo = vpList.get(position);
            // A banner without an image keeps an empty ImageView, but that view still responds to
            // clicks.
            if (bannerInfo.img != null)
                AbleApplication.iLoader.displayImage(bannerInfo.img, iv);
            // The tag holds the real banner index, which a click listener can read back from the
            // view.
            iv.setTag(position);
            iv.setOnClickListener(this);
            container.addView(iv);
            return iv;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The size check avoids a modulo by zero once the list has been emptied.
            if (vpList.size() > 0) position = position % vpList.size();
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClick(v);
            }
        }
    }

    /**
     * Receives the clicked page: either an ImageView tagged with its banner index or the caller's
     * own page View.
     */
    public interface OnVPItemClickListener {
        void onItemClick(View v);
    }
}
