/*
 * Lays out pictures in a RelativeLayout grid of lineNum columns, either local files decoded into
 * bitmaps at cell size or network URLs that the application's image loader fills in
 * asynchronously. Each cell gets the next view id from 10000 and its index as the image tag, and
 * RIGHT_OF and BELOW rules chain it to the previous id and to the id one row up, so cells must be
 * added in order. The child views, ivs, bts and imageUrls are kept index-aligned with count, and
 * deletePicture and clearView keep them in step. Tapping a cell opens the photo browser over all
 * stored URLs, while a delete button only reports its index to OnPictureListener.
 */
package com.ralnoto.wisdomtree.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.utils.FileUtil;
import com.ralnoto.wisdomtree.utils.img.PhotoBrowse;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;

/**
 * 按行排列的图片view
 */
public class MyPictureView2 extends RelativeLayout implements ImageLoadingListener, View.OnClickListener {
    private Context mContext;
    private LayoutInflater li;
    private ArrayList<ImageView> ivs;
    private ArrayList<Bitmap> bts;
    private OnPictureListener listener;
    /**
     * id is the view id the next cell will take, and w is the cell side last computed by initW.
     */
    private int id = 10000, w;
    private int lineNum = 3;
    /**
     * maxCount of -1 means no limit; count is the number of cells and also the index the next cell
     * receives.
     */
    private int maxCount = -1, count = 0;
    /**
     * -1 means the cell width is derived from the layout in initW.
     */
    private int userW = -1;

    private ArrayList<String> imageUrls;
    private boolean isDelete = false;

    public MyPictureView2(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public MyPictureView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    /**
     * 设置删除事件监听器
     *
     * @param listener
     * @return void
     */
    public void setOnPictureListener(OnPictureListener listener) {
        this.listener = listener;
    }

    /**
     * 设置用户宽度
     *
     * @param userW
     * @return void
     */
    public void setUserW(int userW) {
        this.userW = userW;
    }

    /**
     * 设置view最大追加个数
     *
     * @param maxCount
     * @return void
     */
    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    /**
     * 设置view中的图片是否显示删除按钮
     *
     * @param isDelete
     * @return void
     */
    public void setIsDelete(boolean isDelete) {
        this.isDelete = isDelete;
    }

    /**
     * 设置每行图片个数
     *
     * @param lineNum
     * @return void
     */
    public void setLineNum(int lineNum) {
        this.lineNum = lineNum;
    }

    private void init() {
        // In the layout editor nothing is created, so the lists and inflater stay null there.
        if (!isInEditMode()) {
            li = LayoutInflater.from(getContext());
            ivs = new ArrayList<ImageView>();
            bts = new ArrayList<>();
            imageUrls = new ArrayList<>();
        }
    }

    /**
     * An explicit userW wins. Otherwise the cell side is the view width split into lineNum
     * columns, for example 900 / 3 = 300; before layout getWidth() is 0, so the screen width minus
     * two dp10 margins is split instead, as in MyPictureView1.
     */
    private void initW() {
        if (userW != -1) {
            w = userW;
        } else {
            w = (getWidth() == 0 ? AbleApplication.sWidth
                    - 2 * getResources().getDimensionPixelSize(R.dimen.dp10) : getWidth()) / lineNum;
        }
    }

    /**
     * 添加本地图片
     * @param path
     * @return 已达到最大个数或添加失败时返回false
     */
    public boolean addLocalPicture(final String path) {
        // The limit is checked against the child count, so with maxCount 9 and nine cells shown
        // nothing is added.
        if (maxCount != -1 && getChildCount() == maxCount) {
            return false;
        }
        try {
            // 加载布局
            final View v = li.inflate(R.layout.view_pictures_item, null);
            v.setId(id);
            final ImageView image = (ImageView) v.findViewById(R.id.image);
            image.setOnClickListener(this);
            initW();
            // bts is expected to hold exactly count entries here, so bts.get(count) reads the
            // bitmap that was just added.
            bts.add(FileUtil.getBitmap(path, w, w));
            image.setImageBitmap(bts.get(count));
            image.setTag(count);
            final View delete = v.findViewById(R.id.delete);
            // 设置布局位置属性
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w,
                    w);
            // Worked example with lineNum 3: the fifth cell (count 4, id 10004) has 4 % 3 = 1, so
            // it goes RIGHT_OF 10003, and 4 > 2, so it goes BELOW 10001; count 3 starts a row and
            // gets only BELOW 10000.
            if (count % lineNum != 0) {
                lp.addRule(RelativeLayout.RIGHT_OF, id - 1);
            }
            if (count > lineNum - 1) {
                lp.addRule(RelativeLayout.BELOW, id - lineNum);
            }
            if (isDelete) {
                delete.setVisibility(View.VISIBLE);
                delete.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (listener != null) {
                            // The tag is read at tap time, not captured, because deletePicture
                            // renumbers the tags.
                            listener.onUpdatePicture(Integer.parseInt(image.getTag().toString()));
                        }
                    }
                });
            } else {
                delete.setVisibility(GONE);
            }
            ivs.add(image);
            addView(v, lp);
            // viewId增加
            id++;
            count++;
            imageUrls.add("file://" + path);
        } catch (Exception e) {
            e.printStackTrace();
            // If decoding succeeded but a later step threw, count was not incremented, so the
            // stray bitmap is dropped to keep bts aligned.
            if (bts.size() > count) {
                bts.remove(count);
            }
            return false;
        }
        return true;
    }

    /**
     * 添加网络图片
     * @param paths
     * @return 已达到最大个数或添加失败时返回false
     */
    public boolean addNetPicture(String[] paths) {
        // Each cell's URL is kept at its index, as its bitmap is, and onClick opens the browser
        // on all of them at the tapped cell's index.
        boolean added = true;
        for (int i = 0; i < paths.length; i++) {
            // The limit is checked per path, so a partial batch may already be added when false is
            // returned.
            if (maxCount != -1 && getChildCount() == maxCount) {
                return false;
            }
            try {
                // 加载布局
                final View v = li.inflate(R.layout.view_pictures_item, null);
                v.setId(id);
                final ImageView image = (ImageView) v.findViewById(R.id.image);
                image.setOnClickListener(this);
                initW();
                image.setTag(count);
                final View delete = v.findViewById(R.id.delete);
                // 设置布局位置属性
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w,
                        w);
                if (count % lineNum != 0) {
                    lp.addRule(RelativeLayout.RIGHT_OF, id - 1);
                }
                if (count > lineNum - 1) {
                    lp.addRule(RelativeLayout.BELOW, id - lineNum);
                }
                if (isDelete) {
                    delete.setVisibility(View.VISIBLE);
                    delete.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if (listener != null) {
                                listener.onUpdatePicture(Integer.parseInt(image.getTag().toString()));
                            }
                        }
                    });
                } else {
                    delete.setVisibility(GONE);
                }
                ivs.add(image);
                addView(v, lp);
                // viewId增加
                id++;
                count++;
                // A null placeholder keeps bts aligned until onLoadingComplete stores the real
                // bitmap.
                bts.add(null);
                imageUrls.add(paths[i]);
                AbleApplication.iLoader.displayImage(paths[i], image, this);
            } catch (Exception e) {
                e.printStackTrace();
                // One failing path does not stop the loop; the result is false if any path failed.
                added = false;
            }
        }
        return added;
    }

    /**
     * 删除图片
     *
     * @param index
     * @return void
     */
    public void deletePicture(int index) {
        // Always the last view is removed and the bitmaps are shifted onto the remaining views, so
        // layout rules stay valid. Example with five cells and index 1: views 1 to 3 receive the
        // old bitmaps 2 to 4 and tags 1 to 3.
        removeViewAt(count - 1);
        ivs.remove(count - 1);
        bts.remove(index);
        imageUrls.remove(index);

        for (int i = 0; i < ivs.size(); i++) {
            if (index <= i) {
                ivs.get(i).setImageBitmap(bts.get(i));
                ivs.get(i).setTag(i);
            }
        }
        // The next added cell reuses the removed last cell's id and index.
        id--;
        count--;
    }


    /**
     * 清除显示view
     *
     * @return void
     */
    public void clearView() {
        removeAllViews();
        ivs.clear();
        bts.clear();
        imageUrls.clear();

        // Ids restart at 10000 so new cells' RIGHT_OF and BELOW rules again match the ids in use.
        id = 10000;
        count = 0;
    }

    @Override
    public void onLoadingCancelled(String arg0, View arg1) {
    }

    @Override
    public void onLoadingComplete(final String imageUri, View view, Bitmap loadedImage) {
        // The tag set in addNetPicture is the cell index, and the loaded bitmap is stored at
        // that position.
        int index = Integer.parseInt(view.getTag().toString());
        // A load may finish after deletePicture or clearView has shrunk bts; such results are
        // ignored.
        if (index >= bts.size()) {
            return;
        }
        bts.set(index, loadedImage);
        ivs.get(index).setImageBitmap(bts.get(index));
    }

    @Override
    public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
    }

    @Override
    public void onLoadingStarted(String arg0, View arg1) {
    }

    /**
     * 删除图片的监听器
     */
    public interface OnPictureListener {
        void onUpdatePicture(int index);
    }

    @Override
    public void onClick(View v) {
        // The tag is the Integer set from count, so it works as the start index into the URL
        // array.
        PhotoBrowse.OpenBrowse(mContext, imageUrls.toArray(new String[0]), (Integer) v.getTag());
    }
}
