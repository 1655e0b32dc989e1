/*
 * Holds the three frames of the base fragment layout (header, content and bottom), found by id in
 * root once, at construction. The fields are final, so a new root view needs a new binding.
 */
package com.cyvirel.x5webview.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.ViewDataBinding;

import com.cyvirel.x5webview.R;

/**
 * Binding of layout webview_base_fragment.
 */
public class WebviewBaseFragmentBinding extends ViewDataBinding {
    public final FrameLayout customHeader;
    public final FrameLayout customContent;
    public final FrameLayout customBottom;

    public WebviewBaseFragmentBinding(View root) {
        super(root);
        customHeader = root.findViewById(R.id.customHeader);
        customContent = root.findViewById(R.id.customContent);
        customBottom = root.findViewById(R.id.customBottom);
    }
}
