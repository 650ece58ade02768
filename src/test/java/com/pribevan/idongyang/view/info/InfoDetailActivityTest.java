/*
 * Tests InfoDetailActivity, the news detail opened from a row of the news tab's first channel. It
 * covers the article and its web body, comment pages of ten with their refresh, the failure view
 * and its reload, comments, replies and likes, collecting, and sharing from the header buttons and
 * the text-size dialog. open() waits for the title, so each test starts from a loaded article. The
 * list helpers read through the adapter past the header views, so index 0 is always the first
 * comment.
 */
package com.pribevan.idongyang.view.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pribevan.idongyang.MyApplication;
import com.pribevan.idongyang.R;
import com.pribevan.idongyang.common.Constants;
import com.pribevan.idongyang.Waits;
import com.pribevan.idongyang.server.BackendServer;
import com.pribevan.idongyang.view.base.MainActivity;
import com.pribevan.idongyang.view.mine.LoadFailActivity;
import com.pribevan.idongyang.view.mine.LoginActivity;
import com.pribevan.idongyang.wxapi.WXEntryActivity;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** N5-N8: a news item's detail, its comments, collecting and sharing it. */
@RunWith(RobolectricTestRunner.class)
public class InfoDetailActivityTest {

	@BeforeClass
	public static void startBackend() throws Exception {
		BackendServer.start();
	}

	/** The detail of the first channel's row, opened from the news tab and loaded. */
	private static ActivityController<InfoDetailActivity> open(int row) throws Exception {
		// The click only records the intent. The detail is built from it so the test holds a
		// controller for pause, resume and newIntent.
		MainActivity main = Screens.main().get();
		Screens.row((RecyclerView) main.findViewById(R.id.content_rv), row).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		ActivityController<InfoDetailActivity> detail = Robolectric.buildActivity(InfoDetailActivity.class, intent).setup();
		TextView title = (TextView) detail.get().findViewById(R.id.info_detail_title);
		// A non-empty title marks the article answer as applied.
		Waits.until("the article", () -> title.getText().length() > 0);
		return detail;
	}

	/** The comment at index i of the list, as the list shows it. */
	private static View row(ListView list, int i) {
		// getView with a null convertView builds the row afresh from the adapter's data, even if
		// the list has not laid out.
		return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
	}

	private static List<String> comment(ListView list, int i) {
		return Waits.texts(row(list, i));
	}

	/** How many comments the list shows. */
	private static int comments(ListView list) {
		// With one header and one footer, a list count of 12 means 10 comments.
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Scrolls to the last comment, which asks for the next page. */
	private static void more(ListView list) {
		// Selecting the row just before the footer and laying out brings the last comment on
		// screen, which asks for the next page.
		list.setSelection(list.getCount() - list.getFooterViewsCount() - 1);
		Screens.layout(list);
	}

	private static void send(InfoDetailActivity detail, String text) {
		Screens.type(detail, R.id.write_comment_ed, text, R.id.send_btn);
	}

	/** N5: article, comments and their next page, text size, links opened outside. */
	@Test
	public void article() throws Exception {
		// Eleven comments are one more than a page of ten, so the first page is full and "more"
		// must bring the eleventh.
		for (int i = 0; i < 11; i++) {
			Screens.call("news/Comment", "newid", "1008", "type", "1", "content", "第" + i + "条");
		}
		InfoDetailActivity detail = open(10).get();
		assertEquals("市民文化节群众舞蹈大赛落幕", ((TextView) detail.findViewById(R.id.info_detail_title)).getText().toString());
		WebView web = (WebView) detail.findViewById(R.id.new_detail_webview);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("三十支队伍同台竞技"));
		ListView list = (ListView) detail.findViewById(R.id.info_detail_list);
		assertEquals(10, comments(list));

		more(list);
		Waits.until("the next page", () -> comments(list) > 10);
		// Newest come first, so the oldest, 第0条, is the one left for page two at index 10.
		assertTrue(comment(list, 10).contains("第0条"));

		detail.findViewById(R.id.set_textsize).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.big).performClick();
		// Choosing big in the text-size dialog sets the web view's zoom to 120.
		assertEquals(120, web.getSettings().getTextZoom());

		// Calling the client's shouldOverrideUrlLoading directly acts as a tapped link. The detail
		// must hand the link to an ACTION_VIEW intent.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://news.example/1008");
		Intent link = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://news.example/1008", link.getDataString());
		assertFalse(Screens.cursorLeftOpen(InfoDetailActivity.class));
	}

	/** N5: a pull refresh, or coming back, brings the first page of comments again; "more" then brings the second. */
	@Test
	public void moreCommentsAfterARefreshAndAfterComingBack() throws Exception {
		ActivityController<InfoDetailActivity> screen = open(3);
		InfoDetailActivity detail = screen.get();
		// These comments are added after the screen loaded, so only a refresh can show them, with
		// the newest, 刷新后10, first.
		for (int i = 0; i < 11; i++) {
			Screens.call("news/Comment", "newid", detail.getIntent().getStringExtra("newid"), "type", "1", "content", "刷新后" + i);
		}
		ListView list = (ListView) detail.findViewById(R.id.info_detail_list);
		// A downward drag on the list starts the pull refresh.
		Waits.drag(list, 10, 10, 10, 400);
		Waits.until("the refreshed comments", () -> comments(list) == 10 && Waits.texts(row(list, 0)).contains("刷新后10"));

		more(list);
		Waits.until("the next page", () -> comments(list) > 10);
		int twoPages = comments(list);

		// Pausing and resuming must reload page 1 alone. The next "more" must then reach the same
		// total as before, so no page is skipped or loaded twice.
		screen.pause().resume();
		Waits.until("page 1 again", () -> comments(list) == 10);
		more(list);
		Waits.until("page 2 again", () -> comments(list) > 10);
		assertEquals(twoPages, comments(list));
	}

	/** N5: a news opened with the server unreachable shows the failure view; tapping it, with the server back, loads the news. */
	@Test
	public void theFailureViewReloadsTheNews() throws Exception {
		MainActivity main = Screens.main().get();
		Screens.row((RecyclerView) main.findViewById(R.id.content_rv), 3).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		// The comment is seeded before the screen opens, so seeing it after the reload proves the
		// comments were fetched as well.
		Screens.call("news/Comment", "newid", intent.getStringExtra("newid"), "type", "1", "content", "重新加载后可见");
		InfoDetailActivity[] detail = new InfoDetailActivity[1];
		// The activity is created inside the block, so its first load fails and toasts. The
		// network returns when the block ends.
		Waits.withoutNetwork(() -> {
			detail[0] = Robolectric.buildActivity(InfoDetailActivity.class, intent).setup().get();
			Waits.until("the failure", () -> "网络连接失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
		});
		ListView list = (ListView) detail[0].findViewById(R.id.info_detail_list);
		LoadFailActivity failure = (LoadFailActivity) detail[0].findViewById(R.id.load_fail_layout);
		// Layout is run so that isShown reflects the views' current visibility.
		Screens.layout(list);
		assertTrue(failure.isShown());

		// Tapping the failure view's text retries the load. With the network back, the title
		// fills, the failure view hides and the seeded comment shows.
		failure.getmText().performClick();
		TextView title = (TextView) detail[0].findViewById(R.id.info_detail_title);
		Waits.until("the article", () -> title.getText().length() > 0);
		Screens.layout(list);
		assertTrue(title.isShown());
		assertFalse(failure.isShown());
		assertTrue(comment(list, 0).contains("重新加载后可见"));
	}

	/** N5: a more, then a pull, failing without network end their spinners: with the network back the next more and pull load. */
	@Test
	public void failedMoreAndPull() throws Exception {
		MainActivity main = Screens.main().get();
		Screens.row((RecyclerView) main.findViewById(R.id.content_rv), 1).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		String newid = intent.getStringExtra("newid");
		// Eleven comments leave one for page two, so the failed "more" has something left to
		// fetch.
		for (int i = 0; i < 11; i++) {
			Screens.call("news/Comment", "newid", newid, "type", "1", "content", "断网前" + i);
		}
		InfoDetailActivity detail = Robolectric.buildActivity(InfoDetailActivity.class, intent).setup().get();
		ListView list = (ListView) detail.findViewById(R.id.info_detail_list);
		Waits.until("the comments", () -> comments(list) == 10);
		Waits.withoutNetwork(() -> {
			more(list);
			Waits.until("the failed more", () -> "网络连接失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
		});
		// If the failed request had left loading on, this "more" would not fetch and the wait
		// would time out.
		more(list);
		Waits.until("the next page", () -> comments(list) > 10);

		// The list goes back to the top so the drag reaches the pull refresh.
		list.setSelection(0);
		Screens.layout(list);
		Waits.withoutNetwork(() -> {
			// The toast is reset so the wait sees only the toast from the failed pull, not the
			// earlier failed "more".
			ShadowToast.reset();
			Waits.drag(list, 10, 10, 10, 400);
			Waits.until("the failed pull", () -> ShadowToast.getTextOfLatestToast() != null);
		});
		Screens.call("news/Comment", "newid", newid, "type", "1", "content", "联网后");
		Waits.drag(list, 10, 10, 10, 400);
		Waits.until("the refreshed comments", () -> comment(list, 0).contains("联网后"));
	}

	/** N5: a news the server no longer has: its refusal takes the loading dialog away. */
	@Test
	public void removedNews() throws Exception {
		MainActivity main = Screens.main().get();
		// The id 9999 names no news on the backend. Screens.loading reports whether the loading
		// dialog is still showing.
		Robolectric.buildActivity(InfoDetailActivity.class, new Intent(main, InfoDetailActivity.class).putExtra("newid", "9999")).setup();
		Waits.until("the dialog gone", () -> !Screens.loading());
		assertEquals("该新闻不存在或已被删除", ShadowToast.getTextOfLatestToast());
	}

	/** N6: a comment, a reply to it and a like, each shown in the list. */
	@Test
	public void commentReplyLike() throws Exception {
		InfoDetailActivity detail = open(9).get();
		ListView list = (ListView) detail.findViewById(R.id.info_detail_list);
		send(detail, "沃柑真甜");
		Waits.until("the comment", () -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(comment(list, 0).contains("沃柑真甜"));
		// A comment sent while signed out is shown under the guest name 游客.
		assertTrue(comment(list, 0).contains("游客"));

		// The long-click listener is called directly with the position of comment 0, offset by the
		// header. The dialog's comment_icon turns the next send into a reply, shown as "@游客:" in
		// name_tv.
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), list.getHeaderViewsCount(), 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.comment_icon).performClick();
		assertEquals("@游客:", ((TextView) detail.findViewById(R.id.name_tv)).getText().toString());
		send(detail, "已下单");
		Waits.until("the reply", () -> comment(list, 0).contains("已下单"));

		// A like raises the count to 1 and swaps the thumb to the thumb_orange resource.
		row(list, 0).findViewById(R.id.like_lay).performClick();
		Waits.until("the like", () -> "1".equals(((TextView) row(list, 0).findViewById(R.id.like_num)).getText().toString()));
		ImageView thumb = (ImageView) row(list, 0).findViewById(R.id.like_pic);
		assertEquals(R.mipmap.thumb_orange, shadowOf(thumb.getDrawable()).getCreatedFromResId());
		assertFalse(Screens.cursorLeftOpen(InfoDetailActivity.class));
	}

	/** N7: a signed-in user collects the news and uncollects it. */
	@Test
	public void collect() throws Exception {
		Screens.signIn();
		InfoDetailActivity detail = open(8).get();
		// One image shows the collected state: have_col_pic after collecting and hear_zan_pic
		// after uncollecting.
		ImageView pic = (ImageView) detail.findViewById(R.id.info_zan_pic);
		detail.findViewById(R.id.collection_lay).performClick();
		Waits.until("collected", () -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(R.mipmap.have_col_pic, shadowOf(pic.getDrawable()).getCreatedFromResId());
		detail.findViewById(R.id.collection_lay).performClick();
		Waits.until("uncollected", () -> "收藏取消".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(R.mipmap.hear_zan_pic, shadowOf(pic.getDrawable()).getCreatedFromResId());
	}

	/** N8: the link the backend gives is shared to WeChat, QQ and Weibo. */
	@Test
	public void share() throws Exception {
		// Both share apps are installed as packages so the share buttons find them.
		for (String app : new String[] {"com.tencent.mm", "com.tencent.mobileqq"}) {
			PackageInfo info = new PackageInfo();
			info.packageName = app;
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
		}
		ActivityController<InfoDetailActivity> controller = open(7);
		InfoDetailActivity detail = controller.get();
		// The expected link holds id 1005, the item behind row 7, and Constants.REGION.
		String link = "https://share.app.example:8080/zhebao/getNewsHtml?newid=1005&region=" + Constants.REGION;

		// lastShare is cleared so the wait sees only this share.
		WXAPIFactory.lastShare = null;
		detail.findViewById(R.id.share_weixinfriends).performClick();
		Waits.until("the WeChat share", () -> WXAPIFactory.lastShare != null);
		assertEquals(link, ((com.tencent.mm.sdk.modelmsg.WXWebpageObject) WXAPIFactory.lastShare.message.mediaObject).webpageUrl);
		// Starting WXEntryActivity delivers the share's answer, which toasts share_success.
		Screens.next(detail, WXEntryActivity.class);
		assertEquals(detail.getString(R.string.share_success), ShadowToast.getTextOfLatestToast());

		ShadowToast.reset();
		detail.findViewById(R.id.share_qq).performClick();
		Waits.until("the QQ answer", () -> detail.getString(R.string.share_success).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(link, QQShare.lastParams.getString("targetUrl"));

		detail.findViewById(R.id.share_weibo).performClick();
		// The third share's result comes back by handing the started intent to newIntent, and the
		// activity answers with the success toast.
		controller.newIntent(shadowOf(detail).getNextStartedActivity());
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
	}

	/** N8: the share tab of the text-size dialog shares as the header's row does. */
	@Test
	public void shareFromTheDialogsShareTab() throws Exception {
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
		InfoDetailActivity detail = open(5).get();
		detail.findViewById(R.id.set_textsize).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.set_share).performClick();
		// lastShare is cleared after switching to the share tab. The click repeats inside the wait
		// until a share is recorded, in case the tab is not ready at the first click.
		WXAPIFactory.lastShare = null;
		Waits.until("the share", () -> {
			dialog.findViewById(R.id.share_weixin_circle).performClick();
			return WXAPIFactory.lastShare != null;
		});
		// The circle button shares to the timeline scene with the same news link, and the dialog
		// must be closed afterwards.
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, WXAPIFactory.lastShare.scene);
		assertEquals("https://share.app.example:8080/zhebao/getNewsHtml?newid=" + detail.getIntent().getStringExtra("newid")
				+ "&region=" + Constants.REGION, ((WXWebpageObject) WXAPIFactory.lastShare.message.mediaObject).webpageUrl);
		assertFalse(dialog.isShowing());
	}

	/** The checks: an empty comment, a second like, collecting while signed out. */
	@Test
	public void checks() throws Exception {
		Screens.call("news/Comment", "newid", "1004", "type", "1", "content", "竹编好看");
		InfoDetailActivity detail = open(6).get();
		// An empty comment is refused with a toast.
		send(detail, "");
		assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());

		ListView list = (ListView) detail.findViewById(R.id.info_detail_list);
		row(list, 0).findViewById(R.id.like_lay).performClick();
		// The like is stored in the local comment_list table. Once that row exists, a second like
		// on the same comment is refused with a toast.
		Waits.until("the like", () -> MyApplication.mDB.query("SELECT * FROM comment_list").getCount() == 1);
		row(list, 0).findViewById(R.id.like_lay).performClick();
		assertEquals("该评论已赞过", ShadowToast.getTextOfLatestToast());

		detail.findViewById(R.id.collection_lay).performClick();
		// Collecting while signed out opens LoginActivity.
		Screens.next(detail, LoginActivity.class);
	}
}
