package com.telvivo.jdzs.utils;

import android.app.Activity;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class UmengSocialUtil {

    /**
     * Shares title, text and targetUrl to the given platform. The share carries text
     * only, so imageUrl is not sent.
     */
    public static void socialShare(Activity act, SHARE_MEDIA platform, String title, String text, String targetUrl,
                                   String imageUrl, UMShareListener listener) {
        ShareAction.share(act, platform, title, text, targetUrl, listener);
    }
}
