/*
 * Shows a full-width sheet anchored to the bottom of the screen with three choices: cancel, take a
 * photo, or pick a picture. onCreate inflates the bound layout and sets it as content, then
 * adjusts the window and wires the taps. Every tap first dismisses the dialog. The two photo
 * choices then forward to the ClickIconListener given through setIconListener. That listener must
 * be set before the user taps either photo choice, because both handlers call it without a check.
 */
package com.cyvirel.eawebview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.databinding.DataBindingUtil;

import com.cyvirel.tms.R;
import com.cyvirel.tms.databinding.EaHeadDialogSelectorBinding;

public class PictureIconDialog extends Dialog {

    /**
     * The listener is read only at tap time, so it can be set at any point before a tap, including
     * after onCreate.
     */
    private ClickIconListener iconListener;

    public void setIconListener(ClickIconListener iconListener) {
        this.iconListener = iconListener;
    }

    public PictureIconDialog(Context context) {
        super(context, R.style.DialogStyle);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EaHeadDialogSelectorBinding dataBinding = DataBindingUtil.inflate(LayoutInflater.from(getContext()),R.layout.ea_head_dialog_selector,null,false);
        setContentView(dataBinding.getRoot());
        setAttributes();
        addEvents(dataBinding);
    }

    private void addEvents(EaHeadDialogSelectorBinding dataBinding) {
        dataBinding.tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        dataBinding.tvTakePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss runs before the callback, so whatever the listener starts, such as
                // another activity, begins with the sheet already closing.
                dismiss();
                iconListener.onClickTakePhoto();
            }
        });
        dataBinding.tvSelectPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                iconListener.onClickSelectPhoto();
            }
        });
    }


    /**
     * Anchors the window at the bottom and applies the slide animation style. Sizes it to full
     * width and content height, and dims the screen behind it by 0.65 on the 0 to 1 dim scale.
     */
    private void setAttributes() {
        Window dialogWindow = this.getWindow();
        if (dialogWindow != null) {
            dialogWindow.setGravity(Gravity.BOTTOM);
            dialogWindow.setWindowAnimations(R.style.DialogStyle_BottomAnimation);
            // Clearing the decor padding lets the MATCH_PARENT width reach both screen edges
            // instead of stopping at the decor view's insets.
            dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams attr = dialogWindow.getAttributes();
            attr.width = ViewGroup.LayoutParams.MATCH_PARENT;
            attr.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            attr.dimAmount = 0.65f;                 //黑暗度
            dialogWindow.setAttributes(attr);
        }
    }

    /**
     * Only the two photo choices report back; cancel just closes the sheet.
     */
    public interface ClickIconListener {
        void onClickTakePhoto();

        void onClickSelectPhoto();
    }


}
