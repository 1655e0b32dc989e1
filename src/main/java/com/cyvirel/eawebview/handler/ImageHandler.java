package com.cyvirel.eawebview.handler;

/**
 * The app's "imageHandler": the bridge's image handler with the bottom picture dialog as chooser
 * (photo results come back with 2011, album results with REQUEST_CODE_CHOOSE).
 */
public class ImageHandler extends com.cyvirel.x5webview.handler.image.ImageHandler {

    private ImageHandlerPictureIconDialog pictureIconDialog;

    @Override
    public void showChooseView() {
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        if (pictureIconDialog == null) {
            pictureIconDialog = new ImageHandlerPictureIconDialog(mActivity, REQUEST_CODE_CHOOSE);
        }
        pictureIconDialog.show();
    }
}
