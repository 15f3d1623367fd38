/*
 * Drives the login, registration, password-recovery and feedback screens against AppServer. The
 * tests check what the screens show, what the server stores, and what lands in the User
 * preferences. Some tests post straight to the server to check its code and account rules without
 * any screen. Verification codes are read from server.account.codes, so no SMS is needed.
 */
package com.evnotor.appclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.Button;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Log in, register, retrieve a password, feedback. */
public class AccountTest extends AppTest {

	@Test
	public void loginStoresTheUser() throws Exception {
		// Checks every field that login leaves in the User preferences for the seeded user 1.
		loggedIn();
		assertEquals(1, user().getInt("ID", 0));
		assertEquals("13800000001", user().getString("UserName", ""));
		assertEquals("4008000003", user().getString("PhoneNum3", ""));
		assertEquals("渝A12345", user().getString("CarNum", ""));
		// The stored DeviceID must equal what the server recorded for user 1, because signed
		// requests use it as the token.
		assertEquals(server.find("users", "UserID", 1).getString("DeviceID"), user().getString("DeviceID", ""));
	}

	@Test
	public void wrongPasswordShowsTheServersError() throws Exception {
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.username, "13800000001");
		type(login, R.id.password, "000000");
		// The button's View argument is not used, so null stands in for it.
		login.login(null);
		assertEquals("用户名或密码错误。", dialog());
		// A refused login stores no ID; 0 is the default returned for a missing key.
		assertEquals(0, user().getInt("ID", 0));
	}

	/** Asks for a code on the screen, as the user does, and reads it off the server's log. */
	private String requestCode(android.app.Activity a, String phone) throws Exception {
		type(a, R.id.telphone, phone);
		click(a, R.id.button1);
		// The code is produced while the server handles the request, so the test polls until it
		// appears for this phone.
		waitFor(() -> server.account.codes.containsKey(phone));
		return server.account.codes.get(phone);
	}

	@Test
	public void registerThenLogIn() throws Exception {
		LoginActivity login = start(LoginActivity.class);
		click(login, R.id.buttonView3);
		// Starting the register screen from the intent that login fired shows that the button
		// leads there.
		RegisterActivity reg = start(RegisterActivity.class, next(login));
		String code = requestCode(reg, "13900000002");
		type(reg, R.id.yanzhengma, code);
		type(reg, R.id.password, "abcdef");
		type(reg, R.id.passwordConfirm, "abcdef");
		type(reg, R.id.carNumber, "渝B54321");
		type(reg, R.id.vin, "LSV0000000000001");
		// layout1 serves as the submit control on this form.
		click(reg, R.id.layout1);
		waitFor(() -> reg.isFinishing());
		// On success the register screen finishes and its next started screen is login.
		assertEquals(LoginActivity.class.getName(), next(reg).getComponent().getClassName());

		LoginActivity again = start(LoginActivity.class);
		type(again, R.id.username, "13900000002");
		type(again, R.id.password, "abcdef");
		again.login(null);
		waitFor(() -> again.isFinishing());
		// The new account is user 2, after the seeded user 1, and its car number came from the
		// form.
		assertEquals(2, user().getInt("ID", 0));
		assertEquals("渝B54321", user().getString("CarNum", ""));
	}

	@Test
	public void retrievePasswordWithTheSentCode() throws Exception {
		RetrievePasswordActivity a = start(RetrievePasswordActivity.class);
		String code = requestCode(a, "13800000001");
		Button button = (Button) a.findViewById(R.id.button1);
		// After a code is sent, the button counts down in seconds and cannot be clicked.
		waitFor(() -> button.getText().toString().endsWith("秒"));
		assertFalse(button.isClickable());

		// Picks a value that surely differs from the real code: 111111 if the real one happens to
		// be 000000, otherwise 000000.
		type(a, R.id.yanzhengma, code.equals("000000") ? "111111" : "000000");
		type(a, R.id.password1, "654321");
		type(a, R.id.password2, "654321");
		click(a, R.id.layout1);
		assertEquals("验证码错误。", dialog());

		// The real code still works after a wrong try, so a failed attempt does not use it up.
		type(a, R.id.yanzhengma, code);
		click(a, R.id.layout1);
		waitFor(() -> a.isFinishing());
		assertEquals("密码修改成功！", toast());

		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.username, "13800000001");
		type(login, R.id.password, "654321");
		// Only the new password is given, and it logs user 1 back in.
		login.login(null);
		waitFor(() -> login.isFinishing());
		assertEquals(1, user().getInt("ID", 0));
	}

	@Test
	public void feedbackReachesTheServerDecoded() throws Exception {
		loggedIn();
		YijianFankui a = start(YijianFankui.class);
		// The ampersand and the Chinese text must come through form encoding intact; an unencoded
		// & would split the field in two.
		type(a, R.id.editText1, "希望增加夜间服务 & 更多门店");
		click(a, R.id.button1);
		waitFor(() -> a.isFinishing());
		assertEquals("感谢您的意见和建议！", toast());
		assertEquals("希望增加夜间服务 & 更多门店", server.data.getJSONArray("feedback").getJSONObject(0).getString("Reson"));
		assertEquals(1, server.data.getJSONArray("feedback").getJSONObject(0).getInt("UserID"));
	}

	@Test
	public void feedbackWithoutNetwork() throws Exception {
		// Robolectric's connectivity shadow then reports no active network.
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		YijianFankui a = start(YijianFankui.class);
		type(a, R.id.editText1, "意见");
		click(a, R.id.button1);
		assertEquals("当前没有可用网络！", toast());
		// With no network, the screen shows a toast and stays open.
		assertFalse(a.isFinishing());
	}

	/** The server's rules for codes: one phone's code, used once. */
	@Test
	public void codesBelongToOnePhoneAndAreUsedOnce() throws Exception {
		// Asks for codes for two phones, then tries the first phone's code to register the second;
		// the server refuses it.
		post("action", "SendRandNum", "PhoneNum", "13800000001");
		post("action", "SendRandNum", "PhoneNum", "13900000009");
		String code = server.account.codes.get("13800000001");
		assertEquals("验证码错误。", post("action", "Register", "username", "13900000009", "pwd", "999999",
				"RandNum", code).optString("ErrorMSG"));
		// The first recovery with the code returns ResultId 1, and reusing the same code returns
		// 0.
		assertEquals(1, post("action", "FindPwd", "username", "13800000001", "pwd", "999999", "RandNum", code).getInt("ResultId"));
		assertEquals(0, post("action", "FindPwd", "username", "13800000001", "pwd", "888888", "RandNum", code).getInt("ResultId"));
		// A seven-digit number is refused when asking for a code.
		assertEquals("手机号码不正确。", post("action", "SendRandNum", "PhoneNum", "1380000").getString("ErrorMSG"));
	}

	@Test
	public void registerRefusesAKnownPhoneAndAShortPassword() throws Exception {
		post("action", "SendRandNum", "PhoneNum", "13800000001");
		assertEquals("该手机号已注册。", post("action", "Register", "username", "13800000001", "pwd", "abcdef",
				"RandNum", server.account.codes.get("13800000001")).getString("ErrorMSG"));
		post("action", "SendRandNum", "PhoneNum", "13900000003");
		assertEquals("密码不能少于6位。", post("action", "Register", "username", "13900000003", "pwd", "abc",
				"RandNum", server.account.codes.get("13900000003")).getString("ErrorMSG"));
		// The refused short password leaves no user with that phone on the server.
		assertTrue(server.find("users", "phone", "13900000003") == null);
	}
}
