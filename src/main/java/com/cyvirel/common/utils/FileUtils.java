package com.cyvirel.common.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * File names and the device id file on shared storage.
 */
public class FileUtils {
    public static final String SD_DEVICE_ID_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/cyvirel";
    public static final String SD_DEVICE_ID_NAME = "device_id";

    /**
     * The last path segment of a URL, without its query or fragment.
     */
    public static String getFileName(String url) {
        String path = url.split("[?#]")[0];
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * The file's text, trimmed.
     */
    public static String loadFromSDFile(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            byte[] bytes = new byte[(int) file.length()];
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return new String(bytes, 0, read, StandardCharsets.UTF_8).trim();
        }
    }
}
