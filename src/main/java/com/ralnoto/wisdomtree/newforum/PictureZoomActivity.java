package com.ralnoto.wisdomtree.newforum;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.utils.PicUrlUtils;
import com.ralnoto.wisdomtree.utils.img.PhotoViewAttacher;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.util.ArrayList;

/**
 * 帖子图片大图浏览：左右翻页、双指缩放，点击图片关闭（加载失败时显示默认图）。
 * Extras: "urlList" (ArrayList&lt;String&gt;, the picture addresses as the post holds them) and
 * "currentItem" (the index shown first).
 */
public class PictureZoomActivity extends Activity {

    private ArrayList<String> mUrlList;
    private TextView mIndexView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUrlList = getIntent().getStringArrayListExtra("urlList");
        if (mUrlList == null) {
            mUrlList = new ArrayList<>();
        }
        int currentItem = getIntent().getIntExtra("currentItem", 0);

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        ViewPager viewPager = new ViewPager(this);
        viewPager.setAdapter(new ZoomPagerAdapter());
        root.addView(viewPager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mIndexView = new TextView(this);
        mIndexView.setTextColor(Color.WHITE);
        mIndexView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        FrameLayout.LayoutParams indexParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        indexParams.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                getResources().getDisplayMetrics());
        root.addView(mIndexView, indexParams);
        setContentView(root);

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        if (currentItem >= 0 && currentItem < mUrlList.size()) {
            viewPager.setCurrentItem(currentItem);
        }
        showIndex(viewPager.getCurrentItem());
    }

    private void showIndex(int position) {
        mIndexView.setText(mUrlList.size() == 0 ? "" : (position + 1) + "/" + mUrlList.size());
    }

    private class ZoomPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mUrlList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final ImageView image = new ImageView(PictureZoomActivity.this);
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            container.addView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            String picUrl = PicUrlUtils.getPicUrl(mUrlList.get(position), PicUrlUtils.PicSize.LARGE);
            image.setImageResource(R.drawable.load_default_img);
            Glide.with(PictureZoomActivity.this).load(picUrl).asBitmap()
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            image.setImageBitmap(resource);
                            // 图片到了以后才能缩放
                            new PhotoViewAttacher(PictureZoomActivity.this, image);
                        }
                    });
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
