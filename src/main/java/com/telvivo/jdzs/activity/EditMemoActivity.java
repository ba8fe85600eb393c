/*
 * Shows the fragment made by EditMemoFragment.newInstance() under the same fixed toolbar title as
 * MemoActivity, which hosts MemoFragment instead.
 */
package com.telvivo.jdzs.activity;

import android.support.v4.app.Fragment;

import com.telvivo.jdzs.base.BaseFragmentActivity;
import com.telvivo.jdzs.fragment.EditMemoFragment;

public class EditMemoActivity extends BaseFragmentActivity {
    @Override
    protected Fragment getFragment() {
        return EditMemoFragment.newInstance();
    }

    @Override
    protected String getToolbarTitle() {
        return "备忘录";
    }
}
