package com.telvivo.jdzs.activity;

import android.support.v4.app.Fragment;

import com.telvivo.jdzs.base.BaseFragmentActivity;
import com.telvivo.jdzs.fragment.EditInfoFragment;

/**
 * Hosts the change-info fragment in the shared shell with a fixed title.
 */
public class ChangeInfoActivity extends BaseFragmentActivity {
    @Override
    protected Fragment getFragment() {
        // EditInfoFragment reads its mode from the intent: 2 is editing the profile.
        getIntent().putExtra("type", 2);
        return new EditInfoFragment();
    }

    @Override
    protected String getToolbarTitle() {
        return "编辑";
    }
}
