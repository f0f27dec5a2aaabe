package com.welveza.discussioncircle.photo.domain;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An image of the album (or, from a grouped query, an album folder with its image count), and its
 * place in the picker: index is its selection order (0: not selected), position its grid row.
 */
public class ImageObjectVO {
    public String id;
    public String bucket_display_name;
    public String bucket_id;
    public String display_name;
    public String data;
    public String thumbnail;
    /** Images in the folder, as text; set by the grouped folder query. */
    public String count;
    public int index;
    public int position;

    /**
     * The album's thumbnails, by the image they belong to.
     */
    public static ArrayList<ThumbnailVO> loadThumbnail(Context context) {
        ArrayList<ThumbnailVO> thumbnails = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA},
                null, null, null);
        if (cursor == null) {
            return thumbnails;
        }
        try {
            while (cursor.moveToNext()) {
                ThumbnailVO vo = new ThumbnailVO();
                vo.imageId = cursor.getString(0);
                vo.data = cursor.getString(1);
                thumbnails.add(vo);
            }
        } finally {
            cursor.close();
        }
        return thumbnails;
    }

    public static List<ImageObjectVO> readCursor(Cursor cursor) {
        return readCursor(cursor, null);
    }

    /**
     * The rows of a MediaStore image query (columns it lacks stay null), each with its thumbnail
     * when thumbnails are given. A null cursor gives an empty list; the cursor is not closed.
     */
    public static List<ImageObjectVO> readCursor(Cursor cursor, ArrayList<ThumbnailVO> thumbnails) {
        List<ImageObjectVO> list = new ArrayList<>();
        if (cursor == null) {
            return list;
        }
        Map<String, String> thumbnailByImage = new HashMap<>();
        if (thumbnails != null) {
            for (ThumbnailVO vo : thumbnails) {
                thumbnailByImage.put(vo.imageId, vo.data);
            }
        }
        while (cursor.moveToNext()) {
            ImageObjectVO vo = new ImageObjectVO();
            vo.id = string(cursor, MediaStore.Images.Media._ID);
            vo.bucket_display_name = string(cursor, MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            vo.bucket_id = string(cursor, MediaStore.Images.Media.BUCKET_ID);
            vo.display_name = string(cursor, MediaStore.Images.Media.DISPLAY_NAME);
            vo.data = string(cursor, MediaStore.Images.Media.DATA);
            vo.count = string(cursor, MediaStore.Images.Media._COUNT);
            vo.thumbnail = thumbnailByImage.get(vo.id);
            list.add(vo);
        }
        return list;
    }

    private static String string(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? null : cursor.getString(index);
    }
}
