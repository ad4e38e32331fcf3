package com.qq.gdt.action;

import android.content.Context;
import android.util.Log;

/** Stand-in for the GDT ad-tracking SDK: reports nothing, logs each action (tag GDTAction). */
public class GDTAction {
    static final String TAG = "GDTAction";

    public static void init(Context context, String userActionSetId, String appSecretKey) {
        Log.d(TAG, "init " + userActionSetId + " " + appSecretKey);
    }

    public static void logAction(String actionType) {
        Log.d(TAG, actionType);
    }
}
