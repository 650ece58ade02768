package com.pribevan.idongyang.view.info;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.pribevan.idongyang.Backend;
import com.pribevan.idongyang.R;
import com.pribevan.idongyang.Waits;
import com.pribevan.idongyang.result.model.UserInfo;
import com.pribevan.idongyang.view.base.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowDialog;


/** Test helper for the news, home and push screens: opening screens, rows, a signed-in user. */
public final class Screens {

	private Screens() {
	}

	/** The main screen, its news tab showing the first channel's news. */
	public static ActivityController<MainActivity> main() throws Exception {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		RecyclerView news = (RecyclerView) main.get().findViewById(R.id.content_rv);
		// Row 0 is the banner, so a count above 1 means at least one news row has arrived.
		Waits.until("the news", () -> news.getAdapter().getItemCount() > 1);
		return main;
	}

	public static <T extends Activity> T next(Activity from, Class<T> type) {
		return Waits.next(from, type);
	}

	public static View row(RecyclerView list, int position) {
		return Waits.row(list, position);
	}

	public static void layout(View view) {
		Waits.layout(view);
	}

	/** Text typed into a field the user tapped (Robolectric's getCurrentFocus needs telling), then send tapped. */
	public static void type(Activity activity, int field, String text, int send) {
		EditText input = (EditText) activity.findViewById(field);
		input.requestFocus();
		shadowOf(activity).setCurrentFocus(input);
		input.setText(text);
		activity.findViewById(send).performClick();
	}

	/** Whether a loading dialog (加载中...) still shows. */
	public static boolean loading() {
		// The shown-dialogs list can still hold dialogs that were dismissed, so isShowing is
		// checked too.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && Waits.texts(dialog.getWindow().getDecorView()).contains("加载中...")) {
				return true;
			}
		}
		return false;
	}

	/** Whether a database cursor that the screen's code opened is still open (CloseGuard keeps where each was opened). */
	public static boolean cursorLeftOpen(Class<?> screen) {
		for (Throwable opened : ShadowCloseGuard.getErrors()) {
			boolean cursor = false;
			boolean byScreen = false;
			for (StackTraceElement frame : opened.getStackTrace()) {
				// A cursor's CloseGuard trace passes through AbstractCursor. Inner and anonymous
				// classes of the screen match through the "$" prefix.
				cursor |= frame.getClassName().equals("android.database.AbstractCursor");
				byScreen |= frame.getClassName().equals(screen.getName()) || frame.getClassName().startsWith(screen.getName() + "$");
			}
			if (cursor && byScreen) {
				return true;
			}
		}
		return false;
	}

	public static JsonObject call(String route, String... form) throws Exception {
		return Backend.call(route, form);
	}

	/** A new user registered with the backend and saved as the app saves a login. */
	public static UserInfo signIn() throws Exception {
		// A fresh 11-digit number each call. For example, nanoTime 123456789012345 gives /1000 =
		// 123456789012, %10^8 = 56789012, so the number is 13756789012.
		return Backend.signIn(String.format("137%08d", (System.nanoTime() / 1000) % 100000000));
	}
}
