// Stand-in for the Umeng share SDK, which no registry here serves: base of the Weibo share
// callback screen. A plain activity with no content.
package com.umeng.socialize.media;

import android.app.Activity;

public class WBShareCallBackActivity extends Activity {
}
