/*
 * Queries the media store for every external image, newest first by date added, and returns each
 * one's file path and display name as an ImageItem.
 */
package com.lornera.duilu.album;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册数据：从媒体库读出设备上的图片，新的在前
 */
public class AlbumData {

    public static List<ImageItem> loadImages(Context context) {
        List<ImageItem> items = new ArrayList<ImageItem>();
        ContentResolver resolver = context.getContentResolver();
        String[] columns = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME};
        Cursor cursor = null;
        try {
            cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null,
                    MediaStore.Images.Media.DATE_ADDED + " DESC");
            // The resolver can return null, in which case the method returns an empty list.
            if (cursor != null) {
                int dataIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                int nameIndex = cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
                // Rows are read in cursor order, so the list keeps the query's newest-first order.
                while (cursor.moveToNext()) {
                    ImageItem item = new ImageItem();
                    item.imagePath = cursor.getString(dataIndex);
                    item.title = cursor.getString(nameIndex);
                    items.add(item);
                }
            }
        } finally {
            // The cursor is closed even when reading a row throws, and only if the query returned
            // one.
            if (cursor != null) {
                cursor.close();
            }
        }
        return items;
    }
}
