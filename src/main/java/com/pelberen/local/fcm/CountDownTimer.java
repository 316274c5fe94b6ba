/*
 * Schedules mTick on the main looper. Each run measures the time left against an absolute stop
 * time on the elapsed-realtime clock, then either reports a tick and reposts itself or finishes.
 * start, stop and cancel switch mRunning and move mMillisLeft between the full span and whatever
 * remains.
 */
package com.pelberen.local.fcm;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * A countdown on the main looper that can be paused: stop() keeps the time left and the next
 * start() goes on from it; cancel() drops it, so start() begins the whole time again. onTick gets
 * the time left every interval, onFinish the time past the end (0 or less).
 */
public abstract class CountDownTimer {
	private final long mMillisInFuture;
	private final long mCountdownInterval;
	private long mMillisLeft;
	private long mStopTimeInFuture;
	private boolean mRunning = false;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private final Runnable mTick = new Runnable() {
		@Override
		public void run() {
			// Measured against the stop time rather than counted down, so late runs don't add up
			// into drift.
			long left = mStopTimeInFuture - SystemClock.elapsedRealtime();
			if (left <= 0) {
				mRunning = false;
				// Reset to the full span, so a start after finishing runs the whole time again.
				mMillisLeft = mMillisInFuture;
				onFinish(left);
			} else {
				onTick(left);
				// The next run never comes later than the end: with 300 ms left and a 1000 ms
				// interval, it comes after 300 ms.
				mHandler.postDelayed(this, Math.min(left, mCountdownInterval));
			}
		}
	};

	public CountDownTimer(long millisInFuture, long countDownInterval) {
		mMillisInFuture = millisInFuture;
		mCountdownInterval = countDownInterval;
		mMillisLeft = millisInFuture;
	}

	public synchronized CountDownTimer start() {
		if (!mRunning) {
			mRunning = true;
			mStopTimeInFuture = SystemClock.elapsedRealtime() + mMillisLeft;
			mHandler.postDelayed(mTick, Math.min(mMillisLeft, mCountdownInterval));
		}
		return this;
	}

	/** Pauses: the time left is kept for the next start(). */
	public synchronized void stop() {
		if (mRunning) {
			mHandler.removeCallbacks(mTick);
			// Never below 0. If stopped past the end, the next start posts with a delay of 0 and
			// finishes at once.
			mMillisLeft = Math.max(0, mStopTimeInFuture - SystemClock.elapsedRealtime());
			mRunning = false;
		}
	}

	public synchronized void cancel() {
		mHandler.removeCallbacks(mTick);
		mRunning = false;
		mMillisLeft = mMillisInFuture;
	}

	public abstract void onTick(long millisUntilFinished);

	public abstract void onFinish(long millisUntilFinished);
}
