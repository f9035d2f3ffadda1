/*
 * Feeds a ViewPager an endless-looking banner by reporting FAKE_BANNER_SIZE pages and mapping each
 * page to a real BannnerBean by position modulo DEFAULT_BANNER_SIZE. Every page is inflated fresh
 * in instantiateItem and removed in destroyItem, with the page view itself used as the key object.
 * finishUpdate watches the pager's current item, and at either end of the fake range it jumps
 * without animation to a page in the low range so swiping can continue. Page clicks check
 * videoSource and login state, then either open LoginActivity or post an EventCenter with code 16,
 * 19 or 20 and the bean to EventBus.
 */
package com.ralnoto.wisdomtree.liveChannels.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.liveChannels.bean.BannnerBean;
import com.ralnoto.wisdomtree.liveChannels.utils.CommonUtil;
import com.ralnoto.wisdomtree.liveChannels.utils.EventCenter;
import com.ralnoto.wisdomtree.liveChannels.utils.GlideRoundTransform;
import com.ralnoto.wisdomtree.login.LoginActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 自定义可实现循环滑动的BannerAdapter
 */
public class LiveBannerAdapter extends PagerAdapter {
    private Activity context;
    private List<BannnerBean> newsList;
    /**
     * Number of real banners. It must be non-zero for the modulo in instantiateItem and no larger
     * than the size of newsList.
     */
    private int DEFAULT_BANNER_SIZE;
    /**
     * Page count reported to the ViewPager while newsList has data.
     */
    private int FAKE_BANNER_SIZE;
    /**
     * Held so finishUpdate can read and reset the current page.
     */
    private ViewPager mViewPager;

    public LiveBannerAdapter(Activity context, List<BannnerBean> newsList, int DEFAULT_BANNER_SIZE,
                             int FAKE_BANNER_SIZE, ViewPager mViewPager) {
        this.context = context;
        this.newsList = newsList;
        this.DEFAULT_BANNER_SIZE = DEFAULT_BANNER_SIZE;
        this.FAKE_BANNER_SIZE = FAKE_BANNER_SIZE;
        this.mViewPager = mViewPager;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Maps the fake position to a real index; for example, with DEFAULT_BANNER_SIZE 5, page 12
        // shows banner 12 % 5 = 2.
        int i = position % DEFAULT_BANNER_SIZE;
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_live_banner_item, container, false);
        ImageView imageView = (ImageView) view.findViewById(R.id.image_banner);
        TextView mTitle = (TextView) view.findViewById(R.id.banner_title);
        TextView mContent = (TextView) view.findViewById(R.id.banner_content);
        TextView mCount = (TextView) view.findViewById(R.id.banner_count);
        RelativeLayout mStaterl = (RelativeLayout) view.findViewById(R.id.banner_right_rl);
        TextView mState = (TextView) view.findViewById(R.id.banner_state);
        ImageView mGif = (ImageView) view.findViewById(R.id.banner_gif);
        mTitle.setText(newsList.get(i).liveName);
        mContent.setText(newsList.get(i).speakerName);
        // There are three states. Source "2" shows the "直播中" label, the animated drawable and a
        // "人观看" count. Otherwise backVideo "1" hides the whole state area, and any other case
        // shows the state area with the recommend background while hiding the label and gif. Each
        // page is inflated fresh, so views not touched here keep their layout defaults.
        if ("2".equals(newsList.get(i).videoSource)) {
            mState.setText("直播中");
            mStaterl.setVisibility(View.VISIBLE);
            Glide.with(context).load(R.drawable.live_animation).asGif().into(mGif);
            mCount.setText(CommonUtil.getStringNum(newsList.get(i).watchCount) + "人观看");
        } else {
            if ("1".equals(newsList.get(i).backVideo)) {
                mState.setVisibility(View.GONE);
                mGif.setVisibility(View.GONE);
                mStaterl.setVisibility(View.GONE);
                mCount.setText(CommonUtil.getStringNum(newsList.get(i).watchCount) + "人看过");
            } else {
                mState.setVisibility(View.GONE);
                mGif.setVisibility(View.GONE);
                mStaterl.setVisibility(View.VISIBLE);
                mStaterl.setBackgroundResource(R.mipmap.recommend);
                mCount.setText(CommonUtil.getStringNum(newsList.get(i).watchCount) + "人看过");
            }
        }
        // The cover loads as a bitmap through GlideRoundTransform. DiskCacheStrategy.RESULT keeps
        // the transformed result on disk, and the placeholder shows until the image is ready.
        Glide.with(context)
                .load(newsList.get(i).logoPic)
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .placeholder(R.drawable.load_default_img)
                .transform(new GlideRoundTransform(context, 1)).into(imageView);
        // The listener gets the real index i, not the pager position, so it can index newsList
        // directly.
        view.setOnClickListener(new MyOnClick(i));
        // PagerAdapter needs the page added to the container here, and destroyItem removes it
        // again.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // A null or empty list gives zero pages, so instantiateItem never runs without data.
        return newsList != null && newsList.size() > 0 ? FAKE_BANNER_SIZE : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        // Example with DEFAULT 5 and FAKE 500: page 0 jumps to 5 and page 499 jumps to 4. Each
        // pair shows the same banner (0 % 5 = 5 % 5 = 0, 499 % 5 = 4 % 5 = 4) only when
        // FAKE_BANNER_SIZE is a multiple of DEFAULT_BANNER_SIZE. Passing false skips the scroll
        // animation, so the jump is not seen.
        int position = mViewPager.getCurrentItem();
        if (position == 0) {
            position = DEFAULT_BANNER_SIZE;
            mViewPager.setCurrentItem(position, false);
        } else if (position == FAKE_BANNER_SIZE - 1) {
            position = DEFAULT_BANNER_SIZE - 1;
            mViewPager.setCurrentItem(position, false);
        }
    }

    class MyOnClick implements android.view.View.OnClickListener {
        int position;

        public MyOnClick(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Source "1" or "2" with isLogin() true opens LoginActivity. Otherwise "1" posts code
            // 19 and "2" posts code 16. Any other source, including null, posts code 20 with no
            // login check.
            if ("1".equals(newsList.get(position).videoSource) || "2".equals(newsList.get(position).videoSource)) {
                // 视频来源为 1 或 2 时先检查登录状态
                if (CommonUtil.isLogin()) {
                    context.startActivity(new Intent(context, LoginActivity.class));
                } else if ("1".equals(newsList.get(position).videoSource)) {
                    EventBus.getDefault().post(new EventCenter<>(19, newsList.get(position)));
                } else {
                    EventBus.getDefault().post(new EventCenter<>(16, newsList.get(position)));
                }
            } else {
                EventBus.getDefault().post(new EventCenter<>(20, newsList.get(position)));
            }
        }
    }
}
