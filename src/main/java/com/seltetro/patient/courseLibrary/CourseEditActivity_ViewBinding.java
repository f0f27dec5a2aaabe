/*
 * Binds the four view fields of CourseEditActivity by looking up required views by id, and unbind
 * nulls them again and rejects a second call.
 */
package com.seltetro.patient.courseLibrary;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obleren.R;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import io.pelvano.gopro.view.MyTitleBar;

public class CourseEditActivity_ViewBinding implements Unbinder {
  private CourseEditActivity target;

  public CourseEditActivity_ViewBinding(CourseEditActivity target) {
    // Uses the window's decor view as the search root, so setContentView must have run before
    // this.
    this(target, target.getWindow().getDecorView());
  }

  public CourseEditActivity_ViewBinding(CourseEditActivity target, View source) {
    this.target = target;

    // title_bar is resolved from com.obleren.R, while the other ids come from other R classes. Each id
    // must exist in the inflated layout, or the lookup throws.
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'titleBar'", MyTitleBar.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, com.drarorel.dossier.R.id.course_edit_recycler_view, "field 'mRecyclerView'", SwipeMenuRecyclerView.class);
    target.delEmptySlide = Utils.findRequiredViewAsType(source, com.drarorel.dossier.R.id.del_empty_slide, "field 'delEmptySlide'", TextView.class);
    target.next = Utils.findRequiredViewAsType(source, io.pelvano.gopro.R.id.next, "field 'next'", TextView.class);
  }

  @Override
  public void unbind() {
    CourseEditActivity target = this.target;
    // A second unbind throws, because the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is nulled before the fields so the binding counts as cleared from this point.
    this.target = null;

    target.titleBar = null;
    target.mRecyclerView = null;
    target.delEmptySlide = null;
    target.next = null;
  }
}
