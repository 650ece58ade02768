/*
 * Part of the backend replacement (see BackendServer): active/* and shop/*: merchant activities, orders, pickup addresses.
 */
package com.pribevan.idongyang.server;

class ActiveApi {

	static void register(BackendServer server) {
	}
}
