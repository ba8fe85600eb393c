/*
 * Search screen host: passes the int extra "type" from the launching intent, defaulting to 2 when
 * absent, to SeachFragment.newInstance and titles the toolbar 搜索.
 */
package com.telvivo.jdzs.activity;

import android.support.v4.app.Fragment;

import com.telvivo.jdzs.base.BaseFragmentActivity;
import com.telvivo.jdzs.fragment.SeachFragment;

/**
 * @Exp 搜索页面
 */

public class SeachActivity extends BaseFragmentActivity{

    @Override
    protected Fragment getFragment() {
        int type=getIntent().getIntExtra("type",2);
        return SeachFragment.newInstance(type);
    }

    @Override
    protected String getToolbarTitle() {
        return "搜索";
    }
}
