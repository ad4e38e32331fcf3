package com.belsano.main;

/** SDK常量 */
public class ConstSDK {
    //是否主动申请权限
    public static final boolean IS_OPNE_PEEMISSION_TO_ASK = true;
}
