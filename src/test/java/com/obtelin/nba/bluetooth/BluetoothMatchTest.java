/*
 * Drives BluetoothMatch through its connection flow on a Robolectric Bluetooth adapter. start()
 * asks to enable Bluetooth and then to be discoverable, after which MainActivity opens
 * DeviceListActivity. Picking the paired device there shows a progress dialog and starts a
 * connection. Main subclasses MainActivity only to record the request code passed to
 * finishActivity. The tests poll getServiceState and expect 1 after both requests are accepted and
 * after a failed connect, 3 after a successful connect, and -1 after a refused enable.
 */
package com.obtelin.nba.bluetooth;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.ixvetor.nba2k14android.MainActivity;
import com.ixvetor.nba2k14google.R;

import engine.Engine;

import java.util.Collections;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BluetoothMatchTest {
	public static class Main extends MainActivity {
		int finished = -1;

		@Override
		public void finishActivity(int requestCode) {
			finished = requestCode;
		}
	}

	private Main mMain;
	private BluetoothAdapter mAdapter;
	private BluetoothDevice mDevice;
	private BluetoothMatch mMatch;

	@Before
	public void setUp() {
		Engine.reset();
		// The singleton is cleared so each test starts with a fresh BluetoothMatch bound to the
		// new activity.
		ReflectionHelpers.setStaticField(BluetoothMatch.class, "mInstance", null);
		mMain = Robolectric.buildActivity(Main.class).setup().get();
		mMatch = BluetoothMatch.instance();
		mAdapter = BluetoothAdapter.getDefaultAdapter();
		// The adapter starts disabled, so start() must ask for it to be enabled; one bonded device
		// named Phone fills the paired list.
		shadowOf(mAdapter).setEnabled(false);
		mDevice = mAdapter.getRemoteDevice("00:11:22:33:44:55");
		shadowOf(mDevice).setName("Phone");
		shadowOf(mAdapter).setBondedDevices(Collections.singleton(mDevice));
		assertTrue(mMatch.start());
		idle();
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void answer(int result) {
		// Replies to the oldest pending activity-for-result request with the given result code.
		shadowOf(mMain).receiveResult(shadowOf(mMain).getNextStartedActivityForResult().intent, result, null);
		idle();
	}

	private DeviceListActivity pickPaired() {
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(mMain).peekNextStartedActivityForResult().intent.getAction());
		shadowOf(mAdapter).setEnabled(true);
		answer(Activity.RESULT_OK);
		answer(Activity.RESULT_OK); // discoverable
		assertEquals(1, mMatch.getServiceState());
		Intent list = shadowOf(mMain).getNextStartedActivityForResult().intent;
		assertEquals(DeviceListActivity.class.getName(), list.getComponent().getClassName());
		DeviceListActivity a = Robolectric.buildActivity(DeviceListActivity.class, list).setup().get();
		ListView paired = (ListView) a.findViewById(R.id.paired_devices);
		// Clicking row 0 picks the only paired device.
		paired.performItemClick(paired.getAdapter().getView(0, null, paired), 0, 0);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		return a;
	}

	private void await(int state) throws Exception {
		// Polls up to 500 times at 10 ms without idling, since the connection thread changes the
		// state; the idle afterwards runs the UI updates it posted.
		for (int i = 0; i < 500 && mMatch.getServiceState() != state; i++) {
			Thread.sleep(10);
		}
		idle();
	}

	@Test
	public void connectsPairedDeviceAndSends() throws Exception {
		pickPaired();
		await(3);
		assertTrue(Engine.heard("onBluetoothConnected()"));
		assertTrue(Engine.heard("setConnectedDeviceName(Phone)"));
		// A successful connect is expected to close the device list with its secure-connect
		// request code.
		assertEquals(BluetoothMatch.REQUEST_CONNECT_DEVICE_SECURE, mMain.finished);

		mMatch.sendData(new byte[] {7, 8, 9});
		// The bytes are read back through a socket from the same device, which the test expects to
		// share the output stream the match wrote to.
		BluetoothSocket socket = mDevice.createRfcommSocketToServiceRecord(UUID.randomUUID());
		byte[] got = new byte[3];
		assertEquals(3, shadowOf(socket).getOutputStreamSink().read(got));
		assertArrayEquals(new byte[] {7, 8, 9}, got);
	}

	@Test
	public void failedConnectClosesProgressAndListensAgain() throws Exception {
		// A socket from the device is closed before picking it, which the test expects to make the
		// connection attempt fail.
		mDevice.createRfcommSocketToServiceRecord(UUID.randomUUID()).close();
		pickPaired();
		Dialog progress = ShadowDialog.getLatestDialog();
		await(1);
		assertFalse(progress.isShowing());
		// The failure closes the progress dialog, toasts, and returns the service to state 1
		// without notifying the engine.
		assertEquals("Unable to connect device", ShadowToast.getTextOfLatestToast());
		assertEquals(1, mMatch.getServiceState());
		assertFalse(Engine.heard("onBluetoothConnected()"));
	}

	@Test
	public void refusedEnableLeaves() {
		answer(Activity.RESULT_CANCELED);
		assertEquals(mMain.getString(R.string.bt_not_enabled_leaving), ShadowToast.getTextOfLatestToast());
		assertTrue(Engine.heard("finishDeviceListActivity()"));
		// A refused enable toasts, ends the device list on the engine side and leaves the state at
		// -1.
		assertEquals(-1, mMatch.getServiceState());
	}
}
