/*
 * Builds log lines from the calling method's name, file and line number, taken from a fresh stack
 * trace. Each line is printed to logcat at the level held in the shared _priority field, then
 * appended with a timestamp to log.txt in the app's files directory. That directory comes from an
 * Application context found lazily by reflection, so file output depends on that lookup
 * succeeding. The varargs e, i, v and w methods funnel into logAtPriority, which sets the level
 * just before println reads and resets it.
 */
package com.torsavel.mobile.utils;

import android.content.Context;
import android.util.Log;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/* 
 * Logging helper that prints to logcat with the caller's location and appends each line to a file.
 */
public final class LogS {
	/**
	 * Both flags are true whatever level logcat reports, so the early returns and DEBUG checks
	 * below do not skip output.
	 */
	private static final boolean DEBUG = Log.isLoggable("WJ", Log.DEBUG) || true;
	private static final String TAGS = "WJS";
	private static final String TAG = "WJ";
	private static final boolean DBUGSAVE = Log.isLoggable("WJ", Log.DEBUG) || true;
	private static final boolean SWITH = true;
	private static final boolean SAVE = true;
	private static Context mContext;

	private static Lock lock = new ReentrantLock();

	/**
	 * Writes to debug.log rather than log.txt and prints nothing to logcat; the entry still gets
	 * the timestamp prefix.
	 */
	public static void a(String text){
		String logpath = getContext().getFilesDir().getAbsolutePath()+"/debug.log";
		logFileAppend(logpath, text + "\n");
	}

	public static void d() {
		if (!DBUGSAVE)
			return;
		// Frame 0 is whoCalledMe and frame 1 is this method, so index 2 is the caller. The d
		// overloads do not set _priority, so println prints at INFO, the value it restores after
		// each print.
		String logString = whoCalledMe(2);
		if (DEBUG)
			println(logString);
		logFileAppend(logString + "\n");
	}

	public static void d(String toPrint) {
		if (!DBUGSAVE)
			return;
		String logString = whoCalledMe(2) + ">>>" + toPrint;
		if (DEBUG)
			println(logString);
		logFileAppend(logString + "\n");
	}

	public static void e(String toPrint, Object... args) {
		logAtPriority(Log.ERROR, toPrint, args);
	}

	public static void d(String toPrint, Object... args) {
		if (!DBUGSAVE)
			return;
		String logString = whoCalledMe(2) + ">>>";
		try {
			// Without a % specifier the line becomes "toPrint: caller>>>first arg", e.g.
			// d("count", 3) from run at Foo.java:10 gives "count: run(Foo.java:10)>>>3"; any
			// further args are dropped.
			if (toPrint.indexOf("%") < 0)
				logString = toPrint + ": " + logString + args[0];
			else {
				String T = String.format(toPrint, args);
				logString = logString + T;
			}
			if (DEBUG)
				println(logString);
		} catch (Exception e) {
			// A bad format or an empty args array ends up here; the stack trace text replaces the
			// message in the file and nothing reaches logcat.
			e.printStackTrace();
			logString = originalException(e);
		} finally {
			logFileAppend(logString + "\n");
		}
	}

	public static void i(String toPrint, Object... args) {
		logAtPriority(Log.INFO, toPrint, args);
	}

	public static void v(String toPrint, Object... args) {
		logAtPriority(Log.VERBOSE, toPrint, args);
	}

	public static void w(String toPrint, Object... args) {
		logAtPriority(Log.WARN, toPrint, args);
	}

	/**
	 * The three-argument overloads hand the given tag straight to logcat and write nothing to the
	 * file.
	 */
	public static void d(String TAG, String msg, Throwable error) {
		Log.d(TAG, msg, error);
	}

	public static void e(String TAG, String msg, Throwable error) {
		Log.e(TAG, msg, error);
	}

	public static void i(String TAG, String msg, Throwable error) {
		Log.i(TAG, msg, error);
	}

	public static void printInvokeList() {
		StringBuffer sb = new StringBuffer();
		String methodName;
		// Frame 0 is this method and is replaced by a header. The rest run from the direct caller
		// outward, one "[Class:method:line]" per line, with the package cut at the last dot, so
		// com.x.Foo becomes Foo.
		StackTraceElement[] stackTrace = new Throwable().getStackTrace();
		String str;
		for (int i = 0; i < stackTrace.length; i++) {
			if (i == 0) {
				methodName = "--- print invoke list reverse order ---\n";
			} else {
				methodName = stackTrace[i].getClassName();
				int p = methodName.lastIndexOf(".");
				p = p < 0 ? 0 : p + 1;
				methodName = methodName.substring(p);
				str = stackTrace[i].getMethodName();
				methodName = "[" + methodName + ":" + str + ":" + stackTrace[i].getLineNumber() + "]\n";
			}
			sb.append(methodName);
		}
		if (DEBUG)
			println(sb.toString());
		logFileAppend(sb.toString() + "\n");
	}

	public static void v(String TAG, String msg, Throwable error) {
		Log.v(TAG, msg, error);
	}

	public static void w(String TAG, String msg, Throwable error) {
		Log.w(TAG, msg, error);
	}

	private static void logAtPriority(int pri, String toPrint, Object... args) {
		if (!DBUGSAVE)
			return;

		_priority = pri;
		// Index 3 skips whoCalledMe, this method and the public e/i/v/w wrapper to reach the real
		// caller.
		String logString = whoCalledMe(3) + ">>>";
		try {
			// With no % and no args the line is just "caller>>>toPrint"; with args the first one
			// is appended as in d.
			if (toPrint.indexOf("%") < 0)
				logString = (args != null && args.length > 0) ? toPrint + ": " + logString + args[0] : logString
						+ toPrint;
			else {
				String T = String.format(toPrint, args);
				logString = logString + T;
			}
			if (DEBUG)
				println(logString);
		} catch (Exception e) {
			e.printStackTrace();
			logString = originalException(e);
		} finally {
			logFileAppend(logString + "\n");
		}
	}

	private static void logFileAppend(String text) {
		// If the reflective lookup failed, getContext returns null and getFilesDir throws
		// NullPointerException here.
		String logpath = getContext().getFilesDir().getAbsolutePath() + "/log.txt";
		logFileAppend(logpath, text);
	}

	private static void logFileAppend(String logpath, String text) {
		// Each call opens the file in append mode, prefixes a two-digit-year timestamp down to
		// milliseconds, and closes it; an IOException is printed rather than thrown.
		final SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd HH:mm:ss:SSS ");
		long now = System.currentTimeMillis();
		Date date = new Date(now);
		String time = sdf.format(date);
		try {
			FileWriter tfw = new FileWriter(logpath, true);
			tfw.write(time + text);
			tfw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static String originalException(Throwable ex) {
		// Renders the full stack trace, causes included, into one string for the log file.
		StringWriter writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		ex.printStackTrace(printWriter);
		printWriter.flush();
		printWriter.close();
		String error = writer.toString();
		return error;
	}

	protected static Context getContext() {
		// Double-checked on the class monitor so concurrent first calls do one lookup; on failure
		// mContext stays null and the next call tries again.
		if (mContext == null) {
			synchronized (LogS.class) {
				if (mContext == null) {
					if (SAVE) {
						TFFLogUtil.e("WJ", "LogS.SAVE=true");
						try {
							// Looks up the Application through the hidden ActivityThread via reflection
							Class activityThread = Class.forName("android.app.ActivityThread");
							Object currentActivityThread = activityThread.getMethod("currentActivityThread")
									.invoke(activityThread);
							mContext = (Context) currentActivityThread.getClass().getMethod("getApplication")
									.invoke(currentActivityThread);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		return mContext;
	}


	/**
	 * Applies to the next println only; defLevel is what println restores.
	 */
	private static int _priority = Log.INFO;
	private static final int defLevel = Log.INFO;

	private static void println(String toPrint) {
		// ERROR and any unlisted value go to TFFLogUtil.e; the DEBUG case is reached only if
		// _priority holds Log.DEBUG.
		switch (_priority) {
		case Log.DEBUG:
			Log.d(TAG, toPrint);
			break;
		case Log.INFO:
			Log.i(TAG, toPrint);
			break;
		case Log.ERROR:
			TFFLogUtil.e(TAG, toPrint);
			break;
		case Log.WARN:
			Log.w(TAG, toPrint);
			break;
		case Log.VERBOSE:
			Log.v(TAG, toPrint);
			break;
		default:
			TFFLogUtil.e(TAG, toPrint);
			break;
		}
		_priority = defLevel;
	}

	public static String whoCalledMe(int step) {
		StackTraceElement stack[] = new Throwable().getStackTrace();
		// step counts frames from this method as index 0; the result looks like
		// "run(Foo.java:10)". A step beyond the stack depth throws ArrayIndexOutOfBoundsException.
		StackTraceElement sf = stack[step];
		String methodName = sf.getMethodName();
		return methodName + "(" + sf.getFileName() + ":" + sf.getLineNumber()
				+ ")";
	}

}
