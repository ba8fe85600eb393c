package com.telvivo.jdzs.activity;

import android.support.v4.app.Fragment;

import com.telvivo.jdzs.base.BaseFragmentActivity;
import com.telvivo.jdzs.fragment.CommpeletInfoFragment;

/**
 * Hosts the complete-info fragment in the shared shell with a fixed toolbar title.
 */
public class CommpeletInfoActivity extends BaseFragmentActivity {
    @Override
    protected Fragment getFragment() {
        return new CommpeletInfoFragment();
    }

    @Override
    protected String getToolbarTitle() {
        return "完善资料";
    }
}
