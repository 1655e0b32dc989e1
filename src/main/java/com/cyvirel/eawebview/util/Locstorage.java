package com.cyvirel.eawebview.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;

import java.util.Map;

/**
 * Named settings stores: each name is its own SharedPreferences file, each value is kept as JSON
 * text, so JSON.parseObject / JSON.parseArray of what getSettingNote returns gives back what was
 * saved. A key saved as null is removed and reads back as null.
 */
public class Locstorage {

    /**
     * The JSON text stored under key in the store name, or null when there is none.
     */
    public static String getSettingNote(Context context, String name, String key) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE).getString(key, null);
    }

    /**
     * Writes every entry of values into the store name; keys not in values are left as they are.
     */
    public static void saveSettingNote(Context context, String name, Map<String, Object> values) {
        SharedPreferences.Editor editor = context.getSharedPreferences(name, Context.MODE_PRIVATE).edit();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            if (entry.getValue() == null) {
                editor.remove(entry.getKey());
            } else {
                editor.putString(entry.getKey(), JSON.toJSONString(entry.getValue()));
            }
        }
        editor.apply();
    }
}
