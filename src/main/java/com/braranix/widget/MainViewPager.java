/*
 * ViewPager whose touch paging can be switched off with setNoScroll. While noScroll is on, the
 * pager neither intercepts nor handles touches, yet setCurrentItem still changes pages from code.
 */
package com.braranix.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MainViewPager extends ViewPager {

    /**
     * When true, paging by touch is disabled. Default is false
     */
    private boolean noScroll = false;

    public MainViewPager(Context context) {
        super(context);
    }

    public MainViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent arg0) {
        // Returning false leaves the touches to the child views instead of starting a page drag.
        return (noScroll) ? false : super.onInterceptTouchEvent(arg0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent arg0) {
        return (noScroll) ? false : super.onTouchEvent(arg0);
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item, smoothScroll);
    }

    /**
     * Takes effect from the next touch event and leaves the current page as it is.
     */
    public void setNoScroll(boolean noScroll) {
        this.noScroll = noScroll;
    }

}
