/*
 * Drives the analytics SDK through TAController's static calls and checks what reaches a local
 * collector, whose received uploads accumulate in CollectorApi's lists for the whole class. Each
 * test tags its records with its own marker values and searches all uploads for them: await polls
 * until a match arrives, while checks that something was not sent use settle, which waits a fixed
 * time running the main looper. Database checks open the SDK's tables through BaseInfoDao with the
 * SDK's database version.
 */
package com.calbedor.tasdk.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.calbedor.tasdk.base.AppLifeCycleMonitorService;
import com.calbedor.tasdk.entity.Base;
import com.calbedor.tasdk.entity.CustomEventBase;
import com.calbedor.tasdk.entity.PageCustomEventBase;
import com.calbedor.tasdk.storage.BaseInfoDao;
import com.pribevan.idongyang.Waits;
import com.pribevan.idongyang.server.BackendServer;
import com.pribevan.idongyang.server.CollectorApi;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Jobs T1-T6 of the analytics SDK, through TAController's public calls as the app makes them,
 * against the collector of the backend replacement. MyApplication has already called init when a
 * test starts; TAController's state is static, so each test uses its own marker values.
 */
@RunWith(RobolectricTestRunner.class)
public class TAControllerTest {

	/**
	 * Collector address given to the re-initialisation in t1.
	 */
	private static final String URL = "https://app.example:8080/ta/openapi/collect";

	@BeforeClass
	public static void startBackend() throws Exception {
		// Started once for the class; nothing here clears what it records, which is why markers
		// differ per test.
		BackendServer.start();
	}

	@Test
	public void t1_initWithEmptyAppIdIsNotInitialisedAndUploadsNothing() throws Exception {
		// the next test's app start initialises again
		TAController.init("t1-key", "", "t1-device", "7", "official", URL, RuntimeEnvironment.getApplication());
		TAController.pageStartRecord("T1.Previous", null, map("NewsId", "T1Activity"), null);
		// Absence can't be awaited, so a full second passes with the main looper run before
		// checking.
		settle(1000);
		// Neither the device-id forms nor any event may carry t1's values.
		for (Map<String, String> form : CollectorApi.DEVICE_IDS) {
			assertFalse("t1-device".equals(form.get("deviceId")));
		}
		assertTrue(find(e -> "T1Activity".equals(e.get("i_value"))).isEmpty());
	}

	@Test
	public void t2_moduleVisitArrivesWithItsFieldsAndDuration() throws Exception {
		TAController.moduleStartRecord("T2新闻");
		Thread.sleep(50);
		TAController.moduleStopRecord();

		Map<String, String> visit = await(e -> "T2新闻".equals(e.get("refer"))).get(0);
		// vt and st travel as base-36 timestamps while dur is decimal: vt "a" and st "1e" read as
		// 10 and 50, so dur must be "40".
		long vt = Long.parseLong(visit.get("vt"), 36);
		long st = Long.parseLong(visit.get("st"), 36);
		assertEquals(st - vt, Long.parseLong(visit.get("dur")));
		// At least the 50 ms slept between start and stop.
		assertTrue(st - vt >= 50);
		// Fields from the init MyApplication made at start, not from t1's call.
		assertEquals("idongyang", visit.get("ak"));
		assertEquals("idongyang", visit.get("mpId"));
		assertEquals("official", visit.get("channel"));
		assertEquals("Android", visit.get("os"));
		assertEquals("com.pribevan.idongyang", visit.get("bid"));
		// The pv id begins with the visit time and an underscore.
		assertTrue(visit.get("pv").startsWith(visit.get("vt") + "_"));
	}

	@Test
	public void t3_pageStartSendsThePageEventAndStopSendsTheVisitWithDuration() throws Exception {
		// The first argument names the screen below and NewsId this screen's tag, as the app's
		// screens call it.
		TAController.pageStartRecord("T3.MainActivity", null,
				map("NewsId", "T3.InfoDetailActivity,com.pribevan.idongyang"), null);
		// The page event is sent on start, keyed by i_key and i_value.
		Map<String, String> page = await(e -> "T3.InfoDetailActivity,com.pribevan.idongyang".equals(e.get("i_value"))).get(0);
		assertEquals("NewsId", page.get("i_key"));
		assertEquals("idongyang", page.get("mpId"));

		Thread.sleep(50);
		TAController.pageStopRecord();
		// Stopping sends the visit under the first argument as view, with an empty title because
		// none was given.
		Map<String, String> visit = await(e -> "T3.MainActivity".equals(e.get("view"))).get(0);
		assertEquals("", visit.get("title"));
		assertTrue(Long.parseLong(visit.get("dur")) >= 50);
	}

	@Test
	public void t4_customEventSendsOneRecordPerAttributeWithItsDuration() throws Exception {
		// Starts the clock that e_dur measures.
		TAController.startcustomEventRecord();
		Thread.sleep(50);
		// Insertion order is kept so the two records can be checked in that order.
		Map<String, String> attrs = new LinkedHashMap<>();
		attrs.put("channel", "weixin");
		attrs.put("newsId", "12");
		TAController.customEventRecord("t4_share", "click", attrs);

		List<Map<String, String>> events = await(e -> "t4_share".equals(e.get("e_key")));
		// One record per attribute: two attributes give two records that share an e_no.
		assertEquals(2, events.size());
		Map<String, String> first = events.get(0);
		assertEquals("click", first.get("e_type"));
		assertEquals("channel", first.get("e_item"));
		assertEquals("weixin", first.get("e_itn"));
		assertEquals("newsId", events.get(1).get("e_item"));
		assertEquals("12", events.get(1).get("e_itn"));
		assertEquals(first.get("e_no"), events.get(1).get("e_no"));
		assertEquals(first.get("vt"), first.get("e_vt"));
		assertTrue(Long.parseLong(first.get("e_dur")) >= 50);
	}

	@Test
	public void t4_aCustomEventWithoutAttributesIsLeftOut() throws Exception {
		TAController.customEventRecord("t4_none", "click", null);
		TAController.customEventRecord("t4_none", "click", new HashMap<String, String>());
		// Both a null and an empty map must send nothing, checked after 300 ms of settling.
		settle(300);
		assertTrue(find(e -> "t4_none".equals(e.get("e_key"))).isEmpty());
	}

	@Test
	public void t4_eachRecordAddsOneToTheStoredTotalWhichTheNextStartsSessionsAddTo() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Opened with the SDK's own version so the stored total is read where the SDK writes it.
		BaseInfoDao dao = new BaseInfoDao(app, TAController.DATEBASEVERSION);
		int before = Integer.parseInt(dao.getloadIndex());
		TAController.moduleStartRecord("T4模块");
		TAController.moduleStopRecord();
		TAController.customEventRecord("t4_first", "click", map("k", "v"));
		// One module visit and one single-attribute event add 2.
		assertEquals(before + 2, Integer.parseInt(dao.getloadIndex()));

		app.onCreate(); // the app's next start reads the stored total
		TAController.customEventRecord("t4_session", "click", map("k", "v"));
		String[] pv = await(e -> "t4_session".equals(e.get("e_key"))).get(0).get("pv").split("_");
		// After the restart pv's fourth part is the stored total plus its second part: with before
		// 5 and pv[1] "3", pv[3] must be "10".
		assertEquals(before + 2 + Integer.parseInt(pv[1]), Integer.parseInt(pv[3]));
	}

	@Test
	public void t5_lifecycleBroadcastRecordsSuspendAndResume() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		final long before = System.currentTimeMillis();
		app.sendBroadcast(new Intent(TAController.APPLIFESTATESRESULT).putExtra("isInBackGround", true));
		app.sendBroadcast(new Intent(TAController.APPLIFESTATESRESULT).putExtra("isInBackGround", false));

		for (final String key : new String[] {"bas_suspend", "bas_resume"}) {
			Map<String, String> event = await(e -> key.equals(e.get("e_key"))
					&& Long.parseLong(e.get("vt"), 36) >= before).get(0);
			assertEquals("bas_sdk_event", event.get("e_type"));
		}
	}

	@Test
	public void t5_theLifecycleServicePollsInOneThreadThatEndsWhenInterrupted() throws Exception {
		ServiceController<AppLifeCycleMonitorService> service = Robolectric.buildService(AppLifeCycleMonitorService.class).create();
		// Two start commands must still leave one polling thread.
		service.startCommand(0, 1);
		service.startCommand(0, 2);
		final long end = System.currentTimeMillis() + 1000;
		// Waits a full second so both commands have run before threads are counted.
		Waits.until("both intents handled", () -> System.currentTimeMillis() > end);
		List<Thread> pollers = new ArrayList<>();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// Pollers are found as threads whose class is nested in the service.
			if (thread.getClass().getEnclosingClass() == AppLifeCycleMonitorService.class) {
				pollers.add(thread);
			}
		}
		assertEquals(1, pollers.size());
		// Interrupting must end the thread within the 5 s join.
		pollers.get(0).interrupt();
		pollers.get(0).join(5000);
		assertFalse(pollers.get(0).isAlive());
	}

	@Test
	public void t6_offlineRecordsAreStoredAndUploadedTenAtATimeWhenTheNetworkReturns() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network: the SDK must store records instead of uploading them.
		shadowOf(cm).setActiveNetworkInfo(null);

		TAController.moduleStartRecord("T6兴趣");
		TAController.moduleStopRecord();
		TAController.pageStartRecord("T6.MainActivity", null, map("NewsId", "T6.ForUmActivity"), null);
		Map<String, String> attrs = new LinkedHashMap<>();
		// Twelve attributes give twelve rows, more than one batch of ten.
		for (int i = 1; i <= 12; i++) {
			attrs.put("item" + i, "value" + i);
		}
		TAController.customEventRecord("t6_event", "offline", attrs);
		settle(300);

		BaseInfoDao dao = new BaseInfoDao(app, TAController.DATEBASEVERSION);
		// One row each for the visit and the page event.
		assertEquals(1, stored(dao).get("T6兴趣").intValue());
		assertEquals(1, stored(dao).get("T6.ForUmActivity").intValue());
		assertEquals(10, stored(dao).get("t6_event").intValue()); // the DAO reads ten at a time
		// Nothing with these markers may have reached the collector while offline.
		assertTrue(find(e -> "t6_event".equals(e.get("e_key")) || "T6兴趣".equals(e.get("refer"))
				|| "T6.ForUmActivity".equals(e.get("i_value"))).isEmpty());

		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// Restoring a connected Wi-Fi network and sending the connectivity broadcast starts the
		// upload of stored rows.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

		await(e -> "T6兴趣".equals(e.get("refer")));
		await(e -> "T6.ForUmActivity".equals(e.get("i_value")));
		// Twelve custom rows go up as a batch of 10 and one of 2.
		Waits.until("both t6_event batches", () -> t6Batches().size() == 2);
		for (CollectorApi.Upload upload : t6Batches()) {
			// Each batch carries a code and the app key.
			assertNotNull(upload.taCode);
			assertEquals("idongyang", upload.taAppKey);
		}
		assertEquals(10, t6Batches().get(0).events.size());
		assertEquals(2, t6Batches().get(1).events.size());
		// Uploaded rows are deleted, so no marker rows remain.
		Waits.until("the tables emptied", () -> stored(dao).isEmpty());
	}

	private static List<CollectorApi.Upload> t6Batches() {
		List<CollectorApi.Upload> batches = new ArrayList<>();
		for (CollectorApi.Upload upload : CollectorApi.UPLOADS) {
			// A batch is taken as t6's when its first event has t6's key.
			if ("t6_event".equals(upload.events.get(0).get("e_key"))) {
				batches.add(upload);
			}
		}
		return batches;
	}

	/** Counts this test's rows in the SDK's three tables, keyed by their marker value. */
	private static Map<String, Integer> stored(BaseInfoDao dao) {
		// Only marker rows are counted, so rows left by other tests don't count; a marker with no
		// rows has no key.
		Map<String, Integer> counts = new HashMap<>();
		for (Object o : dao.findBaseData()) {
			count(counts, ((Base) o).getRefer(), "T6兴趣");
		}
		for (Object o : dao.findPageCustomBaseData()) {
			count(counts, ((PageCustomEventBase) o).getI_value(), "T6.ForUmActivity");
		}
		for (Object o : dao.findCustomBaseData()) {
			count(counts, ((CustomEventBase) o).getE_key(), "t6_event");
		}
		return counts;
	}

	private static void count(Map<String, Integer> counts, String value, String marker) {
		if (marker.equals(value)) {
			// Adds one to the marker's count, starting at 1.
			counts.put(marker, counts.containsKey(marker) ? counts.get(marker) + 1 : 1);
		}
	}

	private static Map<String, String> map(String key, String value) {
		Map<String, String> map = new HashMap<>();
		map.put(key, value);
		return map;
	}

	/** Runs the main looper's due work (upload callbacks) and lets the upload threads work. */
	private static void settle(long millis) throws InterruptedException {
		// Runs due main-looper work every 20 ms until the time is up, then once more: 300 ms gives
		// about 15 rounds plus the last.
		long end = System.currentTimeMillis() + millis;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		} while (System.currentTimeMillis() < end);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Flattens every upload received so far into the events that match.
	 */
	private static List<Map<String, String>> find(Predicate<Map<String, String>> match) {
		List<Map<String, String>> found = new ArrayList<>();
		for (CollectorApi.Upload upload : CollectorApi.UPLOADS) {
			for (Map<String, String> event : upload.events) {
				if (match.test(event)) {
					found.add(event);
				}
			}
		}
		return found;
	}

	/** Waits for uploaded events that match and returns them. */
	private static List<Map<String, String>> await(Predicate<Map<String, String>> match) throws Exception {
		// Polls until one match exists, then searches again, so matches arriving in between are
		// returned too.
		Waits.until("a matching event at the collector", () -> !find(match).isEmpty());
		return find(match);
	}
}
