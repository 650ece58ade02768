/*
 * Part of the backend replacement (see BackendServer): interest/*: forum posts, replies, sections.
 */
package com.pribevan.idongyang.server;

class ForumApi {

	static void register(BackendServer server) {
	}
}
