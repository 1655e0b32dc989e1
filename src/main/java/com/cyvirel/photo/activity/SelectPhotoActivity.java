/*
 * Photo picker: onCreate launches the system content picker for images. onActivityResult collects
 * the picked uris, turns each into a file path with PhotoUtils, and returns at most the requested
 * number as PhotoViewObj entries before finishing.
 */
package com.cyvirel.photo.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.cyvirel.photo.model.PhotoViewObj;
import com.cyvirel.photo.utils.PhotoUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks up to "the_max_photos_that_you_can_select" images with the system picker and returns
 * their file paths as "return_data", an ArrayList of PhotoViewObj.
 */
public class SelectPhotoActivity extends Activity {

    public static final String EXTRA_MAX = "the_max_photos_that_you_can_select";

    public static final String RETURN_DATA = "return_data";

    private static final int REQUEST_PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a fresh start; after recreation the picker is already open, and its result still
        // comes back here.
        if (savedInstanceState == null) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            // Multiple selection is offered only when the max (default 9) is above 1; the picker
            // itself does not enforce the count.
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, getIntent().getIntExtra(EXTRA_MAX, 9) > 1);
            startActivityForResult(intent, REQUEST_PICK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK) {
            return;
        }
        // A cancel, or a result with no data, returns RESULT_CANCELED with no extras.
        if (resultCode != RESULT_OK || data == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        List<Uri> uris = new ArrayList<>();
        ClipData clipData = data.getClipData();
        // Multiple picks arrive as ClipData, a single pick as the intent's data.
        if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount(); i++) {
                uris.add(clipData.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        int max = getIntent().getIntExtra(EXTRA_MAX, 9);
        ArrayList<PhotoViewObj> photos = new ArrayList<>();
        for (Uri uri : uris) {
            // Extra picks are dropped: with max 3 and 5 picked, only the first 3 readable ones are
            // kept.
            if (photos.size() >= max) {
                break;
            }
            try {
                photos.add(new PhotoViewObj(PhotoUtils.getPath(this, uri)));
            } catch (IOException e) {
                // An unreadable uri is logged and skipped, so the result can hold fewer photos
                // than were picked.
                Log.e("SelectPhotoActivity", "cannot read " + uri, e);
            }
        }
        setResult(RESULT_OK, new Intent().putExtra(RETURN_DATA, photos));
        finish();
    }
}
