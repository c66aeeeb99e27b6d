/*
 * A deprecated per-tag logger that joins varargs message parts into one line, prefixed with the
 * thread id and an optional prefix, and forwards it to the Log class. Each level method logs only
 * when both the global level read from Log and the per-instance mLocalLogLevel allow it. The
 * two-level helpers choose between two levels by a boolean. Instance methods synchronize on the
 * Logger, and the static methods delegate to Log.
 */
package com.ralrevio.common.log;

import java.text.DecimalFormat;

@Deprecated
public class Logger {

	private static final DecimalFormat DF2 = new DecimalFormat("0.00");

	public interface Provider {
		String getLogPrefix();
	}

	/**
	 * An inner class, so each instance keeps a reference to its Logger. It returns the same fixed
	 * string every time.
	 */
	private class ProviderInstance implements Provider {

		final String prefix;

		public ProviderInstance(String prefix) {
			this.prefix = prefix;
		}

		@Override
		public String getLogPrefix() {
			return prefix;
		}

	}

	private final String mTag;

	/**
	 * -1 is below every Android level (VERBOSE is 2). No method here changes it, so it never
	 * filters anything out.
	 */
	private int mLocalLogLevel = -1;

	private Provider mPrefix;

	/**
	 * Creates a com.ralrevio.common.log.Logger with the supplied tag
	 * 
	 * @param tag
	 *            - tag to assign to all logs (spaces are replaced by dashes)
	 */

	@Deprecated
	public Logger(String tag) {
		mTag = tag.replaceAll(" ", "-");
	}

	public synchronized void d(Object... msgObjs) {
		// Logs only when the global level is DEBUG (3) or lower. With the global level at INFO
		// (4), debug messages are dropped.
		if (Log.getLogLevel() <= android.util.Log.DEBUG
				&& mLocalLogLevel <= android.util.Log.DEBUG) {
			String msg = buildMsg(mPrefix, msgObjs);
			Log.d(mTag, msg);
		}
	}

	/**
	 * true sends the message to d, false to e. ie, iw, ve and we follow the same pattern with
	 * other levels.
	 */
	public synchronized void de(boolean debug, Object... msgObjs) {
		if (debug)
			d(msgObjs);
		else
			e(msgObjs);
	}

	public synchronized void e(Object... msgObjs) {
		if (Log.getLogLevel() <= android.util.Log.ERROR
				&& mLocalLogLevel <= android.util.Log.DEBUG) {
			String msg = buildMsg(mPrefix, msgObjs);
			Log.e(mTag, msg);
		}
	}

	/**
	 * After logging the error, it prints the stack trace of a new exception so the caller's call
	 * path appears on standard error.
	 */
	public synchronized void es(Object... msgObjs) {
		e(msgObjs);
		try {
			throw new Exception("Logger Stack Trace");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @return the tag used for this Logger object
	 */
	public synchronized String getTag() {
		return mTag;
	}

	public synchronized void i(Object... msgObjs) {
		if (Log.getLogLevel() <= android.util.Log.INFO
				&& mLocalLogLevel <= android.util.Log.INFO) {
			String msg = buildMsg(mPrefix, msgObjs);
			Log.i(mTag, msg);
		}
	}

	public synchronized void ie(boolean info, Object... msgObjs) {
		if (info)
			i(msgObjs);
		else
			e(msgObjs);
	}

	public synchronized boolean isv() {
		boolean ret = (Log.getLogLevel() <= android.util.Log.VERBOSE && mLocalLogLevel <= android.util.Log.VERBOSE);
		return ret;
	}
	
	public synchronized void iw(boolean info, Object... msgObjs) {
		if (info)
			i(msgObjs);
		else
			w(msgObjs);
	}

	/**
	 * Returns this for chaining. The Provider is asked for its prefix on every message, so the
	 * prefix can change over time.
	 */
	public synchronized Logger setPrefix(Provider prefix) {
		this.mPrefix = prefix;
		return this;
	}

	public synchronized Logger setPrefix(String prefix) {
		mPrefix = new ProviderInstance(prefix);
		return this;
	}

	public synchronized void v(Object... msgObjs) {
		if (isv()) {
			String msg = buildMsg(mPrefix, msgObjs);
			Log.v(mTag, msg);
		}
	}
	
	public synchronized void ve(boolean verbose, Object... msgObjs) {
		if (verbose)
			v(msgObjs);
		else
			e(msgObjs);
	}

	public synchronized void w(Object... msgObjs) {
		if (Log.getLogLevel() <= android.util.Log.WARN
				&& mLocalLogLevel <= android.util.Log.WARN) {
			String msg = buildMsg(mPrefix, msgObjs);
			Log.w(mTag, msg);
		}
	}

	public synchronized void we(boolean warn, Object... msgObjs) {
		if (warn)
			w(msgObjs);
		else
			e(msgObjs);
	}

	// /////////////////////////////////////////////////////////////////////////////////
	//
	//
	// STATIC
	//
	//
	// /////////////////////////////////////////////////////////////////////////////////

	public static synchronized void assertTrue(boolean bValue, Object... msgObjs) {
		Log.assertTrue(bValue, msgObjs);
	}

	public static synchronized void assert_(Object... msgObjs) {
		Log.assert_(msgObjs);
	}

	/**
	 * Example: on thread 12, prefix "net" and parts ("rate", 1.5, 3) give "[12] [net] rate 1.50
	 * 3". Empty parts give "[12]". Doubles and floats use two decimals, and trim removes the
	 * trailing space.
	 */
	public static String buildMsg(Provider prefix, Object... msgObjs) {
		final StringBuilder sb = new StringBuilder();

		sb.append("[");
		sb.append(Thread.currentThread().getId());
		sb.append("] ");

		if (prefix != null) {
			sb.append("[");
			sb.append(prefix.getLogPrefix());
			sb.append("] ");
		}

		for (Object obj : msgObjs) {
			if (obj instanceof Double || obj instanceof Float) {
				// DecimalFormat is not thread-safe, and the static method holds no other lock, so
				// the shared instance is locked here.
				synchronized (DF2) {
					sb.append(Logger.DF2.format(obj)).append(" ");
				}
			} else {
				sb.append(obj).append(" ");
			}
		}

		return sb.toString().trim();
	}

	public static synchronized int getLogLevel() {
		return Log.getLogLevel();
	}

	public static synchronized void setLogLevel(int logLevel) {
		Log.setLogLevel(logLevel);
	}

	public static synchronized boolean isThrowOnAssert() {
		return Log.isThrowOnAssert();
	}

	public static synchronized void setThrowOnAssert(boolean throwOnAssert) {
		Log.setDebugBuild(throwOnAssert);
	}

}
