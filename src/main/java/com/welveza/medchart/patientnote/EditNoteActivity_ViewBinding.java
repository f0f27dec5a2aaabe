package com.welveza.medchart.patientnote;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drarorel.dossier.R;
import com.drarorel.dossier.views.TopBarView;

/**
 * Binds the top bar, the bottom icon row and the note list by id, as BaseActivity.setContentView
 * asks ButterKnife to. Each lookup throws if the view is missing or has the wrong type.
 */
public class EditNoteActivity_ViewBinding implements Unbinder {
  private EditNoteActivity target;

  @UiThread
  public EditNoteActivity_ViewBinding(EditNoteActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EditNoteActivity_ViewBinding(EditNoteActivity target, View source) {
    this.target = target;

    target.topBar = Utils.findRequiredViewAsType(source, R.id.edit_course_title, "field 'topBar'", TopBarView.class);
    target.bottomIconContainer = Utils.findRequiredViewAsType(source, R.id.bottom_navigation_container, "field 'bottomIconContainer'", LinearLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.main_list, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EditNoteActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.topBar = null;
    target.bottomIconContainer = null;
    target.recyclerView = null;
  }
}
