/*
 * Posts tasks to a private background HandlerThread, to the main looper, to any given looper, or
 * through the current Activity's runOnUiThread. onLoad creates the background and main handlers,
 * so context must be set before it runs, and run, runDelay and runOnMain depend on it having run.
 */
package com.pelberen.utils.managers;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.pelberen.inter.managers.IIkkThread;
import com.pelberen.utils.IkkCommon;

public class IkkThread extends IkkCommon implements IIkkThread {
	HandlerThread ht;
	Handler handler;
	Handler mainHandler;

	Activity _activity;
	@Override
	public Boolean onLoad()
	{
		ht = new HandlerThread("kuyouthread");

		ht.start();

		handler = new Handler(ht.getLooper());
		mainHandler = new Handler(context.getMainLooper());
		return super.onLoad();
	}
	
	@Override
	public void SetCurrentContext(Context _context){
		super.SetCurrentContext(_context);
		// The cast requires an Activity; any other Context throws ClassCastException.
		_activity = (Activity) _context;
	}

	@Override
	public Boolean start()
	{
		return super.start();
	}

	@Override
	public void runOnMain(Runnable runnable) {
		mainHandler.post(runnable);
	}

	@Override
	public void run(Runnable runnable) {
		handler.post(runnable);
	}

	@Override
	public void runDelay(Runnable runnable, long delayMillis) {
		handler.postDelayed(runnable, delayMillis);
	}

	@Override
	public void run(Runnable runnable, Looper looper) {
		// A fresh Handler is made per call; tasks on the same looper still run in posting order.
		Handler h = new Handler(looper);
		h.post(runnable);
	}

	@Override
	public void runOnUI(Runnable runnable) {
		// When no activity has been set, the runnable is dropped without running.
		if(_activity != null){
			_activity.runOnUiThread(runnable);
		}
	}
}
