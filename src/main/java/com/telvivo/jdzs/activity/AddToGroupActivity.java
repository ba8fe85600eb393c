/*
 * Shows AddToGroupFragment in the BaseFragmentActivity shell and lets the caller set the toolbar
 * title through the "title" intent extra.
 */
package com.telvivo.jdzs.activity;

import android.support.v4.app.Fragment;

import com.telvivo.jdzs.base.BaseFragmentActivity;
import com.telvivo.jdzs.fragment.AddToGroupFragment;

public class AddToGroupActivity extends BaseFragmentActivity {
    @Override
    protected Fragment getFragment() {
        return new AddToGroupFragment();
    }

    @Override
    protected String getToolbarTitle() {
        // A null or empty "title" extra falls back to the default title text.
        return (getIntent().getStringExtra("title") != null&&!getIntent().getStringExtra("title").equals(""))
                ?getIntent().getStringExtra("title"):"添加联系人";
    }
}
