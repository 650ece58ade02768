package com.pribevan.idongyang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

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
		MyApplication.mDB.query("SELECT * FROM info_list WHERE infoid=? and type=?", "1", "1").close();
		assertTrue(Settings.DISPLAY_WIDTH > 0);
		assertTrue(new File(Settings.TEMP_PATH).isDirectory());

		Map<String, String> startup = null;
		Map<String, String> device = null;
		for (int i = 0; i < 50 && (startup == null || device == null); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			for (Map<String, String> form : CollectorApi.DEVICE_IDS) {
				if (TAController.mUUID.equals(form.get("uvCookie"))) {
					device = form;
				}
			}
			for (CollectorApi.Upload upload : CollectorApi.UPLOADS) {
				for (Map<String, String> event : upload.events) {
					if ("bas_startup".equals(event.get("e_key"))
							&& Long.parseLong(event.get("vt"), 36) >= sBeforeStart) {
						startup = event;
						assertEquals("idongyang", upload.taAppKey);
						assertNotNull(upload.taCode);
					}
				}
			}
			Thread.sleep(100);
		}
		assertNotNull("the device id reached the collector", device);
		assertEquals("idongyang", device.get("mpId"));
		assertFalse(device.get("deviceId").isEmpty());
		assertNotNull("bas_startup reached the collector", startup);
		assertEquals("bas_sdk_event", startup.get("e_type"));
		assertEquals("idongyang", startup.get("mpId"));
	}
}
