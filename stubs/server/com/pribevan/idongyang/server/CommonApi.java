/*
 * Part of the backend replacement (see BackendServer): common/* and file/upload.
 */
package com.pribevan.idongyang.server;

class CommonApi {

	static void register(BackendServer server) {
	}
}
