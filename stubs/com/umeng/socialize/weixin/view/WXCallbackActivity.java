// Stand-in for the Umeng share SDK, which no registry here serves: base of the WeChat callback
// screen. A plain activity with no content.
package com.umeng.socialize.weixin.view;

import android.app.Activity;

public class WXCallbackActivity extends Activity {
}
