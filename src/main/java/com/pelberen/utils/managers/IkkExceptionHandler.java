/*
 * start installs this object as the process-wide handler while remembering the one it displaced.
 * On a crash it records the thread name and stack trace, trims the record folder, and only then
 * passes the crash along.
 */
package com.pelberen.utils.managers;

import com.pelberen.constants.KeyCode;
import com.pelberen.inter.managers.IIkkExceptionHandler;
import com.pelberen.utils.IkkCommon;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

/**
 * Becomes the default uncaught-exception handler: writes each crash to crash/crash_TIME.txt in the
 * external files dir, keeps the newest CRASH_LOG_COUNT of them, then hands on to the handler it
 * replaced.
 */
public class IkkExceptionHandler extends IkkCommon implements IIkkExceptionHandler {
	private Thread.UncaughtExceptionHandler previous;

	@Override
	public Boolean start() {
		// The check keeps a second start from storing this handler as its own previous one, which
		// would make the forwarding call itself.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			previous = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
		return super.start();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			File dir = new File(utils.assets.getExternalFilesDir(), "crash");
			dir.mkdirs();
			PrintStream out = new PrintStream(new FileOutputStream(
					new File(dir, "crash_" + System.currentTimeMillis() + ".txt")), true, "UTF-8");
			out.println("thread: " + thread.getName());
			ex.printStackTrace(out);
			out.close();
			File[] records = dir.listFiles();
			// File names hold millisecond times of equal length, so sorting by path puts the
			// oldest first. For example, 7 files with keep 5 delete the first 2.
			Arrays.sort(records);
			int keep = utils.config.getConfig(KeyCode.CRASH_LOG_COUNT, 5);
			for (int i = 0; i < records.length - keep; i++) {
				records[i].delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Forwarded last, after the file is written, because the forwarded handler may end the
		// process.
		if (previous != null) {
			previous.uncaughtException(thread, ex);
		}
	}
}
