/*
 * Shows FeedBackFragment and picks the toolbar title from the "report" intent extra: any non-empty
 * value selects the report title, while null or empty selects the feedback title.
 */
package com.telvivo.jdzs.activity;

import android.support.v4.app.Fragment;

import com.telvivo.jdzs.base.BaseFragmentActivity;
import com.telvivo.jdzs.fragment.FeedBackFragment;

public class FeedBackActivity extends BaseFragmentActivity {
    @Override
    protected Fragment getFragment() {
        return new FeedBackFragment();
    }

    @Override
    protected String getToolbarTitle() {
        //如果能获取到举报的数据
        String type = getIntent().getStringExtra("report");
        return type != null && !type.equals("") ? "举报" : "意见反馈";
    }
}
