/*
 * Part of the server replacement (see AppServer): accounts, verification codes, feedback, the
 * update check and the car pages.
 */
package server;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

public class Account {

	/** The last code sent to each phone; no SMS is sent, the code is logged. */
	public final Map<String, String> codes = new HashMap<String, String>();
	private final AppServer s;
	private final Random random = new Random();

	Account(AppServer s) {
		this.s = s;
	}

	static void register(AppServer s) {
		Account a = new Account(s);
		s.account = a;
		s.action("Login", a::login);
		s.action("SendRandNum", a::sendRandNum);
		s.action("FindPwd", a::findPwd);
		s.action("Register", a::register);
		s.action("UpdateEmpPwd", a::updatePwd);
		s.action("CheckForAndroidUpdates", a::checkForUpdates);
		s.action("yijianfankui", a::feedback);
		s.action("GetMyCarInfo", a::myCar);
		s.action("AndroidUpdateLog", r -> s.data.getJSONObject("app"));
		s.page("/tools/MyCar/MenberQRcode.aspx", a::qrCode);
		s.page("/tools/yuyueXB/Default.aspx", r -> a.page(r, "预约续保", "商业险到期: %s", "Shangyexiandaoqi", "交强险到期: %s", "Jiaoqiangxiandaoqi"));
		s.page("/tools/yuyueBY/Default.aspx", r -> a.page(r, "预约保养", "下次保养: %s", "NextBYdate", "首保时间: %s", "Shoubaoshijian"));
		s.page("/tools/yewudaiban/Default.aspx", r -> a.page(r, "年审代办", "下次年审: %s", "Xiacinianjian"));
		s.page("/tools/breakrule/Default.aspx", r -> a.page(r, "违章查询", "违章: %s", "BreakRule"));
		s.page("/tools/PointLog/default.aspx", r -> a.page(r, "积分明细", "积分: %s", "Jifen"));
	}

	private JSONObject byPhone(String phone) {
		return s.find("users", "phone", phone);
	}

	private Object login(AppServer.Req r) throws Exception {
		JSONObject u = byPhone(r.get("username"));
		if (u == null || !u.getString("pwd").equals(r.get("pwd"))) {
			return AppServer.obj("ResultNum", 0, "ErrorStr", "用户名或密码错误。");
		}
		u.put("DeviceID", UUID.randomUUID().toString().replace("-", ""));
		u.put("DeviceName", r.get("DeviceName"));
		JSONObject o = AppServer.obj("ResultNum", 1, "UserID", u.getInt("UserID"),
				"DeviceID", u.getString("DeviceID"),
				"LoginData", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()),
				"CarNum", u.getString("Plat"), "VIN", u.getString("CarNum"), "IDcard", u.getString("IDcard"));
		JSONArray phones = s.data.getJSONArray("phones");
		for (int i = 0; i < 8; i++) {
			o.put("PhoneNum" + (i + 1), phones.getString(i));
		}
		return o;
	}

	private Object sendRandNum(AppServer.Req r) throws Exception {
		String phone = r.get("PhoneNum");
		if (!phone.matches("1\\d{10}")) {
			return AppServer.obj("ResultId", 0, "ErrorMSG", "手机号码不正确。");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(phone, code);
		System.out.println("verification code for " + phone + ": " + code);
		return AppServer.obj("ResultId", 1);
	}

	/** Null when the code is the one last sent to the phone (it is then used up), else the error. */
	String useCode(String phone, String code) throws Exception {
		if (code.isEmpty() || !code.equals(codes.get(phone))) {
			return "验证码错误。";
		}
		codes.remove(phone);
		return null;
	}

	private Object findPwd(AppServer.Req r) throws Exception {
		JSONObject u = byPhone(r.get("username"));
		String err = u == null ? "该手机号未注册。" : r.get("pwd").length() < 6 ? "密码不能少于6位。"
				: useCode(r.get("username"), r.get("RandNum"));
		if (err != null) {
			return AppServer.obj("ResultId", 0, "ErrorMSG", err);
		}
		u.put("pwd", r.get("pwd"));
		return AppServer.obj("ResultId", 1);
	}

	private Object register(AppServer.Req r) throws Exception {
		String phone = r.get("username");
		String err = !phone.matches("1\\d{10}") ? "手机号码不正确。" : byPhone(phone) != null ? "该手机号已注册。"
				: r.get("pwd").length() < 6 ? "密码不能少于6位。" : useCode(phone, r.get("RandNum"));
		if (err != null) {
			return AppServer.obj("ResultId", 0, "ErrorMSG", err);
		}
		JSONObject u = new JSONObject(s.data.getJSONObject("newUser").toString());
		u.put("UserID", s.nextId("users", "UserID"));
		u.put("phone", phone);
		u.put("pwd", r.get("pwd"));
		u.put("Plat", r.get("CarNum"));
		u.put("CarNum", r.get("VIN"));
		u.put("Registered", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
		s.data.getJSONArray("users").put(u);
		return AppServer.obj("ResultId", 1);
	}

	private Object updatePwd(AppServer.Req r) throws Exception {
		JSONObject u = byPhone(r.get("username"));
		if (u == null || !u.getString("pwd").equals(r.get("oldpwd"))) {
			return AppServer.obj("ResultNum", 0, "Err", "原密码错误。");
		}
		if (r.get("newpwd").length() < 6) {
			return AppServer.obj("ResultNum", 0, "Err", "新密码不能少于6位。");
		}
		u.put("pwd", r.get("newpwd"));
		return AppServer.obj("ResultNum", 1);
	}

	/**
	 * A new token for the user; IsReLogin is 1 when the account last logged in on another device.
	 * The notice is the title of the newest discover article.
	 */
	private Object checkForUpdates(AppServer.Req r) throws Exception {
		JSONObject u = s.user(r);
		JSONObject push = AppServer.obj("found", newest(s.data.getJSONArray("articles")));
		if (u == null) {
			return AppServer.obj("Token", "", "PushConllection", push, "IsReLogin", 0);
		}
		if (!u.optString("DeviceName").equals(r.get("DeviceName"))) {
			return AppServer.obj("Token", "", "PushConllection", push, "IsReLogin", 1);
		}
		u.put("DeviceID", UUID.randomUUID().toString().replace("-", ""));
		return AppServer.obj("Token", u.getString("DeviceID"), "PushConllection", push, "IsReLogin", 0);
	}

	private static String newest(JSONArray articles) {
		JSONObject newest = null;
		for (int i = 0; i < articles.length(); i++) {
			if (newest == null || articles.optJSONObject(i).optInt("ID") > newest.optInt("ID")) {
				newest = articles.optJSONObject(i);
			}
		}
		return newest == null ? "" : newest.optString("Title");
	}

	private Object feedback(AppServer.Req r) throws Exception {
		String text = r.text("Reson");
		if (text.isEmpty()) {
			return AppServer.obj("result", 0, "msg", "意见内容不能为空。");
		}
		s.data.getJSONArray("feedback").put(AppServer.obj("UserID", r.num("UserID"), "Reson", text));
		return AppServer.obj("result", 1, "msg", "感谢您的意见和建议！");
	}

	private static final String[] CAR_KEYS = { "CarKind", "Plat", "CarNum", "NextBYdate", "BreakRule",
			"Shangyexiandaoqi", "Jiaoqiangxiandaoqi", "Xiacinianjian", "Shoubaoshijian", "Jifen" };

	private Object myCar(AppServer.Req r) throws Exception {
		JSONObject u = s.user(r);
		if (u == null) {
			return AppServer.obj("Err", "请先登录。");
		}
		JSONObject o = AppServer.obj("LeftDis", "会员: " + u.getString("phone"), "RightDis", "注册日期: " + u.getString("Registered"));
		for (String k : CAR_KEYS) {
			o.put(k, u.getString(k));
		}
		return o;
	}

	/** The member number that My car shows (the phone), as a QR code in PNG; none for an unknown user. */
	private Object qrCode(AppServer.Req r) throws Exception {
		JSONObject u = s.user(r);
		if (u == null) {
			return null;
		}
		BitMatrix m = new QRCodeWriter().encode(u.getString("phone"), BarcodeFormat.QR_CODE, 200, 200);
		BufferedImage image = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < m.getWidth(); x++) {
			for (int y = 0; y < m.getHeight(); y++) {
				image.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xFFFFFF);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/** A page of the user's car: the title, the plate, then each label with its field. */
	private Object page(AppServer.Req r, String title, String... labelsAndKeys) throws Exception {
		JSONObject u = s.user(r);
		if (u == null) {
			return AppServer.html(title, "请先登录。");
		}
		String[] lines = new String[labelsAndKeys.length / 2 + 1];
		lines[0] = "车牌号: " + u.getString("Plat");
		for (int i = 0; i < labelsAndKeys.length; i += 2) {
			lines[i / 2 + 1] = String.format(labelsAndKeys[i], u.getString(labelsAndKeys[i + 1]));
		}
		return AppServer.html(title, lines);
	}
}
