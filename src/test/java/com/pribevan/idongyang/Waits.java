package com.pribevan.idongyang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Test helper: the app's answers arrive on OkHttp's threads and are posted to the main looper,
 * so tests run the main looper until what they wait for shows (twenty seconds at most).
 */
public final class Waits {

	private Waits() {
	}

	public static void until(String what, Callable<Boolean> done) throws Exception {
		// The limit is twenty seconds of wall-clock time. The looper is idled before every check,
		// so posted answers get to run.
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			// A null answer counts as not done yet.
			if (Boolean.TRUE.equals(done.call())) {
				return;
			}
			// The short sleep lets OkHttp's threads make progress between checks.
			Thread.sleep(20);
		}
		fail("timed out waiting for " + what);
	}

	/** The screen `from` started last, which must be of that class, set up. */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// The check compares class names, so a screen of another class fails here instead of being
		// built.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The row shown at that adapter position, scrolled into view and laid out. */
	public static View row(RecyclerView list, int position) {
		list.scrollToPosition(position);
		// Without a layout pass, findViewHolderForAdapterPosition finds no holder for the
		// scrolled-to row.
		layout(list);
		return list.findViewHolderForAdapterPosition(position).itemView;
	}

	/** Lays the view out as a screen would (the paused looper runs no layout passes by itself). */
	public static void layout(View view) {
		shadowOf(Looper.getMainLooper()).idle();
		// The view is always measured at exactly 480 by 800, whatever its own layout asks for.
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 800);
	}

	/** The texts of the shown text views under a view, in layout order. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<>();
		collect(view, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		// Only VISIBLE views count: an INVISIBLE or GONE view hides its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}

	/** A finger put down on the view at (x, y), moved to (toX, toY) and lifted, slowly. */
	public static void drag(View v, float x, float y, float toX, float toY) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// The events are stamped 0, 500, 1000 and 1500 ms after the down. One move goes halfway
		// and one goes to the end, but all are dispatched at once.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, (x + toX) / 2, (y + toY) / 2, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, toX, toY, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1500, MotionEvent.ACTION_UP, toX, toY, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A step of a test. */
	public interface Step {
		void run() throws Exception;
	}

	/** Runs the step with no network: every connection goes to a closed port. */
	public static void withoutNetwork(Step step) throws Exception {
		ProxySelector network = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() {
			@Override public List<Proxy> select(URI uri) { return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1))); }
			// Failures are ignored, so no other route is tried.
			@Override public void connectFailed(URI uri, SocketAddress sa, IOException e) { }
		});
		try {
			step.run();
		} finally {
			// The default selector is restored even if the step throws, so later tests have
			// network again.
			ProxySelector.setDefault(network);
		}
	}
}
