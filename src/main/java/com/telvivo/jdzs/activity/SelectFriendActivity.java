/*
 * Contact-picker host: BaseFragmentActivity displays a fresh SelectFriendFragment created without
 * arguments, under the toolbar title 选择联系人.
 */
package com.telvivo.jdzs.activity;

import android.support.v4.app.Fragment;

import com.telvivo.jdzs.base.BaseFragmentActivity;
import com.telvivo.jdzs.fragment.SelectFriendFragment;

/**
 * @Exp 选择联系人
 */

public class SelectFriendActivity extends BaseFragmentActivity {

    @Override
    protected Fragment getFragment() {
        return new SelectFriendFragment();
    }

    @Override
    protected String getToolbarTitle() {
        return "选择联系人";
    }

}
