/*
 * Immutable pair made by BridgeHandlerParser.convert. apiName may be null, but paramsObj from
 * convert is never null; at worst it is an empty object.
 */
package com.cyvirel.x5webview.handler;

import com.alibaba.fastjson.JSONObject;

/**
 * One page call: the api name and its parameters.
 */
public class BridgeHandlerParserModel {
    private final String apiName;
    private final JSONObject paramsObj;

    public BridgeHandlerParserModel(String apiName, JSONObject paramsObj) {
        this.apiName = apiName;
        this.paramsObj = paramsObj;
    }

    public String getApiName() {
        return apiName;
    }

    public JSONObject getParamsObj() {
        return paramsObj;
    }
}
