/*
 * Shows a confirm dialog whose title, message and theme come from the arguments that newInstance
 * sets. The positive button walks the fragments held by this dialog's FragmentManager and calls
 * clearCache on each SettingFragment it finds. The negative button has no listener, so it only
 * closes the dialog.
 */
package com.telvivo.jdzs.fragment.dialogfragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;

import com.telvivo.jdzs.fragment.SettingFragment;

/**
 * Asks before clearing the cache; 确定 has the SettingFragment beside it in the same
 * FragmentManager do the clearing.
 */
public class ClearCacheAlertDialogFragment extends DialogFragment {

    /**
     * The values go through the arguments Bundle, so they are there again when the system
     * re-creates the dialog, for example after rotation.
     */
    public static ClearCacheAlertDialogFragment newInstance(String title, String message, int themeResId) {
        ClearCacheAlertDialogFragment fragment = new ClearCacheAlertDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putInt("theme", themeResId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // All three arguments are read back each time the dialog is created.
        return new AlertDialog.Builder(getActivity(), getArguments().getInt("theme"))
                .setTitle(getArguments().getString("title"))
                .setMessage(getArguments().getString("message"))
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // If no SettingFragment shares this FragmentManager, the loop finds
                        // nothing and the tap only closes the dialog.
                        for (Fragment fragment : getFragmentManager().getFragments()) {
                            if (fragment instanceof SettingFragment) {
                                ((SettingFragment) fragment).clearCache();
                            }
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .create();
    }
}
