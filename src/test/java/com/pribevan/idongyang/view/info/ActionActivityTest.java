/*
 * Tests ActionActivity, the vote screen reached from row 4 of the news tab's list. Choosing two
 * contestants and voting brings the remaining-vote toast and raises the second contestant's count.
 * Tapping a picture opens the contestant's page, and the share dialog sends a link that carries
 * the vote id. Voting while signed out opens the login screen, and voting with nobody chosen is
 * refused by a toast.
 */
package com.pribevan.idongyang.view.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.TextView;

import com.pribevan.idongyang.R;
import com.pribevan.idongyang.Waits;
import com.pribevan.idongyang.server.BackendServer;
import com.pribevan.idongyang.view.base.MainActivity;
import com.pribevan.idongyang.view.mine.LoginActivity;
import com.pribevan.idongyang.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** N11: a vote event, its contestants, voting and sharing. */
@RunWith(RobolectricTestRunner.class)
public class ActionActivityTest {

	@BeforeClass
	public static void startBackend() throws Exception {
		BackendServer.start();
	}

	/** The vote of the first channel's list, opened from the news tab, its contestants shown. */
	private static ActionActivity open() throws Exception {
		MainActivity main = Screens.main().get();
		// Row 4 of the first channel's list opens the vote. The list counts as ready once its four
		// contestants are bound.
		Screens.row((RecyclerView) main.findViewById(R.id.content_rv), 4).performClick();
		ActionActivity vote = Screens.next(main, ActionActivity.class);
		RecyclerView list = (RecyclerView) vote.findViewById(R.id.recy_action);
		Waits.until("the contestants", () -> list.getAdapter().getItemCount() == 4);
		return vote;
	}

	/**
	 * Returns the count text of a contestant row, such as "票数：12".
	 */
	private static String votes(RecyclerView list, int position) {
		return ((TextView) Screens.row(list, position).findViewById(R.id.tv_num)).getText().toString();
	}

	/** N11: two chosen, voted, the remaining count and the new counts; a contestant; a share. */
	@Test
	public void vote() throws Exception {
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		// A package is installed under the chat app's name so the share path finds the app on the
		// device.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
		Screens.signIn();
		ActionActivity vote = open();
		RecyclerView list = (RecyclerView) vote.findViewById(R.id.recy_action);
		assertEquals("张师傅", ((TextView) Screens.row(list, 0).findViewById(R.id.tv_text)).getText().toString());
		String before = votes(list, 1);

		// Tapping both rows chooses two contestants, and tou_action then sends the vote.
		Screens.row(list, 0).findViewById(R.id.re_action).performClick();
		Screens.row(list, 1).findViewById(R.id.re_action).performClick();
		assertTrue(Screens.row(list, 1).findViewById(R.id.image_choose).isSelected());
		vote.findViewById(R.id.tou_action).performClick();
		Waits.until("the vote", () -> "剩余投票数：1".equals(ShadowToast.getTextOfLatestToast()));
		Waits.until("the new count", () -> !before.equals(votes(list, 1)));
		// substring(3) drops the three-character 票数： prefix, so a count of 12 must read 票数：13
		// after one vote.
		assertEquals("票数：" + (Integer.parseInt(before.substring(3)) + 1), votes(list, 1));

		Screens.row(list, 0).findViewById(R.id.image_item_action).performClick();
		ActionServiceActivity contestant = Screens.next(vote, ActionServiceActivity.class);
		WebView detail = (WebView) contestant.findViewById(R.id.wv);
		// The contestant's page arrives as HTML loaded through loadDataWithBaseURL, so the test
		// polls for that load.
		Waits.until("the contestant", () -> shadowOf(detail).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(detail).getLastLoadDataWithBaseURL().data.contains("张师傅从艺四十年"));

		vote.findViewById(R.id.share_action).performClick();
		// The friend button starts WXEntryActivity. The last share WXAPIFactory recorded must
		// carry the link with voteid 3001.
		ShadowDialog.getLatestDialog().findViewById(R.id.wechat_friend).performClick();
		Screens.next(vote, WXEntryActivity.class);
		assertEquals("https://share.app.example:8080/zhebao/vote?voteid=3001",
				((WXWebpageObject) WXAPIFactory.lastShare.message.mediaObject).webpageUrl);
	}

	/** Voting with nobody chosen, and voting signed out (the login screen opens). */
	@Test
	public void voteChecks() throws Exception {
		ActionActivity vote = open();
		// Signed out, the vote button opens LoginActivity. Once signed in, the missing choice is
		// refused by a toast instead.
		vote.findViewById(R.id.tou_action).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(vote).getNextStartedActivity().getComponent().getClassName());
		Screens.signIn();
		vote.findViewById(R.id.tou_action).performClick();
		assertEquals("请选择参选手", ShadowToast.getTextOfLatestToast());
	}
}
