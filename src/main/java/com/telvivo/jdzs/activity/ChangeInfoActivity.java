package com.telvivo.jdzs.activity;

import android.support.v4.app.Fragment;

import com.telvivo.jdzs.base.BaseFragmentActivity;
import com.telvivo.jdzs.fragment.ChangeInfoFragment;

/**
 * Hosts the change-info fragment in the shared shell with a fixed title.
 */
public class ChangeInfoActivity extends BaseFragmentActivity {
    @Override
    protected Fragment getFragment() {
        return new ChangeInfoFragment();
    }

    @Override
    protected String getToolbarTitle() {
        return "编辑";
    }
}
