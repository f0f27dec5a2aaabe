/*
 * Binds SettingActivity's protectMark field to the protect_mark view in the window and throws if
 * the id is missing or the view is not a TextView; unbind clears the field and throws if it runs
 * twice.
 */
package com.drarorel.dossier.medicalrecord.usercenter.more;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drarorel.dossier.R;

public class SettingActivity_ViewBinding implements Unbinder {
    private SettingActivity target;

    public SettingActivity_ViewBinding(SettingActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public SettingActivity_ViewBinding(SettingActivity target, View source) {
        this.target = target;

        target.protectMark = Utils.findRequiredViewAsType(source, R.id.protect_mark, "field 'protectMark'", TextView.class);
    }

    @Override
    public void unbind() {
        SettingActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.protectMark = null;
    }
}
