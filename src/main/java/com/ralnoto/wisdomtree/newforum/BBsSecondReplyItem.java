/*
 * Inflates the second-level reply row layout into this LinearLayout and keeps its name, content,
 * like count, like icon, poster badge and like region as public fields for callers to fill. Every
 * constructor runs the same setup, so the fields are set whichever way the view is built.
 */
package com.ralnoto.wisdomtree.newforum;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;

/**
 * 帖子回复下的二级评论Item布局
 */
public class BBsSecondReplyItem extends LinearLayout{

    public TextView mName;
    public TextView mContent;
    public TextView mZanNum;
    public ImageView mZanIcon;
    public ImageView mLouzhuIcon;
    public RelativeLayout mZanRegion;


    public BBsSecondReplyItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public BBsSecondReplyItem(Context context) {
        super(context);
        init();
    }

    public BBsSecondReplyItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Density is cast to int before use, so 1.5 becomes 1 and 2.75 becomes 2. On a 3.0 screen
        // the padding is 9, 18, 18 and 12 px.
        int scale = (int) getResources().getDisplayMetrics().density;
        setPadding(3 * scale,
                6 * scale,
                6 * scale,
                4 * scale);
        LayoutInflater.from(getContext()).inflate(R.layout.bbs_second_reply_item, this, true);
        mZanNum = (TextView) findViewById(R.id.zan_count);
        mName = (TextView) findViewById(R.id.reply_name);
        mContent = (TextView) findViewById(R.id.reply_content);
        mZanIcon = (ImageView) findViewById(R.id.zan_icon);
        mLouzhuIcon = (ImageView) findViewById(R.id.louzhu_icon);
        mZanRegion = (RelativeLayout) findViewById(R.id.zan_region);

    }
}
