/*
 * Shares text, plus an image file when a path is given, to one of five apps chosen by index.
 * Entries of PACKAGES and mIds at the same index belong together; indices 0 and 1 target the same
 * package and differ only in their ids. share reports 600 once it has started the target app and
 * 601 otherwise, always with shareType in the map.
 */
package com.belsano.main;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.belsano.helper.NBResult;

import java.io.File;

/** 分享（shareType）：0微信 1朋友圈 2QQ 3QQ空间 4微博 */
public class NBShare {
    private static final String[] PACKAGES = {"com.tencent.mm", "com.tencent.mm", "com.tencent.mobileqq", "com.qzone", "com.sina.weibo"};
    private static final NBShare sInstance = new NBShare();
    /**
     * Ids start as null, which share treats the same as empty.
     */
    private String[] mIds = new String[PACKAGES.length];
    private String mImgUrl;

    public static NBShare getInstance() {
        return sInstance;
    }

    public void shareInit(String imgUrl) {
        mImgUrl = imgUrl;
    }

    public void setNBShare(String WX_ID, String WX_PYQ_ID, String QQ_ID, String QZONE_ID, String WB_ID) {
        // Replaces all five ids at once, in the same index order as PACKAGES.
        mIds = new String[]{WX_ID, WX_PYQ_ID, QQ_ID, QZONE_ID, WB_ID};
    }

    public void setWeixinShare(String ID) { mIds[0] = ID; }
    public void setPyqShare(String ID) { mIds[1] = ID; }
    public void setQQShare(String ID) { mIds[2] = ID; }
    public void setQzoneShare(String ID) { mIds[3] = ID; }
    public void setWeiboShare(String ID) { mIds[4] = ID; }
    public void share(int shareType, String imgPath, String imgUrl, String title, String summary, String targetUrl, NBResult result, Activity activity) {
        // Stays 601 unless startActivity is reached.
        int code = 601;
        try {
            // Throws NameNotFoundException when the app is not installed, skipping straight to the
            // 601 answer; a shareType outside 0..4 throws ArrayIndexOutOfBoundsException, which
            // this method does not catch.
            activity.getPackageManager().getPackageInfo(PACKAGES[shareType], 0);
            // An installed app still gets 601 when its id is empty or null.
            if (!TextUtils.isEmpty(mIds[shareType])) {
                Intent intent = new Intent(Intent.ACTION_SEND).setPackage(PACKAGES[shareType]).setType("text/plain").putExtra(Intent.EXTRA_SUBJECT, title)
                        .putExtra(Intent.EXTRA_TEXT, summary + " " + targetUrl + " " + (TextUtils.isEmpty(imgUrl) ? mImgUrl : imgUrl));
                if (!TextUtils.isEmpty(imgPath)) {
                    intent.setType("image/*").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imgPath)));
                }
                activity.startActivity(intent);
                code = 600;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        result.onResult(code, NB.map("shareType", String.valueOf(shareType)));
    }
}
