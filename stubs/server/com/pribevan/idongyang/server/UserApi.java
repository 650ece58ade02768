/*
 * Part of the backend replacement (see BackendServer): user/*: accounts, tokens, verification codes.
 * Accounts are what the app registers (phone, third-party or forum sign-in); each sign-in issues a
 * new token, so an older one turns stale (code 11). Verification codes are kept per phone and
 * purpose; only the SMS carries them (no SMS is sent: BackendServer.sms reads it), and the
 * endpoint that takes one checks it. Forum (Discuz) accounts that exist before the app come from
 * seed.json ("discuzusers").
 */
package com.pribevan.idongyang.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import static com.pribevan.idongyang.server.BackendServer.error;
import static com.pribevan.idongyang.server.BackendServer.ok;

class UserApi {

	/** One account; the field names are the JSON keys of the app's result.model.UserInfo. */
	static class User {
		int userid;
		String qq_openid = "";
		String sina_openid = "";
		String wx_openid = "";
		String nickname = "";
		String avatarurl = "";
		String accesstoken = "";
		String tokentime = "";
		String region = "";
		String addtime = "";
		String phone = "";
		String password = "";
		String account = "";
		String email = "";
		int uid;
		int forumadministrator;
		String appid = "";
	}

	/** A collected item of a user: type "1" news, "2" forum post. */
	static class Collection {
		int userid;
		String type;
		int id;
		String addtime;
	}

	/** A forum (Discuz) account; uid is what a bound user carries. */
	static class Discuz {
		int uid;
		String account;
		String email;
		String password;
		int admin;
	}

	static final List<User> USERS = new ArrayList<>();
	static final List<Collection> COLLECTIONS = new ArrayList<>();
	static final List<Discuz> DISCUZ = new ArrayList<>();
	/** The last code sent, keyed "phone/type" (1 register, 2 SMS login, 3 change password). */
	static final Map<String, String> CODES = new HashMap<>();
	/** Push client ids as uploaded: clientid -> userid. */
	static final Map<String, String> CLIENT_IDS = new HashMap<>();
	static final List<Map<String, Object>> FEEDBACKS = new ArrayList<>();
	private static int sNextUserid = 10001;
	private static final Random RANDOM = new Random();

	static void register(BackendServer server) {
		for (JsonElement e : Seed.array("discuzusers")) {
			JsonObject o = e.getAsJsonObject();
			Discuz d = new Discuz();
			d.uid = o.get("uid").getAsInt();
			d.account = o.get("account").getAsString();
			d.email = o.get("email").getAsString();
			d.password = o.get("password").getAsString();
			d.admin = o.has("forumadministrator") ? o.get("forumadministrator").getAsInt() : 0;
			DISCUZ.add(d);
		}
		server.route("user/GetVerCode", UserApi::getVerCode);
		server.route("user/Register", UserApi::register);
		server.route("user/Login", UserApi::login);
		server.route("user/ThirdLogin", UserApi::thirdLogin);
		server.route("user/AutoLogin", UserApi::autoLogin);
		server.route("user/ChangePassWord", UserApi::changePassword);
		server.route("user/ChangeInfo", UserApi::changeInfo);
		server.route("user/BindAccount", UserApi::bindAccount);
		server.route("user/DiscuzLogin", UserApi::discuzLogin);
		server.route("user/BindDiscuzUser", UserApi::bindDiscuz);
		server.route("user/RegisterDiscuzUser", UserApi::registerDiscuz);
		server.route("user/UnBindDiscuzUser", UserApi::unbindDiscuz);
		server.route("user/FeedBack", UserApi::feedBack);
		server.route("user/Collect", UserApi::collect);
		server.route("user/GetCollection", UserApi::collections);
		server.route("user/GetMComment", UserApi::myComments);
	}

	// ---- helpers other areas use ----

	/** The userid of the request's accesstoken, 0 if none or stale. */
	static int userOf(BackendServer.Request req) {
		String token = req.get("accesstoken");
		if (token.isEmpty()) {
			return 0;
		}
		synchronized (USERS) {
			for (User u : USERS) {
				if (token.equals(u.accesstoken)) {
					return u.userid;
				}
			}
		}
		return 0;
	}

	static int collectionCount(int userid) {
		int n = 0;
		synchronized (COLLECTIONS) {
			for (Collection c : COLLECTIONS) {
				if (c.userid == userid) {
					n++;
				}
			}
		}
		return n;
	}

	/** The caller's userid; 0 without a token; -1 for a stale token or a userid not the token's. */
	static int caller(BackendServer.Request req) {
		if (req.get("accesstoken").isEmpty()) {
			return 0;
		}
		int me = userOf(req);
		String sent = req.get("userid");
		if (me == 0 || (!sent.isEmpty() && !sent.equals(String.valueOf(me)))) {
			return -1;
		}
		return me;
	}

	/** The answer for a caller that is not (or no longer) signed in: code 11, the app logs in again. */
	static Map<String, Object> relogin(int caller) {
		return error(11, caller == 0 ? "请先登录" : "登录已失效，请重新登录");
	}

	static User user(int userid) {
		synchronized (USERS) {
			for (User u : USERS) {
				if (u.userid == userid) {
					return u;
				}
			}
		}
		return null;
	}

	// ---- accounts ----

	private static User byPhone(String phone) {
		for (User u : USERS) {
			if (!phone.isEmpty() && phone.equals(u.phone)) {
				return u;
			}
		}
		return null;
	}

	private static boolean isPhone(String phone) {
		return phone.matches("\\d{11}");
	}

	/** The user as the app's UserInfo reads it (the password is not sent back). */
	private static JsonObject info(User u) {
		JsonObject o = BackendServer.GSON.toJsonTree(u).getAsJsonObject();
		o.addProperty("password", "");
		return o;
	}

	/** Signs the user in: a new token, so any older one turns stale. */
	private static Map<String, Object> signIn(User u, String region) {
		u.accesstoken = UUID.randomUUID().toString().replace("-", "");
		u.tokentime = CommonApi.time(System.currentTimeMillis() + 30L * 24 * 3600 * 1000);
		if (!region.isEmpty()) {
			u.region = region;
		}
		return ok("UserInfo", info(u));
	}

	private static User newUser(String nickname, String region) {
		User u = new User();
		u.userid = sNextUserid++;
		u.nickname = nickname;
		u.region = region;
		u.addtime = CommonApi.now();
		USERS.add(u);
		return u;
	}

	/** The code last sent to phone for type, used up when it matches. */
	private static boolean takeCode(String phone, String type, String vcode) {
		String key = phone + "/" + type;
		if (vcode.isEmpty() || !vcode.equals(CODES.get(key))) {
			return false;
		}
		CODES.remove(key);
		return true;
	}

	private static Object getVerCode(BackendServer.Request req) {
		String phone = req.get("phone").trim();
		String type = req.get("type");
		if (!isPhone(phone)) {
			return error(2, "手机号码不正确");
		}
		synchronized (USERS) {
			boolean known = byPhone(phone) != null;
			if ("1".equals(type) && known) {
				return error(3, "该手机号已注册");
			}
			if (!"1".equals(type) && !known) {
				return error(3, "该手机号未注册");
			}
			String code = String.format("%06d", RANDOM.nextInt(1000000));
			CODES.put(phone + "/" + type, code);
			return ok();
		}
	}

	private static Object register(BackendServer.Request req) {
		String phone = req.get("phone").trim();
		String password = req.get("password");
		synchronized (USERS) {
			if (!isPhone(phone)) {
				return error(2, "手机号码不正确");
			}
			if (byPhone(phone) != null) {
				return error(3, "该手机号已注册");
			}
			if (password.length() < 6) {
				return error(2, "设置的密码不能少于6位");
			}
			if (!takeCode(phone, "1", req.get("vcode"))) {
				return error(4, "验证码错误");
			}
			User u = newUser("用户" + phone.substring(7), req.get("region"));
			u.phone = phone;
			u.password = password;
			return signIn(u, req.get("region"));
		}
	}

	/** Password login, or SMS login when a vcode is sent. */
	private static Object login(BackendServer.Request req) {
		String phone = req.get("phone").trim();
		synchronized (USERS) {
			User u = byPhone(phone);
			if (u == null) {
				return error(3, "该手机号未注册");
			}
			if (!req.get("vcode").isEmpty()) {
				if (!takeCode(phone, "2", req.get("vcode"))) {
					return error(4, "验证码错误");
				}
			} else if (!u.password.equals(req.get("password"))) {
				return error(4, "密码错误");
			}
			return signIn(u, req.get("region"));
		}
	}

	private static String openidField(String type) {
		switch (type) {
			case "1":
				return "wx_openid";
			case "2":
				return "sina_openid";
			case "3":
				return "qq_openid";
			default:
				return null;
		}
	}

	private static String openid(User u, String field) {
		return "wx_openid".equals(field) ? u.wx_openid : "sina_openid".equals(field) ? u.sina_openid : u.qq_openid;
	}

	private static void setOpenid(User u, String field, String openid) {
		if ("wx_openid".equals(field)) {
			u.wx_openid = openid;
		} else if ("sina_openid".equals(field)) {
			u.sina_openid = openid;
		} else {
			u.qq_openid = openid;
		}
	}

	/** QQ / Weibo / WeChat sign-in: the account holding that openid, made on first sign-in. */
	private static Object thirdLogin(BackendServer.Request req) {
		String field = openidField(req.get("type"));
		String openid = req.get("openid");
		if (field == null || openid.isEmpty()) {
			return error(2, "登录失败");
		}
		synchronized (USERS) {
			User found = null;
			for (User u : USERS) {
				if (openid.equals(openid(u, field))) {
					found = u;
				}
			}
			if (found == null) {
				String nickname = req.get("nickname");
				found = newUser(nickname.isEmpty() ? "用户" + (sNextUserid % 10000) : nickname, req.get("region"));
				setOpenid(found, field, openid);
			}
			return signIn(found, req.get("region"));
		}
	}

	private static Object autoLogin(BackendServer.Request req) {
		int me = caller(req);
		if (me <= 0) {
			return relogin(me);
		}
		synchronized (USERS) {
			return ok("UserInfo", info(user(me)));
		}
	}

	private static Object changePassword(BackendServer.Request req) {
		int me = caller(req);
		if (me <= 0) {
			return relogin(me);
		}
		String password = req.get("password");
		synchronized (USERS) {
			User u = user(me);
			if (password.length() < 6) {
				return error(2, "设置的密码不能少于6位");
			}
			if (!takeCode(u.phone, "3", req.get("vcode"))) {
				return error(4, "验证码错误");
			}
			u.password = password;
			return ok();
		}
	}

	/** Nickname and avatar (the id of an uploaded file). */
	private static Object changeInfo(BackendServer.Request req) {
		int me = caller(req);
		if (me <= 0) {
			return relogin(me);
		}
		String avatarUrl = CommonApi.fileUrl(req.getInt("avatarid"));
		synchronized (USERS) {
			User u = user(me);
			if (avatarUrl != null) {
				u.avatarurl = avatarUrl;
			}
			if (!req.get("nickname").trim().isEmpty()) {
				u.nickname = req.get("nickname").trim();
			}
			return ok("UserInfo", info(u));
		}
	}

	/** Binds a phone (type 4) or a WeChat / Weibo / QQ openid (types 1-3) to the caller. */
	private static Object bindAccount(BackendServer.Request req) {
		int me = caller(req);
		if (me <= 0) {
			return relogin(me);
		}
		String type = req.get("type");
		String openid = req.get("openid");
		synchronized (USERS) {
			User u = user(me);
			if ("4".equals(type)) {
				String phone = req.get("phone").isEmpty() ? openid : req.get("phone");
				if (!isPhone(phone)) {
					return error(2, "请输入正确的手机号");
				}
				User other = byPhone(phone);
				if (other != null && other != u) {
					return error(3, "该手机号已被绑定");
				}
				u.phone = phone;
				return ok("UserInfo", info(u));
			}
			String field = openidField(type);
			if (field == null || openid.isEmpty()) {
				return error(2, "绑定失败");
			}
			for (User other : USERS) {
				if (other != u && openid.equals(openid(other, field))) {
					return error(3, "该账号已被其他用户绑定");
				}
			}
			setOpenid(u, field, openid);
			return ok("UserInfo", info(u));
		}
	}

	// ---- forum (Discuz) accounts ----

	private static Discuz discuz(String account, String email) {
		for (Discuz d : DISCUZ) {
			if (!account.isEmpty() ? account.equals(d.account) : !email.isEmpty() && email.equalsIgnoreCase(d.email)) {
				return d;
			}
		}
		return null;
	}

	private static User boundTo(int uid) {
		for (User u : USERS) {
			if (u.uid == uid) {
				return u;
			}
		}
		return null;
	}

	private static void bind(User u, Discuz d) {
		u.uid = d.uid;
		u.account = d.account;
		u.email = d.email;
		u.forumadministrator = d.admin;
	}

	/** Sign-in with a forum account: the user bound to it, made on its first sign-in. */
	private static Object discuzLogin(BackendServer.Request req) {
		synchronized (USERS) {
			Discuz d = discuz(req.get("account").trim(), req.get("email").trim());
			if (d == null) {
				return error(4, "账号不存在");
			}
			if (!d.password.equals(req.get("password"))) {
				return error(3, "密码错误");
			}
			User u = boundTo(d.uid);
			if (u == null) {
				u = newUser(d.account, req.get("region"));
				bind(u, d);
			}
			return signIn(u, req.get("region"));
		}
	}

	private static Object bindDiscuz(BackendServer.Request req) {
		int me = caller(req);
		if (me <= 0) {
			return relogin(me);
		}
		synchronized (USERS) {
			Discuz d = discuz(req.get("account").trim(), req.get("email").trim());
			if (d == null) {
				return error(4, "账号不存在");
			}
			if (!d.password.equals(req.get("password"))) {
				return error(3, "密码错误");
			}
			User owner = boundTo(d.uid);
			if (owner != null && owner.userid != me) {
				return error(5, "该论坛账号已被其他用户绑定");
			}
			User u = user(me);
			bind(u, d);
			return ok("account", d.account, "email", d.email, "uid", d.uid);
		}
	}

	private static Object registerDiscuz(BackendServer.Request req) {
		int me = caller(req);
		if (me <= 0) {
			return relogin(me);
		}
		String account = req.get("account").trim();
		String email = req.get("email").trim();
		synchronized (USERS) {
			if (account.length() < 3 || account.length() > 15) {
				return error(2, "账号必须为3-15位");
			}
			if (discuz(account, "") != null) {
				return error(2, "该账号已存在");
			}
			if (discuz("", email) != null) {
				return error(2, "该邮箱已被注册");
			}
			Discuz d = new Discuz();
			d.uid = 5001;
			for (Discuz other : DISCUZ) {
				d.uid = Math.max(d.uid, other.uid + 1);
			}
			d.account = account;
			d.email = email;
			d.password = req.get("password");
			DISCUZ.add(d);
			bind(user(me), d);
			return ok("account", d.account, "email", d.email, "uid", d.uid);
		}
	}

	private static Object unbindDiscuz(BackendServer.Request req) {
		int me = caller(req);
		if (me <= 0) {
			return relogin(me);
		}
		synchronized (USERS) {
			User u = user(me);
			if (u.uid == 0) {
				return error(2, "未绑定论坛账号");
			}
			u.uid = 0;
			u.account = "";
			u.email = "";
			u.forumadministrator = 0;
			return ok();
		}
	}

	private static Object feedBack(BackendServer.Request req) {
		int me = caller(req);
		if (me <= 0) {
			return relogin(me);
		}
		String content = req.get("content").trim();
		if (content.isEmpty()) {
			return error(2, "请输入反馈内容");
		}
		Map<String, Object> feedBack = new LinkedHashMap<>();
		synchronized (FEEDBACKS) {
			feedBack.put("id", FEEDBACKS.size() + 1);
			feedBack.put("userid", me);
			feedBack.put("content", content);
			feedBack.put("addtime", CommonApi.now());
			FEEDBACKS.add(feedBack);
		}
		return ok("FeedBack", feedBack);
	}

	// ---- collections and my comments ----

	/** Title and tag of a collected or commented item: type 1 news, 2 forum post, 3 special; null if gone. */
	private static String[] item(int type, int id) {
		if (type == 1) {
			JsonObject n = NewsApi.article(id);
			return n == null ? null : new String[] {n.get("title").getAsString(), n.get("tag").getAsString()};
		}
		if (type == 3) {
			JsonObject s = NewsApi.special(id);
			return s == null ? null : new String[] {s.get("title").getAsString(), "专题"};
		}
		synchronized (ForumApi.POSTS) {
			ForumApi.Post p = ForumApi.post(id);
			return p == null ? null : new String[] {p.title, ""};
		}
	}

	/** Collects the item, or uncollects it when already collected. */
	private static Object collect(BackendServer.Request req) {
		int me = caller(req);
		if (me <= 0) {
			return relogin(me);
		}
		String type = req.get("type");
		int id = req.getInt("collection_id");
		if (!"1".equals(type) && !"2".equals(type) || item(Integer.parseInt(type), id) == null) {
			return error(2, "内容不存在或已被删除");
		}
		synchronized (COLLECTIONS) {
			Collection mine = null;
			for (Collection c : COLLECTIONS) {
				if (c.userid == me && c.type.equals(type) && c.id == id) {
					mine = c;
				}
			}
			if (mine != null) {
				COLLECTIONS.remove(mine);
			} else {
				mine = new Collection();
				mine.userid = me;
				mine.type = type;
				mine.id = id;
				mine.addtime = CommonApi.now();
				COLLECTIONS.add(mine);
			}
			int count = 0;
			for (Collection c : COLLECTIONS) {
				count += c.type.equals(type) && c.id == id ? 1 : 0;
			}
			return ok("hascollection", COLLECTIONS.contains(mine) ? 1 : 0, "collectioncount", count);
		}
	}

	private static Object collections(BackendServer.Request req) {
		int me = caller(req);
		if (me <= 0) {
			return relogin(me);
		}
		List<Collection> mine = new ArrayList<>();
		synchronized (COLLECTIONS) {
			for (Collection c : COLLECTIONS) {
				if (c.userid == me) {
					mine.add(c);
				}
			}
		}
		Collections.reverse(mine);
		int page = CommonApi.page(req);
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Collection c : CommonApi.pageOf(mine, page)) {
			String[] item = item(Integer.parseInt(c.type), c.id);
			Map<String, Object> row = new LinkedHashMap<>();
			row.put("collection_id", c.id);
			row.put("type", Integer.parseInt(c.type));
			row.put("title", item == null ? "该内容已被删除" : item[0]);
			row.put("tag", item == null ? "" : item[1]);
			row.put("addtime", c.addtime);
			rows.add(row);
		}
		return ok("collectionlist", rows, "havemore", CommonApi.haveMore(mine, page));
	}

	/**
	 * My comments, newest first: on news (type 1), on forum posts (type 2, the forum's replies)
	 * and on specials (type 3, which no screen opens).
	 */
	private static Object myComments(BackendServer.Request req) {
		int me = caller(req);
		if (me <= 0) {
			return relogin(me);
		}
		List<Map<String, Object>> all = NewsApi.commentsOf(me);
		List<ForumApi.Reply> replies = new ArrayList<>();
		synchronized (ForumApi.POSTS) {
			for (ForumApi.Reply r : ForumApi.REPLIES) {
				if (r.userid == me) {
					replies.add(r);
				}
			}
		}
		Collections.reverse(replies);
		for (ForumApi.Reply r : replies) {
			all.add(commentRow(2, r.postid, r.content, r.addtime));
		}
		Collections.sort(all, (a, b) -> ((String) b.get("addtime")).compareTo((String) a.get("addtime")));
		int page = CommonApi.page(req);
		List<Map<String, Object>> rows = CommonApi.pageOf(all, page);
		return ok("commentlist", rows, "havemore", CommonApi.haveMore(all, page));
	}

	/** A row of my comments for a comment on a news item (type 1) or a special (type 3). */
	static Map<String, Object> commentRow(int type, int id, String content, String addtime) {
		String[] item = item(type, id);
		Map<String, Object> row = new LinkedHashMap<>();
		row.put("comment_id", id);
		row.put("type", type);
		row.put("title", item == null ? "" : item[0]);
		row.put("tag", item == null ? "" : item[1]);
		row.put("content", content);
		row.put("addtime", addtime);
		return row;
	}
}
