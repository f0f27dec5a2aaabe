/*
 * Binds SearchActivity's nine view fields from the layout and attaches debounced click listeners.
 * These listeners send the four quick-search rows and the clear button to onViewClicked. Each
 * clickable view is also kept in its own view7f field, so unbind can detach its listener after
 * nulling the activity's fields. unbind may run only once.
 */
package com.seltetro.patient.search;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drarorel.dossier.R;
import com.drarorel.dossier.views.FlowLayout;
import com.seltetro.views.TitleBar;

public class SearchActivity_ViewBinding implements Unbinder {
  private SearchActivity target;

  /**
   * Each of these holds one view that received a click listener and is kept only so unbind can
   * detach it.
   */
  private View view7f090701;

  private View view7f0906ff;

  private View view7f090700;

  private View view7f090499;

  private View view7f090702;

  public SearchActivity_ViewBinding(SearchActivity target) {
    // Searches the window's decor view, so the layout must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public SearchActivity_ViewBinding(final SearchActivity target, View source) {
    this.target = target;

    // Reused for each view that gets a click listener, then copied into that view's own field.
    View view;
    target.searchTitleBar = Utils.findRequiredViewAsType(source, R.id.search_title_bar, "field 'searchTitleBar'", TitleBar.class);
    target.searchInputView = Utils.findRequiredViewAsType(source, R.id.search_input_view, "field 'searchInputView'", EditText.class);
    target.searchByIdResultHint = Utils.findRequiredViewAsType(source, R.id.search_by_id_result_hint, "field 'searchByIdResultHint'", TextView.class);
    target.searchByStatusResultHint = Utils.findRequiredViewAsType(source, R.id.search_by_Status_result_hint, "field 'searchByStatusResultHint'", TextView.class);
    target.searchByTimeResultHint = Utils.findRequiredViewAsType(source, R.id.search_by_time_result_hint, "field 'searchByTimeResultHint'", TextView.class);
    target.searchByTagResultHint = Utils.findRequiredViewAsType(source, R.id.search_by_tag_result_hint, "field 'searchByTagResultHint'", TextView.class);
    target.keywordHint = Utils.findRequiredViewAsType(source, R.id.keyword_hint, "field 'keywordHint'", TextView.class);
    // The clear button is both a field and a click target, so it is found as a plain view, cast
    // for the field and then given a listener.
    view = Utils.findRequiredView(source, R.id.input_clear, "field 'inputClear' and method 'onViewClicked'");
    target.inputClear = Utils.castView(view, R.id.input_clear, "field 'inputClear'", ImageView.class);
    view7f090499 = view;
    // ButterKnife's DebouncingOnClickListener drops repeated clicks that come in quick succession.
    // Each accepted click passes the clicked view to onViewClicked, whose switch picks the action
    // by id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tagFlowLayout = Utils.findRequiredViewAsType(source, R.id.tag_flowlayout, "field 'tagFlowLayout'", FlowLayout.class);
    // The quick-search rows are bound for clicks only and have no field on the activity.
    view = Utils.findRequiredView(source, R.id.quick_search_by_id, "method 'onViewClicked'");
    view7f0906ff = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.quick_search_by_status, "method 'onViewClicked'");
    view7f090700 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.quick_search_by_time, "method 'onViewClicked'");
    view7f090702 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.quick_search_by_tag, "method 'onViewClicked'");
    view7f090701 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    SearchActivity target = this.target;
    // A second call throws because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.searchTitleBar = null;
    target.searchInputView = null;
    target.searchByIdResultHint = null;
    target.searchByStatusResultHint = null;
    target.searchByTimeResultHint = null;
    target.searchByTagResultHint = null;
    target.keywordHint = null;
    target.inputClear = null;
    target.tagFlowLayout = null;

    // Listeners are removed before the references are dropped, so the views no longer call into
    // the activity.
    view7f090499.setOnClickListener(null);
    view7f090499 = null;
    view7f0906ff.setOnClickListener(null);
    view7f0906ff = null;
    view7f090700.setOnClickListener(null);
    view7f090700 = null;
    view7f090702.setOnClickListener(null);
    view7f090702 = null;
    view7f090701.setOnClickListener(null);
    view7f090701 = null;
  }
}
