package com.pribevan.idongyang;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pribevan.idongyang.server.BackendServer;
import com.pribevan.idongyang.view.base.AutoLoginActivity;
import com.pribevan.idongyang.view.base.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The README's start command (`mvn -q test -Dtest=AppStart`): starts the backend replacement,
 * launches the launcher activity under Robolectric with the manifest's application, lets the
 * splash hand over to the main screen and prints what it shows. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	/**
	 * Not part of the suite: it waits on real timing and prints instead of asserting.
	 */
	@Test
	public void start() throws Exception {
		BackendServer.start();
		AutoLoginActivity splash = Robolectric.buildActivity(AutoLoginActivity.class).setup().get();
		System.out.println("Splash: " + Waits.texts(splash.getWindow().getDecorView()));
		Intent next = null;
		// Runs at most 20 one-second steps of looper time, so the splash's delayed hand-over can
		// fire without real waiting. It stops at the first activity the splash starts.
		for (int i = 0; i < 20 && next == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		// The main screen is built from the intent the splash started, so it gets that intent's
		// extras.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		final RecyclerView news = (RecyclerView) main.findViewById(R.id.content_rv);
		// The wait goes on until the adapter holds more than one item, not merely a first one.
		Waits.until("the news", () -> news.getAdapter() != null && news.getAdapter().getItemCount() > 1);
		// The tabs are read from info_layout's parent when that parent is a View, else from
		// info_layout alone.
		System.out.println("Tabs: " + Waits.texts(main.findViewById(R.id.info_layout).getParent() instanceof View
				? (View) main.findViewById(R.id.info_layout).getParent() : main.findViewById(R.id.info_layout)));
		System.out.println("News of the first channel:");
		for (int i = 0; i < news.getAdapter().getItemCount(); i++) {
			// A RecyclerView only binds rows near the viewport, so each position is scrolled into
			// view before it is read.
			View row = Waits.row(news, i);
			TextView title = (TextView) row.findViewById(R.id.title_tv);
			// Rows without a title view, or with an empty title, are skipped.
			if (title != null && title.getText().length() > 0) {
				System.out.println("  " + title.getText());
			}
		}
	}
}
