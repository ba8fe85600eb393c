/*
 * Shows EditInfoFragment and picks one of two toolbar titles from the "type" intent extra; a
 * missing extra reads as 0 and gets the editing title.
 */
package com.telvivo.jdzs.activity;

import android.support.v4.app.Fragment;

import com.telvivo.jdzs.base.BaseFragmentActivity;
import com.telvivo.jdzs.fragment.EditInfoFragment;

public class EditInfoActivity extends BaseFragmentActivity {
    @Override
    protected Fragment getFragment() {
        return new EditInfoFragment();
    }

    @Override
    protected String getToolbarTitle() {
        //1是注册时完善信息 2是修改个人信息
        return getIntent().getIntExtra("type", 0) == 1 ? "完善资料" : "编辑";
    }
}
