/*
 * Shows group headers in the name search list, each title taken straight from the group item.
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
import com.seltetro.patient.search.models.SearchByNameGroupInfo;

import me.drakeet.multitype.ItemViewBinder;

/**
 * 搜索分组的ItemViewBinder
 */
public class SearchByNameGroupBinder extends ItemViewBinder<SearchByNameGroupInfo, SearchByNameGroupBinder.GroupViewHolder> {


    @Override
    protected GroupViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        // Shares search_item_group with the create-time group binder, which differs only in
        // building its title from a month and a count.
        return new GroupViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.search_item_group, parent, false));
    }

    @Override
    protected void onBindViewHolder(GroupViewHolder holder, SearchByNameGroupInfo item) {
        holder.setValue(item);
    }

    static class GroupViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.group_title)
        TextView groupTitle;

        GroupViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void setValue(SearchByNameGroupInfo value) {
            // A null item leaves the recycled view's previous title in place.
            if (value == null) {
                return;
            }
            // The title is shown without formatting or a count, unlike the create-time headers.
            groupTitle.setText(value.getTitle());
        }

    }

}
