// Stand-in for the Umeng share SDK, which no registry here serves: the share targets.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ
}
