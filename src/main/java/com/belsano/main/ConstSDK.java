package com.belsano.main;

/** SDK常量 */
public class ConstSDK {
    //是否主动申请权限
    public static final boolean IS_OPEN_PERMISSION_TO_ASK = true;
}
