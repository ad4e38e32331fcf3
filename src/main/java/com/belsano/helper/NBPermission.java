/*
 * Works out which of the given permissions this process lacks, checking each against its own pid
 * and uid. It asks for them only when request is true, at least one is missing and the context is
 * an Activity. The answer arrives in that Activity's onRequestPermissionsResult with request code
 * 1001.
 */
package com.belsano.helper;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

import java.util.ArrayList;
import java.util.List;

/** 运行时权限申请 */
public class NBPermission {
    //request为true时向Activity申请未授予的权限
    public static void getPermission(Context context, boolean request, String... permissions) {
        List<String> denied = new ArrayList<String>();
        for (String permission : permissions) {
            if (context.checkPermission(permission, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        if (request && !denied.isEmpty() && context instanceof Activity) {
            ((Activity) context).requestPermissions(denied.toArray(new String[0]), 1001);
        }
    }
}
