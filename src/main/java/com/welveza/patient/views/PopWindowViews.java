/*
 * Shows a popup below an anchor view that lists defined diagnoses. Tapping an item reports it
 * through the callback and dismisses the popup, and a load-more request passes the adapter back to
 * the callback so it can be filled. One static popup is shared: showing a new one first dismisses
 * the old one, and a detach listener clears the field when that popup's content leaves the window.
 * On API 24 and up, height and position are computed from the anchor's screen position, with an
 * extra height check on API 25. Older versions use showAsDropDown.
 */
package com.welveza.patient.views;

import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.welveza.patient.R;
import com.drarorel.dossier.model.Diagnosis;
import com.welveza.patient.patientNote.PatientDiagDefineAdapter;
import com.obleren.base.utils.ScreenUtil;
import com.welveza.views.LoadMoreRecyclerView;

import java.util.List;

public class PopWindowViews {
    /**
     * One shared popup: showing a new one dismisses the old, and this field keeps the popup alive
     * until it is dismissed or its screen closes.
     */
    private static PopupWindow popupWindow;
    /**
     * 在指定View下方显示自定义诊断列表的PopupWindow
     */
    public static void showDefineDiagnosPopView(View v, List<Diagnosis> definedDiagnosisList, DefineDiagItemOnClick defineDiagItemOnClick){
        // Dismisses any earlier popup before the static field is overwritten, so only one stays on
        // screen.
        hideBottomDialog();
        View contentView=LayoutInflater.from(v.getContext()).inflate(R.layout.p_define_diagnose_pop_view,null,false);
        LoadMoreRecyclerView lmRecycleView=(LoadMoreRecyclerView)contentView.findViewById(R.id.rl_hint_diagnose);
        lmRecycleView.setAutoLoadMoreEnable(false);
        PatientDiagDefineAdapter mDiagDefAdapter=new PatientDiagDefineAdapter(v.getContext(), definedDiagnosisList,new PatientDiagDefineAdapter.onTagClickLister() {
            @Override
            public void itemOnClick(Diagnosis diagnosis) {
                defineDiagItemOnClick.defineDiagItemOnClick(diagnosis);
                // Dismissing removes the content view, which fires the detach listener below and
                // clears the field.
                popupWindow.dismiss();
            }
        });
        lmRecycleView.setAdapter(mDiagDefAdapter);
        lmRecycleView.setLayoutManager(new LinearLayoutManager(v.getContext()));
        lmRecycleView.setLoadMoreListener(new LoadMoreRecyclerView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                defineDiagItemOnClick.defineDiagLoadMore(mDiagDefAdapter);
            }
        });


        popupWindow =new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Keeps a local reference so a late detach of an older popup cannot null the field after
        // it holds a newer one.
        final PopupWindow shown = popupWindow;
        // The content view leaves the window on dismiss and when the screen closes.
        contentView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
                // Only clears the field if it still points at this popup.
                if (popupWindow == shown) {
                    popupWindow = null;
                }
            }
        });
        popupWindow.setContentView(contentView);

        // 设置PopupWindow的背景
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        // 设置PopupWindow是否能响应外部点击事件
        popupWindow.setOutsideTouchable(true);


        // 需要输入法，输入法弹出时平移窗口
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // 对于 7.0+
            // 通过锚点View的全局Rect的bottom，计算其下方剩余高度，注意是Global
            Rect rect = new Rect();
            v.getGlobalVisibleRect(rect);
            // Space left below the anchor. For example, a screen height of 1920 with an anchor
            // bottom at 600 gives h = 1320, and the popup height becomes 1335.
            int h = v.getResources().getDisplayMetrics().heightPixels - rect.bottom;
            // 设置PopupWindow的高度
            popupWindow.setHeight(h + 15);
            // 收集要显示到的位置
            int[] location = new int[2];
            // 获取显示到的View在当前屏幕的位置x,y
            v.getLocationOnScreen(location);

            // On API 25 only, a height of MATCH_PARENT or one at least the screen height is
            // replaced by the screen height minus the anchor's top y, minus its height, plus 15.
            if(Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
                int _h = popupWindow.getHeight();
                if (_h == ViewGroup.LayoutParams.MATCH_PARENT || ScreenUtil.getScreenHeight(v.getContext()) <= _h) {
                    popupWindow.setHeight(ScreenUtil.getScreenHeight(v.getContext()) - location[1] - v.getHeight() + 15);
                }
            }
            // Placed at the anchor's left x and just under its bottom edge, moved up by
            // dip2px(15). For example, with top y 400, height 200 and dip2px giving 45, the
            // popup's y is 555.
            popupWindow.showAtLocation(v, Gravity.NO_GRAVITY,
                    location[0], location[1] + v.getHeight() - ScreenUtil.dip2px(v.getContext(), 15));
        } else {
            //API<24
            popupWindow.showAsDropDown(v, 0, v.getHeight() - ScreenUtil.dip2px(v.getContext(), 100));
        }
    }

    /**
     * 定义病种的接口
     */
    public interface DefineDiagItemOnClick{
        /**
         * Called with the tapped item, just before the popup is dismissed.
         */
        public void defineDiagItemOnClick(Diagnosis diagnosis);
        /**
         * Called on a load-more request with the popup's adapter, so the caller can add more items
         * to it.
         */
        public void defineDiagLoadMore(PatientDiagDefineAdapter mDiagDefAdapter);
    }

    /**
     * 隐藏底部dialog
     */
    public static void hideBottomDialog(){
        // Safe to call repeatedly: the null check makes a second call do nothing.
        if(popupWindow !=null){
            popupWindow.dismiss();
            popupWindow = null;
        }
    }


    public interface popOnClickListener{
        void deleteOnClick();
        void shareOnClick();
    }

    public interface menuItemOnClickListener {
        void menuScreenClick();

        void menuSearchClick();

        void menuNotificationClick();
    }

    public interface DeleteOnClickListener {
        void deleteOnClick();
    }
}
