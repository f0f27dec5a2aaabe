package com.welveza.mediaX;

import android.app.Activity;
import android.content.Intent;

import com.welveza.mediaX.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

/**
 * The media picker: MediaX.create(activity).openGallery(MediaXMimeType.ofImage())…forResult(code)
 * lets the user pick images or videos (the system picker, or the camera), and the caller reads
 * them back in onActivityResult with obtainMultipleResult.
 */
public class MediaX {

    static final String EXTRA_RESULT = "mediaX.result";

    private final Activity activity;

    private MediaX(Activity activity) {
        this.activity = activity;
    }

    public static MediaX create(Activity activity) {
        return new MediaX(activity);
    }

    /**
     * @param mimeType MediaXMimeType.ofImage() or ofVideo()
     */
    public MediaXSelectionModel openGallery(int mimeType) {
        return new MediaXSelectionModel(this, mimeType);
    }

    /** The picked media of a result intent, empty when there is none. */
    @SuppressWarnings("unchecked")
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        if (data != null) {
            List<LocalMedia> result = (List<LocalMedia>) data.getSerializableExtra(EXTRA_RESULT);
            if (result != null) {
                return result;
            }
        }
        return new ArrayList<>();
    }

    void startForResult(int requestCode) {
        activity.startActivityForResult(new Intent(activity, MediaXPickerActivity.class), requestCode);
    }
}
