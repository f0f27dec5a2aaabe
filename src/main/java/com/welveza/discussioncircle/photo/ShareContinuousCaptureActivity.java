package com.welveza.discussioncircle.photo;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.drarorel.dossier.util.StringUtils;
import com.welveza.discussioncircle.photo.photoutil.BaseImageUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * Takes up to "limit" photos for a web page, one after another with the device's camera app, and
 * returns their files as "picpaths" (ArrayList of paths), each with the "c_" thumbnail beside it that
 * the page previews. Leaving the camera ends the series;
 * with no photo taken the result is cancelled.
 */
public class ShareContinuousCaptureActivity extends Activity {

    private static final int REQUEST_CAPTURE = 1;
    private static final String STATE_PATHS = "paths";
    private static final String STATE_CURRENT = "current";

    private ArrayList<String> picpaths = new ArrayList<>();
    private File current;
    private int limit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        limit = Math.max(1, getIntent().getIntExtra("limit", 1));
        if (savedInstanceState != null) {
            picpaths = savedInstanceState.getStringArrayList(STATE_PATHS);
            String path = savedInstanceState.getString(STATE_CURRENT);
            current = path == null ? null : new File(path);
            return;
        }
        capture();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList(STATE_PATHS, picpaths);
        if (current != null) {
            outState.putString(STATE_CURRENT, current.getAbsolutePath());
        }
    }

    private void capture() {
        try {
            current = new File(getExternalCacheDir(), "share_" + System.currentTimeMillis() + ".jpg");
            Uri output = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", current);
            Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            camera.putExtra(MediaStore.EXTRA_OUTPUT, output);
            camera.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResult(camera, REQUEST_CAPTURE);
        } catch (ActivityNotFoundException | IllegalArgumentException e) {
            finishWithResult();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAPTURE) {
            return;
        }
        if (resultCode == RESULT_OK && current != null && current.length() > 0) {
            picpaths.add(current.getAbsolutePath());
            BaseImageUtil.generateThumbnail(StringUtils.getThumbnailImagePath(current.getAbsolutePath()), current.getAbsolutePath(), 180, 180);
            if (picpaths.size() < limit) {
                capture();
                return;
            }
        }
        finishWithResult();
    }

    private void finishWithResult() {
        if (picpaths.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            Intent result = new Intent();
            result.putExtra("picpaths", picpaths);
            setResult(RESULT_OK, result);
        }
        finish();
    }
}
