package com.drarorel.dossier.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.sync.XslExecutors;
import com.drarorel.dossier.util.EditImage.ImageCompileView;
import com.drarorel.dossier.util.ImageUtil;
import com.welveza.imageloader.XSLImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Draws on a copy of a browsed picture: the pen is on from the start, "undo" takes back the last
 * stroke, "save" writes the drawn picture to a new file and returns its path to the caller
 * (request code 1000) as extra_key_mosaic_image_url.
 */
public class DrawImageActivity extends BaseActivity {
    public static final int REQUEST_CODE = 1000;
    public static final String EXTRA_KEY_MOSAIC_IMAGE_URL = "extra_key_mosaic_image_url";
    private static final String EXTRA_IMAGE = "image";

    private ImageCompileView drawView;
    private boolean saving;

    /** path: a local file path or a "file://" url. */
    public static void start(Activity activity, String path) {
        Intent intent = new Intent(activity, DrawImageActivity.class);
        intent.putExtra(EXTRA_IMAGE, path);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /** uri: a file, content or http(s) uri of the picture (http pictures come from the image cache). */
    public static void startByImageUri(Activity activity, String uri) {
        start(activity, uri);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.BLACK);
        drawView = new ImageCompileView(this);
        root.addView(drawView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.addView(button(getString(R.string.common_cancel), v -> finish()), weight());
        bar.addView(button("撤销", v -> drawView.undo()), weight());
        bar.addView(button(getString(R.string.common_save), v -> save()), weight());
        root.addView(bar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);
        drawView.setPen();
        load(getIntent().getStringExtra(EXTRA_IMAGE));
    }

    private LinearLayout.LayoutParams weight() {
        return new LinearLayout.LayoutParams(0, FrameLayout.LayoutParams.WRAP_CONTENT, 1);
    }

    private TextView button(String text, View.OnClickListener listener) {
        TextView button = new TextView(this);
        button.setText(text);
        button.setTextColor(Color.WHITE);
        button.setGravity(Gravity.CENTER);
        int padding = (int) (14 * getResources().getDisplayMetrics().density);
        button.setPadding(0, padding, 0, padding);
        button.setOnClickListener(listener);
        return button;
    }

    private void load(String image) {
        XslExecutors.THREAD_POOL_EXECUTOR.submit(() -> {
            Bitmap bitmap = decode(image);
            runOnUiThread(() -> {
                if (bitmap == null) {
                    ToastWrapper.faile(R.string.load_image_fail);
                    finish();
                    return;
                }
                drawView.setMindBitmap(bitmap);
                drawView.initPaint(bitmap.getWidth(), bitmap.getHeight());
            });
        });
    }

    private Bitmap decode(String image) {
        if (image == null) {
            return null;
        }
        try {
            if (image.startsWith("http")) {
                File cached = XSLImageLoader.getInstance().getCacheFromDisk(image);
                return cached == null ? null : ImageUtil.loadFromSdCard(cached.getPath());
            }
            if (image.startsWith("content:")) {
                try (InputStream in = getContentResolver().openInputStream(Uri.parse(image))) {
                    return BitmapFactory.decodeStream(in);
                }
            }
            String path = image.startsWith("file://") ? Uri.parse(image).getPath() : image;
            return ImageUtil.loadFromSdCard(path);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private void save() {
        if (saving) {
            return;
        }
        Bitmap bitmap = drawView.saveBitmap();
        if (bitmap == null) {
            ToastWrapper.faile(R.string.common_save_fail);
            return;
        }
        saving = true;
        String path = ImageUtil.getImageFileName();
        XslExecutors.THREAD_POOL_EXECUTOR.submit(() -> {
            boolean written;
            File file = new File(path);
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                written = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } catch (Exception e) {
                e.printStackTrace();
                written = false;
            }
            boolean saved = written;
            runOnUiThread(() -> {
                saving = false;
                if (!saved) {
                    ToastWrapper.faile(R.string.common_save_fail);
                    return;
                }
                Intent data = new Intent();
                data.putExtra(EXTRA_KEY_MOSAIC_IMAGE_URL, path);
                setResult(RESULT_OK, data);
                finish();
            });
        });
    }
}
