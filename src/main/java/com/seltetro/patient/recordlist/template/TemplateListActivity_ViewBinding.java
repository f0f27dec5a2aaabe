/*
 * Connects TemplateListActivity to its layout. It fills the title bar and recycler view fields by
 * id and sends clicks on the feedback view to the activity's onClick through a debouncing
 * listener. unbind undoes both, clearing the fields and removing the click listener.
 */
package com.seltetro.patient.recordlist.template;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drarorel.dossier.R;
import com.seltetro.views.TitleBar;
import com.welveza.views.LoadMoreRecyclerView;

public class TemplateListActivity_ViewBinding implements Unbinder {
  private TemplateListActivity target;

  private View templateFeedbackView;

  public TemplateListActivity_ViewBinding(TemplateListActivity target) {
    // Without an explicit root, views are looked up from the window's decor view, so
    // setContentView must have run first.
    this(target, target.getWindow().getDecorView());
  }

  public TemplateListActivity_ViewBinding(final TemplateListActivity target, View source) {
    this.target = target;

    View view;
    target.templateTitle = Utils.findRequiredViewAsType(source, R.id.template_title, "field 'templateTitle'", TitleBar.class);
    target.templateRecyclerView = Utils.findRequiredViewAsType(source, R.id.template_recycler_view, "field 'templateRecyclerView'", LoadMoreRecyclerView.class);
    view = Utils.findRequiredView(source, R.id.template_feedback, "method 'onClick'");
    templateFeedbackView = view;
    // DebouncingOnClickListener turns rapid repeated taps into one onClick call, so one tap opens
    // one form.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
  }

  @Override
  public void unbind() {
    TemplateListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.templateTitle = null;
    target.templateRecyclerView = null;

    // The listener is removed before the reference is dropped, so the view no longer points back
    // at the activity.
    templateFeedbackView.setOnClickListener(null);
    templateFeedbackView = null;
  }
}
