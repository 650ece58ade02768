/*
 * Part of the backend replacement (see BackendServer): user/*: accounts, tokens, verification codes.
 */
package com.pribevan.idongyang.server;

import java.util.ArrayList;
import java.util.List;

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

	/** A collected item of a user: type "1" news, other types as the app sends them. */
	static class Collection {
		int userid;
		String type;
		int id;
		String addtime;
	}

	static final List<User> USERS = new ArrayList<>();
	static final List<Collection> COLLECTIONS = new ArrayList<>();

	static void register(BackendServer server) {
	}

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
}
