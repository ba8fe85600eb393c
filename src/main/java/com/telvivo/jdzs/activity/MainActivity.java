/*
 * Home screen with four pages in a ViewPager, switched from a bottom navigation bar that also
 * swaps the toolbar between a tappable search view and a plain centered title. Selecting a tab
 * moves the pager to that menu item's order, so the menu order and MyPagerAdapter's positions must
 * stay aligned. The activity is registered on the default EventBus from onCreate to onDestroy, and
 * a DoLogin event sends it back to the first page. On each resume it starts DevTokenService until
 * the dev_token preference is true, and Back hides the task instead of closing it.
 */
package com.telvivo.jdzs.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.telvivo.jdzs.R;
import com.telvivo.jdzs.base.BaseFragment;
import com.telvivo.jdzs.eventbus.EventSkip;
import com.telvivo.jdzs.fragment.AdressBookFragment;
import com.telvivo.jdzs.fragment.MyIntentFragment;
import com.telvivo.jdzs.fragment.MyTaskFragment;
import com.telvivo.jdzs.fragment.PersonCentFragment;
import com.telvivo.jdzs.utils.BottomNavigationViewHelper;
import com.telvivo.jdzs.utils.DevTokenService;
import com.telvivo.jdzs.utils.UpdateVersion;
import com.telvivo.modulebase.common.util.PreferencesUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends AppCompatActivity implements BottomNavigationView.OnNavigationItemSelectedListener {

    private ViewPager mViewPager;
    private BottomNavigationView mNavigationView;
    private Toolbar mToolbar;
    private TextView title;

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Registered before anything else and unregistered in onDestroy, so loaddata receives
        // EventSkip posts for the whole life of the activity.
        EventBus.getDefault().register(this);
        // Starts the version check before the views are built; of its callbacks only closeApp does
        // anything.
        checkUpdate();
        init();
    }

    /**
     * Wires the pager and bottom bar, then gives the first tab its toolbar state: the search
     * custom view with an empty title.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void init() {
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mViewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
        // With four pages, any limit of 3 or more keeps every page's fragment alive, so switching
        // tabs never rebuilds a page.
        mViewPager.setOffscreenPageLimit(4);
        mNavigationView = (BottomNavigationView) findViewById(R.id.navi_bottom);
        mNavigationView.setOnNavigationItemSelectedListener(this);
        BottomNavigationViewHelper.disableShiftMode(mNavigationView);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        // Must come before getSupportActionBar, which otherwise returns null and the whole custom
        // view block is skipped.
        setSupportActionBar(mToolbar);
        title = (TextView) findViewById(R.id.toolbar_title);
        ActionBar toolbar = getSupportActionBar();
        // Full width plus center gravity centers the custom view across the toolbar.
        Toolbar.LayoutParams params = new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT, Toolbar.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        if (toolbar != null) {
            toolbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            toolbar.setDisplayHomeAsUpEnabled(false);
            // Inflated with a null root, so the params passed to setCustomView decide its size and
            // position.
            View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.toolbar_view, null, false);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(MainActivity.this,SeachActivity.class);
                    // Only this startup view sends type 2; the view rebuilt when the same tab is
                    // reselected starts SeachActivity with no extra.
                    i.putExtra("type",2);
                    startActivity(i);
                }
            });
            toolbar.setCustomView(view, params);
            // Cleared so that only the custom view shows in the toolbar.
            title.setText("");
            toolbar.setDisplayShowCustomEnabled(true);
        }
    }



    /**
     * Returns true for every item once the action bar exists, which lets the bar mark that item as
     * checked.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        boolean handled = false;
        ActionBar toolbar = getSupportActionBar();
        Toolbar.LayoutParams params = new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT, Toolbar.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        if (toolbar == null) {
            toolbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            toolbar.setDisplayHomeAsUpEnabled(false);
        } else {
            switch (item.getItemId()) {
                case R.id.my_task:
                    // Each selection inflates a fresh view and replaces the custom view left by
                    // the previous tab.
                    View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.toolbar_view, null, false);
                    toolbar.setCustomView(view,params);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(MainActivity.this,SeachActivity.class);
                            startActivity(i);
                        }
                    });
                    title.setText("");
                    toolbar.setDisplayShowCustomEnabled(true);
                    break;
                // The second tab uses the toolbar_intent layout, whose tap opens
                // SeacherIntentActivity rather than SeachActivity.
                case R.id.my_intent:
                    View view1 = LayoutInflater.from(getApplicationContext()).inflate(R.layout.toolbar_intent, null, false);
                    toolbar.setCustomView(view1,params);
                    view1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(MainActivity.this,SeacherIntentActivity.class);
                            startActivity(i);
                        }
                    });
                    toolbar.setDisplayShowCustomEnabled(true);
                    title.setText("");
                    break;
                // The contacts and personal tabs hide the custom view and write plain text into
                // toolbar_title instead.
                case R.id.adress_book:
                    toolbar.setDisplayShowCustomEnabled(false);
                    title.setText("联系人");
                    break;
                case R.id.person_center:
                    toolbar.setDisplayShowCustomEnabled(false);
                    title.setText("我的");
                    break;
                // An unknown id leaves the toolbar unchanged but still moves the pager by its
                // order.
                default:
                    break;
            }

            // Relies on each menu item's order matching its page index, e.g. an item with order 2
            // shows AdressBookFragment.
            mViewPager.setCurrentItem(item.getOrder());
            handled = true;
        }

        return handled;
    }

    /**
     * FragmentPagerAdapter keeps created fragments in the FragmentManager, so getItem runs only
     * the first time a position is needed.
     */
    class MyPagerAdapter extends FragmentPagerAdapter {
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            BaseFragment fragment;
            switch (position) {
                case 0:
                    fragment = new MyTaskFragment();
                    break;
                case 1:
                    fragment = new MyIntentFragment();
                    break;
                case 2:
                    fragment = new AdressBookFragment();
                    break;
                case 3:
                    fragment = new PersonCentFragment();
                    break;
                // Unreachable while getCount is 4, since positions run only from 0 to 3.
                default:
                    fragment = new MyTaskFragment();
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Must equal both the number of cases above and the number of bottom menu items.
            return 4;
        }
    }

    /**
     * POSTING runs this on the poster's thread, and it changes views, so a DoLogin event must be
     * posted from the main thread.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void loaddata(EventSkip event) {
        // Only DoLogin is handled. The menu item is checked by hand because no page-change
        // listener here keeps the bar in sync.
        if (event.action == EventSkip.DoLogin) {
            mViewPager.setCurrentItem(0);
            mNavigationView.getMenu().getItem(0).setChecked(true);
        }
    }

    /**
     * 调用设备激活功能
     */
    @Override
    protected void onResume() {
        // Checked on every resume, so DevTokenService is started again each time until the
        // dev_token flag reads true.
        if (!PreferencesUtil.getBoolean(getApplicationContext(), "dev_token")) {
            //server token申请服务
            Intent tokenIntent = new Intent(this, DevTokenService.class);
            startService(tokenIntent);
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super so that no event arrives while the activity is being torn down.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Only closeApp acts: it finishes this activity and then ends the whole process with
     * System.exit(0).
     */
    public void checkUpdate() {
        UpdateVersion.newInstance(this, new UpdateVersion.OnUpdateVersionListener() {
            @Override
            public void prepareDo() {

            }

            @Override
            public void messageShow(String message) {

            }

            @Override
            public void closeApp() {
                finish();
                System.exit(0);
            }

            @Override
            public void cancle() {

            }

            @Override
            public void afterDo() {

            }

            @Override
            public void cancleUpdate() {

            }
        });
    }

    /**
     * Back moves the whole task to the background instead of finishing, so the tabs and their
     * state remain until the system reclaims the process.
     */
    @Override
    public void onBackPressed() {
        moveTaskToBack(true);
    }
}
