/*
 * Binds SetTagActivity's view fields to views found by id under a root view, and clears them again
 * on unbind. The one-argument constructor uses the window's decor view as that root. Each lookup
 * is a required one, so a missing view or a view of the wrong type stops the binding with an
 * exception rather than leaving a null field.
 */
package com.welveza.patientMedPlus.tag;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drarorel.dossier.views.FlowLayout;
import com.drarorel.dossier.views.TopBarView;
import com.welveza.followup.R;

public class SetTagActivity_ViewBinding implements Unbinder {
  private SetTagActivity target;

  public SetTagActivity_ViewBinding(SetTagActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SetTagActivity_ViewBinding(SetTagActivity target, View source) {
    this.target = target;

    target.titleBar = Utils.findRequiredViewAsType(source, R.id.tar_toolbar, "field 'titleBar'", TopBarView.class);
    target.addedTagsView = Utils.findRequiredViewAsType(source, com.drarorel.dossier.R.id.fly_tag_choose, "field 'addedTagsView'", FlowLayout.class);
    target.allTagsView = Utils.findRequiredViewAsType(source, com.drarorel.dossier.R.id.fly_all_tag, "field 'allTagsView'", FlowLayout.class);
    target.etTag = Utils.findRequiredViewAsType(source, com.drarorel.dossier.R.id.et_tag, "field 'etTag'", EditText.class);
    target.addTag = Utils.findRequiredViewAsType(source, com.drarorel.dossier.R.id.tv_add_tag, "field 'addTag'", TextView.class);
    target.chooseTagLine = Utils.findRequiredView(source, com.drarorel.dossier.R.id.choose_tag_line, "field 'chooseTagLine'");
    target.allTagTine = Utils.findRequiredView(source, com.drarorel.dossier.R.id.all_tag_line, "field 'allTagTine'");
  }

  @Override
  public void unbind() {
    SetTagActivity target = this.target;
    // A second unbind is rejected because target is cleared after the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleBar = null;
    target.addedTagsView = null;
    target.allTagsView = null;
    target.etTag = null;
    target.addTag = null;
    target.chooseTagLine = null;
    target.allTagTine = null;
  }
}
