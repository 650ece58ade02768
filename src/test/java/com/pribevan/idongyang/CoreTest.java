/*
 * Checks the app's core parts the way screens reach them, through MyApplication's static user,
 * database and activity stack, plus the payment, photo picker and share helpers. Several tests
 * share static state that outlives a test: PayTask's paid flag, the saved user file and
 * WXAPIFactory.lastShare. So the flag is reset after each test and lastShare is cleared before
 * each click. Results that come back off the main thread are read through Waits.until, which runs
 * the main looper between checks.
 */
package com.pribevan.idongyang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.provider.DocumentsContract;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.pribevan.idongyang.common.Settings;
import com.pribevan.idongyang.db.InfoList;
import com.pribevan.idongyang.result.model.ShareContentVo;
import com.pribevan.idongyang.server.BackendServer;
import com.pribevan.idongyang.utils.AliPay;
import com.pribevan.idongyang.utils.CommonShare;
import com.pribevan.idongyang.utils.PhotoPicker;
import com.pribevan.idongyang.utils.UserInfo;
import com.pribevan.idongyang.view.home.ServiceActivity;
import com.pribevan.idongyang.view.mine.SuggestionActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The app's core parts as the screens use them: the saved user, the local database, the screen stack, payment. */
@RunWith(RobolectricTestRunner.class)
public class CoreTest {

	/**
	 * PayTask's paid flag is static, so a test that sets it would leave later tests paid without
	 * this reset.
	 */
	@After
	public void unpaid() {
		PayTask.setPaid(false);
	}

	@Test
	public void theSavedUserOutlivesItsInstanceUntilLogout() {
		// The model class is named in full because the utils UserInfo imported above is the one
		// that reads the preferences file back.
		com.pribevan.idongyang.result.model.UserInfo user = new com.pribevan.idongyang.result.model.UserInfo();
		user.setUserid(42);
		user.setNickname("阿东");
		user.setAccesstoken("token-42");
		user.setPassword("abc123");
		MyApplication.mUserInfo.saveUserInfo(user);
		// Mode 0 opens the same private preferences file the save writes, so the test can check
		// which keys it holds.
		SharedPreferences file = RuntimeEnvironment.getApplication().getSharedPreferences("UserInfoFile", 0);
		// The password set on the model is not written to the file, neither on save nor on the
		// change below.
		assertFalse(file.contains("PREF_KEY_PASSWORD"));
		MyApplication.mUserInfo.setPassword("abc456"); // as a password change keeps it
		assertFalse(file.contains("PREF_KEY_PASSWORD"));

		// A new instance has to read the file, so matching fields show they were stored and not
		// only held by MyApplication.mUserInfo.
		UserInfo again = new UserInfo(RuntimeEnvironment.getApplication());
		assertEquals(42, again.getUserid());
		assertEquals("阿东", again.getNickname());
		assertEquals("token-42", again.getAccesstoken());

		again.delUserInfo();
		// After the delete, a fresh read gives userid 0, the value a user that is not there reads
		// as.
		assertEquals(0, new UserInfo(RuntimeEnvironment.getApplication()).getUserid());
	}

	@Test
	public void aReadMarkIsFoundByItsIdAndType() {
		// QUERY takes the info id and then the type, so ("7", "1") matches this row and ("7", "2")
		// matches nothing.
		MyApplication.mDB.insert(InfoList.TABLE, new InfoList.Builder().infoid(7).type(1).build());
		try (Cursor found = MyApplication.mDB.query(InfoList.QUERY, "7", "1");
			 Cursor otherType = MyApplication.mDB.query(InfoList.QUERY, "7", "2")) {
			assertEquals(1, found.getCount());
			assertEquals(0, otherType.getCount());
		}
	}

	@Test
	public void theStackGivesTheScreenBelowTheTop() {
		// Only create() is run; SuggestionActivity is created first and ServiceActivity goes on
		// top of it, so the screen below the top is the first one.
		SuggestionActivity below = Robolectric.buildActivity(SuggestionActivity.class).create().get();
		Robolectric.buildActivity(ServiceActivity.class).create().get();
		assertSame(below, MyApplication.getInstance().getBelowCurrentActivity());
	}

	@Test
	public void aliPayReportsUnpaidUntilTheTestPays() throws Exception {
		SuggestionActivity activity = Robolectric.buildActivity(SuggestionActivity.class).setup().get();
		new AliPay.Builder(activity).Pay("order");
		// The toast is waited for rather than checked at once, because Waits.until runs the main
		// looper between checks.
		Waits.until("the unpaid answer", () -> "支付已取消".equals(ShadowToast.getTextOfLatestToast()));

		PayTask.setPaid(true);
		new AliPay.Builder(activity).Pay("order");
		Waits.until("the paid answer", () -> "支付成功".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aPickedImageTheMediaStoreDoesNotHoldIsLeftAlone() throws Exception {
		SuggestionActivity activity = Robolectric.buildActivity(SuggestionActivity.class).setup().get();
		// Every query on this resolver returns this empty cursor, so the lookup of the picked
		// document finds no row.
		shadowOf(activity.getContentResolver()).setCursor(new RoboCursor()); // no row for the picked document
		List<Throwable> crashes = new ArrayList<>();
		Thread.UncaughtExceptionHandler app = Thread.getDefaultUncaughtExceptionHandler();
		// Exceptions thrown on threads other than the test's reach the default handler and not the
		// test, so they are collected here.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		try {
			PhotoPicker picker = new PhotoPicker(activity);
			picker.enableCrop(true);
			picker.onActivityResult(1006, Activity.RESULT_OK, new Intent()
					.setData(DocumentsContract.buildDocumentUri("com.android.providers.media.documents", "image:42")));
			// Gives work started off the main thread time to throw before the original handler is
			// put back.
			Thread.sleep(500);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(app);
		}
		// Comparing with an empty list, and not asserting emptiness, puts any collected exceptions
		// in the failure message.
		assertEquals(new ArrayList<Throwable>(), crashes);
		// No screen is started for an image that could not be resolved.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void aWeChatShareGoesOutWithItsPictureOrTheAppIconWhenThePictureFails() throws Exception {
		BackendServer.start();
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		// Makes the package manager report the share target's package as installed, so the share
		// button goes ahead.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
		CommonShare share = new CommonShare(Robolectric.buildActivity(SuggestionActivity.class).setup().get());
		ShareContentVo content = new ShareContentVo();
		content.setLink("https://news.example/d/1");
		// The first share uses a picture the backend does not serve, so the app icon is expected
		// in its place.
		content.setImg_url("https://app.example:8080/pic/missing.png");
		share.setSharecontent(content);
		// Clearing the static last share lets the wait see only what this click sends.
		WXAPIFactory.lastShare = null;
		share.findViewById(R.id.share_weixinfriends).performClick();
		// The dialog taken straight after the click is the loading dialog, and it must be hidden
		// once each share has gone out.
		Dialog loading = ShadowDialog.getLatestDialog();
		Waits.until("the share with the app icon", () -> WXAPIFactory.lastShare != null);
		assertFalse(loading.isShowing());

		content.setImg_url("https://app.example:8080/pic/cover_1.png");
		WXAPIFactory.lastShare = null;
		share.findViewById(R.id.share_weixinfriends).performClick();
		Waits.until("the share with the picture", () -> WXAPIFactory.lastShare != null);
		// The second share's picture is saved to shareimg.jpg under TEMP_PATH, and a non-empty
		// file shows that the download worked.
		assertTrue(new File(Settings.TEMP_PATH, "shareimg.jpg").length() > 0);
		assertFalse(loading.isShowing());
	}
}
