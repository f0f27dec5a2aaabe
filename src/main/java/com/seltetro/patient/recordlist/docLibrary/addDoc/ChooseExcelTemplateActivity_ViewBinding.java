/*
 * Assigns the activity's title bar, template list and next button from views found under a root
 * view, taking their ids from three different R classes, and clears them again on unbind.
 */
package com.seltetro.patient.recordlist.docLibrary.addDoc;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obleren.R;
import com.obleren.xDesign.customview.TopBarView;

public class ChooseExcelTemplateActivity_ViewBinding implements Unbinder {
    private ChooseExcelTemplateActivity target;

    @UiThread
    public ChooseExcelTemplateActivity_ViewBinding(ChooseExcelTemplateActivity target) {
        // The one-argument form searches the window's decor view, so setContentView must come
        // first.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ChooseExcelTemplateActivity_ViewBinding(ChooseExcelTemplateActivity target, View source) {
        this.target = target;

        target.titleBar = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'titleBar'", TopBarView.class);
        target.excelList = Utils.findRequiredViewAsType(source, com.drarorel.dossier.R.id.excel_list, "field 'excelList'", ListView.class);
        // Each lookup fails if its id is missing or the view has another type.
        target.next = Utils.findRequiredViewAsType(source, io.pelvano.gopro.R.id.next, "field 'next'", TextView.class);
    }

    @Override
    public void unbind() {
        ChooseExcelTemplateActivity target = this.target;
        // A repeated unbind throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.titleBar = null;
        target.excelList = null;
        target.next = null;
    }
}
