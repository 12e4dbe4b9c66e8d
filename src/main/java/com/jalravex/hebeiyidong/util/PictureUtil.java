/*
 * Resolves an image Uri from the gallery to a file path on disk.
 */
package com.jalravex.hebeiyidong.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * 图片路径工具
 */
public class PictureUtil {

    /**
     * 把图库返回的 Uri（4.4 起可能是 document Uri）转成文件路径，查不到时返回 null
     */
    public static String getPath(Context context, Uri uri) {
        // file Uris already carry the path, so no query is needed.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (DocumentsContract.isDocumentUri(context, uri)
                && "com.android.providers.media.documents".equals(uri.getAuthority())) {
            // id 形如 "image:123"
            String id = DocumentsContract.getDocumentId(uri).split(":")[1];
            // "image:123" gives id "123", which is appended to the external images Uri and queried
            // like any other content Uri.
            return getDataColumn(context,
                    ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Long.parseLong(id)));
        }
        // Any other Uri is queried directly; the result is null when the provider has no data
        // column or no row.
        return getDataColumn(context, uri);
    }

    /**
     * Reads the data column of the first row; returns null on an empty cursor or any exception,
     * and always closes the cursor.
     */
    private static String getDataColumn(Context context, Uri uri) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri,
                    new String[] { MediaStore.Images.Media.DATA }, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
