package com.obleren.xDesign.customview.swipeListview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import java.util.HashSet;
import java.util.Set;

/**
 * A list whose rows slide left when swiped, revealing what lies at their right end (e.g. a delete
 * button); a swipe right or closeAnimate slides a row back. A tap on an open row reports
 * onClickBackView.
 */
public class SwipeListView extends ListView {

    private static final long ANIMATION_MS = 200;

    private final int touchSlop;
    private final float openOffset;
    private final Set<Integer> openedPositions = new HashSet<>();
    private BaseSwipeListViewListener listener;
    private float downX;
    private float downY;
    private int downPosition = INVALID_POSITION;
    private boolean swiping;

    public SwipeListView(Context context) {
        this(context, null);
    }

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        openOffset = 80 * getResources().getDisplayMetrics().density;
    }

    public void setSwipeListViewListener(BaseSwipeListViewListener listener) {
        this.listener = listener;
    }

    public void closeAnimate(int position) {
        openedPositions.remove(position);
        View row = rowAt(position);
        if (row != null) {
            row.animate().translationX(0).setDuration(ANIMATION_MS).start();
        }
    }

    public void closeOpenedItems() {
        for (Integer position : new HashSet<>(openedPositions)) {
            closeAnimate(position);
        }
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setTranslationX(0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            downPosition = pointToPosition((int) downX, (int) downY);
            swiping = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && isHorizontalSwipe(ev)) {
            swiping = true;
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (swiping || isHorizontalSwipe(ev)) {
                    swiping = true;
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (swiping && downPosition != INVALID_POSITION) {
                    swiping = false;
                    if (ev.getX() < downX) {
                        open(downPosition);
                    } else {
                        closeAnimate(downPosition);
                    }
                    return true;
                }
                if (downPosition != INVALID_POSITION && openedPositions.contains(downPosition)
                        && Math.abs(ev.getX() - downX) < touchSlop && Math.abs(ev.getY() - downY) < touchSlop) {
                    if (listener != null) {
                        listener.onClickBackView(downPosition);
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    private boolean isHorizontalSwipe(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - downX);
        float dy = Math.abs(ev.getY() - downY);
        return downPosition != INVALID_POSITION && dx > touchSlop && dx > dy;
    }

    private void open(int position) {
        closeOpenedItems();
        openedPositions.add(position);
        View row = rowAt(position);
        if (row != null) {
            row.animate().translationX(-openOffset).setDuration(ANIMATION_MS).start();
        }
    }

    private View rowAt(int position) {
        return getChildAt(position - getFirstVisiblePosition());
    }
}
