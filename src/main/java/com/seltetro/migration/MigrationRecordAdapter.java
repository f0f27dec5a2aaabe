/*
 * Lists migration records under a single header row. Position 0 is always the header and position
 * n shows record n-1, so the item count is one more than the list size. Both row kinds use
 * MigrationItemViewHolder, but only normal rows bind their views. reloadData replaces the contents
 * of the list given to the constructor and redraws every row.
 */
package com.seltetro.migration;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONObject;
import com.drarorel.dossier.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

class MigrationRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Held by reference: reloadData changes this list in place rather than replacing it.
     */
    private List<JSONObject> migrationInfo;
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_NORMAL = 1;

    MigrationRecordAdapter(List<JSONObject> migrationInfo) {
        this.migrationInfo = migrationInfo;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(viewType == TYPE_HEADER ? R.layout.migration_records_list_header : R.layout.migration_record_list_info_item,
                        parent, false);
        return new MigrationItemViewHolder(v, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The header row has no record data to bind.
        if (getItemViewType(position) == TYPE_HEADER)
            return;
        MigrationItemViewHolder viewHolder = (MigrationItemViewHolder) holder;
        // Shifts by one for the header; for example, position 1 shows element 0.
        viewHolder.setMigrationRecord(migrationInfo.get(position - 1));
    }

    @Override
    public int getItemCount() {
        // An empty list still gives a count of 1, so the header always shows.
        return migrationInfo.size() + 1;
    }

    void reloadData(List<JSONObject> newResults) {
        // The list is cleared before copying, so newResults must be a different list object from
        // the one held here.
        migrationInfo.clear();
        migrationInfo.addAll(newResults);
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) return TYPE_HEADER;
        return TYPE_NORMAL;
    }

    static class MigrationItemViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.migration_record_desc)
        TextView migrationDescView;
        @BindView(R.id.migration_record_date)
        TextView migrationDateView;

        public MigrationItemViewHolder(View itemView, int type) {
            super(itemView);
            // Header rows have no record views, so binding is skipped and their fields stay null;
            // setMigrationRecord must only be called on normal rows.
            if (type == TYPE_HEADER)
                return;
            ButterKnife.bind(this, itemView);
        }

        public void setMigrationRecord(JSONObject migObj) {
            // updateTime is treated as epoch milliseconds by Date and formatted as year-month-day
            // in the default time zone; for example, 0 becomes 1970-01-01 under UTC.
            String desc = migObj.getString("result");
            long updateAt = migObj.getLong("updateTime");
            String updateAtStr = new SimpleDateFormat("yyyy-MM-dd").format(new Date(updateAt));
            migrationDescView.setText(desc);
            migrationDateView.setText(updateAtStr);
        }
    }
}
