// Stand-in for the image compressor library (not served): real compression with Bitmap.
package me.shouheng.compress.strategy;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import io.reactivex.Flowable;

/**
 * Decodes the picture with its longer side at most 1280 px and writes it as a JPEG (quality 75)
 * into the cache dir.
 */
public class Compressor {

    private static final int MAX_SIDE = 1280;

    private static final int QUALITY = 75;

    private Context context;

    private File file;

    Compressor() {
    }

    public Compressor source(Context context, File file) {
        this.context = context;
        this.file = file;
        return this;
    }

    /**
     * Accepted for the callers; this stand-in always fits the longer side.
     */
    public Compressor setScaleMode(int scaleMode) {
        return this;
    }

    /**
     * Emits the compressed file when subscribed.
     */
    public Flowable<File> asFlowable() {
        return Flowable.fromCallable(this::compress);
    }

    private File compress() throws IOException {
        String path = file.getAbsolutePath();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            throw new IOException("not a picture: " + path);
        }
        File out = File.createTempFile("compress_", ".jpg", context.getCacheDir());
        try (OutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, stream);
        }
        bitmap.recycle();
        return out;
    }
}
