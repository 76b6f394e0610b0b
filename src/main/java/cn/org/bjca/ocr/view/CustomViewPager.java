/*
 * A ViewPager with swiping off until setPagingEnabled(true) is called; while off, it neither
 * intercepts nor handles touches, so child views still get them.
 */
package cn.org.bjca.ocr.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

public class CustomViewPager extends ViewPager {

    /**
     * Starts false, so a new pager ignores swipes.
     */
    private boolean isPagingEnabled = false;

    public CustomViewPager(Context context) {
        super(context);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.isPagingEnabled) {
            return super.onTouchEvent(event);

        }
        // Reporting the event unhandled keeps the pager from starting a drag.
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (this.isPagingEnabled) {
            return super.onInterceptTouchEvent(event);

        }

        // Returning false leaves the gesture to the child views.
        return false;
    }

    /**
     * 设置子Viewpages是否可以滑动
     *
     * @param pagingEnabled
     */
    public void setPagingEnabled(boolean pagingEnabled) {
        // Read on each touch event, so it applies from the next touch onward.
        this.isPagingEnabled = pagingEnabled;
    }
}
