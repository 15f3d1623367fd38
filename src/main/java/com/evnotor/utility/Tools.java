/*
 * Static helpers for server requests: the base address, a timestamp in seconds, and a request
 * sign. Image cache names are also built here; every digest goes through md5, which hex-encodes
 * the UTF-8 bytes of its input.
 */
package com.evnotor.utility;

import java.security.MessageDigest;

public class Tools {

	/** Base address of the server: the system property evnotor.server, without a trailing slash. */
	public static String getHttpWebUrlName() {
		// The property is read on every call, so a test that sets it before a request redirects
		// the app. Without the property, the loopback address on port 8080 is used.
		return System.getProperty("evnotor.server", "http://127.0.0.1:8080");
	}

	/** Seconds since 1970, in digits only, so it can go into a URL as it is. */
	public static String getTimeStamp() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	/** Hex MD5 digest of the five values, in order. */
	public static String getCheckSign(String userId, String token, String action,
			String timestamp, String key) {
		// The five values are joined with no separator. A null part becomes the text "null"
		// through string concatenation.
		return md5(userId + token + action + timestamp + key);
	}

	/** The cache file name of an image: the digest of its URL, so one URL maps to one file. */
	public static String getImageName(String imageUrl) {
		// A null URL is digested as the empty text, so it gets a name instead of throwing.
		return md5(imageUrl == null ? "" : imageUrl);
	}

	public static String getImageNameAndJPG(String imageUrl) {
		return getImageName(imageUrl) + ".jpg";
	}

	private static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
				// Each of the 16 digest bytes is masked to 0..255 and written as two lower-case
				// hex digits, which gives 32 characters in all.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			// Java platforms must provide MD5 and UTF-8, so this wraps a checked exception that is
			// not expected to occur.
			throw new IllegalStateException(e);
		}
	}
}
