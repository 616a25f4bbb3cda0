/*
 * Prints an exception's stack trace only when BuildConfig.DEBUG is true.
 */
package com.jk.dailytext;

public class Debugger {
	public static void error (Exception e) {
		if (BuildConfig.DEBUG) {
			e.printStackTrace ();
		}
	}
}
