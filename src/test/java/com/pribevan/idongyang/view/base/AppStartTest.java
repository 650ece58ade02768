package com.pribevan.idongyang.view.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.pribevan.idongyang.R;
import com.pribevan.idongyang.Waits;
import com.pribevan.idongyang.server.BackendServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

/** S1 and S3: the splash shows the covers, counts down and hands over to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@BeforeClass
	public static void startBackend() throws Exception {
		BackendServer.start();
	}

	@Test
	public void splashHandsOverToMainWhoseNewsTabListsTheFirstChannel() throws Exception {
		final AutoLoginActivity splash = Robolectric.buildActivity(AutoLoginActivity.class).setup().get();
		final ViewPager covers = (ViewPager) splash.findViewById(R.id.auto_viewpager);
		Waits.until("the covers", () -> covers.getAdapter() != null && covers.getAdapter().getCount() == 2);

		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		final RecyclerView news = (RecyclerView) main.findViewById(R.id.content_rv);
		Waits.until("the news", () -> news.getAdapter() != null && news.getAdapter().getItemCount() > 1);
		List<String> shown = Waits.texts(main.getWindow().getDecorView());
		System.out.println(shown);
		assertTrue(shown.contains("新闻"));
	}
}
