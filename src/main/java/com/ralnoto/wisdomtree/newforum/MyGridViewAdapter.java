/*
 * Adapter for a grid of picked images, given as strings that Glide can load, plus a trailing add
 * cell while the list is under the cap. The cap is 9, or 3 when the optional flag selects the
 * small-tree style, which also sizes each cell to a third of the screen width less 50dp. Each
 * delete button carries its position as a tag, so the one shared click listener can tell which
 * image to remove.
 */
package com.ralnoto.wisdomtree.newforum;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.ralnoto.wisdomtree.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

/**
 * 帖子发表gridView 适配器
 */
public class MyGridViewAdapter extends BaseAdapter {
    private boolean removePlus = false;

    private boolean isFromSmallTree = false;

    private ArrayList<String> list;
    private Context context;
    private int maxPicNum = 9;
    private int mLayoutId;

    private int mWidth;
    private int mDiffWidth;

    private View.OnClickListener deleteListener;

    public MyGridViewAdapter(Context context, ArrayList<String> list,
                             View.OnClickListener deleteListener, boolean ...isFromSmallTree) {
        this.list = list;
        this.context = context;
        this.deleteListener = deleteListener;
        mLayoutId = R.layout.item_imageview2;
        // Only the first vararg is read; if it is omitted, the flag stays false.
        if (isFromSmallTree.length != 0) {
            this.isFromSmallTree = isFromSmallTree[0];
        }
        if (this.isFromSmallTree) {
            maxPicNum = 3;
            WindowManager wm = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
            int screenWidth = wm.getDefaultDisplay().getWidth();
            // The subtraction is truncated before dividing by 3. On a 1080 px screen at density 3
            // the cell is (1080 - 150) / 3 = 310 px, and the image inside it is 310 - 30 = 280 px.
            mWidth = (int)(screenWidth - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, context.getResources().getDisplayMetrics())) / 3;
            mDiffWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());
        } else {
            maxPicNum = 9;
        }

    }

    public void setList(ArrayList<String> list) {
        // Only swaps the reference; the grid shows the new list after notifyDataSetChanged.
        this.list = list;
    }

    public void setItemStyle(int layoutId) {
        // Applies only to views inflated after this call, because recycled views keep their
        // layout.
        mLayoutId = layoutId;
    }


    public void setRemovePlus(boolean flag) {
        removePlus = flag;
    }

    @Override
    public int getCount() {
        if(isFromSmallTree) {
            // Both branches compute the same count. With a cap of 9, 4 images give 5 cells (the
            // add cell included) and 9 images give 9. An empty list gives 1 cell, or 0 when
            // removePlus is set, so removePlus only hides the add cell for an empty list.
            return list.size() < maxPicNum ? (removePlus ? list.size() == 0 ? list.size() : list.size() + 1
                    : list.size() + 1)
                    : list.size();
        }else{
            return list.size() < maxPicNum ? (removePlus ? list.size() == 0 ? list.size() : list.size() + 1
                    : list.size() + 1)
                    : list.size();
        }
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(mLayoutId, parent, false);
            // Sizing happens only on inflation, and recycled views already carry it.
            if (isFromSmallTree) {
                ViewGroup.LayoutParams params = convertView.getLayoutParams();
                params.height = mWidth;
                params.width = mWidth;
                convertView.setLayoutParams(params);
                ImageView iv = (ImageView) convertView.findViewById(R.id.image_view);
                ViewGroup.LayoutParams tempParams = iv.getLayoutParams();
                tempParams.height = mWidth - mDiffWidth;
                tempParams.width = mWidth - mDiffWidth;
                iv.setLayoutParams(tempParams);
            }
        }
        ImageView iv = (ImageView) convertView.findViewById(R.id.image_view);
        ImageButton delete = (ImageButton) convertView.findViewById(R.id.delete);
        // Set on every bind so that a recycled button always carries its current position.
        delete.setTag(new Integer(position));
        delete.setOnClickListener(deleteListener);
        if (list.size() < maxPicNum) {
            // The add cell sits at index list.size() and has no delete button.
            if (position == list.size()) {
                delete.setVisibility(View.GONE);
                iv.setImageResource(R.drawable.newpic);
            } else {
                delete.setVisibility(View.VISIBLE);
                // RESULT caching stores on disk the cropped image sized for this view.
                Glide
                        .with(context)
                        .load(list.get(position))
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.RESULT)
                        .into(iv);

            }
        } else {
            delete.setVisibility(View.VISIBLE);

            Glide
                    .with(context)
                    .load(list.get(position))
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .into(iv);

        }

        return convertView;
    }

    public static int dp2px(Context context, float dpVal) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adds 0.5 to round to the nearest pixel: 10dp at density 1.5 gives 15.
        return (int) (dpVal * scale + 0.5f);
    }


}
