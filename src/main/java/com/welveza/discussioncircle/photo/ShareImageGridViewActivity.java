package com.welveza.discussioncircle.photo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.drarorel.dossier.util.StringUtils;
import com.welveza.discussioncircle.photo.photoutil.BaseImageUtil;
import com.welveza.mediaX.MediaX;
import com.welveza.mediaX.config.MediaXMimeType;
import com.welveza.mediaX.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks up to "maxImage" images of the album for a web page (through the app's media picker) and
 * returns their files as "picpaths" (ArrayList of paths), each with the "c_" thumbnail beside it that
 * the page previews; nothing picked cancels.
 */
public class ShareImageGridViewActivity extends Activity {

    private static final int REQUEST_PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        int max = 9;
        try {
            max = Integer.parseInt(getIntent().getStringExtra("maxImage"));
        } catch (NumberFormatException ignored) {
            // no or unreadable maximum: the default stays
        }
        if (max <= 0) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        MediaX.create(this)
                .openGallery(MediaXMimeType.ofImage())
                .maxSelectNum(max)
                .minSelectNum(1)
                .isCamera(false)
                .selectionMode(max > 1 ? 2 : 1)
                .forResult(REQUEST_PICK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK) {
            return;
        }
        List<LocalMedia> medias = resultCode == RESULT_OK ? MediaX.obtainMultipleResult(data) : null;
        ArrayList<String> picpaths = new ArrayList<>();
        if (medias != null) {
            for (LocalMedia media : medias) {
                String path = media.getCompressPath() != null ? media.getCompressPath() : media.getPath();
                if (path != null) {
                    picpaths.add(path);
                    BaseImageUtil.generateThumbnail(StringUtils.getThumbnailImagePath(path), path, 180, 180);
                }
            }
        }
        if (picpaths.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            Intent result = new Intent();
            result.putExtra("picpaths", picpaths);
            setResult(Activity.RESULT_OK, result);
        }
        finish();
    }
}
