package com.welveza.medchart.patientnote;

import android.content.Intent;

import com.seltetro.tools.VideoDispatchActivity;
import com.welveza.utils.PermissionUtils;
import com.welveza.utils.ViewUtil;

/**
 * Video permission callback that holds the activity explicitly. It behaves like the video lambda
 * in initBottomResources.
 */
class EditNoteActivity$4 implements PermissionUtils.PermissionCallback {
    final EditNoteActivity activity;

    EditNoteActivity$4(EditNoteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGranted() {
        activity.presenter.trackAddAttachment("\u6dfb\u52a0\u5f55\u50cf");
        ViewUtil.closeKeyboard(activity.activityContext, activity.topBar);
        Intent intent = new Intent(activity.activityContext, VideoDispatchActivity.class);
        intent.putExtra("action_type", 1);
        intent.putExtra("video_count_limit", 20);
        // Request code 3 is passed on to the presenter by onActivityResult.
        activity.startActivityForResult(intent, 3);
    }

    @Override
    public void onDenied() {
    }
}
