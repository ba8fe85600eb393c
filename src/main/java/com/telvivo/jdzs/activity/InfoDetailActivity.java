/*
 * Shows InfoDetailFragment inside the BaseFragmentActivity shell with a constant toolbar title,
 * the same one EditOthersInfoActivity uses.
 */
package com.telvivo.jdzs.activity;

import android.support.v4.app.Fragment;

import com.telvivo.jdzs.base.BaseFragmentActivity;
import com.telvivo.jdzs.fragment.InfoDetailFragment;

public class InfoDetailActivity extends BaseFragmentActivity {
    @Override
    protected Fragment getFragment() {
        return new InfoDetailFragment();
    }

    @Override
    protected String getToolbarTitle() {
        return "详细资料";
    }
}
