/*
 * Shows AddFriendFragment inside the BaseFragmentActivity shell; both overrides return fixed
 * values, a new fragment each call and a constant toolbar title.
 */
package com.telvivo.jdzs.activity;

import android.support.v4.app.Fragment;

import com.telvivo.jdzs.base.BaseFragmentActivity;
import com.telvivo.jdzs.fragment.AddFriendFragment;

public class AddFriendActivity extends BaseFragmentActivity {
    @Override
    protected Fragment getFragment() {
        return new AddFriendFragment();
    }

    @Override
    protected String getToolbarTitle() {
        return "添加联系人";
    }
}
