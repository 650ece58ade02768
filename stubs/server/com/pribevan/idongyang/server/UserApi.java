/*
 * Part of the backend replacement (see BackendServer): user/*: accounts, tokens, verification codes.
 */
package com.pribevan.idongyang.server;

class UserApi {

	static void register(BackendServer server) {
	}
}
