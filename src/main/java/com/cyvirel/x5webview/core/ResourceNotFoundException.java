package com.cyvirel.x5webview.core;

/**
 * A page resource could not be loaded; carries the details to the crash reporter.
 */
public class ResourceNotFoundException extends RuntimeException {
    public ResourceNotFoundException(String message) {
        super(message);
    }
}
