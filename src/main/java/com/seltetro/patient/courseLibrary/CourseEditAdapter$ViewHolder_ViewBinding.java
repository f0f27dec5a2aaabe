/*
 * Fills the three view fields of a CourseEditAdapter.ViewHolder from its item view by id and
 * clears them on unbind; each id must exist in the inflated item layout or the lookup throws.
 */
package com.seltetro.patient.courseLibrary;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drarorel.dossier.R;

public class CourseEditAdapter$ViewHolder_ViewBinding implements Unbinder {
  private CourseEditAdapter.ViewHolder target;

  public CourseEditAdapter$ViewHolder_ViewBinding(CourseEditAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.courseView = Utils.findRequiredViewAsType(source, R.id.rl_course_img, "field 'courseView'", RelativeLayout.class);
    target.courseImage = Utils.findRequiredViewAsType(source, R.id.img_course_image, "field 'courseImage'", ImageView.class);
    target.courseDelete = Utils.findRequiredViewAsType(source, R.id.img_course_delete, "field 'courseDelete'", ImageView.class);
  }

  @Override
  public void unbind() {
    CourseEditAdapter.ViewHolder target = this.target;
    // Calling unbind twice throws here, because target is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.courseView = null;
    target.courseImage = null;
    target.courseDelete = null;
  }
}
