/*
 * Acts as a singleton bridge between a game and several SDK layers. It forwards the game's calls
 * to NB, Passport, PassportQiYu, NBShare and the ActionUtils/GDTAction/NBTouTiao trackers, and
 * reports outcomes back through one stored NBResult listener as integer codes. Initialization is a
 * chain: init calls NB.initBefore, a 102 answer starts Passport.sdkInit, and that call's 100
 * answer runs NB.initAfter, which reports to the game. Login follows a similar chain:
 * NB.loginBefore, then Passport.login, then the 200 event on the sdkInit listener, then
 * NB.loginAfter, then the game. The static Activity and listener stored by registerListener are
 * used by nearly every later method, so init must run before login, pay, share or bindPhone.
 */
package com.belsano.main;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.belsano.helper.NBPayInfo;
import com.belsano.helper.NBPermission;
import com.belsano.helper.NBResult;
import com.belsano.helper.BELSANOInterface;
import com.belsano.helper.NBServerRoleSubmitTypes;
import com.belsano.helper.NBUtils;
import com.qq.gdt.action.ActionUtils;
import com.qq.gdt.action.GDTAction;

import java.util.HashMap;
import java.util.Map;

/**
 * 游戏SDK(单例）
 */
public class BELSANO implements BELSANOInterface {
    //当前Activity上下文
    private static Activity sContext;
    //接口回调结果
    private static NBResult sGameNBResult;

    /**
     * Set to true only in initFinish's 100 branch. login reads it to decide whether Passport login
     * can start at once or must wait.
     */
    private boolean isinit = false;
    /**
     * Set by login when loginBefore answers 202 before init has finished. initFinish reads it once
     * init succeeds, to start the deferred Passport login.
     */
    private boolean isLoginPending = false;
    //本类实例
    private static BELSANO sInstance = null;

    private static final String TAG = "BELSANO";
    /**
     * 获取当前类的实例
     *
     * @return NBSDK的实例
     */
    public static synchronized BELSANO getInstance() {
        // The instance is created on the first call and reused afterwards, so isinit and
        // isLoginPending are shared by every caller.
        if (sInstance == null) {
            synchronized (BELSANO.class) {
                if (sInstance == null) {
                    sInstance = new BELSANO();
                }
            }
        }
        return sInstance;
    }

    /**
     * The private constructor forces all access through getInstance.
     */
    private BELSANO() {

    }

    @Override
    public void registerListener(Context context, NBResult gameNBResult) {
        // The context must be an Activity, or this cast throws ClassCastException. sContext is
        // later used for Toasts, runOnUiThread and sharing. Each call overwrites both statics, so
        // the last registration wins.
        sContext = (Activity) context;
        sGameNBResult = gameNBResult;
    }

    @Override
    public void init(Context context, NBResult gameNBResult) {
        Log.d(TAG,"NBSDK开始进行初始化");
        // On a repeat init the chain is not rerun and the listener is not re-registered. The
        // gameNBResult passed in here gets 100 with NB's current pfid, while sGameNBResult keeps
        // its earlier value.
        if (NB.getInstance().isInited()) {
            NBUtils.log(TAG, "!!!重复初始化!!!");
            Map<String, String> result = new HashMap();
            result.put("pfid", NB.getInstance().getPFid());
            gameNBResult.onResult(100, result);
            return;
        }

        //申请权限
        if (ConstSDK.IS_OPEN_PERMISSION_TO_ASK) {
            // The permission request runs only when the ConstSDK flag is set, and before any
            // listener is stored.
            NBPermission.getPermission(context, true, Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        //回调处理
        registerListener(context, gameNBResult);
        // registerListener must run first, because the callbacks below reach the game through
        // sGameNBResult and initPFSDK passes sContext to Passport.
        NB.getInstance().initBefore(sContext, new NBResult() {
            @Override
            public void onResult(int nbResultCode, Map<String, String> result) {
                // Only 102 moves on to Passport init. Any other code is passed to the game as 101,
                // carrying initBefore's own result map.
                switch (nbResultCode) {
                    case 102:
                        initPFSDK();
                        break;
                    default:
                        sGameNBResult.onResult(101, result);
                        break;

                }
            }
        });
    }

    @Override
    public void NBApplicationInit (Context context){
            // Work is skipped in any process whose name contains ":core", so Miit, the application
            // methods and the trackers initialize only in the other processes.
            if (!NBUtils.getProcessName().contains(":core")) {
                PassportMiit.getInstance().MiitInit(context, true);
                BELSANOApplicationMethods.getInstance().init(context);
                NBTouTiao.TTInit(context);
                try {
                    // The GDT id is read as int metadata and turned into a string, and the key is
                    // read as a string. Any exception here, such as missing metadata or an unknown
                    // package, is swallowed: GDTAction stays uninitialized while the rest of
                    // startup still ran.
                    ApplicationInfo appInfo = context. getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager. GET_META_DATA);
                    String GDT_ID = String.valueOf(appInfo.metaData.getInt("BELSANO_EXTRA_GDT_ID"));
                    String GDT_KEY = appInfo.metaData.getString("BELSANO_EXTRA_GDT_KEY");
                    GDTAction. init(context, GDT_ID, GDT_KEY);
                } catch (Exception e) {

                }
        }
    }

    private void initPFSDK() {
        // This listener stays Passport's channel after init: it also receives the 200 login events
        // and the 300/301 pay outcomes, which go to the game unchanged. Codes not listed are
        // ignored.
        Passport.getInstance().sdkInit(sContext, new NBResult() {
            @Override
            public void onResult(int nbResultCode, Map<String, String> result) {
                switch (nbResultCode) {
                    case 100:
                        // initFinish runs before initKefu. initKefu reads NB's kefu appkey, and
                        // the 100 branch of initAfter is where the game is told init finished.
                        initFinish();
                        initKefu();
                        break;
                    case 101:
                        sGameNBResult.onResult(101, result);
                        break;
                    case 200:
                        // Passport's keys are renamed for NB.loginAfter: for example {uid:"u1",
                        // token:"t1"} becomes {openid:"u1", token:"t1"}. TTRegister runs right
                        // after loginAfter is started, without waiting for its answer.
                        String uid = result.get("uid");
                        Map<String, String> pf_params = new HashMap<String, String>();
                        pf_params.put("openid", uid);
                        pf_params.put("token", result.get("token"));
                        loginFinish(pf_params);
                        NBTouTiao.TTRegister("cm",true);
                        break;
                    case 300:
                        sGameNBResult.onResult(300, result);
                        break;
                    case 301:
                        sGameNBResult.onResult(301, result);
                        break;
                }
            }
        });
    }

    private void initFinish() {
        NB.getInstance().initAfter(new NBResult() {
            @Override
            public void onResult(int nbResultCode, Map<String, String> result) {
                // 100 sends the game a fresh map holding only pfid. Every other code, including
                // 101, sends 101 with DEFAULT_RESULT.
                switch (nbResultCode) {
                    case 100:
                        Map<String, String> initResult = new HashMap();
                        initResult.put("pfid", NB.getInstance().getPFid());
                        sGameNBResult.onResult(100, initResult);
                        Log.d(TAG,"NBSDK初始化成功,版本号为：3.9.9(" + NB.getInstance().getPFid() + ")");
                        // isinit is set only after the game has received 100. A login requested
                        // earlier and held in isLoginPending is started here.
                        isinit = true;
                        if(isLoginPending){
                            loginPF();
                        }
                        break;
                    case 101:
                    default:
                        Log.d(TAG,"NBSDK初始化失败，版本号为：3.9.9(" + NB.getInstance().getPFid() + ")");
                        sGameNBResult.onResult(101, NBResult.DEFAULT_RESULT);
                        break;
                }
            }
        });
    }

    @Override
    public void login() {
        Log.d(TAG,"NBSDK登录已调用");
        // When NB already reports a login, Passport is not contacted: a toast is shown and the
        // stored uid and token are replayed as 200. The keys pfUid and pfToken match those used by
        // loginFinish.
        if (NB.getInstance().isLogined()) {
            Toast.makeText(sContext, "帐号已登录", Toast.LENGTH_SHORT).show();
            Map<String, String> loginResult = new HashMap();
            loginResult.put("pfUid", NB.getInstance().getPFUid());
            loginResult.put("pfToken", NB.getInstance().getNBToken());
            sGameNBResult.onResult(200, loginResult);
            return;
        }

        NB.getInstance().loginBefore(new NBResult() {
            @Override
            public void onResult(int nbResultCode, Map<String, String> result) {
                // 202 leads to Passport login, now or deferred until initFinish. Any other
                // loginBefore code reaches the game as 201.
                switch (nbResultCode) {
                    case 202:
                        if(isinit){
                            loginPF();
                        }else{
                            Log.d(TAG,"NBSDK初始化未完成，等待初始化成功后再登录，等待中。。。");
                            isLoginPending = true;
                        }
                        break;
                    default:
                        sGameNBResult.onResult(201, NBResult.DEFAULT_RESULT);
                        break;
                }
            }
        });
    }

    private void loginPF() {
        Log.d(TAG,"NBSDK登录进行中...");
        // The outcome arrives as case 200 in the listener registered in initPFSDK, not here.
        Passport.getInstance().login();
    }

    private void loginFinish(Map<String, String> pf_params) {
        // loginAfter's uid and token are renamed pfUid and pfToken for the game. The user is then
        // added to QiYu, and ActionUtils.onLogin is wrapped in try, so a tracker failure cannot
        // undo the 200 already sent.
        NB.getInstance().loginAfter(pf_params, new NBResult() {
            @Override
            public void onResult(int nbResultCode, Map<String, String> result) {
                switch (nbResultCode) {
                    case 200:
                        Map<String, String> loginResult = new HashMap();
                        loginResult.put("pfUid", result.get("uid"));
                        loginResult.put("pfToken", result.get("token"));
                        sGameNBResult.onResult(200, loginResult);
                        Log.d(TAG,"NBSDK登录成功");
                        PassportQiYu.getInstance().QiYuAddUser(result.get("uid"));
                        try {
                            ActionUtils.onLogin("cm_login",true);
                        } catch (Exception e) {
                        }

                        break;
                    default:
                        Log.d(TAG,"NBSDK登录失败");
                        sGameNBResult.onResult(201, NBResult.DEFAULT_RESULT);
                        break;
                }
            }
        });
    }

    @Override
    public void submitServerAndRole(NBServerRoleSubmitTypes submitType,
                                    Map<String, String> info) {
        NBUtils.log(TAG, "submitServerAndRole:" + submitType + "," + info.toString());
        // NB receives the data first. Server name and role level are then read back from NB, so
        // the trackers see the values NB stored from info.
        NB.getInstance().submitServerAndRole(submitType, info);

        String serverName = NB.getInstance().getServerName();
        String roleLevel = NB.getInstance().getRoleLevel();
        // ENTER_GAME and ROLE_LEVELUP track a level update, CREATE_ROLE and SELECT_SERVER track
        // role creation with the server name, and other types send nothing to the tracker.
        // roleLevel must parse as an int, or NumberFormatException leaves this method after NB has
        // already been updated.
        switch (submitType) {
            case ENTER_GAME:
            case ROLE_LEVELUP:
                ActionUtils.onUpdateLevel(Integer.parseInt(roleLevel));
                break;
            case CREATE_ROLE:
            case SELECT_SERVER:
                ActionUtils.onCreateRole(serverName);
                break;
            default:
                break;
        }

    }

    /**
     * This overload always submits as ENTER_GAME. It then tracks role creation when the role name
     * is non-empty and a level update when the level is non-empty. For example, roleName "" with
     * level "12" leads only to onUpdateLevel(12).
     */
    public void submitServerAndRole(Map<String, String> info){
        NBUtils.log(TAG, "submitServerAndRole:" + info.toString());
        NB.getInstance().submitServerAndRole(NBServerRoleSubmitTypes.ENTER_GAME, info);

        String serverName = NB.getInstance().getServerName();
        String roleName = NB.getInstance().getRoleName();
        String roleLevel = NB.getInstance().getRoleLevel();

        if(!roleName.equals(""))
        ActionUtils.onCreateRole(serverName);

        if(!roleLevel.equals(""))
        ActionUtils.onUpdateLevel(Integer.parseInt(roleLevel));

    }

    @Override
    public void pay(final NBPayInfo payInfo) {
        Log.d(TAG, "支付:" + payInfo.toString());

        // Both guards show a toast and return without any callback, so the game gets no 300 or 301
        // for a refused pay call.
        if (!NB.getInstance().isLogined()) {
            Toast.makeText(sContext, "请先登录帐号", Toast.LENGTH_SHORT).show();
            NBUtils.log(TAG, "!!!支付:请先登录帐号!!!");
            return;
        }
        if (NB.getInstance().isPaying()) {
            Toast.makeText(sContext, "支付正在进行", Toast.LENGTH_SHORT).show();
            NBUtils.log(TAG, "!!!支付:支付正在进行!!!");
            return;
        }

        NB.getInstance().pay(payInfo, new NBResult() {
            @Override
            public void onResult(int nbResultCode, Map<String, String> result) {
                // These fields are read before the switch for every code and are null where NB's
                // map lacks them. The map sent to the game carries only cpOrderId.
                String sdkOrderId = result.get("sdkOrderId");
                String sdkGoodsId = result.get("sdkGoodsId");
                String sdkOrderAmount = result.get("sdkOrderAmount");
                Map<String, String> gamePayResult = new HashMap();
                gamePayResult.put("cpOrderId", payInfo.getCpOrderId());
                // 302 hands NB's order and goods ids to Passport.pay, whose outcome comes back as
                // 300/301 through the initPFSDK listener. 303 shows a toast and sends 301. 304
                // sends 300, then calls the trackers. 305, 306 and any other code send 301.
                switch (nbResultCode) {
                    case 302:
                        Passport.getInstance().pay(sdkOrderId, payInfo.getCpOrderId(), sdkGoodsId);
                        break;
                    case 303:
                        Toast.makeText(sContext, "订单创建失败，请稍候再试.", Toast.LENGTH_SHORT).show();
                        sGameNBResult.onResult(301, gamePayResult);
                        break;
                    case 304:
                        NBUtils.log(TAG, "支付成功:" + gamePayResult.get("cpOrderId"));
                        sGameNBResult.onResult(300, gamePayResult);
                        try {
                            // sdkOrderAmount is parsed inside try, so a missing or non-integer
                            // amount only skips onPurchase. The 300 has already been sent and
                            // TTPurchase still runs.
                            ActionUtils.onPurchase("cm", payInfo.getGoodsName(), payInfo.getGoodsId(), 1, "", "CNY", Integer.parseInt(sdkOrderAmount), true);
                        } catch (Exception e) {
                        }
                        NBTouTiao.TTPurchase("cm", payInfo.getGoodsName(), payInfo.getGoodsId(), 1, "cm", "RMB", true, 1);
                        break;
                    case 305:
                        sGameNBResult.onResult(301, gamePayResult);
                        break;
                    case 306:
                        sGameNBResult.onResult(301, gamePayResult);
                        break;
                    default:
                        sGameNBResult.onResult(301, gamePayResult);
                        break;
                }

            }
        });
    }

    @Override
    public void logout() {
        NBUtils.log(TAG, "注销帐号");
        Map<String, String> logoutResult = new HashMap();
        // uid and token are read before the logout calls run, so the 400 report carries the values
        // NB held when logout was called.
        logoutResult.put("pfUid", NB.getInstance().getPFUid());
        logoutResult.put("pfToken", NB.getInstance().getNBToken());

        NB.getInstance().logout();
        Passport.getInstance().logout();
        sGameNBResult.onResult(400, logoutResult);
        PassportQiYu.getInstance().QiYuLogout();
    }

    @Override
    public void switchAccount() {
        NBUtils.log(TAG, "切换帐号");
        // logout reports 400 before login starts, so the game sees the logout before any 200 or
        // 201 from the new login.
        logout();
        login();
    }

    @Override
    public void exit() {
        NBUtils.log(TAG, "退出游戏");
        NB.getInstance().exit();
        // 500 is sent after NB.exit returns, carrying DEFAULT_RESULT.
        sGameNBResult.onResult(500, NBResult.DEFAULT_RESULT);
    }

    @Override
    public boolean isExitGame() {
        // Returns false whatever the state.
        return false;
    }

    /**
     * 分享初始化图片设置
     *
     * @param imgUrl 默认分享图片地址
     */
    public void shareInit(String imgUrl) {
        NBShare.getInstance().shareInit(imgUrl);
    }

    /**
     * 设置各分享渠道的ID
     *
     * @param WX_ID      微信分享ID
     * @param WX_PYQ_ID  朋友圈分享ID
     * @param QQ_ID      QQ分享ID
     * @param QZONE_ID   QQ空间分享ID
     * @param WB_ID      微博分享ID
     */
    public void setNBShare(String WX_ID, String WX_PYQ_ID, String QQ_ID, String QZONE_ID, String WB_ID){
        NBShare.getInstance().setNBShare(WX_ID, WX_PYQ_ID, QQ_ID, QZONE_ID, WB_ID);
    }

    /**
     * 设置微信分享
     *
     * @param ID  微信分享ID
     */
    public void setWeixinShare(String ID) {
        NBShare.getInstance().setWeixinShare(ID);
    }

    /**
     * 设置朋友圈分享
     *
     * @param ID  朋友圈分享ID
     */
    public void setPyqShare(String ID) {
        NBShare.getInstance().setPyqShare(ID);
    }

    /**
     * 设置QQ分享
     *
     * @param ID  QQ分享ID
     */
    public void setQQShare(String ID) {
        NBShare.getInstance().setQQShare(ID);
    }

    /**
     * 设置QQ空间分享
     *
     * @param ID  QQ空间分享ID
     */
    public void setQzoneShare(String ID) {
        NBShare.getInstance().setQzoneShare(ID);
    }

    /**
     * 设置微博分享
     *
     * @param ID  微博分享ID
     */
    public void setWeiboShare(String ID) {
        NBShare.getInstance().setWeiboShare(ID);
    }

    /**
     *
     * @param shareType     分享类型
     * @param imgPath       图片本地路径
     * @param imgUrl        图片链接
     * @param title         标题
     * @param summary       描述
     * @param targetUrl     点击分享的链接
     */
    public void share(int shareType, String imgPath, String imgUrl, String title, String summary, String targetUrl){
        // The stored listener and Activity are passed on, so share results reach the game's
        // listener.
        NBShare.getInstance().share(shareType, imgPath, imgUrl, title, summary, targetUrl, sGameNBResult, sContext);
    }

    @Override
    public void bindPhone() {
        // When no account is logged in, nothing happens and the game gets no callback. Otherwise
        // NBBindPhone is built and started on sContext's UI thread with NB's current uid and
        // token.
        if (NB.getInstance().isLogined()) {
            sContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new NBBindPhone(sContext).start(NB.getInstance().getPFUid(), NB.getInstance().getNBToken(), sGameNBResult);
                }
            });
        }
    }

    public void getAuthCode(String mobile, String uid) {
        // The result goes to the game's stored listener, not to a caller-supplied one. The same
        // holds for bindMobile and bindMobileCheck.
        NB.getInstance().getAuthCode(mobile, uid, sGameNBResult);
    }

    public void bindMobile(String mobile, String uid, String code) {
        NB.getInstance().bindMobile(mobile, uid, code, sGameNBResult);
    }

    public void bindMobileCheck(String uid, String token) {
        NB.getInstance().bindMobileCheck(uid, token, sGameNBResult);
    }

    //当活动即将可见时调用
    @Override
    public void onStart() {
        NBUtils.log(TAG, "生命周期：onStart");
        NB.getInstance().onStart();
    }
    //当活动从停止状态重新启动时调用
    @Override
    public void onRestart() {
        NBUtils.log(TAG, "生命周期：onRestart");
        NB.getInstance().onRestart();
    }
    //当活动不再处于栈顶时调用
    @Override
    public void onPause() {
        NBUtils.log(TAG, "生命周期：onPause");
        NB.getInstance().onPause();
    }
    //当活动开始与用户交互时调用
    @Override
    public void onResume() {
        NBUtils.log(TAG, "生命周期：onResume");
        NB.getInstance().onResume();
        // reportAppStart runs on every resume, not only the first.
        reportAppStart();
    }

    private void reportAppStart() {
        // On API 23 and above, READ_PHONE_STATE is requested at runtime when the flag is set, and
        // START_APP is not logged here. Below API 23, START_APP is logged directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ConstSDK.IS_OPEN_PERMISSION_TO_ASK) {
                NBPermission.getPermission(sContext, true, Manifest.permission.READ_PHONE_STATE);
            }
        } else {
            GDTAction.logAction("START_APP");
        }

    }

    //当活动对用户不可见时调用
    @Override
    public void onStop() {
        NBUtils.log(TAG, "生命周期：onStop");
        NB.getInstance().onStop();
    }
    //当活动被销毁时调用
    @Override
    public void onDestory() {
        NBUtils.log(TAG, "生命周期：onDestory");
        NB.getInstance().onDestory();
        PassportQiYu.getInstance().QiYuClearCache();
    }
    //结束活动时调用
    @Override
    public void finish() {
        NBUtils.log(TAG, "生命周期：finish");
        NB.getInstance().finish();
    }
    //有新的Intent时调用
    @Override
    public void onNewIntent(Intent newIntent) {
        // Only the log line is guarded: a null newIntent makes toString throw, which is caught, so
        // forwarding to NB and QiYu still runs. The same pattern guards the logging in the
        // lifecycle methods below.
        try {
            NBUtils.log(TAG, "生命周期：onNewIntent, " + newIntent.toString());
        } catch (Exception e) {
        }

        NB.getInstance().onNewIntent(newIntent);
        // QiYu parses the intent using the current Activity from sContext.
        PassportQiYu.getInstance().parseIntent(sContext, newIntent);

    }
    //当窗口附加到活动时调用
    @Override
    public void onAttachedToWindow() {
        NBUtils.log(TAG, "生命周期：onAttachedToWindow");
        NB.getInstance().onAttachedToWindow();
    }
    //当启动的活动返回结果时调用
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // data is often null when a launched activity returns no Intent. The catch keeps that
            // from stopping the forward to NB.
            NBUtils.log(TAG, "生命周期：onActivityResult, " + requestCode + "/" + resultCode + "/" + data.toString());
        } catch (Exception e) {
        }

        NB.getInstance().onActivityResult(requestCode, resultCode, data);
    }
    //当配置改变时调用
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        try {
            NBUtils.log(TAG, "生命周期：onConfigurationChanged, " + newConfig.toString());
        } catch (Exception e) {
        }

        NB.getInstance().onConfigurationChanged(newConfig);
    }
    //当活动的视图的窗口焦点发生改变时调用
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        try {
            NBUtils.log(TAG, "生命周期：onWindowFocusChanged, " + hasFocus);
        } catch (Exception e) {
        }

        NB.getInstance().onWindowFocusChanged(hasFocus);
    }
    //保存活动状态时调用
    @Override
    public void onSaveInstanceState(Bundle outState) {
        try {
            NBUtils.log(TAG, "生命周期：onSaveInstanceState, " + outState.toString());
        } catch (Exception e) {
        }
        NB.getInstance().onSaveInstanceState(outState);
    }

    private void initKefu(){
        // The callback receives a count. Above zero, it shows the float-view image and the red
        // marker in NB's left popup. At zero or below, it hides only the float-view image.
        PassportQiYu.getInstance().initKefu(sContext, NB.getInstance().getKefuAppkey(), true, true, new PassportQiYu.onLister() {
            @Override
            public void qiYuCallback(int count) {
                if(count > 0){
                    PassportFloatView.ImageViewVisible();
                    NB.getInstance().getLeftPopupWindows().showKefuRed();
                }else {
                    PassportFloatView.ImageViewGone();
                }
            }
        });
    }
}
