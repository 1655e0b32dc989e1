package com.cyvirel.x5webview.core;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Shared state of the bridge.
 */
public class Constant {
    /**
     * Local image ids handed to the page ("eaimg://...") -> absolute path of the file behind each.
     */
    public static final Map<String, String> mImgMappings = Collections.synchronizedMap(new HashMap<String, String>());
}
