/*
 * Contract the game calls into: it registers an NBResult callback, initialises at application and
 * activity level, then drives login, role reporting, pay, logout, account switching, exit and
 * phone binding. The remaining methods mirror Activity lifecycle and system callbacks, so the game
 * forwards each one from its own Activity.
 */
package com.belsano.helper;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.Map;

/** 游戏SDK对外接口 */
public interface BELSANOInterface {
    void registerListener(Context context, NBResult gameNBResult);
    void init(Context context, NBResult gameNBResult);
    void NBApplicationInit(Context context);
    void login();
    void submitServerAndRole(NBServerRoleSubmitTypes submitType, Map<String, String> info);
    void pay(NBPayInfo payInfo);
    void logout();
    void switchAccount();
    void exit();
    boolean isExitGame();
    void bindPhone();
    void onStart();
    void onRestart();
    void onPause();
    void onResume();
    void onStop();
    void onDestory();
    void finish();
    void onNewIntent(Intent newIntent);
    void onAttachedToWindow();
    void onActivityResult(int requestCode, int resultCode, Intent data);
    void onConfigurationChanged(Configuration newConfig);
    void onWindowFocusChanged(boolean hasFocus);
    void onSaveInstanceState(Bundle outState);
}
