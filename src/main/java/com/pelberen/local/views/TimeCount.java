/*
 * Built on android.os.CountDownTimer. The label's text at construction is saved and restored by
 * onFinish.
 */
package com.pelberen.local.views;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * The SMS code label's countdown: while it runs the label shows the seconds left and takes no
 * taps; at the end it gets its own text back.
 */
public class TimeCount extends CountDownTimer {
	private final TextView label;
	private final CharSequence text;

	public TimeCount(TextView label, long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.label = label;
		this.text = label.getText();
	}

	@Override
	public void onTick(long millisUntilFinished) {
		label.setClickable(false);
		// Whole seconds, rounded down: 59400 ms left shows "59秒".
		label.setText(String.format("%d秒", millisUntilFinished / 1000));
	}

	@Override
	public void onFinish() {
		label.setText(text);
		label.setClickable(true);
	}
}
