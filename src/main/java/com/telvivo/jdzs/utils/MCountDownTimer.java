package com.telvivo.jdzs.utils;

import android.os.CountDownTimer;

// Countdown for the "resend code" buttons; same contract as CountDownTimer.
public abstract class MCountDownTimer extends CountDownTimer {

    public MCountDownTimer(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }
}
