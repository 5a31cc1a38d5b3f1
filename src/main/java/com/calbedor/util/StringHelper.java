/*
 * Provides a null-safe emptiness test and a suffix helper: with "/", "a/" stays as it is and "a"
 * becomes "a/".
 */
package com.calbedor.util;

public class StringHelper {
	public static boolean isEmpty(String _str) {
		return _str == null || _str.length() == 0;
	}

	/** 保证字符串以_end结尾 */
	public static String setStrEndWith(String _str, String _end) {
		return _str.endsWith(_end) ? _str : _str + _end;
	}
}
