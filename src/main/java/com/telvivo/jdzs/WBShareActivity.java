/*
 * Subclasses the Umeng Weibo share callback activity as it is, adding no behavior.
 */
package com.telvivo.jdzs;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity {
}
