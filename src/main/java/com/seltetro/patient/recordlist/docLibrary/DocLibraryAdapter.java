/*
 * Lists DocLibraryInfo rows and forwards each row's taps (select, check, open, collect, download)
 * to a listener along with the row's position. The list is shared with the caller. add expects the
 * caller to have appended items already, while reloadData, insertItem and the delete and update
 * methods edit the list here and send the matching change notifications. Positions are stored as
 * view tags at bind time, so edits that shift rows also rebind the rows after them.
 */
package com.seltetro.patient.recordlist.docLibrary;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.drarorel.dossier.R;
import com.seltetro.patient.model.DocLibraryInfo;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.List;

public class DocLibraryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<DocLibraryInfo> docLibraryInfos;
    private onClickLister listen;
    private final String projectId;

    public DocLibraryAdapter(String projectId, List<DocLibraryInfo> docLibraryInfos, onClickLister listen) {
        this.projectId = projectId;
        this.docLibraryInfos = docLibraryInfos;
        this.listen = listen;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        LinearLayoutCompat.LayoutParams tagarams = new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // Inflated without a parent, so the layout's own root params are dropped; full-width,
        // wrap-height params are set explicitly instead.
        View headTagview = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.doc_library_list_item, null);
        headTagview.setLayoutParams(tagarams);
        return new DocLibraryItemViewHolder(headTagview);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int i) {
        DocLibraryItemViewHolder holder = (DocLibraryItemViewHolder) viewHolder;
        // The listeners read the position from these tags at click time, so a rebind after rows
        // shift brings them up to date.
        holder.check.setTag(i);
        holder.collect.setTag(i);
        holder.itemView.setTag(i);
        holder.download.setTag(i);
        DocLibraryInfo docLibraryInfo = docLibraryInfos.get(i);

        holder.select.setOnClickListener(v -> {
            listen.selectClick(i);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        holder.check.setOnCheckedChangeListener((buttonView, isChecked) -> {
            int position = (int) buttonView.getTag();
            listen.checkChange(position, isChecked);
            SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
        });

        holder.itemView.setOnClickListener(v -> {
            int position = (int) v.getTag();
            listen.itemOnClick(position, docLibraryInfo);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        holder.collect.setOnClickListener(v -> {
            int position = (int) v.getTag();
            // Passes the row's collected value as it is stored, not a toggled one.
            listen.collectChange(position, docLibraryInfos.get(position).getCollected());
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        holder.download.setOnClickListener(v -> {
            int position = (int) v.getTag();
            listen.download(position, docLibraryInfo);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });


        holder.setDoc(docLibraryInfo);

    }

    @Override
    public int getItemCount() {
        return docLibraryInfos == null ? 0 : docLibraryInfos.size();
    }

    public void reloadData(List<DocLibraryInfo> docLibraryInfos) {
        // Clears and refills the same list object the adapter was created with.
        this.docLibraryInfos.clear();
        this.docLibraryInfos.addAll(docLibraryInfos);
        notifyDataSetChanged();
    }

    /**
     * If the list holds 30 items after the caller appended 10, rows 20 to 29 are announced as
     * inserted; an empty batch sends nothing.
     */
    public void add(List<DocLibraryInfo> docLibraryInfos) {
        if (!docLibraryInfos.isEmpty()) {
            // The caller has already appended them to the shared list, so they end it.
            notifyItemRangeInserted(this.docLibraryInfos.size() - docLibraryInfos.size(), docLibraryInfos.size());
        }
    }

    public void insertItem(DocLibraryInfo info) {
        docLibraryInfos.add(0, info);
        notifyItemInserted(0);
        // Every row's position tag shifts by one, so all rows are rebound.
        notifyItemRangeChanged(0, docLibraryInfos.size() - 0);
    }


    /**
     * Removes the first row matching each id in turn. Ids that are not found are skipped, and a
     * null or empty array does nothing.
     */
    public void deleteItemById(long[] docId) {
        if (docId == null || docId.length <= 0) {
            return;
        }
        for (int j = 0; j < docId.length; j++) {
            // index of the matching item, -1 when not found
            int i = -1;
            for (int k = 0; k < docLibraryInfos.size(); k++) {
                if (docId[j] == docLibraryInfos.get(k).getDocId()) {
                    i = k;
                    break;
                }
            }
            if (i != -1) {
                docLibraryInfos.remove(i);
                notifyItemRemoved(i);
                // Rebinds the rows after the removed one so their tags match; removing index 1 of
                // 5 leaves 4 rows and rebinds rows 1 to 3.
                notifyItemRangeChanged(i, docLibraryInfos.size() - i);
            }
        }


    }

    /**
     * Stores the collected flag as the string "true" or "false" on the first matching row and
     * rebinds that row.
     */
    public void updateItemById(long id, boolean isCollect) {
        int position = -1;
        for (int i = 0; i < docLibraryInfos.size(); i++) {
            if (id == docLibraryInfos.get(i).getDocId()) {
                position = i;
                docLibraryInfos.get(i).setCollected(isCollect ? "true" : "false");
                break;
            } else {
                position = -1;
            }
        }
        notifyItemRangeChanged(position, 1);

    }

    /**
     * Each callback gets the position read at click time, and itemOnClick and download also get
     * the row's item as it was bound.
     */
    public interface onClickLister {
        void itemOnClick(int position, DocLibraryInfo docLibraryInfos);

        void collectChange(int position, String collected);

        void checkChange(int position, boolean isChecked);

        void download(int position, DocLibraryInfo docLibraryInfos);

        void selectClick(int position);
    }


}
