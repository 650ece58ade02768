package com.pribevan.idongyang.view.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.pribevan.idongyang.R;
import com.pribevan.idongyang.Waits;
import com.pribevan.idongyang.server.BackendServer;
import com.pribevan.idongyang.view.base.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** N1-N4: the news tab's channels, lists, channel editor and the items it opens. */
@RunWith(RobolectricTestRunner.class)
public class InfoFragmentTest {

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
		assertEquals(4, bar.getAdapter().getItemCount());
		assertTrue(main.getSharedPreferences("num1", Context.MODE_PRIVATE).getString("name1", "").contains("本地"));

		Screens.row(bar, 1).performClick();
		Waits.until("本地's news", () -> "东阳城区新增两条公交线路".equals(title(news, 1)));
		assertTrue(main.getSharedPreferences("num", Context.MODE_PRIVATE).getString("name", "").contains("\"select\":true"));

		Screens.row(bar, 3).performClick();
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("shop").isVisible());
	}
}
