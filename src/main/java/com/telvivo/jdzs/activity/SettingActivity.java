package com.telvivo.jdzs.activity;

import android.support.v4.app.Fragment;

import com.telvivo.jdzs.base.BaseFragmentActivity;
import com.telvivo.jdzs.fragment.SettingFragment;

/**
 * Hosts the settings fragment in the shared shell with a fixed title.
 */
public class SettingActivity extends BaseFragmentActivity {
    @Override
    protected Fragment getFragment() {
        return new SettingFragment();
    }

    @Override
    protected String getToolbarTitle() {
        return "设置";
    }
}
