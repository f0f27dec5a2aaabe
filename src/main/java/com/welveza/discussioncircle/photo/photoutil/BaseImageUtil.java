package com.welveza.discussioncircle.photo.photoutil;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

/**
 * Image file helpers of the photo screens: JPEG saving, EXIF rotation, thumbnails, sizes in MB,
 * shrinking, and the system album.
 */
public class BaseImageUtil {

    private static final String[] EXIF_TAGS = {
            ExifInterface.TAG_DATETIME, ExifInterface.TAG_MAKE, ExifInterface.TAG_MODEL,
            ExifInterface.TAG_ORIENTATION, ExifInterface.TAG_FLASH, ExifInterface.TAG_FOCAL_LENGTH,
            ExifInterface.TAG_GPS_LATITUDE, ExifInterface.TAG_GPS_LATITUDE_REF,
            ExifInterface.TAG_GPS_LONGITUDE, ExifInterface.TAG_GPS_LONGITUDE_REF,
            ExifInterface.TAG_GPS_DATESTAMP, ExifInterface.TAG_GPS_TIMESTAMP, ExifInterface.TAG_WHITE_BALANCE
    };

    /**
     * Saves bitmap as JPEG (quality 90) at path; a null bitmap writes nothing.
     */
    public static void saveBitmap(String path, Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        try (OutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void saveByteArrayToFile(String path, byte[] data) {
        try (OutputStream out = new FileOutputStream(path)) {
            out.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * File size in MB (0 for a missing file).
     */
    public static float getFileStorageSize(String path) {
        File file = new File(path);
        return file.exists() ? file.length() / (1024f * 1024f) : 0f;
    }

    /**
     * The clockwise rotation (0, 90, 180, 270) the image's EXIF orientation asks for.
     */
    public static int getExifOrientation(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    /**
     * bitmap turned clockwise by degree; the same bitmap for 0 or null.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int degree) {
        if (bitmap == null || degree % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * The largest power of two that keeps the decoded image at least reqWidth x reqHeight.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        if (reqWidth <= 0 || reqHeight <= 0) {
            return inSampleSize;
        }
        while (options.outWidth / (inSampleSize * 2) >= reqWidth && options.outHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    /**
     * Writes a width x height centre-cropped, upright thumbnail of srcPath to thumbPath.
     */
    public static void generateThumbnail(String thumbPath, String srcPath, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, options);
        options.inSampleSize = calculateInSampleSize(options, width, height);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
        if (bitmap == null) {
            return;
        }
        Bitmap thumbnail = ThumbnailUtils.extractThumbnail(rotateBitmap(bitmap, getExifOrientation(srcPath)), width, height);
        saveBitmap(thumbPath, thumbnail);
    }

    /**
     * Shrinks the image at path in place (halving its sides) until it is at most maxSizeMB.
     */
    public static void CompressAndSaveBitmap(String path, int maxSizeMB) {
        int sample = 2;
        while (getFileStorageSize(path) > maxSizeMB && sample <= 64) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            if (bitmap == null) {
                return;
            }
            saveBitmap(path, rotateBitmap(bitmap, getExifOrientation(path)));
            sample *= 2;
        }
    }

    /**
     * Copies the camera, time and place EXIF tags of source onto target.
     */
    public static void copyExif(String sourcePath, String targetPath) {
        try {
            ExifInterface source = new ExifInterface(sourcePath);
            ExifInterface target = new ExifInterface(targetPath);
            for (String tag : EXIF_TAGS) {
                String value = source.getAttribute(tag);
                if (value != null) {
                    target.setAttribute(tag, value);
                }
            }
            target.saveAttributes();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes the image at path appear in the system album.
     */
    public static void addBitmapToAlbum(Context context, String path) {
        // The album takes a copy: since Android 10 a row may not point at a file by its path.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, new File(path).getName());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            return;
        }
        try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
            Files.copy(new File(path).toPath(), out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
