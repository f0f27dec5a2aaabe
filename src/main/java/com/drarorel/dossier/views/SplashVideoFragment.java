package com.drarorel.dossier.views;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.io.IOException;
import java.io.InputStream;

/**
 * One page of the first-install guide: a full-page picture with its caption picture at the
 * bottom. The picture is read from the assets file SPLASH_IMAGE_FILE_PATH, or else from the
 * drawable SPLASH_IMAGE_FILE_ID; the caption is the drawable SPLASH_IMAGE_TEXT_ID.
 */
public class SplashVideoFragment extends Fragment {
    private static final String SPLASH_IMAGE_FILE_PATH = "SPLASH_IMAGE_FILE_PATH";
    private static final String SPLASH_IMAGE_TEXT_ID = "SPLASH_IMAGE_TEXT_ID";
    private static final String SPLASH_IMAGE_FILE_ID = "SPLASH_IMAGE_FILE_ID";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        Bundle arguments = getArguments() != null ? getArguments() : new Bundle();

        ImageView picture = new ImageView(inflater.getContext());
        picture.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Bitmap bitmap = readAsset(arguments.getString(SPLASH_IMAGE_FILE_PATH));
        if (bitmap != null) {
            picture.setImageBitmap(bitmap);
        } else if (arguments.getInt(SPLASH_IMAGE_FILE_ID) != 0) {
            picture.setImageResource(arguments.getInt(SPLASH_IMAGE_FILE_ID));
        }
        root.addView(picture, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        if (arguments.getInt(SPLASH_IMAGE_TEXT_ID) != 0) {
            ImageView caption = new ImageView(inflater.getContext());
            caption.setImageResource(arguments.getInt(SPLASH_IMAGE_TEXT_ID));
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            params.bottomMargin = (int) (96 * getResources().getDisplayMetrics().density);
            root.addView(caption, params);
        }
        return root;
    }

    private Bitmap readAsset(String path) {
        if (path == null || getContext() == null) {
            return null;
        }
        try (InputStream in = getContext().getAssets().open(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }
}
