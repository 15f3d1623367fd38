/*
 * Checks two Tools helpers only by what can be observed. getCheckSign must give 32 lowercase hex
 * digits, the same for equal input, and differ when the first, fourth or fifth value changes.
 * getImageNameAndJPG must give hex digits plus ".jpg", the same for one URL and different for
 * another path.
 */
package com.evnotor.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ToolsTest {

	@Test
	public void signIsAHexDigestOfAllFiveValues() {
		String sign = Tools.getCheckSign("1", "token", "Login", "1400000000", "evnotor");
		assertTrue(sign, sign.matches("[0-9a-f]{32}"));
		assertEquals(sign, Tools.getCheckSign("1", "token", "Login", "1400000000", "evnotor"));
		assertNotEquals(sign, Tools.getCheckSign("2", "token", "Login", "1400000000", "evnotor"));
		assertNotEquals(sign, Tools.getCheckSign("1", "token", "Login", "1400000001", "evnotor"));
		assertNotEquals(sign, Tools.getCheckSign("1", "token", "Login", "1400000000", "other"));
	}

	@Test
	public void imageNameIsABareJpgNamePerUrl() {
		String name = Tools.getImageNameAndJPG("http://host/img/a.png?x=1");
		assertTrue(name, name.matches("[0-9a-f]+\\.jpg"));
		assertEquals(name, Tools.getImageNameAndJPG("http://host/img/a.png?x=1"));
		assertNotEquals(name, Tools.getImageNameAndJPG("http://host/other/a.png?x=1"));
		assertTrue(Tools.getImageNameAndJPG("").endsWith(".jpg"));
		// Null must give the same name as the empty string.
		assertEquals(Tools.getImageNameAndJPG(""), Tools.getImageNameAndJPG(null));
	}
}
