/*
 * Fetches the device's OAID through DeviceIdentifier and hands it out; Passport sends it as the
 * login deviceId.
 */
package com.belsano.main;

import android.content.Context;

import com.belsano.helper.NBUtils;
import com.miit.mdid.DeviceIdentifier;

/** 设备标识（OAID） */
public class PassportMiit {
    private static final PassportMiit sInstance = new PassportMiit();
    private String mOAID;

    public static PassportMiit getInstance() {
        return sInstance;
    }

    public void MiitInit(Context context, boolean isLog) {
        // Overwrites any earlier value; getOAID returns null until this has run.
        mOAID = DeviceIdentifier.getOAID(context);
        if (isLog) {
            NBUtils.log("OAID", mOAID);
        }
    }

    public String getOAID() { return mOAID; }
}
