package com.seltetro.patient.patientlist.components;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drarorel.dossier.R;

/**
 * The text row above (the workflow's pre-description) or below (its post-description) the
 * workflow phases of a project.
 */
public class WorkflowHeaderFooterItemViewHolder extends RecyclerView.ViewHolder {
    private final TextView text;

    public WorkflowHeaderFooterItemViewHolder(View itemView) {
        super(itemView);
        text = itemView.findViewById(R.id.workflow_text);
    }

    public void setText(String value) {
        text.setText(value);
    }
}
