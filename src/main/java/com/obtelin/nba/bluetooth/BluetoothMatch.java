package com.obtelin.nba.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.ixvetor.nba2k14android.MainActivity;
import com.ixvetor.nba2k14google.R;
import com.obtelin.nba.AndroidUtility;

/**
 * This class do the work for setup the system child-window(DeviceListActivity) and connect with other equipments
 * 
 */
public class BluetoothMatch {
	// Message types sent from the BluetoothService Handler
	public static final int MESSAGE_STATE_CHANGE = 1;
	public static final int MESSAGE_READ = 2;
	public static final int MESSAGE_WRITE = 3;
	public static final int MESSAGE_DEVICE_NAME = 4;
	public static final int MESSAGE_TOAST = 5;
	public static final int MESSAGE_CONNECT_LOST = 6;
	public static final int MESSAGE_CONNECT_FAILED = 7;

	// Key names received from the BluetoothService Handler
	public static final String DEVICE_NAME = "device_name";
	public static final String TOAST = "toast";

	// Intent request codes
	public static final int REQUEST_CONNECT_DEVICE_SECURE = 1;
	public static final int REQUEST_CONNECT_DEVICE_INSECURE = 2;
	public static final int REQUEST_ENABLE_DISCOVERBALE = 3;
	public static final int REQUEST_ENABLE_BT = 4;

	// Singleton
	private static BluetoothMatch mInstance = null;

	// Context
	private Activity mContext;

	// Adapter
	private BluetoothAdapter mBluetoothAdapter = null;

	// BluetoothService service
	private BluetoothService mBluetoothService = null;

	// Handler
	private BluetoothHandler mHandler = null;

	static {
		System.loadLibrary("nba2k14");
	}

	public static BluetoothMatch instance() {
		if (null == mInstance) {
			mInstance = new BluetoothMatch();
		}

		return mInstance;
	}

	public void initContext(Activity activity) {
		mContext = activity;
		// The activity must be MainActivity, or the cast throws; this must run before start() and
		// before any toast is shown.
		mHandler = ((MainActivity) mContext).mBluetoothHandler;
	}

	public boolean start() {
		boolean ret = true;

		// The adapter is looked up once and cached, and its name goes to native code only on that
		// first lookup.
		if (mBluetoothAdapter == null) {
			mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			if (mBluetoothAdapter != null) {
				setSelfDeviceName(mBluetoothAdapter.getName());
			}
		}

		if (mBluetoothAdapter == null) {
			if(AndroidUtility.IsCurLanguageZH())
			{
				showToast("蓝牙当前不可用", Toast.LENGTH_LONG);
			}
			else
			{
				showToast("Bluetooth is not available", Toast.LENGTH_LONG);
			}
			
			finishDeviceListActivity();
			ret = false;
		} else {
			// This runs in order: enabling comes first, then discoverability, then the service and
			// the device list. Each pending request stops this chain, and
			// onBluetoothActivityResult resumes it.
			if (!requestEnableBluetooth() && !requestDiscoverable()) {
				startBluetoothService();
				scanDevices();
			}
		}

		return ret;
	}
	
	public void stop(){
		if(mBluetoothService != null){
			mBluetoothService.stop();
		}
	}

	private void startBluetoothService() {
		mBluetoothService = new BluetoothService(mContext, mHandler);
		mBluetoothService.start();
	}

	public boolean requestEnableBluetooth() {// request enable the Bluetooth

		boolean isRequest2EnableBT = false;
		// Returns true when an enable request was launched; the answer arrives through
		// onBluetoothActivityResult with REQUEST_ENABLE_BT.
		if (!mBluetoothAdapter.isEnabled()) {
			isRequest2EnableBT = true;

			mContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Intent enableIntent = new Intent(
							BluetoothAdapter.ACTION_REQUEST_ENABLE);
					mContext.startActivityForResult(enableIntent,
							REQUEST_ENABLE_BT);
				}
			});

		}

		return isRequest2EnableBT;
	}

	public boolean requestDiscoverable() { // request discoverable
		boolean isRequest2Discoverable = false;
		// Returns true when a discoverable request was launched.
		if (mBluetoothAdapter.getScanMode() != BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
			isRequest2Discoverable = true;

			mContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Intent discoverableIntent = new Intent(
							BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
					discoverableIntent.putExtra(
							BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
					mContext.startActivityForResult(discoverableIntent,
							REQUEST_ENABLE_DISCOVERBALE);
				}
			});
		}

		return isRequest2Discoverable;
	}

	public void scanDevices() {
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent serverIntent = new Intent(mContext, DeviceListActivity.class);
				mContext.startActivityForResult(serverIntent,
						REQUEST_CONNECT_DEVICE_SECURE);
			}
		});
	}

	public void sendData(byte[] pBuffer) {
		// Requires start() to have created the service.
		mBluetoothService.write(pBuffer);
	}

	/**
	 * 
	 * @return int
	 * 		   "-1": error; else: service state
	 */
	public int getServiceState(){
		if(mBluetoothService != null){
			return mBluetoothService.getState();
		}else{
			// A result of -1 means no service has been created yet.
			return -1;
		}
		
	}

	/**
	 * The activity must pass its onActivityResult calls here to continue the setup chain.
	 */
	public void onBluetoothActivityResult(int requestCode, int resultCode,
			Intent data) {
		switch (requestCode) {
		case REQUEST_ENABLE_BT:
			// When the request to enable Bluetooth returns
			if (resultCode == Activity.RESULT_OK) {
				// Bluetooth is now enabled, so set up a session and request the permission
				if(!requestDiscoverable()){
					startBluetoothService();
					scanDevices();
				}
			} else {
				// User did not enable Bluetooth or an error occured
				showToast(R.string.bt_not_enabled_leaving, Toast.LENGTH_SHORT);
				finishDeviceListActivity();
			}
			break;
		case REQUEST_ENABLE_DISCOVERBALE:
			// When the request to discoverable returns.
			startBluetoothService();
			scanDevices();
			break;
		}
	}

	public void connectDevice(Intent data, boolean secure) {
		// Get the device MAC address
		String address = data.getExtras().getString(
				DeviceListActivity.EXTRA_DEVICE_ADDRESS);
		try {
			// A null or empty address is ignored, and errors from looking up or connecting to the
			// device are only logged.
			if (address != null && !address.isEmpty()) {
				// Get the BluetoothDevice object
				BluetoothDevice device = mBluetoothAdapter
						.getRemoteDevice(address);
				// Attempt to connect to the device
				mBluetoothService.connect(device, secure); 
			}
		} catch (Exception e) {
			Log.e("NBA2k14", "connect device error!");
		}
	}

	// The Handler that gets information back from the BluetoothService
	public static class BluetoothHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_STATE_CHANGE:
				// Only the connected state is handled; other states are ignored.
				switch (msg.arg1) {
				case BluetoothService.STATE_CONNECTED:
				{
					if(AndroidUtility.IsCurLanguageZH())
					{
						BluetoothMatch.instance().showToast("已连接", Toast.LENGTH_SHORT);
					}
					else
					{
						BluetoothMatch.instance().showToast("connected", Toast.LENGTH_SHORT);
					}
					
					// Closes the activity started with REQUEST_CONNECT_DEVICE_SECURE, which is
					// DeviceListActivity.
					BluetoothMatch.instance().finishBluetoothPermissionAndDevicesListActivity();
					BluetoothMatch.onBluetoothConnected();
					break;
				}
				}
				break;
			case MESSAGE_DEVICE_NAME:
				// save the connected device's name
				String connectedDeviceName = msg.getData().getString(
						DEVICE_NAME);
				BluetoothMatch.setConnectedDeviceName(connectedDeviceName);

				break;
			case MESSAGE_TOAST:
				BluetoothMatch.instance().showToast(msg.getData().getString(
						TOAST), Toast.LENGTH_SHORT);
				break;
			case MESSAGE_CONNECT_LOST:
				// The connection between other device and current device was dropped
				if (AndroidUtility.IsCurLanguageZH()) {
					BluetoothMatch.instance().showToast("设备连接断开", Toast.LENGTH_SHORT);
				} else {
					BluetoothMatch.instance().showToast(
							"Device connection was lost", Toast.LENGTH_SHORT);
				}

				BluetoothMatch.onBluetoothConnectLost();

				break;
			case MESSAGE_CONNECT_FAILED:
				// Unable to connect to other device.
				if (AndroidUtility.IsCurLanguageZH()) {
					BluetoothMatch.instance().showToast("无法连接设备", Toast.LENGTH_SHORT);
				} else {
					BluetoothMatch.instance().showToast(
							"Unable to connect device", Toast.LENGTH_SHORT);
				}
				DeviceListActivity.closeProgessDialog();

				break;
			}
		}
	};

	// Native functions

	/**
	 * Call this function when the native code should finish the
	 * DeviceListActivity
	 */
	public static native void finishDeviceListActivity();

	/**
	 * Passes the current device's name to the native code.
	 * 
	 * @param pSelfDeviceName
	 *            The current device's name
	 */
	public static native void setSelfDeviceName(String pSelfDeviceName);

	/**
	 * Passes the remote connected device's name to the native code.
	 * 
	 * @param pConnectedDeviceName
	 *            The remote connected device's name
	 */
	public static native void setConnectedDeviceName(
			String pConnectedDeviceName);

	/**
	 * Call this function when the two devices are connected.
	 */
	public static native void onBluetoothConnected();

	/**
	 * Call this function when the two devices have disconnected.
	 */
	public static native void onBluetoothConnectLost();
	
	private void showToast(final String message, final int duration){
		// Toasts are posted to the UI thread, since callers may run on other threads.
		mContext.runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				Toast.makeText(mContext, message, duration).show();				
			}
		});
	}
	
	private void showToast(final int strId, final int duration){
		mContext.runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				Toast.makeText(mContext, strId, duration).show();				
			}
		});
	}
	
	public void finishBluetoothPermissionAndDevicesListActivity(){
		mContext.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// Closes only activities started with REQUEST_CONNECT_DEVICE_SECURE.
				mContext.finishActivity(REQUEST_CONNECT_DEVICE_SECURE);			
			}
		});
	}
}
