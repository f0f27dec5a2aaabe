package com.obleren.xDesign.customview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A thin loading bar over a page: while shown it creeps towards 90 percent, finish() fills it.
 */
public class ProgressView extends ProgressBar {

    private ValueAnimator animator;

    public ProgressView(Context context) {
        this(context, null);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        setIndeterminate(false);
        setMax(100);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == VISIBLE) {
            start();
        } else if (animator != null) {
            animator.cancel();
        }
    }

    public void finish() {
        if (animator != null) {
            animator.cancel();
        }
        setProgress(getMax());
    }

    private void start() {
        if (animator != null) {
            animator.cancel();
        }
        setProgress(0);
        animator = ValueAnimator.ofInt(0, 90);
        animator.setDuration(3000);
        animator.addUpdateListener(animation -> setProgress((Integer) animation.getAnimatedValue()));
        animator.start();
    }
}
