/*
 * Renders the entries the activity builds, choosing a layout and holder from each entry's type: 1
 * gets the correlation layout and any other value the default to-do layout. It keeps the caller's
 * list by reference, so it shows in-place changes once notified.
 */
package com.seltetro.patient.workflow;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.drarorel.dossier.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class WorkflowToduAdapter extends RecyclerView.Adapter<ToduViewHolderBase> {

    /**
     * One yyyy-MM-dd formatter is passed to every holder on bind.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
    private List<TudoDataEntry> todosBeanList = new ArrayList<>();

    public WorkflowToduAdapter(List<TudoDataEntry> todosBeanList) {
        this.todosBeanList = todosBeanList;
    }

    @Override
    public ToduViewHolderBase onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType != 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.workflow_phase_todo, parent, false);
            return new ToduViewHolderDefault(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.workflow_phase_todo_correlation, parent, false);
            return new ToduViewHolderCorrelation(view);
        }
    }

    @Override
    public void onBindViewHolder(ToduViewHolderBase holder, int position) {
        holder.setData(todosBeanList.get(position), position, format);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items.
        return todosBeanList == null ? 0 : todosBeanList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The value returned here is the viewType that onCreateViewHolder receives, so entries of
        // type 1 get correlation holders.
        return todosBeanList.get(position).getType();
    }
}
