/*
 * Shows a new CreateNewMessageFragment in the BaseFragmentActivity shell each time one is
 * requested, with a constant toolbar title for composing messages.
 */
package com.telvivo.jdzs.activity;

import android.support.v4.app.Fragment;

import com.telvivo.jdzs.base.BaseFragmentActivity;
import com.telvivo.jdzs.fragment.CreateNewMessageFragment;

public class CreateNewMessageActivity extends BaseFragmentActivity {
    @Override
    protected Fragment getFragment() {
        return new CreateNewMessageFragment();
    }

    @Override
    protected String getToolbarTitle() {
        return "新消息";
    }
}
