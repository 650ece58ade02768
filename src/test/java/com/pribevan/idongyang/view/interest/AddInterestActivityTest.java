/*
 * Drives the post composers through Robolectric against a backend started once per class. One path
 * is a picture post started from the forum tab; the other is the text-and-picture composer opened
 * directly with a section id. Before each test two small PNG files are written and queued in
 * GalleryFinal.photos, which the gallery hands back when a screen asks for pictures, and after
 * each test the queue is emptied. The static helpers open a type dialog, pick an entry from it,
 * and hold the picture work on a scheduler that never advances so a loading dialog can be
 * cancelled. Each test ends by reading back what the backend stored or received.
 */
package com.pribevan.idongyang.view.interest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.pribevan.idongyang.R;
import com.pribevan.idongyang.Waits;
import com.pribevan.idongyang.server.BackendServer;
import com.pribevan.idongyang.server.Seed;
import com.pribevan.idongyang.view.base.MainActivity;
import com.pribevan.idongyang.view.mine.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import javax.imageio.ImageIO;

import cn.finalteam.galleryfinal.GalleryFinal;
import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

/** F7: a new post with a type and photos (previewed, one removed); the AddBBS composer; their checks. */
@RunWith(RobolectricTestRunner.class)
public class AddInterestActivityTest {

	@BeforeClass
	public static void startBackend() throws Exception {
		BackendServer.start();
	}

	@Before
	public void photos() throws Exception {
		// Granted up front so the camera and storage permission checks the screens make pass.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		for (int i = 0; i < 2; i++) {
			File photo = File.createTempFile("photo", ".png");
			photo.deleteOnExit();
			// Widths 40 and 41 at height 30 give each photo a distinct size, which the size-tag
			// test reads back as [img=40,30] and then [img=41,30].
			ImageIO.write(new BufferedImage(40 + i, 30, BufferedImage.TYPE_INT_RGB), "png", photo);
			// GalleryFinal.photos is static, so the files stay queued until noPhotos swaps in a
			// new list.
			GalleryFinal.photos.add(photo);
		}
	}

	@After
	public void noPhotos() {
		// Without this, the next test's photos() would append to the two files left here, giving
		// four photos.
		GalleryFinal.photos = new ArrayList<>();
	}

	/** Taps the view until the dialog it opens (once its list has come) shows. */
	static Dialog tapUntilDialog(Activity screen, int id, RecyclerView list) throws Exception {
		// Repeats because the tap only opens the dialog once the row and its data have arrived.
		// Resetting ShadowDialog first means only a dialog opened by this tap counts.
		Waits.until("the dialog", () -> {
			ShadowDialog.reset();
			Forum.row(list, 0).findViewById(id).performClick();
			return ShadowDialog.getLatestDialog() != null;
		});
		return ShadowDialog.getLatestDialog();
	}

	/** Taps the dialog's item with that name. */
	static void choose(Dialog dialog, String name) {
		RecyclerView items = (RecyclerView) dialog.findViewById(R.id.content_rv);
		// Checks the title_tv text of each row in order and clicks the first match. If no row
		// matches, the test fails with the name as the message.
		for (int i = 0; i < items.getAdapter().getItemCount(); i++) {
			if (Forum.text(Forum.row(items, i), R.id.title_tv).equals(name)) {
				Forum.row(items, i).findViewById(R.id.title_tv).performClick();
				return;
			}
		}
		throw new AssertionError(name);
	}

	/** Taps add while the pictures are held compressing, and the user backs out of the loading dialog. */
	static void addCancelled(View add) {
		// The TestScheduler is never advanced, so work the screen puts on the IO scheduler is
		// queued but never runs. The compression never finishes and the loading dialog stays up.
		TestScheduler io = new TestScheduler();
		RxJavaHooks.setOnIOScheduler(scheduler -> io);
		try {
			add.performClick();
			shadowOf(Looper.getMainLooper()).idle(); // the gallery answers
			// The latest dialog is the loading one, and cancelling it acts as the user backing
			// out.
			ShadowDialog.getLatestDialog().cancel();
			// Runs what the cancel posted to the main thread before the hook is removed.
			shadowOf(Looper.getMainLooper()).idle();
		} finally {
			// Restores the real IO scheduler even if a step fails, so later taps in the same test
			// compress normally.
			RxJavaHooks.reset();
		}
	}

	/** The newest thread of the section, as the backend lists it. */
	static JsonObject newest(int fid) throws Exception {
		// Relies on page 1 of the section listing the newest thread first.
		return Forum.call("interest/GetSubSectionList", "fid", fid + "", "page", "1").getAsJsonArray("subsectionlist").get(0).getAsJsonObject();
	}

	@Test
	public void newPostWithATypeAndPhotosOneRemoved() throws Exception {
		Forum.signIn(Forum.poster());
		MainActivity main = InterestFragmentTest.forumTab();
		// Retried like tapUntilDialog, since the add button only opens the section dialog once the
		// sections have loaded.
		Waits.until("the sections", () -> {
			ShadowDialog.reset();
			InterestFragmentTest.tab(main).findViewById(R.id.add_iv).performClick();
			return ShadowDialog.getLatestDialog() != null;
		});
		choose(ShadowDialog.getLatestDialog(), "东阳论坛");
		AddInterestActivity add = Forum.next(main, AddInterestActivity.class);

		RecyclerView head = (RecyclerView) add.findViewById(R.id.content_rv);
		choose(tapUntilDialog(add, R.id.type_ll, head), "闲聊");
		assertEquals("闲聊", Forum.text(Forum.row(head, 0), R.id.type_tv));

		RecyclerView photos = (RecyclerView) add.findViewById(R.id.pic_rv);
		// A first tap is cancelled mid-compression, then a real tap follows; the real one must
		// still bring the list to three rows.
		addCancelled(Forum.row(photos, 0).findViewById(R.id.iv));
		Forum.row(photos, 0).findViewById(R.id.iv).performClick();
		Waits.until("the uploads", () -> photos.getAdapter().getItemCount() == 3);
		ImageView cell = (ImageView) Forum.row(photos, 0).findViewById(R.id.iv);
		// Waits for the rounded drawable so the click below acts on a loaded photo.
		Waits.until("the photo shown", () -> cell.getDrawable() instanceof RoundedBitmapDrawable);
		cell.performClick();
		// The preview is started for a result, which Robolectric does not launch. The test builds
		// it from the same intent and later hands its result code back by hand.
		ShadowActivity.IntentForResult preview = Forum.nextForResult(add, BigPicActivity.class);
		BigPicActivity big = Robolectric.buildActivity(BigPicActivity.class, preview.intent).setup().get();
		ImageView large = (ImageView) big.findViewById(R.id.pic_iv);
		Waits.until("the preview shown", () -> large.getDrawable() != null);
		big.findViewById(R.id.delete_iv).performClick();
		// Delivers the preview's result to the composer as Android would on return; the count
		// check right after depends on it.
		shadowOf(add).receiveResult(preview.intent, shadowOf(big).getResultCode(), null);
		// Two rows remain, and the post below carries one picture, so one of the two photos was
		// removed.
		assertEquals(2, photos.getAdapter().getItemCount());

		// Made unique so newest(11) can be matched to this post by its title.
		String title = Forum.unique("周末去东白山");
		((EditText) add.findViewById(R.id.content_et)).setText(title);
		add.findViewById(R.id.commit_tv).performClick();
		Waits.until("posted", add::isFinishing);
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		// Section 11 is the one the 东阳论坛 choice opened, the same fid other tests here pass
		// directly.
		JsonObject post = newest(11);
		assertEquals(title, post.get("title").getAsString());
		assertEquals(1, post.getAsJsonArray("piclist").size());
	}

	@Test
	public void addBBSPostsTitleTypeTextAndAPicture() throws Exception {
		Forum.signIn(Forum.poster());
		// Leaves one photo, so a single picture is inserted.
		GalleryFinal.photos.remove(1);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddBBSActivity.class).putExtra("fid", "22");
		AddBBSActivity add = Robolectric.buildActivity(AddBBSActivity.class, intent).setup().get();
		RecyclerView content = (RecyclerView) add.findViewById(R.id.content_rv);
		choose(tapUntilDialog(add, R.id.type_ll, content), "游记");
		String title = Forum.unique("东白山游记");
		((EditText) Forum.row(content, 0).findViewById(R.id.et)).setText(title);
		EditText text = (EditText) Forum.row(content, 1);
		text.requestFocus();
		text.setText("山顶看日出");
		// The cursor sits at 5, the end of the five-character text, so the picture goes in right
		// after it. The stored HTML below must therefore show the text immediately followed by
		// <img.
		text.setSelection(5);

		add.findViewById(R.id.add_iv).performClick();
		// The content list grows to four rows once the picture is in.
		Waits.until("the picture", () -> content.getAdapter().getItemCount() == 4);
		add.findViewById(R.id.commit_tv).performClick();
		Waits.until("posted", add::isFinishing);
		JsonObject post = newest(22);
		assertEquals(title, post.get("title").getAsString());
		assertEquals(1, post.getAsJsonArray("piclist").size());
		String html = Forum.call("interest/GetPostDetail", "tid", post.get("pid").getAsString()).getAsJsonObject("PostDetail").get("content").getAsString();
		assertTrue(html.contains("山顶看日出<img"));
	}

	@Test
	public void addBBSTagsEachPictureWithItsOwnSize() throws Exception {
		Forum.signIn(Forum.poster());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddBBSActivity.class).putExtra("fid", "12");
		AddBBSActivity add = Robolectric.buildActivity(AddBBSActivity.class, intent).setup().get();
		RecyclerView content = (RecyclerView) add.findViewById(R.id.content_rv);
		String title = Forum.unique("两张图");
		((EditText) Forum.row(content, 0).findViewById(R.id.et)).setText(title);
		Forum.row(content, 1).requestFocus();
		// A cancelled attempt comes first, then both photos are added for real, giving six rows.
		addCancelled(add.findViewById(R.id.add_iv));
		add.findViewById(R.id.add_iv).performClick();
		Waits.until("the pictures", () -> content.getAdapter().getItemCount() == 6);
		add.findViewById(R.id.commit_tv).performClick();
		Waits.until("posted", add::isFinishing);
		String sent = null;
		// Loops over a copy of the server's recorded requests. It keeps the content of the last
		// SendPost that carries this test's unique title.
		for (BackendServer.Request r : new ArrayList<>(BackendServer.start().requests)) {
			sent = r.path.endsWith("interest/SendPost") && title.equals(r.get("title")) ? r.get("content") : sent;
		}
		// Each picture is tagged with its own size: 40x30, then 41x30 from photos(), in that
		// order. On failure the message shows the content that was sent.
		assertTrue(sent, sent.matches("\\[img=40,30\\][^\\[]*\\[/img\\]\\[img=41,30\\].*"));
	}

	@Test
	public void addBBSRetriesTheTypesTheServerRefused() throws Exception {
		Forum.signIn(Forum.poster());
		// This is the second subsection of the first seeded section, whose fid is 12, the section
		// this composer asks for.
		JsonObject food = Seed.array("sections").get(0).getAsJsonObject().getAsJsonArray("subsectionlist").get(1).getAsJsonObject();
		food.addProperty("fid", -12); // the section is closed while the composer opens
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddBBSActivity.class).putExtra("fid", "12");
		AddBBSActivity add = Robolectric.buildActivity(AddBBSActivity.class, intent).setup().get();
		try {
			// With the seeded fid changed, the type request for 12 is refused. The finally
			// restores the seed, so the retry below and later tests see the section again.
			Waits.until("the refusal", () -> "版块不存在".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			food.addProperty("fid", 12);
		}
		// The refusal leaves the load-failure panel up; refresh must reload the types once the
		// seed is restored.
		assertEquals(View.VISIBLE, add.findViewById(R.id.load_fail_ll).getVisibility());
		add.findViewById(R.id.refresh_tv).performClick();
		Waits.until("the types", () -> add.findViewById(R.id.load_fail_ll).getVisibility() == View.GONE);
		add.findViewById(R.id.commit_tv).performClick();
		// The empty-title toast shows that commit checks the form again once the types are back.
		assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aPictureTheServerRefusesEndsTheUpload() throws Exception {
		Forum.signIn(Forum.poster());
		File empty = File.createTempFile("empty", ".png"); // a photo saved empty: the server refuses it
		empty.deleteOnExit();
		File photo = GalleryFinal.photos.get(0);
		// Only the empty file is queued.
		GalleryFinal.photos = new ArrayList<>(Collections.singletonList(empty));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddInterestActivity.class).putExtra("fid", "11");
		AddInterestActivity add = Robolectric.buildActivity(AddInterestActivity.class, intent).setup().get();
		Forum.row((RecyclerView) add.findViewById(R.id.pic_rv), 0).findViewById(R.id.iv).performClick();
		// The upload is refused, and the loading dialog must be closed again.
		Waits.until("the refusal", () -> "请选择要上传的文件".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		ShadowToast.reset();
		GalleryFinal.photos.add(0, photo); // a picture uploaded, then the refused one
		intent = new Intent(RuntimeEnvironment.getApplication(), AddBBSActivity.class).putExtra("fid", "12");
		AddBBSActivity bbs = Robolectric.buildActivity(AddBBSActivity.class, intent).setup().get();
		RecyclerView content = (RecyclerView) bbs.findViewById(R.id.content_rv);
		EditText text = (EditText) Forum.row(content, 1);
		text.requestFocus();
		text.setText("山顶看日出");
		// Puts the cursor after the first two characters, 山顶.
		text.setSelection(2);
		bbs.findViewById(R.id.add_iv).performClick();
		Waits.until("the refusal", () -> "请选择要上传的文件".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Row 3 holds the text after the cursor, 看日出. Rows 1 and 2 are the text before the cursor
		// and the picture uploaded before the refusal.
		assertEquals("看日出", ((EditText) Forum.row(content, 3)).getText().toString());
	}

	@Test
	public void newPostNeedsALoginContentAndAType() throws Exception {
		// Before signIn, the add button must open the login screen.
		MainActivity main = InterestFragmentTest.forumTab();
		InterestFragmentTest.tab(main).findViewById(R.id.add_iv).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		Forum.signIn(Forum.poster());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddInterestActivity.class).putExtra("fid", "11");
		AddInterestActivity add = Robolectric.buildActivity(AddInterestActivity.class, intent).setup().get();
		add.findViewById(R.id.commit_tv).performClick();
		// An empty body is refused before the type is checked.
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.content_et)).setText("没选主题");
		// Tapped until the no-type toast appears, because the answer depends on what the screen
		// has loaded since it started.
		Waits.until("the types", () -> {
			add.findViewById(R.id.commit_tv).performClick();
			return "请选择主题".equals(ShadowToast.getTextOfLatestToast());
		});
	}
}
