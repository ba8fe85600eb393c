/*
 * Search-content screen host: BaseFragmentActivity shows a new SeachIntentFragment built without
 * arguments, under the toolbar title 搜索, so nothing from the intent is passed on.
 */
package com.telvivo.jdzs.activity;

import android.support.v4.app.Fragment;

import com.telvivo.jdzs.base.BaseFragmentActivity;
import com.telvivo.jdzs.fragment.SeachIntentFragment;

/**
 * @Exp 搜索内容页面
 */

public class SeacherIntentActivity extends BaseFragmentActivity{

    @Override
    protected Fragment getFragment() {

        return new SeachIntentFragment();
    }

    @Override
    protected String getToolbarTitle() {
        return "搜索";
    }
}
