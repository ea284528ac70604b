/*
 * A ViewPager whose swiping can be switched on and off; both touch handlers pass events to
 * ViewPager only while the flag is set, and otherwise decline them. The flag starts false, so
 * swiping stays off until setSlip(true) is called.
 */
package com.jalrobex.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class NavViewPager extends ViewPager {
    // When false, the pager ignores touch events, so the user cannot swipe between pages.
    private boolean isSlip = false;

    public NavViewPager(final Context context) {
        super(context);
    }

    public NavViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * The two handlers read this flag on every event, so a change applies from the next touch.
     */
    public void setSlip(boolean slip) {
        isSlip = slip;
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent e) {
        if (isSlip){
            return super.onInterceptTouchEvent(e);
        }else {
            // Not intercepting leaves the gesture to the child views, so page contents still
            // receive touches.
            return false;
        }


    }

    @Override
    public boolean onTouchEvent(final MotionEvent e) {
        if (isSlip){
            return super.onTouchEvent(e);
        }else {
            // Reporting the event as unhandled stops the pager from scrolling on its own.
            return false;
        }
    }
}
