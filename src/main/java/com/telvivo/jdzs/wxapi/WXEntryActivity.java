/*
 * Inherits all WeChat callback handling from the UMeng WXCallbackActivity unchanged.
 */
package com.telvivo.jdzs.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
