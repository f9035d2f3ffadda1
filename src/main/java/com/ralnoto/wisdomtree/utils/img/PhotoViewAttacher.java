/*
 * Adds zoom, pan, double-tap zoom and a tap callback to an ImageView by driving its image matrix.
 * The drawn matrix is the base matrix, which fits the drawable centred in the view, followed by
 * the supplementary matrix, which holds the user's scale and shift; getScale reads the
 * supplementary scale, so 1 means fitted. Touches feed a ScaleGestureDetector and a
 * GestureDetector, each gesture changes the supplementary matrix, and checkAndDisplayMatrix then
 * centres or pins the image edges before applying the result. Layout and image changes call
 * update, which rebuilds the base matrix and clears the user's zoom.
 */
package com.ralnoto.wisdomtree.utils.img;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

/**
 * 给ImageView加上双指缩放、拖动、双击放大和单击回调。图片先按FIT_CENTER放好，
 * 缩放倍数在1到3之间；双击在1、1.75、3倍间循环，动画逐帧推进（Compat.postOnAnimation）。
 */
public class PhotoViewAttacher implements View.OnTouchListener, ViewTreeObserver.OnGlobalLayoutListener {

    private static final float MIN_SCALE = 1.0f;
    private static final float MID_SCALE = 1.75f;
    private static final float MAX_SCALE = 3.0f;
    private static final long ZOOM_DURATION = 200;

    private final Context mContext;
    private final ImageView mImageView;
    private final Matrix mBaseMatrix = new Matrix();
    private final Matrix mSuppMatrix = new Matrix();
    private final Matrix mDrawMatrix = new Matrix();
    private final float[] mValues = new float[9];
    private final RectF mRect = new RectF();

    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mGestureDetector;
    private OnPhotoTapListener mPhotoTapListener;

    /**
     * Last seen view bounds, so onGlobalLayout fits the image again only when the view really
     * moves or resizes.
     */
    private int mTop, mRight, mBottom, mLeft;

    public PhotoViewAttacher(Context context, ImageView imageView) {
        mContext = context;
        mImageView = imageView;
        imageView.setOnTouchListener(this);
        imageView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        // The layout listener is removed and then added again on attach, which keeps exactly one
        // registration on the attached window's tree observer.
        imageView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.getViewTreeObserver().removeGlobalOnLayoutListener(PhotoViewAttacher.this);
                v.getViewTreeObserver().addOnGlobalLayoutListener(PhotoViewAttacher.this);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                v.getViewTreeObserver().removeGlobalOnLayoutListener(PhotoViewAttacher.this);
            }
        });
        // setImageMatrix only takes effect with the MATRIX scale type.
        imageView.setScaleType(ImageView.ScaleType.MATRIX);

        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getScale();
                float factor = detector.getScaleFactor();
                // Scaling goes on unless it would pass a bound: at 3x only zoom-out factors pass,
                // and at 1x only zoom-in factors pass.
                if ((scale < MAX_SCALE || factor < 1f) && (scale > MIN_SCALE || factor > 1f)) {
                    // Clamps the factor so the result stays in range: at scale 2.5 a factor of 1.5
                    // becomes 3 / 2.5 = 1.2, ending exactly at 3.
                    factor = Math.max(MIN_SCALE / scale, Math.min(factor, MAX_SCALE / scale));
                    mSuppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                    checkAndDisplayMatrix();
                }
                return true;
            }
        });

        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // No panning while a pinch is in progress, so the moving pinch focus doesn't also
                // drag the image.
                if (mScaleDetector.isInProgress())
                    return false;
                mSuppMatrix.postTranslate(-distanceX, -distanceY);
                checkAndDisplayMatrix();
                // 放大后拖到边缘时让父控件（如ViewPager）接手
                ViewParent parent = mImageView.getParent();
                if (parent != null) {
                    RectF rect = getDisplayRect();
                    // A negative distanceX means the finger moves right, so the image is at its
                    // left edge once its left side is at or right of the view's left; the right
                    // side works the same way. At an edge the parent may intercept and turn the
                    // page, and otherwise the image keeps the drag.
                    boolean atEdge = rect == null
                            || (distanceX < 0 && rect.left >= 0)
                            || (distanceX > 0 && rect.right <= mImageView.getWidth());
                    parent.requestDisallowInterceptTouchEvent(!atEdge);
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (mPhotoTapListener != null) {
                    RectF rect = getDisplayRect();
                    if (rect != null && rect.contains(e.getX(), e.getY())) {
                        // Converts the tap to fractions of the shown image: a tap at x=150 on an
                        // image spanning 100 to 300 gives 0.25.
                        float x = (e.getX() - rect.left) / rect.width();
                        float y = (e.getY() - rect.top) / rect.height();
                        mPhotoTapListener.onPhotoTap(mImageView, x, y);
                        return true;
                    }
                }
                // Taps outside the shown image return false and don't call the listener.
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float scale = getScale();
                float target;
                // Cycles 1 → 1.75 → 3 → 1; a pinched scale of 2 goes to 3, and anything at 3 or
                // above goes back to 1.
                if (scale < MID_SCALE)
                    target = MID_SCALE;
                else if (scale < MAX_SCALE)
                    target = MAX_SCALE;
                else
                    target = MIN_SCALE;
                zoomTo(target, e.getX(), e.getY());
                return true;
            }
        });
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        mPhotoTapListener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Without a drawable the touch isn't consumed and goes on to other handlers.
        if (mImageView.getDrawable() == null)
            return false;
        // At the start of each touch the parent is told not to intercept, so the image gets the
        // gesture first; onScroll gives it back at the edges.
        if (event.getAction() == MotionEvent.ACTION_DOWN && v.getParent() != null)
            v.getParent().requestDisallowInterceptTouchEvent(true);
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        // Always consumed, so both detectors see the whole event stream, including the later moves
        // and the up event.
        return true;
    }

    @Override
    public void onGlobalLayout() {
        int top = mImageView.getTop(), right = mImageView.getRight(), bottom = mImageView.getBottom(), left = mImageView.getLeft();
        // Global layout fires often, and update also clears the user's zoom, so the image is
        // fitted again only on a real change of bounds.
        if (top != mTop || bottom != mBottom || left != mLeft || right != mRight) {
            mTop = top;
            mRight = right;
            mBottom = bottom;
            mLeft = left;
            update();
        }
    }

    /**
     * 图片换了或大小变了后重新摆放
     */
    public void update() {
        updateBaseMatrix(mImageView.getDrawable());
    }

    public float getScale() {
        mSuppMatrix.getValues(mValues);
        // Only the X scale is read, because every scale in this class is applied with equal X and
        // Y factors.
        return mValues[Matrix.MSCALE_X];
    }

    private void zoomTo(final float target, final float focusX, final float focusY) {
        final float start = getScale();
        final long startTime = System.currentTimeMillis();
        Runnable step = new Runnable() {
            @Override
            public void run() {
                // Linear progress from 0 to 1 over ZOOM_DURATION milliseconds.
                float t = Math.min(1f, (System.currentTimeMillis() - startTime) / (float) ZOOM_DURATION);
                float scale = start + (target - start) * t;
                // Scales by the ratio of the wanted scale to the current one, so each frame lands
                // on the interpolated value: going from 1 to 1.75, at t = 0.5 the scale becomes
                // 1.375.
                float delta = scale / getScale();
                mSuppMatrix.postScale(delta, delta, focusX, focusY);
                checkAndDisplayMatrix();
                // Posts again until t reaches 1, so the last frame sets the exact target.
                if (t < 1f)
                    Compat.postOnAnimation(mContext, mImageView, this);
            }
        };
        Compat.postOnAnimation(mContext, mImageView, step);
    }

    private void updateBaseMatrix(Drawable d) {
        if (d == null)
            return;
        float viewWidth = mImageView.getWidth() - mImageView.getPaddingLeft() - mImageView.getPaddingRight();
        float viewHeight = mImageView.getHeight() - mImageView.getPaddingTop() - mImageView.getPaddingBottom();
        int dw = d.getIntrinsicWidth();
        int dh = d.getIntrinsicHeight();
        mBaseMatrix.reset();
        // The base matrix stays the identity while the view is unmeasured or the drawable has no
        // positive intrinsic size.
        if (viewWidth > 0 && viewHeight > 0 && dw > 0 && dh > 0) {
            mBaseMatrix.setRectToRect(new RectF(0, 0, dw, dh), new RectF(0, 0, viewWidth, viewHeight),
                    Matrix.ScaleToFit.CENTER);
        }
        // Clearing the supplementary matrix drops any zoom and pan, so a new image or a new size
        // always starts fitted.
        mSuppMatrix.reset();
        mImageView.setImageMatrix(getDrawMatrix());
    }

    private Matrix getDrawMatrix() {
        // The base matrix comes first and the user's changes after it, so zoom and pan work in
        // view coordinates on the fitted image.
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mSuppMatrix);
        return mDrawMatrix;
    }

    /**
     * Returns the shared mRect, which the next call overwrites, so callers use the result at once.
     */
    private RectF getDisplayRect() {
        Drawable d = mImageView.getDrawable();
        if (d == null)
            return null;
        mRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        getDrawMatrix().mapRect(mRect);
        return mRect;
    }

    /**
     * 不让图片拖出可见范围：比控件小时居中，比控件大时边缘不留空
     */
    private void checkAndDisplayMatrix() {
        RectF rect = getDisplayRect();
        if (rect == null)
            return;
        float viewWidth = mImageView.getWidth();
        float viewHeight = mImageView.getHeight();
        float dx = 0, dy = 0;
        // Example: in a view 1000 high, an image shown 600 high with its top at 50 gives dy =
        // (1000 - 600) / 2 - 50 = 150, which centres it with its top at 200; an image taller than
        // the view only has a gap at the top or bottom closed.
        if (rect.height() <= viewHeight)
            dy = (viewHeight - rect.height()) / 2 - rect.top;
        else if (rect.top > 0)
            dy = -rect.top;
        else if (rect.bottom < viewHeight)
            dy = viewHeight - rect.bottom;
        if (rect.width() <= viewWidth)
            dx = (viewWidth - rect.width()) / 2 - rect.left;
        else if (rect.left > 0)
            dx = -rect.left;
        else if (rect.right < viewWidth)
            dx = viewWidth - rect.right;
        // The correction goes into the supplementary matrix, so it carries over into later
        // gestures.
        mSuppMatrix.postTranslate(dx, dy);
        mImageView.setImageMatrix(getDrawMatrix());
    }

    public interface OnPhotoTapListener {
        /**
         * x、y为点击处在图片上的相对位置（0到1）
         */
        void onPhotoTap(View view, float x, float y);
    }
}
