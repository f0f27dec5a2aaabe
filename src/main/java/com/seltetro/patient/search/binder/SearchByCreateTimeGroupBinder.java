/*
 * Shows month group headers in the create-time search list, turning each group item into a title
 * with its month and patient count.
 */
package com.seltetro.patient.search.binder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drarorel.dossier.R;
import com.seltetro.patient.search.models.SearchByDateGroupInfo;

import java.util.Locale;

import me.drakeet.multitype.ItemViewBinder;

public class SearchByCreateTimeGroupBinder extends ItemViewBinder<SearchByDateGroupInfo, SearchByCreateTimeGroupBinder.GroupViewHolder> {

    @Override
    protected GroupViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        // Uses the same search_item_group layout as the name group binder.
        return new GroupViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.search_item_group, parent, false));
    }

    @Override
    protected void onBindViewHolder(GroupViewHolder holder, SearchByDateGroupInfo item) {
        holder.setValue(item);
    }

    static class GroupViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.group_title)
        TextView groupTitle;

        GroupViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void setValue(SearchByDateGroupInfo value) {
            // A null item returns early and leaves whatever title the recycled view showed before.
            if (value == null) {
                return;
            }
            // The month is inserted as is and the count through %d; for a count of 12 the title is
            // the month, a space, then the fixed text around 12.
            groupTitle.setText(String.format(Locale.getDefault(),"%s 共%d名患者", value.getMonth(), value.getCount()));
        }

    }

}
