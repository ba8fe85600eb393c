/*
 * Shows MessageHintFragment in the BaseFragmentActivity shell under the same constant toolbar
 * title as MessageSettingActivity.
 */
package com.telvivo.jdzs.activity;

import android.support.v4.app.Fragment;

import com.telvivo.jdzs.base.BaseFragmentActivity;
import com.telvivo.jdzs.fragment.MessageHintFragment;

public class MessageHintActivity extends BaseFragmentActivity {
    @Override
    protected Fragment getFragment() {
        return new MessageHintFragment();
    }

    @Override
    protected String getToolbarTitle() {
        return "消息通知";
    }
}
