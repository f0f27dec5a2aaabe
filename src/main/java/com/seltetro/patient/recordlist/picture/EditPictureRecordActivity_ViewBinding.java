/*
 * Wires EditPictureRecordActivity's annotated fields to views found under a root view and sends
 * clicks on the delete view to its onClick. unbind clears the fields and the listener and may run
 * only once.
 */
package com.seltetro.patient.recordlist.picture;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drarorel.dossier.R;
import com.seltetro.views.TitleBar;

public class EditPictureRecordActivity_ViewBinding implements Unbinder {
  private EditPictureRecordActivity target;

  private View view7f090693;

  public EditPictureRecordActivity_ViewBinding(EditPictureRecordActivity target) {
    // Uses the activity window's decor view as the root for every lookup.
    this(target, target.getWindow().getDecorView());
  }

  public EditPictureRecordActivity_ViewBinding(final EditPictureRecordActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup is required: a missing view or one of the wrong type fails with the quoted field
    // name in the error.
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.record_picture_title_bar, "field 'titleBar'", TitleBar.class);
    target.linearLayout = Utils.findRequiredViewAsType(source, com.obleren.R.id.linearLayout, "field 'linearLayout'", LinearLayout.class);
    target.textView2 = Utils.findRequiredViewAsType(source, R.id.textView2, "field 'textView2'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.image_grid, "field 'recyclerView'", RecyclerView.class);
    target.editImageTitle = Utils.findRequiredViewAsType(source, R.id.add_image_title, "field 'editImageTitle'", EditText.class);
    view = Utils.findRequiredView(source, R.id.picture_delete, "field 'pictureDelete' and method 'onClick'");
    target.pictureDelete = Utils.castView(view, R.id.picture_delete, "field 'pictureDelete'", TextView.class);
    // Kept so unbind can detach the listener from the same view.
    view7f090693 = view;
    // Collapses rapid repeat taps into one onClick call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    EditPictureRecordActivity target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleBar = null;
    target.linearLayout = null;
    target.textView2 = null;
    target.recyclerView = null;
    target.editImageTitle = null;
    target.pictureDelete = null;

    view7f090693.setOnClickListener(null);
    view7f090693 = null;
  }
}
