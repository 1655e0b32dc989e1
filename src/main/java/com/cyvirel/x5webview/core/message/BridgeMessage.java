/*
 * Carries one message between native code and the page and converts it to and from fastjson
 * objects. toJson writes only the non-null fields, so a request and an answer carry different
 * keys. toArrayList reads the page's queue back field by field. Both directions use the same five
 * key constants, so renaming a constant changes the format on both sides.
 */
package com.cyvirel.x5webview.core.message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One bridge message, in either direction. A request carries handlerName, data and (when it wants
 * an answer) callbackId; an answer carries responseId (the request's callbackId) and responseData.
 */
public class BridgeMessage {
    private static final String DATA = "data";
    private static final String CALLBACK_ID = "callbackId";
    private static final String HANDLER_NAME = "handlerName";
    private static final String RESPONSE_ID = "responseId";
    private static final String RESPONSE_DATA = "responseData";

    /**
     * data and responseData are typed Object so they can hold whatever was parsed or set: a JSON
     * object, an array, a string or a number.
     */
    private Object data;
    private String callbackId;
    private String handlerName;
    private String responseId;
    private Object responseData;

    public BridgeMessage() {
    }

    /**
     * An answer to the request whose callbackId was responseId.
     */
    public BridgeMessage(String responseId, String responseData) {
        // responseData is stored as the given String, so toJson writes it as a JSON string, not as
        // nested JSON.
        this.responseId = responseId;
        this.responseData = responseData;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public String getCallbackId() {
        return callbackId;
    }

    public void setCallbackId(String callbackId) {
        this.callbackId = callbackId;
    }

    public String getHandlerName() {
        return handlerName;
    }

    public void setHandlerName(String handlerName) {
        this.handlerName = handlerName;
    }

    public String getResponseId() {
        return responseId;
    }

    public void setResponseId(String responseId) {
        this.responseId = responseId;
    }

    public Object getResponseData() {
        return responseData;
    }

    public void setResponseData(Object responseData) {
        this.responseData = responseData;
    }

    /**
     * The message as JSON, with only the fields that are set.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        putIfSet(json, DATA, data);
        putIfSet(json, CALLBACK_ID, callbackId);
        putIfSet(json, HANDLER_NAME, handlerName);
        putIfSet(json, RESPONSE_ID, responseId);
        putIfSet(json, RESPONSE_DATA, responseData);
        return json;
    }

    private static void putIfSet(JSONObject json, String key, Object value) {
        // Null means unset. Such keys are left out, so toJson on a message built with the
        // no-argument constructor gives {}.
        if (value != null) {
            json.put(key, value);
        }
    }

    /**
     * Reads the page's queue: a JSON array of messages.
     */
    public static List<BridgeMessage> toArrayList(String json) {
        List<BridgeMessage> list = new ArrayList<>();
        JSONArray array = JSON.parseArray(json);
        // A null parse result, for example from null text, gives an empty list instead of failing.
        if (array == null) {
            return list;
        }
        for (int i = 0; i < array.size(); i++) {
            // Each element is read as a JSON object; a missing key leaves the matching field null.
            // For example, an answer element gives a null handlerName and a null callbackId.
            JSONObject item = array.getJSONObject(i);
            BridgeMessage m = new BridgeMessage();
            // The payloads keep whatever type fastjson parsed, such as JSONObject or String, and
            // are not converted.
            m.setData(item.get(DATA));
            m.setCallbackId(item.getString(CALLBACK_ID));
            m.setHandlerName(item.getString(HANDLER_NAME));
            m.setResponseId(item.getString(RESPONSE_ID));
            m.setResponseData(item.get(RESPONSE_DATA));
            list.add(m);
        }
        return list;
    }
}
