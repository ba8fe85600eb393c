/*
 * Shows ChangeCountFragment built through newInstance with mode 1; BindCountActivity shares this
 * title and differs only by passing mode 2.
 */
package com.telvivo.jdzs.activity;

import android.support.v4.app.Fragment;

import com.telvivo.jdzs.base.BaseFragmentActivity;
import com.telvivo.jdzs.fragment.ChangeCountFragment;

public class ChangeCountActivity extends BaseFragmentActivity {
    @Override
    protected Fragment getFragment() {
        return ChangeCountFragment.newInstance(1);
    }

    @Override
    protected String getToolbarTitle() {
        return "换绑手机";
    }
}
