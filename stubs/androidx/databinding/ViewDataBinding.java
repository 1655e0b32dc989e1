/*
 * Stand-in for the data binding runtime (not served): the base of the hand-written binding
 * classes. Each binding keeps its layout's root view and finds its views in its (View root)
 * constructor.
 */
package androidx.databinding;

import android.view.View;

public abstract class ViewDataBinding {
    private final View root;

    protected ViewDataBinding(View root) {
        this.root = root;
    }

    public View getRoot() {
        return root;
    }
}
