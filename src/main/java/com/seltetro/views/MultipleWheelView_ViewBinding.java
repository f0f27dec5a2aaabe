/*
 * Binds the title and container fields of a MultipleWheelView to views found in a source view, and
 * clears them again on unbind. ButterKnife finds this class by the target class name plus
 * _ViewBinding.
 */
package com.seltetro.views;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obleren.R;

public class MultipleWheelView_ViewBinding implements Unbinder {
  private MultipleWheelView target;

  public MultipleWheelView_ViewBinding(MultipleWheelView target) {
    this(target, target);
  }

  public MultipleWheelView_ViewBinding(MultipleWheelView target, View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    MultipleWheelView target = this.target;
    // A second unbind throws, because the first unbind drops the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.container = null;
  }
}
