/*
 * Drives the forum tab of MainActivity and the section screen through Robolectric against a
 * backend started once for the class. Each test posts threads under fresh titles, so rows can be
 * found by their text whatever earlier tests left behind. The helpers find a row by its texts
 * (shown), scroll until a row appears (scrollTo), reach the tab's two pager pages (tab, page) and
 * start a pull-to-refresh with its timings zeroed (pull). The tests check paging, refresh, picture
 * binding, opening a thread and managing sections. They also check that a refresh that fails or is
 * refused leaves the next page unchanged, counted by binding every adapter position in rows.
 */
package com.pribevan.idongyang.view.interest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.google.gson.JsonObject;
import com.pribevan.idongyang.R;
import com.pribevan.idongyang.Waits;
import com.pribevan.idongyang.custom_views.AnimPtrFrameLayout;
import com.pribevan.idongyang.server.BackendServer;
import com.pribevan.idongyang.server.Seed;
import com.pribevan.idongyang.view.base.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * F1, F2, F5: the forum tab's hot posts, my sections with a section's posts (a picture, paging, back
 * from a thread, a refused refresh), managing my sections.
 */
@RunWith(RobolectricTestRunner.class)
public class InterestFragmentTest {

	/**
	 * Runs once before the class's tests, since every test here sends requests to this backend.
	 */
	@BeforeClass
	public static void startBackend() throws Exception {
		BackendServer.start();
	}

	/** The shown row whose texts include the text, or null. */
	static View shown(RecyclerView list, String text) {
		// Only attached children are checked, so a row that is scrolled out of view or not yet
		// laid out yields null, which scrollTo and the waits rely on.
		for (int i = 0; i < list.getChildCount(); i++) {
			// contains on the row's list of texts needs the text to equal one whole text of the
			// row, not just a part of one.
			if (Waits.texts(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/** Scrolls the list down, a page at a time as it loads, until the text shows. */
	static View scrollTo(RecyclerView list, String text) throws Exception {
		// Each check scrolls 100 pixels further before looking, so reaching the end of the list
		// can bring in the next page and the text can show up on a later check.
		Waits.until(text, () -> {
			list.scrollBy(0, 100);
			return shown(list, text) != null;
		});
		// The row is looked up again after the wait, because the wait's condition only reports
		// whether it was shown.
		return shown(list, text);
	}

	/** The forum tab's view (the news tab has views with the same ids). */
	static View tab(MainActivity main) {
		// Looking the fragment up by its tag keeps the search inside the forum tab, where
		// findViewById on the activity could return the news tab's view with the same id.
		return main.getSupportFragmentManager().findFragmentByTag("interest").getView();
	}

	/** The forum tab's page: 0 hot posts, 1 my sections. */
	static RecyclerView page(MainActivity main, int index) {
		// Takes the pager's child at the index, so both pages must be attached as children in this
		// order.
		return (RecyclerView) ((ViewPager) tab(main).findViewById(R.id.vp)).getChildAt(index);
	}

	/** The main screen on its forum tab. */
	static MainActivity forumTab() throws Exception {
		// setup() takes the activity through create, start and resume, and makes it visible.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.interest_layout).performClick();
		// Idling the main looper runs the work the click posted to the main thread, so the forum
		// tab's fragment exists when tab() looks it up.
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/** Threads title-1 to title-n in the section, title-n the newest; returns the title, new to the backend. */
	static String threads(String[] by, int fid, String prefix, int n) throws Exception {
		String title = Forum.unique(prefix);
		// Posting 1 to n in order makes title-n the newest: for n = 6 the titles run from title-1,
		// the oldest, to title-6.
		for (int i = 1; i <= n; i++) {
			Forum.post(by, fid, title + "-" + i);
		}
		return title;
	}

	/** Pulls the list down to refresh; the frozen test clock can't run the header's animations. */
	static AnimPtrFrameLayout pull(View layout) {
		// The cast needs the view passed to be an AnimPtrFrameLayout, such as ptr_fl or
		// forum_animlayout.
		AnimPtrFrameLayout pull = (AnimPtrFrameLayout) layout;
		// With every duration set to zero, the refresh completes and the header closes without
		// waiting on time passing.
		pull.setDurationToClose(0);
		pull.setDurationToCloseHeader(0);
		pull.setLoadingMinTime(0);
		pull.autoRefresh(true, 0);
		return pull;
	}

	@Test
	public void hotPostsPageRefreshAndOpenAThread() throws Exception {
		String[] poster = Forum.poster();
		// Six posts in section 12, with title-6 the newest.
		String title = threads(poster, 12, "热帖", 6);
		MainActivity main = forumTab();
		RecyclerView hot = page(main, 0);
		Waits.until("hot posts", () -> shown(hot, title + "-6") != null);
		// The fourth text of the newest row, at index 3, must read 0 for a freshly posted thread.
		assertEquals("0", Waits.texts(shown(hot, title + "-6")).get(3));
		// the oldest comes with a later page, shown as a post, not as the list's footer
		scrollTo(hot, title + "-1");

		// A seventh post made after the list loaded can appear only through the refresh.
		Forum.post(poster, 12, title + "-7");
		pull(tab(main).findViewById(R.id.ptr_fl));
		Waits.until("the refreshed list", () -> {
			// Scrolls back to the top on each check, because the list was scrolled down to title-1
			// and the new post is listed first.
			hot.scrollToPosition(0);
			return shown(hot, title + "-7") != null;
		});

		shown(hot, title + "-7").performClick();
		FuromDetailActivity thread = Forum.next(main, FuromDetailActivity.class);
		// The title is compared on each check, since the thread screen fills it in only once its
		// data arrives.
		Waits.until("the thread", () -> Forum.text(thread.getWindow().getDecorView(), R.id.forum_detail_title).equals(title + "-7"));
	}

	@Test
	public void aPullOfTheHotPostsWithoutNetworkKeepsTheNextPageNext() throws Exception {
		// Sixteen posts span more than one page, so reaching title-7 means at least the second
		// page was loaded before the refresh fails.
		String title = threads(Forum.poster(), 12, "热议", 16);
		MainActivity main = forumTab();
		RecyclerView hot = page(main, 0);
		scrollTo(hot, title + "-7"); // its second page shown, at least
		// Only the pull runs without network; the scroll after it needs the network again to load
		// the remaining pages.
		Waits.withoutNetwork(() -> {
			pull(tab(main).findViewById(R.id.ptr_fl));
			Waits.until("the failed refresh", () -> ShadowToast.showedToast("网络连接失败，请稍后再试"));
		});
		// After the failed refresh the layout must no longer be refreshing.
		assertFalse(((AnimPtrFrameLayout) tab(main).findViewById(R.id.ptr_fl)).isRefreshing());
		scrollTo(hot, title + "-1"); // the pages after the last one shown
		// rows binds every adapter position, so a count of exactly 1 shows that title-7's page was
		// not added a second time after the failed pull.
		assertEquals(1, Collections.frequency(rows(hot), title + "-7"));
	}

	@Test
	public void aHotRowShowsNoPictureItsPostHasNone() throws Exception {
		String[] me = Forum.poster();
		String title = Forum.unique("晒图");
		String pic = "[img]https://app.example:8080/pic/news_1001.png[/img]";
		// title-3, with three pictures, is sent first and title-1, with one, second, so title-1 is
		// newer and sits directly above title-3 in the hot list.
		Forum.call("interest/SendPost", "userid", me[0], "accesstoken", me[1], "fid", "12", "typeid", "", "title", title + "-3", "content", pic + pic + pic);
		Forum.call("interest/SendPost", "userid", me[0], "accesstoken", me[1], "fid", "12", "typeid", "", "title", title + "-1", "content", pic);
		RecyclerView hot = page(forumTab(), 0);
		View row = scrollTo(hot, title + "-3");
		ImageView third = (ImageView) row.findViewById(R.id.pic_three_iv);
		// The third ImageView must hold a loaded image before the rebind, so the check below can
		// show that the rebind cleared it.
		Waits.until("its third picture", () -> third.getDrawable() instanceof TransitionDrawable || third.getDrawable() instanceof GlideDrawable);
		// the row handed on to the newer post above it, with one picture
		hot.getAdapter().bindViewHolder(hot.getChildViewHolder(row), hot.getChildAdapterPosition(row) - 1);
		// Binding the same holder to the position minus one reuses its views as a recycled row
		// would, and its text then reads title-1.
		assertEquals(title + "-1", Forum.text(row, R.id.single_content));
		// A post with one picture leaves the third view empty; a drawable left here would be
		// title-3's picture.
		assertNull(third.getDrawable());
	}

	@Test
	public void mySectionsOpenASectionPageAndAThread() throws Exception {
		String[] me = Forum.poster();
		// Section 21 gets six threads, which is where the counts of 6 asserted below come from.
		String title = threads(me, 21, "摄影", 6);
		// Saving section 21 as the user's only section before signing in gives my sections exactly
		// one row.
		Forum.call("interest/SaveUserSectios", "userid", me[0], "accesstoken", me[1], "sections", "21");
		Forum.signIn(me);
		MainActivity main = forumTab();
		// bbs_tv brings up page 1 of the pager, my sections.
		tab(main).findViewById(R.id.bbs_tv).performClick();
		RecyclerView mine = page(main, 1);
		Waits.until("my sections", () -> mine.getChildCount() == 1);
		// The row shows the section name and its thread count, 6 from the posts above.
		assertEquals(Arrays.asList("摄影天地", "6"), Waits.texts(mine.getChildAt(0)));

		mine.getChildAt(0).performClick();
		ForUmActivity section = Forum.next(main, ForUmActivity.class);
		RecyclerView posts = (RecyclerView) section.findViewById(R.id.forum_rv);
		Waits.until("the section's posts", () -> shown(posts, title + "-6") != null);
		// The first row of the section list is its header rather than a post: the name, then the
		// topic and post counts, both 6.
		assertEquals(Arrays.asList("摄影天地", "话题：6 总发帖：6"), Waits.texts(posts.getChildAt(0)));
		scrollTo(posts, title + "-1").performClick();
		FuromDetailActivity thread = Forum.next(section, FuromDetailActivity.class);
		assertEquals("摄影天地", Forum.text(thread.getWindow().getDecorView(), R.id.forum_name));
		Waits.until("the thread", () -> Forum.text(thread.getWindow().getDecorView(), R.id.forum_detail_title).equals(title + "-1"));
	}

	@Test
	public void manageMySectionsAddRemoveSave() throws Exception {
		String[] me = Forum.poster();
		// Starting from section 21 alone, the steps below take my list from one row to two, then
		// to none, then back to one.
		Forum.call("interest/SaveUserSectios", "userid", me[0], "accesstoken", me[1], "sections", "21");
		Forum.signIn(me);
		MainActivity main = forumTab();
		tab(main).findViewById(R.id.bbs_tv).performClick();
		RecyclerView mine = page(main, 1);
		Waits.until("my sections", () -> mine.getChildCount() == 1);
		tab(main).findViewById(R.id.tv_bbs).performClick();
		// The management screen is started for a result; Robolectric only records the intent, so
		// the test builds the activity from it.
		ShadowActivity.IntentForResult request = Forum.nextForResult(main, ManagementActivity.class);
		ActivityController<ManagementActivity> screen = Robolectric.buildActivity(ManagementActivity.class, request.intent).setup();
		ManagementActivity manage = screen.get();

		RecyclerView groups = (RecyclerView) manage.findViewById(R.id.rec_animation1);
		// Two groups are expected, and tapping a group's ll_animation fills rec_animation2 with
		// that group's sections.
		Waits.until("the groups", () -> groups.getChildCount() == 2);
		shown(groups, "东阳生活").findViewById(R.id.ll_animation).performClick();
		RecyclerView subs = (RecyclerView) manage.findViewById(R.id.rec_animation2);
		Waits.until("the group's sections", () -> shown(subs, "东阳论坛") != null);
		assertEquals(Arrays.asList("东阳论坛", "添加"), Waits.texts(shown(subs, "东阳论坛")));
		// icon_V adds the section, and its label changes at once, without a wait.
		shown(subs, "东阳论坛").findViewById(R.id.icon_V).performClick();
		assertEquals(Arrays.asList("东阳论坛", "已添加"), Waits.texts(shown(subs, "东阳论坛")));

		// ll_mine shows the chosen list: section 21 from the backend plus the section just added.
		manage.findViewById(R.id.ll_mine).performClick();
		RecyclerView chosen = (RecyclerView) manage.findViewById(R.id.rec_animation3);
		Waits.until("my list", () -> chosen.getChildCount() == 2);
		// icon_G removes a chosen section, and the count drops by one each time.
		shown(chosen, "摄影天地").findViewById(R.id.icon_G).performClick();
		Waits.until("my list less one", () -> chosen.getChildCount() == 1);
		shown(chosen, "东阳论坛").findViewById(R.id.icon_G).performClick();
		Waits.until("my list empty", () -> chosen.getChildCount() == 0);
		// Reopening the group must show the removed section as addable again before it is added
		// back, which leaves 东阳论坛 as the only choice.
		shown(groups, "东阳生活").findViewById(R.id.ll_animation).performClick();
		Waits.until("the group's sections again", () -> Arrays.asList("东阳论坛", "添加").equals(Waits.texts(shown(subs, "东阳论坛"))));
		shown(subs, "东阳论坛").findViewById(R.id.icon_V).performClick();

		// tv_ok saves the choice and finishes the screen; the wait below covers the save request.
		manage.findViewById(R.id.tv_ok).performClick();
		Waits.until("saved and closed", manage::isFinishing);
		screen.pause().stop().destroy(); // as a device destroys the finished screen
		// Robolectric does not pass results between screens, so the result code and intent that
		// the manager set are delivered to MainActivity by hand.
		shadowOf(main).receiveResult(request.intent, shadowOf(manage).getResultCode(), shadowOf(manage).getResultIntent());
		// My sections must now hold only 东阳论坛, the single section chosen when saving.
		Waits.until("my sections saved", () -> mine.getChildCount() == 1 && shown(mine, "东阳论坛") != null);
	}

	/** The texts of every row of the list, each bound on its own (scrolling would load more). */
	static List<String> rows(RecyclerView list) {
		List<String> texts = new ArrayList<>();
		// Iterates up to getItemCount rather than getChildCount, so rows outside the viewport
		// count too, and each holder is created fresh so the rows on screen are untouched.
		for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
			// Creating each holder by the item's view type lets rows of different types bind into
			// matching holders.
			RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(i));
			list.getAdapter().bindViewHolder(holder, i);
			texts.addAll(Waits.texts(holder.itemView));
		}
		return texts;
	}

	/** A section's posts (ForUmActivity), opened and showing its first page. */
	static ActivityController<ForUmActivity> section(String fid, String first) throws Exception {
		// FORUMFID names the section the screen loads, and it is passed as a string.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ForUmActivity.class).putExtra("FORUMFID", fid);
		ActivityController<ForUmActivity> section = Robolectric.buildActivity(ForUmActivity.class, intent).setup();
		RecyclerView posts = (RecyclerView) section.get().findViewById(R.id.forum_rv);
		// Returns only once the first page shows the given post, so callers start from a loaded
		// list.
		Waits.until("the section's posts", () -> shown(posts, first) != null);
		return section;
	}

	@Test
	public void aSectionShowsAPostsPictureAndPageOneAgainAfterAThread() throws Exception {
		String[] me = Forum.poster();
		String title = Forum.unique("美食");
		// title-1 is the only post with a picture and is sent first, so the five posts after it
		// are all newer.
		Forum.call("interest/SendPost", "userid", me[0], "accesstoken", me[1], "fid", "12", "typeid", "",
				"title", title + "-1", "content", "[img]https://app.example:8080/pic/news_1001.png[/img]");
		for (int i = 2; i <= 6; i++) {
			Forum.post(me, 12, title + "-" + i);
		}
		ActivityController<ForUmActivity> section = section("12", title + "-6");
		RecyclerView posts = (RecyclerView) section.get().findViewById(R.id.forum_rv);
		// page 2 holds the post with one picture, in the single layout
		ImageView picture = (ImageView) scrollTo(posts, title + "-1").findViewById(R.id.forum_single_iv);
		// faded in over the placeholder, or straight from Glide's memory cache
		Waits.until("its picture", () -> picture.getDrawable() instanceof TransitionDrawable || picture.getDrawable() instanceof GlideDrawable);

		// Looks the row up again, so the click lands on the row that is showing title-1 now.
		scrollTo(posts, title + "-1").performClick();
		Forum.next(section.get(), FuromDetailActivity.class);
		// Pausing and resuming the section is what returning from the thread does to it, and the
		// wait below expects the list to be back at page 1.
		section.pause().resume();
		// rows is called on each check, so both conditions see the adapter's current items:
		// title-6 present, and title-1, from page 2, gone.
		Waits.until("page 1 again", () -> rows(posts).contains(title + "-6") && !rows(posts).contains(title + "-1"));
	}

	@Test
	public void aRefreshTheServerRefusesKeepsTheNextPageNext() throws Exception {
		String[] me = Forum.poster();
		// Sixteen posts give the section pages beyond the second.
		String title = threads(me, 12, "小吃", 16);
		ActivityController<ForUmActivity> section = section("12", title + "-16");
		RecyclerView posts = (RecyclerView) section.get().findViewById(R.id.forum_rv);
		scrollTo(posts, title + "-7"); // pages 1 and 2 shown
		// Reaches into Seed's sections data for the first group's second subsection, which holds
		// fid 12.
		JsonObject food = Seed.array("sections").get(0).getAsJsonObject().getAsJsonArray("subsectionlist").get(1).getAsJsonObject();
		food.addProperty("fid", -12); // the section is closed while the user pulls to refresh
		// The finally block puts fid 12 back even if the wait fails, since later tests read the
		// same Seed data.
		try {
			pull(section.get().findViewById(R.id.forum_animlayout));
			Waits.until("the refusal", () -> "版块不存在".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			food.addProperty("fid", 12);
		}
		scrollTo(posts, title + "-1"); // the pages after the last one shown
		// A count of 1 means the refused refresh did not make title-7's page load a second time.
		assertEquals(1, Collections.frequency(rows(posts), title + "-7"));
	}
}
