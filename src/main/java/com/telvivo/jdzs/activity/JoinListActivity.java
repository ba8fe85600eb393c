/*
 * Shows JoinListFragment inside the BaseFragmentActivity shell, supplying a fresh fragment and a
 * constant toolbar title through the two overrides.
 */
package com.telvivo.jdzs.activity;

import android.support.v4.app.Fragment;

import com.telvivo.jdzs.base.BaseFragmentActivity;
import com.telvivo.jdzs.fragment.JoinListFragment;

public class JoinListActivity extends BaseFragmentActivity {
    @Override
    protected Fragment getFragment() {
        return new JoinListFragment();
    }

    @Override
    protected String getToolbarTitle() {
        return "参与者";
    }
}
