/*
 * Shows diagnosis strings as editable rows. Each row's EditText writes its trimmed text, cut to 20
 * characters, back into the shared list at the row's index. The delete icon reports the entry and
 * its index to the listener, and the adapter itself does not remove anything. In non-edit mode the
 * delete icon is hidden and the field is disabled.
 */
package com.welveza.patient.patientNote;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.patient.R;

import java.util.ArrayList;
import java.util.List;

public class PatientDiagListAdapter extends RecyclerView.Adapter<PatientDiagListAdapter.TagViewHolder> {
    private Context context;
    private List<String> tagInfos = new ArrayList<>();
    private onTagClickLister lister;
    /**
     * setForEdit does not notify, so the flag affects only rows bound afterwards.
     */
    private boolean forEdit = true;

    public PatientDiagListAdapter(Context context, List<String> tagInfos, onTagClickLister lister) {
        this.context = context;
        this.tagInfos = tagInfos;
        this.lister = lister;
    }

    public void setForEdit(boolean forEdit) {
        this.forEdit = forEdit;
    }

    @Override
    public TagViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.p_diagnose_list_item, parent, false);
        return new TagViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TagViewHolder holder, @SuppressLint("RecyclerView") int position) {
        holder.delDiagImg.setVisibility(forEdit ? View.VISIBLE : View.GONE);
        holder.diagTitle.setEnabled(forEdit);
        // The tag holds the position this bind belongs to, and the watcher compares against it
        // before writing.
        holder.diagTitle.setTag(position);
        // Each bind replaces the watcher from the previous bind; the tag check makes the
        // watcher ignore edits for any other position.
        if (holder.watcher != null) {
            holder.diagTitle.removeTextChangedListener(holder.watcher);
        }
        holder.watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String text = charSequence.toString().trim();
                if (((int) holder.diagTitle.getTag()) == position) {
                    // Writes into the caller's list in place. Typing 25 characters stores only the
                    // first 20, while the field keeps showing all 25.
                    tagInfos.set(position, text.length() > 20 ? text.substring(0, 20) : text);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        };
        // The watcher is added before setText, so setText itself triggers a write-back: " flu " is
        // stored as "flu" while the field still shows " flu ".
        holder.diagTitle.addTextChangedListener(holder.watcher);
        holder.diagTitle.setText(tagInfos.get(position));
        holder.delDiagImg.setOnClickListener(v -> {
            // The index comes from bind time, and the listener receives both the current string at
            // that index and the index itself.
            lister.itemOnClick(tagInfos.get(position), position);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });


    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return tagInfos == null ? 0 : tagInfos.size();
    }

    public interface onTagClickLister {
        void itemOnClick(String tag, int position);
    }


    static class TagViewHolder extends RecyclerView.ViewHolder {

        private EditText diagTitle;
        private ImageView delDiagImg;
        private TextWatcher watcher;

        public TagViewHolder(View view) {
            super(view);
            diagTitle = view.findViewById(R.id.tv_diagnose_item);
            delDiagImg = view.findViewById(R.id.img_del_diagnose);
        }
    }

}
