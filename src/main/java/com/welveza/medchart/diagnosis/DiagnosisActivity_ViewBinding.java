/*
 * Assigns a DiagnosisActivity's view fields by looking up ids under a root view, which defaults to
 * the window's decor view, and clears those fields again on unbind. The target is held only until
 * unbind, so the binding can be used once.
 */
package com.welveza.medchart.diagnosis;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drarorel.dossier.views.TopBarView;
import com.welveza.patient.R;

public class DiagnosisActivity_ViewBinding implements Unbinder {
  private DiagnosisActivity target;

  public DiagnosisActivity_ViewBinding(DiagnosisActivity target) {
    // Binds against the whole window, so it must run after the activity has set its content view.
    this(target, target.getWindow().getDecorView());
  }

  public DiagnosisActivity_ViewBinding(DiagnosisActivity target, View source) {
    this.target = target;

    // Ids are drawn from three resource classes, and a missing id or a view of the wrong class
    // throws here, naming the quoted field.
    target.topBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'topBar'", TopBarView.class);
    target.addButton = Utils.findRequiredViewAsType(source, com.drarorel.dossier.R.id.select_tv, "field 'addButton'", TextView.class);
    target.voiceInput = Utils.findRequiredViewAsType(source, com.drarorel.dossier.R.id.otherMemo_img, "field 'voiceInput'", ImageView.class);
    target.searchEditText = Utils.findRequiredViewAsType(source, R.id.search_editText, "field 'searchEditText'", EditText.class);
    target.addHint = Utils.findRequiredViewAsType(source, com.obleren.R.id.add, "field 'addHint'", TextView.class);
    target.diagnosesListView = Utils.findRequiredViewAsType(source, com.drarorel.dossier.R.id.select_diagnosislist, "field 'diagnosesListView'", ListView.class);
    target.userDefinedDiagnosesListView = Utils.findRequiredViewAsType(source, com.drarorel.dossier.R.id.select_cases_list, "field 'userDefinedDiagnosesListView'", ListView.class);
    target.emptyHintImg = Utils.findRequiredViewAsType(source, com.drarorel.dossier.R.id.rlayout_img, "field 'emptyHintImg'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    DiagnosisActivity target = this.target;
    // A second unbind throws, since target is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every field releases the activity's references to its views once the binding ends,
    // so any field read after unbind gets null.
    target.topBar = null;
    target.addButton = null;
    target.voiceInput = null;
    target.searchEditText = null;
    target.addHint = null;
    target.diagnosesListView = null;
    target.userDefinedDiagnosesListView = null;
    target.emptyHintImg = null;
  }
}
