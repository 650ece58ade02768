/*
 * Drives the push receiver through PushManager's delivery methods and checks which screens a push
 * leads to. push() delivers a payload, waits for notification 2001, cancels it and returns the
 * intent a tap would send. The background test starts MainActivity with that intent and follows it
 * to the news detail or the special screen. The foreground test sets the process importance to
 * foreground first, and then expects an alert dialog on the current screen whose positive button
 * starts MainActivity and then the news. The push path each test exercises therefore rests on the
 * importance it gives the ActivityManager shadow.
 */
package com.pribevan.idongyang.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.pribevan.idongyang.MyApplication;
import com.pribevan.idongyang.R;
import com.pribevan.idongyang.Waits;
import com.pribevan.idongyang.server.BackendServer;
import com.pribevan.idongyang.view.base.MainActivity;
import com.pribevan.idongyang.view.info.InfoDetailActivity;
import com.pribevan.idongyang.view.info.Screens;
import com.pribevan.idongyang.view.info.SpecialActivity;
import com.pribevan.idongyang.view.mine.SettingActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

/** S6: the push client id is uploaded; a push, in the background or in front, opens the news or the special. */
@RunWith(RobolectricTestRunner.class)
public class GeTuiReceiverTest {

	/**
	 * Started once for the class, before sign-in, the client id upload and the news the detail
	 * screen loads.
	 */
	@BeforeClass
	public static void startBackend() throws Exception {
		BackendServer.start();
	}

	/** The in-app broadcasts' manager outlives a test's application: earlier tests' screens would get them. */
	@Before
	public void freshInAppBroadcasts() {
		// Clearing the static singleton makes the next lookup build a new manager for this test's
		// application.
		ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
	}

	/** The intent the notification a push leaves opens when tapped. */
	private static Intent push(Application app, String payload) throws Exception {
		PushManager.deliverPayload(app, payload.getBytes(StandardCharsets.UTF_8), "task1", "msg1");
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The app posts the push notification under id 2001, so the wait looks for that id.
		Waits.until("the notification", () -> shadowOf(manager).getNotification(2001) != null);
		Notification notification = shadowOf(manager).getNotification(2001);
		// Cancelling it means the next call's wait cannot find this notification and return before
		// its own push arrives.
		manager.cancelAll();
		// The shadow hands back the intent wrapped in the notification's pending intent, the one
		// its tap would send.
		return shadowOf(notification.contentIntent).getSavedIntent();
	}

	@Test
	public void clientIdAndPushInTheBackground() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The wait below reads the client id back from the signed-in user's push_openid, so a user
		// must be signed in first.
		Screens.signIn();
		PushManager.deliverClientId(app, "cid-news-1");
		Waits.until("the upload", () -> "cid-news-1".equals(MyApplication.mUserInfo.getPush_openid()));

		ActivityManager.RunningAppProcessInfo background = new ActivityManager.RunningAppProcessInfo(
				app.getPackageName(), 1, new String[] {app.getPackageName()});
		background.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(background));
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
				push(app, "{\"type\":1,\"id\":\"1002\",\"tag\":\"推荐\",\"content\":\"横店夜游新线路\"}")).setup();
		InfoDetailActivity detail = Screens.next(main.get(), InfoDetailActivity.class);
		TextView title = (TextView) detail.findViewById(R.id.info_detail_title);
		Waits.until("the news", () -> "横店影视城推出夜游新线路".equals(title.getText().toString()));

		// The second push goes to the MainActivity already running as a new intent, and type 2
		// opens the special with the payload's id.
		main.newIntent(push(app, "{\"type\":2,\"id\":\"2001\",\"tag\":\"专题\",\"content\":\"木雕文化节专题\"}"));
		assertEquals("2001", Screens.next(main.get(), SpecialActivity.class).getIntent().getStringExtra("id"));
	}

	@Test
	public void aPushInTheForegroundShowsOnTheScreenInFrontAndOpensTheNews() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ActivityManager.RunningAppProcessInfo foreground = new ActivityManager.RunningAppProcessInfo(
				app.getPackageName(), 1, new String[] {app.getPackageName()});
		foreground.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(foreground));
		SettingActivity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
		PushManager.deliverPayload(app, "{\"type\":1,\"id\":\"1002\",\"tag\":\"推荐\",\"content\":\"横店夜游新线路\"}"
				.getBytes(StandardCharsets.UTF_8), "task2", "msg2");
		// The dialog's message is the payload's content field.
		Waits.until("the push on the screen", () -> ShadowDialog.getLatestDialog() != null);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("横店夜游新线路", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs what the click posted, so the started activity is recorded before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		MainActivity main = Screens.next(screen, MainActivity.class);
		TextView title = (TextView) Screens.next(main, InfoDetailActivity.class).findViewById(R.id.info_detail_title);
		Waits.until("the news", () -> "横店影视城推出夜游新线路".equals(title.getText().toString()));
	}
}
