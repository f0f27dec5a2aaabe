/*
 * Connects a DocLibraryFragment to its layout. The constructor finds each view by id under source,
 * checks its type and stores it in the fragment's package-private fields, failing with a message
 * that names the field when a view is missing. unbind nulls those fields and the target reference,
 * so a second call throws IllegalStateException.
 */
package com.seltetro.patient.recordlist.docLibrary;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drarorel.dossier.R;
import com.welveza.views.LoadMoreRecyclerView;

public class DocLibraryFragment_ViewBinding implements Unbinder {
  /**
   * Non-null only between construction and unbind, and doubles as the already-unbound marker.
   */
  private DocLibraryFragment target;

  public DocLibraryFragment_ViewBinding(DocLibraryFragment target, View source) {
    this.target = target;

    target.contentView = Utils.findRequiredViewAsType(source, R.id.ll_contentView, "field 'contentView'", LinearLayout.class);
    target.placeholderView = Utils.findRequiredViewAsType(source, R.id.ll_placeholderView, "field 'placeholderView'", LinearLayout.class);
    target.docSwipeRefresh = Utils.findRequiredViewAsType(source, R.id.doc_swipe_refresh, "field 'docSwipeRefresh'", SwipeRefreshLayout.class);
    target.docLibraryRecycleView = Utils.findRequiredViewAsType(source, R.id.docLibrary_recycler_view, "field 'docLibraryRecycleView'", LoadMoreRecyclerView.class);
    target.docLibraryText = Utils.findRequiredViewAsType(source, R.id.tv_doclibrary, "field 'docLibraryText'", TextView.class);
    target.popView = Utils.findRequiredViewAsType(source, R.id.doc_bottom_view, "field 'popView'", CardView.class);
    target.imgTrash = Utils.findRequiredViewAsType(source, R.id.img_doc_trash, "field 'imgTrash'", ImageView.class);
    target.imgShare = Utils.findRequiredViewAsType(source, R.id.img_doc_share, "field 'imgShare'", ImageView.class);
  }

  @Override
  public void unbind() {
    DocLibraryFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so a repeated unbind reaches the exception above.
    this.target = null;

    target.contentView = null;
    target.placeholderView = null;
    target.docSwipeRefresh = null;
    target.docLibraryRecycleView = null;
    target.docLibraryText = null;
    target.popView = null;
    target.imgTrash = null;
    target.imgShare = null;
  }
}
