package com.telvivo.jdzs.activity;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.telvivo.jdzs.base.BaseFragmentActivity;
import com.telvivo.jdzs.fragment.MannageGroupFragment;

/**
 * The group management screen always returns RESULT_OK when left with back.
 */
public class MannageGroupActivity extends BaseFragmentActivity {
    @Override
    protected Fragment getFragment() {
        return new MannageGroupFragment();
    }

    @Override
    protected String getToolbarTitle() {
        return "分组管理";
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //监听返回事件
        if (keyCode== KeyEvent.KEYCODE_BACK&&event.getAction()== KeyEvent.ACTION_DOWN){
            // Both the key handler and onBackPressed set RESULT_OK, so the caller gets OK
            // however back is triggered.
            setResult(RESULT_OK);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        super.onBackPressed();
    }
}
