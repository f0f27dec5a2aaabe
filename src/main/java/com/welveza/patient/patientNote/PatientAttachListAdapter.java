/*
 * Shows a note's attachments as titled groups, where each outer row holds a 4-column nested grid
 * backed by a fresh PatientNoteAttachAdapter over that group's URL list. The inner adapter reports
 * clicks back through a listener. Browse goes by the group's type to an image viewer, or to a
 * video or audio player started through an action string built from the app name. Delete removes
 * the URL in place and rebinds every row. Add enforces a 20-item cap, then asks for storage and
 * then camera permission before opening the gallery picker. Values from setVisitData reach only
 * the audio player, so they must be set before an audio entry is opened.
 */
package com.welveza.patient.patientNote;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welveza.baseService.FileUtils;
import com.welveza.baseService.IOUtils;
import com.welveza.followup.commonActivity.BrowseImageActivity;
import com.welveza.followup.views.ToastWrapper;
import com.welveza.mediaX.MediaX;
import com.welveza.mediaX.config.MediaXMimeType;
import com.welveza.mediaX.entity.LocalMedia;
import com.welveza.patient.R;
import com.welveza.patient.base.GlideUrls;
import com.welveza.patient.patientNote.module.NoteAttachModule;
import com.welveza.followup.prescriptionPlus.SpaceItemDecoration;
import com.obleren.base.utils.PackageUtil;
import com.obleren.base.utils.ScreenUtil;
import com.obleren.xDesign.permission.XPermissionUtils;

import java.util.ArrayList;
import java.util.List;

public class PatientAttachListAdapter extends RecyclerView.Adapter<PatientAttachListAdapter.TagViewHolder> {

    /**
     * Used both as the grid span count and as the divisor when sizing each cell in
     * onBindViewHolder.
     */
    public static final int COLUMN = 4;
    private Activity context;
    /**
     * The list passed to the constructor or setList is kept as given, not copied, and onPicDelete
     * removes URLs from its groups in place.
     */
    private List<NoteAttachModule> attachLists = new ArrayList<>();
    /**
     * One decoration instance with 1dp spacing, shared by every nested grid this adapter binds.
     */
    private SpaceItemDecoration itemDecoration;
    private boolean forEdit = true;
    private String visitStatus = "";
    private String visitTime = "";
    private String containerId = "";
    /**
     * Sent as the audio_record extra only when non-empty.
     */
    private String redordUid = "";

    public PatientAttachListAdapter(Activity context, List<NoteAttachModule> attachLists) {
        this.context = context;
        this.attachLists = attachLists;
        itemDecoration = new SpaceItemDecoration(ScreenUtil.dip2px(context, 1));
    }

    /**
     * These four values are read only by goAudioView; until this is called they stay empty
     * strings.
     */
    public void setVisitData(String containerId, String redordUid, String visitStatus, String visitTime) {
        this.containerId = containerId;
        this.redordUid = redordUid;
        this.visitStatus = visitStatus;
        this.visitTime = visitTime;
    }

    @Override
    public TagViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.p_note_attach_list_item, parent, false);
        return new TagViewHolder(view);
    }

    /**
     * Replaces the reference and rebinds all rows, which rebuilds every nested grid.
     */
    public void setList(List<NoteAttachModule> attachLists) {
        this.attachLists = attachLists;
        notifyDataSetChanged();
    }

    /**
     * Does not notify; only rows bound afterwards pass the new flag into their inner adapter.
     */
    public void setForEdit(boolean forEdit) {
        this.forEdit = forEdit;
    }

    @Override
    public void onBindViewHolder(@NonNull TagViewHolder holder, int position) {
        holder.tvAttach.setText(attachLists.get(position).getTitle());
        final int COLUMN = PatientAttachListAdapter.COLUMN;
        // A new layout manager and inner adapter are created on every bind, so a recycled row
        // never keeps state from its previous group.
        GridLayoutManager manager = new GridLayoutManager(context, COLUMN);
        holder.rlAttach.setLayoutManager(manager);

        // Removing before adding keeps a recycled inner RecyclerView from collecting the shared
        // decoration twice and doubling its spacing.
        if (holder.rlAttach.getItemDecorationCount() > 0) {
            holder.rlAttach.removeItemDecoration(itemDecoration);
        }
        holder.rlAttach.addItemDecoration(itemDecoration);
        // Screen width minus three 1dp gaps and 20dp on each side, split into four. At 1080px and
        // 3px per dp: (1080 - 9 - 120) / 4 = 237px after integer division.
        int itemSize = (ScreenUtil.getScreenWidth(context) - (COLUMN - 1) * ScreenUtil.dip2px(context, 1) - ScreenUtil.dip2px(context, 20) * 2) / COLUMN;

        PatientNoteAttachAdapter noteAttachAdapter = new PatientNoteAttachAdapter(context, new PatientNoteAttachAdapter.onPicClickListener() {
            @Override
            public void onPicBrowse(int pos) {
                // pos is the index inside this group's URL list, and position is the group's row
                // as captured at bind time.
                final int type = attachLists.get(position).getType();
                switch (type) {
                    case PatientNoteAttachAdapter.TYPE_ATTACH_IMAGE:
                        goImageView(pos, position);
                        break;
                    case PatientNoteAttachAdapter.TYPE_ATTACH_VIDEO:
                        goVedioView(holder, pos, position);
                        break;
                    case PatientNoteAttachAdapter.TYPE_ATTACH_AUDIO:
                        goAudioView(pos, position);
                        break;
                }
            }

            @Override
            public void onPicDelete(int pos) {
                // Mutates the shared group list and then rebinds the whole outer adapter, so every
                // nested grid is rebuilt with the shorter list.
                attachLists.get(position).getUrls().remove(pos);
                PatientAttachListAdapter.this.notifyDataSetChanged();
            }

            @Override
            public void onPicAdd() {
                // Each group is capped at 20 URLs; at 20 or more only a warning toast appears and
                // no permission is requested.
                if (attachLists.get(position).getUrls().size() >= 20) {
                    ToastWrapper.warn(context.getString(R.string.p_select_image_limit, 20));
                } else {
                    // Storage permission is requested first, and only after it is granted is
                    // camera permission requested.
                    XPermissionUtils.checkAndRequestStoragePermission(context, new XPermissionUtils.XPermissionCallback() {
                        @Override
                        public void onGranted() {
                            XPermissionUtils.checkAndRequestCameraPermission(context, new XPermissionUtils.XPermissionCallback() {
                                @Override
                                public void onGranted() {
                                    selectPic(position);
                                }

                                @Override
                                public void onDenied() {
                                    // 拒绝打开相机，还可以执行其他图片加入操作，此操作只需要文件存储权限
                                    selectPic(position);
                                }
                            });
                        }

                        // If storage is denied, nothing happens and the picker never opens.
                        @Override
                        public void onDenied() {

                        }
                    });

                }

            }
        }, itemSize, forEdit);
        holder.rlAttach.clearAnimation();
        // The attach type is set before the list, so the item count, which includes an add tile
        // only for image groups, is worked out with the group's real type.
        noteAttachAdapter.setAttachType(attachLists.get(position).getType());
        noteAttachAdapter.setList(attachLists.get(position).getUrls());
        holder.rlAttach.setAdapter(noteAttachAdapter);
    }

    /**
     * Allows only the remaining room in the group: with 15 URLs already present, up to 5 images
     * can be chosen. This method only launches the picker and does not itself add anything to
     * attachLists.
     */
    private void selectPic(int position) {
        MediaX.create(context)
                .openGallery(MediaXMimeType.ofImage())
                .maxSelectNum(20 - attachLists.get(position).getUrls().size())
                .minSelectNum(1)
                .imageSpanCount(4)// 每行显示个数
                .selectionMode(2)// 多选 or 单选
                .glideOverride(160, 160)// glide 加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度
                .enableEdit(true)
                .isCamera(true)// 是否显示拍照按钮
                .forResult(188);//结果回调onActivityResult code
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty instead of throwing.
        return attachLists == null ? 0 : attachLists.size();
    }

    static class TagViewHolder extends RecyclerView.ViewHolder {

        private TextView tvAttach;
        private RecyclerView rlAttach;

        public TagViewHolder(View view) {
            super(view);
            tvAttach = view.findViewById(R.id.tv_attach);
            rlAttach = view.findViewById(R.id.rv_note_attach);
        }
    }

    /**
     * Resolves every URL in the group to something viewable: the path itself if it is an existing
     * file, else the IOUtils local path if that file exists, else a redirect URL. It then opens
     * the browser at pos.
     */
    private void goImageView(int pos, int position) {
        List<LocalMedia> medias = new ArrayList<>();
        ArrayList<String> urls = new ArrayList<>();
        for (int i = 0; i < attachLists.get(position).getUrls().size(); i++) {
            String path = attachLists.get(position).getUrls().get(i);

            LocalMedia media = new LocalMedia();
            media.setChecked(true);
            media.setNum(i + 1);

            if (FileUtils.fileExists(path)) {
                media.setPath(path);
                urls.add("file://" + path);
            } else {
                String localFilePath = IOUtils.getLocalFilePath(context, path);
                if (FileUtils.fileExists(localFilePath)) {
                    media.setPath(localFilePath);
                    urls.add("file://" + localFilePath);
                } else {
                    media.setPath(GlideUrls.getImgRedirectUrl(context, path, "content.patient.file"));
                    urls.add(GlideUrls.getImgRedirectUrl(context, path, "content.patient.file"));
                }
            }
            // Dimensions are read from the raw stored path, not the resolved one, so entries that
            // are not local files fall back to 480x960.
            int[] imageWidthHeight = getImageWidthHeight(path);
            media.setWidth(imageWidthHeight[0]);
            media.setHeight(imageWidthHeight[1]);
            medias.add(media);
        }
        BrowseImageActivity.go(context, urls, pos, false, true);
    }

    private void goVedioView(TagViewHolder holder, int pos, int position) {
        // An implicit intent whose action is the app name plus ".app.playVideo". It carries both
        // the local file path and the redirect URL for the same entry.
        Intent intent = new Intent(PackageUtil.getAppName(context) + ".app.playVideo");
        intent.putExtra("local_file_path", IOUtils.getLocalFilePath(context, attachLists.get(position).getUrls().get(pos)));
        intent.putExtra("remote_file_url", GlideUrls.getImgRedirectUrl(context, attachLists.get(position).getUrls().get(pos), "content.patient.file"));
        intent.putExtra("showMenu", false);
        // Video starts from the row view's context, while audio starts from the stored activity.
        holder.itemView.getContext().startActivity(intent);
    }

    private void goAudioView(int pos, int position) {
        Intent intent = new Intent(PackageUtil.getAppName(context) + ".app.playAudio");
        intent.putExtra("local_file_path", IOUtils.getLocalFilePath(context, attachLists.get(position).getUrls().get(pos)));
        intent.putExtra("remote_file_url", GlideUrls.getImgRedirectUrl(context, attachLists.get(position).getUrls().get(pos), "content.patient.file"));
        // Joins status and time with a space, so "done" and "10:00" give "done 10:00". If
        // setVisitData was never called, the name is a single space.
        intent.putExtra("local_file_name", visitStatus + " " + visitTime);
        if (!TextUtils.isEmpty(redordUid)) {
            intent.putExtra("audio_record", redordUid);
        }
        intent.putExtra("KEY_PATIENT_ID", containerId);
        intent.putExtra("showMenu", false);
        context.startActivity(intent);
    }

    /**
     * 根据图片的path获取图片的宽高
     */
    public static int[] getImageWidthHeight(String path) {
        // inJustDecodeBounds reads only the image header into options without allocating pixels.
        // For an unreadable or non-local path outWidth and outHeight stay non-positive, so the
        // 480x960 defaults apply.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        int[] outSize = new int[2];
        //这里就不用宽高类了，直接用数组
        outSize[0] = options.outWidth > 0 ? options.outWidth : 480;
        outSize[1] = options.outHeight > 0 ? options.outHeight : 960;
        return outSize;
    }
}
