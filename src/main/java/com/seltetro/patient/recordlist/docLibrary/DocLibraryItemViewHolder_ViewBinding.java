/*
 * Connects a DocLibraryItemViewHolder to its row view. Each of its nine fields is filled by
 * looking up its id under source and checking the view's type, and the field name goes into the
 * error message when a view is missing. unbind nulls all nine fields and the target reference, so
 * calling it again throws IllegalStateException.
 */
package com.seltetro.patient.recordlist.docLibrary;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drarorel.dossier.R;

public class DocLibraryItemViewHolder_ViewBinding implements Unbinder {
  /**
   * Holds the holder until unbind; null marks it as already unbound.
   */
  private DocLibraryItemViewHolder target;

  public DocLibraryItemViewHolder_ViewBinding(DocLibraryItemViewHolder target, View source) {
    this.target = target;

    target.docView = Utils.findRequiredViewAsType(source, R.id.ll_doc, "field 'docView'", LinearLayout.class);
    target.icon = Utils.findRequiredViewAsType(source, R.id.doc_item_icon, "field 'icon'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.doc_item_title, "field 'title'", TextView.class);
    target.desc = Utils.findRequiredViewAsType(source, R.id.doc_item_desc, "field 'desc'", TextView.class);
    target.check = Utils.findRequiredViewAsType(source, R.id.doc_item_check, "field 'check'", CheckBox.class);
    target.select = Utils.findRequiredViewAsType(source, R.id.doc_item_select, "field 'select'", CheckBox.class);
    target.collect = Utils.findRequiredViewAsType(source, R.id.doc_item_collect, "field 'collect'", ImageButton.class);
    target.download = Utils.findRequiredViewAsType(source, R.id.doc_item_download, "field 'download'", ImageButton.class);
    target.reviewDesc = Utils.findRequiredViewAsType(source, R.id.doc_item_review_desc, "field 'reviewDesc'", TextView.class);
  }

  @Override
  public void unbind() {
    DocLibraryItemViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulled first, so a repeated unbind reaches the exception instead of clearing the fields
    // twice.
    this.target = null;

    target.docView = null;
    target.icon = null;
    target.title = null;
    target.desc = null;
    target.check = null;
    target.select = null;
    target.collect = null;
    target.download = null;
    target.reviewDesc = null;
  }
}
