/*
 * Opens forum threads the way the lists do and checks paging, the page wheel, replying and the
 * moderator delete. It also checks who is shown reply and delete. Threads and replies are made
 * through the backend first with the Forum helpers. open() waits until the page bar shows, which
 * marks the thread as loaded, and html() reads what the screen last put into its WebView.
 * Forum.signIn before open decides which user the screen sees.
 */
package com.pribevan.idongyang.view.interest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.pribevan.idongyang.R;
import com.pribevan.idongyang.Waits;
import com.pribevan.idongyang.server.BackendServer;
import com.pribevan.idongyang.utils.WheelView;
import com.pribevan.idongyang.view.mine.LoginActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** F3: a thread's pages, the page wheel, a reply, the moderator's delete; who may reply or delete. */
@RunWith(RobolectricTestRunner.class)
public class FuromDetailActivityTest {

	@BeforeClass
	public static void startBackend() throws Exception {
		BackendServer.start();
	}

	/** The thread as the lists open it. */
	static FuromDetailActivity open(int tid) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FuromDetailActivity.class)
				.putExtra("tid", tid + "").putExtra("furom_name", "美食天地");
		FuromDetailActivity thread = Robolectric.buildActivity(FuromDetailActivity.class, intent).setup().get();
		// The page bar becoming visible is the sign that the first page arrived.
		Waits.until("the thread", () -> thread.findViewById(R.id.page_lay).getVisibility() == View.VISIBLE);
		return thread;
	}

	static String text(FuromDetailActivity thread, int id) {
		return Forum.text(thread.getWindow().getDecorView(), id);
	}

	static String html(FuromDetailActivity thread) {
		// The thread body is rendered with loadDataWithBaseURL, and the shadow keeps the last data
		// passed to it.
		return shadowOf((WebView) thread.findViewById(R.id.fourm_item_webview)).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void pagesWheelReplyAndModeratorDelete() throws Exception {
		String[] me = Forum.poster();
		String title = Forum.unique("楼层");
		int tid = Forum.post(me, 12, title);
		// Floors 2 to 11 are ten replies after the opening post, which the screen spreads over two
		// pages.
		for (int floor = 2; floor <= 11; floor++) {
			Forum.call("interest/ReplyPost", "userid", me[0], "accesstoken", me[1], "tid", tid + "", "content", "第" + floor + "楼");
		}
		Forum.signIn(me);
		FuromDetailActivity thread = open(tid);
		assertEquals(title, text(thread, R.id.forum_detail_title));
		// Ten replies over two pages: floor 10 is on page 1 and floor 11 on page 2.
		assertEquals("10", text(thread, R.id.commnet_number));
		assertEquals("/2", text(thread, R.id.page_count));
		assertTrue(html(thread).contains("第10楼"));

		thread.findViewById(R.id.previous_page).performClick();
		// On page 1, previous only shows a toast; next on page 2 does the same below.
		assertEquals("已经是最前页", ShadowToast.getTextOfLatestToast());
		thread.findViewById(R.id.next_page).performClick();
		Waits.until("page 2", () -> html(thread).contains("第11楼"));
		assertEquals("2", text(thread, R.id.now_page));
		thread.findViewById(R.id.next_page).performClick();
		assertEquals("已经是最后页", ShadowToast.getTextOfLatestToast());

		thread.findViewById(R.id.select_page).performClick();
		((WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.wheelview)).setSeletion(0);
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
		Waits.until("page 1", () -> html(thread).contains("第10楼"));
		assertEquals("1", text(thread, R.id.now_page));

		thread.findViewById(R.id.comment).performClick();
		((EditText) thread.findViewById(R.id.write_comment_ed)).setText("我也来说两句");
		// Robolectric reports the focus only as set on it
		shadowOf(thread).setCurrentFocus(thread.findViewById(R.id.write_comment_ed));
		thread.findViewById(R.id.send_btn).performClick();
		// The reply raises the count from 10 to 11.
		Waits.until("the reply", () -> "11".equals(text(thread, R.id.commnet_number)));
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());

		// The seeded moderator account is shown the delete button, which the last test checks a
		// plain user is not.
		Forum.signIn(Forum.login("banzhu"));
		FuromDetailActivity moderated = open(tid);
		moderated.findViewById(R.id.del_btn).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Waits.until("the delete", moderated::isFinishing);
		assertEquals("已经删除帖子", ShadowToast.getTextOfLatestToast());
		// After the delete, the detail call no longer answers with code 1.
		assertNotEquals(1, Forum.call("interest/GetPostDetail", "tid", tid + "").get("code").getAsInt());
	}

	@Test
	public void aLinkNoAppOpensLeavesTheThreadShown() throws Exception {
		FuromDetailActivity thread = open(Forum.post(Forum.poster(), 12, Forum.unique("链接")));
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no app here opens weixin: links
		WebView page = (WebView) thread.findViewById(R.id.fourm_item_webview);
		// With checkActivities on, starting an activity that nothing handles throws. The client
		// must still report the URL as handled and leave the page up.
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "weixin://dl/chat"));
		assertEquals(View.VISIBLE, thread.findViewById(R.id.page_lay).getVisibility());
	}

	@Test
	public void replyNeedsALoginAndAForumAccountAndOnlyModeratorsSeeDelete() throws Exception {
		int tid = Forum.post(Forum.poster(), 12, Forum.unique("回复"));
		FuromDetailActivity thread = open(tid);
		thread.findViewById(R.id.comment).performClick();
		// Nobody is signed in yet, so reply opens the app login.
		assertEquals(LoginActivity.class.getName(), shadowOf(thread).getNextStartedActivity().getComponent().getClassName());

		// A user without a forum account gets no delete button, and reply asks for a forum login.
		Forum.signIn(Forum.user());
		thread = open(tid);
		assertEquals(View.GONE, thread.findViewById(R.id.del_btn).getVisibility());
		thread.findViewById(R.id.comment).performClick();
		assertEquals(BBSLoginActivity.class.getName(), shadowOf(thread).getNextStartedActivity().getComponent().getClassName());
	}
}
