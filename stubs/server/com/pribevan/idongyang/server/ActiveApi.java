/*
 * Part of the backend replacement (see BackendServer): active/* and shop/*: merchant activities,
 * orders, pickup addresses. Activities, shops and coupons come from seed.json ("activities",
 * "shops", "coupons"); likes, orders, addresses and verifications are what the app sends.
 * Order (user) states: 0 unpaid, 1 done (verified), 2 cancelled, 3 refund asked, 4 refunded,
 * 5 signed up. Payment happens on the device; an unpaid order becomes signed up only when the
 * payment notice (alipay/notify, the notify_url in the order info) says it was paid, and is
 * cancelled when its pay time runs out.
 */
package com.pribevan.idongyang.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import static com.pribevan.idongyang.server.BackendServer.error;
import static com.pribevan.idongyang.server.BackendServer.ok;

class ActiveApi {

	/** Seconds an order may stay unpaid. */
	static final int PAY_SECONDS = 30 * 60;

	/**
	 * One sign-up of one user for one activity. state takes the codes listed above.
	 * verificationstate goes from 0 to 1 when a manager scans qrcode. time holds the creation time
	 * in milliseconds, for the pay countdown, and addtime holds the display string. The
	 * rname/contactphone/pca/detail fields are copies of the pickup address taken when the order
	 * was made.
	 */
	static class Order {
		int id;
		String orderno;
		int userid;
		int activeid;
		int state;
		int goodstate;
		int verificationstate;
		String qrcode;
		String rname;
		String contactphone;
		String pca;
		String detail;
		String addtime;
		long time;
	}

	/**
	 * A user's delivery address. isdefault is inverted here: 0 marks the default address and 1 any
	 * other.
	 */
	static class Pickup {
		int id;
		int userid;
		String name;
		String contactphone;
		String pca;
		String detail;
		int isdefault;
	}

	/**
	 * Kept in creation order. List handlers reverse their result to show the newest first.
	 */
	static final List<Order> ORDERS = new ArrayList<>();
	static final List<Pickup> PICKUPS = new ArrayList<>();
	/**
	 * Holds one "userid:activeid" key per signed-in user who liked an activity. Guests (userid 0)
	 * are never added, so their likes are never refused.
	 */
	private static final Set<String> LIKES = new HashSet<>();
	/**
	 * Likes added since start, per activeid, on top of the seed's likecount.
	 */
	private static final Map<Integer, Integer> LIKE_COUNTS = new HashMap<>();
	/**
	 * Order ids start at 1 and pickup ids start at 1, and both only grow. They are incremented
	 * under the ORDERS lock, so no two records share an id.
	 */
	private static int sNextOrder = 1;
	private static int sNextPickup = 1;

	/**
	 * Maps each route name to its handler. ActiveDetail and GetMyActiveDetail share detail(), told
	 * apart by the mine flag.
	 */
	static void register(BackendServer server) {
		server.route("active/ActiveList", ActiveApi::activeList);
		server.route("active/ActiveDetail", req -> detail(req, false));
		server.route("active/GetMyActiveDetail", req -> detail(req, true));
		server.route("active/ActiveLike", ActiveApi::like);
		server.route("active/ActiveOrderSub", ActiveApi::orderSub);
		server.route("active/ActiveOrderPay", ActiveApi::orderPay);
		server.route("alipay/notify", ActiveApi::payNotify);
		server.route("active/ActiveOrderCancel", ActiveApi::orderCancel);
		server.route("active/GetMyPickup", ActiveApi::pickups);
		server.route("active/AddPickup", req -> savePickup(req, false));
		server.route("active/EditPickup", req -> savePickup(req, true));
		server.route("active/DelPickup", ActiveApi::deletePickup);
		server.route("active/ActiveUserList", ActiveApi::userList);
		server.route("active/ActiveVerification", ActiveApi::verification);
		server.route("active/ManageActiveCount", ActiveApi::manageCount);
		server.route("active/GetMyActiveList", ActiveApi::myActiveList);
		server.route("active/GetMyManActive", ActiveApi::managedList);
		server.route("shop/GetShopCoupon", ActiveApi::coupons);
		server.route("shop/GetShopInfo", ActiveApi::shopInfo);
	}

	// ---- activities ----

	private static JsonObject activity(int activeid) {
		// Linear scan of the seed's activities. Gives null when no activity has that id.
		for (JsonElement e : Seed.array("activities")) {
			if (e.getAsJsonObject().get("activeid").getAsInt() == activeid) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** The organiser of an activity is the account with the phone number the seed gives it. */
	private static boolean manages(int userid, JsonObject a) {
		// An account with an empty phone, or no account at all (user gives null), manages nothing.
		// This holds even if the seed's manager phone is also empty.
		UserApi.User u = UserApi.user(userid);
		return u != null && !u.phone.isEmpty() && u.phone.equals(a.getAsJsonObject("manager").get("phone").getAsString());
	}

	private static String text(JsonObject o, String key) {
		// A missing key yields "" rather than null, so rows always carry a string.
		return o.has(key) ? o.get(key).getAsString() : "";
	}

	/** Cancels the order when its pay time is over; the caller holds the ORDERS lock. */
	private static int payLast(Order o) {
		// Expiry is lazy, with no timer: every path that reads an order calls this first under the
		// lock. Example: 1790 s after creation, last = 10 and 10 is returned. At 1800 s, last = 0,
		// so an unpaid order turns cancelled (2) and 0 is returned. Any state other than unpaid
		// also gives 0.
		int last = PAY_SECONDS - (int) ((System.currentTimeMillis() - o.time) / 1000);
		if (o.state == 0 && last <= 0) {
			o.state = 2;
		}
		return o.state == 0 ? last : 0;
	}

	/**
	 * Gives the first order for this user and activity in any state, cancelled and refunded
	 * included. This lets orderSub refuse a second sign-up for the same activity.
	 */
	private static Order orderOf(int userid, int activeid) {
		for (Order o : ORDERS) {
			if (o.userid == userid && o.activeid == activeid) {
				payLast(o);
				return o;
			}
		}
		return null;
	}

	/**
	 * Counts the places taken. An unpaid order holds a place until its pay time runs out.
	 * Cancelled (2), refund asked (3) and refunded (4) orders free their place.
	 */
	private static int signups(int activeid) {
		int n = 0;
		for (Order o : ORDERS) {
			if (o.activeid == activeid) {
				payLast(o);
				n += o.state == 0 || o.state == 1 || o.state == 5 ? 1 : 0;
			}
		}
		return n;
	}

	/**
	 * Seed likecount plus likes added at run time. Example: seed 7 plus 2 added gives 8 + 1 = 9
	 * after one more like.
	 */
	private static int likes(JsonObject a) {
		Integer added = LIKE_COUNTS.get(a.get("activeid").getAsInt());
		return a.get("likecount").getAsInt() + (added == null ? 0 : added);
	}

	/**
	 * A row of the activity lists (Activelsit); with an order, its state instead of the activity's,
	 * where my list (MyActivity) shows a signed-up order (5) as paid (1), told apart by verificationstate.
	 */
	private static Map<String, Object> row(JsonObject a, Order o) {
		// Without an order, the activity's own state is shown. With one, 5 maps to 1, and
		// verificationstate 0 or 1 tells "paid" from "done".
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("activeid", a.get("activeid").getAsInt());
		m.put("name", text(a, "name"));
		m.put("poster", text(a, "poster"));
		m.put("likecount", likes(a));
		m.put("isfree", a.get("isfree").getAsInt());
		m.put("charge", a.get("charge").getAsDouble());
		m.put("times", text(a, "time2") + " 至 " + text(a, "time3"));
		m.put("address", text(a, "address"));
		// The seed activity needs at least one image; get(0) on an empty imglist throws.
		m.put("imgurl", a.getAsJsonArray("imglist").get(0).getAsString());
		m.put("state", o == null ? a.get("state").getAsInt() : o.state == 5 ? 1 : o.state);
		m.put("verificationstate", o == null ? 0 : o.verificationstate);
		m.put("goodstate", o == null ? 0 : o.goodstate);
		m.put("needgoods", a.get("needgoods").getAsInt());
		return m;
	}

	/**
	 * Locked even though no order is read, because row() reads LIKE_COUNTS.
	 */
	private static Object activeList(BackendServer.Request req) {
		int page = CommonApi.page(req);
		List<Map<String, Object>> all = new ArrayList<>();
		synchronized (ORDERS) {
			for (JsonElement e : Seed.array("activities")) {
				all.add(row(e.getAsJsonObject(), null));
			}
		}
		return ok("activelsit", ForumApi.pageOf(all, page),
				"havemore", ForumApi.haveMore(all, page));
	}

	/**
	 * caller below 0 means a failed login, which gets relogin. A guest (0) may view the public
	 * detail but not "mine". For a guest, islike tests key "0:id", which like() never adds, so it
	 * is 0.
	 */
	private static Object detail(BackendServer.Request req, boolean mine) {
		int me = UserApi.caller(req);
		if (me < 0 || (mine && me == 0)) {
			return UserApi.relogin(me);
		}
		JsonObject a = activity(req.getInt("activeid"));
		if (a == null) {
			return error(2, "活动不存在");
		}
		// The seed's own id is used, not the raw request value, for all lookups below.
		int activeid = a.get("activeid").getAsInt();
		synchronized (ORDERS) {
			Order o = me == 0 ? null : orderOf(me, activeid);
			if (mine && o == null) {
				return error(3, "您未报名该活动");
			}
			int now = signups(activeid);
			int max = a.get("maxsignup").getAsInt();
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("activeid", activeid);
			m.put("name", text(a, "name"));
			m.put("imglist", a.get("imglist"));
			m.put("shareurl", text(a, "shareurl"));
			m.put("state", a.get("state").getAsInt());
			m.put("likecount", likes(a));
			m.put("islike", LIKES.contains(me + ":" + activeid) ? 1 : 0);
			m.put("poster", text(a, "poster"));
			m.put("address", text(a, "address"));
			m.put("time1", text(a, "time1"));
			m.put("time2", text(a, "time2"));
			m.put("time3", text(a, "time3"));
			m.put("isfree", a.get("isfree").getAsInt());
			m.put("charge", a.get("charge").getAsDouble());
			m.put("needgoods", a.get("needgoods").getAsInt());
			m.put("needverification", a.get("needverification").getAsInt());
			Map<String, Object> manager = new LinkedHashMap<>();
			manager.put("nickname", text(a.getAsJsonObject("manager"), "nickname"));
			manager.put("avatarurl", text(a.getAsJsonObject("manager"), "avatarurl"));
			m.put("manager", manager);
			m.put("ismanage", manages(me, a) ? 1 : 0);
			m.put("htmlstring", text(a, "htmlstring"));
			m.put("maxsignup", max);
			m.put("nowsignup", now);
			m.put("issignup", o == null ? 0 : 1);
			// Sign-up is open only while the activity's state is 1 and places remain. Example:
			// maxsignup 20 with 19 taken gives 1; with 20 taken it gives 0.
			m.put("cansignup", a.get("state").getAsInt() == 1 && now < max ? 1 : 0);
			m.put("userstate", o == null ? 0 : o.state);
			// Seconds left to pay; this is 0 once the order is no longer unpaid.
			m.put("paylast", o == null ? 0 : payLast(o));
			m.put("goodstate", o == null ? 0 : o.goodstate);
			m.put("verificationstate", o == null ? 0 : o.verificationstate);
			m.put("qrcode", o == null ? null : o.qrcode);
			m.put("rname", o == null ? null : o.rname);
			m.put("contactphone", o == null ? null : o.contactphone);
			m.put("pca", o == null ? null : o.pca);
			// The app reads "detail" as the order's address when there is one, else as the text.
			m.put("detail", o != null && o.detail != null ? o.detail : text(a, "detail"));
			return ok("Active", m);
		}
	}

	private static Object like(BackendServer.Request req) {
		int me = UserApi.caller(req);
		if (me < 0) {
			return UserApi.relogin(me);
		}
		JsonObject a = activity(req.getInt("activeid"));
		if (a == null) {
			return error(2, "活动不存在");
		}
		int activeid = a.get("activeid").getAsInt();
		synchronized (ORDERS) {
			if (me != 0 && !LIKES.add(me + ":" + activeid)) {
				return error(3, "这已经是你感兴趣的活动");
			}
			Integer added = LIKE_COUNTS.get(activeid);
			LIKE_COUNTS.put(activeid, added == null ? 1 : added + 1);
		}
		return ok();
	}

	// ---- orders ----

	private static Map<String, Object> payInfo(Order o, JsonObject a) {
		// Built from scratch on every call. total_fee has two decimals (12.5 gives "12.50").
		// it_b_pay is the remaining seconds in whole minutes, but at least 1: 1799 s gives 29m and
		// 50 s gives 1m.
		String orderinfo = "partner=\"2088000000000000\"&seller_id=\"pay@app.example\""
				+ "&out_trade_no=\"" + o.orderno + "\"&subject=\"" + text(a, "name") + "\"&body=\"" + text(a, "name") + "\""
				+ "&total_fee=\"" + String.format("%.2f", a.get("charge").getAsDouble()) + "\""
				+ "&notify_url=\"https://app.example:8080/api/alipay/notify\""
				+ "&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\""
				+ "&it_b_pay=\"" + Math.max(1, payLast(o) / 60) + "m\"";
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("orderinfo", orderinfo);
		return m;
	}

	/**
	 * Guests (0) must log in first. isfree 0 means free, and a paid activity accepts only paytype
	 * "1". The checks run in this order: already signed up, sign-up closed, full, then pickup
	 * address. The first that fails decides the error.
	 */
	private static Object orderSub(BackendServer.Request req) {
		int me = UserApi.caller(req);
		if (me <= 0) {
			return UserApi.relogin(me);
		}
		JsonObject a = activity(req.getInt("activeid"));
		if (a == null) {
			return error(2, "活动不存在");
		}
		int activeid = a.get("activeid").getAsInt();
		boolean free = a.get("isfree").getAsInt() == 0;
		if (!free && !"1".equals(req.get("paytype"))) {
			return error(3, "暂不支持该支付方式");
		}
		synchronized (ORDERS) {
			if (orderOf(me, activeid) != null) {
				return error(3, "您已报名该活动");
			}
			if (a.get("state").getAsInt() != 1) {
				return error(3, "活动报名已截止");
			}
			if (signups(activeid) >= a.get("maxsignup").getAsInt()) {
				return error(3, "报名人数已满");
			}
			Pickup pickup = null;
			if (a.get("needgoods").getAsInt() != 0) {
				pickup = pickup(me, req.getInt("pickupid"));
				if (pickup == null) {
					return error(3, "请选择收货地址");
				}
			}
			Order o = new Order();
			o.id = sNextOrder++;
			o.orderno = "DY" + System.currentTimeMillis() + o.id;
			o.userid = me;
			o.activeid = activeid;
			// A free order needs no payment and starts signed up (5). A paid one waits at 0 for
			// the payment notice.
			o.state = free ? 5 : 0;
			o.qrcode = "DYACTIVE-" + o.id + "-" + UUID.randomUUID().toString().substring(0, 8);
			if (pickup != null) {
				o.rname = pickup.name;
				o.contactphone = pickup.contactphone;
				o.pca = pickup.pca;
				o.detail = pickup.detail;
			}
			o.addtime = CommonApi.now();
			o.time = System.currentTimeMillis();
			ORDERS.add(o);
			// PayInfo is null for a free activity. A paid one gets the order info to hand to the
			// payment on the device.
			return ok("PayInfo", free ? null : payInfo(o, a));
		}
	}

	/**
	 * Hands out the pay info again for an order that is still unpaid, with it_b_pay shortened to
	 * the time left. An expired order was just cancelled by orderOf, so it gets the "cancelled"
	 * message.
	 */
	private static Object orderPay(BackendServer.Request req) {
		int me = UserApi.caller(req);
		if (me <= 0) {
			return UserApi.relogin(me);
		}
		JsonObject a = activity(req.getInt("activeid"));
		if (a == null) {
			return error(2, "活动不存在");
		}
		synchronized (ORDERS) {
			Order o = orderOf(me, a.get("activeid").getAsInt());
			if (o == null) {
				return error(3, "订单不存在");
			}
			if (o.state != 0) {
				return error(3, o.state == 2 ? "订单已取消" : "订单已支付");
			}
			return ok("PayInfo", payInfo(o, a));
		}
	}

	/** The payment's notice: marks the unpaid order paid; answers "success" as Alipay expects. */
	private static Object payNotify(BackendServer.Request req) {
		// Only TRADE_SUCCESS and TRADE_FINISHED count as paid. Any other status, an unknown
		// out_trade_no, or an order that is not unpaid answers "fail".
		String status = req.get("trade_status");
		if (!"TRADE_SUCCESS".equals(status) && !"TRADE_FINISHED".equals(status)) {
			return "fail";
		}
		synchronized (ORDERS) {
			for (Order o : ORDERS) {
				if (o.orderno.equals(req.get("out_trade_no"))) {
					// Runs expiry first, so a notice that arrives after the 30 minutes finds the
					// order cancelled and changes nothing.
					payLast(o);
					if (o.state != 0) {
						return "fail";
					}
					o.state = 5;
					return "success";
				}
			}
		}
		return "fail";
	}

	private static Object orderCancel(BackendServer.Request req) {
		int me = UserApi.caller(req);
		if (me <= 0) {
			return UserApi.relogin(me);
		}
		JsonObject a = activity(req.getInt("activeid"));
		if (a == null) {
			return error(2, "活动不存在");
		}
		synchronized (ORDERS) {
			Order o = orderOf(me, a.get("activeid").getAsInt());
			if (o == null) {
				return error(3, "订单不存在");
			}
			// Unpaid becomes cancelled. A signed-up order not yet verified becomes cancelled if
			// free (isfree 0), or refund asked (3) if paid. Done, cancelled and refund orders
			// cannot be cancelled.
			if (o.state == 0) {
				o.state = 2;
			} else if (o.state == 5 && o.verificationstate == 0) {
				o.state = a.get("isfree").getAsInt() == 0 ? 2 : 3;
			} else {
				return error(3, "该订单不能取消");
			}
		}
		return ok();
	}

	// ---- pickup addresses ----

	private static Pickup pickup(int userid, int id) {
		// Matches both owner and id, so another user's address id is treated as missing.
		for (Pickup p : PICKUPS) {
			if (p.userid == userid && p.id == id) {
				return p;
			}
		}
		return null;
	}

	/**
	 * Two passes put the default address (isdefault 0) first, then the others, each in creation
	 * order.
	 */
	private static Object pickups(BackendServer.Request req) {
		int me = UserApi.caller(req);
		if (me <= 0) {
			return UserApi.relogin(me);
		}
		List<Map<String, Object>> list = new ArrayList<>();
		synchronized (ORDERS) {
			for (int isdefault = 0; isdefault <= 1; isdefault++) {
				for (Pickup p : PICKUPS) {
					if (p.userid == me && p.isdefault == isdefault) {
						Map<String, Object> m = new LinkedHashMap<>();
						m.put("id", p.id);
						m.put("name", p.name);
						m.put("contactphone", p.contactphone);
						m.put("pca", p.pca);
						m.put("detail", p.detail);
						m.put("isdefault", p.isdefault);
						list.add(m);
					}
				}
			}
		}
		return ok("pickuplist", list);
	}

	private static Object savePickup(BackendServer.Request req, boolean edit) {
		int me = UserApi.caller(req);
		if (me <= 0) {
			return UserApi.relogin(me);
		}
		// The fields are trimmed before checking, so whitespace alone counts as empty. The phone
		// must be exactly 11 digits.
		String name = req.get("rname").trim();
		String phone = req.get("contactphone").trim();
		String detail = req.get("detail").trim();
		if (name.isEmpty()) {
			return error(2, "请输入用户名");
		}
		if (phone.isEmpty()) {
			return error(2, "请输入手机号");
		}
		if (!phone.matches("\\d{11}")) {
			return error(2, "您输入的手机号不正确");
		}
		if (detail.isEmpty()) {
			return error(2, "请输入详细地址");
		}
		synchronized (ORDERS) {
			Pickup p;
			if (edit) {
				// Editing keeps the address's id and owner and overwrites the other fields.
				p = pickup(me, req.getInt("id"));
				if (p == null) {
					return error(3, "地址不存在");
				}
			} else {
				p = new Pickup();
				p.id = sNextPickup++;
				p.userid = me;
				PICKUPS.add(p);
			}
			p.name = name;
			p.contactphone = phone;
			p.pca = req.get("pca").trim();
			p.detail = detail;
			// 0 is the default address; a new default takes the mark from the others.
			p.isdefault = "0".equals(req.get("isdefault")) ? 0 : 1;
			// Marking this address default clears the mark on the user's other addresses, so at
			// most one stays default. Deleting the default leaves none.
			if (p.isdefault == 0) {
				for (Pickup other : PICKUPS) {
					if (other.userid == me && other != p) {
						other.isdefault = 1;
					}
				}
			}
		}
		return ok();
	}

	private static Object deletePickup(BackendServer.Request req) {
		int me = UserApi.caller(req);
		if (me <= 0) {
			return UserApi.relogin(me);
		}
		synchronized (ORDERS) {
			// Orders keep their own copies of the address fields, so removing an address leaves
			// existing orders unchanged.
			Pickup p = pickup(me, req.getInt("id"));
			if (p == null) {
				return error(3, "地址不存在");
			}
			PICKUPS.remove(p);
		}
		return ok();
	}

	// ---- the manager's side ----

	private static Object userList(BackendServer.Request req) {
		int me = UserApi.caller(req);
		// muserid must be the caller's own id. A mismatch from a logged-in caller is answered as
		// relogin(-1).
		if (me <= 0 || !req.get("muserid").equals(String.valueOf(me))) {
			return UserApi.relogin(me <= 0 ? me : -1);
		}
		JsonObject a = activity(req.getInt("activeid"));
		if (a == null) {
			return error(2, "活动不存在");
		}
		if (!manages(me, a)) {
			return error(3, "您不是该活动的管理员");
		}
		String type = req.get("type");
		int page = CommonApi.page(req);
		List<Map<String, Object>> all = new ArrayList<>();
		synchronized (ORDERS) {
			for (Order o : ORDERS) {
				if (o.activeid != a.get("activeid").getAsInt()) {
					continue;
				}
				payLast(o);
				// Only signed-up (5) and done (1) orders are listed. type "1" keeps verified ones,
				// type "2" keeps unverified ones, and any other type keeps both. Example: type "2"
				// with verificationstate 1 fails !"2".equals(type) || false.
				boolean signedUp = o.state == 1 || o.state == 5;
				if (signedUp && ("1".equals(type) ? o.verificationstate == 1 : !"2".equals(type) || o.verificationstate == 0)) {
					UserApi.User u = UserApi.user(o.userid);
					Map<String, Object> m = new LinkedHashMap<>();
					m.put("userid", o.userid);
					m.put("nickname", u == null ? "" : u.nickname);
					m.put("avatarurl", u == null ? "" : u.avatarurl);
					m.put("time", o.addtime);
					m.put("state", o.verificationstate);
					all.add(m);
				}
			}
		}
		// Reversed so the newest sign-ups come first before paging.
		Collections.reverse(all);
		return ok("userlist", ForumApi.pageOf(all, page),
				"havemore", ForumApi.haveMore(all, page));
	}

	private static Object verification(BackendServer.Request req) {
		int me = UserApi.caller(req);
		if (me <= 0 || !req.get("muserid").equals(String.valueOf(me))) {
			return UserApi.relogin(me <= 0 ? me : -1);
		}
		synchronized (ORDERS) {
			for (Order o : ORDERS) {
				// Looks up the order by its qrcode, in any activity.
				if (!o.qrcode.equals(req.get("qrcode"))) {
					continue;
				}
				JsonObject a = activity(o.activeid);
				if (!manages(me, a)) {
					return error(3, "您不是该活动的管理员");
				}
				// The "already verified" check comes before the state check, so a scanned-again
				// code (state 1) gets its own message.
				if (o.verificationstate == 1) {
					return error(3, "该二维码已核销");
				}
				payLast(o);
				// Only a signed-up order can be verified. Unpaid, cancelled and refund orders are
				// refused, and payLast has just cancelled an expired unpaid one.
				if (o.state != 5) {
					return error(3, "该订单不能核销");
				}
				// Verifying marks the order done (1). orderCancel then refuses it, since it is no
				// longer 5.
				o.verificationstate = 1;
				o.state = 1;
				Map<String, Object> answer = ok();
				answer.put("message", "核销成功");
				return answer;
			}
		}
		return error(2, "无效的二维码");
	}

	/**
	 * Activities whose seed manager phone equals this user's phone, in seed order.
	 */
	private static List<JsonObject> managed(int userid) {
		List<JsonObject> list = new ArrayList<>();
		for (JsonElement e : Seed.array("activities")) {
			if (manages(userid, e.getAsJsonObject())) {
				list.add(e.getAsJsonObject());
			}
		}
		return list;
	}

	private static Object manageCount(BackendServer.Request req) {
		int me = UserApi.caller(req);
		if (me <= 0) {
			return UserApi.relogin(me);
		}
		return ok("count", managed(me).size());
	}

	private static Object managedList(BackendServer.Request req) {
		int me = UserApi.caller(req);
		if (me <= 0) {
			return UserApi.relogin(me);
		}
		int page = CommonApi.page(req);
		List<Map<String, Object>> all = new ArrayList<>();
		synchronized (ORDERS) {
			for (JsonObject a : managed(me)) {
				all.add(row(a, null));
			}
		}
		return ok("activelsit", ForumApi.pageOf(all, page),
				"havemore", ForumApi.haveMore(all, page));
	}

	/**
	 * Lists every order of the caller, cancelled and refunded included, with its order state in
	 * each row, newest first.
	 */
	private static Object myActiveList(BackendServer.Request req) {
		int me = UserApi.caller(req);
		if (me <= 0) {
			return UserApi.relogin(me);
		}
		int page = CommonApi.page(req);
		List<Map<String, Object>> all = new ArrayList<>();
		synchronized (ORDERS) {
			for (Order o : ORDERS) {
				if (o.userid == me) {
					payLast(o);
					all.add(row(activity(o.activeid), o));
				}
			}
		}
		Collections.reverse(all);
		return ok("activelsit", ForumApi.pageOf(all, page),
				"havemore", ForumApi.haveMore(all, page));
	}

	// ---- shops and coupons ----

	private static JsonObject shop(int shopid) {
		for (JsonElement e : Seed.array("shops")) {
			if (e.getAsJsonObject().get("shopid").getAsInt() == shopid) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/**
	 * Each coupon's shopid must name a seed shop, or s is null and the reads below throw.
	 */
	private static Object coupons(BackendServer.Request req) {
		int page = CommonApi.page(req);
		List<Map<String, Object>> all = new ArrayList<>();
		for (JsonElement e : Seed.array("coupons")) {
			JsonObject c = e.getAsJsonObject();
			JsonObject s = shop(c.get("shopid").getAsInt());
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("couponid", c.get("couponid").getAsInt());
			m.put("shopid", c.get("shopid").getAsInt());
			m.put("shopname", text(s, "name"));
			m.put("name", text(c, "name"));
			m.put("content", text(c, "content"));
			m.put("picurl", text(c, "picurl"));
			m.put("from_time", text(c, "from_time"));
			m.put("end_time", text(c, "end_time"));
			m.put("latiude", s.get("latiude").getAsDouble());
			m.put("longitude", s.get("longitude").getAsDouble());
			all.add(m);
		}
		// Newest coupon first: the list counts its new coupons from the first id.
		Collections.sort(all, (x, y) -> (Integer) y.get("couponid") - (Integer) x.get("couponid"));
		return ok("couponlist", ForumApi.pageOf(all, page),
				"havemore", ForumApi.haveMore(all, page));
	}

	/**
	 * piclist is passed through exactly as the seed holds it.
	 */
	private static Object shopInfo(BackendServer.Request req) {
		JsonObject s = shop(req.getInt("shopid"));
		if (s == null) {
			return error(2, "商家不存在");
		}
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("shopid", s.get("shopid").getAsInt());
		m.put("name", text(s, "name"));
		m.put("intro", text(s, "intro"));
		m.put("piclist", s.get("piclist"));
		return ok("ShopInfo", m);
	}
}
