/*
 * Shows ForgetPassWordFragment inside the BaseFragmentActivity shell, returning a fresh fragment
 * and a constant toolbar title from the two overrides.
 */
package com.telvivo.jdzs.activity;

import android.support.v4.app.Fragment;

import com.telvivo.jdzs.base.BaseFragmentActivity;
import com.telvivo.jdzs.fragment.ForgetPassWordFragment;

public class ForgetPassWordActivity extends BaseFragmentActivity {
    @Override
    protected Fragment getFragment() {
        return new ForgetPassWordFragment();
    }

    @Override
    protected String getToolbarTitle() {
        return "忘记密码";
    }
}
