/*
 * Shows two pages of OrderedByTimeFragment lists in a ViewPager, with two checkbox tabs kept in
 * step with the current page. The first page uses the "type" argument and the second uses type +
 * 1. A swipe updates the checkboxes through onPageSelected, and a tap on a tab row moves the pager
 * and sets the checkboxes in onClick. Any options menu item opens MemoActivity.
 */
package com.telvivo.jdzs.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import com.telvivo.jdzs.R;
import com.telvivo.jdzs.activity.MemoActivity;
import com.telvivo.jdzs.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的任务
 */
public class MyTaskFragment extends BaseFragment {
    private ViewPager mViewPager;
    /**
     * Built once in initView; the pager adapter reads pages and their count from this list.
     */
    private List<Fragment> mFragments;

    private CheckBox cb_endTime;
    private CheckBox cb_acceptTime;
    private FrameLayout fl_endTime;
    private FrameLayout fl_acceptTime;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is returned directly instead of going through super.onCreateView as
        // the other fragments do.
        return inflater.inflate(R.layout.fragment_my_task, container, false);
    }

    @Override
    protected void initView(View rootView) {
        setHasOptionsMenu(true);
        // Page order is fixed by this list. Index 0 pairs with cb_endTime and index 1 with
        // cb_acceptTime in both onPageSelected and onClick.
        // The "type" argument picks the first page's list type: 0 for my tasks, 2 for my
        // assignments (MyIntentFragment).
        int type = getArguments() == null ? 0 : getArguments().getInt("type");
        mFragments = new ArrayList<Fragment>();
        mFragments.add(OrderedByTimeFragment.newInstance(type));
        // For example, type 0 gives pages of types 0 and 1, and type 2 gives types 2 and 3.
        mFragments.add(OrderedByTimeFragment.newInstance(type + 1));
        mViewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        // A second MyPagerAdapter instance serves as the page-change listener; it shares the outer
        // checkbox fields, so it updates the same tabs.
        mViewPager.setOnPageChangeListener(new MyPagerAdapter(getChildFragmentManager()));
        MyPagerAdapter adapter = new MyPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(adapter);

        cb_endTime = (CheckBox) rootView.findViewById(R.id.checkbox_end);
        // Page 0 is shown first, so its tab starts checked.
        cb_endTime.setChecked(true);
        cb_acceptTime = (CheckBox) rootView.findViewById(R.id.checkbox_accept);
        fl_endTime = (FrameLayout) rootView.findViewById(R.id.fl_end);
        fl_endTime.setOnClickListener(this);
        fl_acceptTime = (FrameLayout) rootView.findViewById(R.id.fl_accept);
        fl_acceptTime.setOnClickListener(this);
    }

    @Override
    public void loadData() {

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // This menu supplies the item handled by onOptionsItemSelected.
        inflater.inflate(R.menu.adress_book, menu);
    }

    /**
     * Acts both as the pager's page source and as its page-change listener, and reads the outer
     * mFragments and checkbox fields.
     */
    class MyPagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Any position other than 0 is treated as the second page, which fits only while there
            // are exactly two pages.
            if (position == 0) {
                cb_endTime.setChecked(true);
                cb_acceptTime.setChecked(false);
            } else {
                cb_acceptTime.setChecked(true);
                cb_endTime.setChecked(false);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // No item id is checked, so every menu item opens MemoActivity.
        startActivity(new Intent(getActivity(), MemoActivity.class));
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fl_end:
                // ViewPager calls onPageSelected only when the page changes, so the checkboxes are
                // also set here for a tap on the tab that is already current.
                mViewPager.setCurrentItem(0);
                cb_endTime.setChecked(true);
                cb_acceptTime.setChecked(false);

                break;
            case R.id.fl_accept:
                mViewPager.setCurrentItem(1);
                cb_acceptTime.setChecked(true);
                cb_endTime.setChecked(false);

                break;
        }
        super.onClick(v);
    }


}
