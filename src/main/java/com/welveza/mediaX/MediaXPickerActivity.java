package com.welveza.mediaX;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Log;

import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.welveza.imageloader.XSLImageLoader;
import com.welveza.mediaX.config.MediaXMimeType;
import com.welveza.mediaX.config.MediaXSelectionConfig;
import com.welveza.mediaX.entity.LocalMedia;
import com.welveza.mediaX.entity.RemoteFolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Carries out one pick of MediaXSelectionConfig without a screen of its own: it opens the system
 * picker (and the camera, when the pick allows it), or a list of the remote folder's images,
 * turns the choice into LocalMedia with readable local files (cropped / compressed as asked),
 * and returns them to the caller. The result is also broadcast locally as "com.media.selected"
 * with the media type ("type") and the list ("path"; absent when the pick was cancelled).
 */
public class MediaXPickerActivity extends Activity {

    public static final String ACTION_MEDIA_SELECTED = "com.media.selected";

    private static final String TAG = "MediaXPicker";
    private static final int REQUEST_PICK = 1;
    private static final String STATE_CAMERA_FILE = "cameraFile";
    private static final int COMPRESS_MAX_SIDE = 1920;

    private final MediaXSelectionConfig config = MediaXSelectionConfig.getInstance();
    private File cameraFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            String cameraPath = savedInstanceState.getString(STATE_CAMERA_FILE);
            cameraFile = cameraPath == null ? null : new File(cameraPath);
            return;
        }
        if (config.remoteFolder != null) {
            showRemoteFolder(config.remoteFolder);
        } else {
            startActivityForResult(pickIntent(), REQUEST_PICK);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (cameraFile != null) {
            outState.putString(STATE_CAMERA_FILE, cameraFile.getAbsolutePath());
        }
    }

    private Intent pickIntent() {
        boolean video = config.mimeType == MediaXMimeType.TYPE_VIDEO;
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.addCategory(Intent.CATEGORY_OPENABLE);
        pick.setType(video ? "video/*" : "image/*");
        pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, config.selectionMode != 1 && config.maxSelectNum > 1);
        Intent chooser = Intent.createChooser(pick, null);
        Intent camera = config.isCamera ? cameraIntent(video) : null;
        if (camera != null) {
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{camera});
        }
        return chooser;
    }

    private Intent cameraIntent(boolean video) {
        try {
            cameraFile = new File(mediaDir(), "camera_" + System.currentTimeMillis() + (video ? ".mp4" : ".jpg"));
            Uri output = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", cameraFile);
            Intent camera = new Intent(video ? MediaStore.ACTION_VIDEO_CAPTURE : MediaStore.ACTION_IMAGE_CAPTURE);
            camera.putExtra(MediaStore.EXTRA_OUTPUT, output);
            camera.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (video && config.videoMaxSecond > 0) {
                camera.putExtra(MediaStore.EXTRA_DURATION_LIMIT, config.videoMaxSecond);
            }
            return camera;
        } catch (IllegalArgumentException e) {
            // the app's file provider does not share this folder: picking only
            Log.w(TAG, "no camera output", e);
            cameraFile = null;
            return null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK) {
            return;
        }
        if (resultCode != RESULT_OK) {
            finishWith(null);
            return;
        }
        List<Uri> uris = new ArrayList<>();
        ClipData clipData = data == null ? null : data.getClipData();
        if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount(); i++) {
                uris.add(clipData.getItemAt(i).getUri());
            }
        } else if (data != null && data.getData() != null) {
            uris.add(data.getData());
        } else if (cameraFile != null && cameraFile.length() > 0) {
            uris.add(Uri.fromFile(cameraFile));
        }
        new Thread(() -> {
            ArrayList<LocalMedia> medias = new ArrayList<>();
            for (Uri uri : uris) {
                if (medias.size() >= config.maxSelectNum) {
                    break;
                }
                LocalMedia media = toLocalMedia(uri);
                if (media != null) {
                    medias.add(media);
                }
            }
            runOnUiThread(() -> finishWith(medias));
        }, TAG).start();
    }

    private void showRemoteFolder(RemoteFolder folder) {
        int count = folder.getMediaList() == null ? 0 : folder.getMediaList().size();
        String[] names = new String[count];
        boolean[] checked = new boolean[count];
        for (int i = 0; i < count; i++) {
            String url = folder.getMediaList().get(i).getUrl();
            String name = url == null ? null : Uri.parse(url).getLastPathSegment();
            names[i] = name == null ? String.valueOf(i + 1) : name;
        }
        new AlertDialog.Builder(this)
                .setTitle(folder.getName())
                .setMultiChoiceItems(names, checked, (dialog, which, isChecked) -> {
                    int selected = 0;
                    for (boolean c : checked) {
                        selected += c ? 1 : 0;
                    }
                    if (isChecked && selected > config.maxSelectNum) {
                        checked[which] = false;
                        ((AlertDialog) dialog).getListView().setItemChecked(which, false);
                    }
                })
                .setPositiveButton(android.R.string.ok, (dialog, which) -> downloadChecked(folder, checked))
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> finishWith(null))
                .setOnCancelListener(dialog -> finishWith(null))
                .show();
    }

    private void downloadChecked(RemoteFolder folder, boolean[] checked) {
        new Thread(() -> {
            ArrayList<LocalMedia> medias = new ArrayList<>();
            for (int i = 0; i < checked.length; i++) {
                if (!checked[i]) {
                    continue;
                }
                String url = folder.getMediaList().get(i).getUrl();
                File cached = XSLImageLoader.getInstance().loadToDisk(url);
                if (cached == null) {
                    Log.e(TAG, "download failed: " + url);
                    continue;
                }
                try (InputStream in = new FileInputStream(cached)) {
                    File file = new File(mediaDir(), System.currentTimeMillis() + "_" + i + ".jpg");
                    write(in, file);
                    LocalMedia media = toLocalMedia(Uri.fromFile(file));
                    if (media != null) {
                        medias.add(media);
                    }
                } catch (IOException e) {
                    Log.e(TAG, "download " + url, e);
                }
            }
            runOnUiThread(() -> finishWith(medias));
        }, TAG).start();
    }

    /** null when the media cannot be read or is not accepted (a video over videoMaxSecond). */
    private LocalMedia toLocalMedia(Uri uri) {
        try {
            File file = "file".equals(uri.getScheme()) ? new File(uri.getPath()) : copyToCache(uri);
            LocalMedia media = new LocalMedia();
            media.setPath(file.getAbsolutePath());
            media.setUri(uri);
            if (config.mimeType == MediaXMimeType.TYPE_VIDEO) {
                int duration = MediaXMimeType.getLocalVideoDuration(file.getAbsolutePath());
                if (config.videoMaxSecond > 0 && duration > config.videoMaxSecond * 1000L) {
                    return null;
                }
                media.setDuration(duration);
                return media;
            }
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
            media.setWidth(bounds.outWidth);
            media.setHeight(bounds.outHeight);
            if (config.enableCrop && config.aspectRatioX > 0 && config.aspectRatioY > 0) {
                media.setCutPath(crop(file));
            }
            if (config.compress) {
                media.setCompressPath(compress(file));
            }
            return media;
        } catch (IOException e) {
            Log.e(TAG, "read " + uri, e);
            return null;
        }
    }

    private File copyToCache(Uri uri) throws IOException {
        String name = null;
        try (Cursor cursor = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        }
        if (name == null) {
            name = config.mimeType == MediaXMimeType.TYPE_VIDEO ? "video.mp4" : "image.jpg";
        }
        File file = new File(mediaDir(), System.currentTimeMillis() + "_" + name.replace('/', '_'));
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            if (in == null) {
                throw new IOException("cannot open " + uri);
            }
            write(in, file);
        }
        return file;
    }

    /** The image cut to the pick's aspect ratio around its centre. */
    private String crop(File file) throws IOException {
        Bitmap bitmap = decodeSampled(file, 2048);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int cropWidth = Math.min(width, height * config.aspectRatioX / config.aspectRatioY);
        int cropHeight = Math.min(height, width * config.aspectRatioY / config.aspectRatioX);
        Bitmap cropped = Bitmap.createBitmap(bitmap, (width - cropWidth) / 2, (height - cropHeight) / 2,
                Math.max(1, cropWidth), Math.max(1, cropHeight));
        return saveJpeg(cropped, "crop_", 90);
    }

    /** Images over minimumCompressSize KB as a JPEG at most COMPRESS_MAX_SIDE wide or high. */
    private String compress(File file) throws IOException {
        if (file.length() <= config.minimumCompressSize * 1024L) {
            return file.getAbsolutePath();
        }
        return saveJpeg(decodeSampled(file, COMPRESS_MAX_SIDE), "compress_", 80);
    }

    private static Bitmap decodeSampled(File file, int maxSide) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        int sampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > maxSide) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (bitmap == null) {
            throw new IOException("not an image: " + file);
        }
        return bitmap;
    }

    private String saveJpeg(Bitmap bitmap, String prefix, int quality) throws IOException {
        File out = new File(mediaDir(), prefix + System.currentTimeMillis() + ".jpg");
        try (OutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
        }
        return out.getAbsolutePath();
    }

    private File mediaDir() {
        File base = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
        File dir = new File(base, "mediaX");
        dir.mkdirs();
        return dir;
    }

    private static void write(InputStream in, File file) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int read; (read = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, read);
            }
        }
    }

    private void finishWith(ArrayList<LocalMedia> medias) {
        Intent broadcast = new Intent(ACTION_MEDIA_SELECTED);
        broadcast.putExtra("type", config.mimeType);
        if (medias == null || medias.isEmpty() || medias.size() < config.minSelectNum) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtra(MediaX.EXTRA_RESULT, medias));
            broadcast.putExtra("path", medias);
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
        finish();
    }
}
