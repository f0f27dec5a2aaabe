/*
 * Shows menu item views stacked in a FrameLayout and animates them open and shut. addItem wraps
 * each item in a DynamicMenuItemView and appends it both to the list and to the frame, so list
 * position decides how far the item travels. Opening sizes the frame, cancels any running close,
 * and slides every item upward while fading it in. Closing slides the items back to rest, fades
 * them out and hides the frame when done. The close set is kept in closeAnimatorSet so that the
 * next opening can stop it.
 */
package com.drarorel.dossier.helpers;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.drarorel.dossier.model.DynamicMenuItem;
import com.drarorel.dossier.views.DynamicMenuItemView;
import com.obleren.base.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class DynamicMenuHelper {


    private Context context;

    private FrameLayout frameLayout;


    /**
     * Kept in the same order as the frame's children; the item at index i-1 moves i steps when
     * opening.
     */
    private List<DynamicMenuItemView> list = new ArrayList<DynamicMenuItemView>();

    private AnimatorSet closeAnimatorSet;


    /**
     * The frame starts hidden; it becomes visible only when an animation set starts.
     */
    public DynamicMenuHelper(Context context, FrameLayout frameLayout) {
        this.context = context;
        this.frameLayout = frameLayout;
        frameLayout.setVisibility(View.GONE);
    }

    public void addItem(DynamicMenuItem item) {
        DynamicMenuItemView dynamicMenuItemView = new DynamicMenuItemView(context);
        dynamicMenuItemView.setItem(item);
        list.add(dynamicMenuItemView);

        frameLayout.addView(dynamicMenuItemView);

    }

    public void clearItems() {
        list.clear();
        frameLayout.removeAllViews();
    }


    /**
     * Hides at once without animating, and does not cancel a running close animation.
     */
    public void hideMenuView() {
        frameLayout.setVisibility(View.GONE);
    }

    public void startOpenMenuAnimator() {
        // the menu stays hidden until the animation starts
        frameLayout.setVisibility(View.GONE);
        ViewGroup.LayoutParams layoutParams = frameLayout.getLayoutParams();
        // Height covers one tenth of the longer screen side per item, plus 25dp for each item and
        // two more. E.g. a 1920x1080 screen, 3 items and 25dp = 75px gives 3*1920/10 + 75*5 = 576
        // + 375 = 951px.
        int maxSide = Math.max(ScreenUtil.getScreenHeight(context), ScreenUtil.getScreenWidth
                (context));
        layoutParams.height = list.size() * maxSide / 10 + ScreenUtil.dip2px(context, 25) * (2 +
                list.size());

        // Stops a close that is still running so it does not keep fading items out while they
        // open; cancelling also runs its end listener, and the open set's start listener then
        // shows the frame again.
        if (closeAnimatorSet != null) {
            closeAnimatorSet.cancel();
            closeAnimatorSet = null;
        }
        AnimatorSet animatorSet = new AnimatorSet();

        // Each playTogether call adds an independent pair, so all items move at once. Item i ends
        // at -i*maxSide/10, worked out in int before the float; e.g. item 2 on a 1920px side goes
        // to -384.
        for (int i = 1; i < list.size() + 1; i++) {
            animatorSet.playTogether(ObjectAnimator.ofFloat(list.get(i - 1), "translationY", -i *
                            maxSide / 10 * 1.0F),
                    ObjectAnimator.ofFloat(list.get(i - 1), "alpha", 0, 1));
        }

        // The frame is shown only when this set actually starts, after being hidden above.
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                frameLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // The 200ms duration is applied to every child animator in the set.
        animatorSet.setDuration(200);
        animatorSet.start();

    }


    public void endClosedMenuAnimation() {

        AnimatorSet animatorSet = new AnimatorSet();
        closeAnimatorSet = animatorSet;

        for (int i = 1; i < list.size() + 1; i++) {
            // With a single target value, translationY runs from where the item is now back to 0,
            // its rest position.
            animatorSet.playTogether(ObjectAnimator.ofFloat(list.get(i - 1), "translationY", 0),
                    ObjectAnimator.ofFloat(list.get(i - 1), "alpha", 1, 0));
        }
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                frameLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Hidden only when the set ends; a new opening cancels this set through
                // closeAnimatorSet.
                frameLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.setDuration(200);
        animatorSet.start();

    }

}
