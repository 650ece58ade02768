/*
 * Exercises the settings screen: the image toggle, the cache size and its clearing, the about
 * screen, and AboutUsActivity's update download. The first test carries state across its steps. It
 * toggles the type in MyApplication.mUserInfo and writes a 2048-byte file into Settings.TEMP_PATH
 * so that a rebuilt SettingActivity shows a cache size. It then clears the cache through the
 * confirm dialog and follows about to the agreement page. The second test runs the download three
 * times: once expecting the installer, once with the apk route replaced by a throwing handler, and
 * once with Settings.APK_PATH pointing into a missing directory. It restores the route and the
 * path afterwards.
 */
package com.pribevan.idongyang.view.mine;

import static com.pribevan.idongyang.view.mine.Accounts.tap;
import static com.pribevan.idongyang.view.mine.Accounts.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.pribevan.idongyang.MyApplication;
import com.pribevan.idongyang.R;
import com.pribevan.idongyang.Waits;
import com.pribevan.idongyang.common.Settings;
import com.pribevan.idongyang.server.BackendServer;
import com.pribevan.idongyang.view.home.ServiceActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** A9: the settings: no-image mode, clear the cache, about (version, user agreement). */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	@BeforeClass
	public static void startBackend() throws Exception {
		BackendServer.start();
	}

	@Test
	public void noImageModeClearCacheAndAbout() throws Exception {
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// The same view toggles both ways; this first tap must set type 1 and show key_button, the
		// second tap below sets type 0.
		tap(settings, R.id.btn_framelayout);
		assertEquals(1, MyApplication.mUserInfo.getType());
		assertEquals(View.VISIBLE, settings.findViewById(R.id.key_button).getVisibility());
		// 2048 bytes, which the screen shows as 2.00KB: 2048 / 1024 = 2 with two decimals.
		Files.write(new File(Settings.TEMP_PATH, "photo.jpg").toPath(), new byte[2048]);

		// A new screen is built so that its setup sees the file just written.
		settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals("2.00KB", text(settings, R.id.clear_arrow));
		tap(settings, R.id.btn_framelayout);
		assertEquals(0, MyApplication.mUserInfo.getType());
		assertEquals(View.VISIBLE, settings.findViewById(R.id.key_button_closen).getVisibility());

		// Confirming with the dialog's positive button starts the clear; the toast is awaited
		// rather than asserted at once, and only then is the size expected to read 0.00KB.
		tap(settings, R.id.clean_layout);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Waits.until("the cache cleared", () -> "清理缓存成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("0.00KB", text(settings, R.id.clear_arrow));

		tap(settings, R.id.about_us);
		AboutUsActivity about = Accounts.next(settings, AboutUsActivity.class);
		assertEquals("版本号：1.0", text(about, R.id.version_code));
		// This screen was built without the update extras, so the version button stays hidden.
		assertEquals(View.GONE, about.findViewById(R.id.version_btn).getVisibility());
		tap(about, R.id.command);
		ServiceActivity agreement = Accounts.next(about, ServiceActivity.class);
		WebView page = (WebView) agreement.findViewById(R.id.wv);
		assertEquals("file:///android_asset/WWW/APP.html", shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void aboutDownloadsTheUpdateOffTheMainThreadAndInstallsOnlyAWholeOne() throws Exception {
		// Both extras make the version button usable and give the download its address.
		AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class, new Intent(RuntimeEnvironment.getApplication(), AboutUsActivity.class)
				.putExtra("NEW_VERSION", true).putExtra("DOWNURL", "https://download.example:8080/apk/idongyang.apk")).setup().get();
		update(about);
		// The loop only sleeps and polls, so an installer intent can appear only if the download
		// and the hand-off ran off the main thread; the loop gives up after 20 seconds.
		long end = System.currentTimeMillis() + 20000; // the main looper is not run meanwhile
		while (shadowOf(about).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		// getNextStartedActivity consumes the intent, so the assertNull below sees only starts
		// made after this point.
		assertNotNull("the installer, while the main thread is free", shadowOf(about).getNextStartedActivity());

		// start() gives the server whose apk route is swapped for a throwing one; the saved
		// handler goes back in afterwards so later downloads succeed.
		BackendServer server = BackendServer.start();
		BackendServer.Handler real = server.route("apk/idongyang.apk", r -> {
			throw new IllegalStateException("the server fails: HTTP 500");
		});
		update(about);
		Waits.until("the error status told", () -> "网络连接失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
		server.route("apk/idongyang.apk", real);

		// Cleared so that the wait below cannot be met by the same toast left from the previous
		// step.
		ShadowToast.reset();
		String apks = Settings.APK_PATH;
		Settings.APK_PATH = new File(apks, "gone").getPath(); // the file can't be written
		// The finally block puts the real path back even if a wait fails, so later tests write to
		// the real directory.
		try {
			update(about);
			Waits.until("the failed write told", () -> "网络连接失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
			// A failed write must start no installer.
			assertNull(shadowOf(about).getNextStartedActivity());
		} finally {
			Settings.APK_PATH = apks;
		}
	}

	/**
	 * Taps the version button, confirms the dialog and idles the main looper once; it returns
	 * without waiting for the download.
	 */
	private static void update(AboutUsActivity about) {
		tap(about, R.id.version_btn);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle(); // the dialog's click starts the download
	}
}
