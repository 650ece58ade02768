/*
 * Exercises the mine tab of the main screen and every screen its rows open: counters, collections,
 * posts in both tabs, comments, activity orders, managed activities, the version check and update,
 * empty lists and a stale login. Each test first makes its content through the backend's endpoints
 * with signIn, call and with, then builds the screens under Robolectric. It waits with Waits.until
 * for their asynchronous loads, and asserts on views, dialogs and the intents they start. paths()
 * reads the server's request log to tell which endpoints the app asked. Tests that need a late
 * answer swap a route's handler, hold it on a latch, and put the saved handler back in finally.
 */
package com.pribevan.idongyang.view.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pribevan.idongyang.Backend;
import com.pribevan.idongyang.MyApplication;
import com.pribevan.idongyang.R;
import com.pribevan.idongyang.Waits;
import com.pribevan.idongyang.result.model.UserInfo;
import com.pribevan.idongyang.server.BackendServer;
import com.pribevan.idongyang.server.Seed;
import com.pribevan.idongyang.utils.QCodeDialog;
import com.pribevan.idongyang.view.base.MainActivity;
import com.pribevan.idongyang.view.info.InfoDetailActivity;
import com.pribevan.idongyang.view.interest.AddInterestActivity;
import com.pribevan.idongyang.view.interest.InterestDetailActivity;
import com.pribevan.idongyang.view.shop.FriendActivity;
import com.pribevan.idongyang.view.shop.ShopActivityDetail;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.Request;

/**
 * M1-M6 and S4: the mine tab, the screens it opens and the version check, against the backend
 * replacement; then their error paths (empty lists, a stale token, no newer version).
 */
@RunWith(RobolectricTestRunner.class)
public class MineContentTest {

	@BeforeClass
	public static void startBackend() throws Exception {
		// Runs once before any test of the class; later BackendServer.start() calls in this class
		// are used only to reach the running server's route table and request log.
		BackendServer.start();
	}

	/** Content is made through the backend's own endpoints (those jobs are tested elsewhere). */
	static JsonObject call(String route, String... form) throws Exception {
		// The form is flat name, value pairs, for example "type", "1", "newid", "1002", and the
		// answer comes back as the parsed JSON object.
		return Backend.call(route, form);
	}

	/** Registers the phone (or logs it in by SMS code when taken), saved as the app saves a login. */
	static String[] signIn(String phone) throws Exception {
		UserInfo info = Backend.signIn(phone);
		// Shapes the login as a flat token form, so index 1 holds the user id; the
		// activity-verification test relies on this when it sends manager[1] as muserid.
		return new String[] {"userid", "" + info.getUserid(), "accesstoken", info.getAccesstoken()};
	}

	static String freshPhone() {
		// "136" followed by the microsecond clock modulo 10^8, zero-padded to eight digits:
		// 123456789012345 ns becomes 123456789012 µs, then 56789012, giving "13656789012"; two
		// calls in the same microsecond give the same number.
		return String.format("136%08d", (System.nanoTime() / 1000) % 100000000);
	}

	static String[] with(String[] token, String... form) {
		// The token goes first, then the form: with({"userid","7","accesstoken","t"}, "type","1")
		// gives six entries in that order.
		String[] all = new String[token.length + form.length];
		System.arraycopy(token, 0, all, 0, token.length);
		System.arraycopy(form, 0, all, token.length, form.length);
		return all;
	}

	/** The main screen with the mine tab shown. */
	static MainActivity mineTab() {
		// setup() takes the activity through create, start, resume and visible, so its views exist
		// and can be clicked.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.mine_layout).performClick();
		// Runs the work that the tab click posted to the main looper, so the mine tab is on screen
		// when this returns.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return main;
	}

	/** Taps a row of the mine tab and starts the screen it opens. */
	static <T extends Activity> T open(MainActivity main, int row, Class<T> screen) {
		main.findViewById(row).performClick();
		// getNextStartedActivity takes the intent off the queue; a second call would not see it
		// again.
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		// The screen is built from the started intent, so any extras the row put on it reach the
		// new activity.
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	static String text(Activity a, int id) {
		// Searches the whole window from the decor view; the cast below fails if the id is not a
		// TextView.
		return text(a.getWindow().getDecorView(), id);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void mineTabShowsTheCountersOfWhatTheUserMade() throws Exception {
		String[] me = signIn(freshPhone());
		call("user/Collect", with(me, "type", "1", "collection_id", "1001"));
		call("news/Comment", with(me, "type", "1", "newid", "1002", "content", "写得好"));
		call("news/Comment", with(me, "type", "1", "newid", "1003", "content", "再看一遍"));
		call("interest/SendPost", with(me, "title", "周末去哪", "content", "求推荐"));

		MainActivity main = mineTab();
		// Only the comment counter is waited on; the other counters are asserted as soon as it
		// reads 2.
		Waits.until("the counters", () -> "2".equals(text(main, R.id.mine_comment_tv)));
		assertEquals("1", text(main, R.id.mine_colletion_tv));
		assertEquals("1", text(main, R.id.mine_release_tv));
		assertEquals(MyApplication.mUserInfo.getNickname(), text(main, R.id.mine_username));
		// The management row stays hidden for this freshly registered user; the managed-activities
		// test shows it for a manager's phone.
		assertEquals(View.GONE, main.findViewById(R.id.mine_release_gl).getVisibility());

		// After logout, the counters show a login prompt instead of numbers, and a row starts
		// LoginActivity rather than its list.
		main.findViewById(R.id.login_out_btn).performClick();
		assertEquals("请先登录", text(main, R.id.mine_colletion_tv));
		main.findViewById(R.id.mine_collection_lay).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void myCollectionsListThePagesAndOpenTheItem() throws Exception {
		String[] me = signIn(freshPhone());
		// Eleven items give one full page of 10 plus one on the second page.
		for (String id : new String[] {"1001", "1002", "1003", "1004", "1005", "1006", "1007", "1008", "1009", "1010", "1011"}) {
			call("user/Collect", with(me, "type", "1", "collection_id", id));
		}
		MyCollectionActivity screen = open(mineTab(), R.id.mine_collection_lay, MyCollectionActivity.class);
		ListView list = (ListView) screen.findViewById(R.id.mine_collection_list);
		// The adapter counts two extra rows, the refresh header and the loading row, so count - 2
		// is the number of items.
		Waits.until("the first page", () -> list.getAdapter().getCount() - 2 == 10);
		// Child 0 is the header, so child 1 is the first item row.
		assertEquals("吴宁街道老旧小区改造启动", text(list.getChildAt(1), R.id.mine_collection_item_tv));
		// a full page leaves no empty space: pulled down from the middle of the first row
		long asked = paths().stream().filter(p -> p.endsWith("user/GetCollection")).count();
		// y is the vertical middle of the first item row; the pull starts there and drags 400 px
		// down.
		int y = (list.getChildAt(1).getTop() + list.getChildAt(1).getBottom()) / 2;
		Waits.drag(list, 10, y, 10, y + 400);
		Waits.until("the refresh", () -> paths().stream().filter(p -> p.endsWith("user/GetCollection")).count() > asked);
		// A refresh reloads only the first page, so the count goes back to 10 items.
		Waits.until("its rows", () -> list.getAdapter().getCount() - 2 == 10);
		Waits.layout(list);
		// A drag of zero distance acts as a tap on the same row, checking that after the refresh
		// it still opens the newest item, 1011.
		Waits.drag(list, 10, y, 10, y); // a tap on the row
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(InfoDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1011", next.getStringExtra("newid"));

		// Scrolling far past the end brings the loading row into view, which asks for the second
		// page and its eleventh item.
		list.scrollListBy(2000);
		Waits.until("the second page", () -> list.getAdapter().getCount() - 2 == 11);
	}

	@Test
	public void myPostsPostFromTheEmptyViewOpenAndDelete() throws Exception {
		String[] me = signIn(freshPhone());
		MineReleaseActivity screen = open(mineTab(), R.id.mine_release_lay, MineReleaseActivity.class);
		NoDataView empty = (NoDataView) screen.findViewById(R.id.mine_release_fresh_nodata);
		Waits.until("the empty view", () -> empty.getVisibility() == View.VISIBLE);
		assertTrue(Waits.texts(empty).containsAll(Arrays.asList("暂无发布内容", "去发布")));
		// The empty view's button starts the post screen for a result instead of posting directly.
		empty.getSend_fresh().performClick();
		ShadowActivity.IntentForResult post = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(AddInterestActivity.class.getName(), post.intent.getComponent().getClassName());
		// The post is made through the backend before the result is delivered, so the reload the
		// result triggers finds it.
		call("interest/SendPost", with(me, "title", "江边散步", "content", "晚风很舒服"));
		// receiveResult delivers RESULT_OK for the same request intent, the way the post screen
		// would on finishing.
		shadowOf(screen).receiveResult(post.intent, Activity.RESULT_OK, null);

		ListView list = (ListView) screen.findViewById(R.id.mine_release_fresh_list);
		// childCount > 2 also waits until the item row is laid out between the header and the
		// loading row.
		Waits.until("my post", () -> list.getAdapter().getCount() - 2 == 1 && list.getChildCount() > 2);
		assertEquals("江边散步", text(list.getChildAt(1), R.id.release_item_title));
		// Position 1 is the first item after the header, passed with id 1.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent open = shadowOf(screen).getNextStartedActivity();
		assertEquals(InterestDetailActivity.class.getName(), open.getComponent().getClassName());

		// Deleting first asks for confirmation; only the positive button sends the delete.
		list.getChildAt(1).findViewById(R.id.delete).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// With no items, only the two extra rows remain and the empty view comes back.
		Waits.until("the list emptied", () -> list.getAdapter().getCount() == 2 && empty.getVisibility() == View.VISIBLE);
		assertEquals(0, call("user/GetMPost", with(me, "type", "1")).getAsJsonArray("postlist").size());
	}

	@Test
	public void myPostsFreshRowHandedOnShowsOnlyThePicturesOfItsPost() throws Exception {
		String[] me = signIn(freshPhone());
		call("interest/SendPost", with(me, "title", "三张图", "content", "[img]https://app.example:8080/pic/news_1002a.png[/img]"
				+ "[img]https://app.example:8080/pic/news_1002b.png[/img][img]https://app.example:8080/pic/news_1002c.png[/img]"));
		call("interest/SendPost", with(me, "title", "一张图", "content", "[img]https://app.example:8080/pic/news_1001.png[/img]"));
		MineReleaseActivity screen = open(mineTab(), R.id.mine_release_lay, MineReleaseActivity.class);
		ListView list = (ListView) screen.findViewById(R.id.mine_release_fresh_list);
		// Newest first: position 1 is "一张图" and position 2, child 2, is "三张图" with three pictures.
		Waits.until("my posts", () -> list.getAdapter().getCount() - 2 == 2);
		Waits.layout(list);
		View row = list.getChildAt(2);
		ImageView third = (ImageView) row.findViewById(R.id.release_item_pic3);
		// Waits until the third picture has loaded, so the null checks below can only pass if
		// reuse clears it.
		Waits.until("its third picture", () -> third.getDrawable() != null);
		// Hands the three-picture row to position 1 as its convertView, the way the list recycles
		// a row.
		list.getAdapter().getView(1, row, list);
		assertEquals("一张图", text(row, R.id.release_item_title));
		assertNull(((ImageView) row.findViewById(R.id.release_item_pic2)).getDrawable());
		assertNull(third.getDrawable());
	}

	@Test
	public void myPostsForumTabListsMyThreadsWithMoreAndRefresh() throws Exception {
		String phone = freshPhone();
		String[] me = signIn(phone);
		// A forum account is registered first; posts with fid 12 then go to the forum as threads.
		call("user/RegisterDiscuzUser", with(me, "account", "fu" + phone, "email", phone + "@forum.example", "password", "abc123"));
		call("interest/SendPost", with(me, "fid", "12", "title", "论坛帖0", "content", "[img]https://app.example:8080/pic/news_1002a.png[/img]"
				+ "[img]https://app.example:8080/pic/news_1002b.png[/img][img]https://app.example:8080/pic/news_1002c.png[/img]"));
		call("interest/SendPost", with(me, "fid", "12", "title", "论坛帖1", "content", "[img]https://app.example:8080/pic/news_1001.png[/img]"));
		for (int i = 2; i <= 5; i++) {
			call("interest/SendPost", with(me, "fid", "12", "title", "论坛帖" + i, "content", "内容"));
		}
		MineReleaseActivity screen = open(mineTab(), R.id.mine_release_lay, MineReleaseActivity.class);
		screen.findViewById(R.id.release_furom_tv).performClick();
		ListView list = (ListView) screen.findViewById(R.id.mine_release_furom_list);
		// The forum tab shows 5 threads per page, so 论坛帖5 down to 论坛帖1 come first and 论坛帖0 waits
		// for the next page.
		Waits.until("my threads", () -> list.getAdapter().getCount() - 2 == 5);
		Waits.layout(list);
		assertEquals("论坛帖5", text(list.getChildAt(1), R.id.release_item_title));

		// the oldest, with three pictures, comes with the next page
		Waits.until("the next page", () -> {
			list.scrollListBy(2000);
			Waits.layout(list);
			return Waits.texts(list).contains("论坛帖0");
		});
		View row = null;
		int one = 0;
		// Finds the row showing 论坛帖0 and the adapter position of 论坛帖1: first visible position plus
		// child index, for example 3 + 2 = 5.
		for (int i = 0; i < list.getChildCount(); i++) {
			List<String> texts = Waits.texts(list.getChildAt(i));
			row = texts.contains("论坛帖0") ? list.getChildAt(i) : row;
			one = texts.contains("论坛帖1") ? list.getFirstVisiblePosition() + i : one;
		}
		ImageView third = (ImageView) row.findViewById(R.id.release_item_pic3);
		Waits.until("its third picture", () -> third.getDrawable() != null);
		// its row handed on to the thread with one picture: no second or third picture
		list.getAdapter().getView(one, row, list);
		assertEquals("论坛帖1", text(row, R.id.release_item_title));
		assertNull(((ImageView) row.findViewById(R.id.release_item_pic2)).getDrawable());
		assertNull(third.getDrawable());

		call("interest/SendPost", with(me, "fid", "12", "title", "论坛帖6", "content", "内容"));
		// Scrolls back up far enough that the refresh header is visible, so the drag from the top
		// pulls to refresh.
		list.scrollListBy(-5000); // to the top, the refresh header included
		Waits.layout(list);
		Waits.drag(list, 10, 10, 10, 400);
		// The refresh reloads the first page only: 5 threads, now headed by the new 论坛帖6.
		Waits.until("the refreshed list", () -> list.getAdapter().getCount() - 2 == 5);
		Waits.layout(list);
		assertEquals("论坛帖6", text(list.getChildAt(1), R.id.release_item_title));
	}

	@Test
	public void myPostsAnswerForTheTabLeftBehindLeavesTheForumList() throws Exception {
		String phone = freshPhone();
		String[] me = signIn(phone);
		call("user/RegisterDiscuzUser", with(me, "account", "fu" + phone, "email", phone + "@forum.example", "password", "abc123"));
		call("interest/SendPost", with(me, "title", "新鲜事", "content", "内容"));
		call("interest/SendPost", with(me, "fid", "12", "title", "论坛帖", "content", "内容"));
		BackendServer server = BackendServer.start();
		CountDownLatch held = new CountDownLatch(1);
		CountDownLatch served = new CountDownLatch(1);
		// route() returns the handler it replaces; it is kept in real[0], so the new handler can
		// pass requests on and finally can restore it.
		BackendServer.Handler[] real = new BackendServer.Handler[1];
		real[0] = server.route("user/GetMPost", r -> {
			// Only the type-1 GetMPost request, the one for the fresh tab, is held; other requests
			// pass through at once.
			if (!"1".equals(r.get("type"))) {
				return real[0].handle(r);
			}
			held.await();
			Object answer = real[0].handle(r);
			served.countDown();
			return answer;
		});
		try {
			MineReleaseActivity screen = open(mineTab(), R.id.mine_release_lay, MineReleaseActivity.class);
			screen.findViewById(R.id.release_furom_tv).performClick();
			ListView forum = (ListView) screen.findViewById(R.id.mine_release_furom_list);
			Waits.until("my thread", () -> forum.getAdapter().getCount() - 2 == 1);
			held.countDown();
			// Waits up to 20 s for the held answer to be served, then leaves half a second for the
			// app to handle it; if it was not served, end is 0 and the wait below passes at once.
			long end = served.await(20, TimeUnit.SECONDS) ? System.currentTimeMillis() + 500 : 0;
			Waits.until("the 新鲜 answer handled", () -> System.currentTimeMillis() > end);
			// The late fresh-tab answer must not replace the forum list's single thread.
			assertEquals(1, forum.getAdapter().getCount() - 2);
		} finally {
			// Releasing the latch again frees a server thread still held if the test failed early;
			// the original handler is then put back for later tests.
			held.countDown();
			server.route("user/GetMPost", real[0]);
		}
	}

	@Test
	public void myCommentsListAndOpenTheCommentedNews() throws Exception {
		String[] me = signIn(freshPhone());
		call("news/Comment", with(me, "type", "1", "newid", "1002", "content", "夜游值得一去"));
		MineCommentActivity screen = open(mineTab(), R.id.mine_comment_lay, MineCommentActivity.class);
		ListView list = (ListView) screen.findViewById(R.id.mine_comment_list);
		Waits.until("my comment", () -> list.getAdapter().getCount() - 2 == 1 && list.getChildCount() > 2);
		assertTrue(Waits.texts(list.getChildAt(1)).containsAll(Arrays.asList("夜游值得一去", "横店影视城推出夜游新线路")));
		list.getChildAt(1).performClick();
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(InfoDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1002", next.getStringExtra("newid"));
		// The news type is passed by name in the news_type extra, next to the news id.
		assertEquals("推荐", next.getStringExtra("news_type"));
	}

	@Test
	public void myCommentsMoreWithoutNetworkLeavesNoLoadingRow() throws Exception {
		String[] me = signIn(freshPhone());
		// Eleven comments on one news item fill the first page of 10 and leave one for the next
		// page.
		for (int i = 0; i < 11; i++) {
			call("news/Comment", with(me, "type", "1", "newid", "1013", "content", "评论" + i));
		}
		// Built directly, not through the mine tab, since only the list's paging is checked.
		MineCommentActivity screen = Robolectric.buildActivity(MineCommentActivity.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.mine_comment_list);
		Waits.until("the first page", () -> list.getAdapter().getCount() - 2 == 10);
		Waits.layout(list);
		// With the network cut, each try scrolls to the end to ask for more, until the failure
		// view shows.
		Waits.withoutNetwork(() -> Waits.until("the failed more", () -> {
			list.scrollListBy(2000);
			Waits.layout(list);
			return screen.findViewById(R.id.mine_comment_fail).getVisibility() == View.VISIBLE;
		}));
		// the list's last row, 正在加载..., shows no more
		assertEquals(View.GONE, list.getAdapter().getView(list.getCount() - 1, null, list).getVisibility());
	}

	@Test
	public void myActivitiesDetailCountdownQrCodeAndCancel() throws Exception {
		String[] me = signIn(freshPhone());
		call("active/ActiveOrderSub", with(me, "activeid", "101"));
		call("active/ActiveOrderSub", with(me, "activeid", "102", "paytype", "1"));
		MyActivity screen = open(mineTab(), R.id.mine_release_hd, MyActivity.class);
		RecyclerView list = (RecyclerView) screen.findViewById(R.id.recy_activity);
		// Both orders show as two rows; child 0 is activity 102 with paytype 1, still unpaid, and
		// child 1 is activity 101.
		Waits.until("my activities", () -> list.getChildCount() == 2);
		assertTrue(Waits.texts(list.getChildAt(0)).containsAll(Arrays.asList("横店影视城一日游", "待支付")));
		assertTrue(Waits.texts(list.getChildAt(1)).contains("东阳木雕文化体验课"));

		list.getChildAt(0).performClick();
		ActivityController<MyActivityDetail> shown = Robolectric.buildActivity(MyActivityDetail.class, shadowOf(screen).getNextStartedActivity()).setup();
		MyActivityDetail unpaid = shown.get();
		Waits.until("the detail", () -> "¥128.0".equals(text(unpaid, R.id.active_price)));
		// Advances the main looper two seconds, so the countdown in the unpaid state has ticked
		// into the 00:29 minute.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Waits.until("the countdown", () -> text(unpaid, R.id.order_state).startsWith("待支付(00:29:"));
		// closed, the screen counts down no more
		shown.pause().stop().destroy();
		String left = text(unpaid, R.id.order_state);
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(left, text(unpaid, R.id.order_state));

		list.getChildAt(1).performClick();
		Intent next = shadowOf(screen).getNextStartedActivity();
		// The detail is opened by the ActiveId extra, here activity 101.
		assertEquals("101", next.getStringExtra("ActiveId"));
		MyActivityDetail detail = Robolectric.buildActivity(MyActivityDetail.class, next).setup().get();
		Waits.until("the detail", () -> "待核销".equals(text(detail, R.id.order_state)));
		assertEquals("取消参加", text(detail, R.id.tv_left));
		// The right button shows the order's QR code; the left one cancels the order.
		detail.findViewById(R.id.tv_right).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof QCodeDialog);
		detail.findViewById(R.id.tv_left).performClick();
		Waits.until("the cancelled order", () -> "已取消".equals(text(detail, R.id.order_state)));
		assertEquals("取消订单成功", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.have_cancel).getVisibility());
	}

	@Test
	public void aVerifiedSignUpReadsVerifiedInTheListAndBothDetailsFollowedByTheGoodsStateWhereItHasGoods() throws Exception {
		// Each case holds the activity id, the phone of a user who may verify it, and the state
		// text expected after verification.
		String[][] cases = {{"101", "13900000001", "已核销"}, {"104", "13900000002", "已核销 未发货"}};
		for (String[] c : cases) {
			// The manager signs in first, so the fresh user's sign-in after it is the login the
			// app holds for the screens below.
			String[] manager = signIn(c[1]);
			String[] me = signIn(freshPhone());
			call("active/AddPickup", with(me, "rname", "张三", "contactphone", "13700000000", "pca", "浙江省 金华市 东阳市", "detail", "人民路1号", "isdefault", "0"));
			// The first saved address's id is used as pickupid for the order.
			String pickup = call("active/GetMyPickup", me).getAsJsonArray("pickuplist").get(0).getAsJsonObject().get("id").getAsString();
			call("active/ActiveOrderSub", with(me, "activeid", c[0], "pickupid", pickup));
			String qrcode = call("active/ActiveDetail", with(me, "activeid", c[0])).getAsJsonObject("Active").get("qrcode").getAsString();
			// manager[1] is the manager's user id, taken from its token form.
			call("active/ActiveVerification", with(manager, "muserid", manager[1], "qrcode", qrcode));
			MyActivity screen = open(mineTab(), R.id.mine_release_hd, MyActivity.class);
			RecyclerView list = (RecyclerView) screen.findViewById(R.id.recy_activity);
			Waits.until("my activity", () -> list.getChildCount() == 1);
			assertTrue(Waits.texts(list.getChildAt(0)).contains(c[2]));

			list.getChildAt(0).performClick();
			MyActivityDetail detail = Robolectric.buildActivity(MyActivityDetail.class, shadowOf(screen).getNextStartedActivity()).setup().get();
			Waits.until("the detail", () -> text(detail, R.id.detail_content_title).length() > 0);
			assertEquals(c[2], text(detail, R.id.order_state));
			// The same state must also appear on the activity's shop detail, as its left button's
			// text.
			ShopActivityDetail shop = Robolectric.buildActivity(ShopActivityDetail.class,
					new Intent(screen, ShopActivityDetail.class).putExtra("ActiveId", c[0])).setup().get();
			Waits.until("the activity", () -> text(shop, R.id.detail_content_title).length() > 0);
			assertEquals(c[2], text(shop, R.id.tv_left));
		}
	}

	@Test
	public void activitiesIManageOpenTheirSignUpListAndHideOnLogout() throws Exception {
		call("active/ActiveOrderSub", with(signIn(freshPhone()), "activeid", "101"));
		// The nickname is read now, since the manager's sign-in below replaces the saved user.
		String nickname = MyApplication.mUserInfo.getNickname();
		signIn("13900000001");
		MainActivity main = mineTab();
		Waits.until("the management row", () -> main.findViewById(R.id.mine_release_gl).getVisibility() == View.VISIBLE);
		MyManagementActivity screen = open(main, R.id.mine_release_gl, MyManagementActivity.class);
		RecyclerView list = (RecyclerView) screen.findViewById(R.id.recy_activity);
		// The manager's list holds 4 activities, and child rows must be laid out before the first
		// is read.
		Waits.until("the managed activities", () -> list.getAdapter().getItemCount() == 4 && list.getChildCount() > 0);
		assertTrue(Waits.texts(list.getChildAt(0)).contains("东阳木雕文化体验课"));

		list.getChildAt(0).performClick();
		Intent next = shadowOf(screen).getNextStartedActivity();
		// The managed activity is opened by the id extra, not ActiveId.
		assertEquals("101", next.getStringExtra("id"));
		FriendActivity signUps = Robolectric.buildActivity(FriendActivity.class, next).setup().get();
		Waits.until("the sign-up list", () -> Waits.texts(signUps.getWindow().getDecorView()).contains(nickname));

		// Logging out hides the management row again on the same main screen.
		main.findViewById(R.id.login_out_btn).performClick();
		assertEquals(View.GONE, main.findViewById(R.id.mine_release_gl).getVisibility());
	}

	@Test
	public void newerVersionShowsTheUpdateDialogThatDownloadsTheApk() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		// The served version is 1.1 and the app reports 1.0, so creating the main screen alone
		// brings up the update dialog.
		Waits.until("the update dialog", () -> updateDialog() != null);
		android.support.v7.app.AlertDialog dialog = updateDialog();
		assertTrue(Waits.texts(dialog.getWindow().getDecorView()).contains("新版本1.1"));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming downloads the APK from /apk/idongyang.apk on the backend.
		Waits.until("the APK download", () -> paths().contains("/apk/idongyang.apk"));
	}

	@Test
	public void mineTabFlagsTheNewVersionAndAboutInstallsTheDownload() throws Exception {
		MainActivity main = mineTab();
		Waits.until("the new version flag", () -> main.findViewById(R.id.version_new_tv).getVisibility() == View.VISIBLE);
		SettingActivity settings = open(main, R.id.mine_set_lay, SettingActivity.class);
		settings.findViewById(R.id.about_us).performClick();
		AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
		assertEquals("版本号：1.0", text(about, R.id.version_code));
		about.findViewById(R.id.version_btn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The installer starts only once the download has finished, so its start is waited for.
		Waits.until("the installer", () -> shadowOf(about).peekNextStartedActivity() != null);
		Intent install = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The downloaded file must hold the served bytes, "idongyang 1.1", at the path given in
		// the install intent's data.
		assertEquals("idongyang 1.1", new String(Files.readAllBytes(Paths.get(install.getData().getPath())), "UTF-8"));
	}

	@Test
	public void theTabsVersionAnswerArrivingAfterTheScreenClosedIsHandled() throws Exception {
		BackendServer server = BackendServer.start();
		CountDownLatch held = new CountDownLatch(1);
		BackendServer.Handler[] real = new BackendServer.Handler[1];
		real[0] = server.route("common/Version", r -> {
			// Only the version request under /portal/ is held; the other version request passes
			// through.
			if (r.path.startsWith("/portal/")) {
				held.await();
			}
			return real[0].handle(r);
		});
		try {
			ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
			main.get().findViewById(R.id.mine_layout).performClick();
			shadowOf(android.os.Looper.getMainLooper()).idle();
			// The flag view is kept before the screen is destroyed, so it can still be checked
			// afterwards.
			View flag = main.get().findViewById(R.id.version_new_tv);
			main.pause().stop().destroy();
			held.countDown();
			// The held answer arrives after destroy and must still be handled, showing the flag
			// without failing.
			Waits.until("the new version flag", () -> flag.getVisibility() == View.VISIBLE);
		} finally {
			server.route("common/Version", real[0]);
		}
	}

	@Test
	public void noNewerVersionShowsNoDialogNorFlag() throws Exception {
		// Sets the served version equal to the app's 1.0, so neither check finds a newer one;
		// finally restores 1.1 for the other tests.
		JsonObject version = Seed.object("version");
		version.addProperty("version_code", "1.0");
		try {
			// The request log covers every earlier test, so the count taken before opening the tab
			// is compared rather than assuming an empty log.
			int asked = Collections.frequency(paths(), "/zhebao/api/common/Version");
			MainActivity main = mineTab();
			Waits.until("both version answers", () -> Collections.frequency(paths(), "/zhebao/api/common/Version") > asked
					&& paths().contains("/portal/api/common/Version"));
			// Half a second after both answers have come in is taken as enough time for the app to
			// have handled them.
			long end = System.currentTimeMillis() + 500;
			Waits.until("the answers handled", () -> System.currentTimeMillis() > end);
			assertNull(updateDialog());
			assertEquals(View.GONE, main.findViewById(R.id.version_new_tv).getVisibility());
		} finally {
			version.addProperty("version_code", "1.1");
		}
	}

	@Test
	public void emptyListsShowTheirEmptyState() throws Exception {
		signIn(freshPhone());
		MyCollectionActivity collections = Robolectric.buildActivity(MyCollectionActivity.class).setup().get();
		MineCommentActivity comments = Robolectric.buildActivity(MineCommentActivity.class).setup().get();
		View noCollection = collections.findViewById(R.id.mine_collection_nodata);
		View noComment = comments.findViewById(R.id.mine_comment_nodata);
		Waits.until("both empty views", () -> noCollection.getVisibility() == View.VISIBLE && noComment.getVisibility() == View.VISIBLE);
		// Each empty view holds only its own message, with no post button.
		assertEquals(Arrays.asList("暂无收藏内容"), Waits.texts(noCollection));
		assertEquals(Arrays.asList("暂无评论内容"), Waits.texts(noComment));
	}

	@Test
	public void aStaleTokenLogsOutAndOpensTheLoginScreen() throws Exception {
		// The saved login's token is made stale before the main screen loads the tab.
		staleSignIn();
		MainActivity main = mineTab();
		Waits.until("the logged-out tab", () -> main.findViewById(R.id.login_btn).getVisibility() == View.VISIBLE);
		// A stale token clears the saved user, so its user id reads 0.
		assertEquals(0, MyApplication.mUserInfo.getUserid());

		for (Class<? extends Activity> screen : Arrays.asList(MyCollectionActivity.class, MineCommentActivity.class,
				MineReleaseActivity.class, MyActivity.class, MyManagementActivity.class)) {
			// Each screen clears the saved login when it meets the stale token, so every screen
			// needs a new stale login first.
			staleSignIn();
			Activity shown = Robolectric.buildActivity(screen).setup().get();
			// peek leaves the intent queued for the get below, which asserts that it opens the
			// login screen.
			Waits.until(screen.getSimpleName() + " to open the login", () -> shadowOf(shown).peekNextStartedActivity() != null);
			assertEquals(LoginActivity.class.getName(), shadowOf(shown).getNextStartedActivity().getComponent().getClassName());
			assertEquals(0, MyApplication.mUserInfo.getUserid());
		}
	}

	/** A saved login whose token a later login on another device made stale. */
	static void staleSignIn() throws Exception {
		String phone = freshPhone();
		signIn(phone);
		// A second login by password issues a new token, and the one saved by signIn above goes
		// stale.
		call("user/Login", "phone", phone, "password", "abc123");
	}

	static android.support.v7.app.AlertDialog updateDialog() {
		// Returns the first support AlertDialog still showing, or null when no dialog is up.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof android.support.v7.app.AlertDialog && d.isShowing()) {
				return (android.support.v7.app.AlertDialog) d;
			}
		}
		return null;
	}

	static List<String> paths() throws Exception {
		List<String> paths = new ArrayList<>();
		// Server threads add to the request list while tests read it, so it is copied under its
		// own lock and the copy is returned.
		synchronized (BackendServer.start().requests) {
			for (BackendServer.Request r : BackendServer.start().requests) {
				paths.add(r.path);
			}
		}
		return paths;
	}
}
