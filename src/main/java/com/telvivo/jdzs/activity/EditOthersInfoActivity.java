/*
 * Shows EditOtherInfoFragment in the BaseFragmentActivity shell, sharing its constant toolbar
 * title with InfoDetailActivity, which hosts InfoDetailFragment.
 */
package com.telvivo.jdzs.activity;

import android.support.v4.app.Fragment;

import com.telvivo.jdzs.base.BaseFragmentActivity;
import com.telvivo.jdzs.fragment.EditOtherInfoFragment;

public class EditOthersInfoActivity extends BaseFragmentActivity {
    @Override
    protected Fragment getFragment() {
        return new EditOtherInfoFragment();
    }

    @Override
    protected String getToolbarTitle() {
        return "详细资料";
    }
}
