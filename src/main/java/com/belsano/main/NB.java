/*
 * Holds the SDK's session state in one lazily created instance and talks to the platform server.
 * Every request goes through post, which sends a JSON body on a new thread and answers on the main
 * thread with one of two codes, chosen by the server's "code" field. initBefore records the
 * activity and pfid, a successful login stores uid and token and shows the float button, pay flags
 * paying until the order answer arrives, and logout clears the session and hides the UI. The
 * activity set by initBefore is later used by the float view and the popup.
 */
package com.belsano.main;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.belsano.helper.NBPayInfo;
import com.belsano.helper.NBResult;
import com.belsano.helper.NBServerRoleSubmitTypes;
import com.belsano.helper.NBUtils;

import org.json.JSONObject;

import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Scanner;

/** SDK核心：状态与平台服务器请求 */
public class NB {
    private static NB sInstance = null;

    private Activity mActivity;
    /**
     * paying is true only between a pay call and its server answer.
     */
    private boolean inited, logined, paying;
    private String pfid, nbUid, nbToken;
    //角色信息
    private Map<String, String> role = new HashMap<String, String>();
    private LeftPopupWindows mLeftPopupWindows;

    /**
     * Synchronized so two first calls on different threads still create a single instance.
     */
    public static synchronized NB getInstance() {
        if (sInstance == null) {
            sInstance = new NB();
        }
        return sInstance;
    }

    /**
     * Arguments alternate key, value: map("a","1","b","2") gives {a=1, b=2}. A repeated key keeps
     * its later value, and an odd count throws ArrayIndexOutOfBoundsException.
     */
    static Map<String, String> map(String... keyValues) {
        Map<String, String> map = new HashMap<String, String>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    //子线程POST到 BELSANO_SERVER_URL + path，UI线程回调：code为0时ok，否则fail
    static void post(final String path, final Map<String, String> body, final int ok, final int fail, final NBResult result) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Starts at -1 so that any exception below leads to the fail code.
                int code = -1;
                final Map<String, String> map = new HashMap<String, String>();
                try {
                    // The URL is the meta-data base followed by path; without BELSANO_SERVER_URL
                    // the string starts with "null", cannot be parsed, and the request fails.
                    URLConnection conn = new URL(BELSANOApplicationMethods.getInstance().getSetting("BELSANO_SERVER_URL") + path).openConnection();
                    conn.setDoOutput(true);
                    conn.getOutputStream().write(new JSONObject(body).toString().getBytes("UTF-8"));
                    // The "\\A" delimiter makes Scanner return the whole response as one token; an
                    // empty body throws and counts as a failure.
                    JSONObject json = new JSONObject(new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A").next());
                    for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        // Each field is stored as a string in the map the caller receives.
                        map.put(key, json.getString(key));
                    }
                    // code is removed, so the callback map holds only the other fields. A missing
                    // or non-numeric code throws NumberFormatException and ends in fail, and the
                    // map keeps whatever fields were already read.
                    code = Integer.parseInt(map.remove("code"));
                } catch (Exception e) {
                    NBUtils.log("NB", path + " 请求失败:" + e);
                }
                // Any nonzero code, including the -1 left by an exception, becomes fail.
                final int resultCode = code == 0 ? ok : fail;
                // The result is posted to the main looper so callbacks run on the UI thread, where
                // the float view and toasts are touched.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        result.onResult(resultCode, map);
                    }
                });
            }
        }).start();
    }

    public void initBefore(Activity activity, NBResult result) {
        mActivity = activity;
        pfid = BELSANOApplicationMethods.getInstance().getSetting("BELSANO_PFID");
        // 101 when pfid is null or empty, otherwise 102.
        result.onResult(pfid == null || pfid.isEmpty() ? 101 : 102, NBResult.DEFAULT_RESULT);
    }

    public void initAfter(NBResult result) {
        inited = true;
        result.onResult(100, NBResult.DEFAULT_RESULT);
    }

    public void loginBefore(NBResult result) {
        result.onResult(202, NBResult.DEFAULT_RESULT);
    }

    public void loginAfter(Map<String, String> pf_params, final NBResult result) {
        // Sends the stored pfid together with openid and token taken from the platform's login
        // params; the answer is 200 or 201.
        post("login", map("pfid", pfid, "openid", pf_params.get("openid"), "token", pf_params.get("token")), 200, 201, new NBResult() {
            @Override
            public void onResult(int code, Map<String, String> map) {
                // Only success stores uid, token and the logged-in flag and shows the float
                // button; on failure the state is left unchanged. Either way the server's map goes
                // to the caller.
                if (code == 200) {
                    nbUid = map.get("uid");
                    nbToken = map.get("token");
                    logined = true;
                    PassportFloatView.show(mActivity);
                }
                result.onResult(code, map);
            }
        });
    }

    public void submitServerAndRole(NBServerRoleSubmitTypes submitType, Map<String, String> info) {
        // Copies info, so later changes to the caller's map do not alter the stored role.
        role = new HashMap<String, String>(info);
    }

    public void pay(NBPayInfo payInfo, final NBResult result) {
        // Set before the request and cleared in the callback whatever the outcome.
        paying = true;
        // uid and token are the ones stored by the last successful login, and null after logout.
        post("order", map("uid", nbUid, "token", nbToken, "cpOrderId", payInfo.getCpOrderId(), "goodsId", payInfo.getGoodsId(),
                "goodsName", payInfo.getGoodsName(), "amount", String.valueOf(payInfo.getAmount())), 302, 303, new NBResult() {
            @Override
            public void onResult(int code, Map<String, String> map) {
                paying = false;
                result.onResult(code, map);
            }
        });
    }

    public void getAuthCode(String mobile, String uid, NBResult result) {
        // Answers 700 or 701; bindMobile answers 702 or 703, and bindMobileCheck 704 or 705.
        post("authcode", map("mobile", mobile, "uid", uid), 700, 701, result);
    }

    public void bindMobile(String mobile, String uid, String code, NBResult result) {
        post("bind", map("mobile", mobile, "uid", uid, "code", code), 702, 703, result);
    }

    public void bindMobileCheck(String uid, String token, NBResult result) {
        post("bindcheck", map("uid", uid, "token", token), 704, 705, result);
    }

    /**
     * Clears the session, then hides the UI through exit; it sends no callback.
     */
    public void logout() {
        logined = false;
        nbUid = null;
        nbToken = null;
        exit();
    }

    //收起悬浮窗和左侧弹窗
    public void exit() {
        PassportFloatView.hide();
        // Reuses onPause to dismiss the left popup.
        onPause();
    }

    public LeftPopupWindows getLeftPopupWindows() {
        // Built once, with the activity held at that moment; later calls reuse it even if
        // initBefore has since stored another activity.
        if (mLeftPopupWindows == null) {
            mLeftPopupWindows = new LeftPopupWindows(mActivity);
        }
        return mLeftPopupWindows;
    }

    public boolean isInited() { return inited; }
    public boolean isLogined() { return logined; }
    public boolean isPaying() { return paying; }
    public String getPFid() { return pfid; }
    /**
     * Read again from the meta-data on every call.
     */
    public String getKefuAppkey() { return BELSANOApplicationMethods.getInstance().getSetting("BELSANO_KEFU_APPKEY"); }
    public String getPFUid() { return nbUid; }
    public String getNBToken() { return nbToken; }
    public String getServerName() { return role.get("serverName"); }
    public String getRoleName() { return role.get("roleName"); }
    public String getRoleLevel() { return role.get("roleLevel"); }

    //生命周期
    public void onPause() {
        // The popup may never have been created.
        if (mLeftPopupWindows != null) {
            mLeftPopupWindows.dismiss();
        }
    }

    public void onResume() {
        // Shows the float button again only while logged in; PassportFloatView.show does nothing
        // if the button already sits on this activity.
        if (logined) {
            PassportFloatView.show(mActivity);
        }
    }

    public void onDestory() {
        exit();
    }

    public void finish() {
        exit();
    }

    public void onStart() {}
    public void onRestart() {}
    public void onStop() {}
    public void onNewIntent(Intent intent) {}
    public void onAttachedToWindow() {}
    public void onActivityResult(int requestCode, int resultCode, Intent data) {}
    public void onConfigurationChanged(Configuration newConfig) {}
    public void onWindowFocusChanged(boolean hasFocus) {}
    public void onSaveInstanceState(Bundle outState) {}
}
