// Part of ShopServer, the backend's stand-in: the paths of sign-in, registration, passwords, profile and addresses.
package stub.server;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import com.google.gson.JsonObject;

/**
 * The tables these paths keep:
 * - users (LoginInfo-shaped): _flduserid, _fldusername (the phone), _fldpassword (MD5Util.MD5 of the password),
 *   _fldstatus ("1" = locked), qqopenid, wxopenid, paypwd (MD5), _fldimei, _fldparentid, _flddatecreate,
 *   _flddatelastlogin, chatpwd (MD5, the chat account's); the profile under PersonInfo's keys (username = the
 *   nickname, truename, jobs, province, city, country, userphoto); the bank card under RechargeFetch's keys
 *   (bankname, bankcardnum, bankusername).
 * - addresses (DeliveryAddress-shaped): _id, userid, _username, _phone, _province, _city, _country, _address,
 *   _isdefault ("1" for at most one address of a user), zip.
 * - smscodes: phone, code (the last code sent to the phone; no SMS goes out, the answer carries the code).
 * - editions (VersionInfo-shaped): the app's versions, newest first; _prourl is where its APK is served.
 * Reads devices (serial, sold) to refuse registering a handset not sold yet.
 */
final class AccountPaths {
	private static final Random RANDOM = new Random();

	static void register(ShopServer s) {
		// ---- sign-in and third-party identities ----
		s.route("/login/login.ashx", req -> {
			JsonObject user;
			if (req.params.containsKey("qqopenid") || req.params.containsKey("wxopenid")) {
				String field = req.params.containsKey("qqopenid") ? "qqopenid" : "wxopenid";
				user = req.has(field) ? s.find("users", field, req.p(field)) : null;
				if (user == null) {
					return "noopenid";
				}
			} else {
				user = s.find("users", "_fldusername", req.p("username"));
				if (user == null) {
					return "namefalse";
				}
				if (!req.p("userpwd", "").equals(ShopServer.str(user, "_fldpassword"))) {
					return "pwdfalse";
				}
			}
			if ("1".equals(ShopServer.str(user, "_fldstatus"))) {
				return "userlock";
			}
			user.addProperty("_flddatelastlogin", now());
			return user;
		});
		s.route("/login/BindOpenid.ashx", req -> {
			JsonObject user = s.user(req.p("userid"));
			if (user == null || !req.has("openid")) {
				return "0";
			}
			boolean qq = "1".equals(req.p("bindtype"));
			String field = qq ? "qqopenid" : "wxopenid";
			if (ShopServer.str(user, field) != null || s.find("users", field, req.p("openid")) != null) {
				return qq ? "qqbinded" : "wxbinded";
			}
			user.addProperty(field, req.p("openid"));
			return "1";
		});
		// WeChat's open API: the WeChat stand-in's sign-in code is "code-" followed by the user's openid.
		s.route("/sns/oauth2/access_token", req -> {
			JsonObject answer = new JsonObject();
			String code = req.p("code", "");
			if (!code.startsWith("code-") || code.length() == 5) {
				answer.addProperty("errcode", 40029);
				answer.addProperty("errmsg", "invalid code");
				return answer;
			}
			String openid = code.substring(5);
			// WeChat's real endpoint also checks the secret and grant_type, lets a code be used
			// only once and answers a refresh_token. This stub checks neither parameter, accepts
			// the same code any number of times, gives no refresh_token, and always derives the
			// same token from appid plus openid.
			answer.addProperty("access_token", ShopServer.md5(req.p("appid") + openid));
			answer.addProperty("expires_in", 7200);
			answer.addProperty("openid", openid);
			answer.addProperty("scope", "snsapi_userinfo");
			return answer;
		});

		// ---- registration and SMS codes ----
		s.route("/login/Register.ashx", req -> {
			if (s.find("users", "_fldusername", req.p("phone")) != null) {
				return "nametrue";
			}
			return sendCode(s, req.p("phone"));
		});
		s.route("/login/ForgetPassword.ashx", req -> {
			if (s.find("users", "_fldusername", req.p("phone")) == null) {
				return "namefalse";
			}
			return sendCode(s, req.p("phone"));
		});
		s.route("/login/IsPasswordCode.ashx", req -> {
			JsonObject sent = s.find("smscodes", "phone", req.p("phone"));
			return sent != null && ShopServer.str(sent, "code").equals(req.p("code")) ? "yes" : "no";
		});
		// A new user's password is the last six digits of the phone.
		s.route("/login/InsertUser.ashx", req -> {
			String phone = req.p("phone", "");
			if (s.find("users", "_fldusername", phone) != null) {
				return "nametrue";
			}
			if (!phone.matches("\\d{11}")) {
				return "no";
			}
			if (req.has("phoneIMEI")) {
				if (s.find("users", "_fldimei", req.p("phoneIMEI")) != null) {
					return "imeihave";
				}
				JsonObject device = s.find("devices", "serial", req.p("phoneIMEI"));
				if (device != null && !"1".equals(ShopServer.str(device, "sold"))) {
					return "nophone";
				}
			}
			JsonObject user = s.addUser(phone, phone.substring(5));
			user.addProperty("_fldstatus", "0");
			user.addProperty("_fldimei", req.p("phoneIMEI", ""));
			user.addProperty("_fldparentid", req.p("ParentID", ""));
			user.addProperty("_flddatecreate", now());
			return "yes";
		});

		// ---- passwords ----
		// The forgotten-password screen sends the new password as typed.
		s.route("/login/UpdatePassword.ashx", req -> {
			JsonObject user = s.find("users", "_fldusername", req.p("phone"));
			if (user == null) {
				return "namefalse";
			}
			if (!req.has("password")) {
				return "no";
			}
			user.addProperty("_fldpassword", ShopServer.md5(req.p("password")));
			return "yes";
		});
		s.route("/Personal/UpdatePwd.ashx", req -> {
			JsonObject user = s.user(req.p("userid"));
			if (user == null) {
				return "nouser";
			}
			if (!req.p("oldpwd", "").equals(ShopServer.str(user, "_fldpassword"))) {
				return "oldpwdfalse";
			}
			user.addProperty("_fldpassword", req.p("newpwd"));
			return "1";
		});
		s.route("/huanxin/ResetPwd.ashx", req -> {
			JsonObject user = s.find("users", "_fldusername", req.p("username"));
			if (user == null || !req.has("newpwd")) {
				return "404 no such chat user";
			}
			user.addProperty("chatpwd", req.p("newpwd"));
			JsonObject answer = new JsonObject();
			answer.addProperty("action", "set user password");
			answer.addProperty("username", req.p("username"));
			return answer;
		});
		s.route("/Personal/UpdatePayPwd.ashx", req -> {
			JsonObject user = s.user(req.p("userid"));
			if (user == null) {
				return "nouser";
			}
			if (!req.p("loginpwd", "").equals(ShopServer.str(user, "_fldpassword"))) {
				return "loginpwderr";
			}
			if (!req.p("oldpaypwd", "").equals(ShopServer.str(user, "paypwd"))) {
				return "oldpaypwderr";
			}
			user.addProperty("paypwd", req.p("newpaypwd"));
			return "1";
		});
		// Setting the pay password anew after the SMS code (checked on the phone) and the login password.
		s.route("/login/UpdatePayPwd.ashx", req -> {
			JsonObject user = s.user(req.p("userid"));
			if (user == null) {
				return "nouser";
			}
			if (!req.p("loginpwd", "").equals(ShopServer.str(user, "_fldpassword"))) {
				return "loginpwderr";
			}
			user.addProperty("paypwd", req.p("newpaypwd"));
			return "1";
		});

		// ---- profile and bank card ----
		s.route("/Personal/UpdatePersonalInfo.ashx", req -> {
			JsonObject user = s.user(req.p("uid"));
			if (user == null) {
				return "0";
			}
			String[][] keys = { { "userdesc", "username" }, { "truename", "truename" }, { "job", "jobs" },
					{ "province", "province" }, { "city", "city" }, { "country", "country" } };
			for (String[] k : keys) {
				user.addProperty(k[1], req.p(k[0], ""));
			}
			if (req.has("photourl")) {
				user.addProperty("userphoto", req.p("photourl"));
			}
			return "1";
		});
		s.route("/Personal/UpdateBank.ashx", req -> {
			JsonObject user = s.user(req.p("userid"));
			if (user == null) {
				return "nouser";
			}
			JsonObject holder = s.find("users", "bankcardnum", req.p("banknum"));
			if (holder != null && holder != user) {
				return "havecard";
			}
			user.addProperty("bankname", req.p("bankname"));
			user.addProperty("bankcardnum", req.p("banknum"));
			user.addProperty("bankusername", req.p("username"));
			return "1";
		});

		// ---- versions ----
		s.route("/GetNewEdition.ashx", req -> s.table("editions"));
		s.route("/login/appdown.ashx", req -> {
			JsonObject answer = new JsonObject();
			answer.addProperty("BossApp", "");
			answer.addProperty("ShopApp", ShopServer.str(s.table("editions").get(0), "_prourl"));
			return answer;
		});
		// The newest version's package as served; nothing here can sign it with the app's key.
		s.route("/download/lshop.apk", req -> ("stand-in package of version "
				+ ShopServer.str(s.table("editions").get(0), "_versionname")).getBytes("UTF-8"));

		// ---- delivery addresses ----
		s.route("/Personal/GetDeliveryAddress.ashx", req -> s.where("addresses", "userid", req.p("uid")));
		s.route("/Personal/AddAddress.ashx", req -> {
			if (s.user(req.p("userid")) == null) {
				return "0";
			}
			JsonObject address;
			if (req.has("addressid")) {
				address = s.find("addresses", "_id", req.p("addressid"));
				if (address == null || !req.p("userid").equals(ShopServer.str(address, "userid"))) {
					return "0";
				}
			} else {
				address = new JsonObject();
				address.addProperty("_id", s.nextId());
				address.addProperty("userid", req.p("userid"));
				s.table("addresses").add(address);
			}
			String[][] keys = { { "username", "_username" }, { "phone", "_phone" }, { "province", "_province" },
					{ "city", "_city" }, { "country", "_country" }, { "address", "_address" }, { "zip", "zip" } };
			for (String[] k : keys) {
				address.addProperty(k[1], req.p(k[0], ""));
			}
			boolean isDefault = "1".equals(req.p("isdefault"));
			if (isDefault) {
				for (JsonObject other : s.where("addresses", "userid", req.p("userid"))) {
					other.addProperty("_isdefault", "0");
				}
			}
			address.addProperty("_isdefault", isDefault ? "1" : "0");
			return "1";
		});
		s.route("/Personal/DelAddress.ashx", req -> {
			JsonObject address = s.find("addresses", "_id", req.p("addressid"));
			return address != null && s.table("addresses").remove(address) ? "1" : "0";
		});
	}

	/** Issues a six-digit code for the phone and answers it; a number that is no mobile number can't get one. */
	private static String sendCode(ShopServer s, String phone) {
		if (phone == null || !phone.matches("1\\d{10}")) {
			return "Phonefalse";
		}
		JsonObject sent = s.find("smscodes", "phone", phone);
		if (sent == null) {
			sent = new JsonObject();
			sent.addProperty("phone", phone);
			s.table("smscodes").add(sent);
		}
		String code = String.format("%06d", RANDOM.nextInt(1000000));
		sent.addProperty("code", code);
		return code;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
