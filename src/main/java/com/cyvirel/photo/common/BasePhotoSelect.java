package com.cyvirel.photo.common;

import android.app.Activity;
import android.app.AlertDialog;

import com.cyvirel.photo.utils.PhotoUtils;

/**
 * Plain dialog offering to take a photo (result code 2011) or pick one from the album (101).
 */
public class BasePhotoSelect {

    public static final int REQUEST_CODE_ALBUM = 101;

    private final Activity activity;

    private final PhotoUtils photoUtils;

    public BasePhotoSelect(Activity activity) {
        this.activity = activity;
        this.photoUtils = new PhotoUtils(activity, REQUEST_CODE_ALBUM, true);
    }

    public void show() {
        photoUtils.clearList();
        new AlertDialog.Builder(activity)
                .setItems(new String[]{"拍照", "从相册选择"}, (dialog, which) -> {
                    if (which == 0) {
                        photoUtils.takePhoto();
                    } else {
                        photoUtils.pickAlbum();
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
