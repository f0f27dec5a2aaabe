package com.seltetro.patient.patientlist.components;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drarorel.dossier.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.seltetro.patient.model.ProjectWorkflow;
import com.seltetro.patient.model.ProjectWorkflowShortcutView;
import com.seltetro.patient.workflow.WorkflowTasksActivity;

/**
 * One workflow phase of a project: its title, its progress ("done/total") and a row of its
 * shortcuts. Tapping an open phase lists its tasks.
 */
public class WorkflowDataItemViewHolder extends RecyclerView.ViewHolder {
    private final TextView title;
    private final TextView progress;
    private final LinearLayout shortcuts;

    public WorkflowDataItemViewHolder(View itemView) {
        super(itemView);
        title = itemView.findViewById(R.id.workflow_phase_title);
        progress = itemView.findViewById(R.id.workflow_phase_progress);
        shortcuts = itemView.findViewById(R.id.workflow_phase_shortcuts);
    }

    public void refresh(ProjectWorkflow.PhasesBean phase, int[] themeColors, String projectId) {
        title.setText(phase.getTitle());
        ProjectWorkflow.Progress phaseProgress = phase.getProgress();
        if (phaseProgress != null) {
            progress.setVisibility(View.VISIBLE);
            progress.setText(phaseProgress.getCompleted() + "/" + phaseProgress.getTotal());
        } else {
            progress.setVisibility(View.GONE);
        }
        shortcuts.removeAllViews();
        if (phase.getShortcuts() != null) {
            for (ProjectWorkflow.PhasesBean.ShortcutsBean shortcut : phase.getShortcuts()) {
                ProjectWorkflowShortcutView shortcutView = new ProjectWorkflowShortcutView(itemView.getContext());
                shortcutView.setData(shortcut, themeColors);
                shortcuts.addView(shortcutView, new LinearLayout.LayoutParams(0,
                        LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            }
        }
        itemView.setEnabled(phase.isEnable());
        itemView.setOnClickListener(v -> {
            if (phase.isEnable()) {
                WorkflowTasksActivity.start(v.getContext(), phase.getId(), projectId);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }
}
