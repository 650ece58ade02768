/*
 * Exercises the home tab of MainActivity against the local backend. Feed rows open a screen chosen
 * by each item's type and turn grey once read. Scrolling loads a second page, and a pull refresh
 * reloads the first. The service header opens web pages, a confirmed phone call and the
 * more-services screen, and a service opened from the tab uploads its visit under the tab's
 * module. Screens and Waits supply the row lookup, the capture of the next activity and the
 * polling.
 */
package com.pribevan.idongyang.view.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.pribevan.idongyang.R;
import com.pribevan.idongyang.Waits;
import com.pribevan.idongyang.server.BackendServer;
import com.pribevan.idongyang.server.CollectorApi;
import com.pribevan.idongyang.view.base.MainActivity;
import com.pribevan.idongyang.view.info.ActionActivity;
import com.pribevan.idongyang.view.info.InfoDetailActivity;
import com.pribevan.idongyang.view.info.Screens;
import com.pribevan.idongyang.view.info.SpecialActivity;
import com.pribevan.idongyang.view.shop.ShopActivityDetail;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Map;

import in.srain.cube.views.ptr.PtrFrameLayout;

/** H1 and H2: the home tab's feed and its services. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

	@BeforeClass
	public static void startBackend() throws Exception {
		BackendServer.start();
	}

	/** The home tab's list, loaded. */
	private static RecyclerView home(MainActivity main) throws Exception {
		// Clicking the tab and idling runs the fragment transaction. The list is then found inside
		// the fragment tagged home and polled until it holds more than two rows.
		main.findViewById(R.id.home_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		RecyclerView feed = (RecyclerView) main.getSupportFragmentManager().findFragmentByTag("home")
				.getView().findViewById(R.id.content_rv);
		Waits.until("the feed", () -> feed.getAdapter().getItemCount() > 2);
		return feed;
	}

	/**
	 * Positions count the service header as row 0, so feed items start at 1.
	 */
	private static TextView title(RecyclerView feed, int position) {
		return (TextView) Screens.row(feed, position).findViewById(R.id.title_tv);
	}

	/** H1: items open by type and are marked read; the next page; a pull refresh. */
	@Test
	public void feed() throws Exception {
		MainActivity main = Screens.main().get();
		RecyclerView feed = home(main);
		assertEquals("东阳木雕文化节今日开幕", title(feed, 1).getText().toString());
		// Each item type leads to a different screen and extra: news to InfoDetailActivity with
		// its caller's name, a special, an action and a shop activity by id, and a service by its
		// url.
		Screens.row(feed, 1).performClick();
		assertEquals("HomeFragment", Screens.next(main, InfoDetailActivity.class).getIntent().getStringExtra("name"));
		// Once opened, the item's title turns to the read colour #85868a.
		assertEquals(Color.parseColor("#85868a"), title(feed, 1).getCurrentTextColor());
		Screens.row(feed, 2).performClick();
		assertEquals("2001", Screens.next(main, SpecialActivity.class).getIntent().getStringExtra("id"));
		Screens.row(feed, 4).performClick();
		assertEquals("3001", Screens.next(main, ActionActivity.class).getIntent().getStringExtra("ActiveId"));
		Screens.row(feed, 5).performClick();
		assertEquals("101", Screens.next(main, ShopActivityDetail.class).getIntent().getStringExtra("ActiveId"));
		Screens.row(feed, 6).performClick();
		assertEquals("https://service.example:8080/bus.html", Screens.next(main, ServiceActivity.class).getIntent().getStringExtra("url"));

		Screens.row(feed, 0);
		// A scroll far past the end triggers the next page. The first page's 12 rows plus one more
		// make 13.
		feed.scrollBy(0, 100000);
		Waits.until("page 2", () -> feed.getAdapter().getItemCount() == 13);
		assertEquals("东阳马拉松开始报名", title(feed, 12).getText().toString());

		PtrFrameLayout ptr = (PtrFrameLayout) main.getSupportFragmentManager().findFragmentByTag("home")
				.getView().findViewById(R.id.ptr_fl);
		// Zero close durations let the header close without the animation running on the looper.
		ptr.setDurationToClose(0); // the pull's scroll animation never ends under the paused looper
		ptr.setDurationToCloseHeader(0);
		// The refresh must put back page 1's 12 rows, and the read colour of row 1 must survive
		// the reload.
		ptr.autoRefresh();
		Waits.until("page 1 again", () -> feed.getAdapter().getItemCount() == 12);
		assertEquals(Color.parseColor("#85868a"), title(feed, 1).getCurrentTextColor());
	}

	/** H2: a service's page, a phone service with its confirmation, and the more-services screen. */
	@Test
	public void services() throws Exception {
		// The call permission is granted up front, so confirming the hotline starts ACTION_CALL.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
		MainActivity main = Screens.main().get();
		// Row 0 of the feed is itself a RecyclerView that holds the five service entries.
		RecyclerView header = (RecyclerView) Screens.row(home(main), 0);
		assertEquals(Arrays.asList("公交查询", "天气预报", "违章查询", "便民热线", "更多"), Waits.texts(header));

		Screens.row(header, 0).performClick();
		ServiceActivity page = Screens.next(main, ServiceActivity.class);
		assertEquals("https://service.example:8080/bus.html", shadowOf((android.webkit.WebView) page.findViewById(R.id.wv)).getLastLoadedUrl());

		// The fourth entry asks for confirmation with its number. The positive button, once the
		// looper idles, starts a call intent with a tel: URI.
		Screens.row(header, 3).performClick();
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("您确定要拨打电话057986600000？", ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent call = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:057986600000", call.getDataString());

		Screens.row(header, 4).performClick();
		MoreServiceActivity more = Screens.next(main, MoreServiceActivity.class);
		RecyclerView groups = (RecyclerView) more.findViewById(R.id.content_rv);
		Waits.until("the services", () -> groups.getAdapter().getItemCount() == 2);
		// Each group row holds its own RecyclerView. The texts of row 1 are its title followed by
		// its three entries.
		RecyclerView government = (RecyclerView) Screens.row(groups, 1).findViewById(R.id.content_rv);
		assertEquals(Arrays.asList("政务服务", "社保查询", "公积金查询", "浙江新闻"), Waits.texts(Screens.row(groups, 1)));
		Screens.row(government, 2).performClick();
		assertEquals("http://download.example/d/?from=timeline&isappinstalled=0",
				Screens.next(more, ServiceActivity.class).getIntent().getStringExtra("url"));
	}

	/** T3: a screen opened from the home tab (服务) records its visit under that tab. */
	@Test
	public void aServiceOpenedFromTheHomeTabIsRecordedUnderIt() throws Exception {
		// Upload events from before this moment are skipped.
		long since = System.currentTimeMillis();
		MainActivity main = Screens.main().get();
		Screens.row((RecyclerView) Screens.row(home(main), 0), 0).performClick();
		// The service screen is built from the click's intent and paused. Its record must name
		// MainActivity with the 服务 module as its view.
		Robolectric.buildActivity(ServiceActivity.class, shadowOf(main).getNextStartedActivity()).setup().pause();
		Waits.until("the visit under 服务", () -> {
			for (CollectorApi.Upload upload : CollectorApi.UPLOADS) {
				for (Map<String, String> event : upload.events) {
					// vt is parsed as a base-36 time and compared with since.
					if ("view.base.MainActivity,服务".equals(event.get("view")) && Long.parseLong(event.get("vt"), 36) >= since) {
						return true;
					}
				}
			}
			return false;
		});
	}
}
