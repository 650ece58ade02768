/*
 * Robolectric tests drive the special-topic screen against the local backend, reaching it from the
 * main screen's news list or by starting it with a topic id. Each test opens the main screen
 * through Screens.main, waits on the list's adapter with Waits.until, then checks rows, toasts and
 * the activity started next. Sharing tests first register a package named com.tencent.mm with the
 * shadow package manager. Tests that make the backend refuse a route swap a handler in with
 * server.route and restore the returned one in finally, so later tests get real answers again.
 */
package com.pribevan.idongyang.view.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pribevan.idongyang.R;
import com.pribevan.idongyang.Waits;
import com.pribevan.idongyang.server.BackendServer;
import com.pribevan.idongyang.view.base.MainActivity;
import com.pribevan.idongyang.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import in.srain.cube.views.ptr.PtrFrameLayout;

/** N9: a special topic's news, its comments and sharing it. */
@RunWith(RobolectricTestRunner.class)
public class SpecialActivityTest {

	/**
	 * Runs once for the class; tests that reroute the backend call start again to get the server
	 * to change.
	 */
	@BeforeClass
	public static void startBackend() throws Exception {
		BackendServer.start();
	}

	/**
	 * Reads the TextView with the given id inside the row at position, so it fits titles, comment
	 * text and like counts alike.
	 */
	private static String text(RecyclerView list, int position, int id) {
		return ((TextView) Screens.row(list, position).findViewById(id)).getText().toString();
	}

	/**
	 * Screens.type also sets the shadow's current focus on the field before typing and tapping
	 * send.
	 */
	private static void send(SpecialActivity special, String text) {
		Screens.type(special, R.id.comment_et, text, R.id.send_btn);
	}

	/** N9: top news first; a comment, a reply and a like; the next page of news; a share. */
	@Test
	public void special() throws Exception {
		// Registers a package under WeChat's package name, so the share tap later in this test can
		// open WXEntryActivity.
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
		MainActivity main = Screens.main().get();
		// Row 2 of the first channel's list is special 2001, as the news tab's openByType test
		// checks.
		Screens.row((RecyclerView) main.findViewById(R.id.content_rv), 2).performClick();
		SpecialActivity special = Screens.next(main, SpecialActivity.class);
		RecyclerView list = (RecyclerView) special.findViewById(R.id.content_rv);
		// Rows 0 to 9 hold news and row 10 the 更多 row, so a count above 10 means the first page is
		// in.
		Waits.until("the news", () -> list.getAdapter().getItemCount() > 10);
		assertEquals("木雕大师讲述六十年从艺路", text(list, 0, R.id.title_tv));
		assertEquals("东阳木雕文化节今日开幕", text(list, 1, R.id.title_tv));

		// An empty comment is answered with the toast 请输入评论.
		send(special, "");
		assertEquals("请输入评论", ShadowToast.getTextOfLatestToast());
		send(special, "专题做得好");
		Waits.until("the comment", () -> list.getAdapter().getItemCount() > 11);
		assertEquals("专题做得好", text(list, 11, R.id.content_tv));
		// The long click opens a dialog whose comment icon turns the next send into a reply, shown
		// in the bar as @游客:.
		Screens.row(list, 11).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.comment_iv).performClick();
		View bar = (View) special.findViewById(R.id.comment_et).getParent();
		assertEquals("@游客:", ((TextView) bar.findViewById(R.id.name_tv)).getText().toString());
		send(special, "同意");
		Waits.until("the reply", () -> Waits.texts(Screens.row(list, 11)).contains("同意"));
		Screens.row(list, 11).findViewById(R.id.praise_ll).performClick();
		Waits.until("the like", () -> "1".equals(text(list, 11, R.id.count_tv)));

		// After 更多, row 10 holds the next page's first news and row 11 the share button.
		Screens.row(list, 10).findViewById(R.id.tv_more).performClick();
		Waits.until("the next page", () -> Screens.row(list, 10).findViewById(R.id.title_tv) != null);
		assertEquals("东阳婺剧团新编大戏首演", text(list, 10, R.id.title_tv));
		Screens.row(list, 11).findViewById(R.id.share_weixinfriends).performClick();
		Screens.next(special, WXEntryActivity.class);
		// The shared link names special 2001 and region 1.
		assertEquals("https://share.app.example:8080/zhebao/getNewsSpecailHtml?special=2001&region=1",
				((WXWebpageObject) WXAPIFactory.lastShare.message.mediaObject).webpageUrl);
		assertFalse(Screens.cursorLeftOpen(SpecialActivity.class));
	}

	/** A pull the server refuses keeps the paging: 更多 then brings the next page of news and the end of the list the next page of comments, not the first again. */
	@Test
	public void moreAfterARefusedPull() throws Exception {
		// Eleven comments posted before the screen opens are more than one comment page, so the
		// last one, 拒绝前0, arrives only with the next comment page.
		for (int i = 0; i < 11; i++) {
			Screens.call("news/Comment", "newid", "2001", "type", "2", "content", "拒绝前" + i);
		}
		MainActivity main = Screens.main().get();
		Screens.row((RecyclerView) main.findViewById(R.id.content_rv), 2).performClick();
		SpecialActivity special = Screens.next(main, SpecialActivity.class);
		RecyclerView list = (RecyclerView) special.findViewById(R.id.content_rv);
		Waits.until("the news and comments", () -> list.getAdapter().getItemCount() > 20);
		PtrFrameLayout ptr = (PtrFrameLayout) special.findViewById(R.id.ptr_fl);
		ptr.setDurationToClose(0);
		ptr.setDurationToCloseHeader(0);
		BackendServer server = BackendServer.start();
		// Both routes answer with error code 2; the wait ends on the comments' toast 评论繁忙.
		BackendServer.Handler news = server.route("news/GetSpecialNews", request -> BackendServer.error(2, "系统繁忙"));
		BackendServer.Handler comments = server.route("news/GetComment", request -> BackendServer.error(2, "评论繁忙"));
		try {
			ptr.autoRefresh();
			Waits.until("the refusals", () -> "评论繁忙".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			server.route("news/GetSpecialNews", news);
			server.route("news/GetComment", comments);
		}
		// A pull that reset the paging would bring page 1 again here; row 10 must hold the second
		// page's first news.
		Screens.row(list, 10).findViewById(R.id.tv_more).performClick();
		Waits.until("the next page", () -> Screens.row(list, 10).findViewById(R.id.title_tv) != null);
		assertEquals("东阳婺剧团新编大戏首演", text(list, 10, R.id.title_tv));

		Screens.row(list, 0);
		list.scrollBy(0, 100000);
		Waits.until("the next comments", () -> Screens.row(list, 22).findViewById(R.id.content_tv) != null);
		assertEquals("拒绝前0", text(list, 22, R.id.content_tv));
	}

	/** A special with no news marked top: under the header every news shows, and each opens its own detail. */
	@Test
	public void specialWithoutTop() throws Exception {
		MainActivity main = Screens.main().get();
		// Started directly with special 2003, which has no top news, so news begin right under the
		// header at row 1.
		SpecialActivity special = Robolectric.buildActivity(SpecialActivity.class,
				new Intent(main, SpecialActivity.class).putExtra("id", "2003")).setup().get();
		RecyclerView list = (RecyclerView) special.findViewById(R.id.content_rv);
		Waits.until("the news", () -> list.getAdapter().getItemCount() >= 3);
		assertEquals("东阳婺剧团新编大戏首演", text(list, 1, R.id.title_tv));
		assertEquals("卢宅景区开放夜间参观", text(list, 2, R.id.title_tv));
		Screens.row(list, 1).performClick();
		assertEquals("1012", shadowOf(special).getNextStartedActivity().getStringExtra("newid"));
	}

	/** A special whose news all fit on one page is shared from the row under them. */
	@Test
	public void shareOnePageSpecial() throws Exception {
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
		MainActivity main = Screens.main().get();
		RecyclerView news = (RecyclerView) main.findViewById(R.id.content_rv);
		// Channel row 1 is 本地; its list has six rows, and row 5 opens a special whose news fit on
		// one page.
		Screens.row((RecyclerView) main.findViewById(R.id.id_recyclerview), 1).performClick();
		Waits.until("本地's news", () -> news.getAdapter().getItemCount() == 6);
		Screens.row(news, 5).performClick();
		SpecialActivity special = Screens.next(main, SpecialActivity.class);
		RecyclerView list = (RecyclerView) special.findViewById(R.id.content_rv);
		Waits.until("the news", () -> list.getAdapter().getItemCount() >= 3);
		Screens.row(list, 2).findViewById(R.id.share_weixinfriends).performClick();
		Screens.next(special, WXEntryActivity.class);
	}
}
