package com.cyvirel.x5webview.handler;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * Reads the one message format all handlers share: {"apiName": "...", "params": {...}}.
 * params may also come as JSON text; a missing params gives an empty object.
 */
public class BridgeHandlerParser {

    /**
     * Returns null when data is not a JSON object.
     */
    public static BridgeHandlerParserModel convert(String data) {
        JSONObject message;
        try {
            message = JSON.parseObject(data);
        } catch (Exception e) {
            return null;
        }
        if (message == null) {
            return null;
        }
        Object params = message.get("params");
        JSONObject paramsObj;
        if (params instanceof JSONObject) {
            paramsObj = (JSONObject) params;
        } else if (params instanceof String) {
            paramsObj = JSON.parseObject((String) params);
        } else {
            paramsObj = null;
        }
        return new BridgeHandlerParserModel(message.getString("apiName"), paramsObj == null ? new JSONObject() : paramsObj);
    }
}
