/*
 * Shows attachment images as fixed-size square tiles from a list of path strings held by the
 * adapter. In edit mode, while the list holds fewer than selectMax entries, a leading add tile
 * takes position 0 and shifts every image one slot later. Binding and both click handlers undo
 * that shift, so the listener always receives indices into the list given to setList. Each image
 * is loaded from a local file when one exists, else from a redirect URL. setList and setForEdit
 * refresh the whole list.
 */
package com.welveza.followup.prescriptionPlus.prescriptionDetail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.followup.R;
import com.welveza.followup.utils.FileUtils;
import com.welveza.followup.utils.IOUtils;
import com.welveza.followup.utils.ImageUtil;
import com.welveza.imageloader.UriScheme;

import java.util.ArrayList;
import java.util.List;

public class AttachAdapter extends RecyclerView.Adapter<AttachAdapter.ViewHolder> {
    /**
     * Cap on attachments (100000 by default). It only decides whether the add tile appears;
     * setList accepts any number of entries.
     */
    private int selectMax = 1000 * 100;
    /**
     * Adapter-owned copy: setList copies entries into it, so later changes to the caller's list
     * show only after setList is called again.
     */
    private List<String> list = new ArrayList<>();
    private LayoutInflater mInflater;
    private onPicClickListener mOnPicClickListener;
    /**
     * When true, the add tile and the per-image delete buttons are shown.
     */
    private boolean forEdit;

    /**
     * Switching edit mode adds or drops the add tile, which changes the item count, so a full
     * refresh is needed.
     */
    public void setForEdit(boolean forEdit) {
        this.forEdit = forEdit;
        notifyDataSetChanged();
    }

    public static final int TYPE_ATTACH_AUDIO = 5;
    public static final int TYPE_ATTACH_VIDEO = 4;
    public static final int TYPE_ATTACH_IMAGE = 3;
    /**
     * getItemViewType returns only these two types, and both inflate the same layout.
     */
    public final int TYPE_ADD_ICON = 1;
    public final int TYPE_PICTURE = 2;

    /**
     * Passing null just empties the list.
     */
    public void setList(List<String> list) {
        this.list.clear();
        if (list != null) {
            this.list.addAll(list);
        }
        notifyDataSetChanged();
    }
    /**
     * Width and height of every tile in pixels, replaced by the constructor value.
     */
    private int itemSize = 150;

    public AttachAdapter(Context context, onPicClickListener mOnPicClickListener, int itemSize, boolean forEdit) {
        mInflater = LayoutInflater.from(context);
        this.mOnPicClickListener = mOnPicClickListener;
        this.itemSize = itemSize;
        this.forEdit = forEdit;
    }

    /**
     * No refresh is triggered here, so set this before setList, or refresh afterwards, for the add
     * tile to match.
     */
    public void setSelectMax(int selectMax) {
        this.selectMax = selectMax;
    }

    @Override
    public int getItemCount() {
        // Example: in edit mode with selectMax 9 and 3 entries the count is 4, the add tile plus
        // three images; with 9 entries the tile drops out and the count is 9.
        if ((list.size() < selectMax) && forEdit) {
            return list.size() + 1;
        } else {
            return list.size();
        }
    }


    /**
     * Only position 0 can be the add tile, and only when hasAddItem holds.
     */
    @Override
    public int getItemViewType(int position) {
        if (isShowAddItem(position)) {
            return TYPE_ADD_ICON;
        } else {
            return TYPE_PICTURE;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.fu_note_attach_item, parent, false);
        // Forces each tile to an itemSize square, overriding the layout's own size.
        view.setLayoutParams(new ViewGroup.LayoutParams(itemSize, itemSize));
        return new ViewHolder(view);
    }

    private boolean isShowAddItem(int position) {
        return position == 0 && hasAddItem();
    }

    /**
     * Same condition as getItemCount, so the shift applied in binding and clicks always agrees
     * with the item count.
     */
    private boolean hasAddItem() {
        return forEdit && list.size() < selectMax;
    }

    /**
     * Click handlers read the holder's position when tapped, not the bound position, and report
     * each click to the tracking helper after notifying the listener.
     */
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == TYPE_ADD_ICON) {
            holder.mImg.setImageResource(R.drawable.fu_add_pic);
            holder.mImg.setOnClickListener(v -> {
                mOnPicClickListener.onPicAdd();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
            // The add tile has no delete action, so its delete icon is hidden while still keeping
            // its space.
            holder.imgDel.setVisibility(View.INVISIBLE);
        } else {
            holder.mImg.setOnClickListener(v -> {
                // The position is read at click time rather than captured at bind, so it follows
                // the item if it moves. While the add tile is shown it is shifted by one because
                // slot 0 is the add tile.
                mOnPicClickListener.onPicBrowse(hasAddItem() ? holder.getAdapterPosition() - 1 : holder.getAdapterPosition());
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });

            // The delete listener is attached even outside edit mode, but the icon is then
            // invisible.
            holder.imgDel.setVisibility(forEdit ? View.VISIBLE : View.INVISIBLE);
            holder.imgDel.setOnClickListener(v -> {
                mOnPicClickListener.onPicDelete(hasAddItem() ? holder.getAdapterPosition() - 1 : holder.getAdapterPosition());
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });

            // Same shift as the click handlers: with the add tile shown, position 3 shows list entry 2.
            int adapterPosition = hasAddItem() ? position - 1 : position;
            String picUrl = list.get(adapterPosition);
            // The entry is tried first as an existing file path, then as the local copy path
            // IOUtils derives from it; only when neither exists is a redirect URL requested from
            // ImageUtil. Both file cases are wrapped in the file URI scheme.
            boolean isLocalFile = FileUtils.fileExists(picUrl);
            String basicUrl = "";
            if (isLocalFile) {
                basicUrl = UriScheme.Scheme.FILE.wrap(picUrl);
            } else {
                String localFilePath = IOUtils.getLocalFilePath(picUrl);
                boolean isExists = FileUtils.fileExists(localFilePath);
                if (isExists) {
                    basicUrl = UriScheme.Scheme.FILE.wrap(localFilePath);
                } else {
                    basicUrl = ImageUtil.getImgRedirectUrl(holder.mImg.getContext(), picUrl, "content.patient.file");
                }

            }
            ImageUtil
                    .loadImage(holder.mImg.getContext(), basicUrl)
                    .into(holder.mImg);
        }
    }

    /**
     * Holds the image view and its delete icon from the shared tile layout.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView mImg;
        ImageView imgDel;

        public ViewHolder(View view) {
            super(view);
            mImg = view.findViewById(R.id.fiv);
            imgDel = view.findViewById(R.id.iv_del);
        }
    }


    /**
     * Positions passed to onPicBrowse and onPicDelete are list indices, not adapter positions. The
     * adapter removes nothing itself, so a deletion shows only after the caller passes a new list
     * to setList.
     */
    public interface onPicClickListener {
        void onPicAdd();

        void onPicBrowse(int position);

        void onPicDelete(int position);
    }
}
