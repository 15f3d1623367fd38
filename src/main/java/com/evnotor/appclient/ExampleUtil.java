/*
 * Input helpers: one checks a tag or alias against a single precompiled pattern, and the other
 * hands the connectivity test to IsNetworkConnected.
 */
package com.evnotor.appclient;

import android.content.Context;

import com.jalvonix.network.IsNetworkConnected;

import java.util.regex.Pattern;

public class ExampleUtil {

	// Letters, digits, CJK and _!@#$&*+=.| are what the push service takes as a tag or an alias.
	private static final Pattern TAG_ALIAS = Pattern.compile("^[\u4E00-\u9FA50-9a-zA-Z_!@#$&*+=.|]+$");

	/**
	 * Null and the empty string both return false, because the pattern needs at least one
	 * character.
	 */
	public static boolean isValidTagAndAlias(String s) {
		return s != null && TAG_ALIAS.matcher(s).matches();
	}

	public static boolean isConnected(Context context) {
		return new IsNetworkConnected().isNetworkConnected(context);
	}
}
