package com.seltetro.views.footer;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.drarorel.dossier.R;

import me.drakeet.multitype.ItemViewBinder;

/**
 * The "loading more" row MedClipsRecyclerView appends while the next page loads.
 */
public class FooterViewBinder extends ItemViewBinder<FooterViewBinder.Footer, FooterViewBinder.FooterHolder> {

    @Override
    protected FooterHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return new FooterHolder(inflater.inflate(R.layout.list_view_item_load_more, parent, false));
    }

    @Override
    protected void onBindViewHolder(FooterHolder holder, Footer item) {
    }

    /** The footer item itself; it carries nothing. */
    public static class Footer {
    }

    static class FooterHolder extends RecyclerView.ViewHolder {
        FooterHolder(View itemView) {
            super(itemView);
        }
    }
}
