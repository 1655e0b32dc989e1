/*
 * Finds the toolbar's views by id, once, at construction: the toolbar itself, its center
 * container, and its left and right sides, each with a default area and a custom area, plus the
 * text views and the left image.
 */
package com.cyvirel.x5webview.databinding;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.cyvirel.x5webview.R;

/**
 * Binding of layout webview_base_toolbar.
 */
public class WebviewBaseToolbarBinding extends ViewDataBinding {
    /**
     * These are typed as ViewGroup, so the layout may use any container class for these areas.
     */
    public final ViewGroup toolbar;
    public final ViewGroup rlLeftToolBarDefault;
    public final ViewGroup rlLeftToolBarCustomArea;
    public final ViewGroup rlCenterToolBar;
    public final ViewGroup rlRightToolBarCustomArea;
    public final ViewGroup rlRightToolBarDefault;
    /**
     * findViewById's generic result is cast on assignment, so a view of another class under one of
     * these ids throws ClassCastException here.
     */
    public final TextView tvClose;
    public final TextView tbLeftTv;
    public final TextView tbCenterTv;
    public final TextView tbRightTv;
    public final ImageView ivLeft;

    public WebviewBaseToolbarBinding(View root) {
        super(root);
        toolbar = root.findViewById(R.id.toolbar);
        rlLeftToolBarDefault = root.findViewById(R.id.rlLeftToolBarDefault);
        rlLeftToolBarCustomArea = root.findViewById(R.id.rlLeftToolBarCustomArea);
        rlCenterToolBar = root.findViewById(R.id.rlCenterToolBar);
        rlRightToolBarCustomArea = root.findViewById(R.id.rlRightToolBarCustomArea);
        rlRightToolBarDefault = root.findViewById(R.id.rlRightToolBarDefault);
        tvClose = root.findViewById(R.id.tvClose);
        tbLeftTv = root.findViewById(R.id.tbLeftTv);
        tbCenterTv = root.findViewById(R.id.tbCenterTv);
        tbRightTv = root.findViewById(R.id.tbRightTv);
        ivLeft = root.findViewById(R.id.ivLeft);
    }
}
