/*
 * Connects ChooseMedicalActivity's annotated view fields to the views in its layout and clears
 * them again on unbind. The one-argument constructor searches the activity window's decor view.
 * Each lookup uses the resource id, casts the view to the field's type, and puts the field-name
 * text in the error raised when a required view is missing. unbind may run once only.
 */
package com.seltetro.patient.recordlist.docLibrary.addDoc;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drarorel.dossier.R;
import com.welveza.views.LoadMoreRecyclerView;
import com.obleren.xDesign.customview.TopBarView;

public class ChooseMedicalActivity_ViewBinding implements Unbinder {
  private ChooseMedicalActivity target;

  public ChooseMedicalActivity_ViewBinding(ChooseMedicalActivity target) {
    // The decor view is the root of the whole window, so every content view can be found under it.
    this(target, target.getWindow().getDecorView());
  }

  public ChooseMedicalActivity_ViewBinding(ChooseMedicalActivity target, View source) {
    this.target = target;

    target.titleBar = Utils.findRequiredViewAsType(source, R.id.doc_chooseMedical_title_bar, "field 'titleBar'", TopBarView.class);
    target.searchMedical = Utils.findRequiredViewAsType(source, R.id.doc_search_medical, "field 'searchMedical'", EditText.class);
    target.medicalSwipeRefresh = Utils.findRequiredViewAsType(source, R.id.medical_swipe_refresh, "field 'medicalSwipeRefresh'", SwipeRefreshLayout.class);
    target.medicalRecycleView = Utils.findRequiredViewAsType(source, R.id.medical_recycler_view, "field 'medicalRecycleView'", LoadMoreRecyclerView.class);
    target.createDataReport = Utils.findRequiredViewAsType(source, R.id.create_data_report, "field 'createDataReport'", TextView.class);
  }

  @Override
  public void unbind() {
    ChooseMedicalActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is nulled before the fields, so a second unbind call fails at the check above.
    this.target = null;

    target.titleBar = null;
    target.searchMedical = null;
    target.medicalSwipeRefresh = null;
    target.medicalRecycleView = null;
    target.createDataReport = null;
  }
}
