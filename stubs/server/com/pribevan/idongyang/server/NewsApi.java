/*
 * Part of the backend replacement (see BackendServer): news/* and vote/*. Channels ("catagories"),
 * list entries and articles ("news"), banners ("carousels"), specials, votes, services and the
 * home feed ("homeinfo") come from seed.json; comments, replies, likes, views and votes are what
 * the app sends. News (type 1) and special (type 2) comments share one store and one id space,
 * replies included, as the app's comment_list marks likes by that id.
 */
package com.pribevan.idongyang.server;

import com.google.gson.JsonArray;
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

import static com.pribevan.idongyang.server.BackendServer.error;
import static com.pribevan.idongyang.server.BackendServer.ok;

class NewsApi {

	/** A comment (parent null) or a reply on a news item (kind "1") or a special (kind "2"). */
	static class Comment {
		int id;
		String kind;
		int itemid;
		int userid;
		String content;
		String addtime;
		int likecount;
		final Set<Integer> likers = new HashSet<>();
		Comment parent;
		final List<Comment> replies = new ArrayList<>();
	}

	/** Top-level comments, oldest first; also the lock of this area's store. */
	static final List<Comment> COMMENTS = new ArrayList<>();
	private static final Map<Integer, Integer> VIEWS = new HashMap<>();
	private static final Map<Integer, Integer> VOTES = new HashMap<>();
	/** Votes used per "userid/voteid/day". */
	private static final Map<String, Integer> VOTED = new HashMap<>();
	private static int sNextId = 1;

	static void register(BackendServer server) {
		server.route("news/GetAllCatagory", req -> ok("catagorylist", catagories(false)));
		server.route("news/GetDefaultCatagory", req -> ok("catagorylist", catagories(true)));
		server.route("news/GetCatagoryNews3_0", NewsApi::catagoryNews);
		server.route("news/GetNewsDetail", NewsApi::newsDetail);
		server.route("news/GetComment", NewsApi::commentList);
		server.route("news/Comment", NewsApi::comment);
		server.route("news/ReplayComment", NewsApi::reply);
		server.route("news/LikeComment", NewsApi::like);
		server.route("news/ShareNew", NewsApi::share);
		server.route("news/GetSpecialNews", NewsApi::specialNews);
		server.route("news/GetHomeInfo3_0", NewsApi::homeInfo);
		server.route("news/GetMoreService", req -> ok("categorylist", services(false)));
		server.route("vote/VoteDetail", NewsApi::voteDetail);
		server.route("vote/Vote", NewsApi::vote);
		server.route("vote/GetContestantDetail", NewsApi::contestantDetail);
	}

	// ---- helpers other areas use ----

	/** How many comments and replies the user has written on news and specials. */
	static int commentCount(int userid) {
		int n = 0;
		synchronized (COMMENTS) {
			for (Comment c : COMMENTS) {
				n += c.userid == userid ? 1 : 0;
				for (Comment r : c.replies) {
					n += r.userid == userid ? 1 : 0;
				}
			}
		}
		return n;
	}

	/** The user's comments and replies as "my comments" rows, newest first. */
	static List<Map<String, Object>> commentsOf(int userid) {
		List<Comment> mine = new ArrayList<>();
		synchronized (COMMENTS) {
			for (Comment c : COMMENTS) {
				if (c.userid == userid) {
					mine.add(c);
				}
				for (Comment r : c.replies) {
					if (r.userid == userid) {
						mine.add(r);
					}
				}
			}
		}
		Collections.sort(mine, (a, b) -> b.id - a.id);
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Comment c : mine) {
			rows.add(UserApi.commentRow("1".equals(c.kind) ? 1 : 3, c.itemid, c.content, c.addtime));
		}
		return rows;
	}

	/** The article (a type 1 entry of "news") with that id, null if none. */
	static JsonObject article(int newid) {
		for (JsonElement e : Seed.array("news")) {
			JsonObject o = e.getAsJsonObject();
			if (o.get("type").getAsInt() == 1 && o.get("newid").getAsInt() == newid) {
				return o;
			}
		}
		return null;
	}

	static JsonObject special(int id) {
		return find("specials", "id", id);
	}

	private static JsonObject find(String key, String idKey, int id) {
		for (JsonElement e : Seed.array(key)) {
			if (e.getAsJsonObject().get(idKey).getAsInt() == id) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private static String str(JsonObject o, String key) {
		return o != null && o.has(key) ? o.get(key).getAsString() : "";
	}

	private static JsonArray pics(String... urls) {
		JsonArray a = new JsonArray();
		for (String url : urls) {
			if (!url.isEmpty()) {
				a.add(url);
			}
		}
		return a;
	}

	// ---- channels and lists ----

	private static List<Map<String, Object>> catagories(boolean defaultsOnly) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (JsonElement e : Seed.array("catagories")) {
			JsonObject o = e.getAsJsonObject();
			if (!defaultsOnly || o.get("default").getAsInt() == 1) {
				Map<String, Object> c = new LinkedHashMap<>();
				c.put("id", o.get("id").getAsInt());
				c.put("title", str(o, "title"));
				c.put("type", o.get("type").getAsInt());
				list.add(c);
			}
		}
		return list;
	}

	/**
	 * Title, pictures, tag, time and counts of a list entry pointing at an article ("news"), a
	 * special ("special") or a vote ("vote"); keys the seed entry carries itself win.
	 */
	private static Map<String, Object> resolve(String kind, int id, JsonObject entry) {
		Map<String, Object> m = new LinkedHashMap<>();
		JsonObject src = null;
		JsonArray piclist = new JsonArray();
		int comments = 0;
		int watches = 0;
		if ("news".equals(kind)) {
			src = article(id);
			piclist = src == null || !src.has("piclist") ? piclist : src.getAsJsonArray("piclist");
			comments = count("1", id);
			watches = VIEWS.containsKey(id) ? VIEWS.get(id) : 0;
		} else if ("special".equals(kind)) {
			src = special(id);
			piclist = pics(str(src, "pic"));
			comments = count("2", id);
			m.put("tag", "专题");
		} else if ("vote".equals(kind)) {
			src = find("votes", "voteid", id);
			piclist = pics(str(src, "toppic"));
			m.put("title", str(src, "name"));
			m.put("tag", "投票");
		}
		if (src != null) {
			for (String key : new String[] {"title", "tag", "addtime", "linkurl"}) {
				if (src.has(key)) {
					m.put(key, str(src, key));
				}
			}
		}
		for (String key : new String[] {"title", "tag", "addtime", "linkurl"}) {
			if (entry.has(key)) {
				m.put(key, str(entry, key));
			} else if (!m.containsKey(key)) {
				m.put(key, "");
			}
		}
		m.put("piclist", entry.has("piclist") ? entry.get("piclist") : piclist);
		m.put("commentcount", comments);
		m.put("watchcount", watches);
		return m;
	}

	/** A NewsInfo row: the "news" entry types are 1 article, 2 special, 3 web page, 4 activity, 5 vote. */
	private static Map<String, Object> newsInfo(JsonObject entry, int top) {
		int type = entry.get("type").getAsInt();
		int id = entry.get("newid").getAsInt();
		String kind = type == 1 ? "news" : type == 2 ? "special" : type == 5 ? "vote" : "";
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("newid", id);
		m.put("type", type);
		m.put("top", top);
		m.putAll(resolve(kind, id, entry));
		return m;
	}

	private static List<JsonObject> newestFirst(List<JsonObject> entries) {
		Collections.sort(entries, (a, b) -> str(b, "addtime").compareTo(str(a, "addtime")));
		return entries;
	}

	private static Object catagoryNews(BackendServer.Request req) {
		int catagoryid = req.getInt("catagoryid");
		int page = CommonApi.page(req);
		List<JsonObject> entries = new ArrayList<>();
		for (JsonElement e : Seed.array("news")) {
			if (e.getAsJsonObject().get("catagoryid").getAsInt() == catagoryid) {
				entries.add(e.getAsJsonObject());
			}
		}
		newestFirst(entries);
		List<Map<String, Object>> banners = new ArrayList<>();
		List<Map<String, Object>> rows = new ArrayList<>();
		synchronized (COMMENTS) {
			for (JsonElement e : page == 1 ? Seed.array("carousels") : new JsonArray()) {
				JsonObject o = e.getAsJsonObject();
				if (o.get("catagoryid").getAsInt() == catagoryid) {
					int type = o.get("type").getAsInt();
					int id = o.get("newid").getAsInt();
					Map<String, Object> b = new LinkedHashMap<>();
					b.put("title", resolve(type == 1 ? "news" : "special", id, new JsonObject()).get("title"));
					b.put("type", type);
					b.put("newid", id);
					b.put("carouselpic", str(o, "carouselpic"));
					banners.add(b);
				}
			}
			for (JsonObject e : CommonApi.pageOf(entries, page)) {
				rows.add(newsInfo(e, e.has("top") ? e.get("top").getAsInt() : 0));
			}
		}
		return ok("newlist", rows, "carousellist", banners, "havemore", CommonApi.haveMore(entries, page));
	}

	/** The special's news; its top news (top 2), if it has one, first, as the screen's header. */
	private static Object specialNews(BackendServer.Request req) {
		JsonObject s = special(req.getInt("specialid"));
		if (s == null) {
			return error(2, "专题不存在");
		}
		int top = s.has("topnewid") ? s.get("topnewid").getAsInt() : 0;
		List<JsonObject> entries = new ArrayList<>();
		for (JsonElement id : s.getAsJsonArray("newids")) {
			JsonObject a = article(id.getAsInt());
			if (a != null) {
				entries.add(id.getAsInt() == top ? 0 : entries.size(), a);
			}
		}
		int page = CommonApi.page(req);
		List<Map<String, Object>> rows = new ArrayList<>();
		synchronized (COMMENTS) {
			for (JsonObject a : CommonApi.pageOf(entries, page)) {
				rows.add(newsInfo(a, a.get("newid").getAsInt() == top ? 2 : 0));
			}
		}
		return ok("newlist", rows, "newshavemore", CommonApi.haveMore(entries, page));
	}

	/** The services, grouped by category; or, for the home header, those marked "home" in one list. */
	private static List<Map<String, Object>> services(boolean homeOnly) {
		List<Map<String, Object>> groups = new ArrayList<>();
		List<Map<String, Object>> home = new ArrayList<>();
		for (JsonElement g : Seed.array("services")) {
			List<Map<String, Object>> list = new ArrayList<>();
			for (JsonElement e : g.getAsJsonObject().getAsJsonArray("servicelist")) {
				JsonObject o = e.getAsJsonObject();
				Map<String, Object> s = new LinkedHashMap<>();
				s.put("logourl", str(o, "logourl"));
				s.put("title", str(o, "title"));
				s.put("linkurl", str(o, "linkurl"));
				list.add(s);
				if (o.has("home") && o.get("home").getAsInt() == 1) {
					home.add(s);
				}
			}
			Map<String, Object> group = new LinkedHashMap<>();
			group.put("category", str(g.getAsJsonObject(), "category"));
			group.put("servicelist", list);
			groups.add(group);
		}
		return homeOnly ? home : groups;
	}

	/**
	 * The home feed: "homeinfo" entries of type 1 article, 2 special, 3 web page, 4 forum post,
	 * 7 activity, 8 vote; articles, specials and votes are filled in from their own records.
	 */
	private static Object homeInfo(BackendServer.Request req) {
		List<JsonObject> entries = new ArrayList<>();
		for (JsonElement e : Seed.array("homeinfo")) {
			entries.add(e.getAsJsonObject());
		}
		int page = CommonApi.page(req);
		List<Map<String, Object>> rows = new ArrayList<>();
		synchronized (COMMENTS) {
			for (JsonObject e : CommonApi.pageOf(entries, page)) {
				int type = e.get("type").getAsInt();
				int id = e.has("id") ? e.get("id").getAsInt() : 0;
				String kind = type == 1 ? "news" : type == 2 ? "special" : type == 8 ? "vote" : "";
				Map<String, Object> m = new LinkedHashMap<>();
				m.put("type", type);
				m.put("infointroid", id);
				m.putAll(resolve(kind, id, e));
				rows.add(m);
			}
		}
		return ok("servicelist", services(true), "infolist", rows, "havemore", CommonApi.haveMore(entries, page));
	}

	// ---- detail and comments ----

	private static boolean collected(int userid, int newid) {
		synchronized (UserApi.COLLECTIONS) {
			for (UserApi.Collection c : UserApi.COLLECTIONS) {
				if (c.userid == userid && "1".equals(c.type) && c.id == newid) {
					return true;
				}
			}
		}
		return false;
	}

	private static Object newsDetail(BackendServer.Request req) {
		int me = UserApi.caller(req);
		if (me < 0) {
			return UserApi.relogin(me);
		}
		int newid = req.getInt("newid");
		JsonObject a = article(newid);
		if (a == null) {
			return error(2, "该新闻不存在或已被删除");
		}
		int hascollection = me > 0 && collected(me, newid) ? 1 : 0;
		synchronized (COMMENTS) {
			VIEWS.put(newid, (VIEWS.containsKey(newid) ? VIEWS.get(newid) : 0) + 1);
			List<Comment> comments = comments("1", newid);
			Map<String, Object> n = new LinkedHashMap<>();
			n.put("newid", newid);
			n.put("title", str(a, "title"));
			n.put("tag", str(a, "tag"));
			n.put("introduction", str(a, "introduction"));
			n.put("content", str(a, "content"));
			n.put("addtime", str(a, "addtime"));
			n.put("hascollection", hascollection);
			n.put("commentcount", count("1", newid));
			n.put("watchcount", VIEWS.get(newid));
			return ok("New", n, "commentlist", rows(CommonApi.pageOf(comments, 1)),
					"havemore", CommonApi.haveMore(comments, 1));
		}
	}

	/** Type "1" (or none) a news item, "2" a special. */
	private static String kind(BackendServer.Request req) {
		return "2".equals(req.get("type")) ? "2" : "1";
	}

	private static boolean exists(String kind, int id) {
		return "1".equals(kind) ? article(id) != null : special(id) != null;
	}

	/** The comments on an item, newest first. */
	private static List<Comment> comments(String kind, int itemid) {
		List<Comment> list = new ArrayList<>();
		for (Comment c : COMMENTS) {
			if (c.kind.equals(kind) && c.itemid == itemid) {
				list.add(0, c);
			}
		}
		return list;
	}

	/** Comments and replies on an item. */
	private static int count(String kind, int itemid) {
		int n = 0;
		for (Comment c : COMMENTS) {
			if (c.kind.equals(kind) && c.itemid == itemid) {
				n += 1 + c.replies.size();
			}
		}
		return n;
	}

	private static Comment comment(int id) {
		for (Comment c : COMMENTS) {
			if (c.id == id) {
				return c;
			}
			for (Comment r : c.replies) {
				if (r.id == id) {
					return r;
				}
			}
		}
		return null;
	}

	/** A comment as InfoCommentList / SpecialCommentInfo read it, its replies oldest first. */
	private static Map<String, Object> row(Comment c) {
		UserApi.User u = c.userid == 0 ? null : UserApi.user(c.userid);
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("id", c.id);
		m.put("userid", c.userid);
		m.put("nickname", u == null ? "" : u.nickname);
		if (c.parent == null) {
			m.put("avatarurl", u == null ? "" : u.avatarurl);
		}
		m.put("content", c.content);
		m.put("addtime", c.addtime);
		m.put("likecount", c.likecount);
		if (c.parent == null) {
			List<Map<String, Object>> replies = new ArrayList<>();
			for (Comment r : c.replies) {
				replies.add(row(r));
			}
			m.put("replaylist", replies);
		}
		return m;
	}

	private static List<Map<String, Object>> rows(List<Comment> comments) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (Comment c : comments) {
			list.add(row(c));
		}
		return list;
	}

	private static Object commentList(BackendServer.Request req) {
		String kind = kind(req);
		int id = req.getInt("newid");
		if (!exists(kind, id)) {
			return error(2, "内容不存在或已被删除");
		}
		int page = CommonApi.page(req);
		synchronized (COMMENTS) {
			List<Comment> comments = comments(kind, id);
			return ok("commencount", count(kind, id), "commentlist", rows(CommonApi.pageOf(comments, page)),
					"havemore", CommonApi.haveMore(comments, page));
		}
	}

	private static Comment add(String kind, int itemid, int userid, String content, Comment parent) {
		Comment c = new Comment();
		c.id = sNextId++;
		c.kind = kind;
		c.itemid = itemid;
		c.userid = userid;
		c.content = content;
		c.addtime = CommonApi.now();
		c.parent = parent;
		if (parent == null) {
			COMMENTS.add(c);
		} else {
			parent.replies.add(c);
		}
		return c;
	}

	/** A comment from a signed-in user or a guest; answers the first page of the item's comments. */
	private static Object comment(BackendServer.Request req) {
		int me = UserApi.caller(req);
		if (me < 0) {
			return UserApi.relogin(me);
		}
		String kind = kind(req);
		int id = req.getInt("newid");
		String content = req.get("content").trim();
		if (!exists(kind, id)) {
			return error(2, "内容不存在或已被删除");
		}
		if (content.isEmpty()) {
			return error(2, "请输入评论内容");
		}
		synchronized (COMMENTS) {
			add(kind, id, me, content, null);
			List<Comment> comments = comments(kind, id);
			return ok("commentcount", count(kind, id), "commentlist", rows(CommonApi.pageOf(comments, 1)),
					"havemore", CommonApi.haveMore(comments, 1));
		}
	}

	/** A reply to a comment (a reply to a reply joins the same comment); answers that comment. */
	private static Object reply(BackendServer.Request req) {
		int me = UserApi.caller(req);
		if (me < 0) {
			return UserApi.relogin(me);
		}
		String content = req.get("content").trim();
		if (content.isEmpty()) {
			return error(2, "请输入评论内容");
		}
		synchronized (COMMENTS) {
			Comment target = comment(req.getInt("commentid"));
			if (target == null) {
				return error(2, "评论不存在或已被删除");
			}
			Comment parent = target.parent == null ? target : target.parent;
			add(parent.kind, parent.itemid, me, content, parent);
			return ok("commentcount", count(parent.kind, parent.itemid), "comment", row(parent));
		}
	}

	/** A like on a comment or reply; once per signed-in user. */
	private static Object like(BackendServer.Request req) {
		int me = UserApi.caller(req);
		if (me < 0) {
			return UserApi.relogin(me);
		}
		synchronized (COMMENTS) {
			Comment c = comment(req.getInt("commentid"));
			if (c == null) {
				return error(2, "评论不存在或已被删除");
			}
			if (me > 0 && !c.likers.add(me)) {
				return error(3, "该评论已赞过");
			}
			c.likecount++;
			return ok("likecount", c.likecount);
		}
	}

	private static Object share(BackendServer.Request req) {
		int newid = req.getInt("newid");
		if (article(newid) == null) {
			return error(2, "该新闻不存在或已被删除");
		}
		return ok("url", "https://share.app.example:8080/zhebao/getNewsHtml?newid=" + newid
				+ "&region=" + req.get("region"));
	}

	// ---- votes ----

	private static Object voteDetail(BackendServer.Request req) {
		int me = UserApi.caller(req);
		if (me < 0) {
			return UserApi.relogin(me);
		}
		JsonObject v = find("votes", "voteid", req.getInt("voteid"));
		if (v == null) {
			return error(2, "投票活动不存在");
		}
		List<Map<String, Object>> contestants = new ArrayList<>();
		synchronized (COMMENTS) {
			for (JsonElement e : v.getAsJsonArray("contestantlist")) {
				JsonObject o = e.getAsJsonObject();
				int id = o.get("contestantid").getAsInt();
				Map<String, Object> c = new LinkedHashMap<>();
				c.put("contestantid", id);
				c.put("title", str(o, "title"));
				c.put("discrib", str(o, "discrib"));
				c.put("serialno", str(o, "serialno"));
				c.put("display", o.get("display").getAsInt());
				c.put("picurl", str(o, "picurl"));
				c.put("votes", VOTES.containsKey(id) ? VOTES.get(id) : 0);
				contestants.add(c);
			}
		}
		Map<String, Object> vote = new LinkedHashMap<>();
		for (String key : new String[] {"name", "discrib", "toppic", "bottompic", "detail", "shareurl"}) {
			vote.put(key, str(v, key));
		}
		vote.put("contestantlist", contestants);
		return ok("Vote", vote);
	}

	/** Votes for the chosen contestants, each taking one of the user's votes of the day. */
	private static Object vote(BackendServer.Request req) {
		int me = UserApi.caller(req);
		if (me <= 0) {
			return UserApi.relogin(me);
		}
		int voteid = req.getInt("voteid");
		JsonObject v = find("votes", "voteid", voteid);
		if (v == null) {
			return error(2, "投票活动不存在");
		}
		Set<Integer> ids = new HashSet<>();
		for (JsonElement e : v.getAsJsonArray("contestantlist")) {
			ids.add(e.getAsJsonObject().get("contestantid").getAsInt());
		}
		List<Integer> chosen = new ArrayList<>();
		for (String s : req.get("contestantids").split(",")) {
			try {
				chosen.add(Integer.parseInt(s.trim()));
			} catch (NumberFormatException e) {
				return error(2, "请选择参选手");
			}
		}
		if (!ids.containsAll(chosen)) {
			return error(2, "参选手不存在");
		}
		int each = v.get("eachnum").getAsInt();
		String key = me + "/" + voteid + "/" + CommonApi.now().substring(0, 10);
		synchronized (COMMENTS) {
			int remain = each - (VOTED.containsKey(key) ? VOTED.get(key) : 0);
			if (chosen.size() > remain) {
				return error(3, remain == 0 ? "今日投票次数已用完" : "剩余投票数不足，今日还可投" + remain + "票");
			}
			for (int id : chosen) {
				VOTES.put(id, (VOTES.containsKey(id) ? VOTES.get(id) : 0) + 1);
			}
			VOTED.put(key, each - remain + chosen.size());
			return ok("eachnum", each, "remainnum", remain - chosen.size());
		}
	}

	private static Object contestantDetail(BackendServer.Request req) {
		int id = req.getInt("contestantid");
		for (JsonElement v : Seed.array("votes")) {
			for (JsonElement e : v.getAsJsonObject().getAsJsonArray("contestantlist")) {
				if (e.getAsJsonObject().get("contestantid").getAsInt() == id) {
					return ok("detail", str(e.getAsJsonObject(), "detail"));
				}
			}
		}
		return error(2, "参选手不存在");
	}
}
