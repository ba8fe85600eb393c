/*
 * Wraps each screen fragment's own layout in a FrameLayout that stacks a centred ProgressBar and a
 * full-size tap-to-retry text layer above it. It also gives subclasses helpers for toasts, a modal
 * progress dialog, snackbars, the keyboard and image preview. Both layers start hidden, and
 * visibleLoading and visibleNoNetWork each hide the other layer before showing their own, so these
 * helpers never show the two at once. The three view fields live from onCreateView to
 * onDestroyView, and the layer helpers check for null, so calls outside that window do nothing.
 */
package com.telvivo.jdzs.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.telvivo.jdzs.R;
import com.telvivo.jdzs.activity.HeadImageActivity;
import com.telvivo.jdzs.activity.LoginActivity;
import com.telvivo.modulebase.common.util.SnackBarBuilder;

import java.util.ArrayList;

/**
 * Base of the screen fragments. A subclass inflates its own layout and passes it to
 * onCreateView, which lays the loading and no-network layers over it; once the view exists,
 * initView gets the subclass's own root and loadData runs. The helpers work in any host
 * activity, and do nothing once the fragment is detached.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {
    /**
     * The subclass's own root as passed to onCreateView; initView receives this instead of the
     * wrapping frame.
     */
    private View mContent;
    private View mLoading;
    private View mNoNetWork;
    /**
     * Built on the first showProgress and reused after that; unlike the three view fields,
     * onDestroyView does not clear it.
     */
    private ProgressDialog mProgress;

    /**
     * Called from onViewCreated with the subclass's own layout root, just before loadData.
     */
    protected abstract void initView(View rootView);

    /**
     * Called once each time the view is created, and again on each tap of the no-network layer.
     */
    public abstract void loadData();

    /**
     * The second parameter is not the container: subclasses call super with their own inflated
     * layout, as AboutUSFragment does, and the frame returned here becomes the fragment's view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup content, Bundle savedInstanceState) {
        mContent = content;
        FrameLayout frame = new FrameLayout(inflater.getContext());
        // Added first so it is drawn underneath; the ProgressBar and text layer added after it sit
        // on top in FrameLayout's child order.
        frame.addView(content, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        mLoading = new ProgressBar(inflater.getContext());
        frame.addView(mLoading, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        TextView noNetWork = new TextView(inflater.getContext());
        noNetWork.setText("当前无网络，点击重试");
        noNetWork.setGravity(Gravity.CENTER);
        noNetWork.setBackgroundColor(getResources().getColor(R.color.white));
        // The fragment itself is the listener, so onClick has to tell this view apart from the
        // subclass's own clickable views.
        noNetWork.setOnClickListener(this);
        mNoNetWork = noNetWork;
        frame.addView(mNoNetWork, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Both layers start hidden; only the helpers below make them visible.
        mLoading.setVisibility(View.GONE);
        mNoNetWork.setVisibility(View.GONE);
        return frame;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Falls back to the frame when a subclass overrides onCreateView without calling super, in
        // which case mContent stays null.
        initView(mContent != null ? mContent : view);
        // Runs right after initView, so loadData can use the views that initView looked up.
        loadData();
    }

    @Override
    public void onDestroyView() {
        // Cleared so the fragment keeps no views once its view is gone; the null checks in the
        // layer helpers depend on this.
        mContent = null;
        mLoading = null;
        mNoNetWork = null;
        super.onDestroyView();
    }

    /**
     * Subclasses pass every click on; a tap on the no-network layer loads again.
     */
    @Override
    public void onClick(View v) {
        // Identity check against the stored layer; clicks on any other view have no effect here.
        if (v == mNoNetWork) {
            // Hidden before loadData so that the subclass can show loading, or this layer again,
            // from inside loadData.
            mNoNetWork.setVisibility(View.GONE);
            loadData();
        }
    }

    public BaseFragmentActivity getBaseFragmentActivity() {
        // Null when the host is not a BaseFragmentActivity or the fragment is not attached.
        return getActivity() instanceof BaseFragmentActivity ? (BaseFragmentActivity) getActivity() : null;
    }

    public BaseActivity getBaseActivity() {
        return getActivity() instanceof BaseActivity ? (BaseActivity) getActivity() : null;
    }

    public void showTost(String msg, int duration) {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), msg, duration).show();
        }
    }

    /**
     * Builds one non-cancelable dialog on first use and shows that same dialog on every later
     * call.
     */
    public void showProgress(String tag) {
        if (getActivity() == null) {
            return;
        }
        if (mProgress == null) {
            mProgress = new ProgressDialog(getActivity());
            mProgress.setMessage("请稍候...");
            mProgress.setCancelable(false);
        }
        mProgress.show();
    }

    public void dismissProgress() {
        // The isShowing check makes a second call, or a call before any showProgress, do nothing.
        if (mProgress != null && mProgress.isShowing()) {
            mProgress.dismiss();
        }
    }

    public void visibleLoading() {
        // mLoading and mNoNetWork are set and cleared together, so checking one guards both.
        if (mLoading != null) {
            // Hides the retry layer first so that the two layers never show at once.
            mNoNetWork.setVisibility(View.GONE);
            mLoading.setVisibility(View.VISIBLE);
        }
    }

    public void inVisibleLoading() {
        if (mLoading != null) {
            mLoading.setVisibility(View.GONE);
        }
    }

    public void visibleNoNetWork() {
        if (mNoNetWork != null) {
            mLoading.setVisibility(View.GONE);
            mNoNetWork.setVisibility(View.VISIBLE);
        }
    }

    public void showSetNetworkSnackbar() {
        // The action opens the system settings screen; when the fragment is detached the host is
        // null and showSnackbar returns early.
        showSnackbar(getActivity(), "当前无网络", "去设置", new Intent(Settings.ACTION_SETTINGS));
    }

    /**
     * The login has expired: offers the login screen. Hosts that are not a BaseFragmentActivity
     * pass null and get the snackbar on their own activity.
     */
    public void showUnLoginSnackbar(BaseFragmentActivity activity) {
        Activity host = activity != null ? activity : getActivity();
        if (host != null) {
            showSnackbar(host, "登录已失效，请重新登录", "去登录", new Intent(host, LoginActivity.class));
        }
    }

    private void showSnackbar(final Activity host, String text, String action, final Intent intent) {
        if (host == null) {
            return;
        }
        // The action's click starts the intent from the captured host activity, not from this
        // fragment.
        new SnackBarBuilder(host, text, Snackbar.LENGTH_LONG)
                .setBackgroundColor(R.color.white)
                .setAction(action, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        host.startActivity(intent);
                    }
                })
                .show();
    }

    public void hideSoftKeyboard() {
        // Uses the decor view's window token, so the keyboard closes whichever view in the window
        // has focus.
        Activity activity = getActivity();
        if (activity != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    /**
     * Opens the image at position of urls full screen.
     */
    public void startIntent4PhotoPreview(int position, ArrayList<String> urls) {
        // Only the url at position is sent, under the key "url"; position must lie within urls, or
        // get throws IndexOutOfBoundsException.
        Intent intent = new Intent(getActivity(), HeadImageActivity.class);
        intent.putExtra("url", urls.get(position));
        startActivity(intent);
    }
}
