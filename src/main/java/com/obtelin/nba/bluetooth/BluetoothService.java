/*
 * Runs at most one thread of each kind (listening, connecting, connected), and every change to
 * them and to mState happens under the service's lock. start listens and connect dials a device;
 * whichever side succeeds first calls connected, which stops the others and hands the socket to a
 * ConnectedThread. A failure of the current connecting or connected thread is reported and puts
 * the service back to listening. stop() shuts everything down with no such report.
 */
package com.obtelin.nba.bluetooth;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * Listens for and makes the RFCOMM connection between two devices and moves the match's bytes
 * over it; every change is told to the handler with BluetoothMatch's message types.
 */
public class BluetoothService {
	/**
	 * Sent as arg1 of each MESSAGE_STATE_CHANGE.
	 */
	public static final int STATE_NONE = 0;
	public static final int STATE_LISTEN = 1;
	public static final int STATE_CONNECTING = 2;
	public static final int STATE_CONNECTED = 3;

	private static final String NAME = "BluetoothMatch";
	/**
	 * The same value is used both to listen and to connect, so a connection only reaches a device
	 * listening under this UUID.
	 */
	private static final UUID MY_UUID = UUID.fromString("6f3b2c1e-8d4a-4b7e-9c2f-1a5e0d7b3c91");

	private final BluetoothAdapter mAdapter;
	private final Handler mHandler;
	private int mState = STATE_NONE;
	private AcceptThread mAcceptThread;
	private ConnectThread mConnectThread;
	private ConnectedThread mConnectedThread;

	public BluetoothService(Context context, Handler handler) {
		mAdapter = BluetoothAdapter.getDefaultAdapter();
		mHandler = handler;
	}

	private synchronized void setState(int state) {
		mState = state;
		mHandler.obtainMessage(BluetoothMatch.MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
	}

	public synchronized int getState() {
		return mState;
	}

	/**
	 * Each field is set to null after its thread is cancelled, which is how failed() later tells a
	 * cancelled thread from the current one. With accept false a running listener survives, so
	 * start and connect keep listening.
	 */
	private void cancelThreads(boolean accept) {
		if (mConnectThread != null) {
			mConnectThread.cancel();
			mConnectThread = null;
		}
		if (mConnectedThread != null) {
			mConnectedThread.cancel();
			mConnectedThread = null;
		}
		if (accept && mAcceptThread != null) {
			mAcceptThread.cancel();
			mAcceptThread = null;
		}
	}

	// Listens for a device that connects to this one.
	public synchronized void start() {
		// An existing listener is kept, so calling start again does not reopen the server socket.
		cancelThreads(false);
		if (mAcceptThread == null) {
			mAcceptThread = new AcceptThread();
			mAcceptThread.start();
		}
		setState(STATE_LISTEN);
	}

	public synchronized void connect(BluetoothDevice device, boolean secure) {
		// The listener keeps running while dialling, so an incoming link can still win while in
		// STATE_CONNECTING.
		cancelThreads(false);
		mConnectThread = new ConnectThread(device, secure);
		mConnectThread.start();
		setState(STATE_CONNECTING);
	}

	private synchronized void connected(BluetoothSocket socket, BluetoothDevice device) {
		// Cleared first so the cancel below does not close the socket that the calling
		// ConnectThread is handing over.
		mConnectThread = null;
		// This also closes the server socket, which ends the AcceptThread's loop, so no second
		// link is taken. When the link came from the listener, a ConnectThread still dialling is
		// closed here.
		cancelThreads(true);
		mConnectedThread = new ConnectedThread(socket);
		mConnectedThread.start();

		Message msg = mHandler.obtainMessage(BluetoothMatch.MESSAGE_DEVICE_NAME);
		Bundle bundle = new Bundle();
		bundle.putString(BluetoothMatch.DEVICE_NAME, device.getName());
		msg.setData(bundle);
		mHandler.sendMessage(msg);
		setState(STATE_CONNECTED);
	}

	public synchronized void stop() {
		cancelThreads(true);
		setState(STATE_NONE);
	}

	public void write(byte[] out) {
		ConnectedThread r;
		synchronized (this) {
			if (mState != STATE_CONNECTED) {
				return;
			}
			// The thread is read under the lock but written to outside it, so a blocking write
			// does not hold up the synchronized methods. Before a connection exists, the bytes are
			// dropped without notice.
			r = mConnectedThread;
		}
		r.write(out);
	}

	// Tells the handler, then listens again, unless the thread was cancelled.
	private synchronized void failed(Thread t, int what) {
		// A thread that cancelThreads or connected has replaced matches neither field, so its
		// failure is neither reported nor followed by listening again.
		if (t == mConnectThread || t == mConnectedThread) {
			mHandler.obtainMessage(what).sendToTarget();
			// This creates a new listener, since connected set mAcceptThread to null.
			start();
		}
	}

	private static void close(java.io.Closeable c) {
		try {
			c.close();
		} catch (IOException e) {
		}
	}

	private class AcceptThread extends Thread {
		private BluetoothServerSocket mServerSocket;

		public void run() {
			try {
				mServerSocket = mAdapter.listenUsingRfcommWithServiceRecord(NAME, MY_UUID);
				while (true) {
					BluetoothSocket socket = mServerSocket.accept();
					synchronized (BluetoothService.this) {
						// Only a service that is listening or connecting takes the socket; once
						// connected or stopped, a new link is closed at once.
						if (mState == STATE_CONNECTED || mState == STATE_NONE) {
							close(socket);
						} else {
							// connected re-enters the lock held here and closes this thread's
							// server socket, so the next accept throws and the thread ends.
							connected(socket, socket.getRemoteDevice());
						}
					}
				}
			} catch (IOException e) {
				// Closed by cancel(), or listening failed.
			}
		}

		void cancel() {
			if (mServerSocket != null) {
				close(mServerSocket);
			}
		}
	}

	private class ConnectThread extends Thread {
		private final BluetoothDevice mDevice;
		private final boolean mSecure;
		private BluetoothSocket mSocket;

		ConnectThread(BluetoothDevice device, boolean secure) {
			mDevice = device;
			mSecure = secure;
		}

		public void run() {
			// Discovery is cancelled first because a running scan slows a connection down.
			mAdapter.cancelDiscovery();
			try {
				mSocket = mSecure ? mDevice.createRfcommSocketToServiceRecord(MY_UUID)
						: mDevice.createInsecureRfcommSocketToServiceRecord(MY_UUID);
				mSocket.connect();
			} catch (IOException e) {
				// mSocket is still null if creating the socket itself failed.
				if (mSocket != null) {
					close(mSocket);
				}
				failed(this, BluetoothMatch.MESSAGE_CONNECT_FAILED);
				return;
			}
			connected(mSocket, mDevice);
		}

		void cancel() {
			if (mSocket != null) {
				close(mSocket);
			}
		}
	}

	private class ConnectedThread extends Thread {
		private final BluetoothSocket mSocket;
		private InputStream mIn;
		private OutputStream mOut;

		ConnectedThread(BluetoothSocket socket) {
			mSocket = socket;
			try {
				mIn = socket.getInputStream();
				mOut = socket.getOutputStream();
			} catch (IOException e) {
			}
		}

		public void run() {
			byte[] buffer = new byte[1024];
			try {
				while (true) {
					int n = mIn.read(buffer);
					if (n < 0) {
						// End of stream is handled as a lost link, the same as a read error.
						throw new IOException("end of stream");
					}
					// Copied out because the buffer is reused by the next read. For 37 bytes read,
					// the handler gets arg1 37 and a 37-byte array.
					byte[] data = new byte[n];
					System.arraycopy(buffer, 0, data, 0, n);
					mHandler.obtainMessage(BluetoothMatch.MESSAGE_READ, n, -1, data).sendToTarget();
				}
			} catch (IOException e) {
				failed(this, BluetoothMatch.MESSAGE_CONNECT_LOST);
			}
		}

		void write(byte[] buffer) {
			try {
				mOut.write(buffer);
				// MESSAGE_WRITE carries the same array that was written.
				mHandler.obtainMessage(BluetoothMatch.MESSAGE_WRITE, -1, -1, buffer).sendToTarget();
			} catch (IOException e) {
			}
		}

		void cancel() {
			close(mSocket);
		}
	}
}
