/*
 * Shows the about page. It inflates its layout and hands it to BaseFragment for wrapping, then
 * turns on the toolbar back arrow and writes the version name into tv_version.
 */
package com.telvivo.jdzs.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvivo.jdzs.R;
import com.telvivo.jdzs.base.BaseFragment;
import com.telvivo.jdzs.utils.UpdateVersion;

/**
 * The about page: what the app is and its version.
 */
public class AboutUSFragment extends BaseFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_about_us, container, false);
        // The inflated layout goes in as BaseFragment's content argument, so it ends up under the
        // loading and no-network layers.
        return super.onCreateView(inflater, rootView, savedInstanceState);
    }

    @Override
    protected void initView(View rootView) {
        getBaseFragmentActivity().setBackNavigationIcon();
        TextView tv_version = (TextView) rootView.findViewById(R.id.tv_version);
        tv_version.setText("版本 " + UpdateVersion.getVersionNameVo(getActivity()));
    }

    /**
     * Nothing to fetch; the page is filled in initView.
     */
    @Override
    public void loadData() {

    }
}
