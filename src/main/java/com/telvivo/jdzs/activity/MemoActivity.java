/*
 * Shows MemoFragment inside the BaseFragmentActivity shell under the same constant toolbar title
 * that EditMemoActivity uses for its editor.
 */
package com.telvivo.jdzs.activity;

import android.support.v4.app.Fragment;

import com.telvivo.jdzs.base.BaseFragmentActivity;
import com.telvivo.jdzs.fragment.MemoFragment;

public class MemoActivity extends BaseFragmentActivity {
    @Override
    protected Fragment getFragment() {
        return new MemoFragment();
    }

    @Override
    protected String getToolbarTitle() {
        return "备忘录";
    }
}
