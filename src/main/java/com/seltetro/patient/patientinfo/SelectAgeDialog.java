/*
 * Shows a two-column wheel picker for a patient's age, a number from 1 to 120 plus one of three
 * unit strings, inside a MaterialDialog. Both constructors fill the lists and build the
 * MultipleWheelView in init before any default is applied, since setDefaultAge reads the wheel
 * pickers that init creates. Confirming passes the wheel's result array to the OnSelectAge
 * callback.
 */
package com.seltetro.patient.patientinfo;

import android.content.Context;
import android.text.TextUtils;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.drarorel.dossier.R;
import com.drarorel.dossier.application.XSLApplicationLike;
import com.seltetro.views.MultipleWheelView;
import com.obleren.base.google.common.collect.Lists;

import java.util.List;

public class SelectAgeDialog {

    Context context;

    private List<String> titleList = Lists.newArrayList();
    private List<Integer> ageList = Lists.newArrayList();
    private List<String> unitList = Lists.newArrayList();
    OnSelectAge callback;

    MultipleWheelView multipleWheelView;

    public SelectAgeDialog(Context context, int defaultAge, String defaultAgeUnit,
                           OnSelectAge callback) {
        this.context = context;
        this.callback = callback;
        init();
        setDefaultAge(defaultAge, defaultAgeUnit);
    }

    public SelectAgeDialog(Context context, OnSelectAge callback) {
        this.context = context;
        this.callback = callback;
        init();
    }

    private void init() {
        titleList.add("年龄");
        titleList.add("单位");

        // Ages start at 1, so an age sits at list index age - 1.
        for (int i = 1; i <= 120; i++) {
            ageList.add(i);
        }

        unitList.add("岁");
        unitList.add("月");
        unitList.add("天");

        multipleWheelView = new MultipleWheelView(context);
        multipleWheelView.setData(titleList, ageList, unitList);
        multipleWheelView.setTitle("请选择患者年龄");
    }

    public void show() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context).theme(Theme.LIGHT);
        builder.customView(multipleWheelView, false);
        builder.positiveText(R.string.common_ok);
        builder.negativeText(R.string.common_cancel);
        builder.positiveColor(XSLApplicationLike.getInstance().getResources()
            .getColor(com.obleren.userinfoconfig.R.color.main_color));
        // Only the positive button reports a value, and only when a callback was given; cancelling
        // reports nothing.
        builder.onPositive((dialog, which) -> {
            if (callback != null) {
                callback.onSelected(multipleWheelView.getResult());
            }
        });
        builder.negativeColor(XSLApplicationLike.getInstance().getResources().getColor(R.color.subsidiary_color));
        builder.autoDismiss(true);
        builder.show();

    }

    public void setDefaultAge(int age, String unit) {
        // A zero age or empty unit falls back to 25 in the first unit: index 24 in the age wheel,
        // index 0 in the unit wheel, and the same pair stored through setResultSet.
        if (age == 0 || TextUtils.isEmpty(unit)) {
            multipleWheelView.getWheelPickers().get(0).setSelectedItemPosition(25 - 1);
            multipleWheelView.getWheelPickers().get(1).setSelectedItemPosition(0);
            multipleWheelView.setResultSet(new String[]{"25","岁"});
            return;
        }

        // For example, age 3 with the second unit selects index 2 and index 1; an age above 120,
        // or a unit not in unitList (indexOf gives -1), yields a position outside the lists.
        multipleWheelView.getWheelPickers().get(0).setSelectedItemPosition(age - 1);
        multipleWheelView.getWheelPickers().get(1).setSelectedItemPosition(unitList.indexOf(unit));
        multipleWheelView.setResultSet(new String[]{String.valueOf(age),unit});
    }

    public interface OnSelectAge {
        void onSelected(String[] result);
    }


}
