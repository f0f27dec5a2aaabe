/*
 * Fills FileDisplayActivity's four view fields by id from a view tree and clears them again on
 * unbind. The one-argument constructor searches the window's decor view, so it only finds the
 * views after setContentView has run. Each lookup requires the view to exist with the expected
 * type and names the field in its failure message.
 */
package com.seltetro.office;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drarorel.dossier.R;
import com.seltetro.office.views.DisplayFileView;

public class FileDisplayActivity_ViewBinding implements Unbinder {
  private FileDisplayActivity target;

  public FileDisplayActivity_ViewBinding(FileDisplayActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public FileDisplayActivity_ViewBinding(FileDisplayActivity target, View source) {
    this.target = target;

    target.displayFileView = Utils.findRequiredViewAsType(source, R.id.display_file_view, "field 'displayFileView'", DisplayFileView.class);
    target.back = Utils.findRequiredViewAsType(source, com.obleren.R.id.back_title_back, "field 'back'", LinearLayout.class);
    target.fileTitleText = Utils.findRequiredViewAsType(source, com.obleren.R.id.back_title_title, "field 'fileTitleText'", TextView.class);
    target.delete = Utils.findRequiredViewAsType(source, com.obleren.R.id.back_title_right_img, "field 'delete'", ImageView.class);
  }

  @Override
  public void unbind() {
    FileDisplayActivity target = this.target;
    // A second unbind throws, because the first call has already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.displayFileView = null;
    target.back = null;
    target.fileTitleText = null;
    target.delete = null;
  }
}
