package com.telvivo.jdzs.pop;

import android.content.Context;

// One entry of a TitlePopup menu.
public class ActionItem {

    public CharSequence mTitle;

    public ActionItem(Context context, CharSequence title) {
        mTitle = title;
    }
}
