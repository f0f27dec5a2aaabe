/*
 * Connects ProjectItemViewHolder's container, logo, badge, title and content fields to their views
 * by id in the row root, and clears them on unbind. The title and content ids come from a
 * different R class than the others. A missing or wrongly typed view fails the constructor.
 */
package com.seltetro.patient.patientlist.components;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drarorel.dossier.R;

public class ProjectItemViewHolder_ViewBinding implements Unbinder {
  private ProjectItemViewHolder target;

  @UiThread
  public ProjectItemViewHolder_ViewBinding(ProjectItemViewHolder target, View source) {
    this.target = target;

    target.container = Utils.findRequiredViewAsType(source, R.id.business_entrance, "field 'container'", RelativeLayout.class);
    target.logo = Utils.findRequiredViewAsType(source, R.id.logo, "field 'logo'", ImageView.class);
    target.unread = Utils.findRequiredViewAsType(source, R.id.unread, "field 'unread'", TextView.class);
    target.title = Utils.findRequiredViewAsType(source, com.obleren.R.id.title, "field 'title'", TextView.class);
    target.content = Utils.findRequiredViewAsType(source, com.obleren.R.id.content, "field 'content'", TextView.class);
  }

  @Override
  public void unbind() {
    ProjectItemViewHolder target = this.target;
    // unbind may be called once; a second call throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.container = null;
    target.logo = null;
    target.unread = null;
    target.title = null;
    target.content = null;
  }
}
