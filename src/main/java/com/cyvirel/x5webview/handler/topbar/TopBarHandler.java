package com.cyvirel.x5webview.handler.topbar;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cyvirel.common.handler.MainLooper;
import com.cyvirel.x5webview.core.interfaces.CallBackFunction;
import com.cyvirel.x5webview.handler.BridgeHandlerParser;
import com.cyvirel.x5webview.handler.BridgeHandlerParserModel;
import com.cyvirel.x5webview.handler.DefaultHandler;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * "topbarHandler": the page sets its top-bar items (params.items: [{nativeDirection, text,
 * textcolor, icon, background}]); a tap on an item's side is sent to the page's "topbarClick"
 * handler as {"direction": ...}.
 */
public class TopBarHandler extends DefaultHandler {
    /**
     * The directions the page put an item on.
     */
    private final Set<String> directions = Collections.synchronizedSet(new HashSet<String>());

    @Override
    public String getHandlerName() {
        return "topbarHandler";
    }

    @Override
    public void handle(String data, CallBackFunction function) throws Exception {
        BridgeHandlerParserModel model = BridgeHandlerParser.convert(data);
        if (model == null) {
            return;
        }
        JSONArray items = model.getParamsObj().getJSONArray("items");
        if (items == null) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            JSONObject item = items.getJSONObject(i);
            final TopBarModel top = new TopBarModel();
            top.setNativeDirection(item.getString("nativeDirection"));
            top.setText(item.getString("text"));
            top.setTextcolor(item.getString("textcolor"));
            top.setIcon(item.getString("icon"));
            top.setBackground(item.getString("background"));
            if (top.getNativeDirection() != null) {
                directions.add(top.getNativeDirection());
            }
            MainLooper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (bridgeHandlerParam != null && bridgeHandlerParam.getTopBarUiCallBack() != null) {
                        bridgeHandlerParam.getTopBarUiCallBack().onTopBarUpdate(top);
                    }
                }
            });
        }
    }

    /**
     * Tells the page its item on direction was tapped. False when the page has no item there.
     */
    public boolean onTopBarItemClick(String direction) {
        if (!directions.contains(direction) || bridgeHandlerParam == null) {
            return false;
        }
        JSONObject data = new JSONObject();
        data.put("direction", direction);
        bridgeHandlerParam.getJsBridge().send(data, null, "topbarClick");
        return true;
    }
}
