/*
 * Part of the backend replacement (see BackendServer): news/* and vote/*.
 */
package com.pribevan.idongyang.server;

class NewsApi {

	static void register(BackendServer server) {
	}

	/** How many comments and replies the user has written on news and specials. */
	static int commentCount(int userid) {
		return 0;
	}
}
