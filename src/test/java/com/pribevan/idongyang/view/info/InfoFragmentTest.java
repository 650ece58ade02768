package com.pribevan.idongyang.view.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.GridView;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;

import com.pribevan.idongyang.R;
import com.pribevan.idongyang.Waits;
import com.pribevan.idongyang.server.BackendServer;
import com.pribevan.idongyang.view.base.MainActivity;
import com.pribevan.idongyang.view.home.ServiceActivity;
import com.pribevan.idongyang.view.shop.ShopActivityDetail;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import in.srain.cube.views.ptr.PtrFrameLayout;

/** N1-N4: the news tab's channels, lists, channel editor and the items it opens. */
@RunWith(RobolectricTestRunner.class)
public class InfoFragmentTest {

	/**
	 * One backend serves every test in the class. Tests that swap a route put the saved handler
	 * back in a finally block.
	 */
	@BeforeClass
	public static void startBackend() throws Exception {
		BackendServer.start();
	}

	private static String title(RecyclerView list, int position) {
		return ((TextView) Screens.row(list, position).findViewById(R.id.title_tv)).getText().toString();
	}

	/** N1: the default channels are shown and kept; a channel switches the list; 活动 the tab. */
	@Test
	public void channels() throws Exception {
		MainActivity main = Screens.main().get();
		RecyclerView bar = (RecyclerView) main.findViewById(R.id.id_recyclerview);
		RecyclerView news = (RecyclerView) main.findViewById(R.id.content_rv);
		// The bar holds the four default channels.
		assertEquals(4, bar.getAdapter().getItemCount());
		// The default channels are also stored under "num1"/"name1", so a later start can read
		// them back.
		assertTrue(main.getSharedPreferences("num1", Context.MODE_PRIVATE).getString("name1", "").contains("本地"));

		Screens.row(bar, 1).performClick();
		Waits.until("本地's news", () -> "东阳城区新增两条公交线路".equals(title(news, 1)));
		// Picking a channel is stored as JSON under "num"/"name", with that channel marked
		// "select":true.
		assertTrue(main.getSharedPreferences("num", Context.MODE_PRIVATE).getString("name", "").contains("\"select\":true"));

		Screens.row(bar, 3).performClick();
		// The main looper must run first, or the tab's fragment change has not happened yet when
		// isVisible is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("shop").isVisible());
	}

	/** Leaving the app while the default channels load: the request is cancelled, its late answer reaches no closed tab. */
	@Test
	public void leavingWhileTheChannelsLoad() throws Exception {
		BackendServer server = BackendServer.start();
		CountDownLatch left = new CountDownLatch(1);
		BackendServer.Handler[] channels = new BackendServer.Handler[1];
		// route returns the handler it replaces. That handler goes into channels[0] before any
		// request arrives, so the lambda can forward to it. The lambda holds the channel request
		// until the latch opens.
		channels[0] = server.route("news/GetDefaultCatagory", request -> {
			left.await();
			return channels[0].handle(request);
		});
		try {
			// The activity is destroyed while the request is still held. Only after that does the
			// latch let the answer through.
			Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
			left.countDown();
			// If the late answer were handled, it would act on a destroyed tab. Passing means no
			// loading dialog remains.
			Waits.until("the cancelled request's dialog gone", () -> !Screens.loading());
		} finally {
			// The finally block restores the real route even if the wait fails, so later tests
			// still get channels.
			server.route("news/GetDefaultCatagory", channels[0]);
		}
	}

	/** N2: banner and rows; a read item turns grey and stays so; pull refresh; the next page. */
	@Test
	public void newsList() throws Exception {
		MainActivity main = Screens.main().get();
		RecyclerView news = (RecyclerView) main.findViewById(R.id.content_rv);
		ConvenientBanner banner = (ConvenientBanner) Screens.row(news, 0).findViewById(R.id.banner);
		// The banner in row 0 has two pages.
		assertEquals(2, banner.getViewPager().getAdapter().getCount());
		assertEquals("东阳木雕文化节今日开幕", title(news, 1));

		// Opening item 1 marks it as read.
		Screens.row(news, 1).performClick();
		Screens.next(main, InfoDetailActivity.class);
		PtrFrameLayout ptr = (PtrFrameLayout) main.findViewById(R.id.ptr_fl);
		ptr.setDurationToClose(0); // the pull's scroll animation never ends under the paused looper
		ptr.setDurationToCloseHeader(0);
		// The toast view is taken before the refresh and read in the wait, so the refresh's
		// message must appear in this same view.
		TextView toast = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_tv);
		ptr.autoRefresh();
		Waits.until("the refresh toast", () -> "请休息会，暂无更新".equals(toast.getText().toString()));
		TextView read = (TextView) Screens.row(news, 1).findViewById(R.id.title_tv);
		// The title is checked after a full reload, so the grey read mark must survive refreshing
		// the list.
		assertEquals(Color.parseColor("#85868a"), read.getCurrentTextColor());

		Screens.row(news, 0);
		// Scrolling far past the end brings the footer into view, which asks for the next page.
		news.scrollBy(0, 100000);
		// page 2's one row takes the place of the loading footer: the count stays 12
		Waits.until("page 2", () -> Screens.row(news, 11).findViewById(R.id.title_tv) != null);
		assertEquals(12, news.getAdapter().getItemCount());
		assertEquals("卢宅景区开放夜间参观", title(news, 11));
		// No cursor opened by InfoFragment may be left open.
		assertFalse(Screens.cursorLeftOpen(InfoFragment.class));
	}

	/** N1: a first start without network takes the loading dialog away once the default channels fail. */
	@Test
	public void offlineStart() throws Exception {
		Waits.withoutNetwork(() -> {
			Robolectric.buildActivity(MainActivity.class).setup();
			Waits.until("the dialog gone", () -> !Screens.loading());
		});
	}

	/** N2: a failed pull ends; a next page refused, then one failing without network, takes the loading dialog away; the next scroll still brings page 2. */
	@Test
	public void failedLoads() throws Exception {
		MainActivity main = Screens.main().get();
		RecyclerView news = (RecyclerView) main.findViewById(R.id.content_rv);
		PtrFrameLayout ptr = (PtrFrameLayout) main.findViewById(R.id.ptr_fl);
		ptr.setDurationToClose(0);
		ptr.setDurationToCloseHeader(0);
		ptr.setLoadingMinTime(0); // its least showing time would end on the paused looper's clock
		Waits.withoutNetwork(() -> {
			ptr.autoRefresh();
			Waits.until("the failed pull", () -> "网络连接失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
		});
		// The failed pull must end the refresh, not leave the header stuck.
		assertFalse(ptr.isRefreshing());

		BackendServer server = BackendServer.start();
		// The next page is refused with code 2 and a server message. The real handler is kept so
		// it can be restored.
		BackendServer.Handler real = server.route("news/GetCatagoryNews3_0", request -> BackendServer.error(2, "系统繁忙"));
		try {
			Screens.row(news, 0);
			news.scrollBy(0, 100000);
			Waits.until("the refusal", () -> "系统繁忙".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			server.route("news/GetCatagoryNews3_0", real);
		}
		// Neither the refusal nor the network failure may leave the loading dialog up.
		assertFalse(Screens.loading());
		Waits.withoutNetwork(() -> {
			Screens.row(news, 0);
			news.scrollBy(0, 100000);
			Waits.until("the failure", () -> "网络连接失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
		});
		assertFalse(Screens.loading());
		// After two failed tries, the page counter must still point at page 2. The row then
		// matches newsList's page 2.
		Screens.row(news, 0);
		news.scrollBy(0, 100000);
		Waits.until("the next page", () -> Screens.row(news, 11).findViewById(R.id.title_tv) != null);
		assertEquals("卢宅景区开放夜间参观", title(news, 11));
	}

	/** N3: a channel added and one removed in the editor show in the news tab's bar. */
	@Test
	public void channelEditor() throws Exception {
		ActivityController<MainActivity> main = Screens.main();
		main.get().findViewById(R.id.iv_add_title).performClick();
		ChooseActivity choose = Screens.next(main.get(), ChooseActivity.class);
		GridView mine = (GridView) choose.findViewById(R.id.myGridView);
		GridView others = (GridView) choose.findViewById(R.id.allGridView);
		assertEquals(Arrays.asList("兴趣", "服务", "体育"), Waits.texts(others));

		// Position 2 in the other channels is 体育.
		others.performItemClick(others.getChildAt(2), 2, 2);
		choose.findViewById(R.id.id_bian).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// In edit mode, tapping row 1 of my channels removes 本地. Adding 体育 gives 推荐, 文化, 活动, 体育.
		mine.performItemClick(mine.getChildAt(1), 1, 1);
		// Lets the editor's timed steps of up to 100 ms run before leaving.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		choose.findViewById(R.id.title_back).performClick();
		assertTrue(choose.isFinishing());

		// Pausing and resuming makes the tab reload its channels from storage.
		main.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("推荐", "文化", "活动", "体育"),
				Waits.texts(main.get().findViewById(R.id.id_recyclerview)));
	}

	/** N3: a channel added in the editor left by the back key shows in the bar. */
	@Test
	public void channelEditorBackKey() throws Exception {
		ActivityController<MainActivity> main = Screens.main();
		main.get().findViewById(R.id.iv_add_title).performClick();
		ActivityController<ChooseActivity> choose = Robolectric.buildActivity(ChooseActivity.class,
				shadowOf(main.get()).getNextStartedActivity()).setup();
		GridView others = (GridView) choose.get().findViewById(R.id.allGridView);
		others.performItemClick(others.getChildAt(2), 2, 2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		choose.get().onBackPressed();
		// The editor pauses before the main screen resumes, the order a real back navigation
		// takes.
		choose.pause();
		main.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
		// The four default channels plus 体育 make 5.
		assertEquals(5, ((RecyclerView) main.get().findViewById(R.id.id_recyclerview)).getAdapter().getItemCount());
	}

	/** N4: rows and banner pages open the screen of their type. */
	@Test
	public void openByType() throws Exception {
		MainActivity main = Screens.main().get();
		RecyclerView news = (RecyclerView) main.findViewById(R.id.content_rv);
		Screens.row(news, 2).performClick();
		// Each row type opens its own screen with its own extra. Special 2001 is opened by id,
		// activity 3001 by ActiveId, and the banner's news 1001 by newid.
		assertEquals("2001", Screens.next(main, SpecialActivity.class).getIntent().getStringExtra("id"));
		Screens.row(news, 4).performClick();
		assertEquals("3001", Screens.next(main, ActionActivity.class).getIntent().getStringExtra("ActiveId"));
		ViewPager banner = ((ConvenientBanner) Screens.row(news, 0).findViewById(R.id.banner)).getViewPager();
		banner.getChildAt(0).performClick();
		assertEquals("1001", Screens.next(main, InfoDetailActivity.class).getIntent().getStringExtra("newid"));

		// In 本地, row 2 carries a service page URL and row 3 a shop item.
		Screens.row((RecyclerView) main.findViewById(R.id.id_recyclerview), 1).performClick();
		Waits.until("本地's news", () -> "东阳公交实时查询".equals(title(news, 2)));
		Screens.row(news, 2).performClick();
		assertEquals("https://service.example:8080/bus.html",
				Screens.next(main, ServiceActivity.class).getIntent().getStringExtra("url"));
		Screens.row(news, 3).performClick();
		assertEquals("102", Screens.next(main, ShopActivityDetail.class).getIntent().getStringExtra("ActiveId"));
	}
}
