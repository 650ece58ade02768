/*
 * Part of the backend replacement (see BackendServer): the analytics SDK's collector (openapi/appDeviceId and the event uploads).
 */
package com.pribevan.idongyang.server;

class CollectorApi {

	static void register(BackendServer server) {
	}
}
