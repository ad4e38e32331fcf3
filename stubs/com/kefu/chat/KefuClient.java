package com.kefu.chat;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

/** Stand-in for the kefu chat SDK: keeps the app key, the user, its messages and an unread count. */
public class KefuClient {
    public interface UnreadListener {
        void onUnreadCountChange(int count);
    }

    public static final String ACTION_SERVICE = "com.kefu.chat.SERVICE";
    //in the Intent a kefu notification opens
    public static final String EXTRA_NOTIFICATION = "com.kefu.chat.NOTIFICATION";

    private static String sAppKey, sUser;
    private static boolean sNotification;
    private static int sUnread;
    private static final ArrayList<String> sMessages = new ArrayList<String>();
    private static UnreadListener sListener;

    public static void init(Context context, String appKey, boolean notification) {
        sAppKey = appKey;
        sNotification = notification;
    }

    public static void setUnreadListener(UnreadListener listener) {
        sListener = listener;
    }

    public static void setUser(String uid) {
        sUser = uid;
    }

    public static void logout() {
        sUser = null;
        clearCache();
        setUnread(0);
    }

    public static void clearCache() {
        sMessages.clear();
    }

    //opens the chat screen
    public static void openService(Context context) {
        setUnread(0);
        context.startActivity(new Intent(ACTION_SERVICE).putExtra("appKey", sAppKey).putExtra("user", sUser).putStringArrayListExtra("messages", new ArrayList<String>(sMessages)));
    }

    //a message as the service would deliver it; returns its notification's Intent, or null
    public static Intent receiveMessage(String message) {
        if (sUser == null) {
            return null;
        }
        sMessages.add(message);
        setUnread(sUnread + 1);
        return sNotification ? new Intent().putExtra(EXTRA_NOTIFICATION, message) : null;
    }

    private static void setUnread(int count) {
        sUnread = count;
        if (sListener != null) {
            sListener.onUnreadCountChange(count);
        }
    }
}
