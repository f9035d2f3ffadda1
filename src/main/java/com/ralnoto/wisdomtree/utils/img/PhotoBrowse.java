/*
 * Full-screen image browser opened through OpenBrowse with a URL array and a start index passed as
 * intent extras. onCreate builds the layout in code: a black FrameLayout holding a HackyViewPager
 * and a bottom-centred "n/total" label. Each page is a PhotoView loaded through the application's
 * image loader, and a tap on the picture finishes the activity. Page changes update the label
 * through showIndex.
 */
package com.ralnoto.wisdomtree.utils.img;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralnoto.wisdomtree.base.AbleApplication;

/**
 * 图片浏览：左右翻看一组图片，可缩放，单击关闭
 */
public class PhotoBrowse extends Activity {

    private static final String URLS = "urls";
    private static final String INDEX = "index";

    private String[] urls;
    private TextView indexText;

    /**
     * Does nothing for a null or empty array. FLAG_ACTIVITY_NEW_TASK is added when the context
     * isn't an Activity, because Android requires a new task when an activity is started from
     * another kind of context.
     */
    public static void OpenBrowse(Context ctx, String[] urls, int index) {
        if (urls == null || urls.length == 0)
            return;
        Intent it = new Intent(ctx, PhotoBrowse.class);
        it.putExtra(URLS, urls);
        it.putExtra(INDEX, index);
        if (!(ctx instanceof Activity))
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(it);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        urls = getIntent().getStringArrayExtra(URLS);
        // A missing extra becomes an empty array, so getCount and showIndex never read a null
        // array.
        if (urls == null)
            urls = new String[0];
        int index = getIntent().getIntExtra(INDEX, 0);

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        HackyViewPager pager = new HackyViewPager(this);
        root.addView(pager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        indexText = new TextView(this);
        indexText.setTextColor(Color.WHITE);
        indexText.setPadding(0, 0, 0, 40);
        root.addView(indexText, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        setContentView(root);

        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page object is the PhotoView returned by instantiateItem, so comparing
                // identities is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                PhotoView pv = new PhotoView(container.getContext());
                // PhotoViewAttacher fires this only for taps that land inside the shown image, so
                // taps on the black border don't close the browser.
                pv.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                    @Override
                    public void onPhotoTap(View view, float x, float y) {
                        finish();
                    }
                });
                container.addView(pv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                AbleApplication.iLoader.displayImage(urls[position], pv);
                return pv;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        // Clamps the start index into range: with 3 URLs an index of 7 becomes 2 and -1 becomes 0;
        // with an empty array it becomes max(0, -1) = 0.
        index = Math.max(0, Math.min(index, urls.length - 1));
        pager.setCurrentItem(index);
        // The label for the starting page is set here directly, as well as through the page
        // listener.
        showIndex(index);
    }

    private void showIndex(int position) {
        // One-based for display: position 0 of 5 shows 1/5.
        indexText.setText((position + 1) + "/" + urls.length);
    }
}
