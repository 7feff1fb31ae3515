/*
 * Small replacement for SwipeListView (com.handmark.swipelistview.library.swipelistview), written
 * for this app from its callers (BasePullToRefreshSwipeListFragment, MyCollectionFrag and the row
 * layout item_article_swipe.xml), not from any library source.
 *
 * A ListView whose rows hold two views: R.id.front (on top) and R.id.back (beneath it, e.g. a
 * delete button at its right end). Swiping a row to the left slides its front view left and
 * reveals the back view; it stays open when slid more than half way, else closes again. One row is
 * open at a time: touching another row, or swiping the open one to the right, closes it.
 * The back view is hidden while a row is closed. Rows without front/back (headers, footers) don't
 * swipe. closeRow(int) closes the row at a position (called once its item is removed).
 */
package com.handmark.swipelistview.library.swipelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.ListView;

import com.misavik.nianhua.R;

public class SwipeListView extends ListView {

    private static final long ANIMATION_MS = 200;

    private int touchSlop;
    /** List position of the open row, or INVALID_POSITION. */
    private int openPosition = INVALID_POSITION;

    private float downX;
    private float downY;
    private int downPosition = INVALID_POSITION;
    private View downFront;
    private View downBack;
    private float startTranslation;
    private boolean swiping;
    /** The gesture only closed the open row: it goes no further. */
    private boolean swallowing;

    public SwipeListView(Context context) {
        super(context);
        init(context);
    }

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SwipeListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setRecyclerListener(new AbsListView.RecyclerListener() {
            @Override
            public void onMovedToScrapHeap(View view) {
                // a row leaving the screen is closed, also before it is reused for another item
                if (openPosition != INVALID_POSITION && rowAt(openPosition) == view) {
                    openPosition = INVALID_POSITION;
                }
                showClosed(view);
            }
        });
    }

    /**
     * Closes (dismisses) the opened row of the item at position — the adapter's position,
     * as the adapter's rows pass it — at once, without animation.
     */
    public void closeRow(int position) {
        int listPosition = position + getHeaderViewsCount();
        View row = rowAt(listPosition);
        if (row != null) {
            showClosed(row);
        }
        if (openPosition == listPosition) {
            openPosition = INVALID_POSITION;
        }
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        // rows are reused for other items: only the row at the open position shows open
        for (int i = 0; i < getChildCount(); i++) {
            View row = getChildAt(i);
            if (getFirstVisiblePosition() + i == openPosition) {
                showOpen(row);
            } else if (!(swiping && row == rowAt(downPosition))) {
                showClosed(row);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startGesture(ev);
                if (swallowing) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (swallowing || checkSwipeStart(ev)) {
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (swallowing) {
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                swallowing = false;
            }
            return true;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (swiping || checkSwipeStart(ev)) {
                    float target = startTranslation + ev.getX() - downX;
                    downFront.setTranslationX(Math.max(-revealWidth(downBack), Math.min(0, target)));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    finishSwipe();
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void startGesture(MotionEvent ev) {
        swiping = false;
        swallowing = false;
        downX = ev.getX();
        downY = ev.getY();
        downPosition = pointToPosition((int) downX, (int) downY);
        View row = rowAt(downPosition);
        downFront = row != null ? row.findViewById(R.id.front) : null;
        downBack = row != null ? row.findViewById(R.id.back) : null;
        if (downFront == null || downBack == null) {
            downFront = null;
            downBack = null;
        }
        if (openPosition != INVALID_POSITION && openPosition != downPosition) {
            // a touch on another row only closes the open one
            closeAnimated(rowAt(openPosition));
            openPosition = INVALID_POSITION;
            swallowing = true;
        }
    }

    /** True once the finger moved sideways far enough on a swipeable row: the swipe starts. */
    private boolean checkSwipeStart(MotionEvent ev) {
        if (swiping) {
            return true;
        }
        if (downFront == null) {
            return false;
        }
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        if (Math.abs(dx) <= touchSlop || Math.abs(dx) <= Math.abs(dy)) {
            return false;
        }
        boolean open = openPosition == downPosition;
        if (!open && dx > 0) {
            return false;
        }
        swiping = true;
        // the swipe only starts past the slop: count from there
        downX = ev.getX();
        downFront.animate().cancel();
        startTranslation = downFront.getTranslationX();
        downBack.setVisibility(View.VISIBLE);
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
        // the list forgets the press / scroll it had started
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
        return true;
    }

    private void finishSwipe() {
        swiping = false;
        float reveal = revealWidth(downBack);
        if (reveal > 0 && -downFront.getTranslationX() > reveal / 2) {
            openPosition = downPosition;
            downFront.animate().translationX(-reveal).setDuration(ANIMATION_MS).start();
        } else {
            if (openPosition == downPosition) {
                openPosition = INVALID_POSITION;
            }
            closeAnimated(rowAt(downPosition));
        }
    }

    private View rowAt(int position) {
        if (position == INVALID_POSITION) {
            return null;
        }
        return getChildAt(position - getFirstVisiblePosition());
    }

    /**
     * How far the front view slides: the width of the back view's content, measured from the
     * left edge of its leftmost visible child (all of the back view when it has none).
     */
    private static float revealWidth(View back) {
        if (back == null) {
            return 0;
        }
        int width = back.getWidth();
        if (back instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) back;
            int left = width;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (child.getVisibility() == View.VISIBLE) {
                    left = Math.min(left, child.getLeft());
                }
            }
            if (left < width) {
                return width - left;
            }
        }
        return width;
    }

    private static void showOpen(View row) {
        View front = row.findViewById(R.id.front);
        View back = row.findViewById(R.id.back);
        if (front == null || back == null) {
            return;
        }
        back.setVisibility(View.VISIBLE);
        front.animate().cancel();
        front.setTranslationX(-revealWidth(back));
    }

    private static void showClosed(View row) {
        if (row == null) {
            return;
        }
        View front = row.findViewById(R.id.front);
        View back = row.findViewById(R.id.back);
        if (front == null || back == null) {
            return;
        }
        front.animate().cancel();
        front.setTranslationX(0);
        back.setVisibility(View.INVISIBLE);
    }

    private static void closeAnimated(View row) {
        if (row == null) {
            return;
        }
        View front = row.findViewById(R.id.front);
        final View back = row.findViewById(R.id.back);
        if (front == null || back == null) {
            return;
        }
        front.animate().translationX(0).setDuration(ANIMATION_MS).withEndAction(new Runnable() {
            @Override
            public void run() {
                back.setVisibility(View.INVISIBLE);
            }
        }).start();
    }
}
