/*
 * Finds the first WebView among its children once inflation is done, and wires the swipe gesture
 * to reload that page. ControlRefreshHandler can switch the gesture on or off through setEnabled.
 */
package com.cyvirel.x5webview.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Pull-to-refresh around the web view declared inside it: a pull reloads the page.
 */
public class RefreshWebLayout extends SwipeRefreshLayout {
    private WebView contentView;

    public RefreshWebLayout(Context context) {
        super(context);
    }

    public RefreshWebLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only direct children are searched, and the first WebView found wins; a web view nested
        // deeper is not found, which leaves contentView null.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof WebView) {
                contentView = (WebView) getChildAt(i);
                break;
            }
        }
        setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (contentView != null) {
                    contentView.reload();
                }
                // Clears the spinner at once instead of waiting for the reload to finish, so the
                // indicator never stays up.
                setRefreshing(false);
            }
        });
    }

    /**
     * The web view inside, or null when the layout declares none.
     */
    public View getContentView() {
        return contentView;
    }
}
