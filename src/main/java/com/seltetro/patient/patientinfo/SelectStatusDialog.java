/*
 * Shows a one-column wheel picker of status strings supplied by the caller inside a
 * MaterialDialog. On confirm it reports both the picked result array and its position to the
 * OnSelectStatus callback. The caller's list replaces the empty default before init hands it to
 * the MultipleWheelView, so the order of statuses in that list sets the positions reported.
 */
package com.seltetro.patient.patientinfo;

import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.drarorel.dossier.R;
import com.drarorel.dossier.application.XSLApplicationLike;
import com.seltetro.views.MultipleWheelView;
import com.obleren.base.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

public class SelectStatusDialog {

    Context context;

    private List<String> titleList = Lists.newArrayList();
    private List<String> statusList = Lists.newArrayList();
    OnSelectStatus callback;

    MultipleWheelView multipleWheelView;

    public SelectStatusDialog(Context context, ArrayList<String> statusList,
                              OnSelectStatus callback) {
        this.context = context;
        this.callback = callback;
        // Assigned before init, so the wheel is built from the caller's list rather than the empty
        // default.
        this.statusList = statusList;
        init();
    }

    private void init() {
        titleList.add("可选状态");

        multipleWheelView = new MultipleWheelView(context);
        multipleWheelView.setData(titleList, statusList);
        multipleWheelView.setTitle("请选择患者状态");
    }

    public void show() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context).theme(Theme.LIGHT);
        builder.customView(multipleWheelView, false);
        builder.positiveText(R.string.common_ok);
        builder.negativeText(R.string.common_cancel);
        builder.positiveColor(XSLApplicationLike.getInstance().getResources()
            .getColor(com.obleren.userinfoconfig.R.color.main_color));
        // Nothing is reported on cancel or when no callback was given.
        builder.onPositive((dialog, which) -> {
            if (callback != null) {
                callback.onSelected(multipleWheelView.getResult(),multipleWheelView.getPosition());
            }
        });
        builder.negativeColor(
            XSLApplicationLike.getInstance().getResources().getColor(R.color.subsidiary_color));
        builder.autoDismiss(true);
        builder.show();

    }


    public interface OnSelectStatus {
        void onSelected(String[] result,int position);
    }


}
