// Stand-in for the image compressor library (not served): Compress.Companion.with(context, file).strategy(...).
package me.shouheng.compress;

import android.content.Context;

import java.io.File;

import me.shouheng.compress.strategy.Compressor;

/**
 * Entry point: binds the picture to compress to a compression strategy.
 */
public final class Compress {

    public static final Companion Companion = new Companion();

    private final Context context;

    private final File file;

    private Compress(Context context, File file) {
        this.context = context;
        this.file = file;
    }

    public Compressor strategy(Compressor compressor) {
        return compressor.source(context, file);
    }

    /**
     * Kotlin-style companion, so callers write Compress.Companion.with(...).
     */
    public static final class Companion {

        private Companion() {
        }

        public Compress with(Context context, File file) {
            return new Compress(context, file);
        }
    }
}
