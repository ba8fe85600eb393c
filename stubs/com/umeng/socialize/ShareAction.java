// Stand-in for the Umeng share SDK, which no registry here serves: shares a link through the
// system share sheet for every platform.
package com.umeng.socialize;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.text.TextUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class ShareAction {

    /**
     * Starts a chooser for an ACTION_SEND text/plain intent (subject = title, text = text and
     * url on a new line). Reports onResult once the chooser is started, onError when nothing
     * can handle it.
     */
    public static void share(Activity act, SHARE_MEDIA platform, String title, String text, String url,
                             UMShareListener listener) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, title)
                .putExtra(Intent.EXTRA_TEXT, TextUtils.isEmpty(url) ? text : text + "\n" + url);
        try {
            act.startActivity(Intent.createChooser(intent, title));
        } catch (ActivityNotFoundException e) {
            listener.onError(platform, e);
            return;
        }
        listener.onResult(platform);
    }
}
