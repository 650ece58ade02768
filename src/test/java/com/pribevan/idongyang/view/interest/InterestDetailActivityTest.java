/*
 * Checks the post detail screen for posts sent without a section. It covers opening a post from my
 * posts, collecting it, commenting and listing all comments. It also checks that a comment and a
 * collect still go out after a refused attempt. Posts are made through the backend, then the
 * screen is opened from MineReleaseActivity or directly by its newid extra. tap() sends real touch
 * events, so a button left unclickable after a refusal makes the later waits time out.
 */
package com.pribevan.idongyang.view.interest;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.pribevan.idongyang.R;
import com.pribevan.idongyang.Waits;
import com.pribevan.idongyang.server.BackendServer;
import com.pribevan.idongyang.view.info.InfoCommentAtivity;
import com.pribevan.idongyang.view.mine.MineReleaseActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** F4: a 新鲜事 opened from my posts: shown, collected, commented, all its comments; a comment or a collect after a refused one. */
@RunWith(RobolectricTestRunner.class)
public class InterestDetailActivityTest {

	@BeforeClass
	public static void startBackend() throws Exception {
		BackendServer.start();
	}

	@Test
	public void loadCollectCommentAndAllComments() throws Exception {
		String[] me = Forum.user();
		String title = Forum.unique("新鲜事");
		// The only content is an img tag with a size and URL, so the grid below shows one picture.
		Forum.call("interest/SendPost", "userid", me[0], "accesstoken", me[1], "title", title,
				"content", "[img=160,90]https://app.example:8080/pic/news_1001.png[/img]");
		Forum.signIn(me);
		MineReleaseActivity mine = Robolectric.buildActivity(MineReleaseActivity.class).setup().get();
		ListView posts = (ListView) mine.findViewById(R.id.mine_release_fresh_list);
		Waits.until("my posts", () -> Waits.texts(posts).contains(title));
		posts.performItemClick(null, 1, 0);
		InterestDetailActivity detail = Forum.next(mine, InterestDetailActivity.class);
		View screen = detail.getWindow().getDecorView();
		Waits.until("the post", () -> title.equals(Forum.text(screen, R.id.interest_title)));
		// A new post starts with no comments.
		assertEquals("0", Forum.text(screen, R.id.comment_num));
		assertEquals(1, ((GridView) detail.findViewById(R.id.interest_gridview)).getAdapter().getCount());

		detail.findViewById(R.id.collection_lay).performClick();
		Waits.until("collected", () -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));

		EditText box = (EditText) detail.findViewById(R.id.write_comment_ed);
		box.setText("好看");
		shadowOf(detail).setCurrentFocus(box); // Robolectric reports the focus only as set on it
		detail.findViewById(R.id.send_btn).performClick();
		// The count goes from 0 to 1, then the comment must also appear in the list.
		Waits.until("the comment", () -> "1".equals(Forum.text(screen, R.id.comment_num)));
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		Waits.until("the comment shown", () -> Waits.texts(detail.findViewById(R.id.info_detail_list)).contains("好看"));

		// comment_lay opens the full comment screen, which must load the same comment.
		detail.findViewById(R.id.comment_lay).performClick();
		InfoCommentAtivity all = Forum.next(detail, InfoCommentAtivity.class);
		Waits.until("all comments", () -> Waits.texts(all.findViewById(R.id.info_detail_comment_list)).contains("好看"));
	}

	/** Taps as a finger does, which a view no longer clickable ignores. */
	static void tap(View view) {
		long now = SystemClock.uptimeMillis();
		// Down then up at (1,1) with the same timestamp; the view turns this into a click only
		// while it is clickable.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
		// Runs the click the view posts to the main looper on ACTION_UP.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aCommentOrACollectGoesOutAfterARefusedOne() throws Exception {
		String[] me = Forum.user();
		String title = Forum.unique("新鲜事");
		Forum.call("interest/SendPost", "userid", me[0], "accesstoken", me[1], "title", title, "content", "没有评论");
		// The id of the newest of my type-1 posts, which is the one just sent.
		String id = Forum.call("user/GetMPost", "userid", me[0], "accesstoken", me[1], "type", "1")
				.getAsJsonArray("postlist").get(0).getAsJsonObject().get("id").getAsString();
		Forum.signIn(me);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), InterestDetailActivity.class).putExtra("newid", id);
		InterestDetailActivity detail = Robolectric.buildActivity(InterestDetailActivity.class, intent).setup().get();
		View screen = detail.getWindow().getDecorView();
		Waits.until("the post", () -> title.equals(Forum.text(screen, R.id.interest_title)));
		EditText box = (EditText) detail.findViewById(R.id.write_comment_ed);
		shadowOf(detail).setCurrentFocus(box);
		// With the box empty, the send is refused with a toast.
		tap(detail.findViewById(R.id.send_btn));
		Waits.until("the refusal", () -> "请输入评论内容".equals(ShadowToast.getTextOfLatestToast()));

		box.setText("再评一次");
		// The same button tapped again must now send the comment.
		tap(detail.findViewById(R.id.send_btn));
		Waits.until("the comment", () -> "1".equals(Forum.text(screen, R.id.comment_num)));

		Forum.call("user/DeletePost", "userid", me[0], "accesstoken", me[1], "postid", id); // deleted from another phone
		// Two collects, each refused by the server; the second shows the first refusal left the
		// button usable. The toast log is reset each time, so each wait needs a fresh toast.
		for (int i = 0; i < 2; i++) {
			ShadowToast.reset();
			tap(detail.findViewById(R.id.collection_lay));
			Waits.until("the refused collect", () -> "内容不存在或已被删除".equals(ShadowToast.getTextOfLatestToast()));
		}
	}
}
