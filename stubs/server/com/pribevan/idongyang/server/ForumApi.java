/*
 * Part of the backend replacement (see BackendServer): interest/*: forum posts, replies, sections.
 * Sections and their thread types come from seed.json ("sections"); posts, replies and the
 * subscribed sections are what the app sends. A post sent with a section (fid) is a forum
 * thread; one sent without is a "新鲜事". Both are read back through the same post id.
 */
package com.pribevan.idongyang.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.pribevan.idongyang.server.BackendServer.error;
import static com.pribevan.idongyang.server.BackendServer.ok;

class ForumApi {

	/** Rows per page of every list this area pages. */
	static final int PAGE_SIZE = 5;
	/** Floors per page of a thread; FuromDetailActivity counts its pages with 10. */
	static final int FLOORS = 10;

	static class Post {
		int id;
		int fid;
		String typeid;
		int userid;
		String title;
		String content;
		List<String> piclist;
		String addtime;
		long lastpost;
		int views;
	}

	static class Reply {
		int id;
		int postid;
		int userid;
		String content;
		String addtime;
	}

	static final List<Post> POSTS = new ArrayList<>();
	static final List<Reply> REPLIES = new ArrayList<>();
	/** The fids each user has subscribed to, in the order saved. */
	static final Map<Integer, List<Integer>> SUBSCRIPTIONS = new HashMap<>();
	private static int sNextPost = 1;
	private static int sNextReply = 1;
	/** Orders posts by their last activity (posting or a reply). */
	private static long sSeq;

	private static final Pattern IMG = Pattern.compile("\\[img(?:=\\d+,\\d+)?\\](.*?)\\[/img\\]");

	static void register(BackendServer server) {
		server.route("interest/GetSectionList", req -> sectionList());
		server.route("interest/GetUserSectios", ForumApi::userSections);
		server.route("interest/SaveUserSectios", ForumApi::saveUserSections);
		server.route("interest/GetThreadType", ForumApi::threadTypes);
		server.route("interest/SendPost", ForumApi::sendPost);
		server.route("interest/GetPopPostList", ForumApi::popPosts);
		server.route("interest/GetSubSectionList", ForumApi::sectionPosts);
		server.route("interest/GetPostDetail", ForumApi::postDetail);
		server.route("interest/ReplyPost", ForumApi::replyPost);
		server.route("interest/deleteDisuczPost", ForumApi::deletePost);
		server.route("interest/GetInterestDetail", ForumApi::interestDetail);
		server.route("interest/Reply", ForumApi::reply);
		server.route("interest/GetReplyList", ForumApi::replyList);
	}

	// ---- paging of this area's lists (ForumApi, ActiveApi, MineApi) ----

	static <T> List<T> pageOf(List<T> all, int page) {
		int from = Math.min(all.size(), (page - 1) * PAGE_SIZE);
		return new ArrayList<>(all.subList(from, Math.min(all.size(), from + PAGE_SIZE)));
	}

	static int haveMore(List<?> all, int page) {
		return all.size() > page * PAGE_SIZE ? 1 : 0;
	}

	// ---- sections ----

	private static JsonObject section(int fid) {
		for (JsonElement group : Seed.array("sections")) {
			for (JsonElement sub : group.getAsJsonObject().getAsJsonArray("subsectionlist")) {
				if (sub.getAsJsonObject().get("fid").getAsInt() == fid) {
					return sub.getAsJsonObject();
				}
			}
		}
		return null;
	}

	private static Object sectionList() {
		List<Map<String, Object>> groups = new ArrayList<>();
		for (JsonElement g : Seed.array("sections")) {
			JsonObject group = g.getAsJsonObject();
			List<Map<String, Object>> subs = new ArrayList<>();
			for (JsonElement s : group.getAsJsonArray("subsectionlist")) {
				JsonObject sub = s.getAsJsonObject();
				Map<String, Object> m = new LinkedHashMap<>();
				m.put("fid", sub.get("fid").getAsInt());
				m.put("name", sub.get("name").getAsString());
				m.put("picpath", sub.get("picpath").getAsString());
				subs.add(m);
			}
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("fid", group.get("fid").getAsInt());
			m.put("fup", 0);
			m.put("name", group.get("name").getAsString());
			m.put("subsectionlist", subs);
			groups.add(m);
		}
		return ok("sectionlist", groups);
	}

	private static Object userSections(BackendServer.Request req) {
		int me = UserApi.caller(req);
		if (me < 0) {
			return UserApi.relogin(me);
		}
		List<Map<String, Object>> list = new ArrayList<>();
		synchronized (POSTS) {
			List<Integer> fids = SUBSCRIPTIONS.get(me);
			if (fids != null) {
				String today = CommonApi.now().substring(0, 10);
				for (int fid : fids) {
					JsonObject sub = section(fid);
					int threads = 0;
					int posts = 0;
					int todayposts = 0;
					for (Post p : POSTS) {
						if (p.fid == fid) {
							threads++;
							posts++;
							todayposts += p.addtime.startsWith(today) ? 1 : 0;
							for (Reply r : REPLIES) {
								if (r.postid == p.id) {
									posts++;
									todayposts += r.addtime.startsWith(today) ? 1 : 0;
								}
							}
						}
					}
					Map<String, Object> m = new LinkedHashMap<>();
					m.put("fid", fid);
					m.put("name", sub.get("name").getAsString());
					m.put("picpath", sub.get("picpath").getAsString());
					m.put("todayposts", todayposts);
					m.put("threads", threads);
					m.put("posts", posts);
					list.add(m);
				}
			}
		}
		return ok("sectionList", list);
	}

	private static Object saveUserSections(BackendServer.Request req) {
		int me = UserApi.caller(req);
		if (me <= 0) {
			return UserApi.relogin(me);
		}
		List<Integer> fids = new ArrayList<>();
		for (String part : req.get("sections").split(",")) {
			if (part.trim().isEmpty()) {
				continue;
			}
			int fid;
			try {
				fid = Integer.parseInt(part.trim());
			} catch (NumberFormatException e) {
				return error(2, "版块不存在");
			}
			if (section(fid) == null) {
				return error(2, "版块不存在");
			}
			if (!fids.contains(fid)) {
				fids.add(fid);
			}
		}
		synchronized (POSTS) {
			SUBSCRIPTIONS.put(me, fids);
		}
		return ok();
	}

	private static Object threadTypes(BackendServer.Request req) {
		// The composers send the section's fid under the name "tid".
		String fid = req.get("tid");
		List<Map<String, Object>> types = new ArrayList<>();
		if (!fid.isEmpty()) {
			JsonObject sub = section(req.getInt("tid"));
			if (sub == null) {
				return error(2, "版块不存在");
			}
			if (sub.has("typelist")) {
				for (JsonElement t : sub.getAsJsonArray("typelist")) {
					Map<String, Object> m = new LinkedHashMap<>();
					m.put("typeid", t.getAsJsonObject().get("typeid").getAsInt());
					m.put("name", t.getAsJsonObject().get("name").getAsString());
					types.add(m);
				}
			}
		}
		return ok("typelist", types);
	}

	// ---- posts ----

	static Post post(int id) {
		for (Post p : POSTS) {
			if (p.id == id) {
				return p;
			}
		}
		return null;
	}

	static List<Reply> repliesOf(int postid) {
		List<Reply> list = new ArrayList<>();
		for (Reply r : REPLIES) {
			if (r.postid == postid) {
				list.add(r);
			}
		}
		return list;
	}

	private static String author(int userid) {
		UserApi.User u = UserApi.user(userid);
		if (u == null) {
			return "游客";
		}
		return u.account != null && !u.account.isEmpty() ? u.account : u.nickname;
	}

	private static Object sendPost(BackendServer.Request req) {
		int me = UserApi.caller(req);
		if (me <= 0) {
			return UserApi.relogin(me);
		}
		String title = req.get("title").trim();
		String content = req.get("content");
		String fidText = req.get("fid");
		int fid = 0;
		if (!fidText.isEmpty() && !"null".equals(fidText)) {
			fid = req.getInt("fid");
			JsonObject sub = section(fid);
			if (sub == null) {
				return error(2, "版块不存在");
			}
			UserApi.User u = UserApi.user(me);
			if (u == null || u.uid == 0) {
				return error(3, "请先绑定论坛账号");
			}
			if (sub.has("typelist") && sub.getAsJsonArray("typelist").size() > 0 && req.get("typeid").isEmpty()) {
				return error(4, "请选择主题");
			}
		}
		if (title.isEmpty()) {
			return error(4, "请输入标题");
		}
		if (content.trim().isEmpty()) {
			return error(4, "请输入内容");
		}
		Post p = new Post();
		p.fid = fid;
		p.typeid = req.get("typeid");
		p.userid = me;
		p.title = title;
		p.content = content;
		p.piclist = new ArrayList<>();
		Matcher m = IMG.matcher(content);
		while (m.find()) {
			p.piclist.add(m.group(1));
		}
		p.addtime = CommonApi.now();
		synchronized (POSTS) {
			p.id = sNextPost++;
			p.lastpost = ++sSeq;
			POSTS.add(p);
		}
		return ok();
	}

	/** A row of the hot list, a section's list (PostListInfo, ForInfo) and my posts (ReleaseInfo). */
	static Map<String, Object> row(Post p) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("pid", p.id);
		m.put("id", p.id);
		m.put("fid", p.fid);
		m.put("title", p.title);
		m.put("author", author(p.userid));
		m.put("piclist", p.piclist);
		m.put("isimage", p.piclist.isEmpty() ? 0 : 2);
		m.put("commentcount", repliesOf(p.id).size());
		m.put("dateline", p.addtime.substring(0, 16));
		m.put("addtime", p.addtime);
		return m;
	}

	private static Object popPosts(BackendServer.Request req) {
		int me = UserApi.caller(req);
		if (me < 0) {
			return UserApi.relogin(me);
		}
		int page = CommonApi.page(req);
		synchronized (POSTS) {
			List<Post> threads = new ArrayList<>();
			for (Post p : POSTS) {
				if (p.fid != 0) {
					threads.add(p);
				}
			}
			final Map<Integer, Integer> replies = new HashMap<>();
			for (Post p : threads) {
				replies.put(p.id, repliesOf(p.id).size());
			}
			Collections.sort(threads, new Comparator<Post>() {
				@Override
				public int compare(Post a, Post b) {
					int c = Integer.compare(replies.get(b.id), replies.get(a.id));
					return c != 0 ? c : Long.compare(b.lastpost, a.lastpost);
				}
			});
			return ok("subsectionlist", rows(pageOf(threads, page)), "havemore", haveMore(threads, page));
		}
	}

	private static Object sectionPosts(BackendServer.Request req) {
		int fid = req.getInt("fid");
		if (section(fid) == null) {
			return error(2, "版块不存在");
		}
		int page = CommonApi.page(req);
		synchronized (POSTS) {
			List<Post> threads = new ArrayList<>();
			for (Post p : POSTS) {
				if (p.fid == fid) {
					threads.add(p);
				}
			}
			Collections.sort(threads, new Comparator<Post>() {
				@Override
				public int compare(Post a, Post b) {
					return Long.compare(b.lastpost, a.lastpost);
				}
			});
			return ok("subsectionlist", rows(pageOf(threads, page)), "havemore", haveMore(threads, page));
		}
	}

	static List<Map<String, Object>> rows(List<Post> posts) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (Post p : posts) {
			list.add(row(p));
		}
		return list;
	}

	private static String html(String text) {
		String escaped = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
		Matcher m = IMG.matcher(escaped);
		StringBuffer out = new StringBuffer();
		while (m.find()) {
			m.appendReplacement(out, Matcher.quoteReplacement("<img src=\"" + m.group(1) + "\" style=\"max-width:100%\"/>"));
		}
		m.appendTail(out);
		return out.toString().replace("\n", "<br/>");
	}

	private static Object postDetail(BackendServer.Request req) {
		int page = CommonApi.page(req);
		synchronized (POSTS) {
			Post p = post(req.getInt("tid"));
			if (p == null) {
				return error(2, "帖子不存在或已被删除");
			}
			p.views++;
			List<Reply> replies = repliesOf(p.id);
			StringBuilder html = new StringBuilder("<html><body>");
			int first = (page - 1) * FLOORS;
			for (int floor = first; floor < first + FLOORS && floor <= replies.size(); floor++) {
				int userid = floor == 0 ? p.userid : replies.get(floor - 1).userid;
				String time = floor == 0 ? p.addtime : replies.get(floor - 1).addtime;
				String text = floor == 0 ? p.content : replies.get(floor - 1).content;
				html.append("<div><p><b>").append(html(author(userid))).append("</b> ").append(time)
						.append(floor == 0 ? " 楼主" : " " + (floor + 1) + "楼").append("</p><div>")
						.append(html(text)).append("</div></div><hr/>");
			}
			html.append("</body></html>");
			Map<String, Object> detail = new LinkedHashMap<>();
			detail.put("tid", p.id);
			detail.put("title", p.title);
			detail.put("views", p.views);
			detail.put("replies", replies.size());
			detail.put("count", replies.size() + 1);
			detail.put("content", html.toString());
			return ok("PostDetail", detail, "havemore", replies.size() + 1 > page * FLOORS ? 1 : 0);
		}
	}

	private static Object replyPost(BackendServer.Request req) {
		int me = UserApi.caller(req);
		if (me <= 0) {
			return UserApi.relogin(me);
		}
		UserApi.User u = UserApi.user(me);
		if (u == null || u.uid == 0) {
			return error(3, "请先绑定论坛账号");
		}
		return addReply(req.getInt("tid"), me, req.get("content").trim());
	}

	private static Map<String, Object> addReply(int postid, int userid, String content) {
		if (content.isEmpty()) {
			return error(4, "请输入评论内容");
		}
		synchronized (POSTS) {
			Post p = post(postid);
			if (p == null) {
				return error(2, "帖子不存在或已被删除");
			}
			Reply r = new Reply();
			r.id = sNextReply++;
			r.postid = postid;
			r.userid = userid;
			r.content = content;
			r.addtime = CommonApi.now();
			p.lastpost = ++sSeq;
			REPLIES.add(r);
		}
		return ok();
	}

	private static Object deletePost(BackendServer.Request req) {
		int me = UserApi.caller(req);
		if (me <= 0) {
			return UserApi.relogin(me);
		}
		UserApi.User u = UserApi.user(me);
		synchronized (POSTS) {
			Post p = post(req.getInt("tid"));
			if (p == null) {
				return error(2, "帖子不存在或已被删除");
			}
			if (p.userid != me && (u == null || u.forumadministrator == 0)) {
				return error(3, "没有删除该帖子的权限");
			}
			remove(p);
		}
		return ok();
	}

	/** Removes a post with its replies; the caller holds the POSTS lock. */
	static void remove(Post p) {
		POSTS.remove(p);
		REPLIES.removeAll(repliesOf(p.id));
	}

	// ---- 新鲜事 detail and its comments ----

	private static Map<String, Object> comment(Reply r) {
		UserApi.User u = r.userid == 0 ? null : UserApi.user(r.userid);
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("id", r.id);
		m.put("userid", r.userid);
		m.put("nickname", u == null ? "游客" : u.nickname);
		m.put("avatarurl", u == null ? "" : u.avatarurl);
		m.put("content", r.content);
		m.put("addtime", r.addtime);
		m.put("likecount", 0);
		m.put("replaylist", new ArrayList<>());
		return m;
	}

	/** The post's comments, newest first. */
	private static List<Map<String, Object>> comments(int postid) {
		List<Reply> replies = repliesOf(postid);
		Collections.reverse(replies);
		List<Map<String, Object>> list = new ArrayList<>();
		for (Reply r : replies) {
			list.add(comment(r));
		}
		return list;
	}

	private static Object interestDetail(BackendServer.Request req) {
		int me = UserApi.caller(req);
		if (me < 0) {
			return UserApi.relogin(me);
		}
		int postid = req.getInt("postid");
		int hascollection = 0;
		if (me > 0) {
			synchronized (UserApi.COLLECTIONS) {
				for (UserApi.Collection c : UserApi.COLLECTIONS) {
					if (c.userid == me && "2".equals(c.type) && c.id == postid) {
						hascollection = 1;
					}
				}
			}
		}
		synchronized (POSTS) {
			Post p = post(postid);
			if (p == null) {
				return error(2, "内容不存在或已被删除");
			}
			UserApi.User author = UserApi.user(p.userid);
			List<Map<String, Object>> comments = comments(p.id);
			Map<String, Object> interest = new LinkedHashMap<>();
			interest.put("id", p.id);
			interest.put("userid", p.userid);
			interest.put("title", p.title);
			interest.put("piclist", p.piclist);
			interest.put("hascollection", hascollection);
			interest.put("commentcount", comments.size());
			interest.put("nickname", author == null ? "" : author.nickname);
			interest.put("avatarurl", author == null ? "" : author.avatarurl);
			interest.put("addtime", p.addtime);
			return ok("Interest", interest, "commentlist", comments.subList(0, Math.min(3, comments.size())));
		}
	}

	private static Object reply(BackendServer.Request req) {
		int me = UserApi.caller(req);
		if (me < 0 || (me == 0 && !req.get("userid").isEmpty())) {
			return UserApi.relogin(-1);
		}
		int postid = req.getInt("postid");
		Map<String, Object> answer = addReply(postid, me, req.get("content").trim());
		if ((Integer) answer.get("code") != 1) {
			return answer;
		}
		synchronized (POSTS) {
			List<Map<String, Object>> comments = comments(postid);
			answer.put("commentcount", comments.size());
			answer.put("commentlist", pageOf(comments, 1));
			answer.put("havemore", haveMore(comments, 1));
		}
		return answer;
	}

	private static Object replyList(BackendServer.Request req) {
		int page = CommonApi.page(req);
		synchronized (POSTS) {
			Post p = post(req.getInt("postid"));
			if (p == null) {
				return error(2, "内容不存在或已被删除");
			}
			List<Map<String, Object>> comments = comments(p.id);
			return ok("commencount", comments.size(), "commentlist", pageOf(comments, page),
					"havemore", haveMore(comments, page));
		}
	}
}
