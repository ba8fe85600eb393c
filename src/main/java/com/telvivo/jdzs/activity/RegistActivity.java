/*
 * Shows RegistFragment inside the BaseFragmentActivity shell, with a fixed toolbar title and no
 * behavior beyond those two overrides.
 */
package com.telvivo.jdzs.activity;

import android.support.v4.app.Fragment;

import com.telvivo.jdzs.base.BaseFragmentActivity;
import com.telvivo.jdzs.fragment.RegistFragment;

public class RegistActivity extends BaseFragmentActivity {
    @Override
    protected Fragment getFragment() {
        return new RegistFragment();
    }

    @Override
    protected String getToolbarTitle() {
        return "注册";
    }
}
