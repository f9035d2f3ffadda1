/*
 * Slides and fades views in and out through ViewCompat property animators, using one lazily
 * created shared instance. The show methods first make the view VISIBLE and jump it to its start
 * offset or alpha, then animate it to the resting value; the hide methods animate away from
 * wherever the view currently is. Horizontal offsets are fractions of AbleApplication.sHeight, so
 * a show and hide pair must use the same fraction for the hide to end where the next show starts.
 * Each call hands the caller's listener straight to the animator, and only the alpha hide supplies
 * its own when none is given.
 */
package com.ralnoto.wisdomtree.course.course.activity.widget;

import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.view.View;

import com.ralnoto.wisdomtree.base.AbleApplication;

/**
 * 显示隐藏动画工具类
 *
 */
public class AnimationUtil {

    private static AnimationUtil instance;

    private AnimationUtil() {
    }

    /**
     * Creates the instance on the first call; the class lock and the second null check stop two
     * threads that both passed the first check from each building one.
     */
    public static AnimationUtil getInstance() {
        if (instance == null) {
            synchronized (AnimationUtil.class) {
                if (instance == null) {
                    instance = new AnimationUtil();
                }
            }
        }
        return instance;
    }

    /**
     * 平移显示动画
     * @param isVertical  竖屏 or 横屏
     */
    public void translateToShow(View view, ViewPropertyAnimatorListener
            listener, boolean... isVertical) {
        view.setVisibility(View.VISIBLE);
        // The varargs flag is optional: omitted, empty or false all pick the smaller sHeight / 3
        // offset, and only an explicit true picks sHeight / 2.
        if (isVertical != null && isVertical.length != 0 && isVertical[0]) {
            view.setTranslationX(AbleApplication.sHeight / 2);
        } else {
            view.setTranslationX(AbleApplication.sHeight / 3);
        }
        // The view was just moved to the offset, so this holds unless the offset works out to 0;
        // in that case no animation runs and the listener gets no callbacks.
        if (view.getTranslationX() != 0) {
            ViewCompat.animate(view).translationX(0)
                    .setDuration(500).setListener(listener).start();
        }

    }

    /**
     * 平移隐藏动画
     * @param isVertical 竖屏 or 横屏
     */
    public void translateToGone(View view, ViewPropertyAnimatorListener
            listener, boolean... isVertical) {
        if (isVertical != null && isVertical.length != 0 && isVertical[0]) {
            // Skips the animation when the view already sits at the hidden offset, so repeated
            // hide calls do not restart it; the view stays VISIBLE and is only shifted.
            if (view.getTranslationX() != AbleApplication.sHeight / 2) {
                ViewCompat.animate(view).translationX(AbleApplication.sHeight / 2)
                        .setDuration(500).setListener(listener).start();
            }
        } else {
            if (view.getTranslationX() != AbleApplication.sHeight / 3) {
                ViewCompat.animate(view).translationX(AbleApplication.sHeight / 3)
                        .setDuration(500).setListener(listener).start();
            }
        }

    }


    /**
     * 从右侧平移显示动画
     */
    public void translateToShowVideo(View view, ViewPropertyAnimatorListener
            listener) {
        view.setVisibility(View.VISIBLE);
        view.setTranslationX(AbleApplication.sHeight);
        if (view.getTranslationX() != 0) {
            // A 1 ms duration makes the slide effectively instant while the listener's start and
            // end callbacks still fire.
            ViewCompat.animate(view).translationX(0).
                    setDuration(1).setListener(listener).start();
        }
    }

    /**
     * 从右侧平移隐藏动画
     */
    public void translateToGoneVideo(View view, ViewPropertyAnimatorListener
            listener) {
        if (view.getTranslationX() != AbleApplication.sHeight) {
            ViewCompat.animate(view).translationX(AbleApplication.sHeight).
                    setDuration(1).setListener(listener).start();
        }
    }

    /**
     * 渐变显示动画
     */
    public void translateToShowDown2Up(View view, ViewPropertyAnimatorListener
            listener) {
        view.setVisibility(View.VISIBLE);
        view.setAlpha((float) 0);
        if (view.getAlpha() != 1) {
            ViewCompat.animate(view).alpha(1)
                    .setDuration(500).setListener(listener).start();
        }
    }

    /**
     * 渐变隐藏动画，未传入监听时动画结束后隐藏该视图
     */
    public void translateToGoneUp2Down(View view, ViewPropertyAnimatorListener
            listener) {
        // With no listener, the view is set GONE when the fade ends or is cancelled, so a
        // faded-out view no longer takes layout space or touches.
        if(listener == null){
            listener = new ViewPropertyAnimatorListener() {
                @Override
                public void onAnimationStart(View view) {

                }

                @Override
                public void onAnimationEnd(View view) {
                    view.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(View view) {
                    view.setVisibility(View.GONE);
                }
            };
        }
        // The fade restarts from fully opaque, even if the view was already partly faded.
        view.setAlpha((float) 1);
        if (view.getAlpha() != 0) {
            ViewCompat.animate(view).alpha(0)
                    .setDuration(500).setListener(listener).start();
        }
    }


}
