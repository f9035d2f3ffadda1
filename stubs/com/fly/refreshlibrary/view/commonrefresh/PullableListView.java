// Small working replacement for the com.fly.refreshlibrary pull-to-refresh widgets: pulling the content down past a threshold refreshes, pulling it up loads more.
package com.fly.refreshlibrary.view.commonrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** A ListView that may be pulled down at its top and up at its bottom, each unless switched off. */
public class PullableListView extends ListView implements Pullable {

    private boolean canPull = true;
    private boolean canLoad = true;

    public PullableListView(Context context) {
        super(context);
    }

    public PullableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPull(boolean pull) {
        canPull = pull;
    }

    public void setLoad(boolean load) {
        canLoad = load;
    }

    @Override
    public boolean canPullDown() {
        return canPull && !canScrollVertically(-1);
    }

    @Override
    public boolean canPullUp() {
        return canLoad && !canScrollVertically(1);
    }
}
