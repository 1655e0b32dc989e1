package com.cyvirel.eawebview.pay;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Main-thread handler that holds its owner weakly; messages reach handleMessage(T, Message) only
 * while the owner is alive.
 */
public abstract class WeakReferenceHandler<T> extends Handler {
    private final WeakReference<T> mReference;

    public WeakReferenceHandler(T referent) {
        super(Looper.getMainLooper());
        mReference = new WeakReference<>(referent);
    }

    @Override
    public void handleMessage(Message msg) {
        T referent = mReference.get();
        if (referent != null) {
            handleMessage(referent, msg);
        }
    }

    protected abstract void handleMessage(T referent, Message msg);
}
