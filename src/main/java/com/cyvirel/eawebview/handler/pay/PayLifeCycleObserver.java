/*
 * Releases the BasePay last passed to setBasePay when the observed owner is destroyed; setting a
 * new one replaces the old one without releasing it.
 */
package com.cyvirel.eawebview.handler.pay;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.cyvirel.eawebview.pay.BasePay;

/**
 * Releases the last payment when the activity is destroyed.
 */
public class PayLifeCycleObserver implements DefaultLifecycleObserver {
    private BasePay mBasePay;

    public void setBasePay(BasePay basePay) {
        mBasePay = basePay;
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        if (mBasePay != null) {
            mBasePay.release();
            // Cleared so that a second onDestroy does not release it again.
            mBasePay = null;
        }
    }
}
