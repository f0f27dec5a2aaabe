/*
 * Looks up FilePreviewActivity's four view fields by id and nulls them on unbind. When constructed
 * with only the activity, it searches the window's decor view, which holds the layout only after
 * setContentView. Every lookup is required and reports the field name if the view is missing or
 * has another type.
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

public class FilePreviewActivity_ViewBinding implements Unbinder {
  private FilePreviewActivity target;

  public FilePreviewActivity_ViewBinding(FilePreviewActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public FilePreviewActivity_ViewBinding(FilePreviewActivity target, View source) {
    this.target = target;

    target.displayFileView = Utils.findRequiredViewAsType(source, R.id.display_file_view, "field 'displayFileView'", DisplayFileView.class);
    target.back = Utils.findRequiredViewAsType(source, com.obleren.R.id.back_title_back, "field 'back'", LinearLayout.class);
    target.fileTitleText = Utils.findRequiredViewAsType(source, com.obleren.R.id.back_title_title, "field 'fileTitleText'", TextView.class);
    target.delete = Utils.findRequiredViewAsType(source, com.obleren.R.id.back_title_right_img, "field 'delete'", ImageView.class);
  }

  @Override
  public void unbind() {
    FilePreviewActivity target = this.target;
    // target is cleared before the fields are, so calling unbind a second time throws instead of
    // clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.displayFileView = null;
    target.back = null;
    target.fileTitleText = null;
    target.delete = null;
  }
}
