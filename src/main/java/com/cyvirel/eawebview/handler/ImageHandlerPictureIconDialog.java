/*
 * Ties the photo sheet's two choices to a PhotoUtils helper built from the host activity and a
 * request code: take photo calls takePhoto and select calls pickAlbum. Every show also calls
 * clearList on the helper.
 */
package com.cyvirel.eawebview.handler;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.cyvirel.eawebview.dialog.PictureIconDialog;
import com.cyvirel.photo.utils.PhotoUtils;

public class ImageHandlerPictureIconDialog extends PictureIconDialog {
    private PhotoUtils photoHelper;

    public ImageHandlerPictureIconDialog(Context context, int requestCode) {
        super(context);
        // The context is cast to Activity, so this dialog must be built with an Activity and not
        // an application context.
        photoHelper = new PhotoUtils((Activity) context, requestCode, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setIconListener(new PictureIconDialog.ClickIconListener() {
            @Override
            public void onClickTakePhoto() {
                photoHelper.takePhoto();
            }

            @Override
            public void onClickSelectPhoto() {
                photoHelper.pickAlbum();
            }
        });
    }

    @Override
    public void show() {
        super.show();
        photoHelper.clearList();
    }
}
