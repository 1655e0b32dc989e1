/*
 * Handles the page's openMap call. It lists the installed navigation apps in a dialog and opens
 * the chosen one at the coordinates from the call's params. The static label list only grows, and
 * MainActivity.instance shares the same list. The dialog's click listener maps the tapped label
 * back to the matching MapUtil launcher. Any other apiName is ignored, and no call sends a reply
 * to the page.
 */
package com.cyvirel.eawebview.util;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.cyvirel.common.view.MyToast;
import com.cyvirel.tms.MainActivity;
import com.cyvirel.x5webview.core.interfaces.CallBackFunction;
import com.cyvirel.x5webview.handler.BridgeHandlerParser;
import com.cyvirel.x5webview.handler.BridgeHandlerParserModel;
import com.cyvirel.x5webview.handler.DefaultHandler;

import java.util.ArrayList;

public class MapUtilHandler extends DefaultHandler {
    /**
     * Shared across calls and only appended to; the indexOf checks keep each label at most once.
     */
    private static ArrayList<String> arrayList = new ArrayList<String>();

    public static void showActionSheet(JSONObject parm) {
        if (OpenMap.isGdMapInstalled() && arrayList.indexOf("高德地图") == -1) {
            arrayList.add("高德地图");
        }
        if (OpenMap.isBaiduMapInstalled() && arrayList.indexOf("百度地图") == -1) {
            arrayList.add("百度地图");
        }
        if (OpenMap.isTencentMapInstalled() && arrayList.indexOf("腾讯地图") == -1) {
            arrayList.add("腾讯地图");
        }
        // The assignment hands MainActivity the same list object, so labels added here later are
        // seen there too.
        if (arrayList.size() > 0) {
            MainActivity.instance.arrayList = arrayList;
            String[] itemString = arrayList.toArray(new String[0]);
                // Params are read only when an item is tapped. type, lat and lng must be numeric
                // strings, such as type "1", lat "31.2" and lng "121.5", because Integer.valueOf
                // and Double.valueOf throw on null or other text.
                showActionSheet(itemString, (dialog, which) -> {
                    String mapName = itemString[which];
                    String type = parm.getString("type");
                    String lng = parm.getString("lng");
                    String dname = parm.getString("name");
                    String lat = parm.getString("lat");
                    Log.d("2222222222", parm.toJSONString());
                    // Switches on the tapped label, so these cases must match the labels added
                    // above exactly.
                    switch (mapName) {
                        case "高德地图":
                            MapUtil.Companion.openGaoDeMap(Integer.valueOf(type), Double.valueOf(lat), Double.valueOf(lng), dname, MainActivity.instance);
                            break;
                        case "腾讯地图":
                            MapUtil.Companion.openTxMap(Integer.valueOf(type), Double.valueOf(lat), Double.valueOf(lng), dname, MainActivity.instance);
                            break;
                        case "百度地图":
                            MapUtil.Companion.openBaiDuMap(Integer.valueOf(type), Double.valueOf(lat), Double.valueOf(lng), dname, MainActivity.instance);
                            break;
                    }

                });
        } else {
            // With no app found, a toast is shown and no dialog opens.
            MyToast.show("请先安装地图");
        }
    }

    public static void showActionSheet(String[] array, DialogInterface.OnClickListener listener) {
        // Uses the web fragment's context. The cancel button has no listener, so tapping it or
        // outside the dialog only dismisses it.
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.instance.webFragment.getContext());
        builder.setItems(array, listener);
        builder.setNegativeButton("取消", null);
        builder.setCancelable(true);
        builder.create().show();
    }

    @Override
    public String getHandlerName() {
        return "mapUtilHandler";
    }


    @Override
    public void handle(String data, final CallBackFunction function) throws Exception {
        BridgeHandlerParserModel model = BridgeHandlerParser.convert(data);
        if (model == null) return;
        String apiName = model.getApiName();
        JSONObject paramsObj = model.getParamsObj();

        if (apiName == null) return;
        switch (apiName) {
            case "openMap":
                showActionSheet(paramsObj);
                break;
        }
    }
}
