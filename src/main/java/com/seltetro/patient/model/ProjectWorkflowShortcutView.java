/*
 * Row view for one workflow shortcut. The constructor inflates the shortcut layout into this
 * LinearLayout and keeps its icon, text and state views. setData then binds a ShortcutsBean: it
 * loads the icon from the bean, sets the title, paints the state background when colors are given,
 * and installs a click listener that sends the bean's action URI to SchemeUtils.
 */
package com.seltetro.patient.model;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.seltetro.cooperation.SchemeUtils;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.utils.glideUtil.XSLGlideUrls;
import com.obleren.xDesign.Utils.XSLDrawableUtils;

public class ProjectWorkflowShortcutView extends LinearLayout {
    private ImageView shortcutIcon;
    private TextView shortcutText;
    private TextView shortcutState;
    private ProjectWorkflow.PhasesBean.ShortcutsBean bean;

    public ProjectWorkflowShortcutView(Context context) {
        super(context);
        View.inflate(context, R.layout.project_workflow_shortcuts, this);
        shortcutIcon = findViewById(R.id.shortcut_icon);
        shortcutText = findViewById(R.id.shortcut_text);
        shortcutState = findViewById(R.id.shortcut_state);
    }

    public void setData(ProjectWorkflow.PhasesBean.ShortcutsBean bean, int[] colors) {
        this.bean = bean;
        XSLGlideUrls.loadImage(shortcutIcon.getContext(), bean.getIcon()).into(shortcutIcon);
        // With null or empty colors, the state view keeps its current background, which may come
        // from the layout or an earlier setData call.
        if (colors != null && colors.length > 0) {
            shortcutState.setBackground(XSLDrawableUtils.getOptionButtonDrawable(getContext(), colors));
        }
        shortcutText.setText(bean.getTitle());
        // Each call replaces the earlier listener, and the lambda uses the bean passed to this
        // call.
        setOnClickListener(v -> {
            // Any exception from parsing or dispatching the URI is printed and swallowed, so the
            // click is still tracked below.
            try {
                Uri uri = Uri.parse(bean.getActionUri());
                SchemeUtils.dispatch(v.getContext(), uri);
            } catch (Exception e) {
                e.printStackTrace();
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }
}
