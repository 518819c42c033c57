/*
 * Uncaught-exception handler that remembers whichever default handler was installed when it was
 * constructed and forwards every uncaught exception to it. If there was none, the exception goes
 * no further.
 */
package com.BraleMex.logic;

import android.content.Context;

public class CrashLogHandler implements Thread.UncaughtExceptionHandler {
	Thread.UncaughtExceptionHandler defaultHandler;
	
	public CrashLogHandler(Context context) {
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}
	
	@Override
	public void uncaughtException(Thread t, Throwable e) {
        if (defaultHandler != null) {
        	defaultHandler.uncaughtException(t, e);
        }
	}
}
