/*
 * Stand-in for the data binding runtime (not served): inflates a layout and builds its binding.
 * The binding class is named by the android:tag of the layout's root view and is made through
 * its public (View root) constructor.
 */
package androidx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class DataBindingUtil {

    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId, ViewGroup parent, boolean attachToParent) {
        View root;
        if (attachToParent) {
            // inflate returns the parent here; the layout's root is the view just added to it
            inflater.inflate(layoutId, parent, true);
            root = parent.getChildAt(parent.getChildCount() - 1);
        } else {
            root = inflater.inflate(layoutId, parent, false);
        }
        Object tag = root.getTag();
        if (!(tag instanceof String)) {
            throw new IllegalArgumentException("layout has no binding class as root tag: " + layoutId);
        }
        try {
            return (T) Class.forName((String) tag).getConstructor(View.class).newInstance(root);
        } catch (Exception e) {
            throw new IllegalArgumentException("cannot create binding " + tag, e);
        }
    }
}
