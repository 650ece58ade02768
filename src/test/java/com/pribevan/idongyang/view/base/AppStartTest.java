/*
 * Drives the start of the app under Robolectric against a local backend that is started once for
 * the class. The splash loads its covers, and its countdown hands over to the main screen. The
 * main screen's five tabs swap fragments and upload a visit record per module. A failed update
 * download is reported by a toast. Time moves only by idling the paused main looper, and
 * Waits.until polls for results that come back from the backend.
 */
package com.pribevan.idongyang.view.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.pribevan.idongyang.R;
import com.pribevan.idongyang.Waits;
import com.pribevan.idongyang.common.Settings;
import com.pribevan.idongyang.server.BackendServer;
import com.pribevan.idongyang.server.CollectorApi;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** S1 and S3: the splash shows the covers, counts down and hands over to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@BeforeClass
	public static void startBackend() throws Exception {
		BackendServer.start();
	}

	@Test
	public void splashHandsOverToMainWhoseNewsTabListsTheFirstChannel() throws Exception {
		final AutoLoginActivity splash = Robolectric.buildActivity(AutoLoginActivity.class).setup().get();
		final ViewPager covers = (ViewPager) splash.findViewById(R.id.auto_viewpager);
		// Two covers must be in the pager before the countdown is run, so the hand-over is tested
		// with the covers shown.
		Waits.until("the covers", () -> covers.getAdapter() != null && covers.getAdapter().getCount() == 2);

		// Idling the main looper for five seconds runs the countdown's posted steps. By then the
		// splash must have started MainActivity and be finishing.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		// The main screen is built from the intent the splash sent, so it starts with whatever
		// extras the hand-over passed.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		final RecyclerView news = (RecyclerView) main.findViewById(R.id.content_rv);
		// The news list counts as loaded only once it holds more than one item.
		Waits.until("the news", () -> news.getAdapter() != null && news.getAdapter().getItemCount() > 1);
		List<String> shown = Waits.texts(main.getWindow().getDecorView());
		System.out.println(shown);
		assertTrue(shown.contains("新闻"));
	}

	@Test
	public void theFiveTabsOpenTheirFragmentsAndEachVisitIsRecordedUnderItsModule() throws Exception {
		// Upload events are later kept only if their vt time is at or after this moment, so
		// records left by earlier tests are not counted.
		final long since = System.currentTimeMillis();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		// Tabs and fragment tags are paired by index: clicking tabs[i] must make the fragment
		// tagged tags[i] visible.
		int[] tabs = {R.id.info_layout, R.id.interest_layout, R.id.home_layout, R.id.shop_layout, R.id.mine_layout};
		String[] tags = {"info", "interest", "home", "shop", "mine"};
		for (int i = 0; i < tabs.length; i++) {
			main.findViewById(tabs[i]).performClick();
			// idle() runs the fragment transaction that the click posted, before the fragment is
			// looked up.
			shadowOf(android.os.Looper.getMainLooper()).idle();
			android.support.v4.app.Fragment shown = main.getSupportFragmentManager().findFragmentByTag(tags[i]);
			assertTrue(tags[i], shown != null && shown.isVisible());
		}
		// back to the news tab, then leave the main screen, come back and leave again
		main.findViewById(R.id.info_layout).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		controller.pause().resume().pause();

		// the first tap on the shown news tab ends the visit that began at resume and begins another
		final String[] modules = {"新闻", "新闻", "兴趣", "服务", "活动", "我的", "新闻", "新闻"};
		final Map<String, Integer> visits = new HashMap<>();
		Waits.until("the module records", () -> {
			// The map is rebuilt on every poll because more uploads may arrive while the wait
			// loops.
			visits.clear();
			for (CollectorApi.Upload upload : CollectorApi.UPLOADS) {
				for (Map<String, String> event : upload.events) {
					// Events without a refer are not module visits. vt is parsed as a base-36
					// number so it can be compared with since.
					if (event.get("refer") != null && Long.parseLong(event.get("vt"), 36) >= since) {
						visits.merge(event.get("refer"), 1, Integer::sum);
					}
				}
			}
			// Polling stops once at least eight records are seen. The exact counts per module are
			// then compared, so an extra record still fails the test.
			return visits.values().stream().mapToInt(Integer::intValue).sum() >= modules.length;
		});
		Map<String, Integer> expected = new HashMap<>();
		for (String module : modules) {
			expected.merge(module, 1, Integer::sum);
		}
		// Both maps count per module name, so expected holds four for 新闻 and one for each other
		// tab.
		assertEquals(expected, visits);
	}

	@Test
	public void anUpdateThatFailsSaysSo() throws Exception {
		// The server returned by start() lets the apk route be swapped for one that throws. The
		// previous handler goes back in finally so later tests download normally.
		BackendServer server = BackendServer.start();
		BackendServer.Handler real = server.route("apk/idongyang.apk", r -> {
			throw new IllegalStateException("the server fails: HTTP 500");
		});
		try {
			update();
			// The failed download must end in the network failure toast.
			Waits.until("the error status told", () -> "网络连接失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			server.route("apk/idongyang.apk", real);
		}

		// The toast is reset so the second wait sees only the toast from the failed write.
		ShadowToast.reset();
		// Settings.APK_PATH is static and shared by every test, so its original value is restored
		// in finally.
		String apks = Settings.APK_PATH;
		Settings.APK_PATH = new File(apks, "gone").getPath(); // the file can't be written
		try {
			update();
			Waits.until("the failed write told", () -> "网络连接失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			Settings.APK_PATH = apks;
		}
	}

	/** Opens the main screen and taps 更新 in its new version dialog. */
	private static void update() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		// The one-element array lets the lambda store the dialog it finds, since a captured local
		// must be effectively final.
		final android.support.v7.app.AlertDialog[] dialog = new android.support.v7.app.AlertDialog[1];
		Waits.until("the update dialog", () -> {
			// If several AlertDialogs are showing, the last one in the shown list is kept.
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				if (d instanceof android.support.v7.app.AlertDialog && d.isShowing()) {
					dialog[0] = (android.support.v7.app.AlertDialog) d;
				}
			}
			return dialog[0] != null;
		});
		// The positive button is the 更新 choice that starts the download.
		dialog[0].getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}
}
