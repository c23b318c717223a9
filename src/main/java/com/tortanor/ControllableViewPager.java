/*
 * A ViewPager whose swiping can be switched on and off. Both touch handlers return false while
 * swiping is disabled, so the pager neither intercepts nor handles drags.
 */
package com.tortanor;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ControllableViewPager extends ViewPager
{
    /**
     * Disabled by default, so pages change only through code until setSwipeEnabled(true) is
     * called.
     */
    private boolean swipeEnabled = false;

    public ControllableViewPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public final void setSwipeEnabled(boolean enable) {
        swipeEnabled = enable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Short-circuit: while disabled, the parent's handler is never called, so no drag state
        // builds up.
        return swipeEnabled && super.onTouchEvent(event) ;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event)
    {
        return swipeEnabled && super.onInterceptTouchEvent(event);
    }
}
