/*
 * Debug logging wrapper plus a lookup of the current process name.
 */
package com.belsano.helper;

import android.util.Log;

import java.io.FileInputStream;
import java.util.Scanner;

/** 工具类 */
public class NBUtils {
    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    //当前进程名
    public static String getProcessName() {
        // /proc/self/cmdline holds NUL-separated arguments, and the first token is the process
        // name; any read failure yields an empty string.
        try (Scanner scanner = new Scanner(new FileInputStream("/proc/self/cmdline")).useDelimiter("\0")) {
            return scanner.next();
        } catch (Exception e) {
            return "";
        }
    }
}
