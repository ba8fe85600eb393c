/*
 * Gives every subclass activity hideSoftKeybord, which asks the input method service to close the
 * soft keyboard for this window's decor view token.
 */
package com.telvivo.jdzs.base;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.view.inputmethod.InputMethodManager;

/**
 * Common base of the app's activities.
 */
public class BaseActivity extends AppCompatActivity {

    public void hideSoftKeybord() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }
}
