/*
 * Shows MessageSettingFragment in the BaseFragmentActivity shell; its toolbar title matches
 * MessageHintActivity, so the two screens differ only by fragment.
 */
package com.telvivo.jdzs.activity;

import android.support.v4.app.Fragment;

import com.telvivo.jdzs.base.BaseFragmentActivity;
import com.telvivo.jdzs.fragment.MessageSettingFragment;

public class MessageSettingActivity extends BaseFragmentActivity {
    @Override
    protected Fragment getFragment() {
        return new MessageSettingFragment();
    }

    @Override
    protected String getToolbarTitle() {
        return "消息通知";
    }
}
