/*
 * Exercises the profile screen: showing the user, changing the avatar through the camera and crop
 * screens with its upload, renaming, and binding a phone, WeChat and Weibo, plus unbinding the
 * forum account. Logins come from Accounts helpers. The WeChat and Weibo ids the app receives are
 * set through static fields before each bind, and Accounts.resetStandIns runs after every test.
 * The in-app broadcast manager is cleared before every test, so screens left by earlier tests get
 * no broadcasts. Camera and crop requests are answered by writing a JPEG to the file named in
 * their EXTRA_OUTPUT and delivering RESULT_OK.
 */
package com.pribevan.idongyang.view.mine;

import static com.pribevan.idongyang.view.mine.Accounts.tap;
import static com.pribevan.idongyang.view.mine.Accounts.text;
import static com.pribevan.idongyang.view.mine.Accounts.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.pribevan.idongyang.MyApplication;
import com.pribevan.idongyang.R;
import com.pribevan.idongyang.Waits;
import com.pribevan.idongyang.server.BackendServer;
import com.pribevan.idongyang.view.base.MainActivity;
import com.pribevan.idongyang.wxapi.WXEntryActivity;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** A7 the profile: shown, avatar picked and uploaded, nickname changed; A8 the bindings. */
@RunWith(RobolectricTestRunner.class)
public class PersonalIfoActivityTest {

	@BeforeClass
	public static void startBackend() throws Exception {
		BackendServer.start();
	}

	/** The in-app broadcasts' manager outlives a test's application: earlier tests' screens would get them. */
	@Before
	public void freshInAppBroadcasts() {
		// Clearing the private static singleton makes the next getInstance build a new manager for
		// this test's application.
		ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
	}

	@After
	public void resetStandIns() {
		// Runs after each test, pass or fail, so values a test set through Accounts do not carry
		// into the next one.
		Accounts.resetStandIns();
	}

	/**
	 * The device's media store, which Android asks to scan the file a camera request names before
	 * the camera starts (for apps of target SDK 23); this one hands back the file's own Uri.
	 */
	public static class MediaStoreStandIn extends ContentProvider {
		@Override public boolean onCreate() { return true; }
		@Override public Bundle call(String method, String path, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return out;
		}
		@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	/** Answers the camera or crop screen the profile started with a picture in its EXTRA_OUTPUT file. */
	private static File answerWithPicture(PersonalIfoActivity profile, Intent request) throws Exception {
		// Throws if the request names no EXTRA_OUTPUT, since the picture is written to that Uri's
		// path.
		File picture = new File(((Uri) request.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		try (FileOutputStream out = new FileOutputStream(picture)) {
			// A 40 by 30 bitmap compressed as JPEG at quality 80 is enough for the screen to load
			// and crop.
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
		}
		// The result intent is empty, so the screen must read the picture from its own output
		// file.
		shadowOf(profile).receiveResult(request, Activity.RESULT_OK, new Intent());
		return picture;
	}

	@Test
	public void profileShowsTheUserAndChangesAvatarAndNickname() throws Exception {
		String phone = Accounts.newPhone();
		Accounts.register(phone, "abc123");
		PersonalIfoActivity profile = Robolectric.buildActivity(PersonalIfoActivity.class).setup().get();
		assertEquals(phone, text(profile, R.id.personal_phonenum));
		assertEquals(MyApplication.mUserInfo.getNickname(), text(profile, R.id.personal_user_name));

		File cropped = newAvatar(profile);
		// Fetching the saved avatar URL must return exactly the bytes of the cropped file, showing
		// the upload went unchanged to the server.
		try (Response avatar = new OkHttpClient().newCall(new Request.Builder().url(MyApplication.mUserInfo.getAvatarurl()).build()).execute()) {
			assertArrayEquals(Files.readAllBytes(cropped.toPath()), avatar.body().bytes());
		}

		tap(profile, R.id.usernamelayout);
		ChangeUserActivity rename = Accounts.next(profile, ChangeUserActivity.class);
		type(rename, R.id.change_user_name, "东阳小李");
		tap(rename, R.id.change_save);
		Waits.until("renamed", rename::isFinishing);
		// The rename screen was built separately, so its result code and intent are passed back to
		// the profile by hand.
		shadowOf(profile).receiveResult(rename.getIntent(), shadowOf(rename).getResultCode(), shadowOf(rename).getResultIntent());
		assertEquals("东阳小李", text(profile, R.id.personal_user_name));
		assertEquals("东阳小李", MyApplication.mUserInfo.getNickname());
	}

	/** A photo taken with the camera and cropped, then uploaded and saved as the user's avatar. */
	private static File newAvatar(PersonalIfoActivity profile) throws Exception {
		// Registers the media store provider before the camera tap, so the scan call made for the
		// camera request gets an answer.
		Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
		tap(profile, R.id.image);
		ShadowDialog.getLatestDialog().findViewById(R.id.camera).performClick();
		answerWithPicture(profile, shadowOf(profile).getNextStartedActivity());
		Intent[] crop = new Intent[1];
		// The crop screen starts after the camera result is handled; each poll stores what it
		// found in crop[0].
		Waits.until("the crop screen", () -> (crop[0] = shadowOf(profile).getNextStartedActivity()) != null);
		assertEquals("com.android.camera.action.CROP", crop[0].getAction());
		File cropped = answerWithPicture(profile, crop[0]);
		// Exactly one ChangeInfo request must carry the new file id as avatarid together with this
		// user's id.
		Waits.until("the avatar saved", () -> Accounts.sent("user/ChangeInfo", "avatarid", "" + MyApplication.mUserInfo.getFileid(),
				"userid", "" + MyApplication.mUserInfo.getUserid()) == 1);
		return cropped;
	}

	@Test
	public void afterALogoutTheNextUsersRenameSendsNoAvatarOfTheLastUser() throws Exception {
		Accounts.register(Accounts.newPhone(), "abc123");
		newAvatar(Robolectric.buildActivity(PersonalIfoActivity.class).setup().get());
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		tap(main, R.id.mine_layout);
		shadowOf(Looper.getMainLooper()).idle();
		// Logs out through the mine tab, as a user would, before the next user registers.
		tap(main, R.id.login_out_btn);

		Accounts.register(Accounts.newPhone(), "abc123");
		ChangeUserActivity rename = Robolectric.buildActivity(ChangeUserActivity.class).setup().get();
		type(rename, R.id.change_user_name, "东阳小王");
		tap(rename, R.id.change_save);
		Waits.until("renamed", rename::isFinishing);
		// The second user's rename must send avatarid 0, not the file id from the first user's
		// avatar.
		assertEquals(1, Accounts.sent("user/ChangeInfo", "userid", "" + MyApplication.mUserInfo.getUserid(), "avatarid", "0"));
	}

	@Test
	public void aQqUserBindsPhoneWechatAndWeibo() throws Exception {
		PersonalIfoActivity profile = Accounts.next(Accounts.qqLogin(), PersonalIfoActivity.class);
		assertEquals("已绑定", text(profile, R.id.qq));
		tap(profile, R.id.title_back);
		// A QQ user without a phone cannot leave the profile: back shows a toast and the screen
		// stays open.
		assertEquals("请绑定手机号！", ShadowToast.getTextOfLatestToast());
		assertFalse(profile.isFinishing());

		// A seven-digit number is refused, and back is still blocked afterwards.
		bindPhone(profile, "1371234");
		Waits.until("the refusal", () -> "请输入正确的手机号".equals(ShadowToast.getTextOfLatestToast()));
		tap(profile, R.id.title_back);
		assertEquals("请绑定手机号！", ShadowToast.getTextOfLatestToast());
		assertFalse(profile.isFinishing());

		String phone = Accounts.newPhone();
		bindPhone(profile, phone);
		Waits.until("the phone bound", () -> phone.equals(text(profile, R.id.personal_phonenum)));

		// Sets the open id the WeChat login will return, so the bound id can be checked against
		// the saved user.
		WXAPIFactory.OPEN_ID = "wx" + Accounts.newId();
		tap(profile, R.id.weixin_layout);
		Accounts.next(profile, WXEntryActivity.class);
		Waits.until("WeChat bound", () -> "已绑定".equals(text(profile, R.id.weixin)));

		SsoHandler.UID = Accounts.newId();
		tap(profile, R.id.sinalayout);
		// The Weibo bind finishes without another screen to build; the wait covers its request.
		Waits.until("Weibo bound", () -> "已绑定".equals(text(profile, R.id.sina)));

		assertEquals(WXAPIFactory.OPEN_ID, MyApplication.mUserInfo.getWx_openid());
		assertEquals(SsoHandler.UID, MyApplication.mUserInfo.getSina_openid());
		tap(profile, R.id.title_back);
		// With a phone bound, back now closes the profile.
		assertTrue(profile.isFinishing());
	}

	/** Types the number into the profile's phone dialog and confirms it. */
	private static void bindPhone(PersonalIfoActivity profile, String number) {
		tap(profile, R.id.phonephone);
		// The phone row opens a support AlertDialog holding the number field.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.add_num)).setText(number);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void unbindTheForumAccount() throws Exception {
		// Clears the saved user, so the forum login below starts without a login.
		MyApplication.mUserInfo.delUserInfo();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Switches the login screen to its forum account form before typing.
		tap(login, R.id.lLogin);
		type(login, R.id.account_et, "dongyang");
		type(login, R.id.password_et, "abc123");
		tap(login, R.id.commit_tv);
		Waits.until("forum login", login::isFinishing);

		PersonalIfoActivity profile = Robolectric.buildActivity(PersonalIfoActivity.class).setup().get();
		assertEquals("解绑", text(profile, R.id.bbs));
		tap(profile, R.id.bbslayout);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Waits.until("unbound", () -> "未绑定".equals(text(profile, R.id.bbs)));
		// After unbinding, the saved user's forum uid is 0.
		assertEquals(0, MyApplication.mUserInfo.getUid());
	}
}
