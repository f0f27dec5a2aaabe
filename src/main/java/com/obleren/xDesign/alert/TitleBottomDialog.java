package com.obleren.xDesign.alert;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A sheet at the bottom of the screen with several choices to tick, an optional head with a title
 * and confirm, and an optional cancel row. Set everything through the chained setters before
 * show().
 */
public class TitleBottomDialog extends Dialog {

    public interface ItemClick {
        void onclickChange(CompoundButton compoundButton, CheckBottomAdapter adapter, int position, boolean isChecked);

        void onConfirmListener();

        void onDismissListener();
    }

    private List<BottomBean> dataSource = new ArrayList<>();
    private ItemClick click;
    private boolean isAddHeadItem;
    private String headTitle;
    private boolean isAddCancelItem;
    private CheckBottomAdapter adapter;

    public TitleBottomDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setOnDismissListener(dialog -> {
            if (click != null) {
                click.onDismissListener();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.gravity = Gravity.BOTTOM;
            attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(attributes);
        }
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        if (isAddHeadItem) {
            LinearLayout head = new LinearLayout(getContext());
            head.setGravity(Gravity.CENTER_VERTICAL);
            TextView title = text(headTitle, 0xE6000000);
            title.setGravity(Gravity.CENTER_VERTICAL);
            TextView confirm = text("确定", 0xFF3D7EFF);
            head.addView(title, new LinearLayout.LayoutParams(0, dp2px(50), 1));
            head.addView(confirm, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp2px(50)));
            confirm.setOnClickListener(v -> {
                if (click != null) {
                    click.onConfirmListener();
                }
            });
            root.addView(head);
        }
        adapter = new CheckBottomAdapter(dataSource, (button, position, isChecked) -> {
            if (click != null) {
                click.onclickChange(button, adapter, position, isChecked);
            }
        });
        RecyclerView list = new RecyclerView(getContext());
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(adapter);
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (isAddCancelItem) {
            View divider = new View(getContext());
            divider.setBackgroundColor(0xFFF2F2F2);
            root.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp2px(8)));
            TextView cancel = text("取消", 0xE6000000);
            cancel.setGravity(Gravity.CENTER);
            cancel.setOnClickListener(v -> dismiss());
            root.addView(cancel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp2px(52)));
        }
        setContentView(root);
    }

    /**
     * The caller's own list is kept, so the rows show the changes the caller makes to it.
     */
    public TitleBottomDialog setDataSource(List<BottomBean> dataSource) {
        this.dataSource = dataSource;
        return this;
    }

    public TitleBottomDialog setClick(ItemClick click) {
        this.click = click;
        return this;
    }

    public TitleBottomDialog IsaddHeadItem(boolean isAddHeadItem, String title) {
        this.isAddHeadItem = isAddHeadItem;
        this.headTitle = title;
        return this;
    }

    public TitleBottomDialog IsaddCancelItem(boolean isAddCancelItem) {
        this.isAddCancelItem = isAddCancelItem;
        return this;
    }

    public TitleBottomDialog setOnTouchOutside(boolean cancel) {
        setCanceledOnTouchOutside(cancel);
        return this;
    }

    private TextView text(String text, int color) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        view.setTextColor(color);
        view.setPadding(dp2px(16), 0, dp2px(16), 0);
        return view;
    }

    private int dp2px(float dp) {
        return (int) (dp * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }
}
