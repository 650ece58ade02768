/*
 * Part of the backend replacement (see BackendServer): the user centre's counters and the
 * user's own posts (user/GetCount, user/GetMPost, user/DeletePost), computed from the other
 * areas' stores.
 */
package com.pribevan.idongyang.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static com.pribevan.idongyang.server.BackendServer.error;
import static com.pribevan.idongyang.server.BackendServer.ok;

class MineApi {

	static void register(BackendServer server) {
		server.route("user/GetCount", MineApi::count);
		server.route("user/GetMPost", MineApi::myPosts);
		server.route("user/DeletePost", MineApi::deletePost);
	}

	/** Comments count those on news and specials (NewsApi) and on posts (ForumApi). */
	private static Object count(BackendServer.Request req) {
		int me = UserApi.caller(req);
		if (me <= 0) {
			return UserApi.relogin(me);
		}
		int posts = 0;
		int replies = 0;
		synchronized (ForumApi.POSTS) {
			for (ForumApi.Post p : ForumApi.POSTS) {
				posts += p.userid == me ? 1 : 0;
			}
			for (ForumApi.Reply r : ForumApi.REPLIES) {
				replies += r.userid == me ? 1 : 0;
			}
		}
		return ok("collectcount", UserApi.collectionCount(me),
				"commentcount", NewsApi.commentCount(me) + replies,
				"postcount", posts);
	}

	/** Type 1: my 新鲜事 (posts without a section); type 2: my forum threads. */
	private static Object myPosts(BackendServer.Request req) {
		int me = UserApi.caller(req);
		if (me <= 0) {
			return UserApi.relogin(me);
		}
		String type = req.get("type");
		int page = CommonApi.page(req);
		synchronized (ForumApi.POSTS) {
			List<ForumApi.Post> mine = new ArrayList<>();
			for (ForumApi.Post p : ForumApi.POSTS) {
				if (p.userid == me && ("1".equals(type) ? p.fid == 0 : !"2".equals(type) || p.fid != 0)) {
					mine.add(p);
				}
			}
			Collections.reverse(mine);
			return ok("postlist", ForumApi.rows(ForumApi.pageOf(mine, page)),
					"havemore", ForumApi.haveMore(mine, page));
		}
	}

	private static Object deletePost(BackendServer.Request req) {
		int me = UserApi.caller(req);
		if (me <= 0) {
			return UserApi.relogin(me);
		}
		synchronized (ForumApi.POSTS) {
			ForumApi.Post p = ForumApi.post(req.getInt("postid"));
			if (p == null) {
				return error(2, "内容不存在或已被删除");
			}
			if (p.userid != me) {
				return error(3, "只能删除自己的发布");
			}
			ForumApi.remove(p);
		}
		return ok();
	}
}
