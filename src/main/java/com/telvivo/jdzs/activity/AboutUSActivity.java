/*
 * Shows AboutUSFragment as the single content of the shared BaseFragmentActivity screen, with a
 * fixed toolbar title from the second override.
 */
package com.telvivo.jdzs.activity;

import android.support.v4.app.Fragment;

import com.telvivo.jdzs.base.BaseFragmentActivity;
import com.telvivo.jdzs.fragment.AboutUSFragment;

public class AboutUSActivity extends BaseFragmentActivity {
    @Override
    protected Fragment getFragment() {
        return new AboutUSFragment();
    }

    @Override
    protected String getToolbarTitle() {
        return "关于我们";
    }
}
