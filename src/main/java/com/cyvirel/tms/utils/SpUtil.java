/*
 * Wraps one app-wide SharedPreferences file in a lazily created singleton, with typed getters and
 * setters for strings, booleans and longs, plus batch variants. Every write opens a new editor and
 * ends with apply(), so later reads in this process see the change at once while the disk write
 * runs asynchronously. Missing keys read back as an empty string or false, and batch methods skip
 * empty keys.
 */
package com.cyvirel.tms.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.cyvirel.eawebview.EaApplication;

import java.util.Map;

/**
 * 本地存储工具类
 * （1）本地存储方法允许单个设置
 * （2）本地存储方法允许多个对象一起操作，注意Key-Value对应
 */

public class SpUtil {
    /**
     * These strings are the actual stored key names, so changing a string orphans data already
     * saved under the old key.
     */
    public static final String TOKEN = "token";
    public static final String UID = "uid";
    public static final String AppUserId = "appUserId";

    private SharedPreferences mSharedPreferences;

    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance to other
     * threads.
     */
    private static volatile SpUtil sInstance;

    private SpUtil() {
        // EaApplication.sInstance must be set before the first getInstance call, or this line
        // throws a NullPointerException.
        mSharedPreferences = EaApplication.sInstance.getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE);
    }


    public static SpUtil getInstance() {
        // The unsynchronized first check keeps later calls lock-free, and the second check inside
        // the lock stops two threads that both saw null from building two instances.
        if (sInstance == null) {
            synchronized (SpUtil.class) {
                if (sInstance == null) {
                    sInstance = new SpUtil();
                }
            }
        }
        return sInstance;
    }

    /**
     * 单个String值设置接口
     */
    public void setStringValue(String key, String value) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(key, value);
        editor.apply();
    }


    /**
     * 单个string值获取接口，默认值为空串
     */
    public String getStringValue(String key) {
        return mSharedPreferences.getString(key, "");
    }


    /**
     * 多个String值设置接口，key或value为空的项跳过
     *
     * @param maps 调用侧自行管理key value的对应关系
     */
    public void setMultiStringValue(Map<String, String> maps) {
        // A null or empty map returns before an editor is opened, so nothing is written.
        if (maps == null || maps.size() == 0) {
            return;
        }
        String key;
        String value;
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        for (Map.Entry<String, String> entry : maps.entrySet()) {
            key = entry.getKey();
            value = entry.getValue();
            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                continue;
            }
            editor.putString(key, value);
        }
        // One apply() covers the whole batch, so all accepted entries are committed together.
        editor.apply();
    }


    /**
     * 获取多个值接口，空key对应空串
     */
    public String[] getMultiStringValue(String... keys) {
        if (keys == null || keys.length == 0) {
            // Returns null rather than an empty array when no keys are given.
            return null;
        }
        int len = keys.length;
        String[] values = new String[len];
        for (int i = 0; i < len; i++) {
            String tempKey = keys[i];
            // Order follows the arguments: the keys ("token", "", "uid") give [stored token or "",
            // "", stored uid or ""].
            values[i] = TextUtils.isEmpty(tempKey) ? "" : mSharedPreferences.getString(tempKey, "");
        }
        return values;
    }

    /**
     * 单个boolean值设置接口
     *
     * @param key   建议根据模块不同定义前缀，避免使用时出现导致key重复情况
     */
    public void setBooleanValue(String key, boolean value) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }


    /**
     * 单个boolean值获取接口
     * （1）对默认值设置false,上层传参不用care
     */
    public boolean getBooleanValue(String key) {
        return mSharedPreferences.getBoolean(key, false);
    }

    /**
     * Long值获取
     */
    public Long getLongValue(String key,long defaultValue) {
        // The primitive result is boxed into a Long, and defaultValue is returned when the key is
        // absent.
        return mSharedPreferences.getLong(key, defaultValue);
    }

    /**
     * long 值设置接口
     *
     * @param key   建议根据模块不同定义前缀，避免使用时出现导致key重复情况
     */
    public void setLongValue(String key, long value) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    /**
     * 多个boolean值设置接口，key为空的项跳过
     *
     * @param maps 调用侧自行管理key value的对应关系
     */
    public void setMultiBooleanValue(Map<String, Boolean> maps) {
        if (maps == null || maps.size() == 0) {
            return;
        }
        String key;
        Boolean value;
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        for (Map.Entry<String, Boolean> entry : maps.entrySet()) {
            key = entry.getKey();
            value = entry.getValue();
            if (TextUtils.isEmpty(key)) {
                continue;
            }
            editor.putBoolean(key, value);
        }
        editor.apply();
    }


    /**
     * 获取多个值接口
     * （1）对默认值设置false,上层传参不用care
     */
    public boolean[] getMultiBooleanValue(String[] keys) {
        // Same rules as getMultiStringValue: null for no keys, and false in the slot of any empty
        // key.
        if (keys == null || keys.length == 0) {
            return null;
        }
        int len = keys.length;
        boolean[] values = new boolean[len];
        for (int i = 0; i < len; i++) {
            String tempKey = keys[i];
            values[i] = TextUtils.isEmpty(tempKey) ? false : mSharedPreferences.getBoolean(tempKey, false);
        }
        return values;

    }

    /**
     * 批量删除参数
     */
    public void removeValue(String... keys) {
        // All removals share one editor and one apply(); removing an absent key has no effect.
        SharedPreferences.Editor editor = mSharedPreferences.edit();

        for (String key : keys) {
            editor.remove(key);
        }
        editor.apply();
    }
}
