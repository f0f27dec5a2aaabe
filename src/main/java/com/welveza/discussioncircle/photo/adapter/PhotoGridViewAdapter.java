/*
 * Backs a photo-picker grid: each cell shows a thumbnail loaded from a file path and, when picked,
 * a badge with its pick order. The constructor installs an item click listener on the grid. That
 * listener toggles an ImageObjectVO in mImgList, keeps the stored order numbers consecutive, caps
 * picks at max with a notice dialog and reports the list to the ViewChangeValueListener after each
 * change. getView reads the same list and each item's index to draw badges, and setItemHeight
 * feeds it a cell height. showCommonDialog is a standalone helper for a styled two-button prompt.
 */
package com.welveza.discussioncircle.photo.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.haozhixin.discussioncircle.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.discussioncircle.photo.domain.ImageObjectVO;
import com.welveza.followup.model.CommonDialogCallback;
import com.drarorel.dossier.medicalrecord.activity.listener.ViewChangeValueListener;
import com.welveza.followup.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class PhotoGridViewAdapter extends SyncPhotoBaseAdapter<Object> {
    public PhotoGridViewAdapter(ViewChangeValueListener mother, Context context, AbsListView listView, List<ImageObjectVO> list, int max) {
        super(context, listView, list);
        this.mother = mother;
        this.max = max;
        // Setting the listener on the grid replaces any item click listener set on it before, so
        // clicks are handled here rather than by the cells.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                ImageObjectVO selectItem = (ImageObjectVO) parent.getItemAtPosition(position);
                if (!mImgList.contains(selectItem)) {
                    // The cap applies only to adding: with max 3 and three picked, clicking a
                    // fourth shows the dialog and returns, while clicking one of the three still
                    // falls through and deselects it.
                    if (mImgList.size() == PhotoGridViewAdapter.this.max) {
                        showCommonDialog(context, String.format("单次最多%d张", PhotoGridViewAdapter.this.max), "可多次导入更多照片。", "", "知道了", null);
                        // The tracking helper runs on this early return as well as at the end, so
                        // each click is recorded once.
                        SensorsDataAutoTrackHelper.trackListView(parent, view, position);
                        return;
                    }
                }
                Holder holder = (Holder) view.getTag();
                if (!mImgList.contains(selectItem)) {
                    // Order numbers start at 1: picking into a list of two gives index 3, and the
                    // badge shows the new size, which equals it.
                    selectItem.index = mImgList.size() + 1;
                    mImgList.add(selectItem);
                    holder.imgSelect.setVisibility(View.VISIBLE);
                    holder.img.setVisibility(View.VISIBLE);
                    holder.imgSelect.setText(mImgList.size() + "");
                } else {
                    // 被取消项之后的已选项序号依次减1
                    int index = 0;
                    boolean needChange = false;
                    // For picks A=1, B=2, C=3, removing B: at i=1 the match sets index=1, and at
                    // i=2 C drops to 2, giving A=1, C=2. This loop matches by ==, while contains
                    // and remove use equals.
                    for (int i = 0; i < mImgList.size(); i++) {
                        if (mImgList.get(i) == selectItem) {
                            index = i;
                            needChange = true;
                        }
                        if (needChange && i > index) {
                            mImgList.get(i).index = mImgList.get(i).index - 1;
                        }
                    }

                    // Removal comes after renumbering, so the loop walks the list with the item
                    // still in place; notifyDataSetChanged then redraws the other visible cells
                    // whose badges changed.
                    mImgList.remove(selectItem);
                    holder.imgSelect.setVisibility(View.GONE);
                    holder.img.setVisibility(View.GONE);
                    notifyDataSetChanged();
                }
                // The listener gets the adapter's own list, not a copy.
                mother.viewChanged(mImgList);
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
            }
        });
    }

    /**
     * Field initializers run right after the super constructor and before the constructor body, so
     * max = 1 is replaced by the caller's max.
     */
    private ArrayList<ImageObjectVO> mImgList = new ArrayList<ImageObjectVO>();
    private ViewChangeValueListener mother;
    private int max = 1;
    private int mItemHeight;

    public ArrayList<ImageObjectVO> getmImgList() {
        return mImgList;
    }

    /**
     * Replaces the selection by reference and ignores null; items keep whatever index they carry,
     * and visible cells show the new state only when they are next bound, since nothing here
     * triggers a refresh.
     */
    public void setmImgList(ArrayList<ImageObjectVO> mImgList) {
        if (null == mImgList) {
            return;
        }
        this.mImgList = mImgList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        Holder holder = null;
        // Unlike the list adapters, reuse depends only on convertView being non-null, and any
        // recycled view is assumed to carry a Holder tag.
        if (convertView == null) {
            holder = new Holder();
            view = inflater.inflate(R.layout.image_grid_item, null);
            holder.imgThumbnail = (ImageView) view.findViewById(R.id.imgThun);
            holder.imgSelect = (TextView) view.findViewById(R.id.imgSelect);
            holder.img = (ImageView) view.findViewById(R.id.img);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (Holder) convertView.getTag();
        }

        // The height from setItemHeight goes into the cell's own layout params, whatever its parent
        // layout is. A height of 0 or less, as before any is given, is not applied.
        ViewGroup.LayoutParams thumbnailParams = holder.imgThumbnail.getLayoutParams();
        if (mItemHeight > 0 && thumbnailParams.height != mItemHeight) {
            thumbnailParams.height = mItemHeight;
            holder.imgThumbnail.setLayoutParams(thumbnailParams);
        }

        ImageObjectVO imageObject = (ImageObjectVO) getItem(position);

        // Badges use each item's stored index rather than its list position; the click handler
        // keeps those indexes consecutive.
        if (mImgList.contains(imageObject)) {
            holder.imgSelect.setVisibility(View.VISIBLE);
            holder.img.setVisibility(View.VISIBLE);
            holder.imgSelect.setText(imageObject.index + "");
        } else {
            holder.imgSelect.setVisibility(View.GONE);
            holder.img.setVisibility(View.GONE);
        }
        imageObject.position = position;

        ImageLoader imageLoad = ImageLoader.getInstance();
        // A placeholder while loading, power-of-two downsampling, in-memory caching, EXIF
        // orientation and RGB_565 (2 bytes per pixel instead of 4) keep grid thumbnails light.
        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.placeholder_pic)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).cacheInMemory(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        // data is treated as a local file path and prefixed to form a file URI for the loader.
        imageLoad.displayImage("file://" + imageObject.data, holder.imgThumbnail, options);
        return view;
    }

    public void setItemHeight(int height) {
        // Skipping an unchanged height avoids a needless rebind of the whole grid.
        if (mItemHeight == height) {
            return;
        }
        mItemHeight = height;
        // Cells take the new height when they are bound again.
        notifyDataSetChanged();
    }


    /**
     * 通用提示框
     *
     * @param context  上下文
     * @param title    标题（可为空）
     * @param content  内容
     * @param cancle   左按钮（可为空）
     * @param confirm  右按钮
     * @param listener 按钮下的监听
     */
    public static Dialog showCommonDialog(Context context, String title, String content, String cancle, String confirm,
                                          final CommonDialogCallback listener) {

        View contentView = LayoutInflater.from(context).inflate(R.layout.alertdialog, null);

        AlertDialog mDialog = new AlertDialog.Builder(context, R.style.common_dialog).create();

        final AlertDialog mMydialog = mDialog;
        // Shown before its content is set, because AlertDialog installs its own layout when first
        // shown, and that layout would replace a view set earlier.
        mMydialog.show();
        Window window = mMydialog.getWindow();
        window.setContentView(contentView);

        TextView vTitle = (TextView) contentView.findViewById(R.id.alert_dialog_title);
        TextView vContent = (TextView) contentView.findViewById(R.id.alert_dialog_content);
        TextView vCancle = (TextView) contentView.findViewById(R.id.alert_dialog_cancle);
        TextView vConfirm = (TextView) contentView.findViewById(R.id.alert_dialog_confirm);

        // Each of the four texts hides its view when StringUtils.isBlank reports it blank; the
        // picker's own call passes empty cancel text, so only the title, content and 知道了 button
        // appear.
        if (StringUtils.isBlank(title)) {
            vTitle.setVisibility(View.GONE);
        } else {
            vTitle.setVisibility(View.VISIBLE);
            vTitle.setText(title);
        }

        if (StringUtils.isBlank(content)) {
            vContent.setVisibility(View.GONE);
        } else {
            vContent.setVisibility(View.VISIBLE);
            vContent.setText(content);
        }

        if (StringUtils.isBlank(cancle)) {
            vCancle.setVisibility(View.GONE);
        } else {
            vCancle.setVisibility(View.VISIBLE);
            vCancle.setText(cancle);
        }

        if (StringUtils.isBlank(confirm)) {
            vConfirm.setVisibility(View.GONE);
        } else {
            vConfirm.setVisibility(View.VISIBLE);
            vConfirm.setText(confirm);
        }

        // Both buttons dismiss first and then call the listener if one was given; with a null
        // listener, as the picker passes, they only close the dialog. Tracking runs on both paths.
        vCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMydialog.dismiss();
                if (listener == null) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                listener.onCancelButtonClick();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        vConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mMydialog.dismiss();
                if (listener == null) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                listener.onOKButtonClick();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // Returned already showing, so callers can dismiss it themselves.
        return mMydialog;
    }

    public class Holder {
        public ImageView imgThumbnail;
        public TextView imgSelect;
        public ImageView img;
    }
}
