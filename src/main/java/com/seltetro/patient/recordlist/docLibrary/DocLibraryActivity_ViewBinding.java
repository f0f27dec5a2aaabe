/*
 * Binds DocLibraryActivity's three annotated view fields by id and clears them again on unbind.
 * The single-argument constructor searches the window's decor view. A missing view makes the
 * lookup throw an error that names the field.
 */
package com.seltetro.patient.recordlist.docLibrary;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drarorel.dossier.R;
import com.obleren.xDesign.customview.TopBarView;

public class DocLibraryActivity_ViewBinding implements Unbinder {
  private DocLibraryActivity target;

  @UiThread
  public DocLibraryActivity_ViewBinding(DocLibraryActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DocLibraryActivity_ViewBinding(DocLibraryActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType also checks the found view's class against the field type.
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.doc_library_title_bar, "field 'titleBar'", TopBarView.class);
    target.headTagView = Utils.findRequiredViewAsType(source, R.id.doc_library_container, "field 'headTagView'", FrameLayout.class);
    target.addView = Utils.findRequiredView(source, R.id.img_doc_add, "field 'addView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    DocLibraryActivity target = this.target;
    // A second unbind throws, because the first one clears the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleBar = null;
    target.headTagView = null;
    target.addView = null;
  }
}
