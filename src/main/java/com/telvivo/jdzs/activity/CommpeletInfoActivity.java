package com.telvivo.jdzs.activity;

import android.support.v4.app.Fragment;

import com.telvivo.jdzs.base.BaseFragmentActivity;
import com.telvivo.jdzs.fragment.EditInfoFragment;

/**
 * Hosts the complete-info fragment in the shared shell with a fixed toolbar title.
 */
public class CommpeletInfoActivity extends BaseFragmentActivity {
    @Override
    protected Fragment getFragment() {
        // EditInfoFragment reads its mode from the intent: 1 is completing it after registering.
        getIntent().putExtra("type", 1);
        return new EditInfoFragment();
    }

    @Override
    protected String getToolbarTitle() {
        return "完善资料";
    }
}
