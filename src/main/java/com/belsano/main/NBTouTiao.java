/*
 * Static pass-throughs to TouTiaoTracker. TTInit takes its app id from the BELSANO_EXTRA_TT_APPID
 * meta-data, so BELSANOApplicationMethods.init must run before it or the id is null.
 */
package com.belsano.main;

import android.content.Context;

import com.toutiao.track.TouTiaoTracker;

/** 头条数据上报 */
public class NBTouTiao {
    public static void TTInit(Context context) {
        TouTiaoTracker.init(context, BELSANOApplicationMethods.getInstance().getSetting("BELSANO_EXTRA_TT_APPID"));
    }

    public static void TTRegister(String method, boolean isSuccess) {
        TouTiaoTracker.onRegister(method, isSuccess);
    }

    public static void TTPurchase(String type, String name, String id, int num, String channel, String currency, boolean isSuccess, int amount) {
        TouTiaoTracker.onPurchase(type, name, id, num, channel, currency, isSuccess, amount);
    }
}
