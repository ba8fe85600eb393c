/*
 * Shows a Snackbar attached to an activity's content area. The constructor creates the Snackbar at
 * once. The chained setters only record colors and an optional action. show() applies all of them
 * and displays the bar.
 */
package com.telvivo.modulebase.common.util;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.view.ViewGroup;

import com.telvivo.modulebase.R;

/**
 * SnackBar样式设置
 */


public class SnackBarBuilder {

    private Snackbar snackbar;
    /**
     * Defaults to the accent color resource. show() passes this value to getColor, so it must be a
     * color resource id, not an ARGB value.
     */
    private int actionTextColor = R.color.colorAccent;
    /**
     * A value of 0 means unset, and show() then skips the background change.
     */
    private int backgroundColorRes;
    private CharSequence actionString;
    private View.OnClickListener actionListener;
    private Activity activity;

    public SnackBarBuilder(Activity mActivity, @NonNull CharSequence text,
                           @Snackbar.Duration int duration) {
        this.activity = mActivity;
        // The content frame's first child is the root of the layout set on the activity, so that
        // layout must be set before this builder is created.
        View view = mActivity.getWindow().getDecorView().getRootView().findViewById(android.R.id.content);
        ViewGroup viewGroup = (ViewGroup) view;
        snackbar = Snackbar.make(viewGroup.getChildAt(0), text, duration);

    }

    public SnackBarBuilder setBackgroundColor(int backgroundColorRes) {
        this.backgroundColorRes = backgroundColorRes;
        return this;
    }

    public SnackBarBuilder setActionTextColor(int actionTextColor) {
        this.actionTextColor = actionTextColor;
        return this;
    }

    public SnackBarBuilder setAction(CharSequence actionString, View.OnClickListener actionListener) {
        this.actionString = actionString;
        this.actionListener = actionListener;
        return this;
    }

    public void show() {
        if (snackbar != null) {
            // Both colors are resolved here, so calling the setters after show() has no effect.
            // Without setBackgroundColor the snackbar keeps its own background.
            if (backgroundColorRes != 0) {
                snackbar.getView().setBackgroundColor(activity.getResources().getColor(backgroundColorRes));
            }
            snackbar.setActionTextColor(activity.getResources().getColor(actionTextColor));
            // An action text with a null listener is never added.
            if (actionListener != null) {
                snackbar.setAction(actionString, actionListener);
            }
            snackbar.show();
        }
    }

}
