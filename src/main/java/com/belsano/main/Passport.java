/*
 * Platform-side account and payment calls. sdkInit must come first: it stores the activity and the
 * callback that login and pay answer through, and reports 100 at once. Both requests go through
 * NB.post to passport/ paths under the same server URL.
 */
package com.belsano.main;

import android.app.Activity;
import android.widget.Toast;

import com.belsano.helper.NBResult;

import java.util.Map;

/** 平台帐号与支付 */
public class Passport {
    private static final Passport sInstance = new Passport();
    private Activity mActivity;
    private NBResult mResult;

    public static Passport getInstance() {
        return sInstance;
    }

    public void sdkInit(Activity activity, NBResult result) {
        mActivity = activity;
        mResult = result;
        result.onResult(100, NBResult.DEFAULT_RESULT);
    }

    public void login() {
        // The device id is the OAID from PassportMiit, null until MiitInit has run.
        NB.post("passport/login", NB.map("deviceId", PassportMiit.getInstance().getOAID()), 200, 201, new NBResult() {
            @Override
            public void onResult(int code, Map<String, String> map) {
                if (code == 200) {
                    // The server's openid is handed on under the key uid. On failure only a toast
                    // appears and the callback hears nothing.
                    mResult.onResult(200, NB.map("uid", map.get("openid"), "token", map.get("token")));
                } else {
                    Toast.makeText(mActivity, "登录失败，请稍候再试", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public void pay(String sdkOrderId, final String cpOrderId, String sdkGoodsId) {
        NB.post("passport/pay", NB.map("sdkOrderId", sdkOrderId, "cpOrderId", cpOrderId, "sdkGoodsId", sdkGoodsId), 300, 301, new NBResult() {
            @Override
            public void onResult(int code, Map<String, String> map) {
                // Either outcome reports 300 or 301 with only cpOrderId; every other server field
                // is dropped.
                mResult.onResult(code, NB.map("cpOrderId", cpOrderId));
            }
        });
    }

    //平台帐号不在本地保存，无需清理
    public void logout() {
    }
}
