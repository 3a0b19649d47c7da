/*
 * Tests the dialog flow of TwitterUtility.ShareStatus. Without authorization it opens a
 * LoginDialog whose login button sends the typed credentials to the engine and, on success,
 * replaces itself with a MessageDialog. When the engine reports authorization, the MessageDialog
 * opens directly. Engine.answers sets what IsAuthorized and Login return. Submitting or cancelling
 * is expected to end with SetFinished, and await polls while idling the main looper because work
 * continues off the test thread.
 */
package com.obtelin.nba;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;

import com.ixvetor.nba2k14google.R;

import engine.Engine;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TwitterUtilityTest {
	private Activity mActivity;

	@Before
	public void setUp() {
		Engine.reset();
		mActivity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private void await(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 200 && !done.call(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.call());
	}

	private Dialog share() {
		TwitterUtility.ShareStatus(mActivity);
		// Idling lets the posted dialog show before it is fetched as the latest one.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowDialog.getLatestDialog();
	}

	private void type(Dialog d, int id, String text) {
		((EditText) d.findViewById(id)).setText(text);
	}

	@Test
	public void loginThenShareTypedMessage() throws Exception {
		Dialog login = share();
		assertTrue(login instanceof LoginDialog);
		type(login, R.id.txtUsername, "bob");
		type(login, R.id.txtPassword, "pw");
		login.findViewById(R.id.btLogin).performClick();
		await(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog);
		assertTrue(Engine.heard("Login(bob,pw)"));
		// A successful login closes the login dialog once the message dialog opens.
		assertFalse(login.isShowing());
		Dialog msg = ShadowDialog.getLatestDialog();
		type(msg, R.id.txtMessage, "hello");
		msg.findViewById(R.id.btSubmit).performClick();
		await(() -> Engine.heard("SetFinished()") && !msg.isShowing());
		// ShareMessage must come immediately before SetFinished in the call list.
		assertEquals(Engine.calls.indexOf("ShareMessage(hello)") + 1, Engine.calls.indexOf("SetFinished()"));
	}

	@Test
	public void authorizedSharesHintWhenEmpty() throws Exception {
		Engine.answers.put("IsAuthorized", true);
		Dialog msg = share();
		assertTrue(msg instanceof MessageDialog);
		msg.findViewById(R.id.btSubmit).performClick();
		await(() -> Engine.heard("SetFinished()"));
		// An empty message is replaced by the hint text before sharing.
		assertTrue(Engine.heard("ShareMessage(Share from the game)"));
		assertEquals(0, Engine.count("Login"));
	}

	@Test
	public void refusedLoginStaysOpenUntilCancel() throws Exception {
		// Login is made to return false; with nothing typed, the preset field text is sent as the
		// credentials.
		Engine.answers.put("Login", false);
		Dialog login = share();
		login.findViewById(R.id.btLogin).performClick();
		await(() -> "Login Failed!".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(Engine.heard("Login(username,password)"));
		// A refused login toasts "Login Failed!" but leaves the dialog open and does not finish.
		assertTrue(login.isShowing());
		assertFalse(Engine.heard("SetFinished()"));
		login.findViewById(R.id.btCancel).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(login.isShowing());
		// Only Cancel closes the dialog, and it still ends with SetFinished.
		assertTrue(Engine.heard("SetFinished()"));
	}
}
