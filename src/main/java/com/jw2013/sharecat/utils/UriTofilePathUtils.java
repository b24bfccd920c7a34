package com.jw2013.sharecat.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Finds the file behind a picked image's URI.
 */
public class UriTofilePathUtils {

    /**
     * The path of a file URI, or the data column of a content URI; null when there is none.
     */
    public static String getFilePathByUri(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            String[] projection = {MediaStore.Images.Media.DATA};
            Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null) {
                try {
                    int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    if (column >= 0 && cursor.moveToFirst()) {
                        return cursor.getString(column);
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        return null;
    }
}
