package com.cyvirel.x5webview.core

import java.util.concurrent.atomic.AtomicLong

/**
 * Makes the callback ids of native -> page messages. A process-wide counter keeps them unique,
 * whatever id the caller passes.
 */
object BridgeUUID {
    private val counter = AtomicLong()

    fun getUniqueIdForCallBack(id: Long): String =
        "JAVA_CB_${counter.incrementAndGet() + id}_${System.currentTimeMillis()}"
}
