/*
 * Implements ButterKnife's Unbinder for DocListActivity. The constructor finds doc_list_title_bar
 * under the given root, or the window's decor view, and assigns it to titleBar. A missing view
 * fails at bind time. unbind clears that field.
 */
package com.seltetro.patient.recordlist.docLibrary;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drarorel.dossier.R;
import com.obleren.xDesign.customview.TopBarView;

public class DocListActivity_ViewBinding implements Unbinder {
  private DocListActivity target;

  @UiThread
  public DocListActivity_ViewBinding(DocListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DocListActivity_ViewBinding(DocListActivity target, View source) {
    this.target = target;

    target.titleBar = Utils.findRequiredViewAsType(source, R.id.doc_list_title_bar, "field 'titleBar'", TopBarView.class);
  }

  @Override
  public void unbind() {
    DocListActivity target = this.target;
    // The target is nulled on the first unbind, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleBar = null;
  }
}
