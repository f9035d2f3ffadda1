// Small working replacement for the com.fly.refreshlibrary pull-to-refresh widgets: pulling the content down past a threshold refreshes, pulling it up loads more.
package com.fly.refreshlibrary.view.commonrefresh;

/** Content that tells the layout whether it may be pulled now. */
public interface Pullable {
    boolean canPullDown();

    boolean canPullUp();
}
