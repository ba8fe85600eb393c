/*
 * Shows LoginFragment inside the BaseFragmentActivity shell; the activity holds no login logic of
 * its own, only the fragment choice and toolbar title.
 */
package com.telvivo.jdzs.activity;

import android.support.v4.app.Fragment;

import com.telvivo.jdzs.base.BaseFragmentActivity;
import com.telvivo.jdzs.fragment.LoginFragment;

public class LoginActivity extends BaseFragmentActivity {
    @Override
    protected Fragment getFragment() {
        return new LoginFragment();
    }

    @Override
    protected String getToolbarTitle() {
        return "登录";
    }
}
