/*
 * Binds a picture record to a list row: the photo count, up to three thumbnails and a title.
 * setRecord lets the base holder bind the common fields first, then casts to PictureRecord, so it
 * must only be given picture records. Each thumbnail URL comes from getLoadUrl and is shown
 * through the shared image loader with one set of display options.
 */
package com.seltetro.patient.recordlist.picture.recordList;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.util.AppUrls;
import com.seltetro.patient.model.record.BasicRecord;
import com.seltetro.patient.model.record.PictureRecord;
import com.seltetro.patient.recordlist.components.RecordViewHold;
import com.welveza.imageloader.XSLImageDisplayOptions;
import com.welveza.imageloader.XSLImageLoader;

import java.util.List;

public class RecordPictureViewHold extends RecordViewHold {

    @BindView(R.id.image_1)
    ImageView image1;

    @BindView(R.id.image_2)
    ImageView image2;

    @BindView(R.id.image_3)
    ImageView image3;

    @BindView(R.id.images_name)
    TextView imagesName;

    @BindView(R.id.pic_num)
    TextView picNum;

    public RecordPictureViewHold(View itemView) {
        super(itemView);
    }

    @Override
    public void setRecord(BasicRecord record) {
        super.setRecord(record);

        PictureRecord pictureRecord = (PictureRecord) record;
        // The count comes from the summary's own count field, not from the size of the images
        // list. It is formatted into the pic_num string resource.
        picNum.setText(XSLApplicationLike.getInstance().getString(R.string.pic_num, pictureRecord.getSummary().getCount()));
        List<PictureRecord.SummaryBean.ImagesBean> imagesBeen = pictureRecord.getSummary().getImages();

        // Built on every bind. Memory and disk caching let recycled rows reuse images already
        // loaded, and one placeholder drawable covers both loading and failure.
        XSLImageDisplayOptions displayOptions = new XSLImageDisplayOptions.Builder()
                .cacheInMemory(true)
                .cacheInDisk(true)
                .showImageOnLoading(R.drawable.load_pic_hold)
                .showImageOnFail(R.drawable.load_pic_hold)
                .build();

        // The three slots are filled from indexes 0 to 2. A record with fewer images gets a null
        // URL from getLoadUrl for each slot it cannot fill.
        XSLImageLoader.getInstance().displayImage(image1, AppUrls.getRedirectUrl(image1.getContext(), getLoadUrl(imagesBeen, 0)), displayOptions, null);
        XSLImageLoader.getInstance().displayImage(image2, AppUrls.getRedirectUrl(image2.getContext(), getLoadUrl(imagesBeen, 1)), displayOptions, null);
        XSLImageLoader.getInstance().displayImage(image3, AppUrls.getRedirectUrl(image3.getContext(), getLoadUrl(imagesBeen, 2)), displayOptions, null);

        String imageTitle = pictureRecord.getSummary().getTitle();
        // TextUtils.isEmpty treats both a null title and an empty title as missing, and the row
        // falls back to the unnamed-record string.
        if (TextUtils.isEmpty(imageTitle)) {
            imagesName.setText(R.string.unnamed_picture_record);
        } else {
            imagesName.setText(imageTitle);
        }
    }

    /**
     * Uses image1's context for every index, with a fixed key that differs from the one the
     * presenter uses. An index past the end gives null.
     */
    private String getLoadUrl(List<PictureRecord.SummaryBean.ImagesBean> imagesBeen, int index) {
        if (index >= imagesBeen.size()) {
            return null;
        } else {
            PictureRecord.SummaryBean.ImagesBean imagesBean = imagesBeen.get(index);
            String objectKey = imagesBean.getUrl();
            return AppUrls.getRedirectUrl(image1.getContext(), objectKey, "medchart.casefolder.file");
        }
    }
}
