/*
 * Checks MainActivity start-up wiring in one scenario. A dynamic proxy replaces the
 * PlatformService instance and records each method name called on it, so the test can see which
 * lifecycle calls are forwarded and in what order. It also checks that the manufacturer string
 * picks the platform constant and that the activity registers itself and its handlers. Finally it
 * checks that a cancelled Bluetooth enable request is passed on, ends the device list on the
 * engine side and shows the leaving toast.
 */
package com.ixvetor.nba2k14android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Build;
import android.os.Looper;

import com.ixvetor.nba2k14google.R;
import com.obtelin.nba.bluetooth.BluetoothMatch;
import com.obtelin.platformService.PlatformService;

import engine.Engine;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Test
	public void startChoosesPlatformHoldsHandlersAndForwards() {
		Engine.reset();
		final List<String> heard = new ArrayList<String>();
		// The proxy returns null for every call and keeps only method names, in call order.
		ReflectionHelpers.setStaticField(PlatformService.class, "sInstance", Proxy.newProxyInstance(
				getClass().getClassLoader(), new Class<?>[] { PlatformService.IPlatformService.class },
				(proxy, method, args) -> { heard.add(method.getName()); return null; }));
		// The manufacturer is set before setup because the platform is chosen while the activity
		// starts.
		ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "Amazon");
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(PlatformService.PLTFORM_AMAZON, PlatformService.getPlatform());
		assertSame(activity, MainActivity.GetInstance());
		assertNotNull(MainActivity.mStoreHandler);
		assertSame(activity.mBluetoothHandler, ReflectionHelpers.getField(BluetoothMatch.instance(), "mHandler"));
		// Exactly these three calls in this order are expected, so any extra forwarded call during
		// setup breaks the test.
		assertEquals(List.of("setActivity", "onStart", "onResume"), heard);

		activity.onActivityResult(BluetoothMatch.REQUEST_ENABLE_BT, Activity.RESULT_CANCELED, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(heard.contains("onActivityResult"));
		assertTrue(Engine.heard("finishDeviceListActivity()"));
		assertEquals(activity.getString(R.string.bt_not_enabled_leaving), ShadowToast.getTextOfLatestToast());

		controller.pause().stop().destroy();
		// Only the last three names are checked, since earlier entries hold the setup calls and
		// onActivityResult.
		assertEquals(List.of("onPause", "onStop", "onDestroy"), heard.subList(heard.size() - 3, heard.size()));

		// Another manufacturer must fall back to the generic platform; the proxy is then removed
		// so other tests do not see it.
		ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "Google");
		Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals(PlatformService.PLATFORM_GENERIC_ANDROID, PlatformService.getPlatform());
		ReflectionHelpers.setStaticField(PlatformService.class, "sInstance", null);
	}
}
