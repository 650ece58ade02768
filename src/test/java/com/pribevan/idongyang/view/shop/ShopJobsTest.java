/*
 * Drives the merchant side through Robolectric against the local BackendServer: the activity list,
 * an activity's detail, sign-up and orders with addresses, payment and refund, sign-up lists with
 * QR verification, coupons, and the picker's province data. The helpers at the top prepare what
 * the screens read. signIn saves a user, asUser and call make backend requests directly, and
 * provincesSaved stores the picker data. Other helpers drive the screens: next opens the activity
 * started last, and back delivers a result and resumes the screen below. served counts logged
 * requests so that reloads can be awaited. Several tests change shared seed data or the PayTask
 * stub and restore it in finally blocks or the @After method.
 */
package com.pribevan.idongyang.view.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.pribevan.idongyang.Backend;
import com.pribevan.idongyang.R;
import com.pribevan.idongyang.Scan.MipcaActivityCapture;
import com.pribevan.idongyang.Waits;
import com.pribevan.idongyang.result.model.PickUpInfo;
import com.pribevan.idongyang.result.model.UserInfo;
import com.pribevan.idongyang.server.BackendServer;
import com.pribevan.idongyang.server.Seed;
import com.pribevan.idongyang.view.base.MainActivity;
import com.pribevan.idongyang.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import in.srain.cube.views.ptr.PtrFrameLayout;

import okhttp3.Request;

/** P1-P7 and S5: merchant activities, sign-up and orders, addresses, sign-up lists, coupons. */
@RunWith(RobolectricTestRunner.class)
public class ShopJobsTest {

	@BeforeClass
	public static void startBackend() throws Exception {
		BackendServer.start();
	}

	/**
	 * Runs after every test, so a test that switches payment on cannot leave later tests with a
	 * paid answer where they wait for the cancelled one.
	 */
	@After
	public void unpaid() {
		PayTask.setPaid(false);
	}

	// ---- helpers ----

	/** A backend endpoint called directly, for what other jobs make (their tests are elsewhere). */
	static JsonObject call(String route, String... form) throws Exception {
		return Backend.call(route, form);
	}

	/** The phone's account (registered if new, else logged in by SMS code), saved as a login saves it. */
	static UserInfo signIn(String phone) throws Exception {
		return Backend.signIn(phone);
	}

	/**
	 * The phone is 135 plus eight digits from the microsecond clock modulo 10^8. For example,
	 * nanoTime 1234567890123456 gives 1234567890123 µs, whose last eight digits 67890123 make
	 * 13567890123, and %08d pads a small value such as 42 to 13500000042.
	 */
	static UserInfo signIn() throws Exception {
		return signIn(String.format("135%08d", (System.nanoTime() / 1000) % 100000000));
	}

	/**
	 * Puts the user's id and token pairs in front of the form, so the form must already be name,
	 * value pairs. For example {activeid, 102} becomes {userid, id, accesstoken, token, activeid,
	 * 102}.
	 */
	static JsonObject asUser(UserInfo u, String route, String... form) throws Exception {
		String[] all = new String[form.length + 4];
		all[0] = "userid";
		all[1] = "" + u.getUserid();
		all[2] = "accesstoken";
		all[3] = u.getAccesstoken();
		System.arraycopy(form, 0, all, 4, form.length);
		return call(route, all);
	}

	/** An activity's detail screen, shown once its detail has loaded. */
	static ActivityController<ShopActivityDetail> detail(String activeid) throws Exception {
		ActivityController<ShopActivityDetail> c = Robolectric.buildActivity(ShopActivityDetail.class,
				new Intent(RuntimeEnvironment.getApplication(), ShopActivityDetail.class).putExtra("ActiveId", activeid)).setup();
		// The wait ends only once the title text is non-empty, so callers get a screen that
		// already shows its detail.
		Waits.until("the detail", () -> text(c.get(), R.id.detail_content_title).length() > 0);
		return c;
	}

	/** The screen the activity started last, which must be of that class, opened. */
	static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
		// Consumes the started intent; a class mismatch fails the assertion, and if nothing was
		// started the null intent throws.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup();
	}

	/** Back from a screen opened for a result: the result delivered, then the screen below resumed. */
	static void back(Activity from, ActivityController<?> below) {
		// The screen must already have finished. The screen below is paused before the result and
		// resumed after it, so the result is handled before the resume's reload.
		assertTrue(from.isFinishing());
		below.pause();
		shadowOf(below.get()).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
		below.resume();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** Taps the clickable view that holds the text. */
	static void tapText(View root, String text) {
		// Climbs from the text view to the nearest ancestor with a click listener; the text must
		// be present or find returns null and this throws.
		View v = find(root, text);
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		v.performClick();
	}

	/**
	 * Depth-first in child order, matching the whole text exactly; the first match wins and null
	 * means none.
	 */
	static View find(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = find(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** A tap on the row of the address list that shows the text, at its right end when delete. */
	static void tapRow(RecyclerView list, String text, boolean delete) {
		// Climbs to the list's direct child, which is the row itself.
		View row = find(list, text);
		while (row.getParent() != list) {
			row = (View) row.getParent();
		}
		// The vertical centre of the row, in the list's coordinates.
		float y = row.getTop() + row.getHeight() / 2f;
		if (delete) {
			// A drag of 295 pixels to the left from near the right edge swipes the row open before
			// the tap.
			Waits.drag(list, row.getRight() - 5, y, row.getRight() - 300, y);
		}
		// A drag with no movement acts as a tap 5 pixels from the right edge, on the row's right
		// end.
		Waits.drag(list, row.getRight() - 5, y, row.getRight() - 5, y);
	}

	/** Runs the main looper a while, for answers that change nothing a test could wait for. */
	static void settle() throws Exception {
		// Fifty rounds of idling, each followed by a 20 ms sleep, so answers from background
		// threads are posted and then run.
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** The coupons added to the main screen, shown once loaded. */
	static ShopFragment coupons(MainActivity main) throws Exception {
		ShopFragment coupons = new ShopFragment();
		// commitNow builds the fragment's view at once, so the wait can search it.
		main.getSupportFragmentManager().beginTransaction().add(R.id.container_fl, coupons).commitNow();
		Waits.until("the coupons", () -> find(coupons.getView(), "早餐套餐立减5元") != null);
		return coupons;
	}

	/** Waits until the screen's reload of the list (after a return) has been answered. */
	static void reloaded(int before) throws Exception {
		// Waits for a GetMyPickup count above the one taken before the return, then settles so the
		// answer is applied and not only requested.
		Waits.until("the reload", () -> served("active/GetMyPickup") > before);
		settle();
	}

	static int served(String route) throws Exception {
		int n = 0;
		// The log is copied into an array before the loop, so requests arriving meanwhile cannot
		// disturb it; routes match by path suffix.
		for (BackendServer.Request r : BackendServer.start().requests.toArray(new BackendServer.Request[0])) {
			n += r.path.endsWith(route) ? 1 : 0;
		}
		return n;
	}

	/** The app started: the main screen saves the province data (S5) the address picker reads. */
	static void provincesSaved() throws Exception {
		// Setting up the main screen is what stores plist in the num preferences; the wait polls
		// for that key.
		Robolectric.buildActivity(MainActivity.class).setup();
		SharedPreferences num = RuntimeEnvironment.getApplication().getSharedPreferences("num", Context.MODE_PRIVATE);
		Waits.until("the province data", () -> num.contains("plist"));
	}

	static void addAddress(UserInfo u, String name, String phone, String pca, String detail, String isdefault) throws Exception {
		asUser(u, "active/AddPickup", "rname", name, "contactphone", phone, "pca", pca, "detail", detail, "isdefault", isdefault);
	}

	// ---- the jobs ----

	@Test
	public void p1ActivitiesTabListsThePagesAndOpensAnActivity() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.shop_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		RecyclerView list = (RecyclerView) main.findViewById(R.id.rec_shop);
		// Six items: the first page of five activities and the footer row.
		Waits.until("page 1 and the footer", () -> list.getAdapter().getItemCount() == 6);
		assertTrue(Waits.texts(list).containsAll(Arrays.asList("东阳木雕文化体验课", "免费")));
		// Scrolling past the end asks for the next page.
		list.scrollBy(0, 10000);
		Waits.until("page 2", () -> list.getAdapter().getItemCount() == 7);

		// Back near the top so that row 1 is laid out and its price text can be collected.
		list.scrollToPosition(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(Waits.texts(list).contains("¥128.0"));
		tapText(list, "横店影视城一日游");
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(ShopActivityDetail.class.getName(), open.getComponent().getClassName());
		// The tapped row's activity id is passed as the ActiveId extra.
		assertEquals("102", open.getStringExtra("ActiveId"));
	}

	@Test
	public void p1AfterARefreshWithoutNetworkTheNextPageIsPage3() throws Exception {
		JsonArray activities = Seed.array("activities");
		for (int i = 1; i <= 5; i++) { // 12 activities: pages of 5, 5 and 2
			// Each extra is a deep copy of the first entry made by a JSON round trip, so setting
			// activeid, 901 to 905, leaves the original untouched.
			JsonObject more = new JsonParser().parse(activities.get(0).toString()).getAsJsonObject();
			more.addProperty("activeid", 900 + i);
			activities.add(more);
		}
		try {
			pageAfterAFailedRefresh();
		} finally {
			// Removes the five appended copies from the end, so the shared seed is back to its own
			// length for the other tests.
			for (int i = 1; i <= 5; i++) {
				activities.remove(activities.size() - 1);
			}
		}
	}

	private static void pageAfterAFailedRefresh() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.shop_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		RecyclerView list = (RecyclerView) main.findViewById(R.id.rec_shop);
		Waits.until("page 1 and the footer", () -> list.getAdapter().getItemCount() == 6);
		list.scrollBy(0, 10000);
		// Eleven items: two full pages of five plus the footer.
		Waits.until("page 2 and the footer", () -> list.getAdapter().getItemCount() == 11);
		// Back at the top so the pull-to-refresh can start.
		list.scrollBy(0, -10000);

		// The refresh fails inside the block; the list still holds 11 items afterwards, which the
		// wait below relies on.
		Waits.withoutNetwork(() -> {
			PtrFrameLayout pull = (PtrFrameLayout) main.getSupportFragmentManager().findFragmentByTag("shop").getView().findViewById(R.id.ptr_fl);
			pull.setDurationToClose(0); // the pull's scroll animation never ends under the paused looper
			pull.setDurationToCloseHeader(0);
			pull.autoRefresh(true, 0);
			Waits.until("the failed refresh", () -> ShadowToast.showedToast("当前网络不稳定，请稍后再试"));
		});
		list.scrollBy(0, 10000);
		Waits.until("the next page", () -> list.getAdapter().getItemCount() != 11);
		// Twelve items means the last two activities were appended after the failed refresh, that
		// is, page 3 was fetched.
		assertEquals(12, list.getAdapter().getItemCount());
	}

	@Test
	public void p1ARowReusedForAFreeActivityWithAChargeShowsItFree() throws Exception {
		JsonObject free = Seed.array("activities").get(4).getAsJsonObject(); // 105, free
		// The free activity is given a charge; the row must still show it as free.
		free.addProperty("charge", 10.0);
		try {
			MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			main.findViewById(R.id.shop_layout).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			RecyclerView list = (RecyclerView) main.findViewById(R.id.rec_shop);
			Waits.until("page 1 and the footer", () -> list.getAdapter().getItemCount() == 6);
			// One holder of view type 1 is bound first to the priced row and then to the free one,
			// so any price left from the first bind would show.
			RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 1);
			list.getAdapter().bindViewHolder(row, 1); // ¥128.0
			list.getAdapter().bindViewHolder(row, 4);
			assertEquals("免费", ((TextView) row.itemView.findViewById(R.id.tv_price_shop)).getText().toString());
		} finally {
			// Restores the seeded charge of 0 whether or not the check passed.
			free.addProperty("charge", 0);
		}
	}

	@Test
	public void p1ARefreshFailingAfterTheScreenIsGoneToastsWithoutACrash() throws Exception {
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		// Lets the screen's start-up loads finish before the network goes away.
		settle();
		Waits.withoutNetwork(() -> {
			screen.get().findViewById(R.id.shop_layout).performClick();
			screen.get().getSupportFragmentManager().executePendingTransactions();
			// The screen is destroyed before the refresh answer arrives, and the failure toast
			// must still come.
			screen.pause().stop().destroy();
			Waits.until("the failure", () -> ShadowToast.showedToast("当前网络不稳定，请稍后再试"));
		});
	}

	@Test
	public void p2DetailShowsTheActivityLikesItOnceAndSharesIt() throws Exception {
		signIn();
		ShopActivityDetail detail = detail("102").get();
		assertEquals("￥128.0", text(detail, R.id.price_state));
		assertEquals("东阳文化馆", text(detail, R.id.manager_name));
		assertEquals("横店影视城游客中心", text(detail, R.id.detail_address));
		// The count is parsed by stripping the button's suffix; for example "12感兴趣" gives 12.
		int likes = Integer.parseInt(text(detail, R.id.like_btn).replace("感兴趣", ""));

		detail.findViewById(R.id.like_btn).performClick();
		Waits.until("the like", () -> "感兴趣成功".equals(toast()));
		// After a like the button hides and the liked marker shows.
		assertFalse(shown(detail, R.id.like_btn));
		assertTrue(shown(detail, R.id.iv_dian));
		// A fresh screen reloads from the server, so its count includes the stored like.
		ShopActivityDetail again = detail("102").get();
		assertEquals((likes + 1) + "感兴趣", text(again, R.id.like_btn));
		again.findViewById(R.id.like_btn).performClick();
		// Asserted without a wait, so the refusal of a second like is decided on the spot.
		assertEquals("这已经是你感兴趣的活动", toast());

		// Installing a package with WeChat's package name lets the share dialog offer it.
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
		again.findViewById(R.id.share).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.wechat_friend).performClick();
		assertEquals("横店影视城一日游", WXAPIFactory.lastShare.message.title);
		assertEquals("https://app.example:8080/share/active/102", WXAPIFactory.lastShare.message.mediaObject.webpageUrl);
		// Opening the entry activity delivers the share outcome that the toast reports.
		next(again, WXEntryActivity.class);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.share_success), toast());
	}

	@Test
	public void p3SignUpFreeDirectlyOrThroughTheOrderScreenWithANewAddress() throws Exception {
		// The address picker used below reads the saved province data.
		provincesSaved();
		signIn();
		ShopActivityDetail free = detail("101").get();
		free.findViewById(R.id.want_apply_lay).performClick();
		// The free activity signs up at once from the detail screen; both buttons change.
		Waits.until("the sign-up", () -> "取消参加".equals(text(free, R.id.tv_left)));
		assertEquals("我的二维码", text(free, R.id.tv_right));

		ActivityController<ShopActivityDetail> goods = detail("103");
		goods.get().findViewById(R.id.want_apply_lay).performClick();
		// Activity 103 goes through the order screen instead.
		ActivityController<ShopSureOrderActivity> order = next(goods.get(), ShopSureOrderActivity.class);
		// lin_place shows while the user has no address.
		Waits.until("no address yet", () -> shown(order.get(), R.id.lin_place));
		order.get().findViewById(R.id.lin_place).performClick();
		AddActivity add = next(order.get(), AddActivity.class).get();
		type(add, R.id.add_name, "张三");
		type(add, R.id.add_phone, "13812345678");
		type(add, R.id.add_place, "吴宁街道1号");
		add.findViewById(R.id.re_dia).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Confirming without scrolling takes the picker's first entries.
		ShadowDialog.getLatestDialog().findViewById(R.id.addressdialog_linearlayout).performClick();
		assertEquals("浙江省金华市东阳市", text(add, R.id.add_sheng));
		add.findViewById(R.id.add_ok).performClick();
		Waits.until("the address saved", add::isFinishing);
		// Taken before the return, so reloaded can tell the new request apart.
		int reloads = served("active/GetMyPickup");
		back(add, order);
		reloaded(reloads);
		assertEquals("浙江省金华市东阳市吴宁街道1号", text(order.get(), R.id.item_place));

		order.get().findViewById(R.id.zhi_payment).performClick();
		// The payment stub is unpaid by default, so the order stays unpaid.
		Waits.until("the unpaid answer", () -> "支付已取消".equals(toast()));
		// Resuming reloads the detail, which now holds the unpaid order.
		goods.pause().resume();
		Waits.until("the order to pay", () -> shown(goods.get(), R.id.pay_lay));
		// Only the prefix is checked because the countdown keeps changing.
		assertTrue(text(goods.get(), R.id.pay_time).startsWith("(00:"));
	}

	@Test
	public void p4PendingOrderIsPaidThenShowsItsQrCodeAndIsRefunded() throws Exception {
		signIn();
		ActivityController<ShopActivityDetail> detail = detail("102");
		detail.get().findViewById(R.id.want_apply_lay).performClick();
		ShopSureOrderActivity order = next(detail.get(), ShopSureOrderActivity.class).get();
		// Activity 102's order screen hides its address section, so paying needs no address.
		Waits.until("the addresses hidden", () -> !shown(order, R.id.main));
		order.findViewById(R.id.zhi_payment).performClick();
		Waits.until("the unpaid answer", () -> "支付已取消".equals(toast()));
		detail.pause().resume();
		Waits.until("the order to pay", () -> shown(detail.get(), R.id.pay_lay));

		// From here the payment stub succeeds; the @After method switches it back off.
		PayTask.setPaid(true);
		detail.get().findViewById(R.id.pay_lay).performClick();
		Waits.until("the payment", () -> "支付成功".equals(toast()));
		detail.pause().resume(); // back from Alipay's screen
		Waits.until("the paid order", () -> shown(detail.get(), R.id.apply_lay));
		assertEquals("申请退款", text(detail.get(), R.id.tv_left));
		detail.get().findViewById(R.id.tv_right).performClick();
		// The right button opens a dialog instead of starting a screen.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		detail.get().findViewById(R.id.tv_left).performClick();
		// The left button asks for the refund; the wait is on its label and the toast is asserted
		// afterwards.
		Waits.until("the refund", () -> "退款申请中".equals(text(detail.get(), R.id.tv_left)));
		assertEquals("取消订单成功", toast());
	}

	@Test
	public void p4TheUnpaidOrdersCountdownRunsOnceAndEndsWithTheScreen() throws Exception {
		// An unpaid order placed directly, so the detail opens with its countdown running.
		asUser(signIn(), "active/ActiveOrderSub", "activeid", "102", "paytype", "1");
		ActivityController<ShopActivityDetail> detail = detail("102"); // loaded at its start and resume
		// Settled so that the loads at start and resume are counted before the countdown runs.
		settle();
		int loads = served("active/ActiveDetail");
		// Thirty-one minutes of virtual main-looper time run the countdown to its end, which
		// reloads the detail.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(31));
		Waits.until("the reload at the countdown's end", () -> served("active/ActiveDetail") > loads);
		settle();
		// Exactly one reload, so the countdown did not start again.
		assertEquals(loads + 1, served("active/ActiveDetail"));
		detail.pause().stop().destroy();
		// Another 31 minutes after destroy must cause no load: the countdown ended with the
		// screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(31));
		settle();
		assertEquals(loads + 1, served("active/ActiveDetail"));
	}

	@Test
	public void p5AddressesArePickedEditedAndDeleted() throws Exception {
		UserInfo me = signIn();
		addAddress(me, "李四", "13811112222", "浙江省金华市东阳市", "白云街道2号", "0");
		// The second address is added with isdefault 1.
		addAddress(me, "王五", "13833334444", "上海市上海市黄浦区", "南京路3号", "1");
		ActivityController<ShopActivityDetail> detail = detail("103");
		detail.get().findViewById(R.id.want_apply_lay).performClick();
		ActivityController<ShopSureOrderActivity> order = next(detail.get(), ShopSureOrderActivity.class);
		Waits.until("the default address", () -> "李四".equals(text(order.get(), R.id.item_names)));

		order.get().findViewById(R.id.re_place).performClick();
		PlaceActivity pick = next(order.get(), PlaceActivity.class).get();
		RecyclerView rows = (RecyclerView) pick.findViewById(R.id.recy_place);
		Waits.until("both addresses", () -> rows.getAdapter().getItemCount() == 2);
		// Tapping a row in the picking screen chooses it and finishes the screen.
		tapRow(rows, "王五", false);
		int reloads = served("active/GetMyPickup");
		back(pick, order);
		reloaded(reloads);
		assertEquals("上海市上海市黄浦区南京路3号", text(order.get(), R.id.item_place));
		order.get().findViewById(R.id.zhi_payment).performClick();
		Waits.until("the unpaid answer", () -> "支付已取消".equals(toast()));
		// Read back from the backend: the unpaid order stored the picked address's detail.
		assertEquals("南京路3号", asUser(me, "active/ActiveDetail", "activeid", "103")
				.getAsJsonObject("Active").get("detail").getAsString());

		// Opened without extras, to manage the addresses rather than pick one.
		ActivityController<PlaceActivity> manage = Robolectric.buildActivity(PlaceActivity.class).setup();
		RecyclerView list = (RecyclerView) manage.get().findViewById(R.id.recy_place);
		Waits.until("both addresses", () -> list.getAdapter().getItemCount() == 2);
		tapRow(list, "李四", false);
		ChangPlaceActivity edit = next(manage.get(), ChangPlaceActivity.class).get();
		assertEquals("浙江省金华市东阳市", text(edit, R.id.add_sheng));
		type(edit, R.id.add_name, "李小四");
		edit.findViewById(R.id.add_ok).performClick();
		Waits.until("the edit", edit::isFinishing);
		assertEquals("编辑成功", toast());
		// Resuming reloads the list with the edited name.
		manage.pause().resume();
		Waits.until("the edited row", () -> find(list, "李小四") != null);

		// Swiped open, then tapped at the right end to delete.
		tapRow(list, "王五", true);
		Waits.until("the delete", () -> "删除成功".equals(toast()) && list.getAdapter().getItemCount() == 1);
	}

	@Test
	public void p6ManagerScansASignedUpUsersQrCodeToVerifyIt() throws Exception {
		UserInfo guest = signIn();
		asUser(guest, "active/ActiveOrderSub", "activeid", "101", "paytype", "1");
		// The guest's code for activity 101, read from the detail the backend returns once the
		// guest has signed up.
		String qrcode = asUser(guest, "active/ActiveDetail", "activeid", "101").getAsJsonObject("Active").get("qrcode").getAsString();
		// From here the screens act as this phone's user.
		signIn("13900000001");

		ShopActivityDetail detail = detail("101").get();
		assertTrue(text(detail, R.id.enter_number).startsWith("报名列表("));
		detail.findViewById(R.id.manager_li).performClick();
		ActivityController<FriendActivity> friends = next(detail, FriendActivity.class);
		RecyclerView list = (RecyclerView) friends.get().findViewById(R.id.content_rv);
		Waits.until("the sign-ups", () -> find(list, guest.getNickname()) != null);

		friends.get().findViewById(R.id.write_off_scan).performClick();
		MipcaActivityCapture scanner = next(friends.get(), MipcaActivityCapture.class).get();
		// The scanner's camera is read from its private field so that a frame can be fed to it.
		Camera camera = ReflectionHelpers.getField(scanner, "mCamera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		// A frame at the camera's preview size that pictures the guest's code, delivered as if
		// from the preview.
		shadowOf(camera).invokePreviewCallback(qrFrame(qrcode, size.width, size.height));
		// Delivers the scanned result to the list screen, which sends the verification.
		back(scanner, friends);
		Waits.until("the verification", () -> "核销成功".equals(toast()));

		friends.get().findViewById(R.id.choose_friends).performClick();
		// Switches the list to the verified entries, whose label the next line checks.
		friends.get().findViewById(R.id.choose_friend2).performClick();
		assertEquals("已核销", text(friends.get(), R.id.quan));
		Waits.until("the verified", () -> find(list, guest.getNickname()) != null && find(list, "已核销") != null);
	}

	@Test
	public void p6AfterARefreshWithoutNetworkTheSignUpsGoOnWithTheNextPage() throws Exception {
		for (int i = 0; i <= 10; i++) { // with the other tests' sign-ups, three pages of five
			asUser(signIn(String.format("1341000%04d", i)), "active/ActiveOrderSub", "activeid", "101", "paytype", "1");
		}
		signIn("13900000001");
		FriendActivity friends = Robolectric.buildActivity(FriendActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), FriendActivity.class).putExtra("id", "101")).setup().get();
		RecyclerView list = (RecyclerView) friends.findViewById(R.id.content_rv);
		// The screen's row list is read by reflection to count the loaded rows.
		List<com.pribevan.idongyang.result.model.Userlist> rows = ReflectionHelpers.getField(friends, "userlists");
		Waits.until("page 1", () -> rows.size() == 5);
		// Measured at 480 by 100 pixels so that scrollBy has a size to scroll within.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 100); // shorter than its rows, so it scrolls to its end
		list.scrollBy(0, 10000);
		Waits.until("page 2", () -> rows.size() == 10);

		Waits.withoutNetwork(() -> {
			PtrFrameLayout pull = (PtrFrameLayout) friends.findViewById(R.id.ptr_fl);
			pull.setDurationToClose(0);
			pull.setDurationToCloseHeader(0);
			pull.autoRefresh(true, 0);
			Waits.until("the failed refresh", () -> ShadowToast.showedToast("当前网络不稳定，请稍后再试"));
		});
		list.scrollBy(0, 10000);
		Waits.until("page 3", () -> rows.size() > 10);
		// Index 10 is the first row of page 3, so it must be the expected user and not a repeat of
		// page 1.
		assertEquals("用户0000", rows.get(10).getNickname());
	}

	/** A camera preview frame (NV21) whose picture is a QR code of the text. */
	static byte[] qrFrame(String text, int width, int height) throws Exception {
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height);
		// An NV21 frame holds width times height luma bytes followed by half as many chroma bytes;
		// for example 640 by 480 gives 307200 + 153600 = 460800 bytes.
		byte[] frame = new byte[width * height * 3 / 2];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Only the luma plane is written: dark modules 0, light ones 255, with the chroma
				// left at zero.
				frame[y * width + x] = (byte) (code.get(x, y) ? 0 : 255);
			}
		}
		return frame;
	}

	@Test
	public void p7CouponsOpenTheShopDetailAndTheWriteOffScreenStarts() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShopFragment coupons = coupons(main);
		tapText(coupons.getView(), "早餐套餐立减5元");
		ShopDetailActivity shop = next(main, ShopDetailActivity.class).get();
		assertEquals("早餐套餐立减5元", text(shop, R.id.coupon_name));
		Waits.until("the shop", () -> "吴宁咖啡".equals(text(shop, R.id.shop_name)));
		assertEquals("1/1", text(shop, R.id.pic_num));

		// The write-off screen can be built and stays open.
		assertFalse(Robolectric.buildActivity(ActivityWriteOff.class).setup().get().isFinishing());
	}

	@Test
	public void p7OnlyTheRefreshToastsThatNothingIsNewNotTheNextPageNorAResume() throws Exception {
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		ListView list = (ListView) coupons(screen.get()).getView().findViewById(R.id.shop_list);
		// A drag from y 10 to 400 pulls the list down to refresh it.
		Waits.drag(list, 10, 10, 10, 400); // pulled down to refresh: the same coupons
		Waits.until("the refresh's toast", () -> toasts("请休息会，暂无更新") == 1);

		// Scrolling to the end loads page 2, which must not add a toast.
		list.scrollListBy(2000);
		Waits.until("page 2", () -> {
			// Laid out on each poll, so newly added rows exist as views that find can reach.
			Waits.layout(list);
			return find(list, "满100减20") != null;
		});
		assertEquals(1, toasts("请休息会，暂无更新"));

		// a refresh without network, then a resume with it back
		list.scrollListBy(-2000);
		Waits.layout(list);
		Waits.withoutNetwork(() -> {
			Waits.drag(list, 10, 10, 10, 400);
			// A failed refresh hides the list.
			Waits.until("the failed refresh", () -> list.getVisibility() == View.GONE);
		});
		// The resume runs with the network back, shows the coupons again and adds no toast.
		screen.pause().resume();
		Waits.until("the coupons again", () -> list.getVisibility() == View.VISIBLE);
		assertEquals(1, toasts("请休息会，暂无更新"));
	}

	@Test
	public void p7AnswersArrivingAfterTheCouponsAreGoneToastWithoutACrash() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShopFragment coupons = coupons(main);
		// The refresh is started, then the fragment is removed before the answer arrives; the
		// answer's toast must still come.
		coupons.onRefresh(); // the list pulled down, then the coupons left before the answer
		main.getSupportFragmentManager().beginTransaction().remove(coupons).commitNow();
		Waits.until("the refresh's toast", () -> toasts("请休息会，暂无更新") == 1);

		Waits.withoutNetwork(() -> {
			ShopFragment gone = new ShopFragment();
			// A fresh fragment is added and removed at once while the network is off, so its
			// failed load is answered after it is gone.
			main.getSupportFragmentManager().beginTransaction().add(R.id.container_fl, gone).commitNow();
			main.getSupportFragmentManager().beginTransaction().remove(gone).commitNow();
			Waits.until("the failure", () -> ShadowToast.showedToast("网络连接失败，请稍后再试"));
		});
	}

	/** How many shown toasts hold the text (the coupons' toasts have their own view). */
	static long toasts(String text) {
		// Counts only toasts that have their own view and searches that view for the text; plain
		// text toasts have a null view and are skipped.
		return shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().stream().filter(t -> t.getView() != null && find(t.getView(), text) != null).count();
	}

	@Test
	public void s5TheSavedProvinceDataFillsTheAddressPicker() throws Exception {
		provincesSaved();
		AddActivity add = Robolectric.buildActivity(AddActivity.class).setup().get();
		add.findViewById(R.id.re_dia).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		View province = picker.findViewById(R.id.province);
		shadowOf(Looper.getMainLooper()).idle();
		// Dragged upward by the wheel's height less 10 pixels, moving off the first province
		// before the confirm.
		Waits.drag(province, 10, province.getHeight() - 5, 10, 5);
		picker.findViewById(R.id.addressdialog_linearlayout).performClick();
		assertEquals("上海市上海市黄浦区", text(add, R.id.add_sheng));
	}

	// ---- the checks ----

	@Test
	public void addressChecksAndAnOrderWithoutAnAddress() throws Exception {
		signIn();
		AddActivity add = Robolectric.buildActivity(AddActivity.class).setup().get();
		// Each row gives the name, phone, detail and expected toast. The rows fill one more field
		// each step, so each check is met in turn; the third row has a seven-digit phone.
		String[][] steps = {{"", "", "", "请输入用户名"}, {"张三", "", "", "请输入手机号"},
				{"张三", "1381234", "", "您输入的手机号不正确"}, {"张三", "13812345678", "", "请输入详细地址"},
				{"张三", "13812345678", "吴宁街道1号", "请输入省市区"}};
		for (String[] s : steps) {
			type(add, R.id.add_name, s[0]);
			type(add, R.id.add_phone, s[1]);
			type(add, R.id.add_place, s[2]);
			add.findViewById(R.id.add_ok).performClick();
			assertEquals(s[3], toast());
		}
		// An existing address with an empty pca, so the edit screen must refuse it with the same
		// toast.
		PickUpInfo place = new PickUpInfo();
		place.setName("张三");
		place.setContactphone("13812345678");
		place.setPca("");
		place.setDetail("吴宁街道1号");
		ChangPlaceActivity edit = Robolectric.buildActivity(ChangPlaceActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ChangPlaceActivity.class).putExtra("list", place)).setup().get();
		edit.findViewById(R.id.add_ok).performClick();
		assertEquals("请输入省市区", toast());

		ShopActivityDetail detail = detail("103").get();
		detail.findViewById(R.id.want_apply_lay).performClick();
		ShopSureOrderActivity order = next(detail, ShopSureOrderActivity.class).get();
		Waits.until("no address", () -> shown(order, R.id.lin_place));
		order.findViewById(R.id.zhi_payment).performClick();
		// With no address the payment tap is refused at once.
		assertEquals("请选择收货地址", toast());
	}

	@Test
	public void aQrCodeOfNoOrderIsRejected() throws Exception {
		signIn("13900000001");
		ActivityController<FriendActivity> friends = Robolectric.buildActivity(FriendActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), FriendActivity.class).putExtra("id", "101")).setup();
		friends.get().findViewById(R.id.write_off_scan).performClick();
		Intent scan = shadowOf(friends.get()).getNextStartedActivity();
		// The scan result is handed back directly with a code that matches no order, without
		// opening the scanner.
		shadowOf(friends.get()).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("deviceCode", "DYACTIVE-0-none"));
		Waits.until("the answer", () -> "无效的二维码".equals(toast()));
	}
}
