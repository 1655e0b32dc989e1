/*
 * Shows a short toast by passing the message to ToastUtils.
 */
package com.cyvirel.common.view;

import com.ea.net.utils.ToastUtils;

/**
 * A short toast.
 */
public class MyToast {
    public static void show(String msg) {
        ToastUtils.show(msg);
    }
}
