/*
 * Tests FacebookInstance sharing and logout through MainActivity. onFacebookShare logs in if
 * needed, then shows a FacebookMessageBox whose submit button uploads the picture. Results arrive
 * as toasts or log entries after background work. The helpers poll a condition while idling the
 * main looper for up to about 5 seconds, and submit() presses the latest dialog's submit button.
 */
package com.jalnozo.devtech.NBA2K13.Facebook;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;

import com.facebook.android.AsyncFacebookRunner;
import com.ixvetor.nba2k14android.MainActivity;
import com.ixvetor.nba2k14google.R;

import engine.Engine;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FacebookInstanceTest {
	private FacebookInstance mFb;

	@Before
	public void setUp() {
		Engine.reset();
		Robolectric.buildActivity(MainActivity.class).setup().get();
		mFb = FacebookInstance.instance();
	}

	private void await(Callable<Boolean> done) throws Exception {
		// Up to 200 tries at 25 ms; the final assertion makes a timeout fail the test.
		for (int i = 0; i < 200 && !done.call(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.call());
	}

	private void toast(final String text) throws Exception {
		await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private void submit() {
		// Idling first lets a dialog posted to the main looper appear before it is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog box = ShadowDialog.getLatestDialog();
		assertTrue(box instanceof FacebookMessageBox && box.isShowing());
		box.findViewById(R.id.btSubmit).performClick();
	}

	@Test
	public void shareLogsInAndUploadsWithHintCaption() throws Exception {
		File png = File.createTempFile("shot", ".png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// A real PNG is written so the uploaded picture can be compared byte for byte with the
			// file.
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		assertFalse(mFb.isFacebookAuthorized());
		mFb.onFacebookShare(png.getPath());
		// Login is expected to be finished by the time onFacebookShare returns.
		assertTrue(mFb.isFacebookAuthorized());
		submit();
		toast("Share successed");
		// The last bundle in AsyncFacebookRunner.photos is taken as this share's upload.
		Bundle photo = AsyncFacebookRunner.photos.get(AsyncFacebookRunner.photos.size() - 1);
		// Nothing was typed, so the caption is expected to be the hint text.
		assertEquals("Default Message Here", photo.getString("caption"));
		assertArrayEquals(Files.readAllBytes(png.toPath()), photo.getByteArray("picture"));

		// Toasts are cleared so the failed share can be shown to produce none.
		ShadowToast.reset();
		// A path to a missing file is expected to fail with a "Facebook Error" log under NBA2k13
		// and no toast.
		mFb.onFacebookShare(new File(png.getParent(), "none.png").getPath());
		submit();
		await(() -> !ShadowLog.getLogsForTag("NBA2k13").isEmpty());
		assertTrue(ShadowLog.getLogsForTag("NBA2k13").get(0).msg.startsWith("Facebook Error"));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void logoutEndsSession() throws Exception {
		mFb.login();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(mFb.isFacebookAuthorized());
		mFb.logout();
		// Logout is reported by toast, after which the instance is no longer authorized.
		toast("log out successed");
		assertFalse(mFb.isFacebookAuthorized());
	}
}
