/*
 * Looks up the two views of the content layout by id, once, at construction: the pull-to-refresh
 * wrapper and the frame flVideo.
 */
package com.cyvirel.x5webview.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.ViewDataBinding;

import com.cyvirel.x5webview.R;
import com.cyvirel.x5webview.core.widget.RefreshWebLayout;

/**
 * Binding of layout webview_base_content.
 */
public class WebviewBaseContentBinding extends ViewDataBinding {
    public final RefreshWebLayout refreshWebLayout;
    public final FrameLayout flVideo;

    public WebviewBaseContentBinding(View root) {
        super(root);
        // findViewById gives null for an id that root lacks, so either field can be null.
        refreshWebLayout = root.findViewById(R.id.refreshWebLayout);
        flVideo = root.findViewById(R.id.flVideo);
    }
}
