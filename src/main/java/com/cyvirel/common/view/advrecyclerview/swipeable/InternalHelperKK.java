/*
 * Clears the update listener on a view's property animator by setting it to null.
 */
package com.cyvirel.common.view.advrecyclerview.swipeable;

import android.view.View;

/**
 * Internal helper class
 */
class InternalHelperKK {
    public static void clearViewPropertyAnimatorUpdateListener(View view) {
        view.animate().setUpdateListener(null);
    }
}
