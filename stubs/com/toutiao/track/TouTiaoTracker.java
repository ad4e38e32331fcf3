/*
 * Each method only writes its arguments to the debug log.
 */
package com.toutiao.track;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

/** Stand-in for the TouTiao tracking SDK: reports nothing, logs each event (tag TouTiao). */
public class TouTiaoTracker {
    private static final String TAG = "TouTiao";

    public static void init(Context context, String appId) {
        Log.d(TAG, "init " + appId);
    }

    public static void onRegister(String method, boolean success) {
        Log.d(TAG, "register " + method + " " + success);
    }

    public static void onPurchase(String type, String name, String id, int num, String channel, String currency, boolean success, int amount) {
        Log.d(TAG, "purchase " + Arrays.asList(type, name, id, num, channel, currency, success, amount));
    }
}
