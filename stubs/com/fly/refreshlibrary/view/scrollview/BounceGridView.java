// Small working replacement for the com.fly.refreshlibrary grid: a GridView that shows all its rows, for use inside a scrolling parent.
package com.fly.refreshlibrary.view.scrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class BounceGridView extends GridView {

    public BounceGridView(Context context) {
        super(context);
    }

    public BounceGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
