/*
 * Supplies a RecyclerView with attachment thumbnail cells, each an AttachmentView of the same
 * fixed size, one per attachment in the adapter's own list. refresh fills that list with clones of
 * the caller's attachments, so the rows keep their own copies. Any attachment whose clone throws
 * is logged and left out. Cell width and height are computed once in the constructor and reused
 * for every view created.
 */
package com.welveza.medchart.detail.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.drarorel.dossier.medicalrecord.activity.main.newcase.view.AttachmentView;
import com.welveza.followup.model.MedicalRecord_Affix;
import com.welveza.medchart.detail.MedicalRecordDetailActivity;
import com.obleren.base.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 类功能描述：List 控件adapter
 */
public class MediaListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Owned by the adapter and rebuilt whole on each refresh. It starts empty, so getItemCount
     * returns 0 until the first refresh.
     */
    private List<MedicalRecord_Affix> dataSource = new ArrayList<>();

    private Context context;
    private int WIDTH;
    private int HEIGHT;

    public MediaListAdapter(Context context) {
        this.context = context;
        // 112dp is converted to pixels for this screen. Height keeps a 4:3 ratio by integer math:
        // if 112dp is 336px, then HEIGHT = 336 * 3 / 4 = 252.
        WIDTH = ScreenUtil.dip2px(context, 112);
        HEIGHT = WIDTH * 3 / 4;
    }

    /**
     * The list must not be null, because the for-each loop would throw a NullPointerException
     * before anything is copied.
     */
    public void refresh(List<MedicalRecord_Affix> list) {
        dataSource.clear();
        for (MedicalRecord_Affix affix : list) {
            try {
                // Cloning means later edits to the caller's objects do not show up in rows that
                // are already bound.
                MedicalRecord_Affix newAffix = affix.clone();
                dataSource.add(newAffix);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A full data-set change makes every visible cell rebind from the new copies.
        notifyDataSetChanged();
    }

    @Override
    public MediaItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, so every cell is the same AttachmentView with the size set in the
        // constructor.
        AttachmentView attachmentView = new AttachmentView(context);
        RecyclerView.LayoutParams layoutParams =
                new RecyclerView.LayoutParams(WIDTH, HEIGHT);
        attachmentView.setLayoutParams(layoutParams);
        // The image is sized to match the cell's layout params so the thumbnail fills the cell.
        attachmentView.setImageSize(WIDTH, HEIGHT);
        return new MediaItemHolder(attachmentView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // This cast holds because onCreateViewHolder only ever creates MediaItemHolder instances.
        MediaItemHolder mediaItemHolder = (MediaItemHolder) holder;
        mediaItemHolder.attachmentView
                .initData(dataSource.get(position), MedicalRecordDetailActivity.class.getSimpleName());
    }

    @Override
    public int getItemCount() {
        return dataSource.size();
    }

    /**
     * Keeps a typed reference to the AttachmentView so binding needs no lookup or cast of
     * itemView.
     */
    private static class MediaItemHolder extends RecyclerView.ViewHolder {

        public AttachmentView attachmentView;

        public MediaItemHolder(AttachmentView itemView) {
            super(itemView);
            attachmentView = itemView;

        }
    }
}
