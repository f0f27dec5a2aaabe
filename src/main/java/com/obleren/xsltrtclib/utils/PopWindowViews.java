/*
 * Builds and shows the live room's pop-up windows: a courseware list and an online-user list, each
 * half the screen wide and full height, plus a whiteboard tool bar near the bottom-left corner.
 * Every show method follows the same order: close whatever pop-up is open, inflate a layout, wire
 * its views to the caller's adapter or callbacks, then create a PopupWindow, register it for
 * clearing on dismiss and show it. Only one pop-up is tracked at a time, in the static popupWindow
 * field, which dismiss() and the dismiss listener keep in step.
 */
package com.obleren.xsltrtclib.utils;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.xsltrtclib.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.views.LoadMoreRecyclerView;
import com.obleren.xsltrtclib.views.TRTCLiveDocLibAdapter;
import com.obleren.xsltrtclib.views.TRTCLivePresenter;
import com.obleren.xsltrtclib.views.TRTCLiveUserAdapter;

/**
 * 弹框集合
 */
public class PopWindowViews {
    /**
     * The pop-up currently on screen, or null when none is open; each show method replaces it, so
     * opening one pop-up closes the previous one.
     */
    private static PopupWindow popupWindow;

    /**
     * 课件库弹框
     */
    public static void showDocLibPopupWindow(View anchorView, boolean b,
                                             TRTCLiveDocLibAdapter adapter,
                                             TRTCLiveDocLibAdapter.ItemClickCallback itemClickCallback) {
        // Closes any open pop-up first, so two windows never overlap and the old one is not left
        // untracked once the field is reassigned.
        dismiss();
        Context context = anchorView.getContext();
        View contentView = LayoutInflater.from(context).inflate(R.layout.live_doc_pop_view_layout, null, false);
        // Integer half of the x size from ScreenUtils.getScreenXY, e.g. 1080 gives 540; it is used
        // both as the window width and as the x offset when shown.
        int width = ScreenUtils.getScreenXY(anchorView.getContext()).x / 2;

        RecyclerView recyclerView = contentView.findViewById(R.id.vl_doc_recy);
        recyclerView.setAdapter(adapter);
        // The adapter's item clicks go to the caller's callback; this replaces any callback the
        // shared adapter had before.
        adapter.setCallback(itemClickCallback);
        recyclerView.setLayoutManager(new LinearLayoutManager(anchorView.getContext()));

        popupWindow = new PopupWindow(width, WindowManager.LayoutParams.MATCH_PARENT);
        // Registered before showing, so even a dismissal caused by touch or back press clears the
        // static field.
        clearOnDismiss(popupWindow);
        popupWindow.setContentView(contentView);
        // b decides whether the window takes focus, which affects whether it receives key events
        // such as back.
        popupWindow.setFocusable(b);
        // A fully transparent background, so only the inflated layout is visible.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.setAnimationStyle(R.style.AnimationLeftFade);
        popupWindow.showAtLocation(anchorView, Gravity.TOP, width, 0);
    }

    /**
     * 在线人数
     */
    public static void showUsersPopupWindow(View anchorView, boolean b, TRTCLivePresenter presenter,
                                            TRTCLiveUserAdapter adapter, UserLoadMoreCallback moreCallback) {
        dismiss();
        Context context = anchorView.getContext();
        View contentView = LayoutInflater.from(context).inflate(R.layout.live_user_pop_view_layout, null, false);
        int width = ScreenUtils.getScreenXY(anchorView.getContext()).x / 2;

        LoadMoreRecyclerView recyclerView = contentView.findViewById(R.id.vl_user_recy);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(anchorView.getContext()));
        // Each load-more request first re-registers the presenter's callback so that its boolean
        // reaches this list's notifyMoreFinish, and only then asks the presenter for more users.
        recyclerView.setLoadMoreListener(() -> {
            presenter.setUserLoadMoreCallback(aBoolean -> recyclerView.notifyMoreFinish(aBoolean));
            presenter.getLiveRealtimeUsers(false);
        });

        popupWindow = new PopupWindow(width, WindowManager.LayoutParams.MATCH_PARENT);
        clearOnDismiss(popupWindow);
        popupWindow.setContentView(contentView);
        popupWindow.setFocusable(b);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.setAnimationStyle(R.style.AnimationLeftFade);
        popupWindow.showAtLocation(anchorView, Gravity.TOP, width, 0);
    }

    public static void showPopBoardOptionView(View anchorView, int style, boolean b, BoardClickCallback boardClickCallback) {
        dismiss();
        Context context = anchorView.getContext();
        View contentView = LayoutInflater.from(context).inflate(R.layout.live_board_option_view_layout, null, false);

        RadioButton rbBoardToolPen = contentView.findViewById(R.id.vl_board_pen);
        RadioButton rbBoardToolRect = contentView.findViewById(R.id.vl_board_square);
        RadioButton rbBoardToolText = contentView.findViewById(R.id.vl_board_text);
        // Only the button whose code matches style is checked; with any value other than 1, 6 or
        // 11, all three stay unchecked.
        rbBoardToolPen.setChecked(style == 1);
        rbBoardToolRect.setChecked(style == 6);
        rbBoardToolText.setChecked(style == 11);
        rbBoardToolPen.setOnClickListener(v -> {
            boardClickCallback.onBoardBrush();
            // After the caller's callback runs, the click is also reported to the analytics SDK;
            // the other buttons below follow the same order.
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        rbBoardToolRect.setOnClickListener(v -> {
            boardClickCallback.onBoardSquare();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        rbBoardToolText.setOnClickListener(v -> {
            boardClickCallback.onBoardText();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        contentView.findViewById(R.id.vl_board_undo).setOnClickListener(v -> {
            boardClickCallback.onBoardUndo();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        contentView.findViewById(R.id.vl_board_clear).setOnClickListener(v -> {
            boardClickCallback.onBoardClear();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        // Unlike the two side panels, the tool bar wraps its content and slides in from the
        // bottom.
        popupWindow = new PopupWindow(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        clearOnDismiss(popupWindow);
        popupWindow.setContentView(contentView);
        popupWindow.setFocusable(b);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.setAnimationStyle(R.style.AnimationBottomFade);
        // Placed 10 dp from the start edge and 48 dp above the bottom, both converted to pixels
        // for the current screen density.
        popupWindow.showAtLocation(anchorView, Gravity.BOTTOM | Gravity.START, ScreenUtils.dip2px(anchorView.getContext(), 10)
                , ScreenUtils.dip2px(anchorView.getContext(), 48));
    }

    /**
     * Safe to call when nothing is shown; the null check makes repeated calls a no-op.
     */
    public static void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
            // Cleared here as well as in the dismiss listener, so the field is null right after
            // this returns.
            popupWindow = null;
        }
    }

    private static void clearOnDismiss(PopupWindow window) {
        window.setOnDismissListener(() -> {
            // Compares identity so that a late dismissal of an older window cannot clear the
            // reference to a newer one.
            if (popupWindow == window) {
                popupWindow = null;
            }
        });
    }

    /**
     * Actions for the whiteboard tool bar, one per button: pen, rectangle, text, undo and clear.
     */
    public interface BoardClickCallback {
        void onBoardBrush();

        void onBoardSquare();

        void onBoardText();

        void onBoardUndo();

        void onBoardClear();
    }

    /**
     * Reports whether more items can be loaded; the users pop-up passes the presenter's value of
     * this kind to notifyMoreFinish.
     */
    public interface UserLoadMoreCallback {
        void canLoadMore(boolean canload);
    }
}
