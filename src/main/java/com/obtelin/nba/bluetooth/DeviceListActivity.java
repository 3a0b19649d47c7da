/*
 * Builds two lists of rows, each a name, a newline, then an address: the bonded devices at once,
 * and the devices a scan finds as the receiver hears of them. A tap on a row with an address stops
 * the scan, shows a progress dialog and asks BluetoothMatch to connect securely. The dialog stays
 * in a static field until closeProgessDialog dismisses it. The receiver is registered in onCreate
 * and unregistered in onDestroy, which also stops any scan still running.
 */
package com.obtelin.nba.bluetooth;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvetor.nba2k14google.R;

/**
 * Lists the paired devices and, after a scan, the devices found; picking one connects to it
 * through BluetoothMatch, which closes this list once connected.
 */
public class DeviceListActivity extends Activity {
	public static final String EXTRA_DEVICE_ADDRESS = "device_address";

	/**
	 * Static so that closeProgessDialog, itself static, can dismiss it without a reference to this
	 * activity.
	 */
	private static ProgressDialog mProgressDialog = null;

	private BluetoothAdapter mBtAdapter;
	private ArrayAdapter<String> mNewDevicesArrayAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_list);

		findViewById(R.id.button_scan).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doDiscovery();
				// The scan button hides after one tap, so each opening of the list offers a single
				// scan.
				v.setVisibility(View.GONE);
			}
		});

		ArrayAdapter<String> paired = new ArrayAdapter<String>(this, R.layout.device_name);
		mNewDevicesArrayAdapter = new ArrayAdapter<String>(this, R.layout.device_name);
		setList(R.id.paired_devices, paired);
		setList(R.id.new_devices, mNewDevicesArrayAdapter);

		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		// Registered before any scan can start, so no ACTION_FOUND is missed.
		registerReceiver(mReceiver, filter);

		mBtAdapter = BluetoothAdapter.getDefaultAdapter();
		findViewById(R.id.title_paired_devices).setVisibility(View.VISIBLE);
		// The click listener finds the address by the newline in this row text.
		for (BluetoothDevice device : mBtAdapter.getBondedDevices()) {
			paired.add(device.getName() + "\n" + device.getAddress());
		}
		if (paired.getCount() == 0) {
			paired.add(getString(R.string.none_paired));
		}
	}

	/**
	 * Both lists share one click listener, so paired and found rows connect the same way.
	 */
	private void setList(int id, ArrayAdapter<String> adapter) {
		ListView list = (ListView) findViewById(id);
		list.setAdapter(adapter);
		list.setOnItemClickListener(mDeviceClickListener);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Discovery belongs to the adapter rather than to this activity, so it is stopped here or
		// it would run on after the list closes.
		mBtAdapter.cancelDiscovery();
		unregisterReceiver(mReceiver);
	}

	private void doDiscovery() {
		setTitle(R.string.scanning);
		findViewById(R.id.title_new_devices).setVisibility(View.VISIBLE);
		// A scan already running is cancelled so that startDiscovery begins a fresh one.
		if (mBtAdapter.isDiscovering()) {
			mBtAdapter.cancelDiscovery();
		}
		mBtAdapter.startDiscovery();
	}

	public static void closeProgessDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	private final AdapterView.OnItemClickListener mDeviceClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> av, View v, int position, long id) {
			// The "none" rows hold no address.
			String info = ((TextView) v).getText().toString();
			int n = info.indexOf('\n');
			if (n < 0) {
				return;
			}
			// Discovery is stopped before connecting, and the dialog's message is the tapped row's
			// text.
			mBtAdapter.cancelDiscovery();
			mProgressDialog = ProgressDialog.show(DeviceListActivity.this, null, info);

			Intent intent = new Intent();
			// The address is all the text after the first newline.
			intent.putExtra(EXTRA_DEVICE_ADDRESS, info.substring(n + 1));
			BluetoothMatch.instance().connectDevice(intent, true);
		}
	};

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// Paired devices are listed already.
				if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
					mNewDevicesArrayAdapter.add(device.getName() + "\n" + device.getAddress());
				}
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
				setTitle(R.string.select_device);
				// The placeholder is added only when the scan found nothing.
				if (mNewDevicesArrayAdapter.getCount() == 0) {
					mNewDevicesArrayAdapter.add(getString(R.string.none_found));
				}
			}
		}
	};
}
