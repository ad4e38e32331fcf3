/*
 * Each helper only formats its arguments into a line for GDTAction.logAction.
 */
package com.qq.gdt.action;

import java.util.Arrays;

/** Stand-in for the GDT ad-tracking SDK's action helpers: each action is only logged. */
public class ActionUtils {
    public static void onLogin(String method, boolean success) {
        GDTAction.logAction("LOGIN " + method + " " + success);
    }

    public static void onUpdateLevel(int level) {
        GDTAction.logAction("UPDATE_LEVEL " + level);
    }

    public static void onCreateRole(String name) {
        GDTAction.logAction("CREATE_ROLE " + name);
    }

    public static void onPurchase(String type, String name, String id, int num, String channel, String currency, int value, boolean success) {
        GDTAction.logAction("PURCHASE " + Arrays.asList(type, name, id, num, channel, currency, value, success));
    }
}
