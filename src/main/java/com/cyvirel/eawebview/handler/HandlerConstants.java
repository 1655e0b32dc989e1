/*
 * Holds the log tag shared by the bridge handler classes.
 */
package com.cyvirel.eawebview.handler;

public class HandlerConstants {
    public static final String TAG = "HandlerJS";
}
