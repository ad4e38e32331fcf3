/*
 * Thin wrapper over KefuClient for customer service: setup with an optional unread-count listener,
 * user binding, logout, cache clearing and opening the service screen. The screen also opens when
 * an Activity receives an intent from a kefu notification.
 */
package com.belsano.main;

import android.app.Activity;
import android.content.Intent;

import com.kefu.chat.KefuClient;

/** 客服 */
public class PassportQiYu {
    //未读消息数回调
    public interface onLister {
        void qiYuCallback(int count);
    }

    private static final PassportQiYu sInstance = new PassportQiYu();

    public static PassportQiYu getInstance() {
        return sInstance;
    }

    public void initKefu(Activity activity, String appkey, boolean notification, boolean listenUnread, final onLister lister) {
        KefuClient.init(activity, appkey, notification);
        // Without listenUnread no listener is registered, and lister is never used.
        if (listenUnread) {
            KefuClient.setUnreadListener(new KefuClient.UnreadListener() {
                @Override
                public void onUnreadCountChange(int count) {
                    lister.qiYuCallback(count);
                }
            });
        }
    }

    public void QiYuAddUser(String uid) {
        KefuClient.setUser(uid);
    }

    public void QiYuLogout() {
        KefuClient.logout();
    }

    public void QiYuClearCache() {
        KefuClient.clearCache();
    }

    //来自客服通知的Intent则打开客服
    public void parseIntent(Activity activity, Intent intent) {
        // A null intent, or one without the notification extra, does nothing.
        if (intent != null && intent.hasExtra(KefuClient.EXTRA_NOTIFICATION)) {
            openKefu(activity);
        }
    }

    public void openKefu(Activity activity) {
        KefuClient.openService(activity);
    }
}
