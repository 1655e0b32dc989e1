/*
 * Plain stand-in for the freight platform's location SDK (a government server, not served).
 */
package com.hdgq.locationlib.listener;

import com.hdgq.locationlib.entity.ShippingNoteInfo;

import java.util.List;

/**
 * Result of send; a failure also gives the notes it concerns.
 */
public interface OnSendResultListener {

    void onSuccess(List<ShippingNoteInfo> shippingNoteInfos);

    void onFailure(String code, String msg, List<ShippingNoteInfo> shippingNoteInfos);
}
