/*
 * Checks what the process start sets up: the application instance, the saved user, the info_list
 * table, the display width and the temp directory. It also checks that the analytics SDK's start
 * reaches the backend replacement's collector. BackendServer starts in @BeforeClass, before the
 * application exists, so the SDK's first calls have somewhere to land. The time taken there lets
 * the test pick this start's bas_startup event out of uploads that earlier starts in the same
 * process may have left.
 */
package com.pribevan.idongyang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.calbedor.tasdk.main.TAController;
import com.pribevan.idongyang.common.Settings;
import com.pribevan.idongyang.server.BackendServer;
import com.pribevan.idongyang.server.CollectorApi;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Map;

/** The process start: Robolectric creates MyApplication from the manifest, as Android does. */
@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

	/**
	 * Set before the backend and the application start; startupUpload accepts only events stamped
	 * at or after it.
	 */
	private static long sBeforeStart;

	@BeforeClass
	public static void startBackend() throws Exception {
		// Runs before Robolectric creates the application for the test.
		sBeforeStart = System.currentTimeMillis();
		BackendServer.start();
	}

	@Test
	public void startCreatesTheAppPartsAndItsStartEventReachesTheCollector() throws Exception {
		assertNotNull(MyApplication.getInstance());
		assertNotNull(MyApplication.mUserInfo);
		// The query only has to run and close: a missing table or column would throw.
		MyApplication.mDB.query("SELECT * FROM info_list WHERE infoid=? and type=?", "1", "1").close();
		assertTrue(Settings.DISPLAY_WIDTH > 0);
		assertTrue(new File(Settings.TEMP_PATH).isDirectory());

		Waits.until("the device id at the collector", () -> deviceForm() != null);
		assertEquals("idongyang", deviceForm().get("mpId"));
		assertFalse(deviceForm().get("deviceId").isEmpty());

		Waits.until("bas_startup at the collector", () -> startupUpload() != null);
		CollectorApi.Upload upload = startupUpload();
		assertEquals("idongyang", upload.taAppKey);
		assertNotNull(upload.taCode);
		assertEquals("bas_sdk_event", upload.events.get(0).get("e_type"));
		assertEquals("idongyang", upload.events.get(0).get("mpId"));
	}

	/** This start's device id form: its uvCookie is the SDK's id of this install. */
	private static Map<String, String> deviceForm() {
		// DEVICE_IDS can hold forms from other starts; only the one whose uvCookie equals
		// TAController.mUUID belongs to this install.
		for (Map<String, String> form : CollectorApi.DEVICE_IDS) {
			if (TAController.mUUID.equals(form.get("uvCookie"))) {
				return form;
			}
		}
		// Null means the form has not arrived yet, which keeps Waits.until polling.
		return null;
	}

	/** The upload of this start's bas_startup event. */
	private static CollectorApi.Upload startupUpload() {
		for (CollectorApi.Upload upload : CollectorApi.UPLOADS) {
			Map<String, String> event = upload.events.get(0);
			// Only each upload's first event is checked, and its vt is read as a base-36 number of
			// milliseconds; for example "zz" parses to 35 × 36 + 35 = 1295.
			if ("bas_startup".equals(event.get("e_key")) && Long.parseLong(event.get("vt"), 36) >= sBeforeStart) {
				return upload;
			}
		}
		return null;
	}
}
