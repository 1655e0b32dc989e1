/*
 * Holds the three text views of the photo-source dialog, looked up once by id from the inflated
 * root so callers can attach click listeners without searching the view tree again.
 */
package com.cyvirel.tms.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.cyvirel.tms.R;

/**
 * Binding of ea_head_dialog_selector: the take photo / pick album / cancel buttons.
 */
public class EaHeadDialogSelectorBinding extends ViewDataBinding {

    public final TextView tvCancel;

    public final TextView tvTakePhoto;

    public final TextView tvSelectPic;

    public EaHeadDialogSelectorBinding(View root) {
        super(root);
        // Each field is null if the root has no view with that id, so the layout must contain all
        // three ids.
        tvCancel = root.findViewById(R.id.tvCancel);
        tvTakePhoto = root.findViewById(R.id.tvTakePhoto);
        tvSelectPic = root.findViewById(R.id.tvSelectPic);
    }
}
