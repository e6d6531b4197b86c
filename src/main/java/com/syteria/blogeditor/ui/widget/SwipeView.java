/*
 * A list row container that lays its first child across the full width and any other children
 * beyond its right edge, then scrolls its content horizontally so a leftward drag reveals them.
 * Touch passes through onInterceptTouchEvent, which marks a drag once the finger moves more than
 * MINIMAL pixels, into onTouchEvent. While dragging, onTouchEvent scrolls directly; on release it
 * hands a target to scrollToChild, and computeScroll then steps the OverScroller. A press held
 * past the long-press timeout runs CheckForLongPress instead. onLayout must have run before
 * touches arrive, since it computes mSlop and finds the enclosing ListView whose listeners receive
 * clicks and long clicks.
 */
package com.syteria.blogeditor.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.OverScroller;

/**
 * A list row which slides horizontally to reveal its trailing children.
 * Clicks and long clicks are forwarded to the enclosing ListView's
 * OnItemClickListener and OnItemLongClickListener.
 */

public class SwipeView extends ViewGroup {

    /**
     * Drives the animated open, close and long-press nudge; computeScroll applies each step.
     */
    private OverScroller mScroller;

    // half of the total width of the children after the first one
    private int mSlop;

    /**
     * Offset at which the current drag began; each move adds the finger's travel to it. It is
     * updated on release and when a scrollToChild animation ends, and reset by restore.
     */
    private int mScrollX;

    /**
     * Set only by scrollToChild, so computeScroll stores the settled offset into mScrollX once,
     * when that animation finishes.
     */
    private boolean mAutoScroll;

    /**
     * Obtained lazily and recycled on up or cancel; after a long press it is kept and cleared on
     * the next down.
     */
    private VelocityTracker mTracker;

    /**
     * X of the last ACTION_DOWN seen by onInterceptTouchEvent; onTouchEvent measures both the
     * threshold and the drag distance from it.
     */
    private float mLastX;

    /**
     * The row's tag must hold an Integer, which is passed to this list's listeners as the
     * position.
     */
    private ListView mListView;

    /**
     * When set, the following up or cancel skips click and settle handling.
     */
    private boolean mLongPress;

    private boolean mBeingDrag;

    /**
     * Horizontal travel in pixels a touch must exceed before it counts as a drag.
     */
    private final int MINIMAL = 30;

    private CheckForLongPress mCheckForLong = new CheckForLongPress();

    public SwipeView(Context context) {
        super(context, null);
        mScroller = new OverScroller(
                context,
                new AccelerateDecelerateInterpolator(),
                0,
                0);
    }

    public SwipeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new OverScroller(
                context,
                new AccelerateDecelerateInterpolator(),
                0,
                0);
    }

    /**
     * Climbs the parent chain until it reaches a ListView, so the row must sit under one when this
     * runs.
     */
    private ListView findListView(View v) {
        return v.getParent() instanceof ListView ? (ListView) v.getParent()
                : findListView((View) v.getParent());
    }

    /**
     * Closes the row instantly, with no animation.
     */
    public void restore() {
        scrollTo(0, 0);
        // The next drag starts from the closed offset.
        mScrollX = 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = ev.getX();
                // fall through
            case MotionEvent.ACTION_MOVE:
                // On down the difference is 0, so only a move can start a drag here. Disallowing
                // interception keeps ancestors such as the ListView from taking the gesture.
                if (Math.abs(mLastX - ev.getX()) > MINIMAL) {
                    requestDisallowInterceptTouchEvent(true);
                    mBeingDrag = true;
                }
                break;
        }
        // Returning true sends the rest of the gesture to onTouchEvent.
        return mBeingDrag;
    }

    @Override
    public void computeScroll() {
        // Each step scrolls and requests another frame until the scroller finishes.
        if (mScroller.computeScrollOffset()) {
            int x = mScroller.getCurrX();
            scrollTo(x, 0);
            postInvalidate();
        } else if (mAutoScroll) {
            mScrollX = getScrollX();
            mAutoScroll = false;
        }
    }

    private void scrollToChild(boolean toChild) {
        int duration;
        if (toChild) {
            // Opens by the width of all trailing children. The duration equals the distance in
            // pixels, 1 ms per pixel. With them 200 wide and scrollX 50, it moves 150 px in 150 ms.
            int width = 0;
            for (int i = 1; i < getChildCount(); i++) {
                width += getChildAt(i).getWidth();
            }
            duration = Math.abs(width - getScrollX());
            mScroller.startScroll(getScrollX(), 0, width
                    - getScrollX(), 0, duration);
        } else {
            // Closing also takes 1 ms per pixel, so a row open 200 px closes in 200 ms.
            duration = Math.abs(getScrollX());
            mScroller.startScroll(getScrollX(), 0, -getScrollX(), 0, duration);
        }
        mAutoScroll = true;
        postInvalidate();
    }

    private final class CheckForLongPress implements Runnable {

        @Override
        public void run() {
            // A drag that began before the timeout cancels the long press.
            if (!mBeingDrag && SwipeView.this.getParent() != null) {
                mLongPress = true;
                final AdapterView.OnItemLongClickListener listener = mListView
                        .getOnItemLongClickListener();
                // The nudge plays only from the closed position: the row moves 50 px over 200 ms,
                // the listener is called 250 ms later, and springBack with a 0 to 0 range returns
                // it to 0. On an open row only mLongPress is set.
                if (SwipeView.this.getScrollX() == 0) {
                    mScroller.startScroll(0, 0, 50, 0, 200);
                    postInvalidate();
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onItemLongClick(mListView,
                                        SwipeView.this,
                                        (Integer) SwipeView.this.getTag(),
                                        SwipeView.this.getId());
                            }
                            mScroller.springBack(getScrollX(), 0, 0, 0, 0, 0);
                            postInvalidate();
                        }
                    }, 250);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mTracker == null) {
            mTracker = VelocityTracker.obtain();
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Cleared so this press clicks or settles on release unless it becomes a long
                // press.
                mLongPress = false;
                postDelayed(mCheckForLong, ViewConfiguration.getLongPressTimeout());
                mTracker.clear();
                mTracker.addMovement(event);
                // Stops any settle animation so the finger takes over at the current offset.
                mScroller.forceFinished(true);
                break;
            case MotionEvent.ACTION_MOVE:
                mTracker.addMovement(event);
                if (Math.abs(mLastX - event.getX()) > MINIMAL) {
                    if (!mBeingDrag) {
                        mBeingDrag = true;
                        requestDisallowInterceptTouchEvent(true);
                    }
                    // Leftward travel is positive. With mScrollX 0 and the finger moving from 300
                    // to 180, des is 120. The clamp allows 100 px of overscroll on either side;
                    // mSlop * 2 is the trailing width, one less if that width is odd.
                    int des = (int) (mLastX - event.getX() + mScrollX);
                    if (des < -100) {
                        des = -100;
                    } else if (des > 100 + mSlop * 2) {
                        des = 100 + mSlop * 2;
                    }
                    scrollTo(des, 0);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (mLongPress) {
                    mBeingDrag = false;
                    break;
                }
                // The release offset is recorded before any settle animation starts.
                mScrollX = getScrollX();
                mTracker.addMovement(event);
                // Units of 1000 give pixels per second, matching the 100 px/s test below.
                mTracker.computeCurrentVelocity(1000);
                float velocity = mTracker.getXVelocity();
                mTracker.recycle();
                mTracker = null;
                // No drag means a tap.
                if (!mBeingDrag) {
                    final AdapterView.OnItemClickListener listener = mListView.getOnItemClickListener();
                    // A cancel, such as the list taking the gesture to scroll, is no click.
                    if (listener != null && event.getActionMasked() == MotionEvent.ACTION_UP) {
                        listener.onItemClick(mListView,
                                this,
                                (Integer) getTag(),
                                getId());
                    }
                } else if (getChildCount() >= 2) {
                    // When the release passes half the trailing width or exceeds 100 px/s, the row
                    // follows the drag direction; a leftward drag opens it. Otherwise a leftward
                    // drag settles closed, and a rightward one settles back as it was: open while
                    // still scrolled past 0, closed when dragged right from closed.
                    if (Math.abs(mLastX - event.getX()) > mSlop
                        || Math.abs(velocity) > 100) {
                        if (mLastX - event.getX() > 0) {
                            scrollToChild(true);
                        } else {
                            scrollToChild(false);
                        }
                    } else {
                        if (mLastX - event.getX() > 0) {
                            scrollToChild(false);
                        } else {
                            scrollToChild(getScrollX() > 0);
                        }
                    }
                }
                mBeingDrag = false;
                // Lets ancestors intercept again for the next gesture.
                requestDisallowInterceptTouchEvent(false);
                removeCallbacks(mCheckForLong);
                break;
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Unless the height is exact, the row is as tall as its tallest child.
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // measureChild combines these specs with each child's layout params and this view's
            // padding.
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            height = Math.max(height, child.getMeasuredHeight());
        }
        // Under AT_MOST the tallest child is capped at the offered height.
        setMeasuredDimension(getMeasuredWidth(), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Reset each pass because it first accumulates the trailing widths as the running x
        // offset.
        mSlop = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Children are placed in this view's own coordinates, which start at 0.
            if (i == 0) {
                child.layout(0, 0, r - l, child.getMeasuredHeight());
            } else {
                // trailing children are laid out off-screen to the right, one after another
                child.layout(r - l + mSlop,
                        0,
                        r - l + mSlop + child.getMeasuredWidth(),
                        child.getMeasuredHeight());
                mSlop += child.getMeasuredWidth();
            }
        }
        // Two trailing children 80 and 120 wide give 200, so mSlop is 100; a release then opens
        // the row only past 100 px of travel, or when faster than 100 px/s.
        mSlop /= 2;
        // Looked up on every layout, so clicks go to the list the row currently sits in.
        mListView = findListView(this);
    }

}
