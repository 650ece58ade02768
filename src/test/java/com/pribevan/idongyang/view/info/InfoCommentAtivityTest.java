/*
 * Tests InfoCommentAtivity in the two ways it is opened. From a news detail it lists that news
 * item's comments. From an InterestDetailActivity it pages a post's replies, five to the first
 * page. In both modes a sent comment appears first and raises the count in the header. Comments
 * and posts are seeded through Screens.call before the screens open.
 */
package com.pribevan.idongyang.view.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.pribevan.idongyang.R;
import com.pribevan.idongyang.Waits;
import com.pribevan.idongyang.result.model.UserInfo;
import com.pribevan.idongyang.server.BackendServer;
import com.pribevan.idongyang.view.base.MainActivity;
import com.pribevan.idongyang.view.interest.InterestDetailActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** N10: the full comment list of a news item and of a forum post (新鲜事). */
@RunWith(RobolectricTestRunner.class)
public class InfoCommentAtivityTest {

	@BeforeClass
	public static void startBackend() throws Exception {
		BackendServer.start();
	}

	/**
	 * The adapter's count includes the header and footer views, so they are subtracted to count
	 * comments only.
	 */
	private static int rows(ListView list) {
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/**
	 * The first comment sits right after the header views, so its position equals the header
	 * count. getView builds a fresh row rather than reading a laid-out child.
	 */
	private static String first(ListView list) {
		return ((TextView) list.getAdapter().getView(list.getHeaderViewsCount(), null, list)
				.findViewById(R.id.comment_detail)).getText().toString();
	}

	private static void send(InfoCommentAtivity comments, String text) {
		Screens.type(comments, R.id.info_detail_comment_write_ed, text, R.id.send_btn);
	}

	/** News mode, from the news detail's comment button: the list and a new comment. */
	@Test
	public void newsComments() throws Exception {
		// The comment is seeded on news 1003 before the screen opens, and row 5 of the news list
		// opens that item.
		Screens.call("news/Comment", "newid", "1003", "type", "1", "content", "大师了不起");
		MainActivity main = Screens.main().get();
		Screens.row((RecyclerView) main.findViewById(R.id.content_rv), 5).performClick();
		InfoDetailActivity detail = Screens.next(main, InfoDetailActivity.class);
		detail.findViewById(R.id.comment_lay).performClick();
		InfoCommentAtivity comments = Screens.next(detail, InfoCommentAtivity.class);
		ListView list = (ListView) comments.findViewById(R.id.info_detail_comment_list);
		Waits.until("the comments", () -> rows(list) > 0);
		assertEquals("大师了不起", first(list));

		send(comments, "想去看看");
		Waits.until("the new comment", () -> "想去看看".equals(first(list)));
		String count = ((TextView) comments.findViewById(R.id.comment_list_num)).getText().toString();
		// The count is checked only to be a positive number, since the item may hold other
		// comments besides this one.
		assertTrue(count, count.matches("评论 [1-9]\\d*"));
	}

	/** Forum mode, from a post's comment button: pages of comments and a new one. */
	@Test
	public void postComments() throws Exception {
		UserInfo me = Screens.signIn();
		// userid and accesstoken are passed as key and value pairs to each call that needs the
		// signed-in user.
		String[] token = {"userid", "" + me.getUserid(), "accesstoken", me.getAccesstoken()};
		Screens.call("interest/SendPost", token[0], token[1], token[2], token[3], "title", "周末去哪", "content", "求推荐");
		// The first entry of postlist is taken as the post just sent.
		String postid = Screens.call("user/GetMPost", token[0], token[1], token[2], token[3], "type", "1")
				.getAsJsonArray("postlist").get(0).getAsJsonObject().get("id").getAsString();
		for (int i = 0; i < 6; i++) {
			Screens.call("interest/Reply", "postid", postid, "content", "去横店" + i);
		}
		Screens.main();
		InterestDetailActivity post = Robolectric.buildActivity(InterestDetailActivity.class,
				new Intent().putExtra("newid", postid)).setup().get();
		post.findViewById(R.id.comment_lay).performClick();
		InfoCommentAtivity comments = Screens.next(post, InfoCommentAtivity.class);
		ListView list = (ListView) comments.findViewById(R.id.info_detail_comment_list);
		// Six replies come as a first page of five with the newest, 去横店5, on top. Selecting the
		// last comment row and laying out asks for the second page with the sixth.
		Waits.until("the comments", () -> rows(list) == 5);
		assertEquals("去横店5", first(list));
		list.setSelection(list.getCount() - list.getFooterViewsCount() - 1);
		Screens.layout(list);
		Waits.until("the next page", () -> rows(list) == 6);

		send(comments, "去东阳");
		Waits.until("the new comment", () -> "去东阳".equals(first(list)));
		// Six replies plus the new comment make 7.
		assertEquals("评论 7", ((TextView) comments.findViewById(R.id.comment_list_num)).getText().toString());
	}
}
