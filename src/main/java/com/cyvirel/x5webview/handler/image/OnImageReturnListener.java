package com.cyvirel.x5webview.handler.image;

import java.util.List;

/**
 * Gets the file paths of the images the user picked or took.
 */
public interface OnImageReturnListener {
    void onImageReturn(List<String> imagePaths);
}
