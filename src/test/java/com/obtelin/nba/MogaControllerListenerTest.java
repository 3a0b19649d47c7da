/*
 * Checks that MainActivity hooks a listener onto the controller singleton so key, motion and state
 * events reach the engine's native entry points. One event of each kind is delivered, and the
 * engine is expected to receive translated values.
 */
package com.obtelin.nba;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bda.controller.Controller;
import com.bda.controller.KeyEvent;
import com.bda.controller.MotionEvent;
import com.bda.controller.StateEvent;
import com.ixvetor.nba2k14android.MainActivity;

import engine.Engine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MogaControllerListenerTest {
	@Test
	public void controllerEventsReachEngine() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Reset after setup, so only calls caused by the delivered events are recorded.
		Engine.reset();
		Controller controller = Controller.getInstance(activity);
		// Key code 96 with action 1 is expected to arrive as nativeOnKeyEvent(4,1).
		controller.deliver(new KeyEvent(0, 0, 96, 1));
		// Only the first two axis values are expected to be forwarded.
		controller.deliver(new MotionEvent(0, 0, 0.5f, -0.25f, 0.75f, 1f));
		controller.deliver(new StateEvent(0, 0, 1, 2));
		// Idling lets any forwarding posted to the main looper run before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(Engine.heard("nativeOnKeyEvent(4,1)"));
		assertTrue(Engine.heard("nativeOnMotionEvent(0.5,-0.25)"));
		assertTrue(Engine.heard("nativeOnStateEvent(1,2)"));
	}
}
