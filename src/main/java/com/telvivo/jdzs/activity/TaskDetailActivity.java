/*
 * Task-detail host: BaseFragmentActivity shows a new TaskDetailFragment, and the toolbar title is
 * the launching intent's name extra followed by 的指派.
 */
package com.telvivo.jdzs.activity;

import android.support.v4.app.Fragment;

import com.telvivo.jdzs.base.BaseFragmentActivity;
import com.telvivo.jdzs.fragment.TaskDetailFragment;

public class TaskDetailActivity extends BaseFragmentActivity {

    @Override
    protected Fragment getFragment() {
        return new TaskDetailFragment();
    }

    @Override
    protected String getToolbarTitle() {
        // getStringExtra returns null when the extra is missing, and string concatenation then
        // writes null into the title.
        String name=getIntent().getStringExtra("name");
        return name+"的指派";
    }
}
