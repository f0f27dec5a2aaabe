/*
 * Shows one of three popup windows and forwards taps to caller-supplied listeners: a full-width
 * bar with delete and share, a delete popup placed relative to an anchor, and a more-menu. All
 * three share one static PopupWindow slot. Each show method first calls hideBottomDialog to close
 * whatever is open, then stores the new window, so this class tracks at most one popup at a time.
 * clearOnDismiss keeps the slot from pointing at a window that has already closed.
 */
package com.seltetro.views;

import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.model.Diagnosis;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.patient.patientNote.PatientDiagDefineAdapter;
import com.obleren.base.utils.ScreenUtil;

public class PopWindowViews {

    public interface popOnClickListener{
        void deleteOnClick();
        void shareOnClick();
    }

    public interface DeleteOnClickListener{
        void deleteOnClick();
    }

    public interface DefineDiagItemOnClick{
        void defineDiagLoadMore(PatientDiagDefineAdapter defineAdapter);
        void defineDiagItemOnClick(Diagnosis medicalDiagnosis);
    }

    public interface menuItemOnClickListener{
        void menuNotificationClick();
        void menuSearchClick();
        void menuScreenClick();
        void menuUidClick();
    }

    /**
     * Holds the popup currently shown, or null once it has been dismissed or hidden.
     */
    private static PopupWindow popupWindow;

    public static void showBottomPopupWindow(View anchor, boolean focusable, boolean isMatchParent, popOnClickListener listener) {
        hideBottomDialog();
        View view = LayoutInflater.from(anchor.getContext()).inflate(R.layout.doc_popup_layout, null, false);
        view.findViewById(R.id.img_doc_trash).setOnClickListener(v -> {
                listener.deleteOnClick();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        view.findViewById(R.id.img_doc_share).setOnClickListener(v -> {
                listener.shareOnClick();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        // isMatchParent chooses full height or content height; the width fills the parent either
        // way.
        int height = isMatchParent?LinearLayout.LayoutParams.MATCH_PARENT:LinearLayout.LayoutParams.WRAP_CONTENT;
        popupWindow = new PopupWindow(LinearLayout.LayoutParams.MATCH_PARENT, height);
        clearOnDismiss(popupWindow);
        popupWindow.setContentView(view);
        popupWindow.setFocusable(focusable);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setAnimationStyle(com.obleren.R.style.popWindow_anim_style);
        // Placed at the bottom edge and centred horizontally in the anchor's window, so the
        // anchor's own position on screen does not affect where it appears.
        popupWindow.showAtLocation(anchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    public static void showDeletaMedicalPopView(View anchor, DeleteOnClickListener listener) {
        hideBottomDialog();
        View view = LayoutInflater.from(anchor.getContext()).inflate(R.layout.delete_medical_pop, null, false);
        view.findViewById(R.id.pop_delete);
        // The listener is set on the whole inflated view, so a tap anywhere in the popup counts as
        // delete.
        view.setOnClickListener(v -> {
                listener.deleteOnClick();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        popupWindow = new PopupWindow(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(view);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setAnimationStyle(com.obleren.R.style.popWindow_anim_style);
        clearOnDismiss(popupWindow);
        // x moves right from the anchor by half the screen width minus 78 dp. y is negative by the
        // anchor height plus 55 dp, which lifts the popup above the anchor instead of below it. On
        // a 1080-pixel-wide screen where dip2px(78) returns 234, x is 540 - 234 = 306.
        popupWindow.showAsDropDown(anchor,
                ScreenUtil.getScreenWidth(anchor.getContext()) / 2 - ScreenUtil.dip2px(anchor.getContext(), 78),
                -anchor.getHeight() - ScreenUtil.dip2px(anchor.getContext(), 55));
    }

    public static void showMenuMorePopView(View anchor, menuItemOnClickListener listener,int messageCount) {
        hideBottomDialog();
        View view = LayoutInflater.from(anchor.getContext()).inflate(R.layout.pop_menu_more, null, false);
        // Counts above 99 read 99+, so 150 shows 99+ and 7 shows 7. A count of -1 instead shows
        // the separate message tip, and 0 shows neither indicator.
        if(messageCount>0){
            TextView textView=view.findViewById(com.obleren.R.id.remind_dot);
            textView.setText(messageCount>99?"99+":messageCount+"");
        }

        View messageTipView = view.findViewById(R.id.message_tip);
        messageTipView.setVisibility(messageCount==-1?View.VISIBLE:View.GONE);

        view.findViewById(com.obleren.R.id.remind_dot).setVisibility(messageCount>0?View.VISIBLE:View.GONE);

        view.findViewById(R.id.menu_more_notification).setOnClickListener(v -> {
            listener.menuNotificationClick();
            // dismiss reads the static slot after the callback returns. If the callback opens
            // another popup through this class, that newer popup is the one that gets closed.
            popupWindow.dismiss();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        view.findViewById(R.id.case_more_search).setOnClickListener(v -> {
            listener.menuSearchClick();
            popupWindow.dismiss();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        view.findViewById(R.id.case_more_screen).setOnClickListener(v -> {
            listener.menuScreenClick();
            popupWindow.dismiss();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        view.findViewById(R.id.case_more_uid).setOnClickListener(v -> {
            listener.menuUidClick();
            popupWindow.dismiss();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        popupWindow = new PopupWindow(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(view);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setAnimationStyle(com.obleren.R.style.popWindow_anim_style);
        clearOnDismiss(popupWindow);
        // Gravity 0 places the window at absolute x,y. x leaves 136 dp between the popup's left
        // edge and the right edge of the screen, and y sits 68 dp from the top.
        popupWindow.showAtLocation(anchor,0,ScreenUtil.getScreenWidth(anchor.getContext()) - ScreenUtil.dip2px(anchor.getContext(), 136), ScreenUtil.dip2px(anchor.getContext(), 68));
    }

    /**
     * Does nothing when no popup is stored. The field is cleared here without waiting on the
     * dismiss listener, which PopupWindow does not call for a window that is not showing.
     */
    public static void hideBottomDialog() {
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    private static void clearOnDismiss(PopupWindow window) {
        // The identity check stops a late dismiss of an older window from clearing the slot after
        // a newer popup has replaced it.
        window.setOnDismissListener(() -> {
            if (popupWindow == window) {
                popupWindow = null;
            }
        });
    }

}
