/*
 * Pops a view in: scaleX and scaleY both grow from 0 to 1 together over 500 ms, and the
 * OvershootInterpolator with tension 2 lets the scale pass 1 before settling back.
 */
package com.ralnoto.wisdomtree.newforum;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.OvershootInterpolator;

/**
 * 新版社区点赞动效
 */
public class PraiseAnimatorHelper {

    /**
     * 点赞时的图片放大
     *
     * @param view 动画的view
     */
    public static void doPraiseAnimator(View view) {
        // 创建X、Y方向的缩放动画
        ObjectAnimator mObjAnimatorX = ObjectAnimator.ofFloat(view, "scaleX", 0.0F, 1.0F);
        ObjectAnimator mObjAnimatorY = ObjectAnimator.ofFloat(view, "scaleY", 0.0F, 1.0F);
        // 创建属性动画集
        AnimatorSet animatorSet2 = new AnimatorSet();
        // 设置 属性动画集 运行时长
        animatorSet2.setDuration(500);
        // 同时播放X、Y方向的缩放动画
        animatorSet2.playTogether(mObjAnimatorX, mObjAnimatorY);
        //对当前动画提供弹跳效果
        animatorSet2.setInterpolator(new OvershootInterpolator(2));
        animatorSet2.start();

    }
}
