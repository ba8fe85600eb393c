package com.telvivo.jdzs.fragment.dialogfragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import java.util.Calendar;

/**
 * 24-hour time picker dialog starting at the current time; the chosen time goes to the listener
 * given.
 */
@SuppressLint("ValidFragment")
public class TimePickerFragment extends DialogFragment {
    private TimePickerDialog.OnTimeSetListener mListener;

    public TimePickerFragment() {
    }

    public TimePickerFragment(TimePickerDialog.OnTimeSetListener listener) {
        mListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar c = Calendar.getInstance();
        return new TimePickerDialog(getActivity(), mListener, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true);
    }
}
