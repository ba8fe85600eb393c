/*
 * Shows two reminder rows that each open MessageSettingActivity and then update their own label
 * from the result. A tap on fl_hint sends "state" 1 with request code ONACTIVITYRESULT2, and a tap
 * on fl_dis sends "state" 0 with ONACTIVITYRESULT1. onActivityResult tells the two apart only by
 * request code, so each pair of code and label must stay matched in both methods.
 */
package com.telvivo.jdzs.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.telvivo.jdzs.R;
import com.telvivo.jdzs.activity.MessageSettingActivity;
import com.telvivo.jdzs.base.BaseFragment;
import com.telvivo.jdzs.utils.Constance;

public class MessageHintFragment extends BaseFragment {

    /**
     * Clickable row that opens the settings screen with state 0; its result updates tv_dis.
     */
    private FrameLayout fl_dis;
    /**
     * Clickable row that opens the settings screen with state 1; its result updates tv_hint.
     */
    private FrameLayout fl_hint;
    private TextView tv_hint;
    private TextView tv_dis;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated layout goes to the base class as its container argument, so the base class
        // receives this layout rather than the real parent.
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_messagehint, container, false);
        return super.onCreateView(inflater, rootView, savedInstanceState);
    }

    @Override
    protected void initView(View rootView) {
        getBaseFragmentActivity().setBackNavigationIcon();
        fl_dis = (FrameLayout) rootView.findViewById(R.id.fl_dis);
        fl_hint = (FrameLayout) rootView.findViewById(R.id.fl_hint);
        // Both rows report to this fragment's onClick, which tells them apart by view id.
        fl_dis.setOnClickListener(this);
        fl_hint.setOnClickListener(this);
        tv_hint = (TextView) rootView.findViewById(R.id.tv_hint);
        tv_dis = (TextView) rootView.findViewById(R.id.tv_dis);
    }

    @Override
    public void loadData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fl_hint:
                Intent intent1 = new Intent(getActivity(), MessageSettingActivity.class);
                intent1.putExtra("state", 1);
                // The request code is what routes the result back to tv_hint, not the "state"
                // extra.
                startActivityForResult(intent1, Constance.ONACTIVITYRESULT2);
                break;
            case R.id.fl_dis:
                Intent intent = new Intent(getActivity(), MessageSettingActivity.class);
                intent.putExtra("state", 0);
                startActivityForResult(intent, Constance.ONACTIVITYRESULT1);
                break;
        }
        // The base handler runs after the switch for every click, including views matched by
        // neither case.
        super.onClick(v);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK updates a label, so a cancelled screen leaves the previous text in place.
        if (requestCode == Constance.ONACTIVITYRESULT1 && resultCode == Activity.RESULT_OK) {
            // A missing "state" reads as 0 and shows the all-open text; any nonzero value shows
            // the all-closed text.
            int type = data.getIntExtra("state", 0);
            if (type == 0) {
                tv_dis.setText("全部打开");
            } else {
                tv_dis.setText("全部关闭");
            }
        } else if (requestCode == Constance.ONACTIVITYRESULT2 && resultCode == Activity.RESULT_OK) {
            int type = data.getIntExtra("state", 0);
            if (type == 0) {
                tv_hint.setText("全部打开");
            } else {
                tv_hint.setText("全部关闭");
            }
        }
        // Forwarded for every request code so the base class still sees results this fragment
        // ignores.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
