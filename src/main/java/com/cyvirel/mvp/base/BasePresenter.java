package com.cyvirel.mvp.base;

/**
 * Base of the presenters: keeps the view it works for.
 */
public class BasePresenter<V> {
    private V view;

    public void takeView(V view) {
        this.view = view;
        onTakeView(view);
    }

    public V getView() {
        return view;
    }

    /**
     * Called when the view is ready.
     */
    protected void onTakeView(V view) {
    }
}
