package com.obleren.schedulelib.recyclerView;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.drarorel.dossier.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

/**
 * The schedule list's pinned header: the item count and the icon that folds the calendar.
 */
public class PinnedHeaderViewHolder extends com.welveza.views.PinnedHeaderViewHolder {

    public interface OnFoldClickListener {
        void onFoldClick(ImageView folderView);
    }

    public static PinnedHeaderViewHolder getPinnedHeaderViewHolder(ViewGroup parent, OnFoldClickListener listener) {
        PinnedHeaderViewHolder holder = new PinnedHeaderViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.pinned_header, parent, false));
        holder.getFolderView().setOnClickListener(v -> {
            if (listener != null) {
                listener.onFoldClick((ImageView) v);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        return holder;
    }

    public PinnedHeaderViewHolder(View itemView) {
        super(itemView);
    }

    public ImageView getFolderView() {
        return getRight_icon();
    }

    public void setFolderIcon(int iconId) {
        setRight_icon(iconId);
    }
}
