package com.evnotor.appclient;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AccountTest extends AppTest {

	@Test
	public void loginStoresTheUser() throws Exception {
		loggedIn();
		assertEquals(1, user().getInt("ID", 0));
		assertEquals("13800000001", user().getString("UserName", ""));
		assertEquals("4008000003", user().getString("PhoneNum3", ""));
		assertEquals("渝A12345", user().getString("CarNum", ""));
		assertEquals(server.find("users", "UserID", 1).getString("DeviceID"), user().getString("DeviceID", ""));
	}

	@Test
	public void wrongPasswordShowsTheServersError() throws Exception {
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.username, "13800000001");
		type(login, R.id.password, "000000");
		login.login(null);
		assertEquals("用户名或密码错误。", dialog());
		assertEquals(0, user().getInt("ID", 0));
	}
}
