/*
 * Schedules Runnables directly, on a given Looper, after a delay in milliseconds, or on the UI or
 * main thread.
 */
package com.pelberen.inter.managers;

import android.os.Looper;

import com.pelberen.inter.IIkkCommon;

public interface IIkkThread extends IIkkCommon {
    void run(Runnable runnable);
    void run(Runnable runnable, Looper looper);
    void runDelay(Runnable runnable, long ms);
    void runOnUI(Runnable r);
    void runOnMain(Runnable r);
}
