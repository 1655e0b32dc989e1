// Stand-in for Matisse (not served): only obtainPathResult, reading the result of the system picker.
package com.zhihu.matisse;

import android.app.ActivityThread;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Turns an image picker result into file paths.
 */
public final class Matisse {

    private static final String EXTRA_RESULT_SELECTION_PATH = "extra_result_selection_path";

    private Matisse() {
    }

    /**
     * The file paths of the picked images: the "extra_result_selection_path" list when present,
     * else the path of data.getData() (a content uri is first copied into the cache dir).
     */
    public static List<String> obtainPathResult(Intent data) throws IOException {
        List<String> paths = data.getStringArrayListExtra(EXTRA_RESULT_SELECTION_PATH);
        if (paths != null) {
            return paths;
        }
        paths = new ArrayList<>();
        Uri uri = data.getData();
        if (uri == null) {
            return paths;
        }
        if ("file".equals(uri.getScheme())) {
            paths.add(uri.getPath());
            return paths;
        }
        // The call carries no context: the running application gives the resolver and cache dir.
        Context context = ActivityThread.currentApplication();
        File file = new File(context.getCacheDir(), "matisse_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                throw new IOException("cannot open " + uri);
            }
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
        paths.add(file.getAbsolutePath());
        return paths;
    }
}
