/*
 * ImageView whose zoom, pan and tap handling is passed to a PhotoViewAttacher made in the
 * constructor; setting a new image asks the attacher to fit it again and reset any zoom.
 */
package com.ralnoto.wisdomtree.utils.img;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 可缩放的ImageView（内置PhotoViewAttacher），换图后重新摆放
 */
public class PhotoView extends ImageView {

    private PhotoViewAttacher mAttacher;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mAttacher = new PhotoViewAttacher(context, this);
    }

    public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener) {
        mAttacher.setOnPhotoTapListener(listener);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // ImageView's own constructor can call setImageDrawable before mAttacher is assigned,
        // which is why the null check is needed.
        if (mAttacher != null)
            mAttacher.update();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        if (mAttacher != null)
            mAttacher.update();
    }
}
