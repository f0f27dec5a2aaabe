/*
 * Stacks a header above a web view and lets vertical drags slide both together, hiding the header
 * by up to its full height before the page itself scrolls. ensureTarget() takes the first child as
 * the header when it is a ViewGroup and a WebView child as the page; onMeasure() records the
 * header size once, and onLayout() places the header at scrollY with the web view right below it.
 * dispatchTouchEvent() takes over drags and flings while the header shows or the page sits at its
 * top. It moves both children through setTargetOffsetTopAndBottom(), which clamps the offset to
 * -headerHeight..0 and keeps scrollY in step. Flings start a 300 ms ObjectAnimator on the
 * targetOffsetTopAndBottom property.
 */
package com.welveza.followup.views;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.webkit.WebView;

import androidx.core.view.MotionEventCompat;

import com.welveza.followup.application.XSLApplicationLike;
import com.welveza.followup.webview.XSLWebViewActivity;

public class HeaderOrFootWebView extends ViewGroup {

    private WebView webView;
    private ViewGroup header;
    /**
     * Moves smaller than this many pixels from the down point are treated as a tap and passed to
     * the children.
     */
    private int mTouchSlop;
    /**
     * Read once in onMeasure; while it is 0, every touch goes straight to the children.
     */
    private int headerHeight;
    /**
     * Header offset in -headerHeight..0: 0 shows the header fully, -headerHeight hides it.
     * onLayout clamps it, and each move sets it equal to targetOffsetTopAndBottom.
     */
    private int scrollY;
    private boolean mHeaderHeightCalculated;
    private float mInitialMotionY;
    private int mActivePointerId;
    private static final int INVALID_POINTER = -1;
    /**
     * Set by the first small move of a gesture so only that one move is passed to the children;
     * cleared on down and up.
     */
    private boolean isClick;
    /**
     * Offset at the start of a drag; the new offset is startVector plus the distance moved since
     * mInitialMotionY.
     */
    private int startVector;
    /**
     * Six times the system minimum fling speed; slower flings are ignored.
     */
    private int flingVelocityY;
    private int headerWith;
    private GestureDetector gestureFlingDetector;

    public HeaderOrFootWebView(Context context) {
        super(context);
        init(context);
    }

    public HeaderOrFootWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HeaderOrFootWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Adds the web view last with full width and wrapped height, built on the application context;
     * onLayout overrides its bounds, and ensureTarget() picks it up if no web view was found yet.
     */
    public WebView addWebView() {
        WebView webView = new WebView(XSLApplicationLike.getInstance().getApplicationContext());
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.addView(webView, layoutParams);
        return webView;
    }


    private void init(Context context) {
        setWillNotDraw(false);
        setClipChildren(false);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        flingVelocityY = ViewConfiguration.get(context).getScaledMinimumFlingVelocity() * 6;
        gestureFlingDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // A downward fling (positive velocity) animates the header back into view; an
                // upward one hides it while any of it still shows; anything else returns false and
                // normal handling continues.
                if (Math.abs(velocityY) > flingVelocityY) {
                    if (velocityY > 0) {
                        animationToOrigin();
                        return true;
                    } else if (webView.getTop() > 0) {
                        animationToTop();
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured with this view's own specs before the header size is read.
        measureChildren(widthMeasureSpec, heightMeasureSpec);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        ensureTarget();
        // The header size is taken on the first measure pass only, so later changes to the
        // header's content leave headerHeight as it was.
        if (!mHeaderHeightCalculated) {
            mHeaderHeightCalculated = true;
            headerHeight = header.getMeasuredHeight();
            headerWith = header.getMeasuredWidth();

        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        ensureTarget();

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        int childWidth = width - getPaddingLeft() - getPaddingRight();
        int childHeight = height - getPaddingTop() - getPaddingBottom();

        // With a 120 px header and scrollY -40, the header top lands at -40 and the web view top
        // at 80.
        if (scrollY >= 0){
            scrollY = 0;
        }

        if (scrollY <= -headerHeight){
            scrollY = -headerHeight;
        }

        if (webView != null) {
            // The bottom stays at headerHeight + childHeight, so the height is childHeight -
            // scrollY: with childHeight 800 and header 120 it is 800 px with the header shown and
            // 920 px with it hidden.
            webView.layout(
                    getPaddingLeft(),
                    headerHeight + scrollY,
                    getPaddingLeft() + childWidth,
                    headerHeight + childHeight
            );
        }

        // Centred horizontally using the width recorded on the first measure.
        header.layout(
                width / 2 - headerWith / 2,
                scrollY,
                width / 2 + headerWith / 2,
                scrollY + headerHeight
        );
    }

    /**
     * True when the page inside the web view is scrolled to its top.
     */
    public boolean isReachTop() {
        return webView.getScrollY() == 0;
    }

    private void ensureTarget() {
        if (webView != null) {
            return;
        }

        // The first child is the header, the web view follows it
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            // Only a ViewGroup at index 0 becomes the header; when several WebViews are present,
            // the last one wins.
            if (i == 0 && view instanceof ViewGroup) {
                header = (ViewGroup) view;
            }else if (view instanceof WebView){
                webView = (WebView) view;
            }
        }
    }

    /**
     * When the tracked finger lifts, tracking moves to the other of pointer indexes 0 and 1.
     */
    private void onSecondaryPointerUp(MotionEvent ev) {
        final int pointerIndex = MotionEventCompat.getActionIndex(ev);
        final int pointerId = MotionEventCompat.getPointerId(ev, pointerIndex);

        if (pointerId == mActivePointerId) {
            // This was our active pointer going up. Choose a new
            // active pointer and adjust accordingly.
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            mActivePointerId = MotionEventCompat.getPointerId(ev, newPointerIndex);
        }
    }

    /**
     * Animates from the current offset to 0, the fully shown header; animationToTop() runs the
     * same animation toward -headerHeight.
     */
    private void animationToOrigin() {
        ObjectAnimator animator = ObjectAnimator.ofInt(this, "targetOffsetTopAndBottom", getTargetOffsetTopAndBottom(), 0);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setDuration(300);
        animator.start();
    }

    private void animationToTop() {
        ObjectAnimator animator = ObjectAnimator.ofInt(this, "targetOffsetTopAndBottom", getTargetOffsetTopAndBottom(), -headerHeight);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setDuration(300);
        animator.start();
    }

    public void destroy() {
        XSLWebViewActivity.destroyWebView(webView);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Until the header has a measured height, touches go straight to the children.
        if (headerHeight == 0){
            return super.dispatchTouchEvent(ev);
        }

        // The fling detector sees events only while the header is partly or fully shown, or hidden
        // with the page at its top; a detected fling consumes the event.
        if (((webView.getTop() > 0 && webView.getTop() <= headerHeight) || (webView.getTop() == 0 && isReachTop()))) {
            boolean isFling = gestureFlingDetector.onTouchEvent(ev);
            if (isFling) {
                return true;
            }
        }

        final int action = MotionEventCompat.getActionMasked(ev);

        float y;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // startVector becomes webView top minus headerHeight, which equals the current
                // scrollY.
                mActivePointerId = MotionEventCompat.getPointerId(ev, 0);
                y = getMotionEventY(ev, mActivePointerId);
                // -1 from getMotionEventY means the pointer is not in this event.
                if (y == -1) {
                    return false;
                }
                mInitialMotionY = y;
                startVector = webView.getTop() - headerHeight;
                isClick = false;
                break;

            case MotionEvent.ACTION_MOVE:
                if (mActivePointerId == INVALID_POINTER) {
                    return false;
                }

                y = getMotionEventY(ev, mActivePointerId);
                if (y == -1) {
                    return false;
                }
                final float yDiff = y - mInitialMotionY;
                if (Math.abs(yDiff) < mTouchSlop && !isClick) {
                    isClick = true;
                    return super.dispatchTouchEvent(ev);
                }

                // Header hidden and the finger moving up, or moving down while the page can still
                // scroll up: the page gets the move, and the baseline restarts at the hidden
                // offset.
                if (webView.getTop() == 0 && (mInitialMotionY > y || (mInitialMotionY < y && !isReachTop()))) {
                    mInitialMotionY = y;
                    startVector = -headerHeight;
                    return super.dispatchTouchEvent(ev);
                } else if (webView.getTop() == headerHeight && mInitialMotionY < y) {
                    mInitialMotionY = y;
                    startVector = 0;
                    return super.dispatchTouchEvent(ev);
                } else if (webView.getTop() < 0) {
                    setTargetOffsetTopAndBottom(-headerHeight);
                    return true;
                } else if (webView.getTop() > headerHeight) {
                    setTargetOffsetTopAndBottom(0);
                    return true;
                }
                // A drag that started at -40 with the finger 30 px lower gives offset -10; the
                // setter clamps anything past 0 or -headerHeight.
                float dragged = startVector + yDiff;
                setTargetOffsetTopAndBottom((int) dragged);
                return true;
            case MotionEventCompat.ACTION_POINTER_UP:
                onSecondaryPointerUp(ev);
                break;

            case MotionEvent.ACTION_UP:
                isClick = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                // After a cancel, moves are refused until the next down picks a pointer again.
                mActivePointerId = INVALID_POINTER;
                break;
        }

        return super.dispatchTouchEvent(ev);
    }

    public int getTargetOffsetTopAndBottom() {
        return targetOffsetTopAndBottom;
    }

    private int targetOffsetTopAndBottom;

    /**
     * Clamps the offset, then shifts both children by its change from scrollY instead of laying
     * them out again: with scrollY -40 and offset -10, both move 30 px down.
     */
    private void setTargetOffsetTopAndBottom(int offset) {
        if (offset > 0){
            offset = 0;
        }
        if (offset < -headerHeight){
            offset = -headerHeight;
        }
        if (targetOffsetTopAndBottom == offset) {
            return;
        }
        targetOffsetTopAndBottom = offset;
        header.offsetTopAndBottom(targetOffsetTopAndBottom - scrollY);
        webView.offsetTopAndBottom(targetOffsetTopAndBottom - scrollY);
        scrollY = targetOffsetTopAndBottom;
    }

    private float getMotionEventY(MotionEvent ev, int activePointerId) {
        final int index = MotionEventCompat.findPointerIndex(ev, activePointerId);
        if (index < 0) {
            return -1;
        }
        return MotionEventCompat.getY(ev, index);
    }


}
