/*
 * Wraps android.util.Log with one compile-time flag per level, so a call reaches Log only when its
 * level's flag is true. With the flags as set, only the two e methods log and all the others do
 * nothing. Each level has a plain form and a form that also logs a Throwable.
 */
package cn.obtarel.mobage.android.lang;

import android.util.Log;

public class MLog {
	/**
	 * Changing one of these flags turns that level on or off for every caller at once.
	 */
	private static final boolean VERBOSE = false;
	private static final boolean DEBUG = false;
	private static final boolean INFO = false;
	private static final boolean WARN = false;
	private static final boolean ERR = true;
	
	public static void v(String tag,String log) {
		if (VERBOSE == true) Log.v(tag, log);
	}
	public static void v(String tag,String log,Throwable tr) {
		if (VERBOSE == true) Log.v(tag, log,tr);
	}
	public static void d(String tag,String log) {
		if (DEBUG == true) Log.d(tag, log);
	}
	public static void d(String tag,String log,Throwable tr) {
		if (DEBUG == true) Log.d(tag, log,tr);
	}
	public static void i(String tag,String log) {
		if (INFO == true) Log.i(tag, log);
	}
	public static void i(String tag,String log,Throwable tr) {
		if (INFO == true) Log.i(tag, log,tr);
	}
	public static void w(String tag,String log) {
		if (WARN == true) Log.w(tag, log);
	}
	public static void w(String tag,String log,Throwable tr) {
		if (WARN == true) Log.w(tag, log,tr);
	}
	public static void e(String tag,String log) {
		if (ERR == true) Log.e(tag, log);
	}
	public static void e(String tag,String log,Throwable tr) {
		if (ERR == true) Log.e(tag, log,tr);
	}
}
