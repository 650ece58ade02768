/*
 * Part of the backend replacement (see BackendServer): news/* and vote/*.
 */
package com.pribevan.idongyang.server;

class NewsApi {

	static void register(BackendServer server) {
	}
}
