/*
 * Shows AddToGroupAndHintFragment in the BaseFragmentActivity shell with a constant toolbar title,
 * the same text AddToGroupActivity uses by default.
 */
package com.telvivo.jdzs.activity;

import android.support.v4.app.Fragment;

import com.telvivo.jdzs.base.BaseFragmentActivity;
import com.telvivo.jdzs.fragment.AddToGroupAndHintFragment;

public class AddToGroupAndHintActivity extends BaseFragmentActivity{
    @Override
    protected Fragment getFragment() {
        return new AddToGroupAndHintFragment();
    }

    @Override
    protected String getToolbarTitle() {
        return "添加联系人";
    }
}
