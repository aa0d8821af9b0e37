// Part of ShopServer, the backend's stand-in: the paths of games, prizes, QR contents, devices and meetings.
package stub.server;

import static stub.server.ShopServer.result;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import com.google.gson.JsonObject;

final class GamePaths {
	/** How far (km) a shop's prize or a meeting may be from the phone. */
	static final double SHAKE_RADIUS_KM = 50;
	static final double MEETING_RADIUS_KM = 2;

	static void register(ShopServer s) {
		// Activity products of the shops near the phone; activityid is their prize's, "0" when none.
		s.route("/Home/GetShakeProduct.ashx", req -> {
			List<JsonObject> out = new ArrayList<JsonObject>();
			if (!req.has("lng") || !req.has("lat")) {
				return out;
			}
			double lng = Double.parseDouble(req.p("lng"));
			double lat = Double.parseDouble(req.p("lat"));
			for (JsonObject p : s.where("products", "_fldisactivity", "true")) {
				JsonObject shop = s.find("shops", "_flduserdetailid", ShopServer.str(p, "_flduserdetailid"));
				if (shop == null || km(lng, lat, ShopServer.num(shop, "lng"), ShopServer.num(shop, "lat")) > SHAKE_RADIUS_KM) {
					continue;
				}
				JsonObject prize = s.find("prizes", "pid", ShopServer.str(p, "_fldautoid"));
				JsonObject row = new JsonObject();
				row.addProperty("pid", ShopServer.str(p, "_fldautoid"));
				row.addProperty("shopid", ShopServer.str(p, "_flduserdetailid"));
				row.addProperty("activityid", prize == null ? "0" : ShopServer.str(prize, "activityid"));
				row.addProperty("proname", ShopServer.str(p, "_fldname"));
				row.addProperty("proimg", ShopServer.str(p, "_fldphotourl"));
				out.add(row);
			}
			return out;
		});
		// A prize is claimed once per user while its stock lasts.
		s.route("/Home/GetLingQuPro.ashx", req -> {
			if (s.user(req.p("userid")) == null) {
				return "nouser";
			}
			JsonObject prize = s.find("prizes", "activityid", req.p("activityid"));
			JsonObject product = prize == null ? null : s.find("products", "_fldautoid", ShopServer.str(prize, "pid"));
			if (product == null || !ShopServer.str(prize, "pid").equals(req.p("pid"))
					|| !ShopServer.str(product, "_flduserdetailid").equals(req.p("shopid"))) {
				return "nopro";
			}
			for (JsonObject c : s.where("claims", "userid", req.p("userid"))) {
				if (ShopServer.str(c, "activityid").equals(req.p("activityid"))) {
					return "got";
				}
			}
			int stock = (int) ShopServer.num(prize, "stock");
			if (stock <= 0) {
				return "nostock";
			}
			prize.addProperty("stock", String.valueOf(stock - 1));
			JsonObject shop = s.find("shops", "_flduserdetailid", req.p("shopid"));
			JsonObject claim = new JsonObject();
			claim.addProperty("userid", req.p("userid"));
			claim.addProperty("activityid", req.p("activityid"));
			claim.addProperty("proname", ShopServer.str(product, "_fldname"));
			claim.addProperty("shopname", shop == null ? "" : ShopServer.str(shop, "_flddianname"));
			claim.addProperty("adddate", now());
			s.table("claims").add(claim);
			return "1";
		});
		// The user's prizes, newest first.
		s.route("/Home/GetLingQuCount.ashx", req -> {
			List<JsonObject> out = new ArrayList<JsonObject>();
			for (JsonObject c : s.where("claims", "userid", req.p("userid"))) {
				JsonObject row = new JsonObject();
				row.addProperty("proname", ShopServer.str(c, "proname"));
				row.addProperty("adddate", ShopServer.str(c, "adddate"));
				row.addProperty("shopname", ShopServer.str(c, "shopname"));
				out.add(row);
			}
			Collections.reverse(out);
			return out;
		});

		// Device types (_isold "1": a serial typed or scanned; else the handset's IMEI).
		s.route("/Suggest/GetSuggestType.ashx", req -> s.table("devicetypes"));
		// Binds a sold handset (IMEI) or device (serial) of the chosen type to the user.
		s.route("/login/BindPhoneByIMEI.ashx", req -> {
			if (s.user(req.p("userid")) == null) {
				return "nouser";
			}
			JsonObject device = s.find("devices", "serial", req.p("phoneIMEI"));
			if (device == null || !ShopServer.str(device, "typesid").equals(req.p("typesid"))) {
				return "noimei";
			}
			if (!"1".equals(ShopServer.str(device, "sold"))) {
				return "nosale";
			}
			// bound here before, or registered with this handset (InsertUser's _fldimei)
			JsonObject registered = s.find("users", "_fldimei", req.p("phoneIMEI"));
			String owner = device.has("userid") ? ShopServer.str(device, "userid")
					: registered == null ? null : ShopServer.str(registered, "_flduserid");
			if (owner != null) {
				return req.p("userid").equals(owner) ? "userbind" : "haveuser";
			}
			for (JsonObject d : s.where("devices", "userid", req.p("userid"))) {
				if (ShopServer.str(d, "typesid").equals(req.p("typesid"))) {
					return "userbind";
				}
			}
			device.addProperty("userid", req.p("userid"));
			return "1";
		});

		// The meetings a user signed in to or won an ad-code reward at, with their state now.
		s.route("/MeetingNew/GetUserMeetingList", req -> {
			if (!req.has("username")) {
				return "nopara";
			}
			List<JsonObject> out = new ArrayList<JsonObject>();
			String today = now();
			for (JsonObject sign : s.where("meetingsigns", "username", req.p("username"))) {
				JsonObject m = s.find("meetings", "meetingid", ShopServer.str(sign, "meetingid"));
				JsonObject row = new JsonObject();
				row.addProperty("meetingid", ShopServer.str(m, "meetingid"));
				row.addProperty("meetingname", ShopServer.str(m, "meetingname"));
				row.addProperty("signdate", ShopServer.str(sign, "signdate"));
				row.addProperty("meetingstart", ShopServer.str(m, "meetingstart"));
				row.addProperty("meetingend", ShopServer.str(m, "meetingend"));
				row.addProperty("state", today.compareTo(ShopServer.str(m, "meetingstart")) < 0 ? "0"
						: today.compareTo(ShopServer.str(m, "meetingend")) <= 0 ? "1" : "2");
				out.add(row);
			}
			return ShopServer.page(out, req.i("pageindex", 1), req.i("pagecount", 10));
		});
		// Check-in by the meeting's QR code, at the meeting's place, before it ends.
		s.route("/MeetingNew/Sign", req -> {
			if (!req.has("username") || s.find("users", "_fldusername", req.p("username")) == null) {
				return result("400", "用户不存在，请先登录");
			}
			JsonObject m = s.find("meetings", "meetingid", req.p("meetingid"));
			if (m == null) {
				return result("404", "会议不存在");
			}
			if (now().compareTo(ShopServer.str(m, "meetingend")) > 0) {
				return result("300", "会议已结束");
			}
			if (!req.has("lng") || !req.has("lat") || km(Double.parseDouble(req.p("lng")), Double.parseDouble(req.p("lat")),
					ShopServer.num(m, "lng"), ShopServer.num(m, "lat")) > MEETING_RADIUS_KM) {
				return result("300", "您不在会场，无法签到");
			}
			JsonObject sign = meetingSign(s, req.p("username"), req.p("meetingid"));
			if (!ShopServer.str(sign, "signdate").isEmpty()) {
				return result("300", "您已签到");
			}
			sign.addProperty("signdate", now());
			return result("200", "签到成功");
		});
		// Ad-code reward: the rule's money once per user, booked to the rule's meeting (meetingprofits, as ShoppingPaths lists them).
		s.route("/MeetingNew/CodeZeng", req -> {
			if (!req.has("username") || s.find("users", "_fldusername", req.p("username")) == null) {
				return result("400", "用户不存在，请先登录");
			}
			JsonObject rule = s.find("adrules", "ruleid", req.p("ruleid"));
			if (rule == null) {
				return result("404", "二维码无效");
			}
			for (JsonObject p : s.where("meetingprofits", "username", req.p("username"))) {
				if (req.p("ruleid").equals(ShopServer.str(p, "ruleid"))) {
					return result("300", "您已领取过该奖励");
				}
			}
			JsonObject profit = new JsonObject();
			profit.addProperty("username", req.p("username"));
			profit.addProperty("ruleid", req.p("ruleid"));
			profit.addProperty("meetingid", ShopServer.str(rule, "meetingid"));
			profit.addProperty("FldOrderNum", "ZS" + s.nextId());
			profit.addProperty("FldMoney", ShopServer.str(rule, "money"));
			profit.addProperty("FldPayMethod", ShopServer.str(rule, "name"));
			profit.addProperty("FldAdddate", now());
			s.table("meetingprofits").add(profit);
			meetingSign(s, req.p("username"), ShopServer.str(rule, "meetingid"));
			return result("200", "扫码成功，获得" + ShopServer.str(rule, "money") + "元");
		});
	}

	/** The user's entry in the meeting's list, made on first need (signdate "" until checked in). */
	private static JsonObject meetingSign(ShopServer s, String username, String meetingid) {
		for (JsonObject sign : s.where("meetingsigns", "username", username)) {
			if (meetingid.equals(ShopServer.str(sign, "meetingid"))) {
				return sign;
			}
		}
		JsonObject sign = new JsonObject();
		sign.addProperty("username", username);
		sign.addProperty("meetingid", meetingid);
		sign.addProperty("signdate", "");
		s.table("meetingsigns").add(sign);
		return sign;
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
	}

	/** Great-circle distance in km. */
	static double km(double lng1, double lat1, double lng2, double lat2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}
}
