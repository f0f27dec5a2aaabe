package com.welveza.medchart.patientnote;

import com.welveza.mediaX.MediaX;
import com.welveza.mediaX.config.MediaXMimeType;
import com.welveza.utils.ViewUtil;
import com.obleren.xDesign.permission.XPermissionUtils;

/**
 * Album permission callback that holds the activity explicitly. It behaves like the album lambda
 * in initBottomResources.
 */
class EditNoteActivity$1 implements XPermissionUtils.XPermissionCallback {
    final EditNoteActivity activity;

    EditNoteActivity$1(EditNoteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGranted() {
        activity.presenter.trackAddAttachment("\u4ece\u76f8\u518c\u9009\u62e9\u56fe\u7247");
        ViewUtil.closeKeyboard(activity.activityContext, activity.topBar);
        // Request code 188 makes onActivityResult send a successful pick to upLoadImages. At most
        // 20 images can be selected.
        MediaX.create(activity)
                .openGallery(MediaXMimeType.ofImage())
                .imageSpanCount(4)
                .selectionMode(2)
                .previewImage(true)
                .maxSelectNum(20)
                .isZoomAnim(true)
                .enableCrop(false)
                .synOrAsy(true)
                .glideOverride(160, 160)
                .minimumCompressSize(100)
                .forResult(188);
    }

    @Override
    public void onDenied() {
    }
}
