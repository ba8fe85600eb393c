/*
 * Shows NewTaskFragment inside the BaseFragmentActivity shell, returning a new fragment instance
 * and a constant toolbar title from the two overrides.
 */
package com.telvivo.jdzs.activity;

import android.support.v4.app.Fragment;

import com.telvivo.jdzs.base.BaseFragmentActivity;
import com.telvivo.jdzs.fragment.NewTaskFragment;

public class NewTaskActivity extends BaseFragmentActivity {
    @Override
    protected Fragment getFragment() {
        return new NewTaskFragment();
    }

    @Override
    protected String getToolbarTitle() {
        return "新建任务";
    }
}
