/*
 * Builds a DatePickerDialog set to today's date from Calendar.getInstance(). The picked date goes
 * to the listener given at construction.
 */
package com.telvivo.jdzs.fragment.dialogfragment;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import java.util.Calendar;

/**
 * Date picker dialog starting at today; the chosen date goes to the listener given.
 */
@SuppressLint("ValidFragment")
public class DatePickerFragment extends DialogFragment {
    /**
     * Held only in this field, so a fragment that the system re-creates through the empty
     * constructor has no listener.
     */
    private DatePickerDialog.OnDateSetListener mListener;

    public DatePickerFragment() {
    }

    public DatePickerFragment(DatePickerDialog.OnDateSetListener listener) {
        mListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar c = Calendar.getInstance();
        // Calendar.MONTH is zero-based, as DatePickerDialog expects.
        return new DatePickerDialog(getActivity(), mListener, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
    }
}
