/*
 * Forwards info-level messages to android.util.Log under the given tag.
 */
package com.calbedor.util;

import android.util.Log;

public class CMyLog {
	public static void i(String _tag, String _msg) {
		Log.i(_tag, _msg);
	}
}
