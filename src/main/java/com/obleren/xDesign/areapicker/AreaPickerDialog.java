package com.obleren.xDesign.areapicker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A sheet at the bottom of the screen to choose an area in up to three levels (province, city,
 * district). The caller loads each level's areas when the listener asks (levelOneClick,
 * levelTwoClick and levelThreeClick with the chosen parent) and hands them in with setData.
 * Choosing in the last level, or in the second when there is no third, reports the choice and
 * closes the sheet.
 */
public class AreaPickerDialog extends Dialog {

    public interface AreaPickerListener {
        void levelOneClick();

        void levelTwoClick(String parentId);

        void levelThreeClick(String parentId);

        void onSelected(AreaBean levelOne, AreaBean levelTwo, AreaBean levelThree);
    }

    private static final int COLOR_MAIN = 0xFF3D7EFF;

    private final AreaPickerListener listener;
    private final AreaBean[] selected = new AreaBean[3];
    private final TextView[] tabs = new TextView[3];
    private final List<AreaBean> areas = new ArrayList<>();
    private final ArrayAdapter<String> adapter;
    private int level = 1;
    private boolean levelThree = true;

    public AreaPickerDialog(Context context, AreaPickerListener listener) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.listener = listener;
        float density = context.getResources().getDisplayMetrics().density;

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        TextView title = new TextView(context);
        title.setText("选择地区");
        title.setGravity(Gravity.CENTER);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        title.setTextColor(0xE6000000);
        root.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (48 * density)));

        LinearLayout tabRow = new LinearLayout(context);
        for (int i = 0; i < 3; i++) {
            final int tabLevel = i + 1;
            tabs[i] = new TextView(context);
            tabs[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tabs[i].setPadding((int) (16 * density), 0, (int) (8 * density), 0);
            tabs[i].setGravity(Gravity.CENTER_VERTICAL);
            tabs[i].setOnClickListener(v -> openLevel(tabLevel));
            tabRow.addView(tabs[i], new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) (40 * density)));
        }
        root.addView(tabRow);

        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<>());
        ListView list = new ListView(context);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> choose(areas.get(position)));
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (360 * density)));
        setContentView(root);
        updateTabs();
    }

    @Override
    public void show() {
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.gravity = Gravity.BOTTOM;
            attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(attributes);
        }
        super.show();
    }

    /**
     * Opens on an earlier choice, from the first level down, and loads the areas of its last
     * level.
     */
    public void show(List<AreaBean> path) {
        for (int i = 0; i < 3; i++) {
            selected[i] = path != null && i < path.size() ? path.get(i) : null;
        }
        int last = path == null ? 1 : Math.max(1, Math.min(3, path.size()));
        openLevel(last);
        show();
    }

    /**
     * The areas of a level, as the listener asked for them.
     */
    public void setData(List<AreaBean> data, int level) {
        this.level = level;
        areas.clear();
        if (data != null) {
            areas.addAll(data);
        }
        List<String> names = new ArrayList<>();
        for (AreaBean area : areas) {
            names.add(area.getName());
        }
        adapter.clear();
        adapter.addAll(names);
        adapter.notifyDataSetChanged();
        updateTabs();
    }

    /**
     * Whether there is a third level under the chosen second one; when there is none, the
     * choice of the second level is final.
     */
    public void canShowLevelThreeView(boolean show) {
        levelThree = show;
        if (!show && selected[1] != null && isShowing()) {
            finish();
        }
        updateTabs();
    }

    private void choose(AreaBean area) {
        selected[level - 1] = area;
        for (int i = level; i < 3; i++) {
            selected[i] = null;
        }
        if (level == 1) {
            levelThree = true;
            openLevel(2);
        } else if (level == 2 && levelThree) {
            openLevel(3);
        } else {
            finish();
        }
    }

    private void openLevel(int target) {
        if (target == 1) {
            listener.levelOneClick();
        } else if (target == 2 && selected[0] != null) {
            listener.levelTwoClick(selected[0].getId());
        } else if (target == 3 && selected[1] != null) {
            listener.levelThreeClick(selected[1].getId());
        }
    }

    private void finish() {
        dismiss();
        listener.onSelected(selected[0], selected[1], selected[2]);
    }

    private void updateTabs() {
        for (int i = 0; i < 3; i++) {
            boolean reachable = i == 0 || selected[i - 1] != null;
            tabs[i].setVisibility(reachable && (i < 2 || levelThree) ? View.VISIBLE : View.GONE);
            tabs[i].setText(selected[i] != null ? selected[i].getName() : "请选择");
            tabs[i].setTextColor(i == level - 1 ? COLOR_MAIN : 0xCC000000);
        }
    }
}
