package com.cyvirel.eawebview.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Smaller copies of pictures, used for further QR code decoding attempts.
 */
public class BitmapUtil {

    public static Bitmap getSmallerBitmap(Bitmap bitmap) {
        return fit(bitmap, 800);
    }

    public static Bitmap getSmallerBitmap2(Bitmap bitmap) {
        return fit(bitmap, 600);
    }

    public static Bitmap getSmallerBitmap3(Bitmap bitmap) {
        return fit(bitmap, 400);
    }

    /**
     * Scales the bitmap down so its longer side is at most maxSide; smaller ones are returned as they are.
     */
    private static Bitmap fit(Bitmap bitmap, int maxSide) {
        if (bitmap == null) {
            return null;
        }
        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longer <= maxSide) {
            return bitmap;
        }
        float scale = (float) maxSide / longer;
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    /**
     * File path of a file:// uri, or the MediaStore DATA column of a content:// uri; null when unknown.
     */
    public static String getPicturePathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (!"content".equals(uri.getScheme())) {
            return null;
        }
        String[] projection = {MediaStore.Images.Media.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                return index >= 0 ? cursor.getString(index) : null;
            }
        }
        return null;
    }

    /**
     * Decodes the picture at path with its longer side reduced to at most 1000 px; null for a missing file.
     */
    public static Bitmap compressPicture(String path) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > 1000) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
