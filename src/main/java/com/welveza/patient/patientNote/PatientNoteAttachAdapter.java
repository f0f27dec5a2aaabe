/*
 * Shows one attachment group as a grid of square cells, each itemSize pixels wide. Image groups in
 * edit mode with fewer than selectMax items get an add tile at position 0, which shifts every
 * attachment down one slot. For that reason click and bind code subtract one under the same
 * condition. Each stored path is resolved to a local file URI, a cached local file or a redirect
 * URL, then shown as an image, a video thumbnail or an audio placeholder. setList copies entries
 * into the adapter's own list.
 */
package com.welveza.patient.patientNote;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.baseService.FileUtils;
import com.welveza.baseService.IOUtils;
import com.welveza.patient.R;
import com.welveza.patient.base.GlideUrls;
import com.welveza.imageloader.UriScheme;
import com.welveza.patient.views.MediaThumbnailView;

import java.util.ArrayList;
import java.util.List;

public class PatientNoteAttachAdapter extends RecyclerView.Adapter<PatientNoteAttachAdapter.ViewHolder> {

    /**
     * Values accepted by setAttachType; only TYPE_ATTACH_IMAGE can show the add tile.
     */
    public static final int TYPE_ATTACH_IMAGE = 3;
    public static final int TYPE_ATTACH_VIDEO = 4;

    public static final int TYPE_ATTACH_AUDIO = 5;
    /**
     * With this default the add tile stays until 100000 items, unless setSelectMax lowers it.
     */
    private int selectMax = 100000;
    /**
     * View types returned by getItemViewType; every cell inflates the same layout and only binding
     * differs.
     */
    public final int TYPE_ADD_ICON = 1;
    public final int TYPE_PICTURE = 2;

    private LayoutInflater mInflater;
    private List<String> list = new ArrayList<>();
    private onPicClickListener mOnPicClickListener;
    private int itemSize = 150;
    /**
     * Same value as TYPE_ATTACH_IMAGE.
     */
    private int attachType = 3;//default is image
    private boolean forEdit;


    /**
     * 图片点击事件回调接口
     */
    public interface onPicClickListener {


        /**
         * 图片删除
         *
         * @param pos 点击的位置
         */
        void onPicDelete(int pos);

        /**
         * 图片浏览
         *
         * @param pos 点击的位置
         */
        void onPicBrowse(int pos);

        /**
         * 图片添加
         */
        void onPicAdd();
    }


    public PatientNoteAttachAdapter(Context context, onPicClickListener mOnPicClickListener, int itemSize, boolean forEdit) {
        mInflater = LayoutInflater.from(context);
        this.mOnPicClickListener = mOnPicClickListener;
        this.itemSize = itemSize;
        this.forEdit = forEdit;
    }

    /**
     * 设置最大图片的张数
     */
    public void setSelectMax(int selectMax) {
        this.selectMax = selectMax;
    }

    public void setAttachType(int attachType) {
        this.attachType = attachType;
    }


    /**
     * Copies the entries, so later changes to the caller's list show up here only after another
     * setList; null leaves the grid empty.
     */
    public void setList(List<String> list) {
        this.list.clear();
        if (list != null) {
            this.list.addAll(list);
        }
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {

        // Example: 3 images in edit mode give 4 cells, while the same 3 entries as video give 3.
        if (list.size() < selectMax && forEdit && attachType == TYPE_ATTACH_IMAGE) {
            return list.size() + 1;
        } else {
            return list.size();
        }
    }


    @Override
    public int getItemViewType(int position) {
        if (isShowAddItem(position)) {
            //第一个初始化相机按钮
            return TYPE_ADD_ICON;
        } else {
            return TYPE_PICTURE;
        }

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.p_note_attach_item, parent, false);
        // Forces a square cell of itemSize pixels, overriding the inflated layout's own size.
        view.setLayoutParams(new ViewGroup.LayoutParams(itemSize, itemSize));
        return new ViewHolder(view);
    }


    /**
     * 判断显示添加图片按钮
     */
    private boolean isShowAddItem(int position) {
        return list.size() < selectMax && forEdit && attachType == TYPE_ATTACH_IMAGE && position == 0;
    }


    /**
     * 配置图片与点击事件
     */

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        int viewType = getItemViewType(position);
        if (viewType == TYPE_ADD_ICON) {
            holder.mImg.setImage(R.drawable.p_add_pic);
            holder.mImg.setOnClickListener(v -> {
                mOnPicClickListener.onPicAdd();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
            holder.imgDel.setVisibility(View.INVISIBLE);

        } else {

            holder.mImg.setOnClickListener(v -> {
                // Uses the holder's position at click time, minus one when the add tile occupies
                // slot 0. Clicking the third cell reports index 1.
                mOnPicClickListener.onPicBrowse((list.size() < selectMax && forEdit && attachType == TYPE_ATTACH_IMAGE) ? holder.getAdapterPosition() - 1 : holder.getAdapterPosition());
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });

            holder.imgDel.setVisibility(forEdit ? View.VISIBLE : View.INVISIBLE);
            holder.imgDel.setOnClickListener(v -> {
                mOnPicClickListener.onPicDelete((list.size() < selectMax && forEdit && attachType == TYPE_ATTACH_IMAGE) ? holder.getAdapterPosition() - 1 : holder.getAdapterPosition());
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });

            // Same offset as in the click handlers: with the add tile present, cell 1 shows list
            // entry 0.
            String path = list.get(list.size() < selectMax && forEdit && attachType == TYPE_ATTACH_IMAGE ? position - 1 : position);
            // Resolution order: an existing file path is wrapped as is, then the IOUtils local
            // path if that file exists, then http paths become redirect URLs. Any other value is
            // left unchanged.
            if (FileUtils.fileExists(path)) {
                path = UriScheme.Scheme.FILE.wrap(path);
            } else {
                if (FileUtils.fileExists(IOUtils.getLocalFilePath(holder.mImg.getContext(), path))) {
                    path = UriScheme.Scheme.FILE.wrap(IOUtils.getLocalFilePath(holder.mImg.getContext(), path));
                } else if (path.startsWith("http")) {
                    //Schemas 加载图片
                    path = GlideUrls.getImgRedirectUrl(holder.mImg.getContext(), path, "content.patient.file");
                }

            }

            switch (attachType) {
                case TYPE_ATTACH_IMAGE:
                    // getUrl runs on the already-resolved path. An http value gets the
                    // two-argument redirect, and anything else goes through the local-file check
                    // again before falling back to the three-argument redirect.
                    holder.mImg.setImage(getUrl(holder.mImg.getContext(), path));
                    break;
                case TYPE_ATTACH_VIDEO:
                    holder.mImg.setVideo(getUrl(holder.mImg.getContext(), path));
                    break;
                case TYPE_ATTACH_AUDIO:
                    // Audio cells ignore the resolved path and show only a placeholder.
                    holder.mImg.setAudio();
                    break;
            }


        }
    }

    private String getUrl(Context context, String path) {
        if (TextUtils.isEmpty(path)) {
            // Empty or null paths give null instead of a URL.
            return null;
        }
        if (path.startsWith("http")) {
            return GlideUrls.getImgRedirectUrl(context, path);
        }
        return FileUtils.fileExists(IOUtils.getLocalFilePath(context, path)) ?
            UriScheme.Scheme.FILE.wrap(IOUtils.getLocalFilePath(context, path)) : GlideUrls.getImgRedirectUrl(context, path, "content.patient.file");
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        MediaThumbnailView mImg;
        ImageView imgDel;

        public ViewHolder(View itemView) {
            super(itemView);
            mImg = itemView.findViewById(R.id.fiv);
            imgDel = itemView.findViewById(R.id.iv_del);

        }
    }

}
