/*
 * Eager singleton that caches the application's manifest meta-data bundle, which the SDK reads for
 * its server URL, pfid and other keys.
 */
package com.belsano.main;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/** Application级初始化：读取一次应用的 meta-data 配置 */
public class BELSANOApplicationMethods {
    private static final BELSANOApplicationMethods sInstance = new BELSANOApplicationMethods();
    private Bundle mMetaData;

    public static BELSANOApplicationMethods getInstance() {
        return sInstance;
    }

    public void init(Context context) {
        try {
            // Each call replaces the cached bundle, so a later init with other meta-data takes
            // effect; if the package lookup fails the previous bundle stays.
            mMetaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
        }
    }

    //meta-data 的值（数字转为字符串）
    public String getSetting(String key) {
        // Null before init, or when the manifest has no meta-data or no such key; an int stored as
        // 12345 comes back as "12345".
        Object value = mMetaData == null ? null : mMetaData.get(key);
        return value == null ? null : String.valueOf(value);
    }
}
